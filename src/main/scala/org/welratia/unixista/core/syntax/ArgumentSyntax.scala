/*
 * Adds argument to any value, taken lazily, which applies the implicit Argument instance for its
 * type, for example turning an Array of strings into a Vector.
 */
package org.welratia.unixista.core.syntax

import org.welratia.unixista.core.concept.Argument

trait ArgumentSyntax extends Any {
  final implicit def ArgumentOps[Derived](derived: => Derived): ArgumentSyntax.ArgumentOps[Derived] =
    new ArgumentSyntax.ArgumentOps(() => derived)
}

object ArgumentSyntax extends ArgumentSyntax {
  final class ArgumentOps[Derived](derived: () => Derived) {
    def argument[Output](implicit base: Argument.Aux[Derived, Output]): Output =
      Argument[Derived, Output].apply(derived())
  }
}
