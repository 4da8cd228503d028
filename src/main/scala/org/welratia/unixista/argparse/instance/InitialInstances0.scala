/*
 * Derives Initial instances that store a converted field as a parser's initial record, for records
 * without a current parser. A record lacking an initial record gets one through InsertInitial, and
 * a record already holding one has the new field merged in through UpdateInitial. CategoryInitial
 * applies either one to a value already wrapped in a result category, by binding over it. Each
 * public implicit only forwards its evidence to a private builder in the companion object, which
 * returns an anonymous Initial. Both storing paths reset the decided parsers to one empty queue
 * and lift the record with pure.
 */
package org.welratia.unixista.argparse.instance

import org.welratia.unixista.argparse.concept.Initial
import org.welratia.unixista.argparse.concept.Initial.Aux
import org.welratia.unixista.argparse.syntax.InitialSyntax._
import org.welratia.unixista.core.concept.Field
import org.welratia.unixista.core.concept.ResultCategory
import org.welratia.unixista.core.concept.Run
import org.welratia.unixista.core.syntax.FieldSyntax._
import org.welratia.unixista.core.syntax.TagSyntax._
import scala.collection.immutable.Queue
import scalaz.@@
import scalaz.Applicative
import scalaz.Bind
import scalaz.Leibniz.===
import scalaz.syntax.applicative._
import scalaz.syntax.bind._
import scalaz.syntax.tag._
import scopt.OParser
import shapeless.HList
import shapeless.HNil
import shapeless.Refute
import shapeless.labelled.FieldType
import shapeless.ops.record.Merger
import shapeless.ops.record.Remover
import shapeless.ops.record.Selector
import shapeless.ops.record.Updater
import shapeless.record.recordOps

/**
 * Extending Any makes this a universal trait, so it can also be mixed into value classes.
 */
