/*
 * Derives type class instances that build a scopt OParser step by step inside a shapeless record.
 * The record's type is tagged with the input type of the parser being configured and with the
 * config type Instance. The record keeps three fields: ParserCurrent is the option still open for
 * configuration, ParserDecided is a list of queues of finished parsers with the innermost nesting
 * level at the head, and ParserHierarchy is an HList stack of parents waiting for their children.
 * Element and unit instances start a new current parser and move any previous one into the head
 * queue, config instances edit the current parser, and children and parent instances open and
 * close a nesting level. Each trait method forwards its evidence to a same-named private builder
 * in the companion object, and each result is lifted with pure into the caller's applicative.
 */
package org.welratia.unixista.argparse.instance

import org.welratia.unixista.argparse.concept.{ ChildrenParser, ConfigParser, ElementParser, ParentParser, UnitParser }
import org.welratia.unixista.core.concept.ResultCategory
import org.welratia.unixista.core.concept.Run
import org.welratia.unixista.core.syntax.BiNaturalTransformationSyntax._
import org.welratia.unixista.core.syntax.TagSyntax._
import scala.collection.immutable.Queue
import scalaz.@@
import scalaz.Applicative
import scalaz.\/
import scalaz.~~>
import scalaz.syntax.applicative._
import scalaz.syntax.std.function2._
import scalaz.syntax.tag._
import scopt.OParser
import scopt.Read
import shapeless.::
import shapeless.HList
import shapeless.Lazy
import shapeless.Refute
import shapeless.labelled.FieldType
import shapeless.lazily
import shapeless.ops.record.Remover
import shapeless.ops.record.Selector
import shapeless.ops.record.Updater
import shapeless.record._

/**
 * Implicit entry points, where the evidence each method demands decides which instance applies to
 * a given record type. The insert instances demand Refute of a ParserCurrent selector, while the
 * update element and unit instances demand a ParserCurrent remover. So for a given record, at most
 * one of each insert/update pair can resolve.
 */
