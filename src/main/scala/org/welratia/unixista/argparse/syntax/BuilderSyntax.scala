/*
 * Public entry point exposing the parseBuilder extension from BuilderSyntax0.
 */
package org.welratia.unixista.argparse.syntax

trait BuilderSyntax extends Any with BuilderSyntax0

object BuilderSyntax extends BuilderSyntax
