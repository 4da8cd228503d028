/*
 * Lets the parser-building calls of ParserSyntax be chained on a parser value that is still
 * wrapped in an effect Category, rather than on a bare value. Implicit conversions in the trait
 * turn a by-name Category[Derived @@ (Input @@ Instance)] into one of five ops case classes, each
 * holding that expression as a thunk. Every ops method evaluates the thunk, binds its result with
 * the Category's Bind, and hands the unwrapped tagged value to the matching ParserSyntax ops
 * method together with the resolved base instance. Because base yields Category[Output], the bind
 * flattens to one Category[Output], which the conversions can wrap again for the next call in a
 * chain.
 */
package org.welratia.unixista.argparse.syntax

import org.welratia.unixista.argparse.concept._
import org.welratia.unixista.core.concept.{ResultCategory, Run}
import scalaz.{@@, Bind, ~~>, \/}
import scalaz.syntax.bind._
import scopt.OParser

/**
 * Holds the ops classes; they are private to the syntax package, so code outside it reaches them
 * only through the conversions of the trait below.
 */
private object ParserSyntax1 {

  /**
   * Ops for element-level calls (parser, arg, opt). derived is a thunk, not a value: each method
   * calls it once, so the wrapped expression is evaluated afresh on every method call and not when
   * the conversion happens.
   */
  final private[syntax] case class CategoryElementParserOps[Derived, Category[_], Input, Instance](
    derived: () => Category[Derived @@ (Input @@ Instance)]) {

    /**
     * Adds the given scopt OParser to the unwrapped parser; base fixes NewInput and Output for
     * this Derived, Input and Instance, and the bind joins derived()'s effect with the
     * Category[Output] that base produces.
     */
    def parser[NewInput, Output](parser: OParser[NewInput, Instance])(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ElementParser.Aux[Derived @@ (Input @@ Instance), NewInput, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      // With Category as a scalaz disjunction, a left from derived() is returned unchanged by the
      // bind and this line never runs.
      ParserSyntax.ElementParserOps(derived).parser(parser)(base)
    }

    /**
     * No element type is given here, so base must be found with Unit as its input type.
     */
    def arg[Output](name: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ElementParser.Aux[Derived @@ (Input @@ Instance), Unit,
        Instance, Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ElementParserOps(derived).arg(name)(base)
    }

    /**
     * NewInput is inferred from the Class type of element, and that type decides which base
     * instance is resolved.
     */
    def arg[NewInput, Output](name: String, element: => Class[NewInput])(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ElementParser.Aux[Derived @@ (Input @@ Instance), NewInput,
        Instance, Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ElementParserOps(derived).arg(name, element)(base)
    }

    /**
     * Overload where NewInput is inferred from the result type of a function of Instance instead
     * of from a Class.
     */
    def arg[NewInput, Output](name: String, element: Instance => NewInput)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ElementParser.Aux[Derived @@ (Input @@ Instance), NewInput,
        Instance, Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ElementParserOps(derived).arg(name, element)(base)
    }

    /**
     * Options mirror the three arg overloads (unit, Class-typed and function-typed input), each
     * resolving base for its own NewInput.
     */
    def opt[Output](name: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ElementParser.Aux[Derived @@ (Input @@ Instance), Unit,
        Instance, Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ElementParserOps(derived).opt(name)(base)
    }

    def opt[NewInput, Output](name: String, element: => Class[NewInput])(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ElementParser.Aux[Derived @@ (Input @@ Instance), NewInput,
        Instance, Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ElementParserOps(derived).opt(name, element)(base)
    }

    def opt[NewInput, Output](name: String, element: Instance => NewInput)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ElementParser.Aux[Derived @@ (Input @@ Instance), NewInput,
        Instance, Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ElementParserOps(derived).opt(name, element)(base)
    }
  }

  /**
   * Ops for whole-parser calls; their base is a UnitParser, whose Aux has no input type parameter,
   * so Input is kept only inside the tag of the unwrapped value.
   */
  final private[syntax] case class CategoryUnitParserOps[Derived, Category[_], Input, Instance](
    derived: () => Category[Derived @@ (Input @@ Instance)]) {

    def programName[Output](name: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.UnitParserOps(derived).programName(name)(base)
    }

    /**
     * With two or more messages scalac expands the Category alias in this method's types, which
     * then match neither the instances nor the next call in a chain. So base and the return type
     * name the result Result, and lifted and lowered show that it is Category[Output].
     */
    def head[Output, Result](message: String*)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Result],
      lifted: Result <:< Category[Output],
      lowered: Category[Output] <:< Result
    ): Result = lowered(derived() >>= { derived =>
      // Inside the bind the function must return a Category[Output], so lifted widens
      // ParserSyntax's Result; the bound value is then narrowed back to Result by lowered. For
      // head("Tool", "1.0") both strings are forwarded as varargs with message: _*, in the same
      // order.
      lifted(ParserSyntax.UnitParserOps(derived).head(message: _*)(base))
    })

    def cmd[Output](name: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      // cmd, help, version and note follow the same shape as programName: one String, a UnitParser
      // base yielding Category[Output], and a single bind.
      ParserSyntax.UnitParserOps(derived).cmd(name)(base)
    }

    def help[Output](name: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.UnitParserOps(derived).help(name)(base)
    }

    def version[Output](name: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.UnitParserOps(derived).version(name)(base)
    }

    def note[Output](message: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.UnitParserOps(derived).note(message)(base)
    }

    /**
     * The checker's result type is left open: any two-parameter type with String on the left works
     * if toDisjunction maps it to a scalaz disjunction and toEither maps that to Either; both
     * transformations are passed on with base, so they must be in implicit scope at the call site.
     */
    def checkConfig[UnusedRight, UnusedCategory[_, _], Output](checker: Instance =>
      UnusedCategory[String, UnusedRight])(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: UnitParser.Aux[Derived @@ (Input @@ Instance), Instance, Category[Output]],
      toDisjunction: UnusedCategory ~~> \/,
      toEither: \/ ~~> Either
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.UnitParserOps(derived).checkConfig(checker)(base, toDisjunction, toEither)
    }
  }

  /**
   * Ops for settings on one configured element; base here is a ConfigParser, keyed on Input as
   * well as Instance, so action and validate can receive the parsed Input.
   */
  final private[syntax] case class CategoryConfigParserOps[Derived, Category[_], Input, Instance](
    derived: () => Category[Derived @@ (Input @@ Instance)]) {

    def abbr[Output](name: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).abbr(name)(base)
    }

    /**
     * set receives only the current Instance, while action below also receives the parsed Input;
     * both return the new Instance.
     */
    def set[Output](function: Instance => Instance)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).set(function)(base)
    }

    def action[Output](function: (Instance, Input) => Instance)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).action(function)(base)
    }

    def text[Output](message: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).text(message)(base)
    }

    /**
     * The count goes to ParserSyntax unchanged; no range check is made at this layer.
     */
    def minOccurs[Output](occurs: Int)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).minOccurs(occurs)(base)
    }

    def maxOccurs[Output](occurs: Int)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).maxOccurs(occurs)(base)
    }

    /**
     * required, optional, unbounded and hidden have only the implicit parameter list, so a call
     * site writes them without parentheses.
     */
    def required[Output](
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).required(base)
    }

    def optional[Output](
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).optional(base)
    }

    def unbounded[Output](
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).unbounded(base)
    }

    def hidden[Output](
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).hidden(base)
    }

    def keyName[Output](name: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).keyName(name)(base)
    }

    def valueName[Output](name: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).valueName(name)(base)
    }

    /**
     * Sets both names in one call and forwards them in the order key, then value.
     */
    def keyValueName[Output](keyName: String, valueName: String)(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance,
        Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).keyValueName(keyName, valueName)(base)
    }

    /**
     * Like checkConfig, but the validator receives the parsed Input rather than the whole
     * Instance.
     */
    def validate[UnusedRight, UnusedCategory[_, _], Output](validator: Input =>
      UnusedCategory[String, UnusedRight])(
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ConfigParser.Aux[Derived @@ (Input @@ Instance), Input, Instance, Category[Output]],
      toDisjunction: UnusedCategory ~~> \/,
      toEither: \/ ~~> Either
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ConfigParserOps(derived).validate(validator)(base, toDisjunction, toEither)
    }
  }

  /**
   * Ops for children, in a class of their own like parent below; each resolves a two-parameter Aux
   * keyed only on the tagged value and the result.
   */
  final private[syntax] case class CategoryChildrenParserOps[Derived, Category[_], Input, Instance](
    derived: () => Category[Derived @@ (Input @@ Instance)]) {

    def children[Output](
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ChildrenParser.Aux[Derived @@ (Input @@ Instance), Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ChildrenParserOps(derived).children(base)
    }
  }

  final private[syntax] case class CategoryParentParserOps[Derived, Category[_], Input, Instance](
    derived: () => Category[Derived @@ (Input @@ Instance)]) {

    def parent[Output](
      implicit
      runCategory: ResultCategory[Category] @@ Run.type,
      bind: Bind[Category],
      base: ParentParser.Aux[Derived @@ (Input @@ Instance), Category[Output]]
    ): Category[Output] = derived() >>= { derived =>
      ParserSyntax.ParentParserOps(derived).parent(base)
    }
  }
}

