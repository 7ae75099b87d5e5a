package com.ixmelia.assistant;

import java.util.List;

/** Type token for a list of conversation items. */
class ConversationListType extends o7.a_2<List<ConversationItem>> {
    /**
     * Subclassing records List<ConversationItem> as the generic superclass, which can be read at
     * runtime.
     */
    public ConversationListType() {}
}
