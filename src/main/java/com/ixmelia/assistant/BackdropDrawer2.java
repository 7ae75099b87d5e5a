/*
 * Computes two scale values from the pointer's drag offset and the backdrop amount, multiplies
 * them by the scope's a field, and passes the results with true to h3.c_2.c on that scope.
 */
package com.ixmelia.assistant;

public final class BackdropDrawer2 implements l8.c_2 {
    public final PointerState offset;
    public final v.d_2 backdropAmount;

    public BackdropDrawer2(PointerState offset, v.d_2 backdropAmount) {
        this.offset = offset;
        this.backdropAmount = backdropAmount;
    }

    @Override
    public final Object g(Object obj) {
        q7.e_2 scope = (q7.e_2) obj;
        m8.g_2.e(scope, "$this$drawBackdrop");
        float offsetNormalized = q9.g_2.n(Math.abs(this.offset.dragOffset.h()) / 12.0f, 0.0f, 1.0f);
        float widthScale = scope.a * ((((Number) this.backdropAmount.d()).floatValue() * 2.0f) + 8.0f);
        // Example: with a backdrop amount of 1 and offsetNormalized of 0.5, the width factor is
        // 1*2+8 = 10 and the y factor is 10+4+1 = 15.
        float yScale = 10.0f + (((Number) this.backdropAmount.d()).floatValue() * 4.0f) + (offsetNormalized * 2.0f);
        h3.c_2.c(scope, widthScale, scope.a * yScale, true);
        return y7.l_2.a;
    }
}
