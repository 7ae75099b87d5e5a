package install;

/**
 * What WatchfaceParser found in a package: type 1 an app package, 2 a watch face, 3 nothing
 * installable. name is the bundle name or the face title, data the bytes to upload, fileName the
 * name the upload is sent under, source the file as read.
 */
public final class InstallResult {
    public final int type;
    public final String name;
    public final byte[] data;
    public final String fileName;
    public final byte[] source;

    public InstallResult(int type, String name, byte[] data, String fileName, byte[] source) {
        this.type = type;
        this.name = name;
        this.data = data;
        this.fileName = fileName;
        this.source = source;
    }
}
