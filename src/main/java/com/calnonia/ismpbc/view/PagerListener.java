package com.calnonia.ismpbc.view;

import androidx.viewpager.widget.ViewPager;

/**
 * Package-private; adds no members to what ViewPager.i_2 declares.
 */
class PagerListener implements ViewPager.i_2 {
}
