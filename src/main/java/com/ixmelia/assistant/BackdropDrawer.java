/*
 * Passes the draw scope to a1.g_2.d0 with a value from y0.p_2.a, using factor 0.06 when selected
 * and 0.045 otherwise.
 */
package com.ixmelia.assistant;

/** 半透明背景绘制 */
public final class BackdropDrawer implements l8.c_2 {
    public final boolean selected;

    public BackdropDrawer(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final Object g(Object obj) {
        a1.g_2 drawScope = (a1.g_2) obj;
        a1.g_2.d0(drawScope, this.selected ? y0.p_2.a(y0.p_2.c, 0.06f) : y0.p_2.a(y0.p_2.b, 0.045f));
        return y7.l_2.a;
    }
}
