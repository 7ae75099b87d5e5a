/*
 * Captures the arguments of one call to o8.a_2.a so that f can replay it later. f casts its first
 * argument to r_2 and passes the stored text, modifier, style, overflow, softWrap, maxLines and
 * minLines with it. It then returns y7.l_2.a.
 */
package app.task;

import e0.r_2;
import e0.t_2;

import s0.l_2;

import x1.h0_2;

public final class ViewContentFunction implements l8.e_2 {
    public final String text;
    public final l_2 modifier;
    public final h0_2 style;
    public final int overflow;
    public final boolean softWrap;
    public final int maxLines;
    public final int minLines;
    /**
     * Bit flags passed on to the call; f sets the lowest bit before passing them.
     */
    public final int changed;

    public ViewContentFunction(String text, l_2 modifier, h0_2 style, int overflow, boolean softWrap, int maxLines, int minLines, int changed) {
        this.text = text;
        this.modifier = modifier;
        this.style = style;
        this.overflow = overflow;
        this.softWrap = softWrap;
        this.maxLines = maxLines;
        this.minLines = minLines;
        this.changed = changed;
    }

    @Override
    public final Object f(Object composerObj, Object flagsObj) {
        r_2 composer = (r_2) composerObj;
        ((Integer) flagsObj).getClass();
        // The lowest bit is forced on before t_2.v is applied; for example, changed 6 becomes 7
        // and changed 7 stays 7.
        int foldIn = t_2.v(this.changed | 1);
        o8.a_2.a(this.text, this.modifier, this.style, this.overflow, this.softWrap, this.maxLines, this.minLines, composer, foldIn);
        return y7.l_2.a;
    }
}
