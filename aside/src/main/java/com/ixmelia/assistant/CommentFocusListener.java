// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// CommentFocusListener, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 56-64
                d7.k delegate = (d7.k) target;
                // The focus state is stored before p() runs. Losing focus also calls s(false) and
                // clears m.
                delegate.l = hasFocus;
                delegate.p();
                if (!hasFocus) {
                    delegate.s(false);
                    delegate.m = false;
                }
