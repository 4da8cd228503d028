/*
 * Adds a runProduct extension method to any value. The value is captured by name and run through
 * the Run instance tagged with OParser. Each result inside the category is then mapped to the
 * labelled product type through LabelledGeneric.
 */
package org.welratia.unixista.argparse.syntax

import org.welratia.unixista.core.concept.{ResultCategory, Run}
import org.welratia.unixista.core.syntax._
import scalaz.Functor
import scalaz.syntax.functor._
import scopt.OParser
import scalaz.@@
import shapeless.LabelledGeneric

private[syntax] trait RunProductSyntax0 extends Any {
  /**
   * The by-name argument is stored as a thunk, so it is evaluated only when runProduct calls
   * derived(), and again on every call.
   */
  final implicit def RunProductOps[Derived](derived: => Derived): RunProductSyntax0.RunProductOps[Derived] =
    RunProductSyntax0.RunProductOps(() => derived)
}

private object RunProductSyntax0 {
  private[syntax] final case class RunProductOps[Derived](derived: () => Derived) {
    // Runs the parser and converts each parsed record into the labelled product type.
    def runProduct[Category[_], Base, Output](
        implicit runCategory: ResultCategory[Category] @@ Run.type,
        base: Run.Aux[Derived, Category[Base]] @@ OParser.type,
        functor: Functor[Category],
        generic: LabelledGeneric.Aux[Output, Base]
    ): Category[Output] =
      derived().run(base).map(_.from(generic))
  }
}
