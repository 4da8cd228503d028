/*
 * Adds builder methods to values tagged as Derived @@ (Input @@ Instance), using implicit
 * conversions into five wrapper classes. Each wrapper groups the methods that need one type class:
 * ElementParser, UnitParser, ConfigParser, ChildrenParser or ParentParser. Each wrapper stores the
 * tagged value as a Function0, and every method calls it once. The method then passes the value
 * and its own arguments to the implicit Aux instance in scope, and that instance's Output type
 * becomes the method's result. Because the conversions are defined in a subtrait of ParserSyntax1,
 * they take priority over that trait's implicits when both apply.
 */
package org.welratia.unixista.argparse.syntax

import org.welratia.unixista.argparse.concept._
import scalaz.{@@, ~~>, \/}
import scopt.OParser
import scala.language.implicitConversions

/**
 * Extending Any makes this a universal trait, so value classes and objects can mix it in.
 */
private[syntax] trait ParserSyntax0 extends Any with ParserSyntax1 {

  /**
   * The by-name parameter becomes a Function0 through derived _, so the tagged expression is
   * evaluated again each time a wrapper method runs, never at conversion time.
   */
  implicit final def ElementParserOps[Derived, Input, Instance](
    derived: => Derived @@ (Input @@ Instance)
  ): ParserSyntax0.ElementParserOps[Derived, Input, Instance] =
    ParserSyntax0.ElementParserOps(derived _)

  implicit final def UnitParserOps[Derived, Input, Instance](
    derived: => Derived @@ (Input @@ Instance)
  ): ParserSyntax0.UnitParserOps[Derived, Input, Instance] =
    ParserSyntax0.UnitParserOps(derived _)

  implicit final def ConfigParserOps[Derived, Input, Instance](
    derived: => Derived @@ (Input @@ Instance)
  ): ParserSyntax0.ConfigParserOps[Derived, Input, Instance] =
    ParserSyntax0.ConfigParserOps(derived _)

  /**
   * This parameter is taken by value, unlike the other four conversions. The expression is
   * therefore evaluated once when the conversion happens, and the closure only returns that stored
   * result.
   */
  implicit final def ChildrenParserOps[Derived, Input, Instance](
    derived: Derived @@ (Input @@ Instance)
  ): ParserSyntax0.ChildrenParserOps[Derived, Input, Instance] =
    ParserSyntax0.ChildrenParserOps(() => derived)

  implicit final def ParentParserOps[Derived, Input, Instance](
    derived: => Derived @@ (Input @@ Instance)
  ): ParserSyntax0.ParentParserOps[Derived, Input, Instance] =
    ParserSyntax0.ParentParserOps(derived _)
}

private object ParserSyntax0 {

  /**
   * These methods can change the input type from Input to NewInput, which the other wrappers never
   * do. The chosen ElementParser instance therefore depends on NewInput as well as on the tagged
   * type.
   */
  final private[syntax] case class ElementParserOps[Derived, Input, Instance](
    derived: () => Derived @@ (Input @@ Instance)
  ) {

    /**
     * The caller supplies a ready-made scopt OParser, and its value type fixes NewInput for the
     * instance lookup.
     */
    def parser[NewInput, Output](
      parser: OParser[NewInput, Instance]
    )(
      implicit base: ElementParser.Aux[Derived @@ (Input @@ Instance), NewInput, Instance, Output]
    ): Output =
      ElementParser(base)(derived(), parser)

    // An argument without a value is typed as Unit.
    def arg[Output](name: String)(
      implicit base: ElementParser.Aux[Derived @@ (Input @@ Instance), Unit, Instance, Output]
    ): Output =
      arg(name, classOf[Unit])

    /**
     * The element argument is never evaluated. It only lets the compiler infer NewInput, for
     * example classOf[Int] makes NewInput Int when searching for ElementParser.Aux.
     */
    def arg[NewInput, Output](
      name: String,
      element: => Class[NewInput]
    )(
      implicit base: ElementParser.Aux[Derived @@ (Input @@ Instance), NewInput, Instance, Output]
    ): Output =
      ElementParser(base).arg(derived(), name)

    /**
     * Here NewInput is inferred from the function's result type instead of from a Class. The
     * function is never called.
     */
    def arg[NewInput, Output](
      name: String,
      element: Instance => NewInput
    )(
      implicit base: ElementParser.Aux[Derived @@ (Input @@ Instance), NewInput, Instance, Output]
    ): Output =
      ElementParser(base).arg(derived(), name)

    // An option without a value is typed as Unit.
    def opt[Output](name: String)(
      implicit base: ElementParser.Aux[Derived @@ (Input @@ Instance), Unit, Instance, Output]
    ): Output =
      opt(name, classOf[Unit])

    def opt[NewInput, Output](
      name: String,
      element: => Class[NewInput]
    )(
      implicit base: ElementParser.Aux[Derived @@ (Input @@ Instance), NewInput, Instance, Output]
    ): Output =
      ElementParser(base).opt(derived(), name)

    def opt[NewInput, Output](
      name: String,
      element: Instance => NewInput
    )(
      implicit base: ElementParser.Aux[Derived @@ (Input @@ Instance), NewInput, Instance, Output]
    ): Output =
      ElementParser(base).opt(derived(), name)
  }

