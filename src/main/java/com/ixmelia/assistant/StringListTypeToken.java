package com.ixmelia.assistant;

import java.util.List;

// Type token for List<String>.
class StringListTypeToken extends com.google.gson.reflect.TypeToken<List<String>> {
}
