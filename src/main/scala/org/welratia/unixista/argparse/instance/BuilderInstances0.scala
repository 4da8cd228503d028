/*
 * Supplies the starting value for building a scopt OParser: for any Category that has an
 * Applicative, the builder lifts a one-field record, keyed by ParserHierarchy.T and holding an
 * empty HList, into Category with pure. The trait exposes it as an implicit while the private
 * object holds the body, so callers get it through implicit search rather than by a direct call.
 */
package org.welratia.unixista.argparse.instance

import org.welratia.unixista.core.concept.Builder
import org.welratia.unixista.core.concept.ResultCategory
import org.welratia.unixista.core.concept.Run
import org.welratia.unixista.core.syntax.PhantomSyntax._
import org.welratia.unixista.core.syntax.TagSyntax._
import scalaz.@@
import scalaz.Applicative
import scalaz.Tag
import scalaz.syntax.applicative._
import shapeless.::
import shapeless.HNil
import shapeless.labelled.FieldType
import scopt.OParser

private[instance] trait BuilderInstances0 extends Any {
  implicit final def OParserParseBuilder[Category[_]](
    implicit runCategory: ResultCategory[Category] @@ Run.type,
    applicative: Applicative[Category]
  ): Builder.Aux[
    OParser.type,
    Category[(FieldType[ParserHierarchy.T, HNil] :: HNil) @@ Unit]] @@ OParser.type =
    BuilderInstances0.OParserParseBuilder[Category](runCategory, applicative)
}

// Implementation behind the implicit definition of the trait.
private object BuilderInstances0 {
  final private def OParserParseBuilder[Category[_]](
    implicit runCategory: ResultCategory[Category] @@ Run.type,
    applicative: Applicative[Category]
  ): Builder.Aux[
    OParser.type,
    Category[(FieldType[ParserHierarchy.T, HNil] :: HNil) @@ Unit]] @@ OParser.type = Tag {
    // Wrapping the builder in Tag means implicit search only finds it where a Builder tagged with
    // OParser.type is asked for.
    new Builder[OParser.type] {
      override type Out = Category[(FieldType[ParserHierarchy.T, HNil] :: HNil) @@ Unit]

      // The by-name OParser argument is never read, so the result depends only on Category and is
      // the same on every call.
      override def apply(derived: => OParser.type): Out = {
        val defaultHierarchy: FieldType[ParserHierarchy.T, HNil] = HNil.phantom
        val defaultData = defaultHierarchy :: HNil
        // The Unit tag fills the phantom tag slot that the Args instances match as UnusedKeys.
        val defaultTagged: (FieldType[ParserHierarchy.T, HNil] :: HNil) @@ Unit = defaultData.wrap

        defaultTagged.pure[Category]
      }
    }
  }
}
