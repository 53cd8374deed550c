/*
 * Adds spacing and divider lines between items of a RecyclerView laid out in one direction,
 * vertical or horizontal. getItemOffsets reserves room for the divider plus defaultPadding before
 * each opted-in item past position 0, and pads the first content item and the last item. onDraw
 * paints the theme's listDivider drawable for the same children. Both methods call
 * shouldDrawDivider and both skip position 0, so the reserved gaps and the drawn lines stay in
 * step.
 */
package com.ixlerel.dev259507.app716202;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a divider before each item except the first (position 0), only for items whose view holder opts in
 * through Selectable. Other holders fall back to selectedByDefault, which starts as false.
 */
public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Implemented by a view holder to decide, item by item, whether a divider is offset and drawn
     * before it.
     */
    public interface Selectable {
        boolean isSelectable();
    }

    /**
     * Pixel size of R.dimen.material_padding, added before every item that gets a divider.
     */
    private int defaultPadding;
    /**
     * When true, position 0 counts as a header and the first-content padding goes to position 1;
     * the constructor sets it to true.
     */
    private boolean hasHeader;
    private Drawable divider;
    /**
     * Either LinearLayoutManager.VERTICAL or HORIZONTAL, as the constructor checks; it picks
     * whether offsets and lines use top and bottom or left and right.
     */
    private int orientation;
    private boolean selectedByDefault;
    /**
     * Extra gap for the first content item and for the last item, starting equal to
     * defaultPadding.
     */
    private int padding;

    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
		// The divider is read from the theme's listDivider attribute, and the TypedArray is
		// recycled at once since only that drawable is kept.
		final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
		divider = a.getDrawable(0);
		a.recycle();
		if(orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
		this.hasHeader = true;
        this.defaultPadding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        this.padding = defaultPadding;
    }

    private boolean shouldDrawDivider(View item, RecyclerView parent) {
        boolean drawDivider;
        final RecyclerView.ViewHolder vh = parent.getChildViewHolder(item);
        if(vh instanceof Selectable) {
            drawDivider = ((Selectable)vh).isSelectable();
        } else {
            drawDivider = selectedByDefault;
        }
        return drawDivider;
    }
    
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int itemPosition = parent.getChildLayoutPosition(view);
        final int itemCount = parent.getAdapter().getItemCount();

        int offsetTopPadding = 0;
        int offsetBottomPadding = 0;

        // Only one of these applies: with hasHeader true and an item count of 2, position 1 is
        // both the first content item and the last, and it gets top padding but no bottom padding.
        if (itemPosition == (hasHeader ? 1 : 0)) {
            offsetTopPadding = padding;
        }
        else if (itemPosition == itemCount - 1) {
            offsetBottomPadding = padding;
        }

        // Position 0 never gets a divider gap, matching onDraw, which skips position 0. For
        // example, a 2px divider with 16px padding on the first content item gives 2 + 16 + 16 =
        // 34px before it.
        if(itemPosition > 0 && shouldDrawDivider(view, parent)) {
            offsetTopPadding += defaultPadding;
            if(orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
                // The top inset is the divider's height plus the summed padding, and the bottom
                // inset carries the last-item padding; the horizontal branch maps these to left
                // and right.
                outRect.set(0, divider.getIntrinsicHeight() + offsetTopPadding, 0, offsetBottomPadding);
            } else {
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);
                outRect.set(divider.getIntrinsicWidth() + offsetTopPadding, 0, offsetBottomPadding, 0);
            }
        } else {
            // Without a divider only the padding is applied, which is 0 on both sides for a middle
            // item.
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, offsetTopPadding, 0, offsetBottomPadding);
            } else {
                outRect.set(offsetTopPadding, 0, offsetBottomPadding, 0);
            }
        }
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if(orientation == LinearLayoutManager.VERTICAL) {
			final int left = parent.getPaddingLeft();
			// The vertical line spans the parent's width inside its left and right padding.
			final int right = parent.getWidth() - parent.getPaddingRight();
			final int childCount = parent.getChildCount();
			final int dividerHeight = divider.getIntrinsicHeight();
			// Position 0 gets no line, matching getItemOffsets; any other visible child may.
			for(int i = 0;i < childCount;i++) {
				View child = parent.getChildAt(i);
                if(parent.getChildLayoutPosition(child) == 0 || !shouldDrawDivider(child, parent)) {
                    // skip this element
                    continue;
                }

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
				// Adding 0.5 before the int cast rounds the translation, e.g. 3.6 gives 4, so the
				// line moves with an animating child.
				final int top = ((int)(child.getTranslationY() + .5f)) + child.getTop() - params.topMargin;
				final int bottom = top + dividerHeight;
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		} else {
			// Mirrors the vertical case: each line spans the parent's height inside its padding
			// and starts at the child's left edge less its left margin.
			final int top = parent.getPaddingTop();
			final int bottom = parent.getHeight() - parent.getPaddingBottom();
			final int childCount = parent.getChildCount();
			final int dividerWidth = divider.getIntrinsicWidth();
			for(int i = 0;i < childCount;i++) {
				View child = parent.getChildAt(i);
                if(parent.getChildLayoutPosition(child) == 0 || !shouldDrawDivider(child, parent)) {
                    // skip this element
                    continue;
                }

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
				final int left = ((int)(child.getTranslationX() + .5f)) + child.getLeft() - params.leftMargin;
				final int right = left + dividerWidth;
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}
}
