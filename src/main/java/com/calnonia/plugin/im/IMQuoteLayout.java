/*
 * Renders the quote or broadcast banner shown with a chat message, and stays hidden until one of
 * its two setters finds something to show. setQuoteText puts caller-supplied text and a click
 * listener on the inflated text view. setData builds the text from the message's ext JSON: either
 * a broadcast notice with an optional expiry, or the quoted parent message's sender name and
 * content. For a quoted image, bindImageClick makes a tap open the image preview. Each setter
 * first hides the view and resets its state, so a recycled instance shows nothing from a previous
 * message.
 */
package com.calnonia.plugin.im;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.ImagePreviewHelper;
import app.res2.IdRes;
import app.res2.LayoutIds;
import res.Styleables;

import com.calnonia.util.DateUtil;
import com.calnonia.util.JsonUtils;
import com.calnonia.util.KeyboardUtil;

import org.json.JSONObject;

public class IMQuoteLayout extends RelativeLayout {
    private TextView quoteText;
    private View quoteRoot;

    public IMQuoteLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public IMQuoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public IMQuoteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Binds a preview tap only when there is a full image path; otherwise the listener cleared in
     * setData stays null. The context is cast to Activity, so this view must be inside an
     * Activity, and the text view and status bar height are passed to the preview helper.
     */
    private void bindImageClick(final String imagePath, final String thumbPath,
                                String logo, final int width, final int height) {
        if (!TextUtils.isEmpty(imagePath)) {
            quoteText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagePreviewHelper.showImageListDefault(((Activity) getContext()), imagePath, thumbPath, width, height, quoteText, 0, KeyboardUtil.getStatusBarHeight(getContext()));
                }
            });
        }
    }

    /**
     * Style is read before inflating, and the view starts GONE so nothing appears until
     * setQuoteText or setData finds content.
     */
    private void initView(Context context, AttributeSet attrs) {
        readStyle(context, attrs);
        LayoutInflater.from(context).inflate(
                LayoutIds.layout_im_quote, this);
        quoteText = (TextView) findViewById(IdRes.content);
        quoteRoot = findViewById(IdRes.quote_root);
        setVisibility(View.GONE);
    }

    private void readStyle(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs,
                Styleables.IMQuoteLayout);
        ta.getInt(
                Styleables.IMQuoteLayout_quote_mode, 0);
        ta.recycle();
    }

    /**
     * Null or empty text leaves the view hidden; a null listener also makes the text
     * non-clickable.
     */
    public void setQuoteText(String text, OnClickListener toPositionListener) {
        setVisibility(View.GONE);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        setVisibility(View.VISIBLE);
        quoteText.setOnClickListener(toPositionListener);
        quoteText.setClickable(toPositionListener != null);
        quoteText.setText(text);
    }

    public void setData(IM data) {
        setVisibility(View.GONE);
        // Shows only when the ext JSON holds a parentim object or the message is a broadcast; a
        // null message stays hidden.
        if (data == null || (data.getExtJsonNode(null, "parentim", JSONObject.class) == null && !data.isBatchIM())) {
            return;
        }
        setVisibility(View.VISIBLE);
        // Clears any listener left from a previous bind, so only a quoted image set up below
        // becomes tappable again.
        quoteText.setOnClickListener(null);
        quoteText.setClickable(false);

        try {
            String json = data.getExtJson();
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // Broadcasts take priority over any parentim. With a formatted expiry X the text
            // becomes 这是一条群发消息：将于X过期自动销毁; with no expiry it is just 这是一条群发消息.
            if (data.isBatchIM()) {
                String expireTime = DateUtil.formatFutureTime(data.getBatchExpireTime());
                if (TextUtils.isEmpty(expireTime))
                    expireTime = "";
                else
                    expireTime = "：将于" + expireTime + "过期自动销毁";
                quoteText.setText("这是一条群发消息" + expireTime);
                return;
            }

            JSONObject jsonObject = JsonUtils.parseAndGet(json, "parentim", JSONObject.class);
            if (jsonObject == null) return;
            // The sender name comes from parentim.sProfileSimple.name and the quoted text from
            // parentim.msg; the parent is also wrapped in an IM to read its file type.
            String name = JsonUtils.getValue(JsonUtils.getValue(jsonObject, "sProfileSimple", JSONObject.class), "name", String.class);
            String quoteContent = JsonUtils.getValue(jsonObject, "msg", String.class);
            final IM im = new IM(jsonObject);
            // File types 1 and 2 both show the image label and get a preview tap; types 5 and 3
            // only replace the text with the video or voice label.
            if (im.getFileType() == 1 || im.getFileType() == 2) {// 都是显示成 “ 图片” 内容是文件名称，没必要显示
                quoteContent = "[图片]";
                int width = 0;
                int height = 0;
                // Any failure reading imageSize leaves the dimensions not yet read at 0, and the
                // preview is still bound.
                try {
                    JSONObject jsonObject1 = JsonUtils.parseAndGet(im.getExtJson(), "imageSize", JSONObject.class);
                    width = JsonUtils.getValue(jsonObject1, "width", Integer.class);
                    height = JsonUtils.getValue(jsonObject1, "height", Integer.class);
                } catch (Exception e) {
                }
                bindImageClick(im.getFilePath(), im.getFileImagePath(), null, width, height);
            }
            if (im.getFileType() == 5) {
                quoteContent = "[视频]";
            }
            if (im.getFileType() == 3) {
                quoteContent = "[语音]";
            }
            // The result has the form name：content, so a quoted image shows as the sender's name
            // followed by ：[图片].
            quoteText.setText(name + "：" + quoteContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
