/*
 * One ResultCallback serves two kinds of request from the publish screen, selected by type. With
 * type 0, a result toasts success and finishes the activity, and a message toasts the failure
 * text. With any other type, a result stores the response's list as the activity's tags, and a
 * message resets tags to an empty list, so tags is never set to null here.
 */
package com.ixmelia.assistant;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class PostPublishCallback implements ResultCallback {
    public final PostPublishActivity activity;

    @Override
    public final void onMessage(String message) {
        switch (type) {
            case 0:
                // The server's message is appended to a fixed failure prefix.
                String text = "发布失败: " + message;
                Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
                return;

            default:
                PostPublishActivity publishActivity = this.activity;
                publishActivity.tags = new ArrayList<>();
        }
    }

    @Override
    public final void onResult(Object result) {
        switch (type) {
            case 0:
                Activity publishActivity = this.activity;

                Toast.makeText(publishActivity, "发布成功", Toast.LENGTH_SHORT).show();
                publishActivity.finish();
                return;

            default:
                AppListResponse response = (AppListResponse) result;
                List list;
                // A null response or null list is replaced by an empty list.
                if (response != null && response.getList() != null) {
                    list = response.getList();
                } else {
                    list = new ArrayList<>();
                }

                activity.tags = list;
        }
    }

    /**
     * Fixed at construction: 0 for the publish request, any other value for loading tags.
     */
    public final int type;

    public PostPublishCallback(PostPublishActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}
