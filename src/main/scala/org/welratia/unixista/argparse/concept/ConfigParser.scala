/*
 * Type class for per-element settings, whose method names follow scopt's OParser builder calls.
 * Each method takes the lazily passed value plus at most one setting and returns Result. The types
 * of Member, Struct and Result are fixed through Aux. The action method takes a function that
 * folds a parsed Member into the Struct and returns the new Struct.
 */
package org.welratia.unixista.argparse.concept

import scalaz.~~>
import scalaz.\/

trait ConfigParser[Derived] extends Any {
  type Member
  type Struct
  type Result

  def abbr(derived: => Derived, name: String): Result
  def action(
    derived: => Derived,
    function: (Struct, Member) => Struct,
  ): Result
  def text(derived: => Derived, message: String): Result
  def minOccurs(derived: => Derived, occurs: Int): Result
  def maxOccurs(derived: => Derived, occurs: Int): Result
  def required(derived: => Derived): Result
  def optional(derived: => Derived): Result
  def unbounded(derived: => Derived): Result
  def hidden(derived: => Derived): Result
  def keyName(derived: => Derived, name: String): Result
  def valueName(derived: => Derived, name: String): Result
  def keyValueName(
    derived: => Derived,
    keyName: String,
    valueName: String,
  ): Result
  /**
   * The validator may return any two-parameter type that has String on the left. The implicit
   * natural transformations give a route from that type to a scalaz disjunction, and from there to
   * a standard Either.
   */
  def validate[UnusedRight, UnusedCategory[_, _]](
    derived: => Derived,
    validator: Member => UnusedCategory[String, UnusedRight],
  )(
    implicit toDisjunction: UnusedCategory ~~> \/,
    toEither: \/ ~~> Either,
  ): Result
}

object ConfigParser {
  final type Aux[Derived, Input, Instance, Output] =
    ConfigParser[Derived] {
      type Member = Input
      type Struct = Instance
      type Result = Output
    }

  final def apply[Derived, Input, Instance, Output](
    implicit base: Aux[Derived, Input, Instance, Output]
  ): Aux[Derived, Input, Instance, Output] =
    base
}
