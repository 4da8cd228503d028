/*
 * Type class that combines a lazily passed value with an argument into a result; Aux exposes the
 * abstract member types so that implicit search can fix them.
 */
package org.welratia.unixista.argparse.concept

trait Args[Derived] extends Any {
  type Arg
  type Result

  def apply(derived: => Derived, arg: => Arg): Result
}

object Args {
  final type Aux[Derived, Input, Output] =
    Args[Derived] {
      type Arg = Input
      type Result = Output
    }

  final def apply[Derived, Input, Output](
    implicit base: Aux[Derived, Input, Output]
  ): Aux[Derived, Input, Output] =
    base
}