private[instance] trait ParserInstances0 extends Any {

  // Each instance delegates to the implementation kept in the companion object.
  implicit final def InsertElementParser
      [Input, Instance, NewInput : Read, InsertingParser <: HList, InsertedParser <: HList, InsertedCategory[_]]
      (implicit
        runCategory: ResultCategory[InsertedCategory] @@ Run.type,
        applicative: Applicative[InsertedCategory],
        currentUpdater: Updater.Aux[InsertingParser, FieldType[ParserCurrent.T, OParser[NewInput, Instance]], InsertedParser],
        currentNotExist: Refute[Selector[InsertingParser, ParserCurrent.T]]
      ): ElementParser.Aux[InsertingParser @@ (Input @@ Instance), NewInput, Instance, InsertedCategory[InsertedParser @@ (NewInput @@ Instance)]] =
    // The Read evidence from the context bound is passed along explicitly with the rest of the
    // evidence, because the companion method needs it for arg and opt.
    ParserInstances0.InsertElementParser[Input, Instance, NewInput, InsertingParser, InsertedParser, InsertedCategory](
      implicitly[Read[NewInput]],
      runCategory,
      applicative,
      currentUpdater,
      currentNotExist
    )

  /**
   * This is the Unit variant of the insert case. The new current parser takes no value, and
   * UnusedInput only records whatever tag the record had before.
   */
  implicit final def InsertUnitParser
      [UnusedInput, Instance, InsertingParser <: HList, InsertedParser <: HList, InsertedCategory[_]]
      (implicit
        runCategory: ResultCategory[InsertedCategory] @@ Run.type,
        applicative: Applicative[InsertedCategory],
        currentUpdater: Updater.Aux[InsertingParser, FieldType[ParserCurrent.T, OParser[Unit, Instance]], InsertedParser],
        currentNotExist: Refute[Selector[InsertingParser, ParserCurrent.T]]
      ): UnitParser.Aux[InsertingParser @@ (UnusedInput @@ Instance), Instance, InsertedCategory[InsertedParser @@ (Unit @@ Instance)]] =
    ParserInstances0.InsertUnitParser[UnusedInput, Instance, InsertingParser, InsertedParser, InsertedCategory](
      runCategory,
      applicative,
      currentUpdater,
      currentNotExist
    )

  /**
   * Applies when the record already has a current parser. That parser is removed together with its
   * Input type, and the decided field must be present. The record then gains a current field of
   * type NewInput, followed by the rewritten decided field. The result type is the record after
   * both updates.
   */
  implicit final def UpdateElementParser
      [Input, Instance, NewInput : Read, UpdatingParser <: HList, RemovedCurrent <: HList, UpdatedCurrent <: HList, UpdatedDecided <: HList, UpdatedCategory[_]]
      (implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
        applicative: Applicative[UpdatedCategory],
        currentRemover: Remover.Aux[UpdatingParser, ParserCurrent.T, (OParser[Input, Instance], RemovedCurrent)],
        decidedSelector: Selector.Aux[UpdatingParser, ParserDecided.T, List[Queue[OParser[_, Instance]]]],
        currentUpdater: Updater.Aux[RemovedCurrent, FieldType[ParserCurrent.T, OParser[NewInput, Instance]], UpdatedCurrent],
        decidedUpdater: Updater.Aux[UpdatedCurrent, FieldType[ParserDecided.T, List[Queue[OParser[_, Instance]]]], UpdatedDecided]
      ): ElementParser.Aux[UpdatingParser @@ (Input @@ Instance), NewInput, Instance, UpdatedCategory[UpdatedDecided @@ (NewInput @@ Instance)]] =
    ParserInstances0.UpdateElementParser[Input, Instance, NewInput, UpdatingParser, RemovedCurrent, UpdatedCurrent, UpdatedDecided, UpdatedCategory](
      implicitly[Read[NewInput]],
      runCategory,
      applicative,
      currentRemover,
      decidedSelector,
      currentUpdater,
      decidedUpdater
    )

  /**
   * Uses the same chain of evidence as UpdateElementParser, but the new current parser takes Unit,
   * so no Read is required.
   */
  implicit final def UpdateUnitParser
      [Input, Instance, UpdatingParser <: HList, RemovedCurrent <: HList, UpdatedCurrent <: HList, UpdatedDecided <: HList, UpdatedCategory[_]]
      (implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
        applicative: Applicative[UpdatedCategory],
        currentRemover: Remover.Aux[UpdatingParser, ParserCurrent.T, (OParser[Input, Instance], RemovedCurrent)],
        decidedSelector: Selector.Aux[UpdatingParser, ParserDecided.T, List[Queue[OParser[_, Instance]]]],
        currentUpdater: Updater.Aux[RemovedCurrent, FieldType[ParserCurrent.T, OParser[Unit, Instance]], UpdatedCurrent],
        decidedUpdater: Updater.Aux[UpdatedCurrent, FieldType[ParserDecided.T, List[Queue[OParser[_, Instance]]]], UpdatedDecided]
      ): UnitParser.Aux[UpdatingParser @@ (Input @@ Instance), Instance, UpdatedCategory[UpdatedDecided @@ (Unit @@ Instance)]] =
    ParserInstances0.UpdateUnitParser[Input, Instance, UpdatingParser, RemovedCurrent, UpdatedCurrent, UpdatedDecided, UpdatedCategory](
      runCategory,
      applicative,
      currentRemover,
      decidedSelector,
      currentUpdater,
      decidedUpdater
    )

  /**
   * Requires a current parser whose input is exactly the tagged Input. The Updater writes back a
   * value of the same type, so the record keeps its shape and its tag.
   */
  implicit final def UpdateConfigParser
      [Input, Instance, UpdatingParser <: HList, UpdatedParser <: HList, UpdatedCategory[_]]
      (implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
        applicative: Applicative[UpdatedCategory],
        currentSelector: Selector.Aux[UpdatingParser, ParserCurrent.T, OParser[Input, Instance]],
        currentUpdater: Updater.Aux[UpdatingParser, FieldType[ParserCurrent.T, OParser[Input, Instance]], UpdatedParser]
      ): ConfigParser.Aux[UpdatingParser @@ (Input @@ Instance), Input, Instance, UpdatedCategory[UpdatedParser @@ (Input @@ Instance)]] =
    ParserInstances0.UpdateConfigParser[Input, Instance, UpdatingParser, UpdatedParser, UpdatedCategory](
      runCategory,
      applicative,
      currentSelector,
      currentUpdater
    )

  /**
   * The evidence follows the order of the steps in the body: remove current, remove the hierarchy
   * from what is left, read decided from the original record, then write the hierarchy and decided
   * fields. No current field is written back, so after this step only the insert instances match
   * the record.
   */
  implicit final def UpdateChildrenParser
      [Input, Instance, UpdatingParser <: HList, ExistHierarchy <: HList, RemovedCurrent <: HList, RemovedHierarchy <: HList, UpdatedHierarchy <: HList, UpdatedDecided <: HList, UpdatedCategory[_]]
      (implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
        applicative: Applicative[UpdatedCategory],
        currentRemover: Remover.Aux[UpdatingParser, ParserCurrent.T, (OParser[Input, Instance], RemovedCurrent)],
        hierarchyRemover: Remover.Aux[RemovedCurrent, ParserHierarchy.T, (ExistHierarchy, RemovedHierarchy)],
        decidedSelector: Selector.Aux[UpdatingParser, ParserDecided.T, List[Queue[OParser[_, Instance]]]],
        hierarchyUpdater: Updater.Aux[RemovedHierarchy, FieldType[ParserHierarchy.T, OParser[Input, Instance] :: ExistHierarchy], UpdatedHierarchy],
        decidedUpdater: Updater.Aux[UpdatedHierarchy, FieldType[ParserDecided.T, List[Queue[OParser[_, Instance]]]], UpdatedDecided]
      ): ChildrenParser.Aux[UpdatingParser @@ (Input @@ Instance), UpdatedCategory[UpdatedDecided @@ (Input @@ Instance)]] =
    ParserInstances0.UpdateChildrenParser[Input, Instance, UpdatingParser, ExistHierarchy, RemovedCurrent, RemovedHierarchy, UpdatedHierarchy, UpdatedDecided, UpdatedCategory](
      runCategory,
      applicative,
      currentRemover,
      hierarchyRemover,
      decidedSelector,
      hierarchyUpdater,
      decidedUpdater
    )

  /**
   * The hierarchy head must be an OParser whose input becomes NewInput, the tag of the result, and
   * TailHierarchy is the stack type written back. Only this remover is wrapped in Lazy, which
   * defers its derivation.
   */
  implicit final def UpdateParentParser
      [Input, Instance, NewInput, UpdatingParser <: HList, RemovedCurrent <: HList, UpdatedCurrent <: HList, TailHierarchy <: HList, RemovedHierarchy <: HList, UpdatedHierarchy <: HList, UpdatedDecided <: HList, UpdatedCategory[_]]
      (implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
        applicative: Applicative[UpdatedCategory],
        currentRemover: Remover.Aux[UpdatingParser, ParserCurrent.T, (OParser[Input, Instance], RemovedCurrent)],
        lazyHierarchyRemover: Lazy[Remover.Aux[RemovedCurrent, ParserHierarchy.T, (OParser[NewInput, Instance] :: TailHierarchy, RemovedHierarchy)]],
        decidedSelector: Selector.Aux[UpdatingParser, ParserDecided.T, List[Queue[OParser[_, Instance]]]],
        currentUpdater: Updater.Aux[RemovedHierarchy, FieldType[ParserCurrent.T, OParser[NewInput, Instance]], UpdatedCurrent],
        hierarchyUpdater: Updater.Aux[UpdatedCurrent, FieldType[ParserHierarchy.T, TailHierarchy], UpdatedHierarchy],
        decidedUpdater: Updater.Aux[UpdatedHierarchy, FieldType[ParserDecided.T, List[Queue[OParser[_, Instance]]]], UpdatedDecided]
      ): ParentParser.Aux[UpdatingParser @@ (Input @@ Instance), UpdatedCategory[UpdatedDecided @@ (NewInput @@ Instance)]] =
    ParserInstances0.UpdateParentParser[Input, Instance, NewInput, UpdatingParser, RemovedCurrent, UpdatedCurrent, TailHierarchy, RemovedHierarchy, UpdatedHierarchy, UpdatedDecided, UpdatedCategory](
      runCategory,
      applicative,
      currentRemover,
      lazyHierarchyRemover,
      decidedSelector,
      currentUpdater,
      hierarchyUpdater,
      decidedUpdater
    )
}

