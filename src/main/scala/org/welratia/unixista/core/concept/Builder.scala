/*
 * Type class that turns a by-name Derived value into an Out type; Aux pins Out so apply can summon
 * an instance.
 */
package org.welratia.unixista.core.concept

trait Builder[Derived] extends Any {
  type Out

  def apply(derived: => Derived): Out
}

object Builder {
  final type Aux[Derived, Output] =
    Builder[Derived] {
      type Out = Output
    }

  final def apply[Derived, Output](
    implicit base: Aux[Derived, Output]
  ): Aux[Derived, Output] =
    base
}
