/*
 * Opens an author's social profile through an ACTION_VIEW intent started from the profile
 * activity. Mode 0 uses the binding's own profile URL, and any other mode builds a space URL from
 * the binding's external id.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class SocialLinkClickListener implements View.OnClickListener {
    public final int mode;
    public final AuthorPublicProfile.SocialBinding binding;
    public final AuthorProfileActivity activity;

    public SocialLinkClickListener(AuthorProfileActivity activity, AuthorPublicProfile.SocialBinding binding, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.binding = binding;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        AuthorPublicProfile.SocialBinding binding = this.binding;
        Context context = this.activity;
        switch (mode) {
            case 0: {
                int flag = AuthorProfileActivity.DEFAULT_FLAG;
                // The profile URL must be non-null, because Uri.parse rejects null. An empty or
                // malformed URL can still fail when the activity starts.
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(binding.getProfileUrl())));
                return;
            }
            default: {
                int flag = AuthorProfileActivity.DEFAULT_FLAG;
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://space.bilibili.com/" + binding.getExternalId())));
                return;
            }
        }
    }
}