  /**
   * Each method keeps Input and Instance unchanged and needs only UnitParser.Aux, because these
   * entries describe the program or its commands rather than a typed value.
   */
  final private[syntax] case class UnitParserOps[Derived, Input, Instance](
    derived: () => Derived @@ (Input @@ Instance)
  ) {

    def programName[Output](name: String)(
      implicit base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Output]
    ): Output =
      UnitParser(base).programName(derived(), name)

    /**
     * The messages are forwarded as varargs, so calling head with no messages is also passed
     * through unchanged.
     */
    def head[Output](message: String*)(
      implicit base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Output]
    ): Output =
      UnitParser(base).head(derived(), message: _*)

    def cmd[Output](name: String)(
      implicit base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Output]
    ): Output =
      UnitParser(base).cmd(derived(), name)

    def help[Output](name: String)(
      implicit base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Output]
    ): Output =
      UnitParser(base).help(derived(), name)

    def version[Output](name: String)(
      implicit base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Output]
    ): Output =
      UnitParser(base).version(derived(), name)

    def note[Output](message: String)(
      implicit base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Output]
    ): Output =
      UnitParser(base).note(derived(), message)

    /**
     * The checker may return any two-argument type that can be mapped to scalaz's \/. The two
     * natural transformations are handed to UnitParser.checkConfig unchanged, so that method can
     * convert the checker's result to Either. UnusedRight and UnusedCategory are only inferred
     * from the checker's type.
     */
    def checkConfig[UnusedRight, UnusedCategory[_, _], Output](
      checker: Instance => UnusedCategory[String, UnusedRight]
    )(
      implicit base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Output],
      toDisjunction: UnusedCategory ~~> \/,
      toEither: \/ ~~> Either
    ): Output =
      UnitParser(base).checkConfig(derived(), checker)(toDisjunction, toEither)
  }

  /**
   * These methods configure an element whose value type is already Input. That value type stays
   * fixed through every call, which lets calls chain on the Output of an earlier call when that
   * Output is again a tagged value.
   */
  final private[syntax] case class ConfigParserOps[Derived, Input, Instance](
    derived: () => Derived @@ (Input @@ Instance)
  ) {

    def abbr[Output](name: String)(
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).abbr(derived(), name)

    /**
     * set ignores the parsed value. set(f) behaves exactly like action((i, _) => f(i)), so it
     * needs the same ConfigParser instance.
     */
    def set[Output](function: Instance => Instance)(
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      action((instance, _) => function(instance))

    def action[Output](function: (Instance, Input) => Instance)(
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).action(derived(), function)

    def text[Output](message: String)(
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).text(derived(), message)

    /**
     * The occurrence counts are passed through without any range check here.
     */
    def minOccurs[Output](occurs: Int)(
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).minOccurs(derived(), occurs)

    def maxOccurs[Output](occurs: Int)(
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).maxOccurs(derived(), occurs)

    def required[Output](
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).required(derived())

    def optional[Output](
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).optional(derived())

    def unbounded[Output](
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).unbounded(derived())

    def hidden[Output](
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).hidden(derived())

    def keyName[Output](name: String)(
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).keyName(derived(), name)

    def valueName[Output](name: String)(
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).valueName(derived(), name)

    def keyValueName[Output](keyName: String, valueName: String)(
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output]
    ): Output =
      ConfigParser(base).keyValueName(derived(), keyName, valueName)

    /**
     * This works like checkConfig, but the validator receives the parsed Input rather than the
     * accumulated Instance.
     */
    def validate[UnusedRight, UnusedCategory[_, _], Output](
      validator: Input => UnusedCategory[String, UnusedRight]
    )(
      implicit base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Output],
      toDisjunction: UnusedCategory ~~> \/,
      toEither: \/ ~~> Either
    ): Output =
      ConfigParser(base).validate(derived(), validator)(toDisjunction, toEither)
  }

  /**
   * Only the tagged type selects ChildrenParser.Aux. Input and Instance appear just so that the
   * conversion can accept the tagged value.
   */
  final private[syntax] case class ChildrenParserOps[Derived, Input, Instance](
    derived: () => Derived @@ (Input @@ Instance)
  ) {

    def children[Output](
      implicit base: ChildrenParser.Aux[Derived @@ (Input @@ Instance), Output]
    ): Output =
      ChildrenParser(base)(derived())
  }

  /**
   * Like ChildrenParserOps, this depends only on the tagged type for its ParentParser.Aux lookup,
   * and it calls the stored function once per parent call.
   */
  final private[syntax] case class ParentParserOps[Derived, Input, Instance](
    derived: () => Derived @@ (Input @@ Instance)
  ) {

    def parent[Output](
      implicit base: ParentParser.Aux[Derived @@ (Input @@ Instance), Output]
    ): Output =
      ParentParser(base)(derived())
  }
}
