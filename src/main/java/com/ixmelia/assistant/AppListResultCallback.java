package com.ixmelia.assistant;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the three joined requests of the "获取" button (the bound devices): the answer goes to
 * slot 0 of results, a failure message to slot 0 of errors (with an empty list), and either way
 * the shared counter advances and the join task runs.
 */
public final class AppListResultCallback implements ResultCallback {
    public final List[] results;
    public final int[] counter;
    public final BackgroundTask join;
    public final String[] errors;

    public AppListResultCallback(List[] results, int[] counter, BackgroundTask join, String[] errors) {
        this.results = results;
        this.counter = counter;
        this.join = join;
        this.errors = errors;
    }

    @Override
    public final void onResult(Object result) {
        List list = (List) result;
        this.results[0] = list != null ? list : new ArrayList<>();
        this.counter[0] = this.counter[0] + 1;
        this.join.run();
    }

    @Override
    public final void onMessage(String message) {
        this.errors[0] = message;
        this.results[0] = new ArrayList<>();
        this.counter[0] = this.counter[0] + 1;
        this.join.run();
    }
}
