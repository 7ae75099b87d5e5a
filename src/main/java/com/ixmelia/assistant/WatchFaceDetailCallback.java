/*
 * Delivers four kinds of results to WatchFaceDetailActivity, chosen by mode: 0 for the watch face
 * detail, 1 for its purchase state, 2 for points info, and any other value for a points redemption
 * order. Mode 0 fills the whole detail screen from a WatchFaceInfo, rebuilds the frame tabs, and
 * ends by calling updatePriceSection and loadPurchaseState. Modes 1 and 2 store their value on the
 * activity, then refresh the price section or open the purchase dialog. On a message, each mode
 * falls back in its own way: hide loading with a toast, clear purchaseState or pointsInfo, or
 * restore the action button.
 */
package com.ixmelia.assistant;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class WatchFaceDetailCallback implements ResultCallback {
    /**
     * 0, 1 and 2 select detail, purchase state and points handling; every other value is treated
     * as an order result.
     */
    public final int mode;
    public final WatchFaceDetailActivity activity;

    public WatchFaceDetailCallback(WatchFaceDetailActivity watchFaceDetailActivity, int i) {
        this.mode = i;
        this.activity = watchFaceDetailActivity;
    }

    @Override
    public final void onResult(Object obj) {
        switch (this.mode) {
            case 0:
                WatchFaceInfo info = (WatchFaceInfo) obj;
                WatchFaceDetailActivity watchFaceDetailActivity = this.activity;
                // Stored first because the device-tag fallback below reads watchFaceInfo back from
                // the activity rather than from info.
                watchFaceDetailActivity.watchFaceInfo = info;
                watchFaceDetailActivity.loadingBar.setVisibility(View.GONE);
                watchFaceDetailActivity.contentScroll.setVisibility(View.VISIBLE);
                watchFaceDetailActivity.bottomLayout.setVisibility(View.VISIBLE);
                // Mode 0 needs a non-null info, since its getters are called directly.
                watchFaceDetailActivity.nameText.setText(info.getName());
                watchFaceDetailActivity.authorText.setText(TextUtils.isEmpty(info.getAuthor()) ? "\u533f\u540d\u521b\u4f5c\u8005" : info.getAuthor());
                if (watchFaceDetailActivity.originTypeText != null) {
                    // Only getOriginType() equal to "reposted", in any letter case, gets the first label,
                    // background and colour. Every other value, null included, gets the second
                    // set.
                    boolean equalsIgnoreCase = "reposted".equalsIgnoreCase(info.getOriginType());
                    watchFaceDetailActivity.originTypeText.setText(equalsIgnoreCase ? "\u8f6c\u8f7d" : "\u81ea\u5236");
                    watchFaceDetailActivity.originTypeText.setBackgroundResource(equalsIgnoreCase ? R.drawable.watch_face_origin_reposted : R.drawable.watch_face_origin_self_made);
                    watchFaceDetailActivity.originTypeText.setTextColor(Color.parseColor(equalsIgnoreCase ? "#FF9A5B00" : "#FF16734A"));
                }
                View view = watchFaceDetailActivity.contactPublisherButton;
                if (view != null) {
                    // The contact button is shown only when getAuthorEmail() is non-empty.
                    view.setVisibility(TextUtils.isEmpty(info.getAuthorEmail()) ? View.GONE : View.VISIBLE);
                }
                TextView textView = watchFaceDetailActivity.metaText;
                // A non-empty version is prefixed with a label; a null or empty version uses the
                // fallback text.
                String versionText = TextUtils.isEmpty(info.getVersion()) ? "\u672a\u6807\u6ce8\u7248\u672c" : "\u7248\u672c " + info.getVersion();
                Locale.getDefault();
                int downloads = info.getDownloads();
                // Downloads of 12345 give "1.2" plus a suffix, 2500 gives "2.5k", 999 gives "999",
                // and negatives give "0". The decimal separator follows the default locale.
                String downloadsText = downloads >= 10000 ? String.format(Locale.getDefault(), "%.1f\u4e07", Double.valueOf(((double) downloads) / 10000.0d)) : downloads >= 1000 ? String.format(Locale.getDefault(), "%.1fk", Double.valueOf(((double) downloads) / 1000.0d)) : String.valueOf(Math.max(downloads, 0));
                long size = info.getPackageSize();
                // Sizes of 0 or less show the unknown text. 2621440 gives "2.5 MB", 1536 gives "2
                // KB" because %.0f rounds half up, and 512 gives "512 B".
                textView.setText(versionText + " \u00b7 " + downloadsText + " \u6b21\u4e0b\u8f7d \u00b7 " + (size <= 0 ? "\u5927\u5c0f\u672a\u77e5" : size >= 1048576 ? String.format(Locale.getDefault(), "%.1f MB", Float.valueOf(((float) size) / 1024.0f / 1024.0f)) : size >= 1024 ? String.format(Locale.getDefault(), "%.0f KB", Float.valueOf(((float) size) / 1024.0f)) : size + " B"));
                watchFaceDetailActivity.descriptionText.setText(TextUtils.isEmpty(info.getDescription()) ? "\u6682\u65e0\u4ecb\u7ecd" : info.getDescription());
                // Every image path goes through resolveUrl before loadPreviewImage.
                String resolveUrl = watchFaceDetailActivity.resolveUrl(info.getIcon());
                watchFaceDetailActivity.loadPreviewImage(24, watchFaceDetailActivity.iconView, resolveUrl);
                // The preview's first argument is 200 when hasGtCompatibility() is true and 28 otherwise, while the
                // icon and the screenshots always use 24.
                watchFaceDetailActivity.loadPreviewImage(info.hasGtCompatibility() ? 200 : 28, watchFaceDetailActivity.previewView, watchFaceDetailActivity.resolveUrl(info.getPreviewImage()));
                List<WatchFaceDeviceModel> deviceModels = info.getCompatibleModels();
                // Cleared before adding, so a repeated mode 0 result replaces the tags instead of
                // appending to them.
                watchFaceDetailActivity.deviceTagsLayout.removeAllViews();
                // A null or empty model list yields exactly one tag, passed true and chosen by
                // hasGtCompatibility(). Listed models are passed false and labelled with getName(),
                // or with getCode() when getName() is empty.
                if (deviceModels == null || deviceModels.isEmpty()) {
                    WatchFaceInfo watchFaceInfo = watchFaceDetailActivity.watchFaceInfo;
                    watchFaceDetailActivity.addDeviceTag(true, watchFaceInfo != null && watchFaceInfo.hasGtCompatibility() ? "\u5706\u8868\u8bbe\u5907" : "\u65b9\u8868\u8bbe\u5907");
                } else {
                    for (WatchFaceDeviceModel watchFaceDeviceModel : deviceModels) {
                        watchFaceDetailActivity.addDeviceTag(false, !TextUtils.isEmpty(watchFaceDeviceModel.getName()) ? watchFaceDeviceModel.getName() : watchFaceDeviceModel.getCode());
                    }
                }
                List<String> screenshots = info.getScreenshots();
                // Cleared for the same reason; a null list is treated as empty, which hides the
                // whole screenshots card.
                watchFaceDetailActivity.screenshotsLayout.removeAllViews();
                if (screenshots == null) {
                    screenshots = new ArrayList<>();
                }
                if (screenshots.isEmpty()) {
                    watchFaceDetailActivity.screenshotsCard.setVisibility(View.GONE);
                } else {
                    watchFaceDetailActivity.screenshotsCard.setVisibility(View.VISIBLE);
                    for (String screenshotUrl : screenshots) {
                        ImageView imageView = new ImageView(watchFaceDetailActivity);
                        // Each screenshot is a 170 by 230 dp tile with a 12 dp right margin,
                        // clipped to its background's outline.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(watchFaceDetailActivity.dpToPx(170), watchFaceDetailActivity.dpToPx(230));
                        layoutParams.rightMargin = watchFaceDetailActivity.dpToPx(12);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setBackgroundResource(R.drawable.store_surface_background);
                        imageView.setClipToOutline(true);
                        watchFaceDetailActivity.loadPreviewImage(24, imageView, watchFaceDetailActivity.resolveUrl(screenshotUrl));
                        watchFaceDetailActivity.screenshotsLayout.addView(imageView);
                    }
                }
                // frameTabs is rebuilt from scratch on each detail result; the numeric
                // WatchFaceItem arguments are passed as they stand.
                ArrayList<WatchFaceItem> arrayList = watchFaceDetailActivity.frameTabs;
                arrayList.clear();
                // The list always ends up with one entry when hasGtCompatibility() is true and two otherwise, so
                // index 0 always exists.
                if (info.hasGtCompatibility()) {
                    arrayList.add(new WatchFaceItem("GT3456", "GT 3 / 4 / 5 / 6", R.drawable.watch_shell_gt36, 16, 70, 204, 204, 102));
                } else {
                    arrayList.add(new WatchFaceItem("FIT2", "FIT 2", R.drawable.watch_shell_fit2, 43, 64, 147, 212, 18));
                    arrayList.add(new WatchFaceItem("FIT345", "FIT 3 / 4 / 5", R.drawable.watch_shell_fit35, 41, 73, 162, 191, 26));
                }
                // The selection resets to the first tab before rendering, so an earlier index
                // cannot point past a list that may now hold one entry instead of two.
                watchFaceDetailActivity.selectedTabIndex = 0;
                watchFaceDetailActivity.renderFrameTabs();
                watchFaceDetailActivity.applyFramePreview(arrayList.get(0));
                // The price section is drawn first from what is already known, then
                // loadPurchaseState fetches the current state.
                watchFaceDetailActivity.updatePriceSection();
                WatchFaceDetailActivity.loadPurchaseState(watchFaceDetailActivity);
                return;
            case 1:
                WatchFacePurchaseState watchFacePurchaseState = (WatchFacePurchaseState) obj;
                WatchFaceDetailActivity watchFaceDetailActivity2 = this.activity;
                // A purchase-state result replaces any earlier state and redraws the price
                // section.
                watchFaceDetailActivity2.purchaseState = watchFacePurchaseState;
                watchFaceDetailActivity2.updatePriceSection();
                return;
            case 2:
                PointsInfo pointsInfo = (PointsInfo) obj;
                WatchFaceDetailActivity watchFaceDetailActivity3 = this.activity;
                watchFaceDetailActivity3.pointsInfo = pointsInfo;
                // The dialog opens once points info arrives; the failure path opens it too, with
                // null.
                watchFaceDetailActivity3.showPurchaseDialog();
                return;
            default:
                WatchFaceOrderResult watchFaceOrderResult = (WatchFaceOrderResult) obj;
                WatchFaceDetailActivity watchFaceDetailActivity4 = this.activity;
                // The button is re-enabled on every order result, whether it succeeded or not.
                watchFaceDetailActivity4.actionButton.setEnabled(true);
                // A null result, or one where isPurchased() is false and getStatus() is not "paid" in any letter
                // case, counts as an unfinished redemption. The purchase state is then reloaded
                // rather than assumed.
                if (watchFaceOrderResult == null || !(watchFaceOrderResult.isPurchased() || "paid".equalsIgnoreCase(watchFaceOrderResult.getStatus()))) {
                    watchFaceDetailActivity4.actionButton.setText("\u83b7\u53d6");
                    Toast.makeText(watchFaceDetailActivity4, "\u8ba2\u5355\u5df2\u521b\u5efa\uff0c\u4f46\u5c1a\u672a\u5b8c\u6210\u5151\u6362", Toast.LENGTH_SHORT).show();
                    WatchFaceDetailActivity.loadPurchaseState(watchFaceDetailActivity4);
                    return;
                }
                watchFaceDetailActivity4.actionButton.setText("\u83b7\u53d6");
                // getOrderId() is applied and device selection opened only on success.
                WatchFaceDetailActivity.applyPurchaseSuccess(watchFaceDetailActivity4, watchFaceOrderResult.getOrderId());
                Toast.makeText(watchFaceDetailActivity4, "\u79ef\u5206\u5151\u6362\u6210\u529f\uff0c\u5f00\u59cb\u5b89\u88c5\u8868\u76d8", Toast.LENGTH_SHORT).show();
                watchFaceDetailActivity4.showDeviceSelection(false);
                return;
        }
    }

    @Override
    public final void onMessage(String str) {
        switch (this.mode) {
            case 0:
                WatchFaceDetailActivity watchFaceDetailActivity = this.activity;
                watchFaceDetailActivity.loadingBar.setVisibility(View.GONE);
                Toast.makeText(watchFaceDetailActivity, "加载失败: " + str, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                WatchFaceDetailActivity watchFaceDetailActivity2 = this.activity;
                // A failed load sets purchaseState to null, so updatePriceSection sees no earlier
                // state.
                watchFaceDetailActivity2.purchaseState = null;
                watchFaceDetailActivity2.updatePriceSection();
                return;
            case 2:
                WatchFaceDetailActivity watchFaceDetailActivity3 = this.activity;
                watchFaceDetailActivity3.pointsInfo = null;
                // A points failure still opens the purchase dialog, with pointsInfo null.
                watchFaceDetailActivity3.showPurchaseDialog();
                return;
            default:
                WatchFaceDetailActivity watchFaceDetailActivity4 = this.activity;
                // The button is restored as on success; str is appended as given, so a null shows
                // as "null".
                watchFaceDetailActivity4.actionButton.setEnabled(true);
                watchFaceDetailActivity4.actionButton.setText("获取");
                Toast.makeText(watchFaceDetailActivity4, "兑换失败: " + str, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
