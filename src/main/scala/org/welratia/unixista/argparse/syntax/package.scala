/*
 * Declares an empty package object for the syntax package.
 */
package org.welratia.unixista.argparse

package object syntax
