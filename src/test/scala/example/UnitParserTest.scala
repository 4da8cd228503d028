/*
 * Tests a command-line parser builder by capturing what it prints and reports. A shared helper
 * declares several units in order (head, an integer option, a note, help, version and a record
 * check). It sends output and errors into local buffers and replaces termination with a no-op. The
 * tests then read the printed usage, the version text and the parsed config.
 */
package example

import org.junit.Assert._
import org.junit.Test
import org.welratia.unixista._
import scala.collection.mutable.ListBuffer
import scalaz.Tag
import scalaz.syntax.either._
import shapeless.record._

class UnitParserTest {
  /**
   * Returns the unwrapped config (None when parsing or the check fails), the captured output and
   * the reported errors in arrival order.
   */
  private def run(arguments: String*): (Option[Config], String, List[String]) = {
    val out = new StringBuilder
    val errors = ListBuffer[String]()
    val config: APOption[Config] = OParser.parseBuilder
      .initial(Config(0, "", verbose = false))
      .args(arguments)
      .programName("prog")
      .head("prog", "1.0")
      .opt("count", classOf[Int]).action((record, value) => record.updated('count, value))
      .note("a note")
      .help("help")
      .version("version")
      .checkConfig(record => if (record('count) < 10) ().right[String] else "count too big".left[Unit])
      .displayToOut(out.append(_))
      .reportError(errors += _)
      .terminate(_ => ())
      .runProduct
    (Tag.unwrap(config), out.toString, errors.toList)
  }

  @Test def usageShowsTheUnitsInTheirOrder(): Unit = {
    val (_, out, _) = run("--help")
    assertTrue(out, out.startsWith("prog 1.0\nUsage: prog [options]"))
    // Units must appear in usage exactly in the order they were declared, with the note between
    // the option and help.
    assertTrue(out, out.contains("  --count <value>\na note\n  --help\n  --version"))
  }

  @Test def versionShowsTheHead(): Unit =
    assertEquals("prog 1.0", run("--version")._2)

  @Test def checkConfigFailsABadRecord(): Unit = {
    // 9 is below 10, so the record passes and only count changes from the initial config.
    assertEquals(Some(Config(9, "", verbose = false)), run("--count", "9")._1)
    // 10 fails the strict comparison, so the result is None and exactly one error is reported.
    val (config, _, errors) = run("--count", "10")
    assertEquals(None, config)
    assertEquals(List("count too big"), errors)
  }

  @Test def checkConfigTakesEither(): Unit = {
    // The same check accepts a standard Either instead of a scalaz disjunction; -1 fails the
    // non-negative test.
    val config: APOption[Config] = OParser.parseBuilder
      .initial(Config(0, "", verbose = false))
      .args(Seq("--count", "-1"))
      .opt("count", classOf[Int]).action((record, value) => record.updated('count, value))
      .checkConfig(record => if (record('count) >= 0) Right(()) else Left("negative"))
      .reportError(_ => ())
      .runProduct
    assertEquals(None, Tag.unwrap(config))
  }

  @Test def headPartsAsTheFirstElement(): Unit = {
    val out = new StringBuilder
    val config: APOption[Config] = OParser.parseBuilder
      .initial(Config(0, "", verbose = false))
      .args(Seq("--help"))
      .head("a", "b", "c")
      .help("help")
      .displayToOut(out.append(_))
      .terminate(_ => ())
      .runProduct
    // Several head parts are joined by single spaces on the first line.
    assertTrue(out.toString, out.toString.startsWith("a b c\n"))
  }
}
