/*
 * Applies a chosen publishing option. Kind 0 stores value as the category and recolours the
 * category chips. Any other kind stores it as the card style and recolours the title field.
 */
package com.ixmelia.assistant;

public final class PublishOptionClickListener implements android.view.View.OnClickListener { public final int poKind; public final PostPublishActivity poActivity; public final String value;
        public PublishOptionClickListener(PostPublishActivity activity, String value, int kind) { this.poKind = kind; this.poActivity = activity; this.value = value; }
        @Override public final void onClick(android.view.View view) { if (this.poKind == 0) {
                String value = this.value; PostPublishActivity activity = this.poActivity;
                // Chip colour depends only on position: child 0 matches "tutorial", 1 "publish"
                // and 2 "share". Choosing "publish" gives child 1 teal #0EA5A5 and the rest
                // #252A32, and an unknown value leaves every chip dark. Every child must be a
                // CustomStyledView or the cast fails.
                activity.selectedCategory = value; int i = 0;
                while (i < activity.categoryLayout.getChildCount()) { CustomStyledView chip = (CustomStyledView) activity.categoryLayout.getChildAt(i);
                    boolean selected = (i == 0 && "tutorial".equals(activity.selectedCategory)) || (i == 1 && "publish".equals(activity.selectedCategory)) || (i == 2 && "share".equals(activity.selectedCategory));
                    int color = selected ? android.graphics.Color.parseColor("#0EA5A5") : android.graphics.Color.parseColor("#252A32");
                    android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable(); bg.setColor(color); bg.setCornerRadius(32.0f); chip.setBackground(bg); i++; }
            } else { PostPublishActivity activity = this.poActivity;
                activity.selectedStyle = this.value;
                // The background takes the palette colour for the style, while the text is always
                // the same dark grey #262930 whatever the style.
                activity.titleInput.setBackgroundColor(cards.CardPalette.colorOf(activity.selectedStyle)); activity.titleInput.setTextColor(android.graphics.Color.parseColor("#262930")); }
        }
    }
