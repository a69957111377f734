/*
 * Backend error holding its code, messages, request id and time.
 */
package com.dorvivia.overview.model

import java.util.Date

class BackendException(val code : ErrorCode, val description: String, val messages: List<String>, val webRequestId: String, val time : Date)
    : Exception("Backend error $code, Description:$description")
