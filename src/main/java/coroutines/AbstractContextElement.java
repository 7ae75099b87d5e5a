package coroutines;

import com.bumptech.glide.c_2;
import functions.BiFunction;

public abstract class AbstractContextElement implements Element {
    public final Key key;

    public AbstractContextElement(Key key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object obj, BiFunction operation) {
        // A single element folds by applying the operation once, with the accumulator first and
        // this element second.
        return operation.apply(obj, this);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        // The result depends only on this element and the other context, so plus never changes
        // this element.
        return c_2.Z(this, context);
    }

    @Override
    public final Key getKey() {
        return this.key;
    }

    @Override
    public Element get(Key key) {
        return c_2.v(this, key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return c_2.T(this, key);
    }
}
