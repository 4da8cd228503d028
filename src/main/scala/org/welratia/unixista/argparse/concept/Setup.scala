/*
 * Type class for parser-wide settings. Each method takes the lazily passed value and one setting,
 * either a whole scopt OParserSetup or a single part of it such as the rendering mode or an output
 * callback, and returns Result.
 */
package org.welratia.unixista.argparse.concept

import scalaz.Optional
import scopt.OParserSetup
import scopt.RenderingMode

trait Setup[Derived] extends Any {
  type Result

  def apply(derived: => Derived, setup: OParserSetup): Result
  def renderingMode(derived: => Derived, mode: RenderingMode): Result
  def errorOnUnknownArgument(
    derived: => Derived,
    isError: Boolean,
  ): Result
  /**
   * The flag may arrive in any container that has a scalaz Optional instance, Option being one
   * such container.
   */
  def showUsageOnError[
    UnusedCategory[_] : Optional
  ](
    derived: => Derived,
    isShow: UnusedCategory[Boolean],
  ): Result
  def displayToOut[Unused](
    derived: => Derived,
    display: String => Unused,
  ): Result
  def displayToErr[Unused](
    derived: => Derived,
    display: String => Unused,
  ): Result
  def reportError[Unused](
    derived: => Derived,
    report: String => Unused,
  ): Result
  def reportWarning[Unused](
    derived: => Derived,
    report: String => Unused,
  ): Result
  /**
   * The terminator receives an Either of String or Unit, and its own return type is left free.
   */
  def terminate[UnusedResult](
    derived: => Derived,
    terminator: Either[String, Unit] => UnusedResult,
  ): Result
}

object Setup {
  final type Aux[Derived, Output] =
    Setup[Derived] {
      type Result = Output
    }

  final def apply[Derived, Output](
    implicit base: Aux[Derived, Output]
  ): Aux[Derived, Output] =
    base
}
