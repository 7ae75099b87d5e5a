/*
 * Captures List<PointsTransaction> as a full generic type, so Gson can deserialize into that list
 * despite erasure.
 */
package com.ixmelia.assistant;

import java.util.List;

class TransactionsTypeToken extends com.google.gson.reflect.TypeToken<List<PointsTransaction>> {
    public TransactionsTypeToken() {
    }
}
