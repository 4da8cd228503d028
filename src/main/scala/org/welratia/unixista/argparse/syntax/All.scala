/*
 * Bundles the listed syntax traits so one import brings all their conversions.
 */
package org.welratia.unixista.argparse.syntax

trait All extends Any
  with BuilderSyntax
  with ParserSyntax
  with ArgsSyntax
  with InitialSyntax
  with SetupSyntax
  with RunProductSyntax

object All extends All
