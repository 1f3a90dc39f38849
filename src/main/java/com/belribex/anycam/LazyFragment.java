package com.belribex.anycam;

import android.app.Fragment;

/**
 * FragmentListPagerAdapter 分页显示的 Fragment。
 */
public class LazyFragment extends Fragment {
}
