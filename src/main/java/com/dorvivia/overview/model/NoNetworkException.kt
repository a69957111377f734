/*
 * IOException for a missing network, with an optional message.
 */
package com.dorvivia.overview.model

import java.io.IOException

class NoNetworkException(msg: String? = null) : IOException(msg)
