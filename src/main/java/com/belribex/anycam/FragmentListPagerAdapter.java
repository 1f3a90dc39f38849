/*
 * Serves pager pages from a list of fragments held by the adapter, returning null when the list is
 * null or the position is at or past its end.
 */
package com.belribex.anycam;

import android.app.FragmentManager;

import java.util.List;

public final class FragmentListPagerAdapter extends BaseFragmentPagerAdapter {
    private List<LazyFragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, List<LazyFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public final int getCount() {
        return this.fragments == null ? 0 : this.fragments.size();
    }

    @Override
    public final LazyFragment getItem(int position) {
        return (this.fragments == null || this.fragments.size() <= position) ? null : this.fragments.get(position);
    }
}
