/*
 * Places children left to right and wraps them into rows, with each row centred horizontally and
 * each child centred vertically in its row. onMeasure groups the non-gone children into rows and
 * records each row's width and height. onLayout reads those records, so it relies on the preceding
 * measure pass and places only the children measured there. Children must use MarginLayoutParams.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Three parallel lists: index i of each describes the same row, and the widths and heights
     * include child margins.
     */
    public final ArrayList rows;
    public final ArrayList rowWidths;
    public final ArrayList rowHeights;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.rows = new ArrayList();
        this.rowWidths = new ArrayList();
        this.rowHeights = new ArrayList();
    }

    @Override
    public final boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Only margin params pass, so the casts in onMeasure and onLayout hold; other params are
        // converted by generateLayoutParams.
        return layoutParams instanceof ViewGroup.MarginLayoutParams;
    }

    @Override
    public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // -2 is WRAP_CONTENT for both dimensions.
        return new ViewGroup.MarginLayoutParams(-2, -2);
    }

    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new ViewGroup.MarginLayoutParams(layoutParams);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Content width between the paddings; rows are centred within it.
        int measuredWidth = ((right - left) - getPaddingLeft()) - getPaddingRight();
        int paddingTop = getPaddingTop();
        for (int row = 0; row < this.rows.size(); row++) {
            List list = (List) this.rows.get(row);
            int rowWidth = ((Integer) this.rowWidths.get(row)).intValue();
            int rowHeight = ((Integer) this.rowHeights.get(row)).intValue();
            // Each row is centred horizontally
            int paddingLeft = getPaddingLeft() + Math.max(0, (measuredWidth - rowWidth) / 2);
            // Example: content width 300 and row width 220 start the row 40 px past the left
            // padding; a row wider than the content starts at the padding.
            Iterator it = list.iterator();
            while (it.hasNext()) {
                View view = (View) it.next();
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int childLeft = paddingLeft + marginLayoutParams.leftMargin;
                // Each child is centred vertically within its row
                int childTop = Math.max(0, (rowHeight - view.getMeasuredHeight()
                        - marginLayoutParams.topMargin - marginLayoutParams.bottomMargin) / 2)
                        + marginLayoutParams.topMargin + paddingTop;
                // Example: row height 60 and a 40 px child without margins place the child 10 px
                // below the row top.
                view.layout(childLeft, childTop, view.getMeasuredWidth() + childLeft, view.getMeasuredHeight() + childTop);
                // The next child starts after this one's width and both of its margins.
                paddingLeft += view.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            }
            // Rows are stacked with no gap between them.
            paddingTop += rowHeight;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The records are rebuilt on every measure pass.
        this.rows.clear();
        this.rowWidths.clear();
        this.rowHeights.clear();
        int size = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()) - getPaddingRight();
        // Mode 0 is UNSPECIFIED: the width is unbounded and all children stay in one row.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // This accumulates the total height, starting from vertical padding. The rows so far,
        // without the padding, are passed as heightUsed, so later rows get a smaller height budget.
        int paddingTop = getPaddingTop() + getPaddingBottom();
        int maxRowWidth = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        ArrayList arrayList = new ArrayList();
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            // Gone children are neither measured nor placed, but INVISIBLE
            // children still take space.
            if (childAt.getVisibility() != View.GONE) {
                measureChildWithMargins(childAt, widthMeasureSpec, 0, heightMeasureSpec,
                        paddingTop - getPaddingTop() - getPaddingBottom());
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) childAt.getLayoutParams();
                int measuredWidth = childAt.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                int measuredHeight = childAt.getMeasuredHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                // Start a new row when the width is bounded and the child no longer fits
                if (!arrayList.isEmpty() && mode != 0 && rowWidth + measuredWidth > size) {
                    // Example: content width 300 and three children 120 px wide with margins: the
                    // third makes 240 + 120 > 300, so a row of width 240 closes and the third
                    // opens the next one.
                    this.rows.add(arrayList);
                    this.rowWidths.add(Integer.valueOf(rowWidth));
                    this.rowHeights.add(Integer.valueOf(rowHeight));
                    maxRowWidth = Math.max(maxRowWidth, rowWidth);
                    paddingTop += rowHeight;
                    arrayList = new ArrayList();
                    rowHeight = 0;
                    rowWidth = 0;
                }
                // A child wider than the content width still lands in a row, alone if it comes
                // first in a row, since a break needs a non-empty current row.
                arrayList.add(childAt);
                rowWidth += measuredWidth;
                rowHeight = Math.max(rowHeight, measuredHeight);
            }
        }
        // Flushes the last row; with no visible children no row is recorded and the height is just
        // the vertical padding.
        if (!arrayList.isEmpty()) {
            this.rows.add(arrayList);
            this.rowWidths.add(Integer.valueOf(rowWidth));
            this.rowHeights.add(Integer.valueOf(rowHeight));
            maxRowWidth = Math.max(maxRowWidth, rowWidth);
            paddingTop += rowHeight;
        }
        // resolveSize keeps the wanted size under UNSPECIFIED, caps it at the spec size under
        // AT_MOST and uses the spec size under EXACTLY. The wanted width is the widest row plus
        // padding.
        setMeasuredDimension(resolveSize(getPaddingRight() + getPaddingLeft() + maxRowWidth, widthMeasureSpec),
                resolveSize(paddingTop, heightMeasureSpec));
    }
}
