package com.ixmelia.assistant;

import java.util.List;

/**
 * Banner 列表的类型标记
 */
class BannerListTypeToken extends com.google.gson.reflect.TypeToken<List<Banner>> {}
