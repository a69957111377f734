/*
 * IOException for an unauthorised result, always built with a cause.
 */
package com.dorvivia.overview.model

import java.io.IOException

class Unauthorised(cause: Throwable) : IOException(cause)
