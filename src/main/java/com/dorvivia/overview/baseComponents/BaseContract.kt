package com.dorvivia.overview.baseComponents

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.needle.ApplicationInjected

/**
 * Marker interface
 */
interface BaseContract : JobHolder, ApplicationInjected
