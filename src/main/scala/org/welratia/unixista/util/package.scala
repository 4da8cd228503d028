package org.welratia.unixista

import org.welratia.unixista.util.API

/**
  * Package object of util.
  */
package object util extends API
