/*
 * Adds an args method to any value, delegating to the concept.Args instance for its type. The
 * value is captured unevaluated and forced once per args call.
 */
package org.welratia.unixista.argparse.syntax

import org.welratia.unixista.argparse.concept

private[syntax] trait ArgsSyntax0 extends Any {

  final implicit def ArgsOps[Derived](derived: => Derived)
  : ArgsSyntax0.ArgsOps[Derived] = new ArgsSyntax0.ArgsOps(() => derived)
}

private object ArgsSyntax0 {

  final private[syntax] case class ArgsOps[Derived](derived: () => Derived) {

    def args[Input, Output](input: => Input)
                           (implicit base: concept.Args.Aux[Derived, Input, Output])
    : Output = concept.Args[Derived, Input, Output].apply(derived(), input)
  }
}
