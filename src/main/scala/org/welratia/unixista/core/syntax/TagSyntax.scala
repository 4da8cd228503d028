package org.welratia.unixista.core.syntax

import scalaz.{@@, Tag}

trait TagSyntax extends Any {
  /**
   * The receiver is kept as a thunk and is evaluated only when wrap is called.
   */
  final implicit def TagOps[Derived](derived: => Derived): TagSyntax.TagOps[Derived] =
    new TagSyntax.TagOps(() => derived)
}

object TagSyntax extends TagSyntax {
  final class TagOps[Derived](derived: () => Derived) {
    /**
     * Tagged is taken from the expected type when it is not given.
     */
    def wrap[Tagged]: Derived @@ Tagged = Tag[Derived, Tagged](derived())
  }
}
