/*
 * Carries the adapter, post and data index from a row's delete dialog. Confirming sends a delete
 * request with the post's home id, its id and the fixed argument 1, handled by DeletePostCallback;
 * cancelling does nothing.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.view.PostUninterestDialog;

class DeletePostListener implements PostUninterestDialog.UninterestListener {
    final AldeRioPostAdapter adapter;
    final AldeRioPostInfo info;
    final int position;

    DeletePostListener(AldeRioPostAdapter adapter, AldeRioPostInfo info, int position) {
        this.adapter = adapter;
        this.info = info;
        this.position = position;
    }

    @Override
    public void onConfirm() {
        AldeRioApi.deletePost(info.getHomeId(), info.getId(), 1, new DeletePostCallback(this));
    }

    @Override
    public void onCancel() {

    }
}