/**
 * Holds the actual instances. The methods are private to this object and are reached through the
 * same-named trait methods above.
 */
private object ParserInstances0 {

  final private def InsertElementParser
      [Input, Instance, NewInput : Read, InsertingParser <: HList, InsertedParser <: HList, InsertedCategory[_]]
      (implicit
        runCategory: ResultCategory[InsertedCategory] @@ Run.type,
        applicative: Applicative[InsertedCategory],
        currentUpdater: Updater.Aux[InsertingParser, FieldType[ParserCurrent.T, OParser[NewInput, Instance]], InsertedParser],
        currentNotExist: Refute[Selector[InsertingParser, ParserCurrent.T]]
      ): ElementParser.Aux[InsertingParser @@ (Input @@ Instance), NewInput, Instance, InsertedCategory[InsertedParser @@ (NewInput @@ Instance)]] =
    // The Input part of the incoming tag is not used here, because the record has no current
    // parser for it to describe, and the result is retagged with NewInput.
    new ElementParser[InsertingParser @@ (Input @@ Instance)] {
      override final type Member = NewInput
      override final type Struct = Instance
      override final type Result = InsertedCategory[InsertedParser @@ (NewInput @@ Instance)]

      // One scopt builder per instance, used to create fresh arg and opt parsers whose actions
      // work on Instance.
      private[this] final val builder = OParser.builder[Instance]

      override final def apply(
          derived: => InsertingParser @@ (Input @@ Instance),
          parser: OParser[NewInput, Instance]
        ): Result =
        update(derived, parser)

      override final def arg(derived: => InsertingParser @@ (Input @@ Instance), name: String): Result =
        // arg and opt rely on the Read[NewInput] from the context bound to parse the option's
        // value, whereas apply accepts a parser built elsewhere.
        update(derived, builder.arg[NewInput](name))

      override final def opt(derived: => InsertingParser @@ (Input @@ Instance), name: String): Result =
        update(derived, builder.opt[NewInput](name))

      // Stores the given parser as the current one of a record that has none yet.
      private[this] final def update(
          derived: => InsertingParser @@ (Input @@ Instance),
          parser: OParser[NewInput, Instance]
        ) = {
        // Unwraps the tag and adds the ParserCurrent field. The Refute evidence rules out an
        // existing field, so nothing is overwritten, and ParserDecided is left as it was.
        val insertedParser = derived.unwrap.updated(ParserCurrent, parser)
        // Retagging with NewInput lets the following config steps type their callbacks against the
        // new option's value type.
        val result = insertedParser.wrap[NewInput @@ Instance]

        // No step here can fail, so the new record is only lifted into the caller's category with
        // pure.
        result.pure[InsertedCategory]
      }
    }

