package util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixmelia.assistant.R;

/** Small view helpers of the app's pickers. */
public final class Utils {
    private Utils() {
    }

    /**
     * Shows a picker row as selected or not: the row's selected state, the label in the accent
     * colour and bold, and a check mark in the second text view (faded in when animate is set).
     */
    public static void bindSelectionState(Context host, LinearLayout container, TextView primaryText,
                                          TextView secondaryText, boolean selected, boolean animate) {
        container.setSelected(selected);
        primaryText.setTextColor(ContextCompat.getColor(host,
                selected ? R.color.store_primary_blue : R.color.store_text_primary));
        primaryText.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        secondaryText.setText(selected ? "\u2713" : "");
        if (animate && selected) {
            secondaryText.setAlpha(0f);
            secondaryText.animate().alpha(1f).setDuration(150L).start();
        } else {
            secondaryText.animate().cancel();
            secondaryText.setAlpha(1f);
        }
    }
}
