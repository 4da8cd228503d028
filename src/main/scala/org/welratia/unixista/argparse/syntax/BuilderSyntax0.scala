/*
 * Adds parseBuilder to any value. It forces the captured value and runs the core tagged builder
 * with OParser.type as the tag, so a Builder instance tagged with that type must be in scope.
 */
package org.welratia.unixista.argparse.syntax

import scopt.OParser

import org.welratia.unixista.core.concept.Builder
import org.welratia.unixista.core.syntax.BuilderSyntax.TaggedBuilderOps
import scalaz.@@

private[syntax] trait BuilderSyntax0 extends Any {

  final implicit def ParseBuilderOps[Derived](derived: => Derived)
  : BuilderSyntax0.ParseBuilderOps[Derived]
  = new BuilderSyntax0.ParseBuilderOps(() => derived)
}

private object BuilderSyntax0 {

  final private[syntax] case class ParseBuilderOps[Derived](derived: () => Derived) {

    def parseBuilder[Output](implicit base: Builder.Aux[Derived, Output] @@ OParser.type): Output = derived()
      .builder[OParser.type, Output]
  }
}
