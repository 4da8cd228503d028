package org.welratia.unixista.argparse.instance

import org.welratia.unixista.argparse.concept.Args
import org.welratia.unixista.argparse.syntax.ArgsSyntax._
import org.welratia.unixista.core.concept._
import org.welratia.unixista.core.syntax.ArgumentSyntax._
import org.welratia.unixista.core.syntax.TagSyntax._
import scalaz.@@
import scalaz.Applicative
import scalaz.Bind
import scalaz.Plus
import scalaz.syntax.applicative._
import scalaz.syntax.bind._
import scalaz.syntax.plus._
import scalaz.syntax.tag._
import shapeless.HList
import shapeless.Refute
import shapeless.labelled.FieldType
import shapeless.ops.record.Selector
import shapeless.ops.record.Updater
import shapeless.record._

/**
 * Holds the implicit Args instances. InsertArgs needs the ArgsRecord key to be absent and
 * UpdateArgs needs it present, so at most one of them resolves for a given record.
 */
private[instance] trait ArgsInstances0 extends Any {

  /**
   * Creates a new instance of `Args` with converting an argument
   * by inserting it into a record `InsertingArgs`.
   *
   * @tparam ConvertingArgument Type will be converted to `ConvertedArgument`.
   * @tparam ConvertedArgument  Type was converted from`ConvertingArgument`.
   * @tparam ConvertedCategory  Category for an argument.
   * @tparam UnusedKeys         Phantom type to distinguish this instance
   *                            from another/base instance.
   * @tparam InsertingArgs      Record type that is missed a field for `ConvertedArgument`.
   * @tparam InsertedArgs       Record type that has additional a field for `ConvertedArgument`.
   * @tparam InsertedCategory   Category of returning record with `InsertedArgs`.
   */
  implicit final def InsertArgs[
    ConvertingArgument,
    ConvertedArgument,
    ConvertedCategory[_],
    UnusedKeys,
    InsertingArgs <: HList,
    InsertedArgs <: HList,
    InsertedCategory[_]
  ](implicit argumentElement: ResultElement[ConvertedArgument] @@ Argument.type,
    argumentCategory: ResultCategory[ConvertedCategory] @@ Argument.type,
    runCategory: ResultCategory[InsertedCategory] @@ Run.type,
    applicative: Applicative[InsertedCategory],
    argument: Argument.Aux[ConvertingArgument, ConvertedCategory[ConvertedArgument]],
    argsUpdater: Updater.Aux[
      InsertingArgs,
      FieldType[ArgsRecord.T, ConvertedCategory[ConvertedArgument]],
      InsertedArgs],
    argsNotExist: Refute[Selector[InsertingArgs, ArgsRecord.T]]
  ): Args.Aux[
    InsertingArgs @@ UnusedKeys,
    ConvertingArgument,
    InsertedCategory[InsertedArgs @@ UnusedKeys]
  ] = ArgsInstances0.InsertArgs[
    ConvertingArgument,
    ConvertedArgument,
    ConvertedCategory,
    UnusedKeys,
    InsertingArgs,
    InsertedArgs,
    InsertedCategory
  ](argumentElement, argumentCategory, runCategory, applicative, argument, argsUpdater, argsNotExist)

  /**
   * Creates a new instance of `Args` with converting an argument
   * by concatenating a value to `UpdatingArgs`.
   *
   * This instance is used when the key `ArgsRecord.T` exists in `UpdatingArgs`.
   *
   * @tparam ConvertingArgument Type will be converted to `ConvertedArgument`.
   * @tparam ConvertedArgument  Type was converted from `ConvertingArgument` and concatenated.
   * @tparam ConvertedCategory  Category for an argument.
   * @tparam UnusedKeys         Phantom type to distinguish this instance from another/base instance.
   * @tparam UpdatingArgs       Updating Record type.
   * @tparam UpdatedArgs        Updated Record type.
   * @tparam UpdatedCategory    Category of returning record with `UpdatedArgs`.
   */
  implicit final def UpdateArgs[
    ConvertingArgument,
    ConvertedArgument,
    ConvertedCategory[_],
    UnusedKeys,
    UpdatingArgs <: HList,
    UpdatedArgs <: HList,
    UpdatedCategory[_]
  ](implicit argumentElement: ResultElement[ConvertedArgument] @@ Argument.type,
    argumentCategory: ResultCategory[ConvertedCategory] @@ Argument.type,
    plus: Plus[ConvertedCategory],
    runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
    applicative: Applicative[UpdatedCategory],
    argument: Argument.Aux[ConvertingArgument, ConvertedCategory[ConvertedArgument]],
    argsSelector: Selector.Aux[
      UpdatingArgs,
      ArgsRecord.T,
      ConvertedCategory[ConvertedArgument]],
    argsUpdater: Updater.Aux[
      UpdatingArgs,
      FieldType[ArgsRecord.T, ConvertedCategory[ConvertedArgument]],
      UpdatedArgs]
  ): Args.Aux[
    UpdatingArgs @@ UnusedKeys,
    ConvertingArgument,
    UpdatedCategory[UpdatedArgs @@ UnusedKeys]
  ] = ArgsInstances0.UpdateArgs[
    ConvertingArgument,
    ConvertedArgument,
    ConvertedCategory,
    UnusedKeys,
    UpdatingArgs,
    UpdatedArgs,
    UpdatedCategory
  ](argumentElement, argumentCategory, plus, runCategory, applicative, argument, argsSelector, argsUpdater)

  /**
   * Creates a new instance of `Args` for categorical value.
   *
   * @tparam ConvertingArgument Type will be converted to `ConvertedArgument`.
   * @tparam ConvertedArgument  Type was converted from `ConvertingArgument`.
   * @tparam ConvertedCategory  Category for an argument.
   * @tparam DerivedArgs        Non-Categorical Record type.
   * @tparam OutputArgs         Record type applying some method.
   * @tparam OutputCategory     Category for applied method value.
   */
  implicit final def CategoryArgs[
    ConvertingArgument,
    ConvertedArgument,
    ConvertedCategory[_],
    DerivedArgs,
    OutputArgs,
    OutputCategory[_]
  ](implicit argumentElement: ResultElement[ConvertedArgument] @@ Argument.type,
    argumentCategory: ResultCategory[ConvertedCategory] @@ Argument.type,
    runCategory: ResultCategory[OutputCategory] @@ Run.type,
    bind: Bind[OutputCategory],
    base: Args.Aux[DerivedArgs, ConvertingArgument, OutputCategory[OutputArgs]]
  ): Args.Aux[
    OutputCategory[DerivedArgs],
    ConvertingArgument,
    OutputCategory[OutputArgs]
  ] = ArgsInstances0.CategoryArgs[
    ConvertingArgument,
    ConvertedArgument,
    ConvertedCategory,
    DerivedArgs,
    OutputArgs,
    OutputCategory
  ](argumentElement, argumentCategory, runCategory, bind, base)
}

