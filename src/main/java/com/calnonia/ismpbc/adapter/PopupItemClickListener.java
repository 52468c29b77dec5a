/*
 * Forwards a selection in the special praise popup to the adapter's itemActionListener as action
 * 3, with the row position and the selected index offset by 2.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.ismpbc.view.SpecialPraisePopup;

class PopupItemClickListener implements SpecialPraisePopup.OnPraiseSelectedListener {
    final FeedLongClickListener feedListener;

    PopupItemClickListener(FeedLongClickListener feedListener) {
        this.feedListener = feedListener;
    }

    @Override
    public void onSelected(int index) {
        if (feedListener.adapter.itemActionListener != null) {
            feedListener.adapter.itemActionListener.onItemAction(3, feedListener.position, index + 2);
        }
    }
}
