package com.ixmelia.assistant;

import java.util.List;

// Type token for List<String>.
class StringListTypeToken extends o7.a_2<List<String>> {
}
