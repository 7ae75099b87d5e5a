/*
 * A Kotlin Function2 used as a Compose content lambda that renders LiquidNavContent for a
 * WidgetTintHelper. The one-argument constructor sets mode 0, the normal body that may skip. The
 * two-argument constructor sets mode 1, which ignores its int argument and calls the content again
 * with updateChangedFlags(1).
 */
package com.ixmelia.assistant;

public final class LuckyWheelSpinner implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    public final int mode;
    public final WidgetTintHelper controller;

    public LuckyWheelSpinner(WidgetTintHelper pointerController) {
        this.mode = 0;
        this.controller = pointerController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                kotlin.Unit unitValue;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                int i = ((Integer) obj2).intValue();
                // Runs the body unless the changed bits (i & 3) equal 2 and the composer agrees to
                // skip; bit 0 of i is passed along. When skipped, skipToGroupEnd keeps the
                // previous output.
                if (composer.shouldExecute((i & 3) != 2, i & 1)) {
                    LiquidNavContentKt.LiquidNavContent(this.controller, composer, 0);
                    unitValue = kotlin.Unit.INSTANCE;
                } else {
                    composer.skipToGroupEnd();
                    unitValue = kotlin.Unit.INSTANCE;
                }
                return unitValue;
            default:
                androidx.compose.runtime.Composer composer2 = (androidx.compose.runtime.Composer) obj;
                LiquidNavContentKt.LiquidNavContent(this.controller, composer2, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return kotlin.Unit.INSTANCE;
        }
    }

    /**
     * The int parameter only selects this constructor; its value is not stored.
     */
    public LuckyWheelSpinner(WidgetTintHelper pointerController, int i) {
        this.mode = 1;
        this.controller = pointerController;
    }
}