// Implementations behind the implicit definitions of the trait.
private object ArgsInstances0 {

  /**
   * The Refute evidence makes this apply only to a record without an ArgsRecord field, so updated
   * adds the field rather than overwriting an earlier value.
   */
  final private def InsertArgs[
    ConvertingArgument,
    ConvertedArgument,
    ConvertedCategory[_],
    UnusedKeys,
    InsertingArgs <: HList,
    InsertedArgs <: HList,
    InsertedCategory[_]
  ](implicit argumentElement: ResultElement[ConvertedArgument] @@ Argument.type,
    argumentCategory: ResultCategory[ConvertedCategory] @@ Argument.type,
    runCategory: ResultCategory[InsertedCategory] @@ Run.type,
    applicative: Applicative[InsertedCategory],
    argument: Argument.Aux[ConvertingArgument, ConvertedCategory[ConvertedArgument]],
    argsUpdater: Updater.Aux[
      InsertingArgs,
      FieldType[ArgsRecord.T, ConvertedCategory[ConvertedArgument]],
      InsertedArgs],
    argsNotExist: Refute[Selector[InsertingArgs, ArgsRecord.T]]
  ): Args.Aux[
    InsertingArgs @@ UnusedKeys,
    ConvertingArgument,
    InsertedCategory[InsertedArgs @@ UnusedKeys]
  ] = new Args[InsertingArgs @@ UnusedKeys] {
    override type Arg = ConvertingArgument
    override type Result = InsertedCategory[InsertedArgs @@ UnusedKeys]

    // Both parameters are by-name, but passing them to update as strict values evaluates each one
    // once per call.
    override def apply(derived: => InsertingArgs @@ UnusedKeys, arg: => ConvertingArgument): Result =
      update(derived, arg.argument)

    private[this] def update(derived: InsertingArgs @@ UnusedKeys,
                             arg: ConvertedCategory[ConvertedArgument]): Result = {
      // The tag is removed to reach the HList. The Updater then adds the converted argument as the
      // ArgsRecord field.
      val insertedArgs = derived.unwrap updated(ArgsRecord, arg)
      // The UnusedKeys tag is put back unchanged, so the phantom type carries through to the next
      // step.
      val result: InsertedArgs @@ UnusedKeys = insertedArgs.wrap

      // Inserting cannot fail, so the record is only lifted into the run category with pure.
      result.pure[InsertedCategory]
    }
  }

