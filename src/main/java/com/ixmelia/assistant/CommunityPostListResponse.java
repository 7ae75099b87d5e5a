package com.ixmelia.assistant;

import java.util.List;

/**
 * One page of column posts from /column/posts. The list may be null.
 */
public class CommunityPostListResponse {
    private List<CommunityPost> list;
    private int total;

    public final List<CommunityPost> getList() {
        return this.list;
    }

    public final int getTotal() {
        return this.total;
    }
}
