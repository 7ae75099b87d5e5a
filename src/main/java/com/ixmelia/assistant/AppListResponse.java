/*
 * Paged list of AppInfo entries with total, page, limit and page-count fields. setDefaultLimit and
 * resetTotalPages take no arguments and set fixed values: a limit of 100 and a single page.
 */
package com.ixmelia.assistant;

import java.util.List;

public class AppListResponse {

    private List<AppInfo> list;
    private int total;
    private int page;
    private int limit;
    private int totalPages;

    public AppListResponse() {}

    public AppListResponse(int i) {}

    public List<AppInfo> getList() {
        return this.list;
    }

    public int getTotalPages() {
        return this.totalPages;
    }

    public void setDefaultLimit() {
        this.limit = 100;
    }

    public void setList(List<AppInfo> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void resetTotalPages() {
        this.totalPages = 1;
    }
}
