package com.ixmelia.assistant.bridge;

import app.watch.WatchBridgeDispatcher;

/**
 * The process-wide bridge holder: the registry of known watches and the native bridge, made on
 * first initBridge.
 */
public final class AssistantConstants {
    public static final WatchBridgeDispatcher defaultHolder = new WatchBridgeDispatcher();
}
