/*
 * Natural transformations that move values between containers: a Vector is viewed as an immutable
 * Seq, and scopt's Option result is tagged as one of three run categories.
 */
package org.welratia.unixista.core.instance

import scala.collection.immutable.Seq

import org.welratia.unixista.argparse.concept.Datatype.{APLazyOption, APMaybe, APOption}
import scalaz.{LazyOption, Maybe, Tag, ~>}

trait NaturalTransformationInstances {
  implicit final val VectorToSeq: Vector ~> Seq =
    new (Vector ~> Seq) {
      // A Vector already is an immutable Seq, so the same value is returned under the wider type.
      override final def apply[Element](derived: Vector[Element]): Seq[Element] = derived
    }

  /**
   * scopt's result becomes the run category; None, a failed parse, stays empty in each.
   */
  implicit final val OptionToAPOption: Option ~> APOption =
    new (Option ~> APOption) {
      override final def apply[Element](derived: Option[Element]): APOption[Element] = Tag(derived)
    }

  implicit final val OptionToAPMaybe: Option ~> APMaybe =
    new (Option ~> APMaybe) {
      override final def apply[Element](derived: Option[Element]): APMaybe[Element] =
        // Maybe.fromOption maps Some(x) to Just(x) and None to Empty before tagging, so a failed
        // parse stays empty.
        Tag(Maybe.fromOption(derived))
    }

  implicit final val OptionToAPLazyOption: Option ~> APLazyOption =
    new (Option ~> APLazyOption) {
      override final def apply[Element](derived: Option[Element]): APLazyOption[Element] =
        // LazyOption.fromOption gives a lazy some holding the value, or lazyNone for None, before
        // tagging.
        Tag(LazyOption.fromOption(derived))
    }
}

object NaturalTransformationInstances extends NaturalTransformationInstances
