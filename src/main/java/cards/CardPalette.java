package cards;

import android.graphics.Color;

/**
 * Background colour of a post card style ("mint", "paper", "sky", "lime"), as picked in
 * PostPublishActivity and shown on post cards, the post detail card and an author's columns.
 * The colour values are this build's choice (the original palette was not kept); a null or
 * unknown style gets the "mint" colour, the default style.
 */
public final class CardPalette {
    private CardPalette() {
    }

    public static int colorOf(String style) {
        if ("paper".equals(style)) {
            return Color.parseColor("#F6F1E7");
        }
        if ("sky".equals(style)) {
            return Color.parseColor("#DCEBFF");
        }
        if ("lime".equals(style)) {
            return Color.parseColor("#E9F8C8");
        }
        return Color.parseColor("#D8F5EA");
    }
}
