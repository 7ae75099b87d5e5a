// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// LayoutBoundsRunnable, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 29-59
                t.z_2 targets = o1.t_2.N0;
                // The loop runs under the targets' own lock, so code that also locks it cannot
                // change the list mid-loop.
                synchronized (targets) {
                    int sdkVersion = Build.VERSION.SDK_INT;
                    // Below API 30, each entry's flag is reset from o1.e0_2.h(), and its root goes
                    // to o1.t_2.l only if the flag changed. On 30 and up, every root is passed
                    // unconditionally.
                    if (sdkVersion < 30) {
                        Object[] objs = targets.a;
                        int n = targets.b;
                        // Only the first b slots of a are read.
                        for (int i = 0; i < n; i++) {
                            o1.t_2 cpv = (o1.t_2) objs[i];
                            boolean currentState = cpv.getShowLayoutBounds();
                            Class keyClass = o1.t_2.K0;
                            boolean newState = o1.e0_2.h();
                            cpv.setShowLayoutBounds(newState);
                            if (currentState != cpv.getShowLayoutBounds()) {
                                o1.t_2.l(cpv.getRoot());
                            }
                        }
                    } else {
                        Object[] objs = targets.a;
                        int n = targets.b;
                        for (int i = 0; i < n; i++) {
                            o1.t_2 cpv = (o1.t_2) objs[i];
                            o1.t_2.l(cpv.getRoot());
                        }
                    }
                }