private[instance] trait InitialInstances0 extends Any {
  /**
   * Resolves only when the record has neither a current parser nor an initial record, because the
   * two Refute parameters block resolution otherwise. The result tag Unit @@ ConvertedField has
   * the Input @@ ExistInitial shape that UpdateInitial takes, so a later field can be merged in.
   */
  implicit final def InsertInitial
    [ ConvertingField
    , ConvertedField <: HList
    , UnusedKeys
    , InsertingInitial <: HList
    , InsertedDecided  <: HList
    , InsertedInitial  <: HList
    , InsertedCategory[_]
    ] ( implicit
        runCategory: ResultCategory[InsertedCategory] @@ Run.type
      , applicative: Applicative[InsertedCategory]
      , initialField: Field.Aux[ConvertingField, ConvertedField]
      , decidedUpdater: Updater.Aux[
          InsertingInitial
        , FieldType[ParserDecided.T, List[Queue[OParser[_, ConvertedField]]]]
        , InsertedDecided
        ]
      , initialUpdater: Updater.Aux[
          InsertedDecided
        , FieldType[InitialRecord.T, ConvertedField]
        , InsertedInitial
        ]
      , currentNotExist: Refute[Selector[InsertingInitial, ParserCurrent.T]]
      , initialNotExist: Refute[Selector[InsertingInitial, InitialRecord.T]]
      ): Aux[
           InsertingInitial @@ UnusedKeys
         , ConvertingField
         , InsertedCategory[InsertedInitial @@ (Unit @@ ConvertedField)]
         ] =
    InitialInstances0.InsertInitial[
      ConvertingField
    , ConvertedField
    , UnusedKeys
    , InsertingInitial
    , InsertedDecided
    , InsertedInitial
    , InsertedCategory
    ](
      runCategory
    , applicative
    , initialField
    , decidedUpdater
    , initialUpdater
    , currentNotExist
    , initialNotExist
    )

  /**
   * Resolves only when the record already holds an initial record, has no current parser and has a
   * hierarchy proven equal to HNil. The Input part of the tag passes through unchanged, while its
   * second part moves from the old initial record type to the merged one.
   */
  implicit final def UpdateInitial
    [ ConvertingField
    , ConvertedField <: HList
    , Input
    , UpdatingInitial <: HList
    , ExistInitial    <: HList
    , RemovedInitial  <: HList
    , ExistDecided
    , RemovedDecided  <: HList
    , MergedInitial   <: HList
    , ExistHierarchy  <: HList
    , UpdatedDecided  <: HList
    , UpdatedInitial  <: HList
    , UpdatedCategory[_]
    ] ( implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type
      , applicative: Applicative[UpdatedCategory]
      , initialField: Field.Aux[ConvertingField, ConvertedField]
      , initialSelector: Selector.Aux[
          UpdatingInitial, InitialRecord.T, ExistInitial]
      , initialRemover: Remover.Aux[
          UpdatingInitial, InitialRecord.T, (ExistInitial, RemovedInitial)]
      , initialMerger: Merger.Aux[
          ExistInitial, ConvertedField, MergedInitial]
      , decidedRemover: Remover.Aux[
          RemovedInitial, ParserDecided.T, (ExistDecided, RemovedDecided)]
      , decidedUpdater: Updater.Aux[
          RemovedDecided
        , FieldType[ParserDecided.T, List[Queue[OParser[_, MergedInitial]]]]
        , UpdatedDecided
        ]
      , initialUpdater: Updater.Aux[
          UpdatedDecided
        , FieldType[InitialRecord.T, MergedInitial]
        , UpdatedInitial
        ]
      , currentNotExist: Refute[Selector[UpdatingInitial, ParserCurrent.T]]
      , hierarchySelector: Selector.Aux[
          UpdatingInitial, ParserHierarchy.T, ExistHierarchy]
      , hierarchyIsEmpty: ExistHierarchy === HNil
      ): Aux[
           UpdatingInitial @@ (Input @@ ExistInitial)
         , ConvertingField
         , UpdatedCategory[UpdatedInitial @@ (Input @@ MergedInitial)]
         ] =
    InitialInstances0.UpdateInitial[
      ConvertingField
    , ConvertedField
    , Input
    , UpdatingInitial
    , ExistInitial
    , RemovedInitial
    , ExistDecided
    , RemovedDecided
    , MergedInitial
    , ExistHierarchy
    , UpdatedDecided
    , UpdatedInitial
    , UpdatedCategory
    ](
      runCategory
    , applicative
    , initialField
    , initialSelector
    , initialRemover
    , initialMerger
    , decidedRemover
    , decidedUpdater
    , initialUpdater
    , currentNotExist
    , hierarchySelector
    , hierarchyIsEmpty
    )

  /**
   * Lets fields be chained: InsertInitial yields InsertedCategory[X], and a second field applied
   * to that value resolves here, with base being UpdateInitial for X.
   */
  implicit final def CategoryInitial
    [ ConvertingField
    , ConvertedField <: HList
    , DerivedInitial
    , OutputInitial
    , OutputCategory[_]
    ] ( implicit
        runCategory: ResultCategory[OutputCategory] @@ Run.type
      , bind: Bind[OutputCategory]
      , base: Aux[DerivedInitial, ConvertingField, OutputCategory[OutputInitial]]
      ): Aux[
           OutputCategory[DerivedInitial]
         , ConvertingField
         , OutputCategory[OutputInitial]
         ] =
    InitialInstances0.CategoryInitial[
      ConvertingField
    , ConvertedField
    , DerivedInitial
    , OutputInitial
    , OutputCategory
    ](
      runCategory
    , bind
    , base
    )
}

/**
 * Its builders are private, so the companion trait's implicits are the only way to reach them.
 */
