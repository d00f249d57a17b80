package com.ixritec.common.gui.util.animations

import android.view.animation.Interpolator

// Goes from 0 up to 1 over the first half, then back down to 0.
internal class ReverseInterpolator : Interpolator {

    override fun getInterpolation(input: Float): Float {
        // Rises to 1 at input 0.5 and falls back to 0 at 1; for example, 0.25 gives 0.5 and 0.75
        // gives 0.5.
        return if (input > 0.5f) 2 * (1 - input) else input * 2
    }
}
