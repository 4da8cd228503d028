package org.welratia.unixista.core

/**
 * Importing syntax._ brings run and from, which runProduct needs; the other syntax is imported
 * from its own object.
 */
package object syntax extends RunSyntax with FieldSyntax
