package com.ixlerel.dev14581.app648897;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid layout manager that adjusts its span count to the width of the
 * attached RecyclerView.
 *
 * @see ColumnLayoutListener for the layout listener that recalculates the span count
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * span count last set
     */
    protected int spanCount;

    /**
     * span count given at construction: the fewest columns, and the hint
     * used whenever the span count is recalculated
     */
    protected final int minimumSpans;

    /**
     * when attached, we populate this recyclerview
     * to allow us to adjust column sizes.
     * This is a weak reference
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    /**
     * The super constructor calls the overridden setSpanCount, so spanCount holds minimumSpans
     * from the start.
     */
    public ColumnGridLayoutManager(Context context, int minimumSpans) {
        super(context, minimumSpans);
        this.minimumSpans = minimumSpans;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        //hold the attaching view in a weak reference
        recyclerViewRef = new WeakReference<>(view);

        //update span count
        setSpanCount(calculateSpanCount(minimumSpans));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);

        //actual span count updated, cache that value
        this.spanCount = spanCount;
    }

    /**
     * Calculate an ideal span count for what will fit the screen as best as
     * possible.
     *
     * @param minSpanCountHint the initial constraint on the span count
     * @return the calculated span count size.
     */
    protected final int calculateSpanCount(final int minSpanCountHint) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return minSpanCountHint;
        }
        // A width of 0 means the view has not been laid out yet. The hint is returned for now, and
        // the listener recalculates after layout.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ColumnLayoutListener(recyclerView));
        } else {
            final Context context = recyclerView.getContext();
            if (ThemeUtils.isAutoColumnsEnabled(context)) {
                final int listWidth = recyclerView.getWidth(),
                        itemWidth = ThemeUtils.getGridWidth(context) / minSpanCountHint;
                int width, gap, smallestGap = Integer.MAX_VALUE,
                        previousGap = Integer.MAX_VALUE,
                        //assume we are not smaller than items of minSpanCountHint
                        idealSpanCount = minSpanCountHint;

                // At most the nine counts from hint to hint+8 are tried, stopping once the gap
                // starts growing. The result is never below the hint.
                for (int i = 0; i < 9; i++) {
                    final int spanCount = minSpanCountHint + i;
                    width = listWidth / spanCount;
                    gap = Math.abs(width - itemWidth);
                    if (gap < smallestGap) {
                        smallestGap = gap;
                        idealSpanCount = spanCount;
                    } else if (gap > previousGap) {
                        break;
                    }
                    previousGap = gap;
                }
                return idealSpanCount;
            } else {
                return minSpanCountHint;
            }
        }
        return minSpanCountHint;
    }

    protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final RecyclerView recyclerView;

        public ColumnLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself before recalculating, so it runs once per registration.
            // removeGlobalOnLayoutListener is the only name available before API 16.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanCount(calculateSpanCount(minimumSpans));
        }
    }
}
