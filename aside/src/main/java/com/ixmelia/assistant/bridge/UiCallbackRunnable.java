// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// UiCallbackRunnable, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 64-79
            case 2: {
                ReleasableLock lock = (ReleasableLock) target;
                Runnable op = (Runnable) payload;
                try {
                    // The lock is released even if op throws. The break inside try still runs the
                    // finally block.
                    op.run();
                    break;
                } finally {
                    lock.release();
                }
            }
            case 3: {
                ViewStateStore store = (ViewStateStore) target;
                LongSparseArray tokenMapping = (LongSparseArray) payload;
                StableIdHelper.applyMapping(store, tokenMapping);

// ---- first commit, lines 81-92
            }
            case 4: {
                ArrayList removing = (ArrayList) target;
                ViewHolderItem holder = (ViewHolderItem) payload;
                // Only holders still in the list are handled, so running this twice for the same
                // holder restores the layer type only once.
                if (removing.contains(holder)) {
                    removing.remove(holder);
                    View itemView = holder.owner.view;
                    int oldLayerType = holder.layerType;
                    StringBuilders.applyToView(itemView, oldLayerType);
                }

// ---- first commit, lines 103-110
    /**
     * Always mode 4. The container argument is not stored.
     */
    public UiCallbackRunnable(ArrayList removing, ViewHolderItem holder, ViewTransitionContainer container) {
        this.mode = 4;
        this.target = removing;
        this.payload = holder;
    }