  /**
   * This applies only when the ArgsRecord field already exists, which the Selector evidence
   * requires. A repeated argument is then combined with the stored value instead of replacing it.
   */
  final private def UpdateArgs[
    ConvertingArgument,
    ConvertedArgument,
    ConvertedCategory[_],
    UnusedKeys,
    UpdatingArgs <: HList,
    UpdatedArgs <: HList,
    UpdatedCategory[_]
  ](implicit argumentElement: ResultElement[ConvertedArgument] @@ Argument.type,
    argumentCategory: ResultCategory[ConvertedCategory] @@ Argument.type,
    plus: Plus[ConvertedCategory],
    runCategory: ResultCategory[UpdatedCategory] @@ Run.type,
    applicative: Applicative[UpdatedCategory],
    argument: Argument.Aux[ConvertingArgument, ConvertedCategory[ConvertedArgument]],
    argsSelector: Selector.Aux[
      UpdatingArgs,
      ArgsRecord.T,
      ConvertedCategory[ConvertedArgument]],
    argsUpdater: Updater.Aux[
      UpdatingArgs,
      FieldType[ArgsRecord.T, ConvertedCategory[ConvertedArgument]],
      UpdatedArgs]
  ): Args.Aux[
    UpdatingArgs @@ UnusedKeys,
    ConvertingArgument,
    UpdatedCategory[UpdatedArgs @@ UnusedKeys]
  ] = new Args[UpdatingArgs @@ UnusedKeys] {
    override type Arg = ConvertingArgument
    override type Result = UpdatedCategory[UpdatedArgs @@ UnusedKeys]

    override def apply(derived: => UpdatingArgs @@ UnusedKeys, arg: => ConvertingArgument): Result =
      // The stored value sits on the left of <+> and the new argument on the right, so earlier
      // arguments come first. For example, with List a stored List(a) and a new List(b) give
      // List(a, b).
      update(derived, _ <+> arg.argument)

    private[this] def update(derived: UpdatingArgs @@ UnusedKeys,
                             function: ConvertedCategory[ConvertedArgument] => ConvertedCategory[ConvertedArgument]): Result = {
      val updatingArgs = derived.unwrap
      // Reads the existing value through the Selector. Its type equals the converted argument's
      // type, which is what lets <+> combine them.
      val previousArgs = updatingArgs(ArgsRecord)
      // replace writes the combined value back under the same key, so the field keeps its type.
      val updatedArgs = updatingArgs.replace(ArgsRecord, function(previousArgs))
      val result: UpdatedArgs @@ UnusedKeys = updatedArgs.wrap

      result.pure[UpdatedCategory]
    }
  }

  /**
   * Lets an args call run on a record already wrapped in OutputCategory, so calls can be chained
   * on the result of an earlier step.
   */
  final private def CategoryArgs[
    ConvertingArgument,
    ConvertedArgument,
    ConvertedCategory[_],
    DerivedArgs,
    OutputArgs,
    OutputCategory[_]
  ](implicit argumentElement: ResultElement[ConvertedArgument] @@ Argument.type,
    argumentCategory: ResultCategory[ConvertedCategory] @@ Argument.type,
    runCategory: ResultCategory[OutputCategory] @@ Run.type,
    bind: Bind[OutputCategory],
    base: Args.Aux[DerivedArgs, ConvertingArgument, OutputCategory[OutputArgs]]
  ): Args.Aux[
    OutputCategory[DerivedArgs],
    ConvertingArgument,
    OutputCategory[OutputArgs]
  ] = new Args[OutputCategory[DerivedArgs]] {
    override type Arg = ConvertingArgument
    override type Result = OutputCategory[OutputArgs]

    override def apply(derived: => OutputCategory[DerivedArgs], arg: => ConvertingArgument): Result = {
      // The record is flat-mapped and the work is handed to the base instance for the unwrapped
      // record. A failed or empty derived short-circuits as the Bind of OutputCategory defines,
      // and the argument is then never converted.
      derived >>= (_.args(arg))
    }
  }
}
