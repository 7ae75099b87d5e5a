// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// SwipeTouchListener, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 110-122
                d7.k inputFieldHelper = (d7.k) obj;
                if (motionEvent.getAction() == 1) {
                    long uptimeMillis = SystemClock.uptimeMillis() - inputFieldHelper.o;
                    // If this tap-up comes more than 300 ms after the previous one, m is cleared
                    // before t() runs. The same happens if the clock reads earlier than the stored
                    // time.
                    if (uptimeMillis < 0 || uptimeMillis > 300) {
                        inputFieldHelper.m = false;
                    }
                    inputFieldHelper.t();
                    inputFieldHelper.m = true;
                    inputFieldHelper.o = SystemClock.uptimeMillis();
                }
