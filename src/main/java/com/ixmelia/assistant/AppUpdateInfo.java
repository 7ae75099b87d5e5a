/*
 * Model of one released app update. getIdentity gives a key for the release, using the id when
 * there is one.
 */
package com.ixmelia.assistant;

public class AppUpdateInfo {
    private int id;
    private String version;
    private String updateContent;
    private String fileName;
    private String filePath;
    private String createdAt;

    public static String encodePart(String value) {
        // The length prefix keeps concatenated parts unambiguous: "1.2" becomes "3:1.2". Null is
        // treated as empty, so both give "0:".
        String safeValue = value == null ? "" : value;
        return safeValue.length() + ":" + safeValue;
    }

    public String getIdentity() {
        // A positive id wins. Otherwise, for example, version "1.2" with createdAt and filePath
        // null gives "release:3:1.20:0:".
        if (this.id > 0) {
            return "id:" + this.id;
        }

        return "release:" + encodePart(this.version) + encodePart(this.createdAt) + encodePart(this.filePath);
    }

    public String getUpdateContent() {
        return this.updateContent;
    }

    public String getVersion() {
        return this.version;
    }
}
