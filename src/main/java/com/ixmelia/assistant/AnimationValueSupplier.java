/*
 * Turns one source number into one of four animation parameter objects, chosen by mode each time
 * invoke runs. Every call reads the source again, so results follow its current value, and the
 * source must hold a Number or the cast fails.
 */
package com.ixmelia.assistant;

import easing.EasingCurves;
import effect.PulseParams;
import effect.RingParams;
import function.AsyncCallable;
import state.NumberSource;

public final class AnimationValueSupplier implements AsyncCallable {
    public final int mode;
    public final NumberSource source;

    public AnimationValueSupplier(NumberSource source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override // function.AsyncCallable
    public final Object invoke() {
        // Each branch maps a value in 0..1 linearly. For 0.5, mode 0 gives 0.675, mode 1 gives 6.0
        // and 0.65, mode 2 gives 1.075, and the default gives 0.825.
        switch (this.mode) {
            case 0:
                return new PulseParams(23, (((Number) this.source.getValue()).floatValue() * 0.65f) + 0.35f);
            case 1:
                NumberSource source2 = this.source;
                float floatValue = 4.0f + (((Number) source2.getValue()).floatValue() * 4.0f);
                NumberSource source3 = this.source;
                return new RingParams(floatValue, (((Number) source3.getValue()).floatValue() * 0.7f) + 0.3f, 22);
            case 2:
                return Float.valueOf(1.0f + (((Number) this.source.getValue()).floatValue() * 0.15f));
            default:
                return EasingCurves.copy(EasingCurves.DEFAULT, 0.75f, (((Number) this.source.getValue()).floatValue() * 0.35f) + 0.65f, 10);
        }
    }
}
