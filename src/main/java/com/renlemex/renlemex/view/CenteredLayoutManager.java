/*
 * Lays out RecyclerView children whose default params are wrap-content in both directions. Laying
 * out the children is left entirely to the base LayoutManager.
 */
package com.renlemex.renlemex.view;

import androidx.recyclerview.widget.RecyclerView;

public class CenteredLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }
}
