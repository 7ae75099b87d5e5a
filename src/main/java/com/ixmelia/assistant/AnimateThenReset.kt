package com.ixmelia.assistant

import v.t_2

class AnimateThenReset(
    private val controller: PointerState,
    private val startValue: Float,
    private val midValue: Float,
    private val endValue: Float,
) {
    suspend fun run() {
        val spring = controller.spring
        spring.e(startValue)
        val spec = t_2(1.0f, 1400.0f, 0.001f)
        spring.b(midValue, spec, endValue, a2.k(3, controller))
        // Cleared only after the suspending spring call returns, not when it starts.
        controller.setOffset(0.0f)
    }
}
