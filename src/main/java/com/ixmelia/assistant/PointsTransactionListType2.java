package com.ixmelia.assistant;

import java.util.List;

/**
 * The concrete type argument is kept in the generic superclass, where it survives erasure.
 */
class PointsTransactionListType2 extends o7.a_2<List<PointsTransaction>> {
    public PointsTransactionListType2() {
    }
}
