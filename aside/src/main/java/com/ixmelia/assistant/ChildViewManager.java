// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// ChildViewManager, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 42-95
    public ChildViewManager(g4.j0_2 callback) {
        // kind is set to 1 and hiddenCount to 0; the callback's field a is the RecyclerView that
        // every method below reads.
        this.kind = 1;
        this.hiddenCount = 0;
        this.host = callback;
        this.bucket = new g4.e_2();
        // hiddenViews holds each view passed to hideView until unhideView removes it, and
        // getVisibleCount subtracts its size from the raw child count.
        this.hiddenViews = new ArrayList();
    }

    public void addViewAt(View child, int index, boolean hidden) {
        RecyclerView recyclerView = ((g4.j0_2) this.host).a;
        int offset;
        // A negative index appends after the last raw child; any other index goes through
        // toRecyclerIndex, which can yield -1.
        if (index < 0) {
            offset = recyclerView.getChildCount();
        } else {
            offset = this.toRecyclerIndex(index);
        }

        ((g4.e_2) this.bucket).e(offset, hidden);
        // The bucket is updated at the offset first, and a hidden child is recorded and has its
        // accessibility state changed before addView runs.
        if (hidden) {
            this.hideView(child);
        }

        recyclerView.addView(child, offset);
        g4.k1_2 holder = RecyclerView.N(child);
        g4.k0_2 adapter = recyclerView.m;
        // adapter.l runs only when both an adapter and a holder exist.
        if (adapter != null && holder != null) {
            adapter.l(holder);
        }

        ArrayList listeners = recyclerView.F;
        if (listeners != null) {
            // For each entry in F, the new child's layout params must be -1 (MATCH_PARENT) for
            // both width and height or it throws; a null or empty F skips the check.
            int position = listeners.size() - 1;

            while (true) {
                if (position < 0) {
                    break;
                }

                ((v4.g_2) recyclerView.F.get(position)).getClass();
                --position;
                g4.v0_2 layoutParams = (g4.v0_2) child.getLayoutParams();
                if (layoutParams.width != -1 || layoutParams.height != -1) {
                    throw new IllegalStateException("Pages must fill the whole ViewPager2 (use match_parent)");
                }
            }
        }

    }

