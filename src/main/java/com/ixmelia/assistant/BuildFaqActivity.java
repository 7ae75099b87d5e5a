/*
 * Shows a list of build questions and answers as numbered cards. onCreate renders one built-in
 * entry at once, then starts a fetch on the ApiService executor that uses a HuaweiDeviceStore of
 * kind 12 bound to this activity. renderFaqs rebuilds the whole list from the pairs it is given,
 * and dp converts its sizes to pixels.
 */
package com.ixmelia.assistant;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import api.HuaweiDeviceStore;
import ui.BaseActivity;
import app.watch.WatchBridgeDispatcher;
import guard.ActivityGuard;

public class BuildFaqActivity extends BaseActivity {
    /**
     * Set to 0 in the static block below.
     */
    public static final int DEFAULT_INDEX;
    public TextView tvContactTip;
    public ApiService apiService;
    public LinearLayout faqContainer;

    static {
        DEFAULT_INDEX = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(!ActivityGuard.isIntact(this) ? null : bundle);
        if (ActivityGuard.isBlocked(this)) {
            return;
        }
        setContentView(R.layout.activity_build_faq);
        this.apiService = new ApiService(this);
        ImageView backIcon = findViewById(R.id.btnBack);
        this.faqContainer = (LinearLayout) findViewById(R.id.faqContainer);
        this.tvContactTip = (TextView) findViewById(R.id.tvContactTip);
        backIcon.setOnClickListener(v -> finish());
        try {
            // The theme color is optional. If reading or parsing it throws, the contact tip keeps
            // its layout color.
            String themeColor = new WatchBridgeDispatcher(this).getThemeColor();
            this.tvContactTip.setTextColor(Color.parseColor(themeColor));
        } catch (Exception unused) {
        }
        // One local entry is shown before the fetch finishes, so the page is never empty while
        // waiting.
        ArrayList list = new ArrayList();
        list.add(new KeyValuePair("点击下载后没有反应", "请先确认网络正常，并且应用已经授予存储权限。部分系统会拦截后台下载，建议停留在当前页面几秒后再观察按钮状态。"));
        renderFaqs(list);
        this.apiService.executor.execute(new FetchTask(this.apiService, 14, new HuaweiDeviceStore(12, this)));
    }

    /**
     * Clears the container before adding cards, so repeated calls replace the list instead of
     * appending to it. Each element must be a KeyValuePair, or the cast throws ClassCastException.
     * Returns quietly when the container is missing.
     */
    public final void renderFaqs(ArrayList arrayList) {
        if (this.faqContainer == null) {
            return;
        }
        this.faqContainer.removeAllViews();
        for (int i = 0; i < arrayList.size(); i++) {
            int i2 = i + 1;
            KeyValuePair keyValuePair = (KeyValuePair) arrayList.get(i);
            MaterialCardView materialCardView = new MaterialCardView(this, null);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and natural height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            // The first card gets a 16 dp bottom margin and each later card a 12 dp top margin.
            // The gap after card 1 is therefore 28 dp, and the later gaps are 12 dp.
            if (i2 > 1) {
                layoutParams.topMargin = dp(12);
            } else {
                layoutParams.bottomMargin = dp(16);
            }
            materialCardView.setLayoutParams(layoutParams);
            materialCardView.setCardBackgroundColor(getColor(R.color.store_bg_secondary));
            materialCardView.setRadius(dp(16));
            materialCardView.setCardElevation(dp(4));
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(dp(20), dp(20), dp(20), dp(20));
            TextView textView = new TextView(this);
            // Numbering starts at 1, so the third pair is titled "3. " followed by its key.
            textView.setText(i2 + ". " + keyValuePair.key);
            textView.setTextColor(getColor(R.color.store_text_primary));
            textView.setTextSize(16.0f);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            TextView textView2 = new TextView(this);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams2.topMargin = dp(10);
            textView2.setLayoutParams(layoutParams2);
            textView2.setText(keyValuePair.value);
            textView2.setTextColor(getColor(R.color.store_text_secondary));
            textView2.setTextSize(14.0f);
            textView2.setLineSpacing(dp(4), 1.0f);
            linearLayout.addView(textView);
            linearLayout.addView(textView2);
            materialCardView.addView(linearLayout);
            this.faqContainer.addView(materialCardView);
        }
    }

    /**
     * Rounds to the nearest pixel. 12 dp at density 2.75 is 33 px.
     */
    public final int dp(int i) {
        return Math.round(i * getResources().getDisplayMetrics().density);
    }
}
