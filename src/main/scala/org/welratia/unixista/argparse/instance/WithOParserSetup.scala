/*
 * Builds scopt parser setups that differ from a base setup in exactly one setting or callback. An
 * implementer supplies derived, and each with* method wraps it in an anonymous scopt.OParserSetup
 * whose replaced member holds the argument while every other member delegates to derived.
 * Delegation happens when scopt calls the member, not when the setup is built, so the result
 * reflects whatever derived returns at that moment. The results are plain scopt.OParserSetup
 * values, so changing two settings means using the first result as the base of another instance
 * before calling the second with* method.
 */
package org.welratia.unixista.argparse.instance

import scalaz.Optional
import scalaz.syntax.id._
import scalaz.syntax.optional._

/**
 * Extends Any so it can be mixed into a value class. Every with* method returns a fresh setup that
 * overrides one member and forwards the other seven to derived.
 */
private trait WithOParserSetup extends Any {
  /**
   * Base setup for every member a with* method does not replace; being a def, it is invoked again
   * on each forwarded call rather than read from a captured copy.
   */
  protected[this] def derived: scopt.OParserSetup

  /**
   * The given mode is captured by the closure and returned on every call, independent of
   * derived.renderingMode.
   */
  def withRenderingMode(mode: scopt.RenderingMode): scopt.OParserSetup = {
    new scopt.OParserSetup {
      override def renderingMode: scopt.RenderingMode = mode

      override def errorOnUnknownArgument: Boolean = derived.errorOnUnknownArgument

      override def showUsageOnError: Option[Boolean] = derived.showUsageOnError

      override def displayToOut(msg: String): Unit = derived.displayToOut(msg)

      override def displayToErr(msg: String): Unit = derived.displayToErr(msg)

      override def reportError(msg: String): Unit = derived.reportError(msg)

      override def reportWarning(msg: String): Unit = derived.reportWarning(msg)

      override def terminate(exitState: Either[String, Unit]): Unit =
        derived.terminate(exitState)
    }
  }

  /**
   * isError is fixed at construction; passing derived.errorOnUnknownArgument back in yields a
   * setup that behaves like derived for this member.
   */
  def withErrorOnUnknownArgument(isError: Boolean): scopt.OParserSetup = {
    new scopt.OParserSetup {
      override def renderingMode: scopt.RenderingMode = derived.renderingMode

      override def errorOnUnknownArgument: Boolean = isError

      override def showUsageOnError: Option[Boolean] = derived.showUsageOnError

      override def displayToOut(msg: String): Unit = derived.displayToOut(msg)

      override def displayToErr(msg: String): Unit = derived.displayToErr(msg)

      override def reportError(msg: String): Unit = derived.reportError(msg)

      override def reportWarning(msg: String): Unit = derived.reportWarning(msg)

      override def terminate(exitState: Either[String, Unit]): Unit =
        derived.terminate(exitState)
    }
  }

  /**
   * The Optional context bound accepts any scalaz optional container, such as Option, so the
   * caller need not convert first; the type parameter serves only to turn isShow into an Option.
   */
  def withShowUsageOnError[UnusedCategory[_]: Optional](isShow: UnusedCategory[Boolean]): scopt.OParserSetup = {
    new scopt.OParserSetup {
      override def renderingMode: scopt.RenderingMode = derived.renderingMode

      override def errorOnUnknownArgument: Boolean = derived.errorOnUnknownArgument

      // toOption maps a present value to Some and an empty container to None, e.g. Some(false)
      // stays Some(false), so an empty argument clears whatever derived chose rather than
      // inheriting it.
      override def showUsageOnError: Option[Boolean] = isShow.toOption

      override def displayToOut(msg: String): Unit = derived.displayToOut(msg)

      override def displayToErr(msg: String): Unit = derived.displayToErr(msg)

      override def reportError(msg: String): Unit = derived.reportError(msg)

      override def reportWarning(msg: String): Unit = derived.reportWarning(msg)

      override def terminate(exitState: Either[String, Unit]): Unit =
        derived.terminate(exitState)
    }
  }

