/*
 * Exposes the setup extension methods as a mixin trait and as an importable object.
 */
package org.welratia.unixista.argparse.syntax

trait SetupSyntax extends Any with SetupSyntax0
  
object SetupSyntax extends SetupSyntax
