/*
 * Draw-backdrop callback that scales the backdrop up and lowers its blur radius as the scroll
 * offset grows, reading the current scale and blur values from its two holders on every
 * invocation.
 */
package com.ixmelia.assistant;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class BackdropBlurEffect implements Function1 {
    public final SpringValueHolder bmScrollInteraction;
    public final v.d_2 bmScale;
    public final v.d_2 bmBlurRadius;

    public BackdropBlurEffect(SpringValueHolder springValueHolder, v.d_2 scale, v.d_2 blurRadius) {
        this.bmScrollInteraction = springValueHolder;
        this.bmScale = scale;
        this.bmBlurRadius = blurRadius;
    }

    @Override
    public final Object invoke(Object obj) {
        y0.v_2 scope = (y0.v_2) obj;
        Intrinsics.checkNotNullParameter(scope, "$this$drawBackdrop");
        // Scroll offset, clamped, amplifies the scale and softens the blur
        float factor = RangesKt.coerceIn(((float) Math.abs(this.bmScrollInteraction.offset.h())) / 35.0f, 0.0f, 0.18f);
        // Example: an h() magnitude of 3.5 gives factor 0.1, so the scale is multiplied by 1.1 and
        // the blur divided by 1.06; from 6.3 upward the 0.18 cap holds growth at 18%.
        scope.e((1.0f + factor) * ((Number) this.bmScale.d()).floatValue());
        scope.m(((Number) this.bmBlurRadius.d()).floatValue() / (1.0f + (factor * 0.6f)));
        return Unit.INSTANCE;
    }
}
