/*
 * Draws a forwarded-content card inside a chat bubble from a message's extension JSON. bindIm or
 * bindExtJson parses that JSON and routes a 'forwardim' object to bindImForward, or failing that a
 * 'forwardFeed' object to bindFeedForward. Each of these first fills the sender line and avatar,
 * then hides every optional view and shows only what the payload needs. The message and chat
 * listener kept in fields are read later by the long-click handlers, which hand the message back
 * to the chat list. Child views are looked up once in initViews, which every constructor calls.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.ChatListPresenter;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.MediaPlayUtil;

import org.json.JSONObject;

import app.config.ServerUrls;
import app.chat.ImagePreviewHelper;
import app.chat2.WatchRoomEntry;

public class CusForwardImView extends RelativeLayout {
    private View rootView;
    private TextView contentText;
    private TextView addressText;
    private TextView sourceText;
    private TextView fileTimeText;

    private View contentPicView;
    private IMPictureParentLayout chatPicLayout;
    private CusPersonLogoView senderLogo;

    private View videoPlayView;

    /**
     * Kept so long presses on the sender line or avatar can report back to the chat list. When
     * this or the message is null, those handlers only consume the press.
     */
    private ChatListPresenter.ChatItemListener imListener;
    /**
     * Set only by bindIm, so calling bindExtJson directly leaves whatever message an earlier
     * bindIm stored.
     */
    private IM imMessage;

    protected int getInflateLayout() {
        return R.layout.layout_cus_forward_im;
    }

    public CusForwardImView(Context context) {
        super(context);
        initViews();
    }

    public CusForwardImView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusForwardImView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout with this view as parent and caches the child views; every bind method
     * relies on these lookups having found their views.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(getInflateLayout(), this);
        contentText = (TextView) findViewById(R.id.forward_content_text);
        fileTimeText = (TextView) findViewById(R.id.forward_file_time);
        addressText = (TextView) findViewById(R.id.forward_address);
        sourceText = (TextView) findViewById(R.id.forward_source);

        contentPicView = findViewById(R.id.forward_content_pic);
        chatPicLayout = (IMPictureParentLayout) findViewById(R.id.forward_chat_pic);
        senderLogo = (CusPersonLogoView) findViewById(R.id.forward_sender_logo);

        videoPlayView = findViewById(R.id.video_play);
        rootView = findViewById(R.id.forward_im_root);
    }

    /**
     * 0 picks the left bubble drawable; any other value, not just 1, picks the right one. Nothing
     * happens if the layout has no root view with that id.
     */
    public void setBubbleBackground(int _isFromMe) {
        if (rootView == null) {
            return;
        }
        if (_isFromMe == 0) {
            rootView.setBackgroundResource(R.drawable.bubble_from_left_bg);
        } else {
            rootView.setBackgroundResource(R.drawable.bubble_from_right_bg);
        }
    }

    /**
     * Stores the message first, so the long-click handlers created during the bind can pass it on.
     */
    public void bindIm(final IM message, ChatListPresenter.ChatItemListener imListener) {
        this.imMessage = message;
        bindExtJson(message.getExtJson(), imListener);
    }

    public void bindExtJson(String extJson, ChatListPresenter.ChatItemListener imListener) {
        // Empty JSON returns before anything is touched, so the listener and all views keep
        // whatever the previous bind left.
        if (TextUtils.isEmpty(extJson)) {
            return;
        }
        try {
            this.imListener = imListener;
            JSONObject imForward = JsonUtil.getValue(extJson, "forwardim", JSONObject.class);
            JSONObject feedMessage = JsonUtil.getValue(extJson, "forwardFeed", JSONObject.class);
            // If both keys are present, the IM forward wins and the feed forward is ignored; with
            // neither, only the listener is updated.
            if (imForward != null) {
                bindImForward(imForward);
            } else if (feedMessage != null) {
                bindFeedForward(feedMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the sender line for a feed forward from the 'sender' contact and the 'home_id' and
     * 'home' fields.
     */
    private void bindSender(JSONObject jsonObject) {
        // 转发渲染
        final CloudContact cloudContact = CloudContact.toCloudContact(jsonObject, "sender");

        String name = cloudContact.getName();
        final long homeId = jsonObject.optLong("home_id");
        JSONObject o = jsonObject.optJSONObject("home");
        // 'home' must be present: optJSONObject returns null for a missing key, the next read then
        // throws, and bindExtJson catches the exception.
        int privacy = o.optInt("privacy");
        String homeName = o.optString("name");
        // Any privacy value other than 3 appends '的客厅' to the home name.
        if (privacy != 3) {
            homeName += "的客厅";
        }
        String srcText = name + "  来自 " + homeName;
        SpannableString span = new SpannableString(srcText);
        // Only the home part is colored, because the span starts after the name and the '  来自 '
        // separator. Example: name 'Ann' with home 'Lake' and privacy 1 gives 'Ann  来自 Lake的客厅',
        // colored from index 8 to 15.
        span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.public_txt_color_5e609f)), (name + "  来自 ").length(), srcText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sourceText.setText(span);
        senderLogo.bindContact(cloudContact);

        sourceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the source line opens the home by its id; the cast requires the context
                // to be a BaseActivity.
                WatchRoomEntry.enterHomeSimple((BaseActivity) getContext(), homeId, null);
            }
        });
        // Returning true consumes the long press so the tap handler does not also fire; the chat
        // listener receives the stored message with position 0.
        sourceText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (imListener != null && imMessage != null) {
                    imListener.onItemLongClick2(v, imMessage, 0);
                }
                return true;
            }
        });
        senderLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPage(getContext(), cloudContact.getAccountId());
            }
        });
        senderLogo.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (imListener != null && imMessage != null) {
                    imListener.onItemLongClick2(v, imMessage, 0);
                }
                return true;
            }
        });
    }

    /**
     * Builds the same sender line as bindSender, but for an IM forward. It reads 'sProfileSimple',
     * 'homeId' and 'homeJson', prefers the home's name over its defaultName, and adds no suffix.
     */
    private void bindSenderProfile(JSONObject sProfileSimple) {
        // 转发渲染
        final CloudContact cloudContact = CloudContact.toCloudContact(sProfileSimple, "sProfileSimple");
        String name = cloudContact.getName();
        final long homeId = sProfileSimple.optLong("homeId");
        JSONObject homeJson = sProfileSimple.optJSONObject("homeJson");
        // 'homeJson' must be present, for the same reason as 'home' in bindSender.
        homeJson.optInt("privacy");
        String name1 = homeJson.optString("name");
        String defaultName = homeJson.optString("defaultName");
        String homeName = "";
        if (!TextUtils.isEmpty(name1)) {
            homeName = name1;
        } else {
            homeName = defaultName;
        }
        String srcText = name + "  来自 " + homeName;
        SpannableString span = new SpannableString(srcText);
        span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.public_txt_color_5e609f)), (name + "  来自 ").length(), srcText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sourceText.setText(span);
        senderLogo.bindContact(cloudContact);

        sourceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchRoomEntry.enterHomeSimple((BaseActivity) getContext(), homeId, null);
            }
        });
        sourceText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (imListener != null && imMessage != null) {
                    imListener.onItemLongClick2(v, imMessage, 0);
                }
                return true;
            }
        });
        senderLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPage(getContext(), cloudContact.getAccountId());
            }
        });
        senderLogo.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (imListener != null && imMessage != null) {
                    imListener.onItemLongClick2(v, imMessage, 0);
                }
                return true;
            }
        });
    }

    /**
     * Renders a forwarded chat message by its fileType: 0 is text, 1 or 2 an image, and 4 or 5 a
     * media item with a duration and play overlay. Any other type shows only the sender line and
     * the address.
     */
    private void bindImForward(JSONObject forwardMsg) {
        bindSenderProfile(forwardMsg);

        // Every optional view is hidden first, so rebinding with a different type leaves nothing
        // from the previous type showing.
        contentText.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);
        contentPicView.setVisibility(View.GONE);
        videoPlayView.setVisibility(GONE);
        fileTimeText.setVisibility(View.GONE);

        String filePath = forwardMsg.optString("filePath");
        String fileImagePath = forwardMsg.optString("fileImagePath");
        int fileType = forwardMsg.optInt("fileType");
        if (fileType == 0) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(forwardMsg.optString("msg"));
        } else if (fileType == 1 || fileType == 2) {
            contentPicView.setVisibility(View.VISIBLE);
            chatPicLayout.reset();
            // An image without its own thumbnail path falls back to one derived from filePath; the
            // 4 and 5 branch has no such fallback.
            if (TextUtils.isEmpty(fileImagePath)) {
                fileImagePath = ImageUrlUtil.getThumbnailPath(filePath);
            }
            final String imagePath = fileImagePath;
            ImMessageImageHelper.loadImage(getContext(), chatPicLayout.getImPictureView(), filePath, imagePath);
            chatPicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewHelper.preview((Activity) getContext(), filePath, imagePath, 1, 1, chatPicLayout.getImPictureView(), 0, KeyboardUtil.getStatusBarHeight(getContext()));
                }
            });
        } else if (fileType == 5 || fileType == 4) {
            contentPicView.setVisibility(View.VISIBLE);
            chatPicLayout.reset();

            fileTimeText.setVisibility(View.VISIBLE);
            // fileTime is in milliseconds here, and 0 or below hides the duration.
            long fileTime = forwardMsg.optLong("fileTime");
            if (fileTime <= 0) {
                fileTimeText.setVisibility(View.GONE);
            } else {
                // Example: 125000 ms gives 125 s, so min is 2 and sec is 5, joined as min:sec
                // through DateUtil.formatTwoDigits.
                int second = (int) (fileTime / 1000);
                int min = second / 60;
                int sec = second % 60;
                String string = "" + DateUtil.formatTwoDigits(min) + ":" + DateUtil.formatTwoDigits(sec);
                fileTimeText.setText(string);
            }
            videoPlayView.setVisibility(View.VISIBLE);

            final String imagePath = fileImagePath;
            ImMessageImageHelper.loadImage(getContext(), chatPicLayout.getImPictureView(), filePath, imagePath);

            chatPicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaPlayUtil.startPlay(getContext(),
                            ImageUrlUtil.getFullUrl(filePath, ServerUrls.domainUrl), ImageUrlUtil.getImageUrl(imagePath), "");
                }
            });
        }

        // isNull is true both for a missing key and for a JSON null, which optString would
        // otherwise turn into the text 'null'. An empty string also keeps the address hidden.
        if (!forwardMsg.isNull("address")) {
            String address = forwardMsg.optString("address");
            if (!TextUtils.isEmpty(address)) {
                addressText.setText(address);
                addressText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Renders a forwarded feed post, always as a media card with a duration and play overlay,
     * using only the first item of the post's media list. An empty list throws, and bindExtJson
     * catches it.
     */
    private void bindFeedForward(JSONObject forwardMsg) {
        bindSender(forwardMsg);

        // The reset mirrors bindImForward; the picture and duration views are then shown again
        // because this branch always uses them.
        contentText.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);
        contentPicView.setVisibility(View.GONE);
        videoPlayView.setVisibility(View.GONE);
        fileTimeText.setVisibility(View.GONE);

        contentPicView.setVisibility(View.VISIBLE);
        chatPicLayout.reset();

        fileTimeText.setVisibility(View.VISIBLE);
        AldeRioPostInfo info = new AldeRioPostInfo(forwardMsg);
        final MediaResource res = info.getMediaList().get(0);
        // Here fileTime is in seconds, not milliseconds, and only a negative value hides it, so 0
        // shows as a zero duration. Example: 75 gives min 1 and sec 15.
        long fileTime = res.getFileTime();
        if (fileTime < 0) {
            fileTimeText.setVisibility(View.GONE);
        } else {
            int second = (int) (fileTime);
            int min = second / 60;
            int sec = second % 60;
            String string = "" + DateUtil.formatTwoDigits(min) + ":" + DateUtil.formatTwoDigits(sec);
            fileTimeText.setText(string);
        }
        videoPlayView.setVisibility(View.VISIBLE);
        ImMessageImageHelper.loadImage(getContext(), chatPicLayout.getImPictureView(),
                res.getFilePath(), res.getFileImagePath());


        // Tapping plays the first media file, with its path made absolute against the server
        // domain and passed along with its image URL.
        chatPicLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayUtil.startPlay(getContext(),
                        ImageUrlUtil.getFullUrl(res.getFilePath(), ServerUrls.domainUrl), ImageUrlUtil.getImageUrl(res.getFileImagePath()), "");
            }
        });

        // Handles the address the same way as bindImForward.
        if (!forwardMsg.isNull("address")) {
            String address = forwardMsg.optString("address");
            if (!TextUtils.isEmpty(address)) {
                addressText.setText(address);
                addressText.setVisibility(View.VISIBLE);
            }
        }
    }
}
