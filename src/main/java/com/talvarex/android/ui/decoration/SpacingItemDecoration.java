/*
 * Adds the same fixed gap, in pixels, above every RecyclerView item, including the first, by
 * setting only the top offset and leaving the other sides as passed in.
 */
package com.talvarex.android.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int topSpacing;

    public SpacingItemDecoration(int topSpacing) {

        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.top = topSpacing;
    }
}
