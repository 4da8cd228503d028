package org.welratia.unixista.core.syntax

import org.welratia.unixista.core.concept.Converter
import scalaz.{@@, Tag}

trait ConverterSyntax extends Any {
  final implicit def ConverterOps[Derived](derived: => Derived): ConverterSyntax.ConverterOps[Derived] =
    new ConverterSyntax.ConverterOps(() => derived)
}

object ConverterSyntax extends ConverterSyntax {
  final class ConverterOps[Derived](derived: () => Derived) {
    /**
     * The converter is passed explicitly, so its tag decides which one is used.
     */
    def convert[Output, Tagged](converter: Converter.Aux[Derived, Output] @@ Tagged): Output =
      Tag.unwrap(converter).apply(derived())
  }
}
