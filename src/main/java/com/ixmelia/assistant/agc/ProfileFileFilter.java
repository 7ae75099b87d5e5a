/*
 * Filename filter that accepts names ending in ".p7b" in any case, such as "A.P7B", and rejects a
 * null name.
 */
package com.ixmelia.assistant.agc;

import java.io.File;
import java.io.FilenameFilter;

public final class ProfileFileFilter implements FilenameFilter {

    @Override
    public final boolean accept(File file, String name) {
        boolean result;
        if ((name == null) || (!name.toLowerCase().endsWith(".p7b"))) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }
}
