/*
 * Fills PointsCenterActivity's views with the outcome of one points-center request. The kind fixed
 * at construction says which request this answers: 0 is points info, 1 the coupon list, 2 the
 * transaction records, and any other value the check-in. onMessage reports a failure with a toast
 * and puts back the progress bar or check-in button for that request. onResult casts the result to
 * that kind's type and updates the activity's text views, buttons and adapters. A successful
 * check-in starts a new kind-0 request on the activity's ApiService executor, so the points info
 * is reloaded afterwards.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

public final class PointsCallback implements ResultCallback {
    public final PointsCenterActivity activity;
    /**
     * Picks the branch in both callbacks; if the result passed to onResult has a different type
     * than this kind expects, the cast throws ClassCastException.
     */
    public final int kind;

    public PointsCallback(PointsCenterActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMessage(String error) {
        // Kind 0 only shows a toast, while kinds 1 and 2 also hide the progress bar so the loading
        // indicator does not stay on screen after a failure.
        switch (this.kind) {
            case 0:
                Toast.makeText(this.activity, "加载积分信息失败: " + error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                PointsCenterActivity pointsCenterActivity = this.activity;
                pointsCenterActivity.progressBar.setVisibility(View.GONE);
                Toast.makeText(pointsCenterActivity, "加载签名卷失败: " + error, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                PointsCenterActivity pointsCenterActivity2 = this.activity;
                pointsCenterActivity2.progressBar.setVisibility(View.GONE);
                Toast.makeText(pointsCenterActivity2, "加载积分记录失败: " + error, Toast.LENGTH_SHORT).show();
                break;
            default:
                PointsCenterActivity pointsCenterActivity3 = this.activity;
                // Re-enabling the button and restoring its label lets the user try to check in
                // again after the failure.
                pointsCenterActivity3.checkInButton.setEnabled(true);
                pointsCenterActivity3.checkInButton.setText("签到");
                Toast.makeText(pointsCenterActivity3, "签到失败: " + error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public final void onResult(Object result) {
        switch (this.kind) {
            case 0:
                PointsInfo info = (PointsInfo) result;
                PointsCenterActivity pointsCenterActivity = this.activity;
                pointsCenterActivity.pointsInfo = info;
                TextView textView = pointsCenterActivity.expiryText;
                if (textView != null) {
                    String nextPointsExpiresAt = info.getNextPointsExpiresAt();
                    // A null or empty expiry falls back to the generic 15-day message instead of
                    // naming a batch.
                    boolean hasExpiry = nextPointsExpiresAt != null && !nextPointsExpiresAt.isEmpty();
                    String substring = nextPointsExpiresAt;
                    if (hasExpiry) {
                        // Keeps at most the first 10 characters: a 19-character timestamp is cut
                        // to 10, while a 6-character value stays whole because min(10, 6) is 6.
                        substring = nextPointsExpiresAt.substring(0, Math.min(10, nextPointsExpiresAt.length()));
                    }
                    textView.setText(hasExpiry ? "积分有效期 15 天，最近一批将于 " + substring + " 失效" : "积分有效期 15 天，领取后 15 天失效");
                }
                pointsCenterActivity.pointsText.setText(String.valueOf(info.getAvailablePoints()));
                pointsCenterActivity.continuousDaysText.setText("连续签到 " + info.getContinuousDays() + " 天");
                // The button state always follows the server flag, so a reload after a check-in
                // disables it again.
                if (info.isCheckedInToday()) {
                    pointsCenterActivity.checkInButton.setEnabled(false);
                    pointsCenterActivity.checkInButton.setText("已签到");
                } else {
                    pointsCenterActivity.checkInButton.setEnabled(true);
                    pointsCenterActivity.checkInButton.setText("签到");
                }
                View view = pointsCenterActivity.luckyWheelButton;
                // The lucky-wheel button is optional; its visibility follows the enabled flag and
                // its clickability follows the available flag. Its label prefers "available", then
                // "already drawn today", then "check in first".
                if (view != null) {
                    view.setVisibility(info.isLuckyWheelEnabled() ? View.VISIBLE : View.GONE);
                    pointsCenterActivity.luckyWheelButton.setEnabled(info.isLuckyWheelAvailable());
                    pointsCenterActivity.luckyWheelButton.setText(info.isLuckyWheelAvailable() ? "幸运大转盘" : info.isLuckyWheelDrawn() ? "今日已抽" : "签到后可抽");
                }
                break;
            case 1:
                List list = (List) result;
                PointsCenterActivity pointsCenterActivity2 = this.activity;
                pointsCenterActivity2.progressBar.setVisibility(View.GONE);
                // A null list leaves the adapter and the coupon count as they were; the progress
                // bar is hidden either way.
                if (list != null) {
                    pointsCenterActivity2.couponAdapter.items = list;
                    pointsCenterActivity2.couponAdapter.notifyDataSetChanged();
                    // Counts coupons whose status is "unused" or "available": statuses unused,
                    // used, available give a count of 2.
                    Iterator it = list.iterator();
                    int i = 0;
                    while (it.hasNext()) {
                        String status = ((Coupon) it.next()).getStatus();
                        if ("unused".equals(status) || "available".equals(status)) {
                            i++;
                        }
                    }
                    pointsCenterActivity2.couponCountText.setText("可用签名卷: " + i + "张");
                    break;
                }
                break;
            case 2:
                List list2 = (List) result;
                PointsCenterActivity pointsCenterActivity3 = this.activity;
                pointsCenterActivity3.progressBar.setVisibility(View.GONE);
                if (list2 != null) {
                    pointsCenterActivity3.transactionAdapter.items = list2;
                    pointsCenterActivity3.transactionAdapter.notifyDataSetChanged();
                    break;
                }
                break;
            default:
                // The button label changes to checked-in, but the points info is fetched again
                // below to refresh the expiry text, the lucky-wheel state and the button's enabled
                // state.
                CheckInResult data = (CheckInResult) result;
                PointsCenterActivity pointsCenterActivity4 = this.activity;
                pointsCenterActivity4.checkInButton.setText("已签到");
                pointsCenterActivity4.pointsText.setText(String.valueOf(data.getTotalPoints()));
                pointsCenterActivity4.continuousDaysText.setText("连续签到 " + data.getContinuousDays() + " 天");
                Toast.makeText(pointsCenterActivity4, "签到成功！获得 " + data.getPointsEarned() + " 积分", Toast.LENGTH_SHORT).show();
                ApiService apiService = pointsCenterActivity4.pointsApi;
                apiService.executor.execute(new ExecutorTask(apiService, new PointsCallback(pointsCenterActivity4, 0), 9));
                break;
        }
    }
}
