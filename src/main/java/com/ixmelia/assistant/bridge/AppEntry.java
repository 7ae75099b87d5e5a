package com.ixmelia.assistant.bridge;

/**
 * One installed app (type 1) or watch face (type 2) as listed by the watch. id is the package
 * name or the face file name; tags is the joined tag text, or null.
 */
public final class AppEntry {
    public final int type;
    public final String id;
    public final String name;
    public final String version;
    public final long size;
    public final String details;
    public final String tags;
    public final boolean isCurrent;
    public final boolean preset;

    public AppEntry(int type, String id, String name, String version, long size, String details, String tags,
            boolean isCurrent, boolean preset) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.version = version;
        this.size = size;
        this.details = details;
        this.tags = tags;
        this.isCurrent = isCurrent;
        this.preset = preset;
    }
}
