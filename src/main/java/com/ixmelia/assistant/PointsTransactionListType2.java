/*
 * Gson type token that keeps the List<PointsTransaction> element type for parsing.
 */
package com.ixmelia.assistant;

import java.util.List;

class PointsTransactionListType2 extends com.google.gson.reflect.TypeToken<List<PointsTransaction>> {
    public PointsTransactionListType2() {
    }
}
