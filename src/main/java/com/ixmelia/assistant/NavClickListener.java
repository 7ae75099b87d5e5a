/*
 * Click handler for ProfileFragment controls, chosen by action. Every action first runs pressScale
 * on the clicked view. Actions 0, 1, 4, 6 and 7 open settings, help, points centre or device
 * screens. Action 5 opens the points centre with a tab extra. Action 2 clears the stored session
 * and restarts at login. Action 3 runs a check-in request through the fragment's repository. Any
 * other value opens the order list.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

public final class NavClickListener implements View.OnClickListener {
    public final int action;
    public final ProfileFragment host;
    public NavClickListener(ProfileFragment profileFragment, int i) {
        this.action = i;
        this.host = profileFragment;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ProfileFragment.pressScale(view);
                androidx.fragment.app.Fragment activityHost = this.host;
                activityHost.startActivity(new Intent(activityHost.getActivity(), GeneralSettingsActivity.class));
                return;
            case 1:
                ProfileFragment.pressScale(view);
                androidx.fragment.app.Fragment activityHost2 = this.host;
                activityHost2.startActivity(new Intent(activityHost2.getActivity(), HelpFeedbackActivity.class));
                return;
            case 2:
                ProfileFragment.pressScale(view);
                ProfileFragment profileFragment = this.host;
                ((SharedPreferences)profileFragment.userSession.target).edit().remove("token").remove("user_info").remove("background_url").apply();
                Context context = profileFragment.requireContext();
                Intent intent = new Intent(context, LoginActivity.class);
                // The value is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK (0x10000000 +
                // 0x8000), so the login screen starts in a fresh task with earlier activities
                // cleared.
                intent.setFlags(268468224);
                profileFragment.startActivity(intent);
                // getActivity() is null when the fragment is detached, so finish is called only
                // while it is attached.
                if (profileFragment.getActivity() != null) {
                    profileFragment.getActivity().finish();
                    return;
                }
                return;
            case 3:
                ProfileFragment.pressScale(view);
                ProfileFragment profileFragment2 = this.host;
                // Without a token, only a toast is shown and no request is queued.
                if (!profileFragment2.userSession.hasToken()) {
                    Toast.makeText(profileFragment2.getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The button is disabled and shows in-progress text before task code 7 is
                    // queued. Nothing in this listener re-enables it; the result goes to
                    // ProfileLoadCallback in mode 4.
                    profileFragment2.checkInButton.setEnabled(false);
                    profileFragment2.checkInButton.setText("签到中...");
                    ApiService apiClient = profileFragment2.profileRepository;
                    apiClient.executor.execute(new ExecutorTask(apiClient, new ProfileLoadCallback(profileFragment2, 4), 7));
                    return;
                }
            case 4:
                ProfileFragment.pressScale(view);
                androidx.fragment.app.Fragment activityHost3 = this.host;
                activityHost3.startActivity(new Intent(activityHost3.getActivity(), PointsCenterActivity.class));
                return;
            case 5:
                ProfileFragment.pressScale(view);
                androidx.fragment.app.Fragment activityHost4 = this.host;
                Intent intent2 = new Intent(activityHost4.getActivity(), PointsCenterActivity.class);
                // This differs from actions 4 and 6 only by the int extra "tab" set to 1.
                intent2.putExtra("tab", 1);
                activityHost4.startActivity(intent2);
                return;
            case 6:
                ProfileFragment.pressScale(view);
                androidx.fragment.app.Fragment activityHost5 = this.host;
                activityHost5.startActivity(new Intent(activityHost5.getActivity(), PointsCenterActivity.class));
                return;
            case 7:
                ProfileFragment.pressScale(view);
                androidx.fragment.app.Fragment activityHost6 = this.host;
                activityHost6.startActivity(new Intent(activityHost6.getActivity(), DeviceManageActivity.class));
                return;
            // Covers action 8 and every other value not matched above.
            default:
                ProfileFragment.pressScale(view);
                androidx.fragment.app.Fragment activityHost7 = this.host;
                activityHost7.startActivity(new Intent(activityHost7.getActivity(), OrderListActivity.class));
                return;
        }
    }
}
