package org.welratia.unixista.core.instance

import org.welratia.unixista.core.concept.Argument

/**
 * Command-line arguments, as a main method or a caller holds them, become the Vector that the
 * Argument-tagged ResultCategory names.
 */
trait ArgumentInstances {
  implicit final val ArrayArgument: Argument.Aux[Array[String], Vector[String]] =
    new Argument[Array[String]] {
      override final type Result = Vector[String]

      override final def apply(derived: => Array[String]): Result = derived.toVector
    }

  implicit final val SeqArgument: Argument.Aux[Seq[String], Vector[String]] =
    new Argument[Seq[String]] {
      override final type Result = Vector[String]

      override final def apply(derived: => Seq[String]): Result = derived.toVector
    }
}

object ArgumentInstances extends ArgumentInstances
