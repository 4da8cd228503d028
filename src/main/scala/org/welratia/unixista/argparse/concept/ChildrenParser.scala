/*
 * Type class that maps a lazily passed value to a result, with Aux exposing Result for implicit
 * lookup.
 */
package org.welratia.unixista.argparse.concept

trait ChildrenParser[Derived] extends Any {
  type Result

  def apply(derived: => Derived): Result
}

object ChildrenParser {
  final type Aux[Derived, Output] =
    ChildrenParser[Derived] {
      type Result = Output
    }

  final def apply[Derived, Output](
    implicit base: Aux[Derived, Output]
  ): Aux[Derived, Output] =
    base
}