  /**
   * The type parameter lets a callback of any result type be passed, e.g. a String => Boolean,
   * without wrapping it to return Unit; only the stdout display is redirected.
   */
  def withDisplayToOut[Unused](display: String => Unused): scopt.OParserSetup = {
    new scopt.OParserSetup {
      override def renderingMode: scopt.RenderingMode = derived.renderingMode

      override def errorOnUnknownArgument: Boolean = derived.errorOnUnknownArgument

      override def showUsageOnError: Option[Boolean] = derived.showUsageOnError

      // The callback's result is discarded.
      override def displayToOut(msg: String): Unit =
        display(msg) |> { _ => () }

      override def displayToErr(msg: String): Unit = derived.displayToErr(msg)

      override def reportError(msg: String): Unit = derived.reportError(msg)

      override def reportWarning(msg: String): Unit = derived.reportWarning(msg)

      override def terminate(exitState: Either[String, Unit]): Unit =
        derived.terminate(exitState)
    }
  }

  /**
   * reportError and reportWarning still forward to derived, so any display they perform inside
   * derived uses derived's own displayToErr and never reaches this callback.
   */
  def withDisplayToErr[Unused](display: String => Unused): scopt.OParserSetup = {
    new scopt.OParserSetup {
      override def renderingMode: scopt.RenderingMode = derived.renderingMode

      override def errorOnUnknownArgument: Boolean = derived.errorOnUnknownArgument

      override def showUsageOnError: Option[Boolean] = derived.showUsageOnError

      override def displayToOut(msg: String): Unit = derived.displayToOut(msg)

      // The callback's result is discarded.
      override def displayToErr(msg: String): Unit =
        display(msg) |> { _ => () }

      override def reportError(msg: String): Unit = derived.reportError(msg)

      override def reportWarning(msg: String): Unit = derived.reportWarning(msg)

      override def terminate(exitState: Either[String, Unit]): Unit =
        derived.terminate(exitState)
    }
  }

  /**
   * Replaces only error reporting; warnings keep going to derived.reportWarning, so a caller
   * collecting both also needs withReportWarning.
   */
  def withReportError[Unused](report: String => Unused): scopt.OParserSetup = {
    new scopt.OParserSetup {
      override def renderingMode: scopt.RenderingMode = derived.renderingMode

      override def errorOnUnknownArgument: Boolean = derived.errorOnUnknownArgument

      override def showUsageOnError: Option[Boolean] = derived.showUsageOnError

      override def displayToOut(msg: String): Unit = derived.displayToOut(msg)

      override def displayToErr(msg: String): Unit = derived.displayToErr(msg)

      // The callback's result is discarded.
      override def reportError(msg: String): Unit =
        report(msg) |> { _ => () }

      override def reportWarning(msg: String): Unit = derived.reportWarning(msg)

      override def terminate(exitState: Either[String, Unit]): Unit =
        derived.terminate(exitState)
    }
  }

  /**
   * The callback receives the warning text exactly as scopt passes it in; no prefix or formatting
   * is added here.
   */
  def withReportWarning[Unused](report: String => Unused): scopt.OParserSetup = {
    new scopt.OParserSetup {
      override def renderingMode: scopt.RenderingMode = derived.renderingMode

      override def errorOnUnknownArgument: Boolean = derived.errorOnUnknownArgument

      override def showUsageOnError: Option[Boolean] = derived.showUsageOnError

      override def displayToOut(msg: String): Unit = derived.displayToOut(msg)

      override def displayToErr(msg: String): Unit = derived.displayToErr(msg)

      override def reportError(msg: String): Unit = derived.reportError(msg)

      // The callback's result is discarded.
      override def reportWarning(msg: String): Unit =
        report(msg) |> { _ => () }

      override def terminate(exitState: Either[String, Unit]): Unit =
        derived.terminate(exitState)
    }
  }

  /**
   * The terminator receives exitState unchanged, a Left carrying a message or Right(());
   * derived.terminate is never called, so whether anything exits depends entirely on the
   * terminator.
   */
  def withTerminate[UnusedResult](terminator: Either[String, Unit] => UnusedResult): scopt.OParserSetup = {
    new scopt.OParserSetup {
      override def renderingMode: scopt.RenderingMode = derived.renderingMode

      override def errorOnUnknownArgument: Boolean = derived.errorOnUnknownArgument

      override def showUsageOnError: Option[Boolean] = derived.showUsageOnError

      override def displayToOut(msg: String): Unit = derived.displayToOut(msg)

      override def displayToErr(msg: String): Unit = derived.displayToErr(msg)

      override def reportError(msg: String): Unit = derived.reportError(msg)

      override def reportWarning(msg: String): Unit = derived.reportWarning(msg)

      // The callback's result is discarded.
      override def terminate(exitState: Either[String, Unit]): Unit =
        // Any exception the terminator throws propagates out of terminate to whoever invoked it.
        terminator(exitState) |> { _ => () }
    }
  }
}
