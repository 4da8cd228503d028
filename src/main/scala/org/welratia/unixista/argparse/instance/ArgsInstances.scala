/*
 * Universal trait over ArgsInstances0, with a companion object for importing its instances
 * directly.
 */
package org.welratia.unixista.argparse.instance

trait ArgsInstances extends Any with ArgsInstances0

object ArgsInstances extends ArgsInstances
