package com.ixmelia.assistant;

import java.util.List;

import o7.a_2;

/**
 * Concrete subclass, so List<AppInfo> is recorded as the superclass type argument.
 */
class AppInfoListType2 extends a_2<List<AppInfo>> {
    public AppInfoListType2() {
    }
}
