/*
 * Type aliases that tag container types with scopt's OParser singleton type, giving Option, Maybe
 * and LazyOption variants; the companion object lets them be imported directly.
 */
package org.welratia.unixista.argparse.concept

import org.welratia.unixista.core.concept.Datatype.TaggedCategory
import scalaz.{LazyOption, Maybe}
import scopt.OParser

private[unixista]
trait Datatype extends Any {
  final type APCategory[Category[_], Element] =
    TaggedCategory[Category, Element, OParser.type]
  final type APOption[Element] = APCategory[Option, Element]
  final type APMaybe[Element] = APCategory[Maybe, Element]
  final type APLazyOption[Element] = APCategory[LazyOption, Element]
}

object Datatype extends Datatype
