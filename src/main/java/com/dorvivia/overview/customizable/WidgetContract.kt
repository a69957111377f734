/*
 * Gives widget code a portal and a callback through one object that is also a JobHolder.
 */
package com.dorvivia.overview.customizable

import com.beltenex.common.coroutines.JobHolder
import com.dorvivia.overview.client.portal.DorviviaPortal

interface WidgetContract : JobHolder {
    val portal: DorviviaPortal
    val callback: WidgetCallback
}
