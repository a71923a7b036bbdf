/*
 * Sets up its own GridLayoutManager in every constructor and, when android:columnWidth is given,
 * resizes the span count to fit the measured width. It also supplies the row and column data that
 * a GridLayoutAnimationController reads to stagger item animations. configureGrid must run from
 * each constructor because onMeasure uses the layoutManager field it sets.
 */
package com.callevex.tv;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridRecyclerView extends RecyclerView {

    /**
     * Column width in pixels from android:columnWidth. It is -1 when the attribute is unset, which
     * keeps the span count at 1.
     */
    private int columnWidth = -1;
    private GridLayoutManager layoutManager;

    public GridRecyclerView(Context context) {
        super(context);
        configureGrid(context, null);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureGrid(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureGrid(context, attrs);
    }

    private void configureGrid(Context ctx, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {android.R.attr.columnWidth};
            TypedArray array = ctx.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        // Starts with one span; onMeasure raises it once a width is known.
        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        LayoutManager mgr = getLayoutManager();

        // Falls back to the default parameters when there is no adapter or a different layout
        // manager has been set.
        if (getAdapter() != null && mgr instanceof GridLayoutManager) {
            // The cast assumes any existing parameters are grid parameters or null.
            GridLayoutAnimationController.AnimationParameters animationParams = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }

            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = ((GridLayoutManager) getLayoutManager()).getSpanCount();
            // Rounded up, so a last row that is not full counts. With count 7 and 3 columns,
            // rowsCount is 3.
            animationParams.rowsCount = (count + animationParams.columnsCount - 1) / animationParams.columnsCount;

            // Positions are counted from the last child so that the final row is full. With count
            // 7, 3 columns and index 0: inverted is 6, column is 3-1-0=2 and row is 3-1-2=0.
            final int invertedIndex = count - 1 - index;

            animationParams.column = animationParams.columnsCount - 1 - invertedIndex % animationParams.columnsCount;
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / animationParams.columnsCount;

        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Counts the whole columns that fit, with a minimum of one: 1080 px with columnWidth
            // 300 gives 3, and 200 px gives 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            layoutManager.setSpanCount(spanCount);
        }
    }
}
