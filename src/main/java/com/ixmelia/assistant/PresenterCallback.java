/*
 * Receives request outcomes for a MessageFragment and writes them into the fragment or its
 * MainActivity, chosen by variant: 0 for notifications, 1 for the message summary, anything else
 * for conversations. onMessage ignores its text and stores an empty list or a null summary, while
 * onResult stores the delivered object. Both routes then redraw and call onLoadFinished in the
 * same way. Nothing changes once the fragment is no longer added.
 */
package com.ixmelia.assistant;

import java.util.Collections;
import java.util.List;

public final class PresenterCallback implements ResultCallback {

    public final int variant;
    public final MessageFragment owner;

    public PresenterCallback(MessageFragment fragment, int variantIndex) {
        this.variant = variantIndex;
        this.owner = fragment;
    }

    @Override
    public final void onMessage(String message) {
        switch (variant) {
            case 0: {
                MessageFragment fragment = this.owner;
                // isAdded guards every branch, so a callback arriving after the fragment is
                // detached updates nothing, not even the loading state.
                if (fragment.isAdded()) {
                    fragment.notifications = Collections.emptyList();
                    MessageFragment.renderList(fragment);
                    MessageFragment.updateLikesAndFollowsBadges(fragment);
                    MessageFragment.updateCommentsBadge(fragment);
                    MessageFragment.onLoadFinished(fragment);
                }
                break;
            }
            case 1: {
                MessageFragment fragment = this.owner;
                if (fragment.isAdded()) {
                    // Summary state lives on MainActivity; under any other host activity only
                    // onLoadFinished runs.
                    if (fragment.getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) fragment.getActivity();
                        // The request id and timestamp advance on this path exactly as on success,
                        // and the stored summary becomes null, so applySummary must accept null.
                        mainActivity.summaryRequestId = mainActivity.summaryRequestId + 1;
                        mainActivity.messageSummary = null;
                        mainActivity.lastSummaryTime = System.currentTimeMillis();
                        mainActivity.applySummary(null);
                    }
                    MessageFragment.onLoadFinished(fragment);
                }
                break;
            }
            default: {
                MessageFragment fragment = this.owner;
                if (fragment.isAdded()) {
                    fragment.conversations = Collections.emptyList();
                    MessageFragment.renderList(fragment);
                    MessageFragment.onLoadFinished(fragment);
                }
                break;
            }
        }
    }

    @Override
    public final void onResult(Object obj) {
        switch (variant) {
            case 0: {
                // obj must match this variant's type (NotificationListResponse, MessageSummary or
                // List); any other type throws ClassCastException here, before the isAdded check.
                // A null passes the cast.
                NotificationListResponse response = (NotificationListResponse) obj;
                MessageFragment fragment = this.owner;
                if (fragment.isAdded()) {
                    // A null response and a null list both become an empty list, so renderList
                    // never receives null from this branch.
                    fragment.notifications = (response != null && response.getList() != null) ? response.getList() : Collections.emptyList();
                    MessageFragment.renderList(fragment);
                    MessageFragment.updateLikesAndFollowsBadges(fragment);
                    MessageFragment.updateCommentsBadge(fragment);
                    MessageFragment.onLoadFinished(fragment);
                }
                break;
            }
            case 1: {
                MessageSummary summary = (MessageSummary) obj;
                MessageFragment fragment = this.owner;
                if (fragment.isAdded()) {
                    if (fragment.getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) fragment.getActivity();
                        mainActivity.summaryRequestId = mainActivity.summaryRequestId + 1;
                        mainActivity.messageSummary = summary;
                        mainActivity.lastSummaryTime = System.currentTimeMillis();
                        mainActivity.applySummary(summary);
                    }
                    MessageFragment.onLoadFinished(fragment);
                }
                break;
            }
            default: {
                List conversations = (List) obj;
                MessageFragment fragment = this.owner;
                if (fragment.isAdded()) {
                    fragment.conversations = conversations == null ? Collections.emptyList() : conversations;
                    MessageFragment.renderList(fragment);
                    MessageFragment.onLoadFinished(fragment);
                }
                break;
            }
        }
    }

}
