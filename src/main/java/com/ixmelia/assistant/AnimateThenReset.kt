/*
 * Coroutine body that snaps the holder's spring to startValue, springs it toward midValue while
 * copying each frame into current, then zeroes the holder's offset.
 */
package com.ixmelia.assistant

import androidx.compose.animation.core.SpringSpec
import kotlinx.coroutines.CoroutineScope

class AnimateThenReset(
    private val controller: SpringValueHolder,
    private val startValue: Float,
    private val midValue: Float,
    private val endValue: Float,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val spring = controller.spring
        spring.snapTo(startValue)
        // Critically damped spring (damping ratio 1, stiffness 1400) that counts as settled within
        // 0.001.
        val spec = SpringSpec(1.0f, 1400.0f, 0.001f)
        spring.animateTo(midValue, spec, endValue) { controller.current.floatValue = value }
        controller.setOffset(0.0f)
    }
}
