package com.ixmelia.assistant

import e0.b1_2
import v.d_2
import v.m_2

class PulseAnimation(
    private val scale: d_2,
    private val enabled: b1_2,
    private val variant: Int,
) {
    suspend fun animate() {
        // Variant 0 moves between 0 and 1; other variants move to 1.3928572 when enabled and back
        // to 1 otherwise.
        when (variant) {
            0 -> scale.b(
                if (enabled.value as Boolean) 1.0f else 0.0f,
                m_2.k(1.0f, 1000.0f),
            )

            1 -> scale.b(
                if (enabled.value as Boolean) 1.3928572f else 1.0f,
                m_2.k(0.6f, 250.0f),
            )

            else -> scale.b(
                if (enabled.value as Boolean) 1.3928572f else 1.0f,
                m_2.k(0.7f, 250.0f),
            )
        }
    }
}
