package com.ixmelia.assistant;

import reflection.GenericTypeHolder;

import java.util.List;

class PurchasedAppListToken extends GenericTypeHolder<List<PurchasedApp>> {
    public PurchasedAppListToken() {
    }
}
