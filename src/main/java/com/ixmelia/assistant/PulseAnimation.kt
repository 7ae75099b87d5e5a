/*
 * Runs a single spring animation on scale toward a target chosen by enabled, with variant picking
 * the range and spring.
 */
package com.ixmelia.assistant

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState

class PulseAnimation(
    private val scale: Animatable<Float, AnimationVector1D>,
    private val enabled: MutableState<Boolean>,
    private val variant: Int,
) {
    suspend fun animate() {
        when (variant) {
            // Variant 0 moves between 0 and 1 without bounce (damping 1, stiffness 1000).
            0 -> scale.animateTo(
                if (enabled.value as Boolean) 1.0f else 0.0f,
                spring(1.0f, 1000.0f),
            )

            // Other variants grow to about 1.39. Variant 1 uses the lower damping, so it bounces
            // more.
            1 -> scale.animateTo(
                if (enabled.value as Boolean) 1.3928572f else 1.0f,
                spring(0.6f, 250.0f),
            )

            else -> scale.animateTo(
                if (enabled.value as Boolean) 1.3928572f else 1.0f,
                spring(0.7f, 250.0f),
            )
        }
    }
}
