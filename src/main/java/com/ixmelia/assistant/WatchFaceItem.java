package com.ixmelia.assistant;

/**
 * One watch frame for the face preview: the tab title, the label under the preview, the shell
 * drawable, and the screen's place in the 240 x 342 dp stage (left, top, width, height and corner
 * radius, all in dp).
 */
public final class WatchFaceItem {
    public final String title;
    public final String label;
    public final int shellResId;
    public final int viewportLeft;
    public final int viewportTop;
    public final int viewportWidth;
    public final int viewportHeight;
    public final int cornerRadius;

    public WatchFaceItem(String title, String label, int shellResId, int viewportLeft, int viewportTop, int viewportWidth, int viewportHeight, int cornerRadius) {
        this.title = title;
        this.label = label;
        this.shellResId = shellResId;
        this.viewportLeft = viewportLeft;
        this.viewportTop = viewportTop;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.cornerRadius = cornerRadius;
    }
}
