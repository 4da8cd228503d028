package org.welratia.unixista.core.concept

/**
 * Unlike the other concepts, Derived is a type member, so a Run can be built for a type that is
 * only known inside the instance.
 */
trait Run extends Any {
  type Derived
  type Result

  def apply(derived: => Derived): Result
}

object Run {
  final type Aux[Input, Output] =
    Run {
      type Derived = Input
      type Result = Output
    }

  final def apply[Input, Output](
    implicit base: Aux[Input, Output]
  ): Aux[Input, Output] =
    base
}
