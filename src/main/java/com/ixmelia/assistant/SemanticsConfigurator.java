/*
 * Fills the object handed to g with three entries through its a method: a new u1.h_2 under
 * u1.u_2.v, a boolean under u1.u_2.E, and, under u1.j.b, a u1.a_2 wrapping a TabSelectTask built
 * from state, index, action and values. g then returns y7.l_2.a.
 */
package com.ixmelia.assistant;

public final class SemanticsConfigurator implements l8.c_2 {

    public final int index;
    public final int expectedIndex;
    public final PointerState state;
    public final PointerController action;
    public final int[] values;

    public SemanticsConfigurator(int index, int expectedIndex, PointerState state, PointerController action, int[] values) {
        this.index = index;
        this.expectedIndex = expectedIndex;
        this.state = state;
        this.action = action;
        this.values = values;
    }

    @Override
    public final Object g(Object obj) {
        u1.y_2 semantics = (u1.y_2) obj;
        int tabIndex = this.index;

        // Set role
        s8.c_2[] properties = u1.w_2.a;
        u1.x_2 roleProp = u1.u_2.v;
        s8.c_2 key1 = properties[14];
        semantics.a(roleProp, new u1.h_2());

        // Mark whether this index matches the expected one
        boolean isSelected = tabIndex == this.expectedIndex;
        u1.x_2 selectedProp = u1.u_2.E;
        s8.c_2 key2 = properties[22];
        semantics.a(selectedProp, isSelected);

        // Attach the action
        TabSelectTask command = new TabSelectTask(this.state, tabIndex, this.action, this.values);
        semantics.a(u1.j.b, new u1.a_2(null, command));

        return y7.l_2.a;
    }
}
