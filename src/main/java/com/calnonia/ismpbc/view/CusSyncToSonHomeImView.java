/*
 * Renders a broadcast synced from a parent "home" inside a chat item. It reads the forwarded
 * message from the IM's ext JSON under "sourceim", shows the source home's name and logo, and then
 * shows text, picture or video content chosen by fileType. The ids and create time read from the
 * JSON are kept in fields for the root tap, which opens the source home at that message. A long
 * press hands the wrapping IM to the chat item listener.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.ChatListPresenter;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;

import app.chat.ImagePreviewHelper;
import app.chat2.WatchRoomEntry;
import app.config.ServerUrls;

import org.json.JSONObject;

public class CusSyncToSonHomeImView extends RelativeLayout {

    private View contentPicView;
    private IMPictureParentLayout picLayout;
    private View videoPlayView;
    private TextView fileContentText;
    private TextView fileTimeText;
    private TextView fromHomeText;
    private ImageView homeLogo;
    private View rootView;
    private ChatListPresenter.ChatItemListener actionListener;
    private IM message;

    /**
     * Filled by bindForwardContent and read later by the root click handler, so they always hold
     * the most recently bound message.
     */
    private long homeId;
    private long topicId;
    private long messageId;
    private long createTime;

    public CusSyncToSonHomeImView(Context context) {
        super(context);
        initViews();
    }

    public CusSyncToSonHomeImView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusSyncToSonHomeImView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(getInflateLayout(), this);
        fileContentText = (TextView) findViewById(R.id.forward_content_text);
        fileTimeText = (TextView) findViewById(R.id.forward_file_time);
        contentPicView = findViewById(R.id.forward_content_pic);
        picLayout = (IMPictureParentLayout) findViewById(R.id.forward_chat_pic);
        videoPlayView = findViewById(R.id.video_play);
        fromHomeText = findViewById(R.id.from_home);
        homeLogo = findViewById(R.id.home_logo);
        rootView = findViewById(R.id.sync_to_son_root);
    }

    /**
     * Called from initViews during construction, so an override must not depend on subclass fields
     * being initialised.
     */
    protected int getInflateLayout() {
        return R.layout.layout_cus_sync_to_son_home_im;
    }

    public void bind(final IM subImInfo, ChatListPresenter.ChatItemListener actionListener) {
        message = subImInfo;
        bindFromExtJson(subImInfo.getExtJson(), actionListener);
    }

    /**
     * An empty ext string or a missing "sourceim" object returns before any view changes, so the
     * views keep whatever was bound before. Parse and bind errors are caught and only printed.
     */
    public void bindFromExtJson(String extJson, ChatListPresenter.ChatItemListener actionListener) {
        if (TextUtils.isEmpty(extJson)) return;
        try {
            this.actionListener = actionListener;
            JSONObject forwardJson = JsonUtil.parseField(extJson, "sourceim", JSONObject.class);
            if (forwardJson == null) {
                return;
            }
            bindForwardContent(forwardJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every content view is hidden first so a recycled item never shows leftovers. A fileType
     * outside the listed cases leaves only the source label and logo visible.
     */
    private void bindForwardContent(final JSONObject forwardJson) {
        fileContentText.setVisibility(View.GONE);
        contentPicView.setVisibility(View.GONE);
        videoPlayView.setVisibility(View.GONE);
        fileTimeText.setVisibility(View.GONE);
        JSONObject homeJson=forwardJson.optJSONObject("homeJson");
        String homeName=homeJson.optString("name");
        String homeLogo=homeJson.optString("logo");
        homeId=forwardJson.optLong("homeId");
        topicId=forwardJson.optLong("topicId");
        messageId=forwardJson.optLong("id");
        createTime=forwardJson.optLong("createTime");

        String labelTxt= String.format("来自 [%s] 的广播：",(homeName+"的客厅"));
        fromHomeText.setText(labelTxt);
        ImageLoader2.getInstance().loadImage(getContext(),this.homeLogo,ImageUrlUtil.getImageUrl(homeLogo));
        final String filePath = forwardJson.optString("filePath");
        String fileImagePath = forwardJson.optString("fileImagePath");
        int fileType = forwardJson.optInt("fileType");
        // 0: text, 1/2: picture, 4/5: video
        if (fileType == 0) {
            fileContentText.setVisibility(View.VISIBLE);
            fileContentText.setText(forwardJson.optString("msg"));
        } else if (fileType == 1 || fileType == 2) {
            contentPicView.setVisibility(View.VISIBLE);
            picLayout.reset();
            // For pictures with no thumbnail path, an image URL built from filePath is used
            // instead; the video branch has no such fallback.
            if (TextUtils.isEmpty(fileImagePath)) {
                fileImagePath = ImageUrlUtil.getImageUrl(filePath);
            }
            ImMessageImageHelper.loadImageByPath(getContext(), picLayout.getImPictureView(), filePath, fileImagePath);
            final String finalImagePath1 = fileImagePath;
            picLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast requires the view to be hosted in an Activity context.
                    ImagePreviewHelper.showImageListDefault((Activity) getContext(), filePath, finalImagePath1, 1, 1, picLayout.getImPictureView(), 0, KeyboardUtil.getStatusBarHeight(getContext()));
                }
            });
        } else if (fileType == 5 || fileType == 4) {
            contentPicView.setVisibility(View.VISIBLE);
            picLayout.reset();
            fileTimeText.setVisibility(View.VISIBLE);
            long fileTime = forwardJson.optLong("fileTime");
            // A fileTime of 125000 ms gives second 125, then min 2 and second 5, which is
            // formatted as "02:05". Values of zero or below hide the duration.
            if (fileTime <= 0) {
                fileTimeText.setVisibility(View.GONE);
            } else {
                int second = (int) (fileTime / 1000);
                int min = second / 60;
                second = second % 60;
                String time = DateUtil.padTwoDigits(min) + ":" + DateUtil.padTwoDigits(second);
                fileTimeText.setText(time);
            }
            videoPlayView.setVisibility(View.VISIBLE);
            ImMessageImageHelper.loadImageByPath(getContext(), picLayout.getImPictureView(), filePath, fileImagePath);
            final String finalImagePath = fileImagePath;
            picLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openVideo(getContext(), ImageUrlUtil.getFullUrl(filePath, ServerUrls.domainUrl), ImageUrlUtil.getUrl(finalImagePath), "");
                }
            });
        }

        this.rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开source im视窗
                WatchRoomEntry.enterHome((BaseActivity) getContext(),
                        homeId,topicId,messageId,0,null,createTime);
            }
        });
        // Returning true consumes the long press, so the root's click handler does not also fire.
        this.rootView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemLongClick2(v, message,  0);
                }
                return true;
            }
        });
    }


}
