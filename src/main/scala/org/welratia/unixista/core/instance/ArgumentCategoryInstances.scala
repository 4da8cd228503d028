package org.welratia.unixista.core.instance

import org.welratia.unixista.core.concept.{Argument, ResultCategory}
import scalaz.{@@, Tag}

/**
 * Not implicit: the unixista package re-exports it as an implicit of its own.
 */
private[instance] sealed trait ArgumentCategoryInstances {
  final val VectorArgumentCategory: ResultCategory[Vector] @@ Argument.type =
    Tag(new ResultCategory[Vector] {})
}

object ArgumentCategoryInstances extends ArgumentCategoryInstances
