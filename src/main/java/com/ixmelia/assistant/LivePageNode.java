/*
 * Wraps one named RenderNode whose drawing is not clipped to its bounds, so content may draw
 * outside them.
 */
package com.ixmelia.assistant;

import android.graphics.RenderNode;

public final class LivePageNode {

    public final RenderNode node;

    public LivePageNode() {
        RenderNode renderNode = new RenderNode("Watchassistant live page");
        renderNode.setClipToBounds(false);
        this.node = renderNode;
    }
}
