package org.welratia.unixista.util

/**
 * Every implicit instance and syntax a user needs, so that importing the unixista package is
 * enough.
 */
private[unixista] trait Implicit
  extends org.welratia.unixista.argparse.All
    with org.welratia.unixista.argparse.syntax.OParserSyntax
    with org.welratia.unixista.core.instance.All
