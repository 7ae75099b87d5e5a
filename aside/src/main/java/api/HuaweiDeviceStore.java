// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// HuaweiDeviceStore, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 9-14
import a5.c0_2;
import a5.l_2;
import a5.o_2;
import a5.p_2;
import a5.q_2;
import a5.u_2;

// ---- first commit, lines 72-75
import e5.a0_2;
import e5.r_2;
import e5.s_2;
import e5.x_2;

// ---- first commit, lines 152-173
    @Override
    public boolean a(View view) {
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.target;
        boolean ok = behavior.r(view);
        if (ok) {
            int direction;
            if (view.getLayoutDirection() == 1) {
                direction = 1;
            } else {
                direction = 0;
            }
            int swipeDirection = behavior.d;
            // Layout direction 1 is right-to-left. The view moves left by its width when
            // behavior.d is 0 under right-to-left or 1 under left-to-right; in every other case it
            // moves right.
            int offset = swipeDirection == 0 && direction != 0 || swipeDirection == 1 && direction == 0 ? -view.getWidth() : view.getWidth();
            view.offsetLeftAndRight(offset);
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }

// ---- first commit, lines 178-191
    @Override
    public Object h() {
        switch (this.kind) {
            case 2: {
                o_2 factory = (o_2) this.target;
                return new l_2((p_2) factory.c, (v5.b_2) factory.d);
            }
            default: {
                g3_2 factory = (g3_2) this.target;
                return new u_2((d5.e_2) factory.a, (d5.e_2) factory.b, (d5.e_2) factory.c, (d5.e_2) factory.d, (q_2) factory.e,
                        (q_2) factory.f, (v5.b_2) factory.g);
            }
        }
    }

// ---- first commit, lines 326-329
    public HuaweiDeviceStore(c0_2 source) {
        this.kind = 7;
        this.target = Collections.unmodifiableMap(new HashMap<>(source.a));
    }

// ---- first commit, lines 358-366
    @Override
    public r_2 d(x_2 factory) {
        switch (this.kind) {
            case 24:
                return new e5.c_2(1, (a0_2) this.target);
            default:
                return new f5.a_2((HuaweiDeviceStore) this.target);
        }
    }

// ---- first commit, lines 376-384
    public w2_2 getLoadedState() {
        k emojiCompat = k.a();
        if (emojiCompat.b() == 1) {
            return new e2.k(true);
        }
        e0.l1_2 state = t_2.o(Boolean.FALSE);
        emojiCompat.g(new e2.g_2(state, this));
        return state;
    }
