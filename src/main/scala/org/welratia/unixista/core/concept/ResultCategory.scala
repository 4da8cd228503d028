package org.welratia.unixista.core.concept

/**
 * Marks Category as a container that results may be wrapped in; instances carry no members.
 */
trait ResultCategory[Category[_]] extends Any
