/*
 * Lets subclasses implement only onAnimationEnd, because start and repeat are already empty
 * no-ops.
 */
package com.ixritec.common.gui.util.animations

import android.view.animation.Animation

abstract class SimpleAnimationListener : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
