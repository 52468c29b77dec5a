/*
 * Link span listener keeping a context and URL; each click runs a UrlOpenRunnable directly on the
 * calling thread.
 */
package com.calnonia.util;

import android.content.Context;

import span.ClickableTextSpan;

class UrlClickCallback implements ClickableTextSpan.SpanClickListener {
    final Context context;
    final String url;

    UrlClickCallback(Context context, String url) {
        this.context = context;
        this.url = url;
    }

	@Override
	public void onClick() {
		new UrlOpenRunnable(this).run();
	}
}
