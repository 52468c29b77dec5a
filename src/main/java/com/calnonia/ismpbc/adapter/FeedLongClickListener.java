/*
 * Handles a long press on a post's like icon: it opens the special praise popup at the pressed
 * view and reports action 7 for the post's data position.
 */
package com.calnonia.ismpbc.adapter;

import android.view.View;

import com.calnonia.ismpbc.view.SpecialPraisePopup;

class FeedLongClickListener implements View.OnLongClickListener {
    final CircleOfFriendAdapter adapter;
    final int position;

    FeedLongClickListener(CircleOfFriendAdapter adapterk, int position) {
        this.adapter = adapterk;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        SpecialPraisePopup praisePopup = new SpecialPraisePopup(adapter.context);
        praisePopup.show(v);
        praisePopup.setListener(new PopupItemClickListener(this));
        if (adapter.postActionListener != null) {
            adapter.postActionListener.onPostAction(7, position);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
