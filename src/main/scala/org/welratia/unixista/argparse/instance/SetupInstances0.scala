/*
 * Stores a scopt OParserSetup in a tagged shapeless record under the SetupRecord key, and returns
 * the new record lifted into a result category. Three implicit Setup instances cover three cases:
 * a record without the key gets the field inserted, a record with it gets the field rewritten in
 * place, and a record already wrapped in a category is bound into and handed to the inner record's
 * instance. The trait only forwards to private builders in its companion object, which build the
 * anonymous Setup implementations. Insert refutes the selector that update requires, so at most
 * one of them matches a given record type. The first setting call therefore inserts the field, and
 * later calls update it.
 */
package org.welratia.unixista.argparse.instance

import scalaz.{Applicative, Bind, Optional, @@}
import scalaz.syntax.applicative._
import scalaz.syntax.bind._
import scalaz.syntax.tag._
import shapeless.labelled.FieldType
import shapeless.ops.record.{Selector, Updater}
import shapeless.record._
import shapeless.{HList, Refute}
import org.welratia.unixista.core.concept.{ResultCategory, Run}
import org.welratia.unixista.core.syntax.TagSyntax.TagOps
import org.welratia.unixista.argparse.concept.Setup
import org.welratia.unixista.argparse.syntax.SetupSyntax.SetupOps
import scopt.{DefaultOParserSetup, OParserSetup, RenderingMode}

/**
 * A universal trait (it extends Any), so it holds no state, and each implicit simply delegates to
 * the builder of the same name in the companion object.
 */
private[instance] trait SetupInstances0 extends Any {
  /**
   * Resolves only when the Refute proves the record has no SetupRecord field and the Updater can
   * compute InsertedSetup, the record type widened by one OParserSetup field. The ResultCategory
   * evidence tagged with Run must also be found, or the implicit is not eligible.
   */
  final implicit def InsertSetup[InsertingSetup <: HList,
                                 UnusedKeys,
                                 InsertedSetup <: HList,
                                 InsertedCategory[_]](implicit runCategory: ResultCategory[InsertedCategory] @@ Run.type,
                                                      applicative: Applicative[InsertedCategory],
                                                      setupUpdater: Updater.Aux[InsertingSetup, FieldType[SetupRecord.T, OParserSetup], InsertedSetup],
                                                      setupNotExist: Refute[Selector[InsertingSetup, SetupRecord.T]])
  : Setup.Aux[InsertingSetup @@ UnusedKeys, InsertedCategory[InsertedSetup @@ UnusedKeys]] =
    SetupInstances0.InsertSetup[InsertingSetup, UnusedKeys, InsertedSetup, InsertedCategory]
  /**
   * Applies when the record already holds an OParserSetup under SetupRecord. The Updater must map
   * HasSetup to HasSetup itself, so the record type does not change across repeated calls.
   */
  final implicit def UpdateSetup[UnusedKeys,
                                 HasSetup <: HList,
                                 UpdatedCategory[_]](implicit runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
                                                     applicative: Applicative[UpdatedCategory],
                                                     setupSelector: Selector.Aux[HasSetup, SetupRecord.T, OParserSetup],
                                                     setupUpdater: Updater.Aux[HasSetup, FieldType[SetupRecord.T, OParserSetup], HasSetup])
  : Setup.Aux[HasSetup @@ UnusedKeys, UpdatedCategory[HasSetup @@ UnusedKeys]] =
    SetupInstances0.UpdateSetup[UnusedKeys, HasSetup, UpdatedCategory]
  /**
   * Matches inputs already wrapped in OutputCategory, such as the result of a previous Setup call.
   * It needs a base instance for the inner type whose result lives in the same category, so that
   * bind can flatten the two.
   */
  final implicit def CategorySetup[DerivedSetup,
                                   OutputSetup,
                                   OutputCategory[_]](implicit runCategory: ResultCategory[OutputCategory] @@ Run.type,
                                                      bind: Bind[OutputCategory],
                                                      base: Setup.Aux[DerivedSetup, OutputCategory[OutputSetup]])
  : Setup.Aux[OutputCategory[DerivedSetup], OutputCategory[OutputSetup]] =
    SetupInstances0.CategorySetup[DerivedSetup, OutputSetup, OutputCategory]
}

/**
 * Holds the three builders that the trait's implicits forward to. Their defs are private, so they
 * are reached only through those implicits.
 */
