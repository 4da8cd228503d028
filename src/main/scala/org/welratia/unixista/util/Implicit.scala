package org.welratia.unixista.util

/**
 * Every implicit instance and syntax a user needs, so that importing the unixista package is
 * enough; like argparse's syntax All, it leaves out OParserSyntax, whose `builder` takes its own
 * import.
 */
private[unixista] trait Implicit
  extends org.welratia.unixista.argparse.All
    with org.welratia.unixista.core.instance.All
