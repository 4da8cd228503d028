/*
 * Adds run to any value, unwrapping a tagged Run whose Derived type matches and applying it to the
 * value, which is evaluated only then.
 */
package org.welratia.unixista.core.syntax

import org.welratia.unixista.core.concept.Run
import scalaz.{@@, Tag}

trait RunSyntax extends Any {
  final implicit def TaggedRunOps[Derived](derived: => Derived): RunSyntax.TaggedRunOps[Derived] =
    new RunSyntax.TaggedRunOps(() => derived)
}

object RunSyntax extends RunSyntax {
  final class TaggedRunOps[Derived](derived: () => Derived) {
    def run[Output, Tagged](base: Run.Aux[Derived, Output] @@ Tagged): Output =
      Tag.unwrap(base).apply(derived())
  }
}
