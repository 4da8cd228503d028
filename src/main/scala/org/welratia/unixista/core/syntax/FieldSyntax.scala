/*
 * Adds field and from to any value: field turns a value into its labelled record through the
 * implicit Field instance, and from rebuilds the product from a record with a given
 * LabelledGeneric.
 */
package org.welratia.unixista.core.syntax

import org.welratia.unixista.core.concept.Field
import shapeless.LabelledGeneric

trait FieldSyntax extends Any {
  final implicit def FieldOps[Derived](derived: => Derived): FieldSyntax.FieldOps[Derived] =
    new FieldSyntax.FieldOps(() => derived)
}

object FieldSyntax extends FieldSyntax {
  final class FieldOps[Derived](derived: () => Derived) {
    def field[Output](implicit base: Field.Aux[Derived, Output]): Output =
      Field[Derived, Output].apply(derived())

    /**
     * The way back from field: the record becomes the product that generic describes.
     */
    def from[Output](generic: LabelledGeneric.Aux[Output, Derived]): Output =
      generic.from(derived())
  }
}
