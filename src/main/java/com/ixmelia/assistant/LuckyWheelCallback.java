/*
 * Handles the outcome of a lucky wheel draw for the views held in a PointerController. On a
 * result, it finds the won reward's index in the reward list and spins the LuckyWheelView so that
 * the reward lands under the pointer. When the animation ends it runs a BackgroundTask with the
 * spin button, activity, status view, reward label and the shared boolean array. On a message, it
 * resets that array's flag, restores the spin button and shows the message or a default text.
 */
package com.ixmelia.assistant;

import android.app.Activity;
import android.graphics.Color;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.List;

public final class LuckyWheelCallback implements ResultCallback {

    public final PointerController controller;

    public LuckyWheelCallback(PointerController pointerController) {
        this.controller = pointerController;
    }

    @Override
    public final void onResult(Object obj) {
        LuckyWheelResult luckyWheelResult = (LuckyWheelResult) obj;
        // Used when the result or its reward is null: a generic label, and no id, so the index
        // stays 0.
        String rewardName = "奖励";
        String prizeId = null;
        if (!(luckyWheelResult == null || luckyWheelResult.getReward() == null)) {
            rewardName = luckyWheelResult.getReward().getLabel();
        }
        if (!(luckyWheelResult == null || luckyWheelResult.getReward() == null)) {
            prizeId = luckyWheelResult.getReward().getId();
        }
        PointerController viewModel = this.controller;
        TextView statusView = (TextView) viewModel.menuDrawableIds;
        List<PointsInfo.LuckyWheelItem> rewards = (List) viewModel.textFieldDrawableIds;
        // With 8 rewards and a match at index 2, each segment spans 45 degrees, so target = (360 -
        // 2.5 × 45) % 360 + 1800 = 247.5 + 1800 = 2047.5 degrees passed to rotationBy.
        int targetIndex = 0;
        int i = 0;
        // Linear search for the first reward whose id equals prizeId. A null prizeId or no match
        // leaves targetIndex at 0.
        while (true) {
            if (i >= rewards.size()) {
                break;
            } else if (prizeId != null && prizeId.equals(rewards.get(i).getId())) {
                targetIndex = i;
                break;
            } else {
                i++;
            }
        }
        // Land the middle of the won segment under the pointer after five extra turns
        float target = ((360.0f - (((float) targetIndex) + 0.5f) * (360.0f / ((float) rewards.size()))) % 360.0f) + 1800.0f;
        // The status text is set before the spin starts; the end task receives statusView to
        // update it afterwards.
        statusView.setText("好运正在靠近...");
        ((LuckyWheelView) viewModel.selectHandleDrawableIds).animate().rotationBy(target).setDuration(4200).setInterpolator(new DecelerateInterpolator(1.6f)).withEndAction(new app.task.BackgroundTask((TextView) viewModel.popupDrawableIds, (Activity) viewModel.tabDrawableIds, statusView, rewardName, (boolean[]) viewModel.checkableDrawableIds)).start();
    }

    @Override
    public final void onMessage(String str) {
        // Index 0 of the shared boolean array is reset to false, the same array handed to the end
        // task after a successful spin.
        PointerController popupViewModel = this.controller;
        ((boolean[]) popupViewModel.checkableDrawableIds)[0] = false;
        TextView spinButton = (TextView) popupViewModel.popupDrawableIds;
        spinButton.setEnabled(true);
        spinButton.setText("开始\n抽奖");
        spinButton.setTextSize(14.0f);
        // The button gets back its idle text, size and rounded blue background, with a 60 dp
        // corner value.
        spinButton.setBackground(UiUtils.createRoundedBackground(Color.rgb(0, 122, 255), UiUtils.dpToPx((Activity) popupViewModel.tabDrawableIds, 60)));
        TextView statusView = (TextView) popupViewModel.menuDrawableIds;
        // Null, empty or whitespace-only messages fall back to a default retry text.
        if (str == null || str.trim().isEmpty()) {
            str = "抽奖未完成，请重试";
        }
        statusView.setText(str);
    }
}
