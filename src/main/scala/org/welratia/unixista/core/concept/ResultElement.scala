package org.welratia.unixista.core.concept

/**
 * Marks Element as a type that results may hold; instances carry no members.
 */
trait ResultElement[Element] extends Any
