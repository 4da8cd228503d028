/*
 * Tests how setup settings change parsing: permitting or rejecting unknown arguments, where
 * messages go, whether usage is shown on error, and replacing every earlier setting with a whole
 * setup object. Each test uses parser, which has only a count option, and writes into messages.
 */
package example

import org.junit.Assert._
import org.junit.Test
import org.welratia.unixista._
import scala.collection.mutable.ListBuffer
import scalaz.Tag
import scalaz.syntax.maybe._
import shapeless.record._

class SetupTest {
  /**
   * JUnit makes a new instance for each test method, so messages starts empty in each test.
   */
  private val messages = ListBuffer[String]()

  private def parser = OParser.parseBuilder
    .initial(Config(0, "", verbose = false))
    .opt("count", classOf[Int]).action((record, value) => record.updated('count, value))

  @Test def unknownArgumentsWarnWhenPermitted(): Unit = {
    val config: APOption[Config] = parser.args(Seq("--bogus", "--count", "2"))
      .permitOnUnknownArgument
      .reportWarning(messages += "warning: " + _)
      .reportError(messages += "error: " + _)
      .runProduct
    assertEquals(Some(Config(2, "", verbose = false)), Tag.unwrap(config))
    // With unknown arguments permitted, --bogus is reported as a warning and parsing goes on to
    // read count 2.
    assertEquals(List("warning: Unknown option --bogus"), messages.toList)
  }

  /**
   * The later errorOnUnknownArgument wins over the earlier permit, so --bogus fails the parse.
   */
  @Test def errorOnUnknownArgumentOverridesAnEarlierPermit(): Unit = {
    val config: APOption[Config] = parser.args(Seq("--bogus"))
      .permitOnUnknownArgument
      .errorOnUnknownArgument
      .reportError(messages += _)
      .hideUsageOnError
      .runProduct
    assertEquals(None, Tag.unwrap(config))
    assertEquals(List("Unknown option --bogus"), messages.toList)
  }

  @Test def messagesReachTheGivenFunctions(): Unit = {
    val config: APOption[Config] = parser.args(Seq("--count", "x"))
      .reportError(messages += "error: " + _)
      .displayToErr(messages += "err: " + _)
      .showUsageOnError(Option(true))
      .renderingMode(RenderingMode.OneColumn)
      .runProduct
    assertEquals(None, Tag.unwrap(config))
    assertEquals(
      List("error: Option --count expects a number but was given 'x'", "err: Usage:  [options]\n\n  --count <value>\n        "),
      messages.toList)
  }

  @Test def showUsageOnErrorTakesMaybe(): Unit = {
    val config: APOption[Config] = parser.args(Seq("--count", "x"))
      .reportError(_ => ())
      .displayToErr(messages += _)
      .showUsageOnError(false.just)
      .runProduct
    // With usage off on error, only the short hint reaches displayToErr.
    assertEquals(List("Try  for more information."), messages.toList)
  }

  /**
   * The setup object replaces the earlier reportError, whose fail would otherwise run, and permits
   * unknown arguments with a warning.
   */
  @Test def setupReplacesTheEarlierSettings(): Unit = {
    val config: APOption[Config] = parser.args(Seq("--bogus"))
      .reportError(_ => fail("replaced"))
      .setup(new DefaultOParserSetup {
        override def errorOnUnknownArgument: Boolean = false
        override def reportWarning(message: String): Unit = messages += message
      })
      .runProduct
    assertEquals(Some(Config(0, "", verbose = false)), Tag.unwrap(config))
    assertEquals(List("Unknown option --bogus"), messages.toList)
  }
}