  final private def InsertUnitParser
      [UnusedInput, Instance, InsertingParser <: HList, InsertedParser <: HList, InsertedCategory[_]]
      (implicit
        runCategory: ResultCategory[InsertedCategory] @@ Run.type,
        applicative: Applicative[InsertedCategory],
        currentUpdater: Updater.Aux[InsertingParser, FieldType[ParserCurrent.T, OParser[Unit, Instance]], InsertedParser],
        currentNotExist: Refute[Selector[InsertingParser, ParserCurrent.T]]
      ): UnitParser.Aux[InsertingParser @@ (UnusedInput @@ Instance), Instance, InsertedCategory[InsertedParser @@ (Unit @@ Instance)]] =
    // Installs a value-less parser, such as a command, help or note, as the first current parser
    // of a record that has none.
    new UnitParser[InsertingParser @@ (UnusedInput @@ Instance)] {
      override final type Struct = Instance
      override final type Result = InsertedCategory[InsertedParser @@ (Unit @@ Instance)]

      private[this] final val builder = OParser.builder[Instance]

      override final def programName(
          derived: => InsertingParser @@ (UnusedInput @@ Instance),
          name: String
        ): Result =
        update(derived, builder.programName(name))

      override final def head(derived: => InsertingParser @@ (UnusedInput @@ Instance), message: String*): Result =
        // The varargs messages are forwarded unchanged to scopt's head.
        update(derived, builder.head(message: _*))

      override final def cmd(derived: => InsertingParser @@ (UnusedInput @@ Instance), name: String): Result =
        update(derived, builder.cmd(name))

      override final def help(derived: => InsertingParser @@ (UnusedInput @@ Instance), name: String): Result =
        update(derived, builder.help(name))

      override final def version(derived: => InsertingParser @@ (UnusedInput @@ Instance), name: String): Result =
        update(derived, builder.version(name))

      override final def note(derived: => InsertingParser @@ (UnusedInput @@ Instance), message: String): Result =
        update(derived, builder.note(message))

      override final def checkConfig[UnusedRight, UnusedCategory[_, _]](
          derived: => InsertingParser @@ (UnusedInput @@ Instance),
          checker: Instance => UnusedCategory[String, UnusedRight]
        )(implicit
          toDisjunction: UnusedCategory ~~> \/,
          toEither: \/ ~~> Either
        ): Result =
        // The checker may return any two-sided type that converts to a disjunction. Its right
        // value is dropped to Unit, and the result becomes the Either[String, Unit] that scopt
        // expects. For example, a left carrying message m yields Left(m), and any right value r
        // yields Right(()).
        update(derived, builder.checkConfig(checker(_) biTransform toDisjunction map (_ => ()) biTransform toEither))

      // Stores the given parser as the current one of a record that has none yet.
      private[this] final def update(
          derived: => InsertingParser @@ (UnusedInput @@ Instance),
          parser: OParser[Unit, Instance]
        ): Result = {
        val insertedParser = derived.unwrap.updated(ParserCurrent, parser)
        // As in the element case, but the record is retagged as Unit @@ Instance because the new
        // current parser takes no value.
        val result = insertedParser.wrap[Unit @@ Instance]

        result.pure[InsertedCategory]
      }
    }

