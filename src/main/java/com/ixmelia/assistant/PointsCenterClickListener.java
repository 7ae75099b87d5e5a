/*
 * Handles clicks in PointsCenterActivity, chosen by action. Action 0 closes the screen, action 1
 * starts a check-in request, and actions 3 and default switch to tab 0 or 1. Action 2 opens the
 * lucky-wheel dialog. If the wheel items are not yet loaded, it instead disables the wheel button
 * and queues a fetch whose result goes to PointsCallback. The dialog is built entirely in code: a
 * title row with a close control, a hint, a wheel with a top marker and a centred start button,
 * and a result line. A one-element flag array is shared by the close and start listeners.
 */
package com.ixmelia.assistant;

import android.view.Gravity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class PointsCenterClickListener implements View.OnClickListener {
    public final int action;
    public final PointsCenterActivity activity;
    public PointsCenterClickListener(PointsCenterActivity pointsCenterActivity, int i) {
        this.action = i;
        this.activity = pointsCenterActivity;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        final PointsCenterActivity pointsCenterActivity = this.activity;
        switch (i) {
            case 0:
                pointsCenterActivity.finish();
                return;
            case 1:
                PointsCenterActivity.animatePress(view);
                // The button is disabled and relabelled before task code 7 is queued, so the
                // result handler (PointsCallback mode 3) receives a locked button.
                pointsCenterActivity.checkInButton.setEnabled(false);
                pointsCenterActivity.checkInButton.setText("签到中...");
                ApiService apiClient = pointsCenterActivity.pointsApi;
                apiClient.executor.execute(new ExecutorTask(apiClient, new PointsCallback(pointsCenterActivity, 3), 7));
                return;
            case 2:
                PointsCenterActivity.animatePress(view);
                PointsInfo pointsInfo = pointsCenterActivity.pointsInfo;
                // Any of three conditions sends the click down the fetch path: no PointsInfo, a
                // null item list, or an empty item list.
                if (pointsInfo == null || pointsInfo.getLuckyWheelItems() == null || pointsCenterActivity.pointsInfo.getLuckyWheelItems().isEmpty()) {
                    View view2 = pointsCenterActivity.luckyWheelButton;
                    if (view2 != null) {
                        // The wheel button may not exist, so it is disabled only when present; the
                        // fetch uses task code 9 with PointsCallback mode 0.
                        view2.setEnabled(false);
                    }
                    Toast.makeText(pointsCenterActivity, "正在获取转盘配置，请稍后重试", Toast.LENGTH_SHORT).show();
                    ApiService apiClient2 = pointsCenterActivity.pointsApi;
                    apiClient2.executor.execute(new ExecutorTask(apiClient2, new PointsCallback(pointsCenterActivity, 0), 9));
                    return;
                } else {
                    PointsInfo pointsInfo2 = pointsCenterActivity.pointsInfo;
                    final List luckyWheelItems = pointsInfo2 == null ? null : pointsInfo2.getLuckyWheelItems();
                    // These are two separate ActionRunnable instances with the same arguments. The
                    // first goes to the start button's listener and the second to the dialog's
                    // dismiss listener.
                    final ActionRunnable clickDelegate = new ActionRunnable(5, pointsCenterActivity);
                    final ActionRunnable emptyTokenResult = new ActionRunnable(5, pointsCenterActivity);
                    // Copying into a new ArrayList gives the dialog its own list, so later changes
                    // to pointsInfo's list do not reach the wheel already built.
                    final ArrayList arrayList = luckyWheelItems == null ? new ArrayList() : new ArrayList(luckyWheelItems);
                    if (arrayList.isEmpty()) {
                        Toast.makeText(pointsCenterActivity, "转盘配置暂未加载，请稍后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final Dialog dialog = new Dialog(pointsCenterActivity);
                    // The value 1 is Window.FEATURE_NO_TITLE; window features must be requested
                    // before setContentView, which is called further down.
                    dialog.requestWindowFeature(1);
                    // Back presses and outside touches do not close the dialog, so closing depends
                    // on the listeners attached below.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    LinearLayout createLinear = new LinearLayout(pointsCenterActivity);
                    createLinear.setOrientation(LinearLayout.VERTICAL);
                    // Padding of 20, 16, 20 and 20 dp (left, top, right, bottom) is converted to
                    // pixels for the current screen density.
                    createLinear.setPadding(UiUtils.dpToPx(pointsCenterActivity, 20), UiUtils.dpToPx(pointsCenterActivity, 16), UiUtils.dpToPx(pointsCenterActivity, 20), UiUtils.dpToPx(pointsCenterActivity, 20));
                    // -1 is opaque white (0xFFFFFFFF), drawn with 24 dp rounded corners.
                    createLinear.setBackground(UiUtils.createRoundedBackground(-1, UiUtils.dpToPx(pointsCenterActivity, 24)));
                    createLinear.setElevation(UiUtils.dpToPx(pointsCenterActivity, 16));
                    LinearLayout linearLayout = new LinearLayout(pointsCenterActivity);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView createTextView = UiUtils.createTextView(pointsCenterActivity, "幸运大转盘", 20, Color.rgb(17, 24, 39), 1);
                    // Zero width with weight 1 lets the title take all the space left over after
                    // the fixed 36 dp close control.
                    linearLayout.addView(createTextView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    final TextView createTextView2 = UiUtils.createTextView(pointsCenterActivity, "×", 28, Color.rgb(100, 116, 139), 0);
                    createTextView2.setGravity(Gravity.CENTER);
                    createTextView2.setContentDescription("关闭");
                    linearLayout.addView(createTextView2, new LinearLayout.LayoutParams(UiUtils.dpToPx(pointsCenterActivity, 36), UiUtils.dpToPx(pointsCenterActivity, 36)));
                    createLinear.addView(linearLayout, new LinearLayout.LayoutParams(-1, -2));
                    TextView createTextView3 = UiUtils.createTextView(pointsCenterActivity, "每日签到后可抽取一次", 13, Color.rgb(100, 116, 139), 0);
                    createTextView3.setPadding(0, 0, 0, UiUtils.dpToPx(pointsCenterActivity, 14));
                    createLinear.addView(createTextView3, new LinearLayout.LayoutParams(-1, -2));
                    FrameLayout frameLayout = new FrameLayout(pointsCenterActivity);
                    final LuckyWheelView luckyWheelView = new LuckyWheelView(pointsCenterActivity, arrayList);
                    // Gravity 17 is CENTER; the 286 dp square wheel sits inside a frame that is
                    // 300 dp tall.
                    frameLayout.addView(luckyWheelView, new FrameLayout.LayoutParams(UiUtils.dpToPx(pointsCenterActivity, 286), UiUtils.dpToPx(pointsCenterActivity, 286), 17));
                    TriangleMarkerView triangleMarkerView = new TriangleMarkerView(pointsCenterActivity);
                    // Gravity 49 is TOP | CENTER_HORIZONTAL (48 + 1), placing the marker at the
                    // top centre, 1 dp below the frame edge.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UiUtils.dpToPx(pointsCenterActivity, 36), UiUtils.dpToPx(pointsCenterActivity, 30), 49);
                    layoutParams.topMargin = UiUtils.dpToPx(pointsCenterActivity, 1);
                    frameLayout.addView(triangleMarkerView, layoutParams);
                    final TextView createTextView4 = UiUtils.createTextView(pointsCenterActivity, "开始\n抽奖", 14, -1, 1);
                    createTextView4.setGravity(Gravity.CENTER);
                    createTextView4.setLineSpacing(0.0f, 0.95f);
                    createTextView4.setBackground(UiUtils.createRoundedBackground(Color.rgb(0, 122, 255), UiUtils.dpToPx(pointsCenterActivity, 60)));
                    createTextView4.setElevation(UiUtils.dpToPx(pointsCenterActivity, 6));
                    createTextView4.setContentDescription("开始抽奖");
                    // An 86 dp square, centred over the wheel with a 60 dp corner radius, so the
                    // start button draws as a circle.
                    FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(UiUtils.dpToPx(pointsCenterActivity, 86), UiUtils.dpToPx(pointsCenterActivity, 86), 17);
                    frameLayout.addView(createTextView4, layoutParams2);
                    createLinear.addView(frameLayout, new LinearLayout.LayoutParams(-1, UiUtils.dpToPx(pointsCenterActivity, 300)));
                    final TextView createTextView5 = UiUtils.createTextView(pointsCenterActivity, "奖品将由转盘决定", 14, Color.rgb(71, 85, 105), 0);
                    createTextView5.setGravity(Gravity.CENTER);
                    createTextView5.setPadding(0, UiUtils.dpToPx(pointsCenterActivity, 12), 0, 0);
                    createLinear.addView(createTextView5, new LinearLayout.LayoutParams(-1, -2));
                    // The single-element array serves as a mutable flag, starting at false, that
                    // both the close listener and the start listener read and write.
                    final boolean[] zArr = {false};
                    createTextView2.setOnClickListener(new DispatchingClickListener(zArr, 6, dialog));
                    // The start listener receives the button, the result text, the wheel, the item
                    // copy and clickDelegate, so it can update all of them together.
                    createTextView4.setOnClickListener(new DialogClickListener(zArr, createTextView4, pointsCenterActivity, createTextView5, clickDelegate, arrayList, luckyWheelView, 1));
                    dialog.setContentView(createLinear);
                    dialog.setOnDismissListener(new DismissAction(0, emptyTokenResult));
                    dialog.show();
                    // The window exists only once show() has run. Its background is made
                    // transparent so the rounded panel shows, and its layout is set to full width
                    // (-1) and wrap-content height (-2).
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(0));
                        window.setLayout(-1, -2);
                        return;
                    }
                    return;
                }
            case 3:
                PointsCenterActivity.animatePress(view);
                // Action 3 selects tab 0; the default branch below selects tab 1.
                pointsCenterActivity.switchTab(0);
                return;
            default:
                PointsCenterActivity.animatePress(view);
                pointsCenterActivity.switchTab(1);
                return;
        }
    }
}
