/*
 * Four event-bus message kinds, from GOT_NETWORK through REFRESH.
 */
package com.dorvivia.overview.model

enum class EventBusMessageEvent {
    GOT_NETWORK,
    RELOAD_CONTENT,
    NEW_NOTIFICATION,
    REFRESH
}
