/*
 * Builds the form for composing a community post: a title that can carry styled spans, topic and
 * content inputs, style and category chips, and an optional related app. onCreate binds the views,
 * passes inset handling to MultiCallback, builds the chips, wires buttons to
 * PostPublishClickListener codes 0 to 6, and starts one background request whose result goes to
 * PostPublishCallback. The public selection fields hold the user's choices for the listeners and
 * callbacks to read. applyTextStyle marks the selected part of the title with one of two span
 * types.
 */
package com.ixmelia.assistant;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ui.BaseActivity;
import cards.CardPalette;
import guard.ActivityGuard;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

public class PostPublishActivity extends BaseActivity {
    public static final int INITIAL_STATE = 0;
    public EditText titleInput;
    public EditText topicInput;
    public EditText contentInput;
    public TextView relatedAppView;
    public LinearLayout topicLayout;
    public ApiService repository;
    public LinearLayout categoryLayout;
    public List tags = new ArrayList();
    /**
     * Form choices: style starts as "mint", category as "publish", and relatedAppId as null.
     */
    public final ArrayList<String> selectedTopics = new ArrayList<>();
    public Integer relatedAppId = null;
    public String selectedStyle = "mint";
    public String selectedCategory = "publish";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Saved state is restored only when ActivityGuard allows it. A blocked activity stops
        // before the layout is set, so no view field is assigned.
        super.onCreate(ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        if (ActivityGuard.isBlocked(this)) {
            return;
        }
        setContentView(R.layout.activity_post_publish);
        repository = new ApiService(this);
        titleInput = findViewById(R.id.etTitle);
        contentInput = findViewById(R.id.etContent);
        topicInput = findViewById(R.id.etTopic);
        relatedAppView = findViewById(R.id.tvRelatedApp);
        kotlin.jvm.internal.Intrinsics.checkNotNull(titleInput);
        // The title starts with the SpannableStringBuilder from SpanStyler.highlight(""), and the
        // cursor goes to its end.
        SpannableStringBuilder titleText = SpanStyler.highlight("");
        titleInput.setText(titleText);
        titleInput.setSelection(titleText.length());
        Button sendButton = findViewById(R.id.btnPublish);
        Button topicButton = findViewById(R.id.btnAddTopic);
        Button highlightButton = findViewById(R.id.btnHighlight);
        Button accentButton = findViewById(R.id.btnAccent);
        // Only the publish button gets the accent tint. The other three buttons have their tint
        // cleared so their own backgrounds show.
        sendButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.post_accent)));
        topicButton.setBackgroundTintList(null);
        highlightButton.setBackgroundTintList(null);
        accentButton.setBackgroundTintList(null);
        LinearLayout styleLayout = findViewById(R.id.layoutStyles);
        categoryLayout = findViewById(R.id.layoutCategories);
        topicLayout = findViewById(R.id.layoutTopics);
        View root = findViewById(R.id.publishContent);
        // MultiCallback with code 6 handles window insets for the content view.
        ViewCompat.setOnApplyWindowInsetsListener(root, new MultiCallback(6, this));
        findViewById(R.id.btnBack).setOnClickListener(new PostPublishClickListener(this, 0));
        // Each style chip takes its background from CardPalette for its value and uses dark text.
        // The visible label differs from the value passed to PublishOptionClickListener.
        addStyleChip(styleLayout, "薄荷", "mint");
        addStyleChip(styleLayout, "纸感", "paper");
        addStyleChip(styleLayout, "晴空", "sky");
        addStyleChip(styleLayout, "青柠", "lime");
        // Category chip colors are chosen by comparing against selectedCategory when the chip is
        // built, so only the "publish" chip starts highlighted. Changing selectedCategory later
        // does not recolor chips already added.
        addCategoryChip("教程区", "tutorial");
        addCategoryChip("讨论区", "publish");
        addCategoryChip("分享区", "share");
        topicButton.setOnClickListener(new PostPublishClickListener(this, 1));
        highlightButton.setOnClickListener(new PostPublishClickListener(this, 2));
        accentButton.setOnClickListener(new PostPublishClickListener(this, 3));
        findViewById(R.id.btnRelatedApp).setOnClickListener(new PostPublishClickListener(this, 4));
        findViewById(R.id.btnClearRelatedApp).setOnClickListener(new PostPublishClickListener(this, 5));
        sendButton.setOnClickListener(new PostPublishClickListener(this, 6));
        // One request starts on the repository executor, with arguments 1 and 0, and its result
        // goes to PostPublishCallback.
        repository.executor.execute(new ApiRequestTask2(1, 0, repository, new PostPublishCallback(this, 1)));
    }

    public final void applyTextStyle(String style) {
        // Focus moves to the title first, and the selection below is always read from the title,
        // whichever field had focus.
        titleInput.requestFocus();
        EditText input = titleInput;
        int selectionStart = input.getSelectionStart();
        int selectionEnd = input.getSelectionEnd();
        // Needs a non-empty selection; a bare cursor or no selection falls through to the toast.
        if (selectionStart >= 0 && selectionEnd >= 0 && selectionStart != selectionEnd) {
            Editable text = input.getText();
            // min and max normalize a backwards selection. For example, start 8 and end 3 style
            // the range 3..8.
            int min = Math.min(selectionStart, selectionEnd);
            int max = Math.max(selectionStart, selectionEnd);
            // "accent" maps to HighlightSpan, and any other style maps to NumberBadgeSpan. If the
            // range already has the chosen span type, only the selection is restored, so repeating
            // a style does not stack spans.
            if ("accent".equals(style)) {
                if (SpanStyler.hasSpan(min, max, text, HighlightSpan.class)) {
                    input.setSelection(min, max);
                    return;
                }
                // SpanStyler clears both span types inside the range before the new span is set.
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge from taking on the style.
                SpanStyler.removeSpansWithin(min, max, text, NumberBadgeSpan.class);
                SpanStyler.removeSpansWithin(min, max, text, HighlightSpan.class);
                text.setSpan(new HighlightSpan(), min, max, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (SpanStyler.hasSpan(min, max, text, NumberBadgeSpan.class)) {
                    input.setSelection(min, max);
                    return;
                }
                SpanStyler.removeSpansWithin(min, max, text, NumberBadgeSpan.class);
                SpanStyler.removeSpansWithin(min, max, text, HighlightSpan.class);
                text.setSpan(new NumberBadgeSpan(), min, max, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The selection is restored so the styled text stays selected.
            input.setSelection(min, max);
            return;
        }
        Toast.makeText(this, "先选中标题里的文字", Toast.LENGTH_SHORT).show();
    }

    public final void addStyleChip(LinearLayout parent, String label, String value) {
        CustomStyledView chip = createChip(label, CardPalette.colorOf(value), Color.parseColor("#262930"));
        // WRAP_CONTENT in both directions, with a 14 pixel gap to the right of each chip.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(0, 0, 14, 0);
        parent.addView(chip, params);
        chip.setOnClickListener(new PublishOptionClickListener(this, value, 1));
    }

    public final void addCategoryChip(String label, String value) {
        boolean selected = value.equals(selectedCategory);
        CustomStyledView chip = createChip(label, selected ? -15817307 : -14341582, -1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(0, 0, 14, 0);
        categoryLayout.addView(chip, params);
        chip.setOnClickListener(new PublishOptionClickListener(this, value, 0));
    }

    public final CustomStyledView createChip(String label, int bgColor, int textColor) {
        // Chips are built in code, and their padding and 32 corner radius are raw pixel values.
        CustomStyledView view = new CustomStyledView(this, null);
        view.setClickable(true);
        view.setText(label);
        view.setTextSize(15f);
        view.setTextColor(textColor);
        view.setPadding(24, 10, 24, 10);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(32f);
        view.setBackground(bg);
        return view;
    }

}
