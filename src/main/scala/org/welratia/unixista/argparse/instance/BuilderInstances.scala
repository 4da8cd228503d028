/*
 * Gathers the builder instances into one trait and an object whose members can be imported.
 */
package org.welratia.unixista.argparse.instance

trait BuilderInstances
  extends Any
    with BuilderInstances0

object BuilderInstances extends BuilderInstances
