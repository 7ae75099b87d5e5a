package api;

/**
 * Three values kept together as given. kind is the caller's tag for what they are.
 */
public final class DataTriple {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public DataTriple(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }
}
