/*
 * Marker interface for a menu category that supplies a name resource.
 */
package com.dorvivia.overview.model.criteria

import com.beltenex.common.framework.HasNameResource

interface MenuMetaCategory : HasNameResource
