// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// RecyclerScrollListener, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 43-88
                g4.t_2 holder = (g4.t_2) obj;
                int computeHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();
                int computeVerticalScrollOffset2 = recyclerView.computeVerticalScrollOffset();
                int i4 = holder.a;
                int computeVerticalScrollRange = holder.s.computeVerticalScrollRange();
                int i5 = holder.r;
                // Each direction qualifies only when its range exceeds r (or q) and that value is
                // at least a.
                holder.t = computeVerticalScrollRange - i5 > 0 && i5 >= i4;
                int computeHorizontalScrollRange = holder.s.computeHorizontalScrollRange();
                int i6 = holder.q;
                boolean z = computeHorizontalScrollRange - i6 > 0 && i6 >= i4;
                holder.u = z;
                boolean z2 = holder.t;
                // When neither direction qualifies, f(0) is called only if v is not already 0.
                if (!z2 && !z) {
                    if (holder.v != 0) {
                        holder.f(0);
                        return;
                    }
                    return;
                }
                if (z2) {
                    float f = i5;
                    // For example, with r=400, offset 200 and range 1600: l = (200+200)*400/1600 =
                    // 100, and k = min(400, 160000/1600) = 100.
                    holder.l = (int) ((f / 2.0f + computeVerticalScrollOffset2) * f / computeVerticalScrollRange);
                    holder.k = Math.min(i5, (i5 * i5) / computeVerticalScrollRange);
                }
                if (z) {
                    float f2 = i6;
                    holder.o = (int) ((f2 / 2.0f + computeHorizontalScrollOffset) * f2 / computeHorizontalScrollRange);
                    holder.n = Math.min(i6, (i6 * i6) / computeHorizontalScrollRange);
                }
                // A v of 0 or 1 leads to f(1). Any other value is left unchanged.
                int i7 = holder.v;
                if (i7 != 0) {
                    if (i7 != 1) {
                        return;
                    }
                    holder.f(1);
                    return;
                } else {
                    holder.f(1);
                    return;
                }
