/*
 * Gathers the RunInstances0 implicits into one mixable trait and importable object.
 */
package org.welratia.unixista.argparse.instance

trait RunInstances extends Any with RunInstances0
object RunInstances extends RunInstances
