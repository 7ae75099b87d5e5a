/*
 * Callback a suspended computation is resumed through, together with the context it runs in.
 */
package coroutines;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
