// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// CheckedChangeHandler, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 29-34
                Chip chip = (Chip) this.target;
                // Forwards to the chip's own listener, if any, with the same button and state.
                CompoundButton.OnCheckedChangeListener listener = chip.i;
                if (listener != null) {
                    listener.onCheckedChanged(compoundButton, isChecked);
                }
