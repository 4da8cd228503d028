package org.welratia.unixista.core.concept

import scalaz.@@

trait Datatype extends Any {
  /**
   * A container of Element, tagged so that its instances are kept apart from the untagged one's.
   */
  final type TaggedCategory[Category[_], Element, Tag] = Category[Element] @@ Tag
}

object Datatype extends Datatype
