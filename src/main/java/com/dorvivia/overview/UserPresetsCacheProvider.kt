/*
 * Supplies UserPresets: create() wraps the AppStorage resolved through the storage delegate in a
 * PersistedUserPresets, after the init block has registered AppStorage as a dependency.
 */
package com.dorvivia.overview

import com.beltenex.needle.SingletonProvider
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.storage.PersistedUserPresets

internal class UserPresetsCacheProvider : SingletonProvider<UserPresets>() {

    init {
        storeDependency(AppStorage::class.java)
    }
    val storage: AppStorage by LocatorBasedProperty(AppStorage::class.java)


    override fun create(): UserPresets = PersistedUserPresets(storage)}
