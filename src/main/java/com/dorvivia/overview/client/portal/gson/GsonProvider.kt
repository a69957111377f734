/*
 * Holds one Gson, built once from createGson, for shared use.
 */
package com.dorvivia.overview.client.portal.gson

object GsonProvider {
    val gson = createGson()
}
