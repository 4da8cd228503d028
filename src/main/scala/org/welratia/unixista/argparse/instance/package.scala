/*
 * Provides the package-private helpers used to build argument parsers: singleton keys that name
 * the fields of shapeless records, a conversion from any container of elements into string
 * arguments, and the assembly of one nested scopt parser from a derived record. toOParser reads
 * the current parser, the parser hierarchy and the decided queues from that record, and folds them
 * from the innermost level outward.
 */
package org.welratia.unixista.argparse

import scala.collection.immutable.Queue
import scala.collection.immutable.Seq

import scalaz.{@@, ~>}
import scopt.{OParser, OParserSetup}
import shapeless._
import shapeless.ops.hlist.ToTraversable
import shapeless.ops.record.Selector
import shapeless.record._

import org.welratia.unixista.core.concept.{Argument, Converter}
import org.welratia.unixista.core.syntax.ConverterSyntax._
import org.welratia.unixista.core.syntax.NaturalTransformationSyntax._

package object instance {
  /**
   * Singleton key types used as record field names. derived(Key) selects the field, and the
   * implicit Selector instances must resolve for each key used.
   */
  private[instance] final val ArgsRecord = Witness("args")
  private[instance] final val InitialRecord = Witness("initial")
  private[instance] final val ParserCurrent = Witness("parserCurrent")
  private[instance] final val ParserHierarchy = Witness("parserHierarchy")
  private[instance] final val ParserDecided = Witness("parserDecided")
  private[instance] final val SetupRecord = Witness("setup")

  private[instance] final implicit class ToArgs[Element, Category[_]](val elements: Category[Element]) extends AnyVal {
    /**
     * The container is first turned into a Seq by the natural transformation, and then each
     * element is turned into a String by the converter tagged with Argument.
     */
    def toArgs(
      implicit
      transformer: Category ~> Seq,
      converter: Converter.Aux[Element, String] @@ Argument.type
    ): Seq[String] = elements.transform(transformer).map(_.convert(converter))
  }

  private[instance] final implicit class ToOParser[Derived <: HList](val derived: Derived) extends AnyVal {
    /**
     * Pairs each decided queue with the current parser, then with the hierarchy parsers in order.
     * zip stops at the shorter side. For example, decided List(q0, q1), current c and hierarchy h1
     * give (q0, c) and (q1, h1). q0 :+ c is chained into one parser and becomes h1's children.
     */
    def toOParser[Input, Instance, Hierarchy <: HList](
      implicit
      currentSelector: Selector.Aux[Derived, ParserCurrent.T, OParser[Input, Instance]],
      hierarchySelector: Selector.Aux[Derived, ParserHierarchy.T, Hierarchy],
      hierarchyTraversable: ToTraversable.Aux[Hierarchy, Seq, OParser[_, Instance]],
      decidedSelector: Selector.Aux[Derived, ParserDecided.T, List[Queue[OParser[_, Instance]]]]
    ): OParser[_, Instance] = {
      val current = derived(ParserCurrent)
      val hierarchy = derived(ParserHierarchy)
      val decided = derived(ParserDecided)

      val (body, last) =
        (decided zip (current +: hierarchy.to[Seq]))
          .reduce { (acc, cur) =>
            val (accBody, accLast) = acc
            val (curBody, curLast) = cur

            val reducing = accBody :+ accLast
            // NOTE: It is safe to use reduce because
            //       reducing always contains accLast.
            val reduced = reducing.reduce((previous, next) => previous.flatMap(_ => next.map(_ => ())))

            // The chained parser from the previous level becomes the children of this level's last
            // parser, which is carried forward as the new accumulator.
            curBody -> curLast.children(reduced)
          }

      val result = body :+ last
      // NOTE: It is safe to use reduce because
      //       result always contains last.
      result.reduce((previous, next) => previous.flatMap(_ => next.map(_ => ())))
    }
  }

  /**
   * Exposes the WithOParserSetup operations on a plain OParserSetup value.
   */
  private[instance] final implicit class WithSetupOps(override val derived: OParserSetup) extends AnyVal with WithOParserSetup
}
