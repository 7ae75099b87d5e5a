// Set aside, not compiled: library roles (or Compose code Java cannot compile) of the merged class
// UpdateManager, which no app code constructs or calls and which cannot compile against the served libraries'
// public API (see README, "Parts not in the build"). Kept verbatim as they stood in the first commit.

// ---- first commit, lines 19-31
import async.AsyncCallable;
import async.ItemSink;
import collect.ListenerSet;
import com.bumptech.glide.d_2;
import core.Dispatch;
import core.Handle;
import core.Handles;
import defaults.Defaults;
import flow.ProgressState;
import geom.BidiRun;
import http.HeadersBuilder;
import http.RequestBody;
import http.UrlBuilder;

// ---- first commit, lines 34-39
import progress.PendingItem;
import progress.ProgressSource;
import state.Listener;
import state.StateCounter;
import task.TaskCallback;
import text.Strings;

// ---- first commit, lines 69-74
            case 3:
                /**
                 * The view field is only a lock object, context is the packed counter read by
                 * start and flushQueue, and helper and activity are two listener sets that
                 * flushQueue swaps.
                 */
                this.view = new Object();
                this.context = new StateCounter(0);
                this.helper = new ListenerSet();
                this.activity = new ListenerSet();
                return;

// ---- first commit, lines 501-585
    @Override // progress.ProgressSource
    public float getProgress() {
        return ((Number) ((ProgressState) this.helper).getValue()).floatValue();
    }

    /**
     * Returns Handles.COMPLETED at once when a failure is already stored; otherwise the listener
     * is added and reject runs only when this is the first addition since the last reset.
     */
    public Handle start(Listener resolve, AsyncCallable reject) {
        Ref.IntRef intRef = new Ref.IntRef();
        intRef.element = -1;
        boolean first;
        synchronized (this.view) {
            Throwable th = (Throwable) this.request;
            if (th != null) {
                resolve.onError(th);
                return Handles.COMPLETED;
            }
            // Bits 0-26 count additions, bits 27-30 hold the generation.
            StateCounter stateCounter = (StateCounter) this.context;
            int current;
            int next;
            do {
                // The counter is updated by compare-and-set so that it changes only when it still
                // holds the value just read.
                current = stateCounter.get();
                next = current + 1;
            } while (!stateCounter.compareAndSet(current, next));
            // 134217727 masks the low 27 bits. For example, current 1 << 27 (generation 1, count
            // 0) gives count 1, so first is true and the generation is 1.
            first = (134217727 & next) == 1;
            intRef.element = (next >>> 27) & 15;
            ((ListenerSet) this.helper).add(resolve);
        }
        // reject runs outside the lock, so a slow or failing call does not block other callers of
        // start.
        if (first && reject != null) {
            try {
                reject.call();
            } catch (Throwable th2) {
                synchronized (this.view) {
                    // Only the first failure is kept. Every waiting listener gets it, the set is
                    // emptied, and the count is reset while the generation advances.
                    if (((Throwable) this.request) == null) {
                        this.request = th2;
                        ListenerSet listenerSet = (ListenerSet) this.helper;
                        Object[] items = listenerSet.items;
                        int count = listenerSet.count;
                        for (int i = 0; i < count; i++) {
                            ((Listener) items[i]).onError(th2);
                        }
                        ((ListenerSet) this.helper).clear();
                        StateCounter stateCounter = (StateCounter) this.context;
                        int current;
                        do {
                            // The generation wraps within 4 bits: 15 becomes 0.
                            current = stateCounter.get();
                        } while (!stateCounter.compareAndSet(current, ((((current >>> 27) & 15) + 1) & 15) << 27));
                    }
                }
            }
        }
        // The handle gets the listener, this object and the generation in which the listener was
        // added.
        return new WatchBridgeDispatcher(new Dispatch(resolve, this, intRef, 3));
    }

    public void flushQueue(ItemSink sink) {
        synchronized (this.view) {
            ListenerSet listenerSet = (ListenerSet) this.helper;
            // The filled set is swapped out, so helper takes the empty one; the counter is reset,
            // so the next start counts as first again.
            this.helper = (ListenerSet) this.activity;
            this.activity = listenerSet;
            StateCounter stateCounter = (StateCounter) this.context;
            int current;
            do {
                current = stateCounter.get();
            } while (!stateCounter.compareAndSet(current, ((((current >>> 27) & 15) + 1) & 15) << 27));
            int count = listenerSet.count;
            for (int i = 0; i < count; i++) {
                sink.accept(listenerSet.get(i));
            }
            // The drained set is emptied, so it is empty when the next swap makes it helper again.
            listenerSet.clear();
        }
    }
