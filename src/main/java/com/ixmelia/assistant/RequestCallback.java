/*
 * Callback contract for requests that report raw text content, completion and text messages.
 */
package com.ixmelia.assistant;

public interface RequestCallback {
        void onSuccess(String rawContent);

        void onFinish();

        void onMessage(String message);
    }
