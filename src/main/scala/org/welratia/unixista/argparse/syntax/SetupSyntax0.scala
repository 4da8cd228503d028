/*
 * Adds fluent configuration methods to any value that has a Setup.Aux instance. Each method
 * evaluates the captured value and forwards it, with one setting, to the matching Setup operation.
 * It returns that instance's Output type. The parameterless forms fix the Boolean, so
 * permitOnUnknownArgument passes false to errorOnUnknownArgument.
 */
package org.welratia.unixista.argparse.syntax

import org.welratia.unixista.argparse.concept.Setup
import scalaz.Optional
import scalaz.syntax.maybe._
import scopt.{OParserSetup, RenderingMode}

private[syntax] trait SetupSyntax0 extends Any {
  /**
   * The by-name value becomes a thunk, so it is evaluated afresh each time a setup method runs.
   */
  final implicit def SetupOps[Derived](derived: => Derived): SetupSyntax0.SetupOps[Derived] =
    SetupSyntax0.SetupOps(() => derived)
}

private object SetupSyntax0 {
  private[syntax] final case class SetupOps[Derived](derived: () => Derived) {
    def setup[Output](
        setup: OParserSetup
    )(implicit base: Setup.Aux[Derived, Output]): Output = Setup[Derived, Output].apply(derived(), setup)

    def renderingMode[Output](
        mode: RenderingMode
    )(implicit base: Setup.Aux[Derived, Output]): Output = Setup[Derived, Output].renderingMode(derived(), mode)

    def errorOnUnknownArgument[Output](implicit base: Setup.Aux[Derived, Output]): Output =
      errorOnUnknownArgument(true)

    def permitOnUnknownArgument[Output](implicit base: Setup.Aux[Derived, Output]): Output =
      errorOnUnknownArgument(false)

    def errorOnUnknownArgument[Output](
        isError: Boolean
    )(implicit base: Setup.Aux[Derived, Output]): Output =
      Setup[Derived, Output].errorOnUnknownArgument(derived(), isError)

    /**
     * Wrapping true with just yields a scalaz Maybe, which selects the Optional overload below;
     * hideUsageOnError does the same with false.
     */
    def showUsageOnError[Output](implicit base: Setup.Aux[Derived, Output]): Output = showUsageOnError(true.just)

    def hideUsageOnError[Output](implicit base: Setup.Aux[Derived, Output]): Output = showUsageOnError(false.just)

    /**
     * The Optional evidence only constrains the container type; the container is passed to Setup
     * unchanged, so Setup decides how an empty one is handled.
     */
    def showUsageOnError[UnusedCategory[_]: Optional, Output](
        isShow: UnusedCategory[Boolean]
    )(implicit base: Setup.Aux[Derived, Output]): Output = Setup[Derived, Output].showUsageOnError(derived(), isShow)

    def displayToOut[Unused, Output](
        display: String => Unused
    )(implicit base: Setup.Aux[Derived, Output]): Output = Setup[Derived, Output].displayToOut(derived(), display)

    def displayToErr[Unused, Output](
        display: String => Unused
    )(implicit base: Setup.Aux[Derived, Output]): Output = Setup[Derived, Output].displayToErr(derived(), display)

    def reportError[Unused, Output](report: String => Unused)(implicit base: Setup.Aux[Derived, Output]): Output =
      Setup[Derived, Output].reportError(derived(), report)

    def reportWarning[Unused, Output](report: String => Unused)(implicit base: Setup.Aux[Derived, Output]): Output =
      Setup[Derived, Output].reportWarning(derived(), report)

    def terminate[UnusedResult, Output](
        terminator: Either[String, Unit] => UnusedResult
    )(implicit base: Setup.Aux[Derived, Output]): Output = Setup[Derived, Output].terminate(derived(), terminator)
  }
}
