package org.welratia.unixista.argparse.syntax

/**
 * Importing All's members brings in every mixed-in enrichment; OParserSyntax is not among them.
 */
trait All extends Any
  with BuilderSyntax
  with ParserSyntax
  with org.welratia.unixista.argparse.syntax.ArgsSyntax
  with org.welratia.unixista.argparse.syntax.InitialSyntax
  with org.welratia.unixista.argparse.syntax.SetupSyntax
  with org.welratia.unixista.argparse.syntax.RunProductSyntax

object All extends All
