/*
 * Re-exports scopt's parser and rendering-mode types and companions beside the core and argparse
 * datatypes, so mixers can use them without importing scopt.
 */
package org.welratia.unixista.util

private[util] trait Datatype
  extends org.welratia.unixista.core.concept.Datatype
    with org.welratia.unixista.argparse.concept.Datatype {

  final type OParser[Input, Instance] = scopt.OParser[Input, Instance]
  final type RenderingMode = scopt.RenderingMode
  final val OParser = scopt.OParser
  final val RenderingMode = scopt.RenderingMode

  trait OParserSetup extends scopt.OParserSetup

  /**
   * Joins scopt's default setup with the local OParserSetup trait.
   */
  abstract class DefaultOParserSetup extends scopt.DefaultOParserSetup with OParserSetup
}
