/*
 * Renders a compact card for a merged set of chat messages. bind() first hides every optional
 * child, then collects the distinct senders into the avatar strip and scans the messages in order
 * for one media preview and two summary lines. It then picks one of four layouts, depending on
 * whether the post has its own text and whether a preview was found. A click on the card opens
 * BestImDetailsAct with the post and its home's id and privacy. Child views are looked up once at
 * construction, so bind() can be called again on the same instance.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.BestImDetailsAct;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.GroupStore;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;

public class CusBestImSetView extends RelativeLayout {
    private View imageFrame;
    private ImageView image;
    private ImageView playIcon;
    private TextView wholeContentView;
    private TextView singleTopContentView;
    private TextView singleBottomContentView;
    private CusLastChatPersonListView personLogoList;
    private TextView bottomTitle;

    public CusBestImSetView(Context context) {
        super(context);
        initViews();
    }

    public CusBestImSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusBestImSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor ends here; the layout is inflated into this view itself, so the ids below
     * resolve against its children and must exist in that layout.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_best_im_set, this);
        imageFrame = findViewById(R.id.image_frame);
        image = findViewById(R.id.img);
        playIcon = findViewById(R.id.play_icon);
        wholeContentView = findViewById(R.id.whole_content_view);
        singleTopContentView = findViewById(R.id.single_top_content_view);
        singleBottomContentView = findViewById(R.id.single_bottom_content_view);
        personLogoList = findViewById(R.id.person_logo_list);
        bottomTitle = findViewById(R.id.bottom_title);
    }

    private boolean isBothEmpty(String a, String b) {
        return TextUtils.isEmpty(a) && TextUtils.isEmpty(b);
    }

    public void bind(final AldeRioPostInfo postInfo, AldeRioInfo homeInfo) {
        // All optional parts start hidden so that a reused card shows only what this post turns on
        // below.
        imageFrame.setVisibility(GONE);
        playIcon.setVisibility(GONE);
        wholeContentView.setVisibility(GONE);
        singleTopContentView.setVisibility(GONE);
        singleBottomContentView.setVisibility(GONE);
        final ArrayList<IM> chatImList = postInfo.getChatImList();
        ArrayList<CloudContact> chatLogoList = new ArrayList<>();
        for (int i = 0; i < chatImList.size(); i++) {
            IM im = chatImList.get(i);
            BaseContact contact = null;
            // With a home, the sender is looked up among its members; without one (homeInfo null),
            // a contact is built from the message's own account id, name and logo.
            if (homeInfo != null) {
                contact = AldeRioController.getInstance()
                        .findMemberIn(homeInfo, im.getFromAccount());
            } else {
                contact = new CloudContact();
                ((CloudContact) contact).setAccountId(im.getFromAccount());
                ((CloudContact) contact).setName(im.getFromAccountName());
                ((CloudContact) contact).setLogo(im.getFromAccountLogo());
            }
            // Senders are de-duplicated by account id, so three messages from one person add one
            // avatar; a contact whose id is 0 is never added.
            boolean has = false;
            for (int j = 0; j < chatLogoList.size(); j++) {
                CloudContact tmp = chatLogoList.get(j);
                if (tmp.getAccountId() == contact.getAccountId()) {
                    has = true;
                    break;
                }
            }
            if (contact.getAccountId() != 0 && !has) {
                chatLogoList.add((CloudContact) contact);
            }
        }
        // The strip gets the home, is refreshed, receives the new list, and is refreshed once more
        // from a posted Runnable, which runs on the UI thread after the work already queued there.
        personLogoList.setHomeInfo(homeInfo);
        personLogoList.refreshChatList();
        personLogoList.setChatList(chatLogoList);
        personLogoList.post(new Runnable() {
            @Override
            public void run() {
                personLogoList.refreshChatList();
            }
        });
        String content = postInfo.getContent();
        // The count is the size of the whole message list, repeated senders included.
        bottomTitle.setText("合并精华共" + chatImList.size() + "条内容");
        //遍历所有记录， 找出三个
        String fileImagePath = "";
        String fileFilePath = "";
        String firstContent = "";
        String secondContent = "";
        // Scanning stops as soon as a preview path and both summary lines are filled; for example
        // text, type-1 file, text gives the first line from message 0, the preview and second line
        // from message 1, and breaks at message 2.
        for (int i = 0; i < chatImList.size(); i++) {
            if ((TextUtils.isEmpty(fileFilePath)
                    && TextUtils.isEmpty(fileImagePath))
                    || (TextUtils.isEmpty(firstContent))
                    || (TextUtils.isEmpty(secondContent))) {
                IM im = chatImList.get(i);
                String name = AldeRioController.getInstance()
                        .getMemberNicknameIn(homeInfo, im.getFromAccount());
                // A missing nickname in the home falls back to the name stored on the message.
                if (TextUtils.isEmpty(name)) {
                    name = im.getFromAccountName();
                }
                // A preview is only taken while neither path is set, so the earliest qualifying
                // message wins and at most one of the two paths ends up non-empty.
                if (isBothEmpty(fileFilePath, fileImagePath)
                        && im.getFileType() == 1) {
                    fileFilePath = ImageUrlUtil.getImageUrl(im.getFilePath());
                } else if (isBothEmpty(fileFilePath, fileImagePath)
                        && im.getFileType() == 2) {
                    fileFilePath = im.getFilePath();
                }
                // these file types show a cover image with a play icon
                if (isBothEmpty(fileFilePath, fileImagePath)
                        && im.getFileType() == 5
                        || isBothEmpty(fileFilePath, fileImagePath)
                        && im.getFileType() == 4) {
                    fileImagePath = im.getFileImagePath();
                }
                // Each scanned message fills the next empty summary line, whether or not it also
                // supplied the preview.
                if (TextUtils.isEmpty(firstContent)) {
                    firstContent = name + "：" + ImThreadManager.getMessageSummary(im, false);
                } else if (TextUtils.isEmpty(secondContent)) {
                    secondContent = name + "：" + ImThreadManager.getMessageSummary(im, false);
                }
            } else {
                break;
            }
        }
        // No preview and no post text shows two summary lines; text without a preview shows the
        // text alone; a preview without text shows the first summary line beside it; both show the
        // post text beside it.
        if (TextUtils.isEmpty(fileFilePath)
                && TextUtils.isEmpty(fileImagePath)
                && TextUtils.isEmpty(content)) {
            singleTopContentView.setVisibility(VISIBLE);
            singleTopContentView.setText(firstContent);
            singleBottomContentView.setVisibility(VISIBLE);
            singleBottomContentView.setText(secondContent);
        } else if (TextUtils.isEmpty(fileFilePath)
                && TextUtils.isEmpty(fileImagePath)) {
            wholeContentView.setVisibility(VISIBLE);
            wholeContentView.setText(content);
        } else if (TextUtils.isEmpty(content)) {
            wholeContentView.setVisibility(VISIBLE);
            wholeContentView.setText(firstContent);
            // fileFilePath is checked first; only the cover-image path also turns on the play
            // icon.
            if (!TextUtils.isEmpty(fileFilePath)) {
                imageFrame.setVisibility(VISIBLE);
                GroupStore.getInstance().loadImage(getContext(), image, fileFilePath);
            } else if (!TextUtils.isEmpty(fileImagePath)) {
                imageFrame.setVisibility(VISIBLE);
                playIcon.setVisibility(VISIBLE);
                GroupStore.getInstance().loadImage(getContext(), image, fileImagePath);
            }
        } else {
            wholeContentView.setVisibility(VISIBLE);
            wholeContentView.setText(content);
            if (!TextUtils.isEmpty(fileFilePath)) {
                imageFrame.setVisibility(VISIBLE);
                GroupStore.getInstance().loadImage(getContext(), image, fileFilePath);
            } else if (!TextUtils.isEmpty(fileImagePath)) {
                imageFrame.setVisibility(VISIBLE);
                playIcon.setVisibility(VISIBLE);
                GroupStore.getInstance().loadImage(getContext(), image, fileImagePath);
            }
        }
        // The listener is replaced on each bind so a click always opens the latest post;
        // homePrivacy requires postInfo.getHomeInfo() to be non-null at click time.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BestImDetailsAct.class);
                intent.putExtra("postInfo", postInfo);
                intent.putExtra("homeId", postInfo.getHomeId());
                intent.putExtra("homePrivacy", postInfo.getHomeInfo().getPrivacy());
                ActivityNavigator.startActivity(getContext(), intent);
            }
        });
    }
}
