// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// MultiCallback, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 96-119
    public final void removeFirstMatch() {
        l8.e_2 listener = (l8.e_2) this.target;
        // Under the lock a new list is built and the reference swapped, so anyone holding the old
        // list never sees it change. Only the first equal entry is dropped, and later duplicates
        // stay.
        synchronized (q0.o_2.c) {
            Object current = q0.o_2.h;
            ArrayList list = new ArrayList<>(z7.l_2.Z((Iterable) current));
            Iterator iterator = ((Iterable) current).iterator();
            boolean removed = false;
            while (iterator.hasNext()) {
                Object item = iterator.next();
                boolean keep = true;
                if (!removed && m8.g_2.a(item, listener)) {
                    removed = true;
                    keep = false;
                }
                if (keep) {
                    list.add(item);
                }
            }
            q0.o_2.h = list;
        }
    }

// ---- first commit, lines 192-196
    @Override
    public final void onCancel() {
        u3.t0_2 operation = (u3.t0_2) this.target;
        operation.a();
    }
