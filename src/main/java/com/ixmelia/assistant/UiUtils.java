package com.ixmelia.assistant;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * Static helpers for building views in code.
 */
public abstract class UiUtils {

    /**
     * dp 转 px
     * @param activity Activity
     * @param dp 输入值
     * @return 计算结果
     */
    public static int dpToPx(Activity activity, int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel for non-negative input: 10dp at density 2.75
        // gives 27.5 + 0.5 = 28px. Negative dp truncates toward zero instead.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 创建圆角背景 Drawable
     */
    public static GradientDrawable createRoundedBackground(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * 创建文本视图
     * @param activity Activity
     * @param text 文本内容
     * @param sizeSp 文字大小（sp）
     * @param color 文字颜色
     * @param style 字体样式（如 Typeface.BOLD）
     */
    public static TextView createTextView(Activity activity, 
                                           String text, 
                                           int sizeSp, 
                                           int color, 
                                           int style) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        // setTextSize(float) uses sp units, so the size follows the user's font scale setting.
        tv.setTextSize(sizeSp);
        tv.setTextColor(color);
        tv.setTypeface(android.graphics.Typeface.DEFAULT, style);
        return tv;
    }
}
