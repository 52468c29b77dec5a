package com.calnonia.ismpbc.activity;

/**
 * Behaves as SpringCommentFragment except that getStartPage returns -1.
 */
public class NoLimitListFragment extends SpringCommentFragment {

    @Override
    public int getStartPage() {
        return -1;
    }
}