private object InitialInstances0 {
  // First initial value: the decided parsers are reset and the converted field is stored.
  final private def InsertInitial
    [ ConvertingField
    , ConvertedField <: HList
    , UnusedKeys
    , InsertingInitial <: HList
    , InsertedDecided  <: HList
    , InsertedInitial  <: HList
    , InsertedCategory[_]
    ] ( implicit
        runCategory: ResultCategory[InsertedCategory] @@ Run.type
      , applicative: Applicative[InsertedCategory]
      , initialField: Field.Aux[ConvertingField, ConvertedField]
      , decidedUpdater: Updater.Aux[
          InsertingInitial
        , FieldType[ParserDecided.T, List[Queue[OParser[_, ConvertedField]]]]
        , InsertedDecided
        ]
      , initialUpdater: Updater.Aux[
          InsertedDecided
        , FieldType[InitialRecord.T, ConvertedField]
        , InsertedInitial
        ]
      , currentNotExist: Refute[Selector[InsertingInitial, ParserCurrent.T]]
      , initialNotExist: Refute[Selector[InsertingInitial, InitialRecord.T]]
      ): Aux[
           InsertingInitial @@ UnusedKeys
         , ConvertingField
         , InsertedCategory[InsertedInitial @@ (Unit @@ ConvertedField)]
         ] =
    new Initial[InsertingInitial @@ UnusedKeys] {
      override type Member = ConvertingField
      override type Result = InsertedCategory[InsertedInitial @@ (Unit @@ ConvertedField)]

      // Both by-name arguments are evaluated once each, derived as the argument to update and
      // member through its Field conversion, before any record work starts.
      override def apply(derived: => InsertingInitial @@ UnusedKeys, member: => ConvertingField): Result =
        update(derived, member.field[ConvertedField])

      private[this] def update
        ( derived: InsertingInitial @@ UnusedKeys
        , field: ConvertedField
        ): Result = {
        // A list holding one empty queue, typed to produce the converted field; updated replaces
        // any ParserDecided entry already present or adds one if absent.
        val defaultParserDecided: List[Queue[OParser[_, ConvertedField]]] =
          Queue.empty[OParser[_, ConvertedField]] :: Nil
        // unwrap strips the UnusedKeys tag so the shapeless record ops act on the bare HList.
        val insertedDecided = recordOps(derived.unwrap)
          .updated(ParserDecided, defaultParserDecided)
        // This is written after the decided parsers because initialUpdater is stated on
        // InsertedDecided, the output of the first update.
        val insertedInitial = recordOps(insertedDecided)
          .updated(InitialRecord, field)
        // UnusedKeys is replaced by Unit @@ ConvertedField, with Unit filling the Input slot.
        val result = insertedInitial.wrap[Unit @@ ConvertedField]
        // No effect is needed, so the record is only lifted with Applicative's pure.
        result.pure[InsertedCategory]
      }
    }

