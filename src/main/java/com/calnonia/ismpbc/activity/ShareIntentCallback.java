/*
 * Handles the share menu's extra targets for the held post. Flag 0 opens contact selection with
 * request code 101, and 1 opens PostPublistActivity with the video and cover paths. Flag 2 sends
 * the video file through the system share chooser, and other flags do nothing.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.net.Uri;

import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

import java.io.File;

import app.share.ShareMenuDialog;
import com.calnonia.util.AppToast;

class ShareIntentCallback implements ShareMenuDialog.MoreShareListener {
    final ShareClickListener listener;

    ShareIntentCallback(ShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMoreShare(int rcFlag) {
        try {
            AldeRioPostInfo post = this.listener.post;
            // Reading the first media item up front makes a post without media throw before any
            // target opens; the catch then shows an error toast.
            MediaResource mr = post.getMediaList().get(0);
            if (rcFlag == 0) {
                ActivityNavigator.openSelectContacts(this.listener.adapter.activity.self, 1, null, 101);
            } else if (rcFlag == 1) {
                Intent it = new Intent(this.listener.adapter.activity.self, PostPublistActivity.class);
                it.putExtra("path", this.listener.post.getMediaList().get(0).getFilePath());
                it.putExtra("COVER_PICTURE", this.listener.post.getMediaList().get(0).getFileImagePath());
                it.putExtra("flag", "22");
                this.listener.adapter.activity.startActivity(it);
            } else if (rcFlag == 2) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("video/*");
                // Uri.fromFile wraps the stored path as a file uri.
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.listener.post.getMediaList().get(0).getFilePath())));
                intent.putExtra("android.intent.extra.SUBJECT", "subject");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.listener.adapter.activity.self.startActivity(Intent.createChooser(intent, "\u5206\u4eab"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppToast.show("\u6570\u636e\u5f02\u5e38");
        }
    }
}