  final private def UpdateElementParser
      [Input, Instance, NewInput : Read, UpdatingParser <: HList, RemovedCurrent <: HList, UpdatedCurrent <: HList, UpdatedDecided <: HList, UpdatedCategory[_]]
      (implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
        applicative: Applicative[UpdatedCategory],
        currentRemover: Remover.Aux[UpdatingParser, ParserCurrent.T, (OParser[Input, Instance], RemovedCurrent)],
        decidedSelector: Selector.Aux[UpdatingParser, ParserDecided.T, List[Queue[OParser[_, Instance]]]],
        currentUpdater: Updater.Aux[RemovedCurrent, FieldType[ParserCurrent.T, OParser[NewInput, Instance]], UpdatedCurrent],
        decidedUpdater: Updater.Aux[UpdatedCurrent, FieldType[ParserDecided.T, List[Queue[OParser[_, Instance]]]], UpdatedDecided]
      ): ElementParser.Aux[UpdatingParser @@ (Input @@ Instance), NewInput, Instance, UpdatedCategory[UpdatedDecided @@ (NewInput @@ Instance)]] =
    // This instance is for a record that already has a current parser, so starting a new element
    // finalises the previous one.
    new ElementParser[UpdatingParser @@ (Input @@ Instance)] {
      override final type Member = NewInput
      override final type Struct = Instance
      override final type Result = UpdatedCategory[UpdatedDecided @@ (NewInput @@ Instance)]

      private[this] final val builder = OParser.builder[Instance]

      override final def apply(
          derived: => UpdatingParser @@ (Input @@ Instance),
          parser: OParser[NewInput, Instance]
        ): Result =
        update(derived, parser)

      override final def arg(derived: => UpdatingParser @@ (Input @@ Instance), name: String): Result =
        update(derived, builder.arg[NewInput](name))

      override final def opt(derived: => UpdatingParser @@ (Input @@ Instance), name: String): Result =
        update(derived, builder.opt[NewInput](name))

      // Moves the previous current parser into the innermost decided queue and stores the new one as current.
      private[this] final def update(
          derived: => UpdatingParser @@ (Input @@ Instance),
          parser: OParser[NewInput, Instance]
        ) = {
        // derived is by-name, so it is evaluated once here, and the stored record serves every
        // later read.
        val updatingParser = derived.unwrap
        // remove yields the old current parser and the record without that field. The new current
        // parser is written into this reduced record, which lets the field's type change from
        // Input to NewInput.
        val (parserCurrent, removedCurrent) = updatingParser.remove(ParserCurrent)
        // Decided is read from the original record. Removing ParserCurrent does not touch that
        // field, so the value is the same.
        val parserDecided = updatingParser(ParserDecided)
        val updatedCurrent = removedCurrent.updated(ParserCurrent, parser)
        // The old current parser joins the back of the head queue, which is the innermost open
        // level. For example, with decided List(Queue(a), Queue(b)) and current c, a new parser p
        // gives current p and decided List(Queue(a, c), Queue(b)). This relies on decided holding
        // at least one queue, since head is taken.
        val updatedDecided = updatedCurrent.updated(ParserDecided, (parserDecided.head enqueue parserCurrent) :: parserDecided.tail)
        val result = updatedDecided.wrap[NewInput @@ Instance]

        result.pure[UpdatedCategory]
      }
    }

