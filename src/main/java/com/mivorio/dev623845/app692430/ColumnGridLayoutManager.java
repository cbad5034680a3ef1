/*
 * Grid layout manager that swaps the requested span count for one whose column width best matches
 * the screen width divided by that count. The requested count stays in the spanCount field and
 * every recomputation starts from it; the scaled result goes only to the superclass. On attach the
 * view is held weakly and the count is computed. If the view has no width yet, a one-shot global
 * layout listener repeats the computation after layout. Detaching clears the reference, so later
 * computations return the requested count unchanged.
 */
package com.mivorio.dev623845.app692430;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Tries candidates from spanCount up to spanCount + 8, so the result is never below the
     * request. Example: screen 1080 and spanCount 2 give a goal of 540; a 1600-wide view gives 800
     * (diff 260), then 533 (diff 7), then 400 (diff 140), which is larger than the previous diff,
     * so 3 is returned.
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null) {
            return spanCount;
        }
        // A zero width means the view is not laid out yet, so the requested count is used until
        // the listener fires.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ColumnLayoutListener(recyclerView));
            return spanCount;
        }
        Context context = recyclerView.getContext();
        if (!DisplayUtils.shouldScaleColumns(context)) {
            return spanCount;
        }
        int recyclerViewWidth = recyclerView.getWidth();
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int goalColumnWidth = screenWidth / spanCount;
        int minSpanCount = spanCount;
        int minDiff = Integer.MAX_VALUE;
        int lastDiff = Integer.MAX_VALUE;
        // Pick the span count whose column width is closest to the goal width,
        // stopping as soon as the difference starts growing again.
        for (int i = 0; i < 9; i++) {
            int candidateSpanCount = i + spanCount;
            int columnWidth = recyclerViewWidth / candidateSpanCount;
            int columnWidthDiff = Math.abs(columnWidth - goalColumnWidth);
            if (columnWidthDiff < minDiff) {
                minDiff = columnWidthDiff;
                minSpanCount = candidateSpanCount;
            } else if (columnWidthDiff > lastDiff) {
                return minSpanCount;
            }
            lastDiff = columnWidthDiff;
        }
        return minSpanCount;
    }

    /**
     * The computed count goes to the superclass directly, so the overridden setter does not
     * replace the requested count in the field.
     */
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        this.recyclerRef = new WeakReference<>(recyclerView);
        super.setSpanCount(computeSpanCount(this.spanCount));
    }

    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        this.recyclerRef = new WeakReference<>(null);
    }

    /**
     * Records the requested count; recomputations start from it, not from a scaled count, which
     * is applied through the superclass alone.
     */
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Removes itself on its first callback, so each listener recomputes only once; the removal
     * method was renamed at Jelly Bean, which is why both calls exist.
     */
    protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public ColumnLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(
                    ColumnGridLayoutManager.this.computeSpanCount(
                            ColumnGridLayoutManager.this.spanCount));
        }
    }
}
