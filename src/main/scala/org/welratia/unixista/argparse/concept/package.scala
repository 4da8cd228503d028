/*
 * Declares an empty package object for the concept package.
 */
package org.welratia.unixista.argparse

package object concept {

}
