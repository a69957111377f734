package com.dorvivia.overview

import android.view.View

/**
 * Fixed transition name; the image view of ImageActivity's layout must use it.
 */
class ImageTransitionData(transitionView: View) : TransitionData(transitionView, "image_transition")
