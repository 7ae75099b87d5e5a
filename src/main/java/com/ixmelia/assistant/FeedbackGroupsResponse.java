/*
 * Wraps the feedback group list, which is returned as a raw List and is null unless the field was
 * set.
 */
package com.ixmelia.assistant;

import java.util.List;

public class FeedbackGroupsResponse {

    private List<FeedbackGroup> groups;
    private String updated_at;
    private int cache_ttl_seconds;

    public final List getGroups() {
        return groups;
    }
}
