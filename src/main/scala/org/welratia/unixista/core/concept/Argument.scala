/*
 * Type class that turns a by-name Derived value into a Result type fixed per instance; apply
 * summons it through Aux.
 */
package org.welratia.unixista.core.concept

trait Argument[Derived] extends Any {
  type Result

  def apply(derived: => Derived): Result
}

object Argument {
  final type Aux[Derived, Output] =
    Argument[Derived] {
      type Result = Output
    }

  final def apply[Derived, Output](
    implicit base: Aux[Derived, Output]
  ): Aux[Derived, Output] =
    base
}
