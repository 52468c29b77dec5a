/*
 * Span listener for the friend-verify notice built in AldeRioImHelper.bindNotice. A tap queries
 * the sender's profile and passes the reply to a FriendProfileCallback, which reads the message
 * and presenter back from this listener.
 */
package com.calnonia.imcache.helper;

import android.view.View;

import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.widget.view.CallbackClickableSpan;
import com.calnonia.plugin.im.IM;

class FriendVerifyClickListener implements CallbackClickableSpan.SpanClickListener {

    final IM im;
    final AldeRioImHelper outer;

    FriendVerifyClickListener(AldeRioImHelper outer, IM im) {
        this.outer = outer;
        this.im = im;
    }

    @Override
    public void onSpanClick(View widget) {
        ContactHelper.queryMobilePerson(0, im.getFromAccount(), new FriendProfileCallback(this));
    }
}
