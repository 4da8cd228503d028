/*
 * Tests the basic path from an initial case class through args and options to runProduct,
 * including failing input, a repeated initial and repeated args.
 */
package example

import org.junit.Assert._
import org.junit.Test
import org.welratia.unixista._
import scala.collection.mutable.ListBuffer
import scalaz.Tag
import shapeless.record._

/**
 * Shared by the other test classes in this package.
 */
final case class Config(count: Int, name: String, verbose: Boolean)

/**
 * Holds a subset of Config's fields, so it can be merged into a Config as a second initial.
 */
final case class Named(name: String, verbose: Boolean)

class ParseTest {
  /**
   * errors defaults to a fresh buffer, so tests that only check the result need not pass one.
   */
  private def parse(arguments: Array[String], errors: ListBuffer[String] = ListBuffer()): Option[Config] = {
    val config: APOption[Config] = OParser.parseBuilder
      .initial(Config(0, "", verbose = false))
      .args(arguments)
      .opt("count", classOf[Int]).action((record, value) => record.updated('count, value))
      .opt("name", _('name)).action((record, value) => record.updated('name, value))
      .opt("verbose").action((record, _) => record.updated('verbose, true))
      .reportError(errors += _)
      .runProduct
    Tag.unwrap(config)
  }

  @Test def argumentsFillTheCaseClass(): Unit =
    assertEquals(Some(Config(3, "n", verbose = true)), parse(Array("--count", "3", "--name", "n", "--verbose")))

  @Test def absentOptionsKeepTheInitialValues(): Unit =
    assertEquals(Some(Config(0, "", verbose = false)), parse(Array()))

  @Test def badInputGivesAnEmptyResult(): Unit = {
    val errors = ListBuffer[String]()
    assertEquals(None, parse(Array("--count", "three"), errors))
    // A non-number for an Int option fails the parse, and scopt's message reaches reportError.
    assertEquals(List("Option --count expects a number but was given 'three'"), errors.toList)
  }

  @Test def anUnknownOptionFails(): Unit =
    assertEquals(None, parse(Array("--bogus")))

  @Test def aSecondInitialIsMergedAndItsFieldsWin(): Unit = {
    val config: APOption[Config] = OParser.parseBuilder
      .initial(Config(1, "first", verbose = false))
      .initial(Named("second", verbose = true))
      .args(Array("--count", "5"))
      .opt("count", classOf[Int]).action((record, value) => record.updated('count, value))
      .runProduct
    // count comes from the parsed 5, while name and verbose come from Named, overriding the first
    // initial's "first" and false.
    assertEquals(Some(Config(5, "second", verbose = true)), Tag.unwrap(config))
  }

  @Test def aSecondArgsIsParsedAfterTheFirst(): Unit = {
    val config: APOption[Named] = OParser.parseBuilder
      .initial(Named("", verbose = false))
      .args(Seq("first"))
      .args(Array("second"))
      .arg("name", classOf[String]).action((record, value) => record.updated('name, value))
      .arg("other", classOf[String]).action((record, value) => record.updated('name, record('name) + "," + value))
      .runProduct
    // The two args calls are appended, giving "first" and then "second", which fill the two
    // positional args in that order.
    assertEquals(Some(Named("first,second", verbose = false)), Tag.unwrap(config))
  }
}
