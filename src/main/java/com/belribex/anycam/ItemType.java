package com.belribex.anycam;

/**
 * One kind of cell of a BaseRecyclerAdapter: the layout its holder views are inflated from.
 */
public class ItemType {
    /**
     * Every holder of this type is inflated from this layout.
     */
    final int layoutResId;

    public ItemType(int layoutResId) {
        this.layoutResId = layoutResId;
    }
}
