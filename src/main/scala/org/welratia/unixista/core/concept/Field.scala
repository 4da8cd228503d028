/*
 * Type class that maps a by-name Derived value to a Result type; apply summons the instance whose
 * Aux fixes it.
 */
package org.welratia.unixista.core.concept

trait Field[Derived] extends Any {
  type Result

  def apply(derived: => Derived): Result
}

object Field {
  final type Aux[Derived, Output] =
    Field[Derived] {
      type Result = Output
    }

  final def apply[Derived, Output](
    implicit base: Aux[Derived, Output]
  ): Aux[Derived, Output] =
    base
}
