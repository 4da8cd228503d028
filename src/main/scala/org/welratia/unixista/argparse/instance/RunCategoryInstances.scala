/*
 * Supplies Run-tagged ResultCategory evidence for APOption, APMaybe and APLazyOption, so a
 * runCategory requirement like RunInstances0's can resolve for them; each is an empty anonymous
 * ResultCategory wrapped by scalaz Tag.
 */
package org.welratia.unixista.argparse.instance

import scalaz.Tag
import scalaz.@@
import org.welratia.unixista.core.concept.ResultCategory
import org.welratia.unixista.core.concept.Run
import org.welratia.unixista.argparse.concept.Datatype.APLazyOption
import org.welratia.unixista.argparse.concept.Datatype.APMaybe
import org.welratia.unixista.argparse.concept.Datatype.APOption

private[instance] sealed trait RunCategoryInstances {
  final implicit val APOptionRunCategory
  : ResultCategory[APOption] @@ Run.type = Tag(new ResultCategory[APOption] {})

  final implicit val APMaybeRunCategory
  : ResultCategory[APMaybe] @@ Run.type = Tag(new ResultCategory[APMaybe] {})

  final implicit val APLazyOptionRunCategory
  : ResultCategory[APLazyOption] @@ Run.type = Tag(new ResultCategory[APLazyOption] {})
}

object RunCategoryInstances extends RunCategoryInstances
