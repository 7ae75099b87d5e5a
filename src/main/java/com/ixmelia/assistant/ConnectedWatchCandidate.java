package com.ixmelia.assistant;

/**
 * One row of the "add from a connected watch" picker: the watch's name, the matched model's code
 * and name, its UDID, whether it can be added, and the status line shown when it cannot.
 */
public final class ConnectedWatchCandidate {
    public final String name;
    public final String model;
    public final String modelName;
    public final String uid;
    public final boolean enabled;
    public final String statusText;

    public ConnectedWatchCandidate(String name, String model, String modelName, String uid, boolean enabled, String statusText) {
        this.name = name;
        this.model = model;
        this.modelName = modelName;
        this.uid = uid;
        this.enabled = enabled;
        this.statusText = statusText;
    }
}
