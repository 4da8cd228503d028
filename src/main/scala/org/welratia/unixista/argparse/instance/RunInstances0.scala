/*
 * Builds scalaz-tagged Run instances that turn a shapeless record of parser pieces into a scopt
 * parse, whose Option result is mapped into a chosen Ran type. The public trait only exposes
 * implicit defs, and each forwards its implicit arguments to a private builder in the companion
 * object. DefaultSetupRun and UserSetupRun read the current parser, hierarchy, decided queues,
 * arguments and initial instance from the Running record by key. They differ only in whether an
 * OParserSetup is also read. CategoryRun lifts a base Run over a Ran of records through Bind.
 */
package org.welratia.unixista.argparse.instance

import scala.collection.immutable.Queue
import scala.collection.immutable.Seq

import scalaz.@@
import scalaz.Bind
import scalaz.NaturalTransformation
import scalaz.Tag
import scalaz.syntax.bind._
import scalaz.syntax.tag._
import shapeless.HList
import shapeless.Refute
import shapeless.ops.hlist.ToTraversable
import shapeless.ops.record.Selector
import shapeless.record._
import scopt.OParser
import scopt.OParserSetup
import org.welratia.unixista.core.concept.Argument
import org.welratia.unixista.core.concept.Converter
import org.welratia.unixista.core.concept.ResultCategory
import org.welratia.unixista.core.concept.ResultElement
import org.welratia.unixista.core.concept.Run
import org.welratia.unixista.core.syntax.NaturalTransformationSyntax.NaturalTransformationOps
import org.welratia.unixista.core.syntax.RunSyntax.TaggedRunOps
import org.welratia.unixista.argparse.instance.ArgsRecord.{T => ArgsRecord}
import org.welratia.unixista.argparse.instance.InitialRecord.{T => InitialRecord}
import org.welratia.unixista.argparse.instance.ParserCurrent.{T => ParserCurrent}
import org.welratia.unixista.argparse.instance.ParserDecided.{T => ParserDecided}
import org.welratia.unixista.argparse.instance.ParserHierarchy.{T => ParserHierarchy}
import org.welratia.unixista.argparse.instance.SetupRecord.{T => SetupRecord}

/**
 * Universal trait holding the implicit entry points; because it extends Any it can be mixed into
 * value classes, and as the companion of the object below it may call that object's private
 * builders.
 */
