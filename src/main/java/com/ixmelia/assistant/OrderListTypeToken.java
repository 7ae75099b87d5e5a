/*
 * Captures List<Order> as a Gson TypeToken, so the element type is kept despite erasure.
 */
package com.ixmelia.assistant;

import java.util.List;

class OrderListTypeToken extends com.google.gson.reflect.TypeToken<List<Order>> {
    public OrderListTypeToken() {
    }
}
