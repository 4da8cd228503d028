/*
 * Declares an empty package object for argparse, so it adds no package-level members.
 */
package org.welratia.unixista

package object argparse {}
