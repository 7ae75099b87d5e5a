package com.ixmelia.assistant

import e0.b1_2
import v.d_2

class ResetAnimationSequence(
    private val gate: PointerController,
    private val controller: PointerState,
    private val first: d_2,
    private val second: d_2,
    private val third: d_2,
    private val activeState: b1_2,
    private val pendingState: b1_2,
    private val targetState: b1_2,
) {
    suspend fun run() {
        // Nothing is reset while the gate flag is set.
        if (gate.isFlagSet()) return
        activeState.value = false
        pendingState.value = false

        val value = (targetState.value as Number).toInt().toFloat()
        // The job is cleared before the position is written; target and current then both take the
        // integer target value.
        controller.job?.c(null)
        controller.job = null
        controller.target = value
        controller.current.i(value)
        controller.setOffset(0.0f)
        first.e(0.0f)
        second.e(1.0f)
        third.e(1.0f)
    }
}
