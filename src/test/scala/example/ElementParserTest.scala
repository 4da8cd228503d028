/*
 * Tests the ways an element's type is given: as a class, as a selector on a record field, as a
 * scopt parser built from the record, and through a plain scopt builder for the case class.
 */
package example

import org.junit.Assert._
import org.junit.Test
import org.welratia.unixista._
import org.welratia.unixista.argparse.syntax.OParserSyntax._
import scalaz.Tag
import shapeless.LabelledGeneric
import shapeless.record._

class ElementParserTest {
  @Test def argumentsTakeTypedValues(): Unit = {
    // The second arg takes its type from the count field of the record, so "4" is read as an Int.
    val config: APOption[Config] = OParser.parseBuilder
      .initial(Config(0, "", verbose = false))
      .args(Seq("n", "4"))
      .arg("name", classOf[String]).action((record, value) => record.updated('name, value))
      .arg("count", _('count)).action((record, value) => record.updated('count, value))
      .runProduct
    assertEquals(Some(Config(4, "n", verbose = false)), Tag.unwrap(config))
  }

  @Test def parserTakesAScoptParserOfTheRecord(): Unit = {
    // builder on the labelled record gives scopt builders whose config is the record; note scopt's
    // action order here, value first and then the record.
    val builder = LabelledGeneric[Config].to(Config(0, "", verbose = false)).builder
    val config: APOption[Config] = OParser.parseBuilder
      .initial(Config(0, "", verbose = false))
      .args(Seq("--count", "2", "--verbose"))
      .parser(builder.opt[Int]("count").action((value, record) => record.updated('count, value)))
      .parser(builder.opt[Unit]("verbose").action((_, record) => record.updated('verbose, true)))
      .runProduct
    assertEquals(Some(Config(2, "", verbose = true)), Tag.unwrap(config))
  }

  @Test def builderMakesAPlainScoptParserForTheValuesType(): Unit = {
    val builder = Config(0, "", verbose = false).builder
    val parser = builder.opt[String]("name").action((value, config) => config.copy(name = value))
    assertEquals(Some(Config(0, "n", verbose = false)), OParser.parse(parser, Seq("--name", "n"), Config(0, "", verbose = false)))
  }
}