private object SetupInstances0 {
  // Adds a setup field to a record that has none yet, starting from the default setup.
  final private def InsertSetup[InsertingSetup <: HList,
                                UnusedKeys,
                                InsertedSetup <: HList,
                                InsertedCategory[_]](implicit runCategory: ResultCategory[InsertedCategory] @@ Run.type,
                                                     applicative: Applicative[InsertedCategory],
                                                     setupUpdater: Updater.Aux[InsertingSetup, FieldType[SetupRecord.T, OParserSetup], InsertedSetup],
                                                     setupNotExist: Refute[Selector[InsertingSetup, SetupRecord.T]])
  : Setup.Aux[InsertingSetup @@ UnusedKeys, InsertedCategory[InsertedSetup @@ UnusedKeys]] =
    new Setup[InsertingSetup @@ UnusedKeys] {
      // The result carries InsertedSetup, the widened record type, so this instance changes the
      // record's type while keeping the UnusedKeys tag.
      override type Result = InsertedCategory[InsertedSetup @@ UnusedKeys]

      override def apply(derived: => InsertingSetup @@ UnusedKeys,
                         setup: OParserSetup): Result = {
        // apply stores the caller's setup unchanged. Every other method here starts from a fresh
        // DefaultOParserSetup with one setting changed, since no earlier setup exists in the
        // record to build on.
        update(derived, setup)
      }

      override def renderingMode(derived: => InsertingSetup @@ UnusedKeys,
                                 mode: RenderingMode): Result = {
        // Example: renderingMode(r, m) yields r plus a setup equal to the default with only the
        // rendering mode set to m. A later call on that record resolves to UpdateSetup, which
        // keeps m.
        update(derived, new DefaultOParserSetup {}.withRenderingMode(mode))
      }

      override def errorOnUnknownArgument(derived: => InsertingSetup @@ UnusedKeys,
                                          isError: Boolean): Result = {
        update(derived, new DefaultOParserSetup {}.withErrorOnUnknownArgument(isError))
      }

      override def showUsageOnError[UnusedCategory[_] : Optional](derived: => InsertingSetup @@ UnusedKeys,
                                                                  isShow: UnusedCategory[Boolean]): Result = {
        update(derived, new DefaultOParserSetup {}.withShowUsageOnError(isShow))
      }

      override def displayToOut[Unused](derived: => InsertingSetup @@ UnusedKeys,
                                        display: String => Unused): Result = {
        update(derived, new DefaultOParserSetup {}.withDisplayToOut(display))
      }

      override def displayToErr[Unused](derived: => InsertingSetup @@ UnusedKeys,
                                        display: String => Unused): Result = {
        update(derived, new DefaultOParserSetup {}.withDisplayToErr(display))
      }

      override def reportError[Unused](derived: => InsertingSetup @@ UnusedKeys,
                                       report: String => Unused): Result = {
        update(derived, new DefaultOParserSetup {}.withReportError(report))
      }

      override def reportWarning[Unused](derived: => InsertingSetup @@ UnusedKeys,
                                         report: String => Unused): Result = {
        update(derived, new DefaultOParserSetup {}.withReportWarning(report))
      }

      override def terminate[UnusedResult](derived: => InsertingSetup @@ UnusedKeys,
                                           terminator: Either[String, Unit] => UnusedResult): Result = {
        // The terminator is only stored in the setup; no code in this file invokes it.
        update(derived, new DefaultOParserSetup {}.withTerminate(terminator))
      }

      // Shared by all nine methods. derived is by-name but is used once, so it is evaluated once,
      // at the unwrap.
      private def update(derived: => InsertingSetup @@ UnusedKeys,
                         setup: OParserSetup): Result = {
        // updated goes through the Updater evidence. Because the Refute guarantees the field is
        // absent, this adds the field rather than overwriting one.
        val insertedSetup = derived.unwrap.updated(SetupRecord, setup)
        // Re-tagging with UnusedKeys restores the tag that unwrap stripped, so callers get back
        // the same phantom key set.
        val result: InsertedSetup @@ UnusedKeys = insertedSetup.wrap
        // No effect runs in the category here: pure only lifts the finished record, so its type
        // matches the Result that CategorySetup binds over.
        result.pure[InsertedCategory]
      }
    }
  // Transforms the setup field already present in the record.
  final private def UpdateSetup[UnusedKeys,
                                HasSetup <: HList,
                                UpdatedCategory[_]](implicit runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
                                                    applicative: Applicative[UpdatedCategory],
                                                    setupSelector: Selector.Aux[HasSetup, SetupRecord.T, OParserSetup],
                                                    setupUpdater: Updater.Aux[HasSetup, FieldType[SetupRecord.T, OParserSetup], HasSetup])
  : Setup.Aux[HasSetup @@ UnusedKeys, UpdatedCategory[HasSetup @@ UnusedKeys]] =
    new Setup[HasSetup @@ UnusedKeys] {
      // Unlike the insert case, the record type going in and coming out is the same HasSetup.
      override type Result = UpdatedCategory[HasSetup @@ UnusedKeys]

      override def apply(derived: => HasSetup @@ UnusedKeys,
                         setup: OParserSetup): Result = {
        // apply discards the stored setup and puts the given one in its place. The other methods
        // keep every stored setting except the one they change.
        update(derived, _ => setup)
      }

      override def renderingMode(derived: => HasSetup @@ UnusedKeys,
                                 mode: RenderingMode): Result = {
        update(derived, _.withRenderingMode(mode))
      }

      override def errorOnUnknownArgument(derived: => HasSetup @@ UnusedKeys,
                                          isError: Boolean): Result = {
        update(derived, _.withErrorOnUnknownArgument(isError))
      }

      override def showUsageOnError[UnusedCategory[_] : Optional](derived: => HasSetup @@ UnusedKeys,
                                                                  isShow: UnusedCategory[Boolean]): Result = {
        // isShow goes to scopt exactly as received; the Optional context bound is only required by
        // the Setup signature.
        update(derived, _.withShowUsageOnError(isShow))
      }

      override def displayToOut[Unused](derived: => HasSetup @@ UnusedKeys,
                                        display: String => Unused): Result = {
        update(derived, _.withDisplayToOut(display))
      }

      override def displayToErr[Unused](derived: => HasSetup @@ UnusedKeys,
                                        display: String => Unused): Result = {
        update(derived, _.withDisplayToErr(display))
      }

      override def reportError[Unused](derived: => HasSetup @@ UnusedKeys,
                                       report: String => Unused): Result = {
        update(derived, _.withReportError(report))
      }

      override def reportWarning[Unused](derived: => HasSetup @@ UnusedKeys,
                                         report: String => Unused): Result = {
        update(derived, _.withReportWarning(report))
      }

      override def terminate[UnusedResult](derived: => HasSetup @@ UnusedKeys,
                                           terminator: Either[String, Unit] => UnusedResult): Result = {
        update(derived, _.withTerminate(terminator))
      }

      // This takes a function from the current setup to the new one rather than a finished setup,
      // so each setting call builds on the settings made earlier.
      private def update(derived: => HasSetup @@ UnusedKeys,
                         function: OParserSetup => OParserSetup): Result = {
        val updatingSetup = derived.unwrap
        // Reads the stored setup through the Selector, transforms it, and writes it back with
        // replace. Example: if the stored setup has errorOnUnknownArgument set to false and
        // renderingMode is then called, the result still has that flag false and only the mode
        // changes.
        val updatedSetup = updatingSetup.replace(SetupRecord, function(updatingSetup(SetupRecord)))
        // Re-tagging keeps the UnusedKeys tag intact, as in the insert builder.
        val result: HasSetup @@ UnusedKeys = updatedSetup.wrap
        // As in the insert case, pure only lifts the record, so the result can be bound by
        // CategorySetup on the next call.
        result.pure[UpdatedCategory]
      }
    }
  // Lifts a setup instance over a wrapping category via bind.
  final private def CategorySetup[DerivedSetup,
                                  OutputSetup,
                                  OutputCategory[_]](implicit runCategory: ResultCategory[OutputCategory] @@ Run.type,
                                                     bind: Bind[OutputCategory],
                                                     base: Setup.Aux[DerivedSetup, OutputCategory[OutputSetup]])
  : Setup.Aux[OutputCategory[DerivedSetup], OutputCategory[OutputSetup]] =
    // Result is OutputCategory[OutputSetup], the same type the base instance returns. Nesting
    // categories therefore never deepens the result type.
    new Setup[OutputCategory[DerivedSetup]] {
      override type Result = OutputCategory[OutputSetup]

      override def apply(derived: => OutputCategory[DerivedSetup],
                         setup: OParserSetup): Result = {
        // The base instance runs only on the value held inside derived. Whether it runs for an
        // empty or failed derived is decided by the category's bind. Binding rather than mapping
        // keeps the result one layer deep, not OutputCategory[OutputCategory[...]].
        derived >>= (_.setup(setup))
      }

      override def renderingMode(derived: => OutputCategory[DerivedSetup],
                                 mode: RenderingMode): Result = {
        // Each method below follows the same pattern as apply. It calls the matching syntax
        // operation on the inner value, and that call resolves to the base instance, whose Result
        // is already OutputCategory[OutputSetup].
        derived >>= (_.renderingMode(mode))
      }

      override def errorOnUnknownArgument(derived: => OutputCategory[DerivedSetup],
                                          isError: Boolean): Result = {
        derived >>= (_.errorOnUnknownArgument(isError))
      }

      override def showUsageOnError[UnusedCategory[_] : Optional](derived: => OutputCategory[DerivedSetup],
                                                                  isShow: UnusedCategory[Boolean]): Result = {
        // The optional isShow is forwarded unchanged to the base instance, which decides how to
        // store it.
        derived >>= (_.showUsageOnError(isShow))
      }

      override def displayToOut[Unused](derived: => OutputCategory[DerivedSetup],
                                        display: String => Unused): Result = {
        derived >>= (_.displayToOut(display))
      }

      override def displayToErr[Unused](derived: => OutputCategory[DerivedSetup],
                                        display: String => Unused): Result = {
        derived >>= (_.displayToErr(display))
      }

      override def reportError[Unused](derived: => OutputCategory[DerivedSetup],
                                       report: String => Unused): Result = {
        derived >>= (_.reportError(report))
      }

      override def reportWarning[Unused](derived: => OutputCategory[DerivedSetup],
                                         report: String => Unused): Result = {
        derived >>= (_.reportWarning(report))
      }

      override def terminate[UnusedResult](derived: => OutputCategory[DerivedSetup],
                                           terminator: Either[String, Unit] => UnusedResult): Result = {
        // Chaining through bind means a sequence of setting calls on a wrapped record threads each
        // intermediate record into the next base call. Each base call is either an insert or an
        // update, depending on whether the field exists yet.
        derived >>= (_.terminate(terminator))
      }
    }
}
