/*
 * Holds one static x2_2, built once at class load from a LocalDefaults of kind 0, plus a mutable
 * static cachedValue.
 */
package app.task;

import e0.x2_2;

public abstract class CompositionLocals {
    public static Boolean cachedValue;
    public static final x2_2 localProvider;

    static {
        // LocalDefaults kind 0 reads localProvider and returns null when its a method is called.
        LocalDefaults defaults = new LocalDefaults(0);
        localProvider = new x2_2(defaults);
    }
}