/**
 * Universal trait with the implicit conversions that attach the ops classes. Each conversion needs
 * a tagged ResultCategory and a Bind for Category in implicit scope, so it does not apply to a
 * Category type lacking either.
 */
private trait ParserSyntax1 extends Any {

  import ParserSyntax1._

  /**
   * derived is by-name and captured in a closure, so the conversion itself does not evaluate the
   * Category expression; it runs once each time an ops method calls the thunk.
   */
  implicit final def CategoryElementParserOps[Derived, Category[_], Input, Instance](
    derived: => Category[Derived @@ (Input @@ Instance)])(
    implicit
    runCategory: ResultCategory[Category] @@ Run.type,
    bind: Bind[Category]): CategoryElementParserOps[Derived, Category, Input, Instance] =
    new CategoryElementParserOps(() => derived)

  implicit final def CategoryUnitParserOps[Derived, Category[_], Input, Instance](
    derived: => Category[Derived @@ (Input @@ Instance)])(
    implicit
    runCategory: ResultCategory[Category] @@ Run.type,
    bind: Bind[Category]): CategoryUnitParserOps[Derived, Category, Input, Instance] =
    new CategoryUnitParserOps(() => derived)

  implicit final def CategoryConfigParserOps[Derived, Category[_], Input, Instance](
    derived: => Category[Derived @@ (Input @@ Instance)])(
    implicit
    runCategory: ResultCategory[Category] @@ Run.type,
    bind: Bind[Category]): CategoryConfigParserOps[Derived, Category, Input, Instance] =
    new CategoryConfigParserOps(() => derived)

  implicit final def CategoryChildrenParserOps[Derived, Category[_], Input, Instance](
    derived: => Category[Derived @@ (Input @@ Instance)])(
    implicit
    runCategory: ResultCategory[Category] @@ Run.type,
    bind: Bind[Category]): CategoryChildrenParserOps[Derived, Category, Input, Instance] =
    new CategoryChildrenParserOps(() => derived)

  implicit final def CategoryParentParserOps[Derived, Category[_], Input, Instance](
    derived: => Category[Derived @@ (Input @@ Instance)])(
    implicit
    runCategory: ResultCategory[Category] @@ Run.type,
    bind: Bind[Category]): CategoryParentParserOps[Derived, Category, Input, Instance] =
    // Like the other conversions this only wraps; nothing is bound until parent is called.
    new CategoryParentParserOps(() => derived)
}
