package org.welratia.unixista.core.instance

import org.welratia.unixista.core.concept.{Argument, ResultElement}
import scalaz.{@@, Tag}

/**
 * Not implicit: the unixista package re-exports it as an implicit of its own.
 */
private[instance] sealed trait ArgumentElementInstances {
  final val StringArgumentElement: ResultElement[String] @@ Argument.type =
    Tag(new ResultElement[String] {})
}

object ArgumentElementInstances extends ArgumentElementInstances
