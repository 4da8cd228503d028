/*
 * Gathers InitialInstances0 into one trait and an object whose members can be imported.
 */
package org.welratia.unixista.argparse.instance

trait InitialInstances
  extends Any
    with InitialInstances0

object InitialInstances extends InitialInstances
