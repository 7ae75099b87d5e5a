/*
 * An AppCompatTextView subclass that only forwards its context and XML attributes to the base
 * class.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.util.AttributeSet;

public final class CustomStyledView extends androidx.appcompat.widget.AppCompatTextView {

    public CustomStyledView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

}