  // Later initial values are merged into the existing one; only allowed at the top level.
  final private def UpdateInitial
    [ ConvertingField
    , ConvertedField <: HList
    , Input
    , UpdatingInitial <: HList
    , ExistInitial    <: HList
    , RemovedInitial  <: HList
    , ExistDecided
    , RemovedDecided  <: HList
    , MergedInitial   <: HList
    , ExistHierarchy  <: HList
    , UpdatedDecided  <: HList
    , UpdatedInitial  <: HList
    , UpdatedCategory[_]
    ] ( implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type
      , applicative: Applicative[UpdatedCategory]
      , initialField: Field.Aux[ConvertingField, ConvertedField]
      , initialSelector: Selector.Aux[
          UpdatingInitial, InitialRecord.T, ExistInitial]
      , initialRemover: Remover.Aux[
          UpdatingInitial, InitialRecord.T, (ExistInitial, RemovedInitial)]
      , initialMerger: Merger.Aux[
          ExistInitial, ConvertedField, MergedInitial]
      , decidedRemover: Remover.Aux[
          RemovedInitial, ParserDecided.T, (ExistDecided, RemovedDecided)]
      , decidedUpdater: Updater.Aux[
          RemovedDecided
        , FieldType[ParserDecided.T, List[Queue[OParser[_, MergedInitial]]]]
        , UpdatedDecided
        ]
      , initialUpdater: Updater.Aux[
          UpdatedDecided
        , FieldType[InitialRecord.T, MergedInitial]
        , UpdatedInitial
        ]
      , currentNotExist: Refute[Selector[UpdatingInitial, ParserCurrent.T]]
      , hierarchySelector: Selector.Aux[
          UpdatingInitial, ParserHierarchy.T, ExistHierarchy]
      , hierarchyIsEmpty: ExistHierarchy === HNil
      ): Aux[
           UpdatingInitial @@ (Input @@ ExistInitial)
         , ConvertingField
         , UpdatedCategory[UpdatedInitial @@ (Input @@ MergedInitial)]
         ] =
    new Initial[UpdatingInitial @@ (Input @@ ExistInitial)] {
      override type Member = ConvertingField
      override type Result = UpdatedCategory[UpdatedInitial @@ (Input @@ MergedInitial)]

      override def apply
        ( derived: => (UpdatingInitial @@ (Input @@ ExistInitial))
        , member: => ConvertingField
        ): Result =
        // The merge is deferred in a function, so the by-name member is evaluated only when update
        // applies it to the removed initial record. With shapeless Merger the new field wins on
        // shared keys: existing {a, b} merged with new {b, c} keeps a, takes b from the new field
        // and appends c.
        update(derived, recordOps(_).merge(member.field[ConvertedField]))

      private[this] def update
        ( derived: UpdatingInitial @@ (Input @@ ExistInitial)
        , function: ExistInitial => MergedInitial
        ): Result = {
        // The Input @@ ExistInitial tag is dropped here; Input is restored on the result tag.
        val updatingInitial = derived.unwrap
        // remove returns the existing initial record and also takes its key out, so the key can be
        // re-added below with the merged type.
        val (existInitial, removedInitial) = recordOps(updatingInitial)
          .remove(InitialRecord)
        // The old decided parsers are discarded because they were typed to produce ExistInitial,
        // while the list put back below produces MergedInitial.
        val removedDecided = recordOps(removedInitial)
          .-(ParserDecided)
        // This is the same reset as in InsertInitial, with one empty queue now typed for the
        // merged record.
        val defaultParserDecided: List[Queue[OParser[_, MergedInitial]]] =
          Queue.empty[OParser[_, MergedInitial]] :: Nil
        val decidedInitial = recordOps(removedDecided)
          .updated(ParserDecided, defaultParserDecided)
        // The merged record is stored last because initialUpdater is stated on UpdatedDecided.
        val updatedInitial = recordOps(decidedInitial)
          .updated(InitialRecord, function(existInitial))
        // Input carries over from the incoming tag, and the second part now names MergedInitial,
        // so another field can be merged on top.
        val result = updatedInitial.wrap[Input @@ MergedInitial]
        result.pure[UpdatedCategory]
      }
    }

  // Lifts an initial instance into the result category by binding over it.
  final private def CategoryInitial
    [ ConvertingField
    , ConvertedField <: HList
    , DerivedInitial
    , OutputInitial
    , OutputCategory[_]
    ] ( implicit
        runCategory: ResultCategory[OutputCategory] @@ Run.type
      , bind: Bind[OutputCategory]
      , base: Aux[DerivedInitial, ConvertingField, OutputCategory[OutputInitial]]
      ): Aux[
           OutputCategory[DerivedInitial]
         , ConvertingField
         , OutputCategory[OutputInitial]
         ] =
    // Takes a category-wrapped record, so it applies to the output of any other Initial whose
    // result sits in the same category.
    new Initial[OutputCategory[DerivedInitial]] {
      override type Member = ConvertingField
      override type Result = OutputCategory[OutputInitial]

      override def apply
        ( derived: => OutputCategory[DerivedInitial]
        , member : => ConvertingField
        ): Result =
        // Binds over derived and runs base on the inner value through the initial syntax. Because
        // member appears only inside the bound function, it is evaluated only when the category
        // invokes that function.
        derived >>= (_.initial(member))
    }
}
