/*
 * Gives any value a builder method that returns a fresh scopt OParserBuilder for its type. The
 * wrapped value itself is never evaluated.
 */
package org.welratia.unixista.argparse.syntax

import scopt.{OParser, OParserBuilder}

private[syntax] trait OParserSyntax0 extends Any {

  final implicit def OParserOps[Derived](derived: => Derived)
  : OParserSyntax0.OParserOps[Derived]
  = new OParserSyntax0.OParserOps(() => derived)
}

private object OParserSyntax0 {

  final private[syntax] case class OParserOps[Derived](derived: () => Derived) {

    def builder: OParserBuilder[Derived] = OParser.builder[Derived]
  }
}
