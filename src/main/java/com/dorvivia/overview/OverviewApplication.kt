package com.dorvivia.overview

import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.baseComponents.BaseApplication

/**
 * The application the manifest names: its locator is built from BaseComponent.
 */
class OverviewApplication : BaseApplication() {

    override val appComponent = BaseComponent()

    override val locator = NeedleLocator(appComponent)
}
