/*
 * Bundles the parser instances into a trait and an importable object.
 */
package org.welratia.unixista.argparse.instance

trait ParserInstances extends Any with ParserInstances0

object ParserInstances extends ParserInstances
