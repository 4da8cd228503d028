/*
 * Mixes API and Template into the package object, so their members are visible everywhere in
 * unixista.
 */
package org.welratia

import org.welratia.unixista.Template
import org.welratia.unixista.util.API

package object unixista extends API with Template
