/*
 * Type class for parser-level entries such as the program name, header lines, commands, help,
 * version and notes. Each method takes the lazily passed value and returns Result, with Struct
 * fixed through Aux.
 */
package org.welratia.unixista.argparse.concept

import scalaz.\/
import scalaz.~~>

trait UnitParser[Derived] extends Any {
  type Struct
  type Result

  def programName(derived: => Derived, name: String): Result
  def head(derived: => Derived, message: String*): Result
  def cmd(derived: => Derived, name: String): Result
  def help(derived: => Derived, name: String): Result
  def version(derived: => Derived, name: String): Result
  def note(derived: => Derived, message: String): Result
  /**
   * The checker inspects the whole Struct and may return any two-parameter type with String on the
   * left that the implicit transformations can turn into an Either.
   */
  def checkConfig[UnusedRight, UnusedCategory[_, _]](
    derived: => Derived,
    checker: Struct => UnusedCategory[String, UnusedRight],
  )(
    implicit toDisjunction: UnusedCategory ~~> \/,
    toEither: \/ ~~> Either,
  ): Result
}

object UnitParser {
  final type Aux[Derived, Instance, Output] =
    UnitParser[Derived] {
      type Struct = Instance
      type Result = Output
    }

  final def apply[Derived, Instance, Output](
    implicit base: Aux[Derived, Instance, Output]
  ): Aux[Derived, Instance, Output] =
    base
}
