/*
 * Exposes the SetupInstances0 implicits through one mixable trait and importable object.
 */
package org.welratia.unixista.argparse.instance

trait SetupInstances extends Any with SetupInstances0
object SetupInstances extends SetupInstances
