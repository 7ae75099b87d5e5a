package com.ixmelia.assistant;

import java.util.List;

/**
 * Subclass that fixes the type argument to List<AppInfo>. It adds no members.
 */
class AppInfoListType extends o7.a_2<List<AppInfo>> {
    public AppInfoListType() {}
}