  final private def UpdateUnitParser
      [Input, Instance, UpdatingParser <: HList, RemovedCurrent <: HList, UpdatedCurrent <: HList, UpdatedDecided <: HList, UpdatedCategory[_]]
      (implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
        applicative: Applicative[UpdatedCategory],
        currentRemover: Remover.Aux[UpdatingParser, ParserCurrent.T, (OParser[Input, Instance], RemovedCurrent)],
        decidedSelector: Selector.Aux[UpdatingParser, ParserDecided.T, List[Queue[OParser[_, Instance]]]],
        currentUpdater: Updater.Aux[RemovedCurrent, FieldType[ParserCurrent.T, OParser[Unit, Instance]], UpdatedCurrent],
        decidedUpdater: Updater.Aux[UpdatedCurrent, FieldType[ParserDecided.T, List[Queue[OParser[_, Instance]]]], UpdatedDecided]
      ): UnitParser.Aux[UpdatingParser @@ (Input @@ Instance), Instance, UpdatedCategory[UpdatedDecided @@ (Unit @@ Instance)]] =
    // Unit counterpart of the update element instance: the record is rewritten the same way, but
    // the new current parser has type Unit.
    new UnitParser[UpdatingParser @@ (Input @@ Instance)] {
      override final type Struct = Instance
      override final type Result = UpdatedCategory[UpdatedDecided @@ (Unit @@ Instance)]

      private[this] final val builder = OParser.builder[Instance]

      override final def programName(
          derived: => UpdatingParser @@ (Input @@ Instance),
          name: String
        ): Result =
        update(derived, builder.programName(name))

      override final def head(derived: => UpdatingParser @@ (Input @@ Instance), message: String*): Result =
        update(derived, builder.head(message: _*))

      override final def cmd(derived: => UpdatingParser @@ (Input @@ Instance), name: String): Result =
        update(derived, builder.cmd(name))

      override final def help(derived: => UpdatingParser @@ (Input @@ Instance), name: String): Result =
        update(derived, builder.help(name))

      override final def version(derived: => UpdatingParser @@ (Input @@ Instance), name: String): Result =
        update(derived, builder.version(name))

      override final def note(derived: => UpdatingParser @@ (Input @@ Instance), message: String): Result =
        update(derived, builder.note(message))

      override final def checkConfig[UnusedRight, UnusedCategory[_, _]](
          derived: => UpdatingParser @@ (Input @@ Instance),
          checker: Instance => UnusedCategory[String, UnusedRight]
        )(implicit
          toDisjunction: UnusedCategory ~~> \/,
          toEither: \/ ~~> Either
        ): Result =
        // Converts the checker result to Either[String, Unit] in the same way as the insert unit
        // instance.
        update(derived, builder.checkConfig(checker(_) biTransform toDisjunction map (_ => ()) biTransform toEither))

      // Moves the previous current parser into the innermost decided queue and stores the new one as current.
      private[this] final def update(
          derived: => UpdatingParser @@ (Input @@ Instance),
          parser: OParser[Unit, Instance]
        ) = {
        val updatingParser = derived.unwrap
        val (parserCurrent, removedCurrent) = updatingParser.remove(ParserCurrent)
        val parserDecided = updatingParser(ParserDecided)
        val updatedCurrent = removedCurrent.updated(ParserCurrent, parser)
        // The previous current parser is queued at the back of the innermost level before the Unit
        // parser takes its place, so earlier options keep their order.
        val updatedDecided = updatedCurrent.updated(ParserDecided, (parserDecided.head enqueue parserCurrent) :: parserDecided.tail)
        val result = updatedDecided.wrap[Unit @@ Instance]

        result.pure[UpdatedCategory]
      }
    }

