package com.calnonia.ismpbc.view;

import androidx.viewpager.widget.ViewPager;

/**
 * Package-private; adds no members to what ViewPager.OnPageChangeListener declares.
 */
abstract class PagerListener implements ViewPager.OnPageChangeListener {
}
