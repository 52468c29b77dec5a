/*
 * Binds a person's posts into a photo-wall preview, showing for each post an image, a video cover,
 * a feelings tile or nothing. convert first resets every part to a known state, then shows the one
 * part that fits the first media entry's file type, or the feelings data when there is no media.
 * Every row opens the same circle list for the userId given to the constructor, whichever post was
 * tapped.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.config.ServerUrls;

public class FriendDetailsPhoneAdapter extends BaseQuickAdapter<AldeRioPostInfo, BaseViewHolder> {
    private Context context;
    /**
     * Id of the person whose list opens on a row tap; it is fixed for the adapter's lifetime.
     */
    private long userId;

    public FriendDetailsPhoneAdapter(Context context, List<AldeRioPostInfo> list, long userId) {
        super(R.layout.item_list_frienddetails_phone, list);
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected void convert(BaseViewHolder helper, AldeRioPostInfo item) {

        helper.getLayoutPosition();
        getHeaderLayoutCount();

        ImageView iv_img=helper.getView(R.id.iv_img);
        RelativeLayout rl=helper.getView(R.id.rl_phone_bg);
        FrameLayout fl_feelings=helper.getView(R.id.fr_feelings);
        ImageView iv_feelings=helper.getView(R.id.iv_feelings);
        TextView tv_feelings=helper.getView(R.id.tv_feelings);
        FrameLayout fl_video=helper.getView(R.id.fr_video);
        ImageView iv_video=helper.getView(R.id.iv_video);
        // Recycled rows can still show parts from an earlier post, so the background is shown and
        // every inner part hidden before the branches below pick one.
        rl.setVisibility(View.VISIBLE);
        iv_img.setVisibility(View.GONE);
        fl_video.setVisibility(View.GONE);
        fl_feelings.setVisibility(View.GONE);

        // A null item or an id of 0 or less keeps the empty background with no inner part shown.
        if (item != null && item.getId() > 0) {
            ArrayList<MediaResource> mediaList = item.getMediaList();
            if (mediaList.size() > 0) {
                MediaResource m0 = mediaList.get(0);
                // File type 1 loads the path as given; types 4 and 5 show the video frame with a
                // cover URL built on the server domain. Any other type shows only the empty
                // background.
                if (m0.getFileType() == 1) {
                    iv_img.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().loadImage(context, iv_img, m0.getFilePath());
                } else if (m0.getFileType() == 5 || m0.getFileType() == 4) {
                    String coverUrl =
                            ImageUrlUtil.buildImageUrl(m0.getFilePath(), ServerUrls.domainUrl);
                    fl_video.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().loadImage(context, iv_video, coverUrl);
                }
            } else {
                // Without media, a feelings post gets an icon and text color from
                // CircleOfFriendAdapter; any other post hides the whole cell.
                if (item.isFeelings()) {
                    fl_feelings.setVisibility(View.VISIBLE);
                    iv_feelings.setImageResource(CircleOfFriendAdapter.getFeelingIcon(context, item));
                    // Content of more than three characters is cut to its first three, so "hello"
                    // becomes "hel". Empty content, or content of three characters or fewer, shows
                    // the title instead.
                    tv_feelings.setText(!StringUtil.isNotEmpty(item.getContent()) || item.getContent().length() <= 3 ? item.getTitle() : item.getContent().substring(0, 3));
                    tv_feelings.setTextColor(context.getResources().getColor(CircleOfFriendAdapter.getFeelingColor(item)));
                } else {
                    rl.setVisibility(View.GONE);
                }
            }
        }

        // The listener is set on every bind, including on cells hidden above, and always opens the
        // list for the adapter's userId.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openCirclePersonList(context, userId);
            }
        });
    }

}