private[instance] trait RunInstances0 extends Any {
  /**
   * Resolves only when the Running record has no SetupRecord key, because setupNotExist demands a
   * Refute of that selector while UserSetupRun demands the selector itself, so for any Running at
   * most one of the two is eligible and implicit search is never ambiguous between them. Arguments
   * are passed positionally, so their order must match the builder's parameter list.
   */
  final implicit def DefaultSetupRun
  [ 
    Input, 
    Instance, 
    Element, 
    Category[_], 
    Running <: HList, 
    Hierarchy <: HList, 
    Ran[_]
  ](
    implicit
    // Argument
    argumentElement: ResultElement[Element] @@ Argument.type,
    argumentConverter: Converter.Aux[Element, String] @@ Argument.type,
    argumentCategory: ResultCategory[Category] @@ Argument.type,
    // Run
    runCategory: ResultCategory[Ran] @@ Run.type,
    // OParser
    currentSelector: Selector.Aux[Running, ParserCurrent, OParser[Input, Instance]],
    hierarchySelector: Selector.Aux[Running, ParserHierarchy, Hierarchy],
    hierarchyTraversable: ToTraversable.Aux[Hierarchy, Seq, OParser[_, Instance]],
    decidedSelector: Selector.Aux[Running, ParserDecided, List[Queue[OParser[_, Instance]]]],
    // Args
    argsSelector: Selector.Aux[Running, ArgsRecord, Category[Element]],
    // InitialRecord
    initialSelector: Selector.Aux[Running, InitialRecord, Instance],
    // Requirements
    categoryToSeq: NaturalTransformation[Category, Seq],
    optionToRan: NaturalTransformation[Option, Ran],
    setupNotExist: Refute[Selector[Running, SetupRecord]]
  ): Run.Aux[Running @@ (Input @@ Instance), Ran[Instance]] @@ OParser.type 
  = RunInstances0.DefaultSetupRun[Input, Instance, Element, Category, Running, Hierarchy, Ran](
    argumentElement,
    argumentConverter,
    argumentCategory,
    runCategory,
    currentSelector,
    hierarchySelector,
    hierarchyTraversable,
    decidedSelector,
    argsSelector,
    initialSelector,
    categoryToSeq,
    optionToRan,
    setupNotExist
  )

  /**
   * Counterpart of DefaultSetupRun for records that carry an OParserSetup under SetupRecord; it
   * needs no Refute, since the required setupSelector already rules out records lacking that key.
   */
  final implicit def UserSetupRun
  [ 
    Input, 
    Instance, 
    Element, 
    Category[_], 
    Running <: HList, 
    Hierarchy <: HList, 
    Ran[_]
  ](
    implicit
    // Argument
    argumentElement: ResultElement[Element] @@ Argument.type,
    argumentConverter: Converter.Aux[Element, String] @@ Argument.type,
    argumentCategory: ResultCategory[Category] @@ Argument.type,
    // Run
    runCategory: ResultCategory[Ran] @@ Run.type,
    // OParser
    currentSelector: Selector.Aux[Running, ParserCurrent, OParser[Input, Instance]],
    hierarchySelector: Selector.Aux[Running, ParserHierarchy, Hierarchy],
    hierarchyTraversable: ToTraversable.Aux[Hierarchy, Seq, OParser[_, Instance]],
    decidedSelector: Selector.Aux[Running, ParserDecided, List[Queue[OParser[_, Instance]]]],
    // Args
    argsSelector: Selector.Aux[Running, ArgsRecord, Category[Element]],
    // InitialRecord
    initialSelector: Selector.Aux[Running, InitialRecord, Instance],
    // SetupRecord
    setupSelector: Selector.Aux[Running, SetupRecord, OParserSetup],
    // Requirements
    categoryToSeq: NaturalTransformation[Category, Seq],
    optionToRan: NaturalTransformation[Option, Ran]
  ): Run.Aux[Running @@ (Input @@ Instance), Ran[Instance]] @@ OParser.type 
  = RunInstances0.UserSetupRun[Input, Instance, Element, Category, Running, Hierarchy, Ran](
    argumentElement,
    argumentConverter,
    argumentCategory,
    runCategory,
    currentSelector,
    hierarchySelector,
    hierarchyTraversable,
    decidedSelector,
    argsSelector,
    initialSelector,
    setupSelector,
    categoryToSeq,
    optionToRan
  )

  /**
   * Lifts a tagged base Run over Running values wrapped in Ran, needing a scalaz Bind for Ran so
   * the wrapped record can be chained into base's own Ran result without nesting.
   */
  final implicit def CategoryRun
  [
    Instance,
    Element,
    Category[_],
    Running,
    Ran[_]
  ](
    implicit
    // Argument
    argumentElement: ResultElement[Element] @@ Argument.type,
    argumentConverter: Converter.Aux[Element, String] @@ Argument.type,
    argumentCategory: ResultCategory[Category] @@ Argument.type,
    // Run
    runCategory: ResultCategory[Ran] @@ Run.type,
    bind: Bind[Ran],
    base: Run.Aux[Running, Ran[Instance]] @@ OParser.type
  ): Run.Aux[Ran[Running], Ran[Instance]] @@ OParser.type
  = RunInstances0.CategoryRun[Instance, Element, Category, Running, Ran](
    argumentElement,
    argumentConverter,
    argumentCategory,
    runCategory,
    bind,
    base
  )
}

/**
 * Builders take implicit parameter lists but are plain private defs, so they never enter implicit
 * search and are reached only through the trait's forwarders.
 */
private object RunInstances0 {
  final private def DefaultSetupRun
  [ 
    Input, 
    Instance, 
    Element, 
    Category[_], 
    Running <: HList, 
    Hierarchy <: HList, 
    Ran[_]
  ](
    implicit
    // Argument
    argumentElement: ResultElement[Element] @@ Argument.type,
    argumentConverter: Converter.Aux[Element, String] @@ Argument.type,
    argumentCategory: ResultCategory[Category] @@ Argument.type,
    // Run
    runCategory: ResultCategory[Ran] @@ Run.type,
    // OParser
    currentSelector: Selector.Aux[Running, ParserCurrent, OParser[Input, Instance]],
    hierarchySelector: Selector.Aux[Running, ParserHierarchy, Hierarchy],
    hierarchyTraversable: ToTraversable.Aux[Hierarchy, Seq, OParser[_, Instance]],
    decidedSelector: Selector.Aux[Running, ParserDecided, List[Queue[OParser[_, Instance]]]],
    // Args
    argsSelector: Selector.Aux[Running, ArgsRecord, Category[Element]],
    // InitialRecord
    initialSelector: Selector.Aux[Running, InitialRecord, Instance],
    // Requirements
    categoryToSeq: NaturalTransformation[Category, Seq],
    optionToRan: NaturalTransformation[Option, Ran],
    setupNotExist: Refute[Selector[Running, SetupRecord]]
  ): Run.Aux[Running @@ (Input @@ Instance), Ran[Instance]] @@ OParser.type 
  = Tag {
    // Derived keeps Input and Instance as a tag on the record, and Result wraps the parsed
    // Instance in Ran.
    new Run {
      override type Derived = Running @@ (Input @@ Instance)
      override type Result = Ran[Instance]

      override def apply(derived: => Derived): Result = {
        // derived is by-name; binding it to a val evaluates it once and drops the tag, so every
        // later record lookup reads the same record.
        val running: Running = derived.unwrap

        // Reads the Category[Element] arguments stored under ArgsRecord; argsSelector guarantees
        // at compile time that the key is present.
        val elements = running.apply(ArgsRecord)

        // scopt's parse with its default setup yields Some(instance) on success and None on
        // failure; the parser is assembled from the current, hierarchy and decided entries, the
        // InitialRecord value is the starting configuration, and optionToRan then maps the Option
        // into Ran.
        OParser.parse(
          running.toOParser(
            currentSelector, 
            hierarchySelector,
            hierarchyTraversable,
            decidedSelector
          ),
          elements.toArgs,
          running.apply(InitialRecord)
        ).transform(optionToRan)
      }
    }
  }

