package com.ixmelia.assistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * State of the liquid bottom navigation that MainActivity shows in R.id.liquidBottomNavigation:
 * the host view, the listener whose activity selects pages, the layout drawn behind the bar, the
 * selected page, the accent colour and whether gestures are taken. LiquidNavContent draws it.
 */
class WidgetTintHelper {
    lateinit var host: ComposeView
    lateinit var listener: MainTabController
    lateinit var backdrop: LiquidBackdropLayout
    lateinit var selectedIndex: MutableIntState
    lateinit var accentColor: MutableIntState
    lateinit var active: MutableState<Boolean>

    /**
     * One tab: its icon glyph above its label, both in color (packed Compose colour), scaled by
     * what scale returns.
     */
    @Composable
    fun ShowLabels(title: String, subtitle: String, color: Long, scale: () -> Float, modifier: Modifier) {
        Column(
            modifier.fillMaxHeight().graphicsLayer {
                val value = scale()
                scaleX = value
                scaleY = value
            },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BasicText(
                title,
                style = TextStyle(
                    color = Color(color.toULong()),
                    fontSize = 24.sp,
                    fontFamily = FontFamily(Font(R.font.hmsymbol, FontWeight.Normal)),
                    lineHeight = 26.sp,
                ),
            )
            BasicText(
                subtitle,
                style = TextStyle(
                    color = Color(color.toULong()),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 14.sp,
                ),
            )
        }
    }
}
