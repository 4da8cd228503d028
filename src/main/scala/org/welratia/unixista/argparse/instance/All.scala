/*
 * Mixes six instance traits into one trait, with an object for importing them all at once.
 */
package org.welratia.unixista.argparse.instance

trait All
    extends BuilderInstances with ParserInstances with ArgsInstances with InitialInstances
    with SetupInstances with RunInstances

object All extends All
