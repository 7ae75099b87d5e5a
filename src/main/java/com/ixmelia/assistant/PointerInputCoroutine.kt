package com.ixmelia.assistant

class PointerInputCoroutine(
    private val controller: PointerState,
    private val gate: PointerController,
    private val stops: IntArray,
    private val density: Float,
    private val layout: h1.t_2,
    private val activeState: e0.b1_2,
    private val pendingState: e0.b1_2,
    private val targetState: e0.b1_2,
) {
    suspend fun h1.a0_2.awaitGesture() {
        val kind = h1.k.Main
        val first = q9.g_2.d(this, true, kind)
        // The pointer's x is stored as float bits in the high 32 bits of the packed position.
        val startX = Float.intBitsToFloat((first.c shr 32).toInt())
        val bounds = this@PointerInputCoroutine.layout as h1.b0_2
        // Stop under the pointer, measured past a leading inset of 4
        val segmentIndex = q9.g_2.o(
            ((startX - bounds.t() * 4) / (bounds.t() * density)).toInt(),
            0,
            stops.size - 1,
        )
        activeState.value = true
        // Stays 0 unless a page is selected, and then the finally block settles back to the target
        // stop.
        var stepIndex = 0
        try {
            val drag = x.c_2.a(this, first.a)
            // Without a drag, a tap counts only if the same pointer has come up; otherwise nothing
            // is selected.
            if (drag == null) {
                val anyUp = f.t.a.any {
                    h1.x_2.c(it.a, first.a) && h1.x_2.b(it)
                }
                if (anyUp) {
                    controller.settleTo(segmentIndex)
                    stepIndex = 1
                    val tabs = gate.menuDrawableIds as MainTabController
                    val activity = tabs.activity
                    val skip = MainActivity.skipLoginOnce
                    activity.selectPage(stops[segmentIndex])
                    stepIndex = 1
                    return
                }
            } else {
                pendingState.value = true
                drag.a()
                controller.job?.c(null)
                controller.job = null
                controller.setOffset(0.0f)
                // Drag travel is measured from this starting position.
                val progress = controller.current.h()
                val builder = g4.c_2(7)
                builder.u(drag.b, drag.c)
                while (true) {
                    val event = u(kind)
                    val change = event.a.firstOrNull { h1.x_2.c(it.a, drag.a) } ?: break
                    if (change.b()) {
                        break
                    }
                    // Horizontal travel since the drag started, in stops, added to the start position
                    val moved = q9.g_2.n(
                        (Float.intBitsToFloat((change.c shr 32).toInt()) -
                            Float.intBitsToFloat((drag.c shr 32).toInt())) / A(density) + progress,
                        0.0f,
                        (stops.size - 1).toFloat(),
                    )
                    builder.u(change.b, change.c)
                    val velocity = Float.intBitsToFloat((builder.v() shr 32).toInt()) / A(density)
                    controller.current.i(moved)
                    controller.setOffset(velocity)
                    // On release the position becomes a stop index clamped to the valid range, and
                    // that page is selected.
                    if (h1.x_2.b(change)) {
                        val index = q9.g_2.o(o8.a_2.B(moved), 0, stops.size - 1)
                        controller.settleTo(index)
                        change.a()
                        stepIndex = 1
                        val tabs = gate.menuDrawableIds as MainTabController
                        val activity = tabs.activity
                        val skip = MainActivity.skipLoginOnce
                        activity.selectPage(stops[index])
                        stepIndex = 1
                        break
                    }
                    // Leaving here without a release keeps stepIndex at 0, so the finally block
                    // restores the target stop.
                    if (!change.d) {
                        break
                    }
                    change.a()
                }
            }
        } finally {
            // Runs on cancellation too, so the active and pending flags never stay set after the
            // gesture.
            activeState.value = false
            pendingState.value = false
            if (stepIndex == 0) {
                controller.settleTo((targetState.value as Number).toInt())
            }
        }
    }
}
