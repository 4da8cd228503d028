/*
 * Bundles ParserSyntax0 into a universal trait and an object whose members can be imported.
 */
package org.welratia.unixista.argparse.syntax

trait ParserSyntax extends Any with ParserSyntax0

object ParserSyntax extends ParserSyntax
