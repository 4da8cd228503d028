/*
 * Public entry point exposing the builder extension from OParserSyntax0.
 */
package org.welratia.unixista.argparse.syntax

trait OParserSyntax extends Any with OParserSyntax0

object OParserSyntax extends OParserSyntax
