/*
 * Maps a kind number to a no-argument supplier a(). Some kinds return a fixed value or a new
 * object. Kinds 0, 6, 11, 14 and 15 read a static field and then return null. Kinds 7, 8 and 9
 * throw, and so does any kind outside 0 to 15; 9 and the default name a missing CompositionLocal
 * in their message. CompositionLocals passes kind 0 when building its localProvider.
 */
package app.task;

import e0.k0_2;
import e0.u_2;
import e0.x2_2;

import h5.g0_2;

import r0.g_2;

import u7.f_2;

import y0.m_2;

public final class LocalDefaults implements l8.a_2 {
    public final int kind;

    public LocalDefaults(int kind) {
        this.kind = kind;
    }

    // Builds the provider that always throws when invoked.
    public LocalDefaults(m_2 source, long value) {
        this.kind = 8;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0: {
                // Reading localProvider makes the JVM initialize CompositionLocals if it has not
                // already; the value is discarded and null is returned.
                x2_2 local = CompositionLocals.localProvider;
                return null;
            }
            case 1:
                return Float.valueOf(1.0f);
            case 2:
                // Kinds 2, 4 and 5 each return a new v7.a_2 on every call rather than a shared
                // one.
                return new v7.a_2();
            case 3:
                return t7.a_2.a(t7.a_2.e, 0.0f, 0.5f, 11);
            case 4:
                return new v7.a_2();
            case 5:
                return new v7.a_2();
            case 6: {
                k0_2 local = d0.a_2.a;
                return null;
            }
            case 7:
                // u_2.b receives the message before g0_2 is thrown, so both run on every kind 7
                // call.
                u_2.b("Unexpected call to default provider");
                throw new g0_2();
            case 8:
                // Throwing null raises a NullPointerException.
                throw null;
            case 9:
                throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            case 10: {
                x2_2 local = n0.b_2.a;
                // Reads n0.b_2.a for its side effect and returns n0.a_2.a.
                return n0.a_2.a;
            }
            case 11: {
                x2_2 local = p0.c_2.a;
                return null;
            }
            case 12:
                return t7.a_2.e;
            case 13:
                return f_2.f;
            case 14: {
                x2_2 local = r0.e_2.a;
                return null;
            }
            case 15: {
                x2_2 local = g_2.a;
                return null;
            }
            default:
                // Reached for kind 16 and above and for negative kinds.
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
        }
    }
}
