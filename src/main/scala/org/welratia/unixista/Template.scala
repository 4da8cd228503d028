/*
 * Supplies three final implicit instances, tagged with Argument or Run, fixing parsed argument
 * elements as String, argument collections as Vector and run results as APOption.
 */
package org.welratia.unixista

import org.welratia.unixista.argparse.instance.RunCategoryInstances
import org.welratia.unixista.core.concept.{Argument, ResultCategory, ResultElement, Run}
import org.welratia.unixista.core.instance.{ArgumentCategoryInstances, ArgumentElementInstances}
import scalaz.@@

private[unixista] trait Template {

  final implicit val ParseArgumentElement: ResultElement[String] @@ Argument.type =
    ArgumentElementInstances.StringArgumentElement

  final implicit val ParseArgumentCategory: ResultCategory[Vector] @@ Argument.type =
    ArgumentCategoryInstances.VectorArgumentCategory

  /**
   * Being final, these instances cannot be overridden by code that mixes in this trait.
   */
  final implicit val ParseRunCategory: ResultCategory[APOption] @@ Run.type =
    RunCategoryInstances.APOptionRunCategory
}
