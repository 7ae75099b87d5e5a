/*
 * Answer to an update check: the hasUpdate flag and the update record, read through isHasUpdate
 * and getUpdate.
 */
package com.ixmelia.assistant;

public class AppUpdateResponse {
    private boolean hasUpdate;
    private AppUpdateInfo update;

    public AppUpdateInfo getUpdate() {
        return this.update;
    }

    public boolean isHasUpdate() {
        return this.hasUpdate;
    }
}