// ---- first commit, lines 103-213
    public void attachView(View child, int index, ViewGroup.LayoutParams params, boolean hidden) {
        RecyclerView recyclerView = ((g4.j0_2) this.host).a;
        int offset;
        if (index < 0) {
            offset = recyclerView.getChildCount();
        } else {
            offset = this.toRecyclerIndex(index);
        }

        ((g4.e_2) this.bucket).e(offset, hidden);
        if (hidden) {
            this.hideView(child);
        }

        g4.k1_2 holder = RecyclerView.N(child);
        // A child without a holder throws only when RecyclerView.F0 is set; otherwise it is
        // attached anyway.
        if (holder == null) {
            if (RecyclerView.F0) {
                throw new IllegalArgumentException(a4.a_2.g(recyclerView, (new StringBuilder("No ViewHolder found for child: ")).append(child).append(", index: ").append(offset)));
            }
        } else {
            // Attach needs holder.j() or holder.o() to be true; a child with neither throws.
            if (!holder.j() && !holder.o()) {
                throw new IllegalArgumentException(a4.a_2.g(recyclerView, (new StringBuilder("Called attach on a child which is not detached: ")).append(holder)));
            }

            if (RecyclerView.G0) {
                Log.d("RecyclerView", "reAttach " + holder);
            }

            // Clears bit 256 (0x100) of holder.j; detachViewAt passes the same 256 to holder.a.
            holder.j &= -257;
        }

        RecyclerView.a(recyclerView, child, offset, params);
    }

    public void detachViewAt(int index) {
        // The bucket's g runs at the converted offset before the child is looked up, so it runs
        // even when no view is found there.
        int offset = this.toRecyclerIndex(index);
        ((g4.e_2) this.bucket).g(offset);
        RecyclerView recyclerView = ((g4.j0_2) this.host).a;
        View child = recyclerView.getChildAt(offset);
        if (child == null) {
            if (RecyclerView.F0) {
                throw new IllegalArgumentException(a4.a_2.g(recyclerView, (new StringBuilder("No view at offset ")).append(offset)));
            }
        } else {
            g4.k1_2 holder = RecyclerView.N(child);
            if (holder != null) {
                // Throws when holder.j() is true while holder.o() is false.
                if (holder.j() && !holder.o()) {
                    throw new IllegalArgumentException(a4.a_2.g(recyclerView, (new StringBuilder("called detach on an already detached child ")).append(holder)));
                }

                if (RecyclerView.G0) {
                    Log.d("RecyclerView", "tmpDetach " + holder);
                }

                holder.a(256);
            }
        }

        // RecyclerView.c runs with the offset whether or not a child or holder was found.
        RecyclerView.c(recyclerView, offset);
    }

    public View getRawChildAt(int index) {
        // Converts the index first; if it comes back -1, ViewGroup.getChildAt returns null.
        int offset = this.toRecyclerIndex(index);
        return ((g4.j0_2) this.host).a.getChildAt(offset);
    }

    public int getVisibleCount() {
        // Example: 10 raw children with 2 views in hiddenViews gives 8.
        return ((g4.j0_2) this.host).a.getChildCount() - this.hiddenViews.size();
    }

    /** 把不计隐藏视图的索引换算为 RecyclerView 中的实际子视图位置，找不到时返回 -1 */
    public int toRecyclerIndex(int index) {
        g4.e_2 childBucket = (g4.e_2) this.bucket;
        if (index < 0) {
            return -1;
        } else {
            int childCount = ((g4.j0_2) this.host).a.getChildCount();
            int offset = index;

            // Starting at offset = index, diff measures how far index is from offset minus
            // childBucket.b(offset), and offset jumps by diff until they agree. Example: index 2,
            // if b(2) is 1, diff is 1 and offset moves to 3; if b(3) is also 1, diff is 0 and 3 is
            // returned, unless d(3) holds, in which case offset keeps advancing while d is true.
            // Reaching childCount returns -1.
            while (offset < childCount) {
                int diff = index - (offset - childBucket.b(offset));
                if (diff == 0) {
                    while (childBucket.d(offset)) {
                        ++offset;
                    }

                    return offset;
                }

                offset += diff;
            }

            return -1;
        }
    }

    public View getChildAt(int index) {
        // Takes the raw index with no toRecyclerIndex conversion, unlike getRawChildAt.
        return ((g4.j0_2) this.host).a.getChildAt(index);
    }

// ---- first commit, lines 247-299
    public int getRawChildCount() {
        return ((g4.j0_2) this.host).a.getChildCount();
    }

    public void hideView(View child) {
        this.hiddenViews.add(child);
        g4.j0_2 callback = (g4.j0_2) this.host;
        g4.k1_2 holder = RecyclerView.N(child);
        if (holder != null) {
            View itemView = holder.a;
            RecyclerView recyclerView = callback.a;
            int pendingState = holder.q;
            // holder.p keeps the accessibility state to restore later; a pending holder.q other
            // than -1 wins over the view's current value.
            if (pendingState != -1) {
                holder.p = pendingState;
            } else {
                holder.p = itemView.getImportantForAccessibility();
            }

            // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS; when recyclerView.Q() is true
            // it is stored in holder.q and the holder queued in x0 instead of being applied now.
            if (recyclerView.Q()) {
                holder.q = 4;
                recyclerView.x0.add(holder);
            } else {
                itemView.setImportantForAccessibility(4);
            }

        }
    }

    public void unhideView(View child) {
        // Only views found in hiddenViews are restored; an unknown or already unhidden view
        // changes nothing.
        if (this.hiddenViews.remove(child)) {
            g4.j0_2 callback = (g4.j0_2) this.host;
            g4.k1_2 holder = RecyclerView.N(child);
            if (holder != null) {
                RecyclerView recyclerView = callback.a;
                int previousState = holder.p;
                // Same deferral as hideView: when Q() is true the saved state goes to holder.q and
                // x0, otherwise straight to the item view.
                if (recyclerView.Q()) {
                    holder.q = previousState;
                    recyclerView.x0.add(holder);
                } else {
                    holder.a.setImportantForAccessibility(previousState);
                }

                // holder.p is reset to 0 once the state has been restored or queued.
                holder.p = 0;
            }

        }
    }
