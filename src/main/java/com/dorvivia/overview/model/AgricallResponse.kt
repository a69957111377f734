/*
 * Base for responses that carry response codes keyed by string.
 */
package com.dorvivia.overview.model

abstract class AgricallResponse {
    abstract val responseCodes: Map<String, Int>
}
