/*
 * Tests builder settings on a Config parser: abbreviations, required and unbounded options,
 * validation through Either or \/, flags set with set, occurrence counts and usage text. run
 * collects reported errors and returns them with the unwrapped result, so each test checks both
 * the parsed value and the messages.
 */
package example

import org.junit.Assert._
import org.junit.Test
import org.welratia.unixista._
import scala.collection.mutable.ListBuffer
import scalaz.Tag
import scalaz.syntax.either._
import shapeless.record._

class ConfigParserTest {
  private def run(arguments: String*): (Option[Config], List[String]) = {
    val errors = ListBuffer[String]()
    val config: APOption[Config] = OParser.parseBuilder
      .initial(Config(0, "", verbose = false))
      .args(arguments)
      .opt("count", classOf[Int]).abbr("c").required
        .validate(value => if (value >= 0) Right(()) else Left("count is negative"))
        .action((record, value) => record.updated('count, value))
      .opt("name", classOf[String]).unbounded
        .validate(value => if (value.nonEmpty) ().right[String] else "name is empty".left[Unit])
        .action((record, value) => record.updated('name, record('name) + value))
      .opt("verbose").optional.set(_.updated('verbose, true))
      .reportError(errors += _)
      .hideUsageOnError
      .runProduct
    (Tag.unwrap(config), errors.toList)
  }

  @Test def settingsApplyToTheirOption(): Unit =
    // name is unbounded and its action appends, so two occurrences give "a" then "ab"; -c is the
    // abbreviation of count.
    assertEquals((Some(Config(1, "ab", verbose = true)), Nil), run("-c", "1", "--name", "a", "--name", "b", "--verbose"))

  @Test def aMissingRequiredOptionFails(): Unit =
    // count is required, so leaving it out yields None and one error even though verbose parsed.
    assertEquals((None, List("Missing option --count")), run("--verbose"))

  @Test def validateWithEitherRejectsABadValue(): Unit =
    assertEquals((None, List("count is negative")), run("-c", "-1"))

  @Test def validateWithDisjunctionRejectsABadValue(): Unit =
    assertEquals((None, List("name is empty")), run("-c", "1", "--name", ""))

  @Test def minOccursFailsTooFewOccurrences(): Unit = {
    // With minOccurs(2), a single positional value "a" is too few, so the parse fails and the
    // result is None.
    val config: APOption[Config] = OParser.parseBuilder
      .initial(Config(0, "", verbose = false))
      .args(Seq("a"))
      .arg("name", classOf[String]).minOccurs(2).maxOccurs(2)
        .action((record, value) => record.updated('name, record('name) + value))
      .reportError(_ => ())
      .hideUsageOnError
      .runProduct
    assertEquals(None, Tag.unwrap(config))
  }

  @Test def usageShowsTextNamesAndHidesHidden(): Unit = {
    val out = new StringBuilder
    val config: APOption[Config] = OParser.parseBuilder
      .initial(Config(0, "", verbose = false))
      .args(Seq("--help"))
      .help("help").text("shows this")
      .opt("count", classOf[Int]).valueName("<n>").text("how many")
      .opt("name", classOf[String])
      .opt("verbose").hidden
      .opt("define", classOf[(String, String)]).keyValueName("<key>", "<value>")
        .action((record, value) => record.updated('name, value._1))
      .displayToOut(out.append(_))
      .terminate(_ => ())
      .runProduct
    // Usage lists options in the order they were declared, shows the value name <n> and the
    // key-value names, and leaves out verbose because it is hidden.
    assertEquals(
      """Usage:  [options]
        |
        |  --help                  shows this
        |  --count <n>             how many
        |  --name <value>
        |  --define:<key>=<value>""".stripMargin, out.toString)
  }
}
