/*
 * Exposes RunProductSyntax0's members through a mixable trait and an importable object.
 */
package org.welratia.unixista.argparse.syntax

trait RunProductSyntax extends Any with RunProductSyntax0

object RunProductSyntax extends RunProductSyntax
