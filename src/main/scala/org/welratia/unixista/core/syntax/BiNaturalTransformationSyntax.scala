/*
 * Adds biTransform to any two-parameter type such as Either or \/, applying a given ~~> that
 * converts it into another two-parameter type with the same element types.
 */
package org.welratia.unixista.core.syntax

import scalaz.~~>

trait BiNaturalTransformationSyntax extends Any {
  final implicit def BiNaturalTransformationOps[Category[_, _], LeftElement, RightElement](
    derived: => Category[LeftElement, RightElement]
  ): BiNaturalTransformationSyntax.BiNaturalTransformationOps[Category, LeftElement, RightElement] =
    // The receiver is held in a thunk, so it is evaluated only when biTransform applies the
    // transformer.
    new BiNaturalTransformationSyntax.BiNaturalTransformationOps(() => derived)
}

object BiNaturalTransformationSyntax extends BiNaturalTransformationSyntax {
  final class BiNaturalTransformationOps[Category[_, _], LeftElement, RightElement](derived: () => Category[LeftElement, RightElement]) {
    def biTransform[Transformed[_, _]](transformer: Category ~~> Transformed): Transformed[LeftElement, RightElement] =
      transformer(derived())
  }
}
