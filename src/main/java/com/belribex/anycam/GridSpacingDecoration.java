package com.belribex.anycam;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a horizontal strip: spacing before every item but the first, and the edge spacing
 * before the first and after the last.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int edgeSpacing;

    public GridSpacingDecoration(int spacing, int edgeSpacing) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With spacing 8 and edge 16 over three items, the lefts are 16, 8, 8 and the rights 0, 0,
        // 16. Top and bottom stay 0.
        outRect.left = position == 0 ? this.edgeSpacing : this.spacing;
        outRect.right = position == state.getItemCount() - 1 ? this.edgeSpacing : 0;
    }
}
