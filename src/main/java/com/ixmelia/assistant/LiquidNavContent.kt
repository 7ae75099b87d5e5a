package com.ixmelia.assistant

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The liquid bottom navigation: four tabs for the pages 0, 1, 2 and 5, a pill under the selected
 * tab that follows taps and drags with a spring, and the selected tab drawn again in the accent
 * colour where the pill lies. A tap or a release selects the page through the listener's activity.
 */
@Composable
fun LiquidNavContent(liquid: WidgetTintHelper) {
    val tabs = remember { intArrayOf(0, 1, 2, 5) }
    val labels = remember { arrayOf("\u5e16\u5b50", "\u5e94\u7528", "\u8fde\u63a5", "\u6211\u7684") }
    // Each code point is above 0xFFFF, so each glyph is a surrogate pair of the symbol font.
    val icons = remember { intArrayOf(983430, 983545, 983970, 984545).map { String(Character.toChars(it)) } }
    // Index of the current page in the bar, falling back to the first tab.
    var selected = tabs.indexOf(liquid.selectedIndex.intValue)
    if (selected < 0) {
        selected = 0
    }
    val selectedState = remember { mutableStateOf(selected) }
    selectedState.value = selected
    val darkMode = (LocalConfiguration.current.uiMode and 0x30) == 32
    val accentColor = Color(liquid.accentColor.intValue)
    val contentColor = if (darkMode) Color.White else Color.Black
    val surfaceColor = if (darkMode) Color(4279374354L).copy(alpha = 0.2f) else Color.White.copy(alpha = 0.18f)
    val scope = rememberCoroutineScope()
    val pointerState = remember { SpringValueHolder(selected.toFloat(), scope) }
    val offset = remember { Animatable(0.0f) }
    val scaleX = remember { Animatable(1.0f) }
    val scaleY = remember { Animatable(1.0f) }
    val pressed = remember { mutableStateOf(false) }
    val dragging = remember { mutableStateOf(false) }
    // A page chosen elsewhere moves the pill, unless a drag holds it.
    LaunchedEffect(pointerState, selected) {
        if (!dragging.value) {
            pointerState.animateTo(selected.toFloat())
        }
    }
    // Pressing grows the pill and releasing shrinks it back.
    LaunchedEffect(pressed.value) {
        launch { PulseAnimation(offset, pressed, 0).animate() }
        launch { PulseAnimation(scaleX, pressed, 1).animate() }
        launch { PulseAnimation(scaleY, pressed, 2).animate() }
    }
    // When the screen stops taking gestures, the pill is put back at the selected tab at rest.
    LaunchedEffect(liquid.active.value) {
        ResetAnimationSequence(liquid, pointerState, offset, scaleX, scaleY, pressed, dragging, selectedState).run()
    }
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
        BoxWithConstraints(
            Modifier.padding(start = 36.dp, end = 36.dp, bottom = 24.dp).fillMaxWidth().height(64.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // 8 dp is taken off first, then the width is shared by the tabs.
            val segmentWidth = (maxWidth.value - 8) / tabs.size
            val active = liquid.active.value
            // The bar and its tabs in the content colour.
            Row(
                Modifier.fillMaxSize().clip(CircleShape).background(surfaceColor).padding(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                for (index in tabs.indices) {
                    liquid.ShowLabels(
                        icons[index],
                        labels[index],
                        contentColor.value.toLong(),
                        { 1.0f },
                        Modifier.weight(1.0f).semantics {
                            role = Role.Tab
                            this.selected = index == selected
                            onClick {
                                pointerState.animateTo(index.toFloat())
                                liquid.listener.activity.selectPage(tabs[index])
                                true
                            }
                        },
                    )
                }
            }
            // The tabs again in the accent colour, shown only where the pill lies.
            Row(
                Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp).drawWithContent {
                    val left = pointerState.current.floatValue * segmentWidth.dp.toPx()
                    clipRect(left = left, right = left + segmentWidth.dp.toPx()) {
                        this@drawWithContent.drawContent()
                    }
                },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                for (index in tabs.indices) {
                    liquid.ShowLabels(
                        icons[index],
                        labels[index],
                        accentColor.value.toLong(),
                        { 1.0f + offset.value * 0.15f },
                        Modifier.weight(1.0f),
                    )
                }
            }
            // The pill: one tab wide and 56 dp high, over a faint fill (light on dark, dark on light).
            Box(
                Modifier.padding(start = 4.dp).graphicsLayer(ScaleLayerBlock(segmentWidth, pointerState)).graphicsLayer {
                    this.scaleX = scaleX.value
                    this.scaleY = scaleY.value
                }.width(segmentWidth.dp).height(56.dp).clip(CircleShape)
                    .background(if (darkMode) Color.White.copy(alpha = 0.06f) else Color.Black.copy(alpha = 0.045f))
            )
            // Taps and drags, taken only while the screen is active.
            Box(
                Modifier.fillMaxSize().pointerInput(segmentWidth, active) {
                    if (active) {
                        awaitEachGesture {
                            PointerInputCoroutine(pointerState, liquid, tabs, segmentWidth, this, pressed, dragging, selectedState)
                                .run { awaitGesture() }
                        }
                    }
                }
            )
        }
    }
}
