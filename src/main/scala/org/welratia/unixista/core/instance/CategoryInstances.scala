package org.welratia.unixista.core.instance

import org.welratia.unixista.argparse.concept.Datatype.{APCategory, APLazyOption, APMaybe, APOption}
import scalaz.{LazyOption, Maybe, Monad, Optional, Plus, Tag}

/**
 * Monads of the run categories, and the two std instances that scalaz keeps out of implicit scope.
 */
trait CategoryInstances {
  implicit final val APOptionMonad: Monad[APOption] =
    APCategoryMonad(scalaz.std.option.optionInstance)

  implicit final val APMaybeMonad: Monad[APMaybe] =
    APCategoryMonad(Monad[Maybe])

  implicit final val APLazyOptionMonad: Monad[APLazyOption] =
    APCategoryMonad(Monad[LazyOption])

  /**
   * A second args call appends to the first with this.
   */
  implicit final val VectorPlus: Plus[Vector] = scalaz.std.vector.vectorInstance

  implicit final val OptionOptional: Optional[Option] = scalaz.std.option.optionInstance

  /**
   * The tag is removed before the base category's work and put back after it.
   */
  private[this] final def APCategoryMonad[Category[_]](
    base: Monad[Category]
  ): Monad[({ type Tagged[Element] = APCategory[Category, Element] })#Tagged] =
    new Monad[({ type Tagged[Element] = APCategory[Category, Element] })#Tagged] {
      override final def point[Element](element: => Element): APCategory[Category, Element] =
        Tag(base.point(element))

      override final def bind[Element, Output](derived: APCategory[Category, Element])(
        function: Element => APCategory[Category, Output]
      ): APCategory[Category, Output] =
        Tag(base.bind(Tag.unwrap(derived))(element => Tag.unwrap(function(element))))
    }
}

object CategoryInstances extends CategoryInstances
