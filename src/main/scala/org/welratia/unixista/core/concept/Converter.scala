/*
 * Type class that converts a by-name Derived value into its Result type; apply returns the
 * implicit instance that Aux describes.
 */
package org.welratia.unixista.core.concept

trait Converter[Derived] extends Any {
  type Result

  def apply(derived: => Derived): Result
}

object Converter {
  final type Aux[Derived, Output] =
    Converter[Derived] {
      type Result = Output
    }

  final def apply[Derived, Output](
    implicit base: Aux[Derived, Output]
  ): Aux[Derived, Output] =
    base
}
