/*
 * Public entry point exposing the initial extension from InitialSyntax0.
 */
package org.welratia.unixista.argparse.syntax

trait InitialSyntax extends Any with InitialSyntax0

object InitialSyntax extends InitialSyntax
