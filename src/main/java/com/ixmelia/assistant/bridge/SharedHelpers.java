package com.ixmelia.assistant.bridge;

/**
 * These shared instances are created once, when the class is loaded.
 */
public abstract class SharedHelpers {

    public static final f9.v_2 client = new f9.v_2();

    public static final h7.k converter = new h7.k();
}
