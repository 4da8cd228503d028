package org.welratia.unixista.core.instance

import org.welratia.unixista.core.concept.{Argument, Converter}
import scalaz.{@@, Tag}

trait ConverterInstances {
  /**
   * An argument element that is already a String is passed to scopt as it is.
   */
  implicit final val StringArgumentConverter: Converter.Aux[String, String] @@ Argument.type =
    Tag(new Converter[String] {
      override final type Result = String

      override final def apply(derived: => String): Result = derived
    })
}

object ConverterInstances extends ConverterInstances
