/*
 * Handles taps for cards, buttons and dialog options across many screens, with caseId deciding how
 * target and argument are cast and which branch runs. Most branches open a detail, profile or
 * thread screen and pass ids and display fields as intent extras. The others copy a device uid,
 * open a join link, dismiss a dialog, save a remark, fill the message input, delete a cached
 * package, switch the post tab, or build an action dialog for a device item. A target or argument
 * of the wrong type fails with ClassCastException at click time. Any caseId outside 0 to 16 runs
 * the watch-face branch.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelia.assistant.bridge.AppEntry;

import java.util.ArrayList;
import java.util.HashMap;

/** Shared click listener; {@code caseId} selects which screen action runs for {@code target} and {@code argument}. */
public final class DispatchingClickListener implements View.OnClickListener {

    public final int caseId;
    public final Object target;
    public final Object argument;

    public DispatchingClickListener(Object target, int caseId, Object argument) {
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        int caseId = this.caseId;
        Object target = this.target;
        Object argument = this.argument;
        switch (caseId) {
            case 0: {
                ItemAdapter adapter = (ItemAdapter) target;
                AppInfo app = (AppInfo) argument;
                // The adapter's holder is cast to RefreshCallback, and a null holder makes the tap
                // do nothing. Otherwise eleven AppInfo fields go into the intent, and
                // overridePendingTransition(0, 0) turns off the switch animation.
                RefreshCallback onAppClickListener = (RefreshCallback) adapter.holder;
                if (onAppClickListener != null) {
                    androidx.fragment.app.Fragment fragmentHost = onAppClickListener.host;
                    HashMap hashMap = AppStoreFragment.CACHE;
                    Context context = fragmentHost.requireContext();
                    Intent intent = new Intent(context, AppDetailActivity.class);
                    intent.putExtra("app_id", app.getId());
                    intent.putExtra("app_name", app.getName());
                    intent.putExtra("app_icon", app.getIcon());
                    intent.putExtra("app_category", app.getCategory());
                    intent.putExtra("app_developer", app.getDeveloper());
                    intent.putExtra("app_version", app.getVersion());
                    intent.putExtra("app_size", app.getSize());
                    intent.putExtra("app_description", app.getDescription());
                    intent.putExtra("app_rating", app.getRating());
                    intent.putExtra("app_downloads", app.getDownloads());
                    intent.putExtra("app_views", app.getViews());
                    fragmentHost.startActivity(intent);
                    fragmentHost.requireActivity().overridePendingTransition(0, 0);
                    break;
                }
                break;
            }
            case 1: {
                AuthorProfileActivity activity = (AuthorProfileActivity) target;
                AuthorPublicProfile.AuthorColumn column = (AuthorPublicProfile.AuthorColumn) argument;
                int flag = AuthorProfileActivity.DEFAULT_FLAG;
                // Opens the column's post, passing its id as postId.
                Intent intent = new Intent(activity, PostDetailActivity.class);
                intent.putExtra("postId", column.getId());
                activity.startActivity(intent);
                break;
            }
            case 2: {
                AuthorProfileActivity activity = (AuthorProfileActivity) target;
                AuthorPublicProfile.AuthorWork work = (AuthorPublicProfile.AuthorWork) argument;
                int flag = AuthorProfileActivity.DEFAULT_FLAG;
                // Only kind "watch_face" opens the watch face screen with watch_face_id; every
                // other kind, null included, opens the app screen with app_id.
                boolean isWatchFace = "watch_face".equals(work.getKind());
                Intent intent;
                if (isWatchFace) {
                    intent = new Intent(activity, WatchFaceDetailActivity.class);
                    intent.putExtra("watch_face_id", work.getId());
                } else {
                    intent = new Intent(activity, AppDetailActivity.class);
                    intent.putExtra("app_id", work.getId());
                }
                activity.startActivity(intent);
                break;
            }
            case 3: {
                CommentAdapter adapter = (CommentAdapter) target;
                CommunityAuthor author = (CommunityAuthor) argument;
                Context context = adapter.activity;
                // A null author makes the tap a no-op; otherwise the profile opens from the
                // adapter's activity with uid, nickname and avatar.
                if (author != null) {
                    Intent intent = new Intent(context, AuthorProfileActivity.class);
                    intent.putExtra("uid", author.getUid());
                    intent.putExtra("name", author.getNickname());
                    intent.putExtra("avatar", author.getAvatar());
                    context.startActivity(intent);
                    break;
                }
                break;
            }
            case 4: {
                GadgetFragment deviceFragment = (GadgetFragment) target;
                String uid = (String) argument;
                // Copying requires isAdded() to hold and a uid that differs from the
                // gadg_uid_unavailable text, so that text itself is never copied. If there is no
                // clipboard service, the click ends without a toast.
                if (deviceFragment.isAdded() && !TextUtils.equals(uid, deviceFragment.getString(R.string.gadg_uid_unavailable))) {
                    ClipboardManager clipboard = deviceFragment.requireContext().getSystemService(ClipboardManager.class);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("device_uid", uid));
                        Toast.makeText(deviceFragment.requireContext(), R.string.gadg_uid_copied, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            }
            case 5: {
                HelpFeedbackActivity activity = (HelpFeedbackActivity) target;
                FeedbackGroup group = (FeedbackGroup) argument;
                HelpFeedbackActivity.animatePress(view);
                // A null group is treated the same as a group with no join URL.
                String url = group != null ? group.getJoinUrl() : null;
                boolean launchFailed = true;
                // A blank or whitespace-only URL goes straight to the fallback. A URL that opens
                // returns at once and skips both toasts. A launch that throws, for example when no
                // app handles the link, drops to the fallback.
                if (url != null && !url.trim().isEmpty()) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return;
                    } catch (Exception e) {
                        // Fall back to the QQ link below
                    }
                }
                // launchFailed starts true and is cleared only if the fallback deep link starts;
                // it picks between the long not-installed toast and the short opening toast.
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3DYOUR_QQ_GROUP_KEY"));
                try {
                    activity.startActivity(intent);
                    launchFailed = false;
                } catch (Exception e) {
                    // QQ is missing or cannot handle the link
                }
                if (launchFailed) {
                    Toast.makeText(activity, "未安装QQ或版本不支持，请先安装QQ客户端", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    Toast.makeText(activity, "正在打开QQ...", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            case 6: {
                // The flag arrives in a one-element array, so code holding the same array can
                // change it after this listener is built. The dialog is dismissed only while the
                // flag is false.
                boolean[] callChange = (boolean[]) target;
                Dialog dialog = (Dialog) argument;
                if (!callChange[0]) {
                    dialog.dismiss();
                    break;
                }
                break;
            }
            case 7: {
                MessageListActivity activity = (MessageListActivity) target;
                ConversationItem item = (ConversationItem) argument;
                Intent intent = new Intent(activity, MessageThreadActivity.class);
                intent.putExtra("conversationId", item.getConversationId());
                // Without a partner the thread opens with an empty receiver id, a generic title
                // and an empty avatar; with a partner, the numeric id is passed as a string.
                intent.putExtra("receiverUserId", item.getPartner() == null ? "" : String.valueOf(item.getPartner().getId()));
                intent.putExtra("title", item.getPartner() == null ? "用户" : item.getPartner().getNickname());
                intent.putExtra("avatar", item.getPartner() != null ? item.getPartner().getAvatar() : "");
                activity.startActivity(intent);
                break;
            }
            case 8: {
                MessageSettingsActivity activity = (MessageSettingsActivity) target;
                EditText input = (EditText) argument;
                // The trimmed text is stored under the thread-specific key from threadPrefKey, so
                // an empty or all-space input saves an empty remark. apply writes in the
                // background, so the toast does not wait for the disk write.
                activity.preferences.edit().putString(activity.threadPrefKey("remark"), input.getText().toString().trim()).apply();
                Toast.makeText(activity, "备注已保存", Toast.LENGTH_SHORT).show();
                break;
            }
            case 9: {
                MessageThreadActivity activity = (MessageThreadActivity) target;
                String content = (String) argument;
                activity.inputEdit.setText(content);
                // Moving the selection to the text length puts the cursor after the inserted
                // content.
                activity.inputEdit.setSelection(activity.inputEdit.length());
                break;
            }
            case 10: {
                PackageCacheActivity activity = (PackageCacheActivity) target;
                LocalAppPackage item = (LocalAppPackage) argument;
                // Only a successful removal shows the toast and refreshes the list; a false result
                // leaves the screen unchanged and shows no message.
                if (activity.packageStore.removePackage(item)) {
                    Toast.makeText(activity, "已删除安装包", Toast.LENGTH_SHORT).show();
                    activity.refreshList();
                    break;
                }
                break;
            }
            case 11: {
                PostAdapter adapter = (PostAdapter) target;
                CommunityPost post = (CommunityPost) argument;
                // The post screen opens from the fragment behind the adapter's listener, with the
                // post id as postId.
                androidx.fragment.app.Fragment fragmentHost = adapter.listener.presenter;
                HashMap hashMap = PostsFragment.pageCache;
                Intent intent = new Intent(fragmentHost.requireContext(), PostDetailActivity.class);
                intent.putExtra("postId", post.getId());
                fragmentHost.startActivity(intent);
                break;
            }
            case 12: {
                PostDetailActivity activity = (PostDetailActivity) target;
                CommunityPost.RelatedApp app = (CommunityPost.RelatedApp) argument;
                // Opens the related app's detail screen by its id.
                Intent appIntent = new Intent(activity, AppDetailActivity.class);
                appIntent.putExtra("app_id", app.getId());
                activity.startActivity(appIntent);
                break;
            }
            case 13: {
                PostsFragment fragment = (PostsFragment) target;
                String postType = (String) argument;
                // currentTab is assigned first, so the tab styling and the loadPosts(false) call
                // that follow both run after the newly chosen type is in place.
                fragment.currentTab = postType;
                fragment.refreshTabStyles();
                fragment.loadPosts(false);
                break;
            }
            case 14: {
                UidTutorialActivity activity = (UidTutorialActivity) target;
                FeedbackGroup group = (FeedbackGroup) argument;
                UidTutorialActivity.animatePress(view);
                // Unlike the feedback-screen branch, this branch has no fallback link: a blank URL
                // and a launch that throws each end in their own toast.
                String url = group.getJoinUrl();
                if (url != null && !url.trim().isEmpty()) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        break;
                    } catch (Exception e) {
                        Toast.makeText(activity, "无法打开加群链接", Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else {
                    Toast.makeText(activity, "该群暂时没有可用加群链接", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            case 15: {
                AlertDialog alertDialog = (AlertDialog) target;
                DeviceActionTask task = (DeviceActionTask) argument;
                // The dialog is dismissed before the chosen task runs, so it is already closed
                // even if the task throws.
                alertDialog.dismiss();
                task.run();
                break;
            }
            case 16: {
                WatchDeviceContentAdapter adapter = (WatchDeviceContentAdapter) target;
                AppEntry entry = (AppEntry) argument;
                WatchDeviceContentActivity watchDeviceContentActivity = adapter.activity;
                // Without a connected device the tap only shows a toast, and no dialog is built.
                if (watchDeviceContentActivity.device == null) {
                    Toast.makeText(watchDeviceContentActivity, "请先连接手表", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<DeviceActionTask> runnables = new ArrayList<>();
                    // Each option adds its label and its DeviceActionTask together, so index i of
                    // labels matches index i of runnables. Set-as-current needs watch mode and a
                    // non-current entry; delete needs a non-preset entry. For example, a
                    // non-current, non-preset face in watch mode gets two options, and a preset
                    // current one gets none.
                    if (watchDeviceContentActivity.isWatchMode() && !entry.isCurrent) {
                        labels.add("设为当前表盘");
                        runnables.add(new DeviceActionTask(watchDeviceContentActivity, entry, 0));
                    }
                    if (!entry.preset) {
                        labels.add(watchDeviceContentActivity.isWatchMode() ? "删除表盘" : "删除应用");
                        runnables.add(new DeviceActionTask(watchDeviceContentActivity, entry, 1));
                    }
                    // With no options a toast reports that nothing is available, instead of
                    // showing a dialog with only a cancel button.
                    if (!labels.isEmpty()) {
                        String appName = entry.name;
                        ViewGroup container = watchDeviceContentActivity.createPopupLayout();
                        container.addView(watchDeviceContentActivity.createTitleView(appName));
                        TextView subtitle = watchDeviceContentActivity.createSecondaryText(watchDeviceContentActivity.isWatchMode() ? "选择表盘操作" : "选择应用操作");
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the subtitle spans the
                        // width, fits its text height and sits 8dp under the title.
                        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
                        subtitleParams.topMargin = watchDeviceContentActivity.dpToPx(8);
                        container.addView(subtitle, subtitleParams);
                        AlertDialog dialog = new AlertDialog.Builder(watchDeviceContentActivity).setView(container).create();
                        int index = 0;
                        while (index < labels.size()) {
                            View actionView = watchDeviceContentActivity.createButton(true, labels.get(index));
                            // Each button's listener gets the dialog, the shared task list and
                            // that button's own index, captured when the button is built.
                            actionView.setOnClickListener(new DialogActionListener2(dialog, runnables, index));
                            LinearLayout.LayoutParams actParams = new LinearLayout.LayoutParams(-1, watchDeviceContentActivity.dpToPx(52));
                            // Option buttons span the width and are 52dp tall; the first sits 18dp
                            // below the subtitle, and each later one sits 10dp below the previous
                            // button.
                            actParams.topMargin = watchDeviceContentActivity.dpToPx(index == 0 ? 18 : 10);
                            container.addView(actionView, actParams);
                            index++;
                        }
                        View cancelView = watchDeviceContentActivity.createButton(false, "取消");
                        cancelView.setOnClickListener(new DialogDismissListener(dialog, 6));
                        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(-1, watchDeviceContentActivity.dpToPx(52));
                        cancelParams.topMargin = watchDeviceContentActivity.dpToPx(10);
                        container.addView(cancelView, cancelParams);
                        dialog.setOnShowListener(new DialogShowListener3(0, dialog));
                        dialog.show();
                        break;
                    } else {
                        Toast.makeText(watchDeviceContentActivity, "这个项目没有可用操作", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
            default: {
                ItemAdapter adapter = (ItemAdapter) target;
                WatchFaceInfo watchFace = (WatchFaceInfo) argument;
                // Same holder check as case 0, but only the watch face id is passed, and no
                // transition override is applied.
                RefreshCallback onWatchFaceClickListener = (RefreshCallback) adapter.holder;
                if (onWatchFaceClickListener != null) {
                    androidx.fragment.app.Fragment fragmentHost = onWatchFaceClickListener.host;
                    HashMap hashMap = AppStoreFragment.CACHE;
                    Context context = fragmentHost.requireContext();
                    Intent intent = new Intent(context, WatchFaceDetailActivity.class);
                    intent.putExtra("watch_face_id", watchFace.getId());
                    fragmentHost.startActivity(intent);
                    break;
                }
                break;
            }
        }
    }
}
