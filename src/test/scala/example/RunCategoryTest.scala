/*
 * Checks that the Maybe and LazyOption run categories behave like Option: they hold a value on
 * success and are empty when the parse fails.
 */
package example

import org.junit.Assert._
import org.junit.Test
import org.welratia.unixista._
import org.welratia.unixista.argparse.instance.RunCategoryInstances
import scalaz.{LazyOption, Maybe, Tag}
import shapeless.record._

class RunCategoryTest {
  @Test def apMaybeGivesTheSameResults(): Unit = {
    // The local implicit selects the Maybe run category for runProduct in this method.
    implicit val ParseRunCategory = RunCategoryInstances.APMaybeRunCategory
    def run(arguments: String*): APMaybe[Config] = OParser.parseBuilder
      .initial(Config(0, "", verbose = false))
      .args(arguments)
      .opt("count", classOf[Int]).action((record, value) => record.updated('count, value))
      .reportError(_ => ())
      .hideUsageOnError
      .runProduct
    assertEquals(Maybe.just(Config(2, "", verbose = false)), Tag.unwrap(run("--count", "2")))
    assertEquals(Maybe.empty, Tag.unwrap(run("--count", "x")))
  }

  @Test def apLazyOptionGivesTheSameResults(): Unit = {
    implicit val ParseRunCategory = RunCategoryInstances.APLazyOptionRunCategory
    def run(arguments: String*): APLazyOption[Config] = OParser.parseBuilder
      .initial(Config(0, "", verbose = false))
      .args(arguments)
      .opt("count", classOf[Int]).action((record, value) => record.updated('count, value))
      .reportError(_ => ())
      .hideUsageOnError
      .runProduct
    // Success is compared through toOption, while failure is compared with lazyNone directly.
    assertEquals(Some(Config(2, "", verbose = false)), Tag.unwrap(run("--count", "2")).toOption)
    assertEquals(LazyOption.lazyNone[Config], Tag.unwrap(run("--count", "x")))
  }
}
