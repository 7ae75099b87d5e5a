package com.ixmelia.assistant;

public final class LuckyWheelSpinner implements l8.e_2 {

    public final int mode;
    public final PointerController controller;

    public LuckyWheelSpinner(PointerController pointerController) {
        this.mode = 0;
        this.controller = pointerController;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                y7.l_2 unitValue;
                e0.r_2 composer = (e0.r_2) obj;
                int i = ((Integer) obj2).intValue();
                // The body renders only when L returns true; otherwise O() is called. Both
                // branches return the same unit value.
                if (composer.L(i & 1, (i & 3) != 2)) {
                    this.controller.TabScreen(composer, 0);
                    unitValue = y7.l_2.a;
                } else {
                    composer.O();
                    unitValue = y7.l_2.a;
                }
                return unitValue;
            default:
                e0.r_2 composer2 = (e0.r_2) obj;
                this.controller.TabScreen(composer2, e0.t_2.v(1));
                return y7.l_2.a;
        }
    }

    /**
     * The int argument is ignored: this constructor always selects mode 1, and the one-argument
     * constructor mode 0.
     */
    public LuckyWheelSpinner(PointerController pointerController, int i) {
        this.mode = 1;
        this.controller = pointerController;
    }
}
