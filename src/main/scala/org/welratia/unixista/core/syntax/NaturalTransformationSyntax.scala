/*
 * Adds transform to any single-parameter container, applying a given ~> to it; toArgs relies on it
 * to turn the args container into a Seq before converting each element.
 */
package org.welratia.unixista.core.syntax

import scalaz.~>

trait NaturalTransformationSyntax extends Any {
  final implicit def NaturalTransformationOps[Category[_], Element](
    derived: => Category[Element]
  ): NaturalTransformationSyntax.NaturalTransformationOps[Category, Element] =
    new NaturalTransformationSyntax.NaturalTransformationOps(() => derived)
}

object NaturalTransformationSyntax extends NaturalTransformationSyntax {
  final class NaturalTransformationOps[Category[_], Element](derived: () => Category[Element]) {
    def transform[Transformed[_]](transformer: Category ~> Transformed): Transformed[Element] =
      transformer(derived())
  }
}
