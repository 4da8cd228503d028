/*
 * Implicit binatural transformations between Either and scalaz's disjunction, each keeping the
 * left and right element types as they are.
 */
package org.welratia.unixista.core.instance

import scalaz.{\/, ~~>}

/**
 * Let a validator or checker return Either or \/; each is turned into \/ and then into Either.
 */
trait BiNaturalTransformationInstances {
  /**
   * fromEither keeps the side, so Left("count is negative") becomes -\/("count is negative").
   */
  implicit final val EitherToDisjunction: Either ~~> \/ =
    new (Either ~~> \/) {
      override final def apply[LeftElement, RightElement](
        derived: Either[LeftElement, RightElement]
      ): LeftElement \/ RightElement = \/.fromEither(derived)
    }

  /**
   * This identity case lets code that always converts to \/ accept a value that already is one,
   * returning it unchanged.
   */
  implicit final val DisjunctionToDisjunction: \/ ~~> \/ =
    new (\/ ~~> \/) {
      override final def apply[LeftElement, RightElement](
        derived: LeftElement \/ RightElement
      ): LeftElement \/ RightElement = derived
    }

  implicit final val DisjunctionToEither: \/ ~~> Either =
    new (\/ ~~> Either) {
      override final def apply[LeftElement, RightElement](
        derived: LeftElement \/ RightElement
      ): Either[LeftElement, RightElement] = derived.toEither
    }
}

object BiNaturalTransformationInstances extends BiNaturalTransformationInstances
