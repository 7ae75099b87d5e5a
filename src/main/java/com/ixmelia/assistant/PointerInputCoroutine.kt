/*
 * Handles one horizontal pointer gesture over the row of positions in stops. A tap selects the
 * stop under the pointer, and a drag moves the holder's current value continuously, then settles
 * on the nearest stop when released. Either way, selection animates the controller to that index
 * and passes the stop's value to selectPage. activeState is true for the whole gesture and
 * pendingState only while dragging. Both are cleared in finally, which also returns the controller
 * to targetState when nothing was selected.
 */
package com.ixmelia.assistant

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitHorizontalTouchSlopOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

class PointerInputCoroutine(
    private val controller: SpringValueHolder,
    private val gate: WidgetTintHelper,
    private val stops: IntArray,
    private val density: Float,
    private val layout: Density,
    private val activeState: MutableState<Boolean>,
    private val pendingState: MutableState<Boolean>,
    private val targetState: MutableState<Int>,
) {
    suspend fun AwaitPointerEventScope.awaitGesture() {
        val kind = PointerEventPass.Main
        val first = awaitFirstDown(true, kind)
        val startX = first.position.x
        // With layout density 2 and a per-stop width of 40, x=100 gives (100-8)/80 = 1.15, so the
        // index is 1. The result is clamped to the valid stop range.
        val bounds = this@PointerInputCoroutine.layout
        // Stop under the pointer, measured past a leading inset of 4
        val segmentIndex = ((startX - bounds.density * 4) / (bounds.density * this@PointerInputCoroutine.density)).toInt().coerceIn(
            0,
            stops.size - 1,
        )
        activeState.value = true
        // This stays 0 unless a page was selected, and finally uses it to decide whether to fall
        // back to targetState.
        var stepIndex = 0
        try {
            // Returns null if the pointer lifts or is cancelled before crossing the horizontal
            // touch slop. Movement inside the slop is consumed.
            val drag = awaitHorizontalTouchSlopOrCancellation(first.id) { change, _ -> change.consume() }
            if (drag == null) {
                // A null result can also mean cancellation, so only a real up of the first pointer
                // counts as a tap.
                val anyUp = currentEvent.changes.any {
                    it.id == first.id && it.changedToUp()
                }
                if (anyUp) {
                    controller.animateTo(segmentIndex.toFloat())
                    stepIndex = 1
                    val tabs = gate.listener
                    val activity = tabs.activity
                    val skip = MainActivity.skipLoginOnce
                    activity.selectPage(stops[segmentIndex])
                    stepIndex = 1
                    return
                }
            } else {
                pendingState.value = true
                drag.consume()
                // Drops the holder's running job so it cannot overwrite current while the finger
                // drives it.
                controller.job?.cancel()
                controller.job = null
                controller.setOffset(0.0f)
                // The value at drag start. Each move adds the total travel to it, so moves do not
                // accumulate deltas.
                val progress = controller.current.floatValue
                val builder = VelocityTracker()
                builder.addPosition(drag.uptimeMillis, drag.position)
                while (true) {
                    val event = awaitPointerEvent(kind)
                    // Ends without selecting if the pointer disappears or another handler consumed
                    // it. finally then snaps back.
                    val change = event.changes.firstOrNull { it.id == drag.id } ?: break
                    if (change.isConsumed) {
                        break
                    }
                    // Horizontal travel since the drag started, in stops, added to the start position
                    val moved = ((change.position.x - drag.position.x) / this@PointerInputCoroutine.density.dp.toPx() + progress).coerceIn(
                        0.0f,
                        (stops.size - 1).toFloat(),
                    )
                    builder.addPosition(change.uptimeMillis, change.position)
                    // Horizontal velocity, converted from pixels per second into stops per second,
                    // is kept as the holder's offset.
                    val velocity = builder.calculateVelocity().x / this@PointerInputCoroutine.density.dp.toPx()
                    controller.current.floatValue = moved
                    controller.setOffset(velocity)
                    if (change.changedToUp()) {
                        // Rounds to the nearest stop, so 2.6 selects stop 3 and 2.4 selects stop
                        // 2.
                        val index = moved.roundToInt().coerceIn(0, stops.size - 1)
                        controller.animateTo(index.toFloat())
                        change.consume()
                        stepIndex = 1
                        val tabs = gate.listener
                        val activity = tabs.activity
                        val skip = MainActivity.skipLoginOnce
                        activity.selectPage(stops[index])
                        stepIndex = 1
                        break
                    }
                    // The pointer is no longer pressed without a reported up, so exit without a
                    // selection.
                    if (!change.pressed) {
                        break
                    }
                    change.consume()
                }
            }
        } finally {
            activeState.value = false
            pendingState.value = false
            // The gesture made no selection, so the controller animates back to the stop held in
            // targetState.
            if (stepIndex == 0) {
                controller.animateTo((targetState.value as Number).toInt().toFloat())
            }
        }
    }
}
