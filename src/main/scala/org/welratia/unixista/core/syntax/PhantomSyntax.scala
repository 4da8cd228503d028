package org.welratia.unixista.core.syntax

import shapeless.labelled.{FieldType, field}

trait PhantomSyntax extends Any {
  final implicit def PhantomOps[Derived](derived: => Derived): PhantomSyntax.PhantomOps[Derived] =
    new PhantomSyntax.PhantomOps(() => derived)
}

object PhantomSyntax extends PhantomSyntax {
  final class PhantomOps[Derived](derived: () => Derived) {
    /**
     * The value itself becomes a record field; Key exists only in the type and is taken from the
     * expected type when it is not given.
     */
    def phantom[Key]: FieldType[Key, Derived] = field[Key](derived())
  }
}
