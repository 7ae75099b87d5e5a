// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// InputTextWatcher, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 59-63
                // Every edit reapplies the full query. The clear button is hidden (8) when the
                // text is empty and shown (0) otherwise.
                SearchFragment fragment = (SearchFragment) this.target;
                fragment.applyQuery(s.toString());
                ((ImageView) fragment.binding.clearButton).setVisibility(s.toString().isEmpty() ? 8 : 0);