  final private def UserSetupRun
  [ 
    Input, 
    Instance, 
    Element, 
    Category[_], 
    Running <: HList, 
    Hierarchy <: HList, 
    Ran[_]
  ](
    implicit
    // Argument
    argumentElement: ResultElement[Element] @@ Argument.type,
    argumentConverter: Converter.Aux[Element, String] @@ Argument.type,
    argumentCategory: ResultCategory[Category] @@ Argument.type,
    // Run
    runCategory: ResultCategory[Ran] @@ Run.type,
    // OParser
    currentSelector: Selector.Aux[Running, ParserCurrent, OParser[Input, Instance]],
    hierarchySelector: Selector.Aux[Running, ParserHierarchy, Hierarchy],
    hierarchyTraversable: ToTraversable.Aux[Hierarchy, Seq, OParser[_, Instance]],
    decidedSelector: Selector.Aux[Running, ParserDecided, List[Queue[OParser[_, Instance]]]],
    // Args
    argsSelector: Selector.Aux[Running, ArgsRecord, Category[Element]],
    // InitialRecord
    initialSelector: Selector.Aux[Running, InitialRecord, Instance],
    // SetupRecord
    setupSelector: Selector.Aux[Running, SetupRecord, OParserSetup],
    // Requirements
    categoryToSeq: NaturalTransformation[Category, Seq],
    optionToRan: NaturalTransformation[Option, Ran]
  ): Run.Aux[Running @@ (Input @@ Instance), Ran[Instance]] @@ OParser.type 
  = Tag {
    new Run {
      override type Derived = Running @@ (Input @@ Instance)
      override type Result = Ran[Instance]

      // Same steps as DefaultSetupRun's apply, forcing derived once so the parser, arguments,
      // initial instance and setup all come from one record.
      override def apply(derived: => Derived): Result = {
        val running: Running = derived.unwrap

        val elements = running.apply(ArgsRecord)

        // Uses scopt's parse overload that takes an OParserSetup, so the setup stored under
        // SetupRecord replaces the default one; failure still surfaces as None before optionToRan
        // maps it.
        OParser.parse(
          running.toOParser(
            currentSelector, 
            hierarchySelector,
            hierarchyTraversable,
            decidedSelector
          ),
          elements.toArgs,
          running.apply(InitialRecord),
          running.apply(SetupRecord)
        ).transform(optionToRan)
      }
    }
  }

  final private def CategoryRun
  [
    Instance,
    Element,
    Category[_],
    Running,
    Ran[_]
  ](
    implicit
    // Argument
    argumentElement: ResultElement[Element] @@ Argument.type,
    argumentConverter: Converter.Aux[Element, String] @@ Argument.type,
    argumentCategory: ResultCategory[Category] @@ Argument.type,
    // Run
    runCategory: ResultCategory[Ran] @@ Run.type,
    bind: Bind[Ran],
    base: Run.Aux[Running, Ran[Instance]] @@ OParser.type
  ): Run.Aux[Ran[Running], Ran[Instance]] @@ OParser.type
  = Tag {
    // Derived is the record inside Ran, and Result is the same Ran[Instance] type that base
    // produces.
    new Run {
      type Derived = Ran[Running]
      type Result = Ran[Instance]

      // Bind passes each Running held by derived to base through run and flattens
      // Ran[Ran[Instance]] to Ran[Instance]; were Ran Option, Some(r) gives base's result for r,
      // and None stays None without calling base.
      override def apply(derived: => Derived): Result = derived >>= {
        _.run(base)
      }
    }
  }
}
