/*
 * Bundles the Datatype aliases and Implicit members into one mixin.
 */
package org.welratia.unixista.util

private[unixista] trait API extends Datatype with Implicit
