/*
 * Adds an initial method to any value. It forces the captured value and hands it, with the input,
 * to the concept.Initial instance for those types, returning that instance's Output.
 */
package org.welratia.unixista.argparse.syntax

import org.welratia.unixista.argparse.concept

private[syntax] trait InitialSyntax0 extends Any {

  final implicit def InitialOps[Derived](derived: => Derived)
  : InitialSyntax0.InitialOps[Derived] = new InitialSyntax0.InitialOps(() => derived)
}

private object InitialSyntax0 {

  final private[syntax] case class InitialOps[Derived](derived: () => Derived) {

    def initial[Input, Output](input: => Input)
                              (implicit base: concept.Initial.Aux[Derived, Input, Output])
    : Output = concept.Initial[Derived, Input, Output].apply(derived(), input)
  }
}
