package com.renlemex.renlemex.view;

import androidx.recyclerview.widget.RecyclerView;

public class CenteredLayoutManager extends RecyclerView.o {

    @Override
    public RecyclerView.p generateDefaultLayoutParams() {
        // Default params wrap content in both dimensions.
        return new RecyclerView.p(RecyclerView.p.WRAP_CONTENT,
                RecyclerView.p.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.v recycler, RecyclerView.a0 state) {
        // Layout is left entirely to the superclass.
        super.onLayoutChildren(recycler, state);
    }
}
