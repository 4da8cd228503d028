/*
 * Type class for declaring parser elements from a lazily passed value. One method takes a complete
 * scopt OParser over Member and Struct. The other two take only a name, matching scopt's arg and
 * opt builders.
 */
package org.welratia.unixista.argparse.concept

import scopt.OParser

trait ElementParser[Derived] extends Any {
  type Member
  type Struct
  type Result

  def apply(
    derived: => Derived,
    parser: OParser[Member, Struct],
  ): Result

  def arg(derived: => Derived, name: String): Result
  def opt(derived: => Derived, name: String): Result
}

object ElementParser {
  final type Aux[Derived, Input, Instance, Output] =
    ElementParser[Derived] {
      type Member = Input
      type Struct = Instance
      type Result = Output
    }

  final def apply[Derived, Input, Instance, Output](
    implicit base: Aux[Derived, Input, Instance, Output]
  ): Aux[Derived, Input, Instance, Output] =
    base
}
