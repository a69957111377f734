package com.dorvivia.overview

import android.view.View

/**
 * Fixed transition name; the logo animation of LoginActivity's layout must use it.
 */
class LottieAnimationTransitionData(transitionView: View) : TransitionData(transitionView, "lottie_transition")
