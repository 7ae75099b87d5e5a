/*
 * A single shared y_2 whose a method ignores the measurables and calls measure.V. The first two
 * arguments are values taken from constraints by i2.a_2.e and i2.a_2.d. The last two are q_2.a and
 * a static t_2.
 */
package app.task;

import java.util.List;

import l1.a0_2;
import l1.y_2;
import l1.z_2;

import x1.t_2;

import z7.q_2;

public final class EmptyLayoutPolicy implements y_2 {
    public static final EmptyLayoutPolicy instance;
    public static final t_2 measureBlock;

    static {
        EmptyLayoutPolicy emptyLayoutPolicy = new EmptyLayoutPolicy();
        instance = emptyLayoutPolicy;
        // Built once at class load and passed to measure.V on every call to a.
        measureBlock = new t_2(18);
    }

    @Override
    public final z_2 a(a0_2 measure, List measurables, long constraints) {
        // measurables is never read, so the result depends only on constraints.
        return measure.V(i2.a_2.e(constraints), i2.a_2.d(constraints), q_2.a, measureBlock);
    }
}
