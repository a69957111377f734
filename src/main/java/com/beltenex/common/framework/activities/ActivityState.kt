package com.beltenex.common.framework.activities

/**
 * Marks data class as an Activity state class
 */
abstract class ActivityState
