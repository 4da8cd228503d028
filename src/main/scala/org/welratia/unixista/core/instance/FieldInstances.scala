package org.welratia.unixista.core.instance

import org.welratia.unixista.core.concept.Field
import shapeless.LabelledGeneric

trait FieldInstances extends Any {
  /**
   * A case class becomes its labelled record, one field per constructor parameter.
   */
  implicit final def GenericField[Derived, Output](
    implicit generic: LabelledGeneric.Aux[Derived, Output]
  ): Field.Aux[Derived, Output] =
    new Field[Derived] {
      override final type Result = Output

      override final def apply(derived: => Derived): Result = generic.to(derived)
    }
}

object FieldInstances extends FieldInstances
