package com.ixmelia.assistant;

import java.util.List;

/** Type token for a list of conversation items. */
class ConversationListType extends com.google.gson.reflect.TypeToken<List<ConversationItem>> {
    /**
     * Subclassing records List<ConversationItem> as the generic superclass, which can be read at
     * runtime.
     */
    public ConversationListType() {}
}
