/*
 * Gson type token capturing List<PointsTransaction> for deserializing a JSON array of
 * transactions.
 */
package com.ixmelia.assistant;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** @noinspection unused*/
class PointsTransactionListType3 extends TypeToken<List<PointsTransaction>> {
    public PointsTransactionListType3() {}
}
