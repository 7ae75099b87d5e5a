/*
 * Handles clicks on the author profile screen in one of two roles picked by mode. Mode 0 closes
 * the activity. Any other mode reads uid, session, followButton, profile and loader from the
 * owning activity and queues one of two ApiRequestTask kinds on the loader's executor, together
 * with a PostDetailCallback that carries the followed flag seen at click time.
 */
package com.ixmelia.assistant;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public final class AuthorProfileClickListener implements View.OnClickListener {

    public final AuthorProfileActivity activity;
    /**
     * 0 selects finish(); every other value selects the follow request path.
     */
    public final int mode;

    public AuthorProfileClickListener(AuthorProfileActivity authorProfileActivity, int i) {
        this.mode = i;
        this.activity = authorProfileActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                return;
            default:
                AuthorProfileActivity armorProfileActivity = this.activity;
                // With no uid there is no target, so the click is ignored and the button is left
                // as it was.
                if (TextUtils.isEmpty(armorProfileActivity.uid)) {
                    return;
                }
                // Without a token, a toast is shown and nothing is queued, so the button stays
                // enabled.
                if (!armorProfileActivity.session.hasToken()) {
                    Toast.makeText(armorProfileActivity, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled before the request is queued so that further taps are
                // ignored while it is pending. A null button is skipped.
                View view2 = armorProfileActivity.followButton;
                if (view2 != null) {
                    view2.setEnabled(false);
                }
                AuthorPublicProfile authorPublicProfile = armorProfileActivity.profile;
                // A null profile counts as not followed, so it leads to the kind 6 task.
                boolean z2 = authorPublicProfile != null && authorPublicProfile.isFollowed();
                // The callback gets the pre-click followed flag z2, so it knows which of the two
                // requests it is answering.
                PostDetailCallback armorProfileActivityCallback = new PostDetailCallback(armorProfileActivity, z2, 2);
                if (z2) {
                    ApiService apiClient = armorProfileActivity.loader;
                    String str = armorProfileActivity.uid;
                    apiClient.executor.execute(new ApiRequestTask(apiClient, armorProfileActivityCallback, str, 4));
                    return;
                }
                ApiService apiClient2 = armorProfileActivity.loader;
                String str2 = armorProfileActivity.uid;
                apiClient2.executor.execute(new ApiRequestTask(apiClient2, armorProfileActivityCallback, str2, 6));
                return;
        }
    }
}