  final private def UpdateConfigParser
      [Input, Instance, UpdatingParser <: HList, UpdatedParser <: HList, UpdatedCategory[_]]
      (implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
        applicative: Applicative[UpdatedCategory],
        currentSelector: Selector.Aux[UpdatingParser, ParserCurrent.T, OParser[Input, Instance]],
        currentUpdater: Updater.Aux[UpdatingParser, FieldType[ParserCurrent.T, OParser[Input, Instance]], UpdatedParser]
      ): ConfigParser.Aux[UpdatingParser @@ (Input @@ Instance), Input, Instance, UpdatedCategory[UpdatedParser @@ (Input @@ Instance)]] =
    // Edits the open option without changing the record's shape or its Input tag. Every method
    // passes update a transformation of the current OParser.
    new ConfigParser[UpdatingParser @@ (Input @@ Instance)] {
      override final type Member = Input
      override final type Struct = Instance
      override final type Result = UpdatedCategory[UpdatedParser @@ (Input @@ Instance)]

      override final def abbr(derived: => UpdatingParser @@ (Input @@ Instance), name: String): Result =
        // Each of these calls maps straight onto the scopt method of the same name on the current
        // parser.
        update(derived, _ abbr name)

      override final def action(
          derived: => UpdatingParser @@ (Input @@ Instance),
          function: (Instance, Input) => Instance
        ): Result =
        // The caller's function takes the config first. flip swaps its arguments into the (value,
        // config) order that scopt's action uses.
        update(derived, _ action function.flip)

      override final def text(derived: => UpdatingParser @@ (Input @@ Instance), message: String): Result =
        update(derived, _ text message)

      override final def minOccurs(derived: => UpdatingParser @@ (Input @@ Instance), occurs: Int): Result =
        update(derived, _ minOccurs occurs)

      override final def maxOccurs(derived: => UpdatingParser @@ (Input @@ Instance), occurs: Int): Result =
        update(derived, _ maxOccurs occurs)

      override final def required(derived: => UpdatingParser @@ (Input @@ Instance)): Result =
        update(derived, _.required)

      override final def optional(derived: => UpdatingParser @@ (Input @@ Instance)): Result =
        update(derived, _.optional)

      override final def unbounded(derived: => UpdatingParser @@ (Input @@ Instance)): Result =
        update(derived, _.unbounded)

      override final def hidden(derived: => UpdatingParser @@ (Input @@ Instance)): Result =
        update(derived, _.hidden)

      override final def keyName(derived: => UpdatingParser @@ (Input @@ Instance), name: String): Result =
        update(derived, _ keyName name)

      override final def valueName(derived: => UpdatingParser @@ (Input @@ Instance), name: String): Result =
        update(derived, _ valueName name)

      override final def keyValueName(
          derived: => UpdatingParser @@ (Input @@ Instance),
          keyName: String,
          valueName: String
        ): Result =
        update(derived, _.keyValueName(keyName, valueName))

      override final def validate[UnusedRight, UnusedCategory[_, _]](
          derived: => UpdatingParser @@ (Input @@ Instance),
          validator: Input => UnusedCategory[String, UnusedRight]
        )(implicit
          toDisjunction: UnusedCategory ~~> \/,
          toEither: \/ ~~> Either
        ): Result =
        // The validator sees the parsed Input value. As in checkConfig, any right value is
        // replaced by Unit and the result is converted to Either[String, Unit].
        update(derived, _.validate(validator(_) biTransform toDisjunction map (_ => ()) biTransform toEither))

      // Applies the given change to the current parser in place.
      private[this] final def update(
          derived: => UpdatingParser @@ (Input @@ Instance),
          function: OParser[Input, Instance] => OParser[Input, Instance]
        ) = {
        // Evaluates the by-name record once, so the read and the replace below work on the same
        // value.
        val updatingParser = derived.unwrap
        val currentParser = updatingParser.apply(ParserCurrent)
        // replace keeps the field's type, because the function returns the same OParser[Input,
        // Instance] it was given.
        val updatedParser = updatingParser.replace(ParserCurrent, function(currentParser))
        val result = updatedParser.wrap[Input @@ Instance]

        result.pure[UpdatedCategory]
      }
    }

  final private def UpdateChildrenParser
      [Input, Instance, UpdatingParser <: HList, ExistHierarchy <: HList, RemovedCurrent <: HList, RemovedHierarchy <: HList, UpdatedHierarchy <: HList, UpdatedDecided <: HList, UpdatedCategory[_]]
      (implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
        applicative: Applicative[UpdatedCategory],
        currentRemover: Remover.Aux[UpdatingParser, ParserCurrent.T, (OParser[Input, Instance], RemovedCurrent)],
        hierarchyRemover: Remover.Aux[RemovedCurrent, ParserHierarchy.T, (ExistHierarchy, RemovedHierarchy)],
        decidedSelector: Selector.Aux[UpdatingParser, ParserDecided.T, List[Queue[OParser[_, Instance]]]],
        hierarchyUpdater: Updater.Aux[RemovedHierarchy, FieldType[ParserHierarchy.T, OParser[Input, Instance] :: ExistHierarchy], UpdatedHierarchy],
        decidedUpdater: Updater.Aux[UpdatedHierarchy, FieldType[ParserDecided.T, List[Queue[OParser[_, Instance]]]], UpdatedDecided]
      ): ChildrenParser.Aux[UpdatingParser @@ (Input @@ Instance), UpdatedCategory[UpdatedDecided @@ (Input @@ Instance)]] =
    // Opens a nesting level: the current parser becomes the parent of the options that follow.
    new ChildrenParser[UpdatingParser @@ (Input @@ Instance)] {
      override final type Result = UpdatedCategory[UpdatedDecided @@ (Input @@ Instance)]

      // Pushes the current parser onto the hierarchy and opens an empty queue for its children.
      override final def apply(derived: => UpdatingParser @@ (Input @@ Instance)): Result = {
        val updatingParser = derived.unwrap
        val (current, removedCurrent) = updatingParser.remove(ParserCurrent)
        // The hierarchy is taken from the record that already lacks ParserCurrent, so the result
        // carries neither field until both are written back below.
        val (hierarchy, removedHierarchy) = removedCurrent.remove(ParserHierarchy)
        val decided = updatingParser.apply(ParserDecided)
        val updatedHierarchy = removedHierarchy.updated(ParserHierarchy, current :: hierarchy)
        // With current c, hierarchy h and decided List(Queue(a)), the result has hierarchy c :: h,
        // decided List(Queue(), Queue(a)) and no current field. The new empty queue at the head
        // collects the children, while the tag stays Input @@ Instance.
        val updatedParser = updatedHierarchy.updated(ParserDecided, Queue.empty[OParser[_, Instance]] :: decided)
        val result = updatedParser.wrap[Input @@ Instance]

        result.pure[UpdatedCategory]
      }
    }

