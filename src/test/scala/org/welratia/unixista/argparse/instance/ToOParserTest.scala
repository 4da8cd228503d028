/*
 * Checks that a record holding a current parser, a command hierarchy and decided queues converts
 * into a scopt parser nesting the current option under the command.
 */
package org.welratia.unixista.argparse.instance

import org.junit.Assert._
import org.junit.Test
import scala.collection.immutable.Queue
import scopt.OParser
import shapeless._
import shapeless.syntax.singleton._

class ToOParserTest {
  @Test def aRecordKeyedByTheFieldNamesNestsTheCurrentParserUnderItsCommand(): Unit = {
    val builder = OParser.builder[String]
    val record =
      ("parserCurrent" ->> builder.opt[String]("name").action((name, config) => config + name)) ::
      ("parserHierarchy" ->> (builder.cmd("update").action((_, config) => config + "update:") :: HNil)) ::
      ("parserDecided" ->> List(Queue.empty[OParser[_, String]], Queue.empty[OParser[_, String]])) ::
      HNil
    // The decided queues start empty, so only the current option and the update command shape the
    // parser.
    val parser = record.toOParser[String, String, OParser[Unit, String] :: HNil]
    // The command action appends "update:" first and the option then appends "n", giving
    // "update:n".
    assertEquals(Some("update:n"), OParser.parse(parser, Seq("update", "--name", "n"), ""))
  }
}
