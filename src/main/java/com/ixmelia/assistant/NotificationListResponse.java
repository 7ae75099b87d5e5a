package com.ixmelia.assistant;

import java.util.List;

/**
 * The user's notifications from /message/notifications. The list may be null.
 */
public class NotificationListResponse {
    private List<NotificationItem> list;

    public final List<NotificationItem> getList() {
        return this.list;
    }
}
