/*
 * Type class that maps a lazily passed value to a result; it has the same shape as ChildrenParser
 * but is a separate type.
 */
package org.welratia.unixista.argparse.concept

trait ParentParser[Derived] extends Any {
  type Result

  def apply(derived: => Derived): Result
}

object ParentParser {
  final type Aux[Derived, Output] =
    ParentParser[Derived] {
      type Result = Output
    }

  final def apply[Derived, Output](
    implicit base: Aux[Derived, Output]
  ): Aux[Derived, Output] =
    base
}
