package org.welratia.unixista.core.syntax

import org.welratia.unixista.core.concept.Builder
import scalaz.{@@, Tag}

trait BuilderSyntax extends Any {
  final implicit def TaggedBuilderOps[Derived](derived: => Derived): BuilderSyntax.TaggedBuilderOps[Derived] =
    new BuilderSyntax.TaggedBuilderOps(() => derived)
}

object BuilderSyntax extends BuilderSyntax {
  final class TaggedBuilderOps[Derived](derived: () => Derived) {
    /**
     * Tagged picks the builder: only an instance tagged with it is found.
     */
    def builder[Tagged, Output](implicit base: Builder.Aux[Derived, Output] @@ Tagged): Output =
      Tag.unwrap(base).apply(derived())
  }
}
