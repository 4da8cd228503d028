/*
 * Gathers the instance and syntax members into one trait and an importable object.
 */
package org.welratia.unixista.argparse

object All extends All {}

trait All extends instance.All with syntax.All {}
