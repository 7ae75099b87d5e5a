/*
 * Package-local coroutine context contract: fold over the elements, combine with another context,
 * and look up or remove an element by key.
 */
package coroutines;

import functions.BiFunction;

public interface CoroutineContext {
    Object fold(Object obj, BiFunction operation);

    CoroutineContext plus(CoroutineContext context);

    Element get(Key key);

    CoroutineContext minusKey(Key key);
}
