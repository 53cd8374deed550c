package com.ixlerel.dev259507.app716202;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A drop-in replacement for RecyclerView, which replaces its Adapter with null, when it gets detached from the window.
 */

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
        // This runs after the superclass detach. Passing true removes and recycles the current
        // child views, and the view has no adapter until one is set again.
        swapAdapter(null, true);
    }
}
