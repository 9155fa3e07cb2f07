/*
 * A RecyclerView that lets go of its adapter whenever it is detached from a window, and otherwise
 * behaves the same as the stock widget.
 */
package com.ixlerel.dev14581.app648897;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Passing true recycles the views already on screen. After detach the adapter is null, so
        // a re-attached view shows nothing until an adapter is set again.
        swapAdapter(null, true);
    }
}
