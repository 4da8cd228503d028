/*
 * Public entry point exposing the args extension method from ArgsSyntax0.
 */
package org.welratia.unixista.argparse.syntax

trait ArgsSyntax extends Any with ArgsSyntax0

object ArgsSyntax extends ArgsSyntax
