package com.ixmelia.assistant;

import java.util.List;

class AppListTypeToken extends o7.a_2<List<AppInfo>> {
    public AppListTypeToken() {}
}
