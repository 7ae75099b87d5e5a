// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// UploadProgressTask, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 119-126
                // For this kind, percent is passed on unchanged to the side sheet. Nothing happens
                // when the stored view is null.
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                View view2 = (View) sideSheetBehavior.p.get();
                if (view2 != null) {
                    sideSheetBehavior.t(view2, this.percent, false);
                    return;
                }
