/*
 * Handles the clicks of the post publishing screen through one listener whose kind picks the
 * action. The actions are close, add a topic tag, apply the highlight or accent style, choose or
 * clear the related app, and publish. Branches read and write PostPublishActivity fields. Loading
 * the app list and sending the post run as tasks on the repository's executor and report back
 * through PostPublishCallback, kind 1 for loading and kind 0 for publishing. Publishing turns the
 * styled title into tagged text and sends it with the body, category, style and related app id.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.text.Editable;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PostPublishClickListener implements android.view.View.OnClickListener { public final int pubKind;
        public final PostPublishActivity activity;
        public PostPublishClickListener(PostPublishActivity activity, int pubKind) { this.pubKind = pubKind; this.activity = activity; }
        @Override public final void onClick(android.view.View view) {
        int pubKind = this.pubKind;
        PostPublishActivity activity = this.activity;
        switch (pubKind) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                List<String> list = activity.selectedTopics;
                android.widget.EditText topicInput = activity.topicInput;
                // The text is trimmed before the # check, so "  #kotlin " becomes "kotlin". Only
                // one leading # is removed, so "##x" keeps one.
                String content = topicInput.getText().toString();
                String clean = content.trim();
                /* Strip leading # so the stored tag is always clean. */
                if (clean.startsWith("#")) { clean = clean.substring(1); }
                // Empty or already chosen topics are ignored and the input keeps its text; only an
                // accepted topic clears the field.
                if (!android.text.TextUtils.isEmpty(clean) && !list.contains(clean)) {
                    List<String> list2 = activity.selectedTopics;
                    list2.add(clean);
                    activity.topicInput.setText("");

                    /* Add a removable chip; tapping it removes the tag. */
                    String chipText = "#" + clean + " " + '×';
                    // For "kotlin" the chip reads "#kotlin ×", drawn with the two colours passed
                    // here.
                    android.widget.TextView chip = activity.createChip(chipText,
                            0xFF252A32, 0xFFE7EAEE);
                    // ItemClickAction kind 5 gets the raw topic and the chip, so a tap can find
                    // both again.
                    chip.setOnClickListener(new ItemClickAction(activity, clean, chip, 5));
                    // -2 is WRAP_CONTENT for width and height, and the 14 px right margin spaces
                    // the chips in the row.
                    ViewGroup.MarginLayoutParams p = new android.widget.LinearLayout.LayoutParams(-2, -2);
                    p.setMargins(0, 0, 14, 0);
                    android.widget.LinearLayout layout = activity.topicLayout;
                    layout.addView(chip, p);
                }
                break;
            }
            case 2: {
                activity.applyTextStyle("highlight");
                break;
            }
            case 3: {
                activity.applyTextStyle("accent");
                break;
            }
            case 4: {
                List<AppInfo> list4 = activity.tags;
                // The picker opens only when the app list is loaded and non-empty. On success the
                // branch breaks before the toast below.
                if (list4 != null) { List<AppInfo> list5 = activity.tags; if (!list5.isEmpty()) {
                    String[] names = new String[activity.tags.size()];
                    /* Pre-select the currently bound app, if it is in the list. */
                    int checked = -1;
                    for (int i = 0; i < activity.tags.size(); i++) {
                        AppInfo app = (AppInfo) activity.tags.get(i);
                        // Apps without a name get a placeholder title, so every row has text.
                        names[i] = android.text.TextUtils.isEmpty(app.getName())
                                ? "未命名软件" : app.getName();
                        // checked stays -1 when no app matches, which shows the list with nothing
                        // selected; if several match, the last one wins.
                        if (activity.relatedAppId != null
                                && activity.relatedAppId == app.getId()) {
                            checked = i;
                        }
                    }
                    PostPublishActivity host = activity;
                    new AlertDialog.Builder(host).setTitle("关联软件")
                            .setSingleChoiceItems(names, checked, new ActionDialogListener(activity, 1))
                            .setNegativeButton("取消", null).show();
                    break;
                } }
                // With no list yet, the user is told and a load starts at once, so a later tap can
                // show the picker.
                android.widget.Toast.makeText(activity, "软件列表还没加载好",
                        android.widget.Toast.LENGTH_SHORT).show();
                ApiService apiClient2 = activity.repository;
                PostPublishCallback postPublishCallback = new PostPublishCallback(activity, 1);
                java.util.concurrent.ExecutorService es = apiClient2.executor;
                ApiRequestTask2 loadTask = new ApiRequestTask2(1, 0, apiClient2, postPublishCallback);
                es.execute(loadTask);
                break;
            }
            case 5: {
                // Clearing the link also puts the button label back to its default text.
                activity.relatedAppId = null;
                activity.relatedAppView.setText("关联软件");
                break;
            }
            default: {
                /* Turn the highlight and accent spans of the title into [hl] / [accent] markup. */
                String markup = "";
                Editable text = activity.titleInput.getText();
                if (text != null) {
                    // Each MarkupRange keeps a span's start, end and the tags written around it.
                    // Unattached spans, whose start is -1, and empty spans are skipped.
                    ArrayList ranges = new ArrayList<>();
                    for (NumberBadgeSpan span : text.getSpans(0, text.length(), NumberBadgeSpan.class)) {
                        int spanStart = text.getSpanStart(span);
                        int spanEnd = text.getSpanEnd(span);
                        if (spanStart >= 0 && spanEnd > spanStart) {
                            ranges.add(new MarkupRange(spanStart, spanEnd, "[hl]", "[/hl]"));
                        }
                    }
                    for (HighlightSpan span : text.getSpans(0, text.length(), HighlightSpan.class)) {
                        int spanStart = text.getSpanStart(span);
                        int spanEnd = text.getSpanEnd(span);
                        if (spanStart >= 0 && spanEnd > spanStart) {
                            ranges.add(new MarkupRange(spanStart, spanEnd, "[accent]", "[/accent]"));
                        }
                    }
                    // The walk below opens a range only when its start equals the current position
                    // and never looks back. The list must therefore be ordered by start for every
                    // range to be emitted.
                    Collections.sort(ranges, Comparator.comparingInt(new IntKeyExtractor(0)).thenComparing(new SortComparator(1)));
                    String plain = text.toString();
                    StringBuilder builder = new StringBuilder();
                    ArrayList open = new ArrayList<>();
                    int pos = 0;
                    int next = 0;
                    // The loop runs one step past the last character. For title "abc" with a
                    // NumberBadgeSpan over 0 to 2, [hl] opens at 0, a and b are copied, [/hl] is
                    // written once pos reaches 2, and then c follows, giving "[hl]ab[/hl]c".
                    while (pos <= plain.length()) {
                        /* Open every range that starts at this position. */
                        for (; next < ranges.size() && ((MarkupRange) ranges.get(next)).start == pos; next++) {
                            MarkupRange range = (MarkupRange) ranges.get(next);
                            builder.append(range.openTag);
                            open.add(range);
                        }
                        if (pos == plain.length()) {
                            break;
                        }
                        builder.append(plain.charAt(pos));
                        pos++;
                        /* Close the ranges ending here, innermost first. */
                        for (int j = open.size() - 1; j >= 0; j--) {
                            // Scanning from the newest open range means a range opened later
                            // closes first, so nested spans give nested tags.
                            MarkupRange range = (MarkupRange) open.get(j);
                            if (range.end == pos) {
                                builder.append(range.closeTag);
                                open.remove(j);
                            }
                        }
                    }
                    markup = builder.toString();
                }
                String title = markup.trim();
                String content = activity.contentInput.getText().toString().trim();
                // Emptiness is judged after SpanStyler.stripTags, so a title made only of tags
                // counts as empty. The same stripped text becomes the body when the body field is
                // empty.
                String plainTitle = SpanStyler.stripTags(title).trim();

                /* Title is mandatory. */
                if (android.text.TextUtils.isEmpty(plainTitle)) {
                    android.widget.Toast.makeText(activity, "先写一个标题",
                            android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }

                /* Default content to the title when the body is empty. */
                String finalContent = android.text.TextUtils.isEmpty(content)
                        ? SpanStyler.stripTags(title).trim()
                        : content;

                /* Append the selected topics as #tags to the content body. */
                if (!activity.selectedTopics.isEmpty()) {
                    // Topics "a" and "b" become "#a #b" once the trailing space is trimmed.
                    // StyleUtils.prefix is called with the body and "\n\n" before that string is
                    // appended.
                    StringBuilder tagBuilder = new StringBuilder();
                    for (String tag : activity.selectedTopics) {
                        tagBuilder.append("#").append(tag).append(" ");
                    }
                    finalContent = util.StyleUtils.prefix(finalContent, "\n\n")
                            .append(tagBuilder.toString().trim())
                            .toString();
                }

                ApiService apiClient = activity.repository;
                String category = activity.selectedCategory;
                String style = activity.selectedStyle;
                Integer relatedId = activity.relatedAppId;
                ResultCallback callback = new PostPublishCallback(activity, 0);
                // The title is sent with its [hl] and [accent] tags, and relatedId is null when no
                // app is linked. The screen stays open here; the outcome goes to
                // PostPublishCallback kind 0.
                apiClient.executor.execute(new AppTaskRunnable(apiClient, callback, title, finalContent, category, style, relatedId, 0));
                break;
            }
        }
    }
    }
