package api;

/**
 * A watch face theme read from a theme zip: its title and version from description.xml, the face
 * binary and the generated file id.
 */
public final class ThemeData {
    public final Object title;
    public final Object version;
    public final Object data;
    public final Object id;

    public ThemeData(Object title, Object version, Object data, Object id) {
        this.title = title;
        this.version = version;
        this.data = data;
        this.id = id;
    }
}
