package org.welratia.unixista.core.instance

/**
 * Mixes in every implicit instance group of the core; the Argument-tagged element and category
 * are left out, since the unixista package re-exports them.
 */
trait All
  extends FieldInstances with ArgumentInstances with ConverterInstances
    with NaturalTransformationInstances with BiNaturalTransformationInstances with CategoryInstances

object All extends All
