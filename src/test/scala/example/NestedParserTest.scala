/*
 * Tests commands with children: options declared after children belong to that command until
 * parent closes the level, and the option after the last parent is top level.
 */
package example

import org.junit.Assert._
import org.junit.Test
import org.welratia.unixista._
import scala.collection.mutable.ListBuffer
import scalaz.Tag
import shapeless.record._

final case class Command(mode: String, count: Int, name: String)

class NestedParserTest {
  private def run(arguments: String*): (Option[Command], List[String]) = {
    val errors = ListBuffer[String]()
    val command: APOption[Command] = OParser.parseBuilder
      .initial(Command("", 0, ""))
      .args(arguments)
      .cmd("update").action((record, _) => record.updated('mode, "update"))
      .children
        .opt("name", classOf[String]).action((record, value) => record.updated('name, value))
        .cmd("deep").action((record, _) => record.updated('mode, "deep"))
        .children
          .opt("count", classOf[Int]).action((record, value) => record.updated('count, value))
        .parent
      .parent
      .opt("count", classOf[Int]).action((record, value) => record.updated('count, -value))
      .reportError(errors += _)
      .hideUsageOnError
      .runProduct
    (Tag.unwrap(command), errors.toList)
  }

  @Test def aCommandsOwnOptionsParseUnderIt(): Unit =
    // Only update is given, so mode is update and name is set, while count keeps its initial 0.
    assertEquals((Some(Command("update", 0, "n")), Nil), run("update", "--name", "n"))

  @Test def nestedCommandsTakeTheirOwnOptions(): Unit =
    // deep is nested under update, and its count option, unlike the top-level one, stores the
    // value without negating it, giving 2.
    assertEquals((Some(Command("deep", 2, "")), Nil), run("update", "deep", "--count", "2"))

  @Test def anOptionAfterParentIsTopLevel(): Unit =
    // The top-level count action negates its value, so 3 becomes -3, which shows which level's
    // option ran.
    assertEquals((Some(Command("", -3, "")), Nil), run("--count", "3"))

  @Test def aCommandsOptionIsUnknownOutsideIt(): Unit =
    // --name exists only under update, so at top level it is unknown, and its value n then counts
    // as an unknown positional argument.
    assertEquals((None, List("Unknown option --name", "Unknown argument 'n'")), run("--name", "n"))

  @Test def usageShowsTheCommandAndItsChildren(): Unit = {
    val out = new StringBuilder
    val command: APOption[Command] = OParser.parseBuilder
      .initial(Command("", 0, ""))
      .args(Seq("--help"))
      .help("help")
      .cmd("update").text("updates")
      .children
        .opt("name", classOf[String]).action((record, value) => record.updated('name, value))
      .parent
      .displayToOut(out.append(_))
      .terminate(_ => ())
      .runProduct
    assertEquals(
      """Usage:  [update] [options]
        |
        |  --help
        |Command: update [options]
        |updates
        |  --name <value>""".stripMargin, out.toString)
  }
}
