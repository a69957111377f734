/*
 * Binds a view to the fixed transition name "toolbar_transition".
 */
package com.dorvivia.overview

import android.view.View

class ToolbarTransitionData(transitionView: View) : TransitionData(transitionView, "toolbar_transition")
