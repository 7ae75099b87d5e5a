/*
 * Kotlin coroutine context with no elements, used through the single INSTANCE. fold returns the
 * initial value untouched, plus returns the other context, get finds nothing and minusKey returns
 * itself. Each method taking a context or key rejects null through
 * Intrinsics.checkNotNullParameter.
 */
package coroutines;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public final Object fold(Object obj, Function2 operation) {
        return obj;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    /**
     * A fixed hash fits equality by identity, since readResolve keeps a single instance.
     */
    public final int hashCode() {
        return 0;
    }

    /**
     * Deserialization is redirected to INSTANCE, so a serialized copy never creates a second empty
     * context.
     */
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public final Element get(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }
}
