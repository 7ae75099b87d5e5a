/*
 * Dispatches the click handlers of the app detail screen through one listener whose kind, fixed at
 * construction, picks the action. The actions are leaving, the theme toggle, the purchase flow,
 * opening the activation page, like and favorite, clearing install state, and writing a review.
 * Every branch reads and writes AppDetailActivity fields directly. Network work goes to the
 * activity's ApiService, either through submitRequest or as a task on its executor, and results
 * return through callback objects.
 */
package com.ixmelia.assistant;

import java.util.List;

/**
 * clickKind selects the branch in onClick; any kind outside 0 to 7 falls through to the review
 * branch.
 */
public final class AppDetailClickListener implements android.view.View.OnClickListener { public final int clickKind; public final AppDetailActivity activity;
        public AppDetailClickListener(AppDetailActivity activity, int kind) { this.clickKind = kind; this.activity = activity; }
        @Override public final void onClick(android.view.View view) {
            AppDetailActivity activity = this.activity;
            switch (this.clickKind) {
                // Passing 0 and 0 right after finish turns off the exit transition, so the screen
                // closes without animation.
                case 0: activity.finish(); activity.overridePendingTransition(0, 0); break;
                case 1: activity.updateThemeToggleIcon(); break;
                // The purchase button is locked first so a repeated tap cannot start a second
                // round. Three requests then run at once: the app list through submitRequest,
                // points through ExecutorTask kind 9, and purchased apps through
                // PurchasedAppsFetcher. Each result lands in its own one-element array, because
                // the callbacks are separate objects that need a writable slot. Every callback
                // gets the same completed counter, error slot and BackgroundTask, so the three
                // replies meet in shared state. Without appInfo the tap does nothing.
                case 2: if (activity.appInfo == null) {  } else { activity.purchaseButton.setEnabled(false); activity.purchaseButton.setText("\u52a0\u8f7d\u4e2d..."); final List[] appHolder = new List[] { null }; AppDetailActivity detail = activity; final PointsInfo[] pointsHolder = new PointsInfo[] { null }; final List[] purchasedHolder = new List[] { null }; final int[] completed = new int[] { 0 }; final String[] errorHolder = new String[] { null }; final BackgroundTask done = new BackgroundTask(detail, completed, errorHolder, appHolder, pointsHolder, purchasedHolder, 1); detail.loader.submitRequest(new AppListResultCallback(appHolder, completed, done, errorHolder)); ApiService apiClient = detail.loader; DownloadCallback pointsCb = new DownloadCallback(pointsHolder, completed, done, 0); java.util.concurrent.ExecutorService es = apiClient.executor; ExecutorTask pointsTask = new ExecutorTask(apiClient, pointsCb, 9); es.execute(pointsTask); DownloadCallback purchasedCb = new DownloadCallback(purchasedHolder, completed, done, 1); java.util.concurrent.ExecutorService es2 = apiClient.executor; PurchasedAppsFetcher purchasedTask = new PurchasedAppsFetcher(apiClient, purchasedCb, false); es2.execute(purchasedTask); } break;
                // Any exception from startActivity, such as no app able to open the address,
                // becomes a short toast instead of a crash.
                case 3: try { android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://shop.example/activation")); activity.startActivity(intent); } catch (Exception e) { android.widget.Toast.makeText(activity, "\u65e0\u6cd5\u6253\u5f00\u6fc0\u6d3b\u7801\u83b7\u53d6\u9875\u9762", android.widget.Toast.LENGTH_SHORT).show(); } break;
                // Like and favorite differ only in the action string and the AppDetailCallback
                // kind, which is 5 here and 6 below; both are ignored until appInfo is set.
                case 4: if (activity.appInfo == null) {  } else { ApiService apiClient = activity.loader; ResultCallback likeCb = new AppDetailCallback(activity, 5); java.util.concurrent.ExecutorService es = apiClient.executor; RemoteFetchTask likeTask = new RemoteFetchTask(apiClient, likeCb, activity.appId, "like", 0); es.execute(likeTask); } break;
                // The reset runs before the check, so install state is cleared even when no dialog
                // follows. The dialog appears only when the package being installed has a local
                // file, and the buttons are styled after show(). Keep only dismisses; clear hands
                // the dialog and package to ItemClickAction kind 1.
                case 5: activity.quickInstallMode = false; activity.statusMessage = null; activity.resetInstallState(); LocalAppPackage local = activity.installingPackage; if (local != null && local.hasLocalFile()) { android.view.View dialogView = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_clear_package, null); android.widget.Button btnKeep = (android.widget.Button) dialogView.findViewById(R.id.btnKeep); android.widget.Button btnClear = (android.widget.Button) dialogView.findViewById(R.id.btnClear); android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity).setView(dialogView).create(); dialog.setOnShowListener(new DialogShowListener2(activity, dialog, 5)); dialog.show(); activity.styleDialogButton(btnKeep, false); activity.styleDialogButton(btnClear, true); btnKeep.setOnClickListener(new DialogDismissListener(dialog, 5)); btnClear.setOnClickListener(new ItemClickAction(activity, dialog, local, 1)); } break;
                case 6: activity.resetInstallState(); break;
                case 7: if (activity.appInfo == null) {  } else { ApiService apiClient = activity.loader; ResultCallback favCb = new AppDetailCallback(activity, 6); java.util.concurrent.ExecutorService es = apiClient.executor; RemoteFetchTask favoriteTask = new RemoteFetchTask(apiClient, favCb, activity.appId, "favorite", 0); es.execute(favoriteTask); } break;
                // A review needs a purchase, and without one only a toast appears. The dialog's
                // submit button passes the rating bar, the text field and the dialog to
                // DialogClickListener3 kind 0.
                default: if (!activity.purchased) { android.widget.Toast.makeText(activity, "\u83b7\u53d6\u540e\u624d\u80fd\u8bc4\u4ef7", android.widget.Toast.LENGTH_SHORT).show(); } else { android.view.View dialogView = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_review_app, null); android.widget.RatingBar ratingBar = (android.widget.RatingBar) dialogView.findViewById(R.id.ratingBar); android.widget.EditText reviewInput = (android.widget.EditText) dialogView.findViewById(R.id.inputReview); android.widget.Button btnCancel = (android.widget.Button) dialogView.findViewById(R.id.btnCancel); android.widget.Button btnSubmit = (android.widget.Button) dialogView.findViewById(R.id.btnSubmit); android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity).setView(dialogView).create(); dialog.setOnShowListener(new DialogShowListener2(activity, dialog, 6)); dialog.show(); activity.styleDialogButton(btnCancel, false); activity.styleDialogButton(btnSubmit, true); btnCancel.setOnClickListener(new DialogDismissListener(dialog, 0)); btnSubmit.setOnClickListener(new DialogClickListener3(activity, reviewInput, dialog, ratingBar, 0)); } break;
            }
        }
    }
