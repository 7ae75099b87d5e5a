// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// BackgroundTask, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 56-61
import f9.d0_2;
import f9.f0_2;
import f9.h0_2;
import f9.u_2;
import f9.v_2;
import f9.x_2;

// ---- first commit, lines 338-396
                    x1.h0_2 style = (x1.h0_2) this.target;
                    i_2 layoutDirection = (i_2) this.firstArg;
                    String text = (String) this.payload;
                    i2.c_2 density = (i2.c_2) this.secondArg;
                    a2.i_2 fontResolver = (a2.i_2) this.lastArg;
                    // Every path ends this trace section exactly once: each catch below ends it
                    // before rethrowing, and the success path ends it after c().
                    Trace.beginSection("BackgroundTextMeasurement");
                    q0.b_2 snapshot;
                    try {
                        // Only a current snapshot of type q0.b_2 whose C(null, null) returns
                        // non-null gets past here; otherwise IllegalStateException.
                        f_2 current = o_2.j();
                        q0.b_2 mutableCurrent;
                        if (current instanceof q0.b_2) {
                            mutableCurrent = (q0.b_2) current;
                        } else {
                            mutableCurrent = null;
                        }
                        if (mutableCurrent == null || (snapshot = mutableCurrent.C(null, null)) == null) {
                            throw new IllegalStateException("Cannot create a mutable snapshot of an read-only snapshot");
                        }
                    } catch (Throwable th) {
                        Trace.endSection();
                        throw th;
                    }
                    try {
                        // The value returned by j() goes back to f_2.q in finally, even when
                        // measuring throws.
                        f_2 previous = snapshot.j();
                        try {
                            x1.h0_2 resolvedStyle = z_2.e(style, layoutDirection);
                            p_2 placeholders;
                            p_2 annotations = placeholders = p_2.a;
                            new e2.d_2(text, resolvedStyle, annotations, placeholders, fontResolver, density).c();
                        } finally {
                            f_2.q(previous);
                        }
                    } catch (Throwable th2) {
                        // On failure c() runs before the original throwable is rethrown; if c()
                        // throws, that one propagates instead.
                        try {
                            snapshot.c();
                            throw th2;
                        } catch (Throwable th3) {
                            Trace.endSection();
                            throw th3;
                        }
                    }
                    try {
                        // The success path calls w().d() before c(); the failure path above calls
                        // only c().
                        snapshot.w().d();
                        snapshot.c();
                    } catch (Throwable th4) {
                        Trace.endSection();
                        throw th4;
                    }
                    Trace.endSection();
