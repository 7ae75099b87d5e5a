/*
 * Gson type token capturing List<PointsTransaction> for deserializing JSON arrays.
 */
package com.ixmelia.assistant;

import java.util.List;

class PointsTransactionListType extends com.google.gson.reflect.TypeToken<List<PointsTransaction>> {
    public PointsTransactionListType() {}
}