  final private def UpdateParentParser
      [Input, Instance, NewInput, UpdatingParser <: HList, RemovedCurrent <: HList, UpdatedCurrent <: HList, TailHierarchy <: HList, RemovedHierarchy <: HList, UpdatedHierarchy <: HList, UpdatedDecided <: HList, UpdatedCategory[_]]
      (implicit
        runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
        applicative: Applicative[UpdatedCategory],
        currentRemover: Remover.Aux[UpdatingParser, ParserCurrent.T, (OParser[Input, Instance], RemovedCurrent)],
        lazyHierarchyRemover: Lazy[Remover.Aux[RemovedCurrent, ParserHierarchy.T, (OParser[NewInput, Instance] :: TailHierarchy, RemovedHierarchy)]],
        decidedSelector: Selector.Aux[UpdatingParser, ParserDecided.T, List[Queue[OParser[_, Instance]]]],
        currentUpdater: Updater.Aux[RemovedHierarchy, FieldType[ParserCurrent.T, OParser[NewInput, Instance]], UpdatedCurrent],
        hierarchyUpdater: Updater.Aux[UpdatedCurrent, FieldType[ParserHierarchy.T, TailHierarchy], UpdatedHierarchy],
        decidedUpdater: Updater.Aux[UpdatedHierarchy, FieldType[ParserDecided.T, List[Queue[OParser[_, Instance]]]], UpdatedDecided]
      ): ParentParser.Aux[UpdatingParser @@ (Input @@ Instance), UpdatedCategory[UpdatedDecided @@ (NewInput @@ Instance)]] =
    // Closes a nesting level opened by the children instance, turning the stacked parent back into
    // the current parser.
    new ParentParser[UpdatingParser @@ (Input @@ Instance)] {
      override final type Result = UpdatedCategory[UpdatedDecided @@ (NewInput @@ Instance)]

      // The Lazy remover is unwrapped once, when the instance is created, and is passed explicitly
      // to remove below.
      private[this] final val hierarchyRemover = lazily(lazyHierarchyRemover)

      // Pops the parent parser off the hierarchy and attaches the collected children to it.
      override final def apply(derived: => UpdatingParser @@ (Input @@ Instance)): Result = {
        val updatingParser = derived.unwrap
        val (current, removedCurrent) = updatingParser.remove(ParserCurrent)
        val (hierarchy, removedHierarchy) = removedCurrent.remove(ParserHierarchy)(hierarchyRemover)
        val decided = updatingParser.apply(ParserDecided)
        // The last child is still the current parser, so it is appended after the children already
        // queued at the head level, which keeps their order. For example, with current x,
        // hierarchy c :: h and decided List(Queue(y), Queue(a)), the result has current
        // c.children(y, x), hierarchy h and decided List(Queue(a)).
        val updatedCurrent = removedHierarchy.updated(ParserCurrent, hierarchy.head.children(decided.head :+ current: _*))
        val updatedHierarchy = updatedCurrent.updated(ParserHierarchy, hierarchy.tail)
        // The hierarchy and the decided list each shrink by one here, undoing the pair of pushes
        // made by the children instance.
        val updatedDecided = updatedHierarchy.updated(ParserDecided, decided.tail)
        // The result is tagged with the parent's input type NewInput, so the following config
        // steps apply to the parent parser.
        val result = updatedDecided.wrap[NewInput @@ Instance]

        result.pure[UpdatedCategory]
      }
    }
}
