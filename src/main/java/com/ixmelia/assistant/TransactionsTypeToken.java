package com.ixmelia.assistant;

import java.util.List;

/**
 * The subclass keeps List<PointsTransaction> in its generic superclass signature, readable at
 * runtime.
 */
class TransactionsTypeToken extends o7.a_2<List<PointsTransaction>> {
    public TransactionsTypeToken() {
    }
}
