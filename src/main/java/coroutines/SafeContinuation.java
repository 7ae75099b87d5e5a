/*
 * Wraps a delegate continuation so that it is resumed at most once. The volatile result field is
 * the shared state, changed only by compare-and-set through RESULT_UPDATER. It starts at
 * COROUTINE_SUSPENDED. The first resumeWith swaps that to RESUMED and forwards the value. A stored
 * UNDECIDED state instead takes the value without forwarding. Context and caller frame both come
 * from the delegate.
 */
package coroutines;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import intrinsics.CoroutineSingletons;
import stack.CoroutineStackFrame;

public final class SafeContinuation implements Continuation, CoroutineStackFrame {
    /**
     * The updater lets compareAndSet work directly on the volatile result field; the name string
     * must match that field.
     */
    public static final AtomicReferenceFieldUpdater RESULT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");
    public final Continuation delegate;
    private volatile Object result;

    public SafeContinuation(Continuation continuation) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        this.delegate = continuation;
        this.result = coroutineSingletons;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        if (continuation instanceof CoroutineStackFrame) {
            // The delegate acts as the caller frame only when it is itself a stack frame;
            // otherwise there is none.
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    @Override
    public final void resumeWith(Object value) {
        while (true) {
            Object current = this.result;
            CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
            // In the UNDECIDED state, the value is stored in place of the marker and the delegate
            // is not called.
            if (current == undecided) {
                AtomicReferenceFieldUpdater updater = RESULT_UPDATER;
                do {
                    if (updater.compareAndSet(this, undecided, value)) {
                        return;
                    }
                } while (updater.get(this) == undecided);
            } else if (current == CoroutineSingletons.COROUTINE_SUSPENDED) {
                AtomicReferenceFieldUpdater updater = RESULT_UPDATER;
                CoroutineSingletons resumed = CoroutineSingletons.RESUMED;
                // Retry the outer loop if the state changed under us
                do {
                    // Winning the swap to RESUMED before calling the delegate means only one
                    // caller ever forwards a value; a later resumeWith sees RESUMED and throws.
                    if (updater.compareAndSet(this, current, resumed)) {
                        this.delegate.resumeWith(value);
                        return;
                    }
                } while (updater.get(this) == current);
            } else {
                // Any state other than the two markers, whether RESUMED or a stored value, means a
                // result was already delivered.
                throw new IllegalStateException("Already resumed");
            }
        }
    }

    public final String toString() {
        return "SafeContinuation for " + this.delegate;
    }
}
