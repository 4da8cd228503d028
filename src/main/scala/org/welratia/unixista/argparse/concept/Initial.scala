/*
 * Type class that builds a result from a value and a Member, both passed by name so that an
 * instance chooses whether to evaluate them.
 */
package org.welratia.unixista.argparse.concept

trait Initial[Derived] extends Any {
  type Member
  type Result

  def apply(derived: => Derived, member: => Member): Result
}

object Initial {
  final type Aux[Derived, Input, Output] =
    Initial[Derived] {
      type Member = Input
      type Result = Output
    }

  final def apply[Derived, Input, Output](
    implicit base: Aux[Derived, Input, Output]
  ): Aux[Derived, Input, Output] =
    base
}
