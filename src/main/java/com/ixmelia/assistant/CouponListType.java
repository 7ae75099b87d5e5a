/*
 * Gson TypeToken capturing List<Coupon>, so a JSON array deserializes into coupons.
 */
package com.ixmelia.assistant;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class CouponListType extends TypeToken<List<Coupon>> {
    public CouponListType() {
    }
}
