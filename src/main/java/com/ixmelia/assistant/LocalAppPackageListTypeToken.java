package com.ixmelia.assistant;

import java.util.List;

/**
 * The subclass records List<LocalAppPackage> as its generic superclass type, which reflection can
 * read.
 */
class LocalAppPackageListTypeToken extends o7.a_2<List<LocalAppPackage>> {
    public LocalAppPackageListTypeToken() {}
}
