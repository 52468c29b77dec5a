/*
 * Shows a grid or list of a person's posts, each as one cover image with an optional duration
 * badge in minutes and seconds. Only the first media entry of a post is used: its file time
 * decides whether the badge is shown, and its image path is turned into a full URL on the server
 * domain for loading.
 */
package com.calnonia.ismpbc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.List;

import app.config.ServerUrls;

public class FriendDetailsPersonFeedAdapter extends BaseQuickAdapter<AldeRioPostInfo, BaseViewHolder> {
    public FriendDetailsPersonFeedAdapter(List<AldeRioPostInfo> list) {
        // Uses the base adapter's own context (mContext) instead of storing one.
        super(R.layout.item_frienddetail_personfeed, list);

    }

    @Override
    protected void convert(BaseViewHolder helper, AldeRioPostInfo item) {
        // Rows with no context, no item or no media are left as they are, without hiding or
        // clearing their views.
        if (mContext == null || item == null || item.getMediaList() == null || item.getMediaList().size() <= 0)
            return;
        MediaResource mResource = item.getMediaList().get(0);
        TextView time = (TextView) helper.getView(R.id.file_time);
        ImageView imageView = (ImageView) helper.getView(R.id.iv_video);
        long pS = mResource.getFileTime();
        if (pS <= 0) {
            time.setVisibility(View.GONE);
        } else {
            // 时长以 分:秒 显示
            int p1 = (int) pS;
            int p2 = p1/60;
            int p3 = p1%60;
            String min = DateUtil.padTwoDigits(p2);
            String s = DateUtil.padTwoDigits(p3);
            time.setText(min+":"+s);
        }
        // The cover path is combined with the server domain before loading, so relative paths from
        // the post resolve against that host.
        String absUrl = ImageUrlUtil.buildImageUrl(mResource.getFileImagePath(), ServerUrls.domainUrl);
        ImageLoader2.getInstance().loadImage(mContext, imageView, absUrl);
    }
}
