/*
 * Puts the selector back at rest without animating. Unless gate is active, it clears both gesture
 * flags and cancels any holder job. It then sets target and current exactly to targetState, zeroes
 * the offset, and snaps the three animatables to 0, 1 and 1.
 */
package com.ixmelia.assistant

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

class ResetAnimationSequence(
    private val gate: WidgetTintHelper,
    private val controller: SpringValueHolder,
    private val first: Animatable<Float, AnimationVector1D>,
    private val second: Animatable<Float, AnimationVector1D>,
    private val third: Animatable<Float, AnimationVector1D>,
    private val activeState: MutableState<Boolean>,
    private val pendingState: MutableState<Boolean>,
    private val targetState: MutableState<Int>,
) {
    suspend fun run() {
        // Returns at once while gate is active, leaving every value unchanged.
        if (gate.active.value) return
        activeState.value = false
        pendingState.value = false

        val value = (targetState.value as Number).toInt().toFloat()
        controller.job?.cancel()
        controller.job = null
        controller.target = value
        controller.current.floatValue = value
        controller.setOffset(0.0f)
        first.snapTo(0.0f)
        second.snapTo(1.0f)
        third.snapTo(1.0f)
    }
}
