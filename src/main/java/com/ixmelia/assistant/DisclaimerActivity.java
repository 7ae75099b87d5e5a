/*
 * Builds the disclaimer screen when the activity is created: after the guard checks it turns on
 * edge-to-edge drawing, wires window insets and the back button, then turns the disclaimer_body
 * string resource into section cards through addSection. Text between two bold spans goes into one
 * card under the earlier span's text. Last, it points the frosted toolbar backdrop at its source
 * layout and hands the toolbar, backdrop and ambient glow to a scroll listener.
 */
package com.ixmelia.assistant;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;


import login.AgcLoginOptions;
import ui.BaseActivity;
import guard.ActivityGuard;
import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

/**
 * The disclaimer screen.
 *
 * <p>The body text is split into cards at each bold span; a bold span becomes
 * the header of the card that follows it.
 */
public class DisclaimerActivity extends BaseActivity {

    public static final int DEFAULT_STATE = 0;

    public float spacingDp;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Saved state is passed on only when the guard allows restoring it; otherwise the activity
        // starts as if new.
        super.onCreate(ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        // When blocked it returns before setContentView, so no view or listener below is set up.
        if (ActivityGuard.isBlocked(this)) return;

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_disclaimer);

        View root = findViewById(R.id.disclaimerRoot);
        AgcLoginOptions insetsListener = new AgcLoginOptions(3);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
        ViewCompat.requestApplyInsets(root);

        TextView title = findViewById(R.id.profileToolbarTitle);
        title.setText(R.string.disclaimer_title);

        View back = findViewById(R.id.btnBack);
        back.setOnClickListener(new ScreenButtonClickListener(2, this));

        LinearLayout sectionsContainer = findViewById(R.id.disclaimerSections);
        CharSequence body = getText(R.string.disclaimer_body);

        // A plain-text resource is not Spanned and becomes one card with no header.
        if (!(body instanceof Spanned)) {
            addSection(sectionsContainer, null, body);
        } else {
            Spanned spanned = (Spanned) body;
            java.util.ArrayList<StyleSpan> boldSpans = new java.util.ArrayList<>();
            for (StyleSpan span : spanned.getSpans(0, spanned.length(), StyleSpan.class)) {
                if ((span.getStyle() & Typeface.BOLD) != 0) {
                    boldSpans.add(span);
                }
            }
            // Sorted by start offset so the cursor only moves forward through the text.
            boldSpans.sort(java.util.Comparator.comparingInt(spanned::getSpanStart));
            CharSequence currentHeader = null;
            int cursor = 0;
            for (StyleSpan span : boldSpans) {
                int start = spanned.getSpanStart(span);
                // Example: "Intro <b>A</b> one <b>B</b> two" gives the cards (no header, Intro),
                // (A, one), (B, two). Two touching bold spans give no card for the first, whose
                // text is replaced as header.
                if (start > cursor) {
                    addSection(sectionsContainer, currentHeader, spanned.subSequence(cursor, start));
                }
                currentHeader = spanned.subSequence(start, spanned.getSpanEnd(span));
                cursor = spanned.getSpanEnd(span);
            }
            // Flushes the tail after the last header; with no bold spans the cursor is still 0, so
            // the whole body becomes one card without a header.
            addSection(sectionsContainer, currentHeader, spanned.subSequence(cursor, spanned.length()));
        }

        View toolbar = findViewById(R.id.disclaimerGlassToolbar);
        View toolbarContent = findViewById(R.id.disclaimerToolbarContent);
        toolbarContent.setBackground(null);
        // DEFAULT_STATE is 0, so the toolbar content has neither its own background nor a shadow.
        toolbarContent.setElevation(DEFAULT_STATE);

        FrostedToolbarBackdrop toolbarBackdrop = findViewById(R.id.disclaimerGlassBackdrop);
        toolbarBackdrop.setSource(findViewById(R.id.disclaimerBackdropSource));

        ScrollView scrollView = findViewById(R.id.disclaimerScroll);
        View ambientGlow = findViewById(R.id.disclaimerAmbientGlow);

        scrollView.setOnScrollChangeListener(new DisclaimerScrollListener(this, toolbar, toolbarBackdrop, ambientGlow));
    }

    public final void addSection(LinearLayout container, CharSequence header, CharSequence content) {
        String text = content.toString().trim();
        // A card is skipped only when it has neither header nor text; a header with empty text
        // still produces a card.
        if (header == null && text.isEmpty()) return;

        View item = getLayoutInflater().inflate(R.layout.item_disclaimer_section, container, false);
        TextView headerView = item.findViewById(R.id.disclaimerSectionTitle);
        TextView bodyView = item.findViewById(R.id.disclaimerSectionBody);

        if (header == null) {
            // Without a header the header row is hidden and the body's top margin is zeroed so the
            // text starts at the card's top.
            item.findViewById(R.id.disclaimerSectionHeader).setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) bodyView.getLayoutParams()).topMargin = DEFAULT_STATE;
        } else {
            headerView.setText(header);
            // Mark the title as an accessibility heading
            ViewCompat.setAccessibilityHeading(headerView, true);
        }

        // The body is the trimmed String, so any styling inside the section is dropped.
        bodyView.setText(text);
        container.addView(item);
    }

    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
