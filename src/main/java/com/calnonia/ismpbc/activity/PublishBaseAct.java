/*
 * Base screen for publishing a post into a channel: it builds the shared form rows (who can see,
 * location, invite friends, reward, link, tags and the post-type toggles) and keeps the user's
 * choices in fields for subclasses to send. readIntentArgs stores the channelId, and bindViews
 * binds the views, picks which rows and toggles to show from the channel's template ids and the
 * channelId, then loads the channel's tags. onClick opens picker screens with request codes, and
 * onActivityResult writes each returned choice back into the fields and the views. Subclasses
 * supply getPublishType and read the choices through the protected fields and getters such as
 * getWhiteListIds.
 */
package com.calnonia.ismpbc.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CustomLabelLayout;
import com.calnonia.core.widget.view.CustomLabelLayout.LabelItem;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.NavigationHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.AppCacheManager;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Subclasses must implement getPublishType. The type they return decides which toggle icon is
 * highlighted.
 */
public abstract class PublishBaseAct extends BaseActivity implements View.OnClickListener {
    private CircularImage whoCanSeeLogo1;
    private CircularImage whoCanSeeLogo2;
    private CircularImage whoCanSeeLogo3;
    private CircularImage whoCanSeeLogoBg1;
    private CircularImage whoCanSeeLogoBg2;
    private CircularImage whoCanSeeLogoBg3;
    private TextView whoCanSeeTitle;
    private TextView whoCanSeeArrowText;
    private TextView inviteFriendTitle;
    private TextView inviteArrowText;
    private LinearLayout whoCanSeeTextBg;
    private RelativeLayout whoCanSeeLogoBg;
    protected TextView rewardContent;
    protected TextView linkTailText;
    protected Topbar topbar;
    private View momentToggle;
    private View recommendToggle;
    private View voteToggle;
    private ImageView momentToggleIcon;
    private ImageView recommendToggleIcon;
    private ImageView voteToggleIcon;
    /**
     * Contacts allowed to see the post. When it is not empty, refreshWhoCanSee shows it ahead of
     * blackList. It is replaced as a whole by the result of the who-can-see screen.
     */
    protected ArrayList<CloudContact> whiteList = new ArrayList();
    /**
     * Together with positionLng, -180 means no position chosen. The same value is the default read
     * back from the location picker and is checked there as invalid.
     */
    protected double positionLat = -180.0D;
    protected double positionLng = -180.0D;
    protected String positionTitle = "";
    protected String location = "";
    private String cachedLink;
    /**
     * -1 means no reward chosen, and getRewardNameRes maps it to the no-reward name.
     */
    protected int rewardOption = -1;
    protected long channelId;
    private ArrayList<CloudContact> blackList = new ArrayList();
    /**
     * Defaults to 1. The who-can-see result replaces it, and getBlackListIds and getWhiteListIds
     * also overwrite it when their lists are not empty.
     */
    protected int privacy = 1;
    protected Channel channelInfo = null;
    /**
     * Comma-joined account ids from the invite picker. It is empty until a non-empty selection is
     * returned.
     */
    private String inviteAccountIds = "";
    /**
     * Space-joined selected tags, filled only when collectSelectedTags runs.
     */
    protected String tagText = "";
    protected int pendingCount = 0;
    protected CustomLabelLayout tagLayout;

    /**
     * Sets the tag layout up for multiple selection without an add button or scrolling. Appended
     * bodies become selected. It then fetches the channel's tags, so channelId must already hold
     * the intent value.
     */
    private void initTagLayout() {
        this.findViewById(R.id.moreTag).setOnClickListener(this);
        this.tagLayout = (CustomLabelLayout)this.findViewById(R.id.cus_tag);
        this.tagLayout.setVisibility(View.VISIBLE);
        this.tagLayout.setAddFlagNeedShown(false);
        this.tagLayout.setIsAllowScroll(false);
        this.tagLayout.setAllowClick(true);
        this.tagLayout.setBodyTextSizeSp(13);
        this.tagLayout.setSingleSelection(false);
        this.tagLayout.setCellPaddingDp(10, 10);
        this.tagLayout.setSingleCellHorizontalSpacingDp(15);
        this.tagLayout.setCellExtWidthForPoint9Theme(20);
        this.tagLayout.setCellTheme(this.getResources().getColor(R.color.blackzi), this.getResources().getColor(R.color.gray8), R.drawable.bg_txt_post_follow_normal, R.drawable.bg_txt_post_follow_pressed);
        this.tagLayout.setChangeToSelectedWhenAppend(true);
        this.loadTags();
    }

    /**
     * All six avatar views and the avatar container start hidden, so a shorter list never leaves
     * stale avatars from an earlier result.
     */
    private void refreshWhoCanSee() {
        this.whoCanSeeLogo1.setVisibility(View.GONE);
        this.whoCanSeeLogo2.setVisibility(View.GONE);
        this.whoCanSeeLogo3.setVisibility(View.GONE);
        this.whoCanSeeLogoBg1.setVisibility(View.GONE);
        this.whoCanSeeLogoBg2.setVisibility(View.GONE);
        this.whoCanSeeLogoBg3.setVisibility(View.GONE);
        this.whoCanSeeLogoBg.setVisibility(View.GONE);
        // The white list wins over the black list. For a white list of 2 contacts, the title shows
        // the count 2 and the first two avatars are shown. Indexes 0 and 1 are passed in turn to
        // PublishWhoCanSeeAct.showNames to fill the arrow text.
        if (this.whiteList.size() > 0) {
            this.whoCanSeeTextBg.setVisibility(View.VISIBLE);
            this.whoCanSeeLogoBg.setVisibility(View.VISIBLE);
            this.whoCanSeeTitle.setText(String.format("谁可以看(%d)", this.whiteList.size()));
            this.whoCanSeeTitle.setTextColor(this.self.getResources().getColor(R.color.blackzi));
            this.whoCanSeeArrowText.setTextColor(this.self.getResources().getColor(R.color.blackzi));
            this.whoCanSeeLogoBg1.setVisibility(View.VISIBLE);
            this.whoCanSeeLogo1.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().displayImage(this.self, this.whoCanSeeLogo1, ImageUrlUtil.getThumbnailUrl(this.whiteList.get(0).getLogo()));
            PublishWhoCanSeeAct.showNames(this.whoCanSeeArrowText, this.whiteList, 0, null);
            if (this.whiteList.size() > 1) {
                this.whoCanSeeLogoBg2.setVisibility(View.VISIBLE);
                this.whoCanSeeLogo2.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayImage(this.self, this.whoCanSeeLogo2, ImageUrlUtil.getThumbnailUrl(this.whiteList.get(1).getLogo()));
                PublishWhoCanSeeAct.showNames(this.whoCanSeeArrowText, this.whiteList, 1, null);
            }

            if (this.whiteList.size() > 2) {
                this.whoCanSeeLogoBg3.setVisibility(View.VISIBLE);
                this.whoCanSeeLogo3.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayImage(this.self, this.whoCanSeeLogo3, ImageUrlUtil.getThumbnailUrl(this.whiteList.get(2).getLogo()));
                PublishWhoCanSeeAct.showNames(this.whoCanSeeArrowText, this.whiteList, 2, null);
            }
        } else if (this.blackList.size() > 0) {
            this.whoCanSeeTextBg.setVisibility(View.VISIBLE);
            this.whoCanSeeTitle.setText(String.format("不给谁看(%d)", this.blackList.size()));
            this.whoCanSeeTitle.setTextColor(this.self.getResources().getColor(R.color.red));
            this.whoCanSeeArrowText.setTextColor(this.self.getResources().getColor(R.color.red));
            PublishWhoCanSeeAct.showNames(this.whoCanSeeArrowText, this.blackList, 0, null);
            if (this.blackList.size() > 1) {
                PublishWhoCanSeeAct.showNames(this.whoCanSeeArrowText, this.blackList, 1, null);
            }

            if (this.blackList.size() > 2) {
                PublishWhoCanSeeAct.showNames(this.whoCanSeeArrowText, this.blackList, 2, null);
            }
        } else {
            this.whoCanSeeTitle.setText("谁可以看");
            this.whoCanSeeTitle.setTextColor(this.self.getResources().getColor(R.color.blackzi));
            this.whoCanSeeArrowText.setTextColor(this.self.getResources().getColor(R.color.blackzi));
            this.whoCanSeeArrowText.setText(this.privacy == 1 ? "公开" : (this.privacy == 2 ? "秘密" : "1度好友可见"));
        }

    }

    /**
     * Asks the server for the channel's tags and reads the tags field as a single space-separated
     * string. For example, "food travel" becomes two labels. A failure only shows the error
     * message.
     */
    private void loadTags() {
        AldeRioApi.getChannelTags(this.channelId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object caller, String errMsg) {
                PublishBaseAct.this.showError(errMsg);
            }

            @Override
            public void onSuccess(Object caller, JSONObject result) {
                String tags = result.optString("tags");
                String[] tagArr = tags.split(" ");
                if (tagArr != null && tagArr.length > 0) {
                    PublishBaseAct.this.tagLayout.setBodies(Arrays.asList(tagArr));
                }

            }
        });
    }

    /**
     * The order matters. Each group of views is bound before the helper that uses it runs
     * (refreshWhoCanSee, hideAllToggles, updateToggleIcons). The channelId checks come after the
     * template checks so they can override the vote toggle. initTagLayout runs last.
     */
    @Override
    protected void bindViews(View v) {
        this.initTopbar(v);
        this.whoCanSeeLogo1 = (CircularImage)this.findViewById(R.id.logo_1);
        this.whoCanSeeLogo2 = (CircularImage)this.findViewById(R.id.logo_2);
        this.whoCanSeeLogo3 = (CircularImage)this.findViewById(R.id.logo_3);
        this.whoCanSeeLogoBg1 = (CircularImage)this.findViewById(R.id.logo_1_bg);
        this.whoCanSeeLogoBg2 = (CircularImage)this.findViewById(R.id.logo_2_bg);
        this.whoCanSeeLogoBg3 = (CircularImage)this.findViewById(R.id.logo_3_bg);
        this.whoCanSeeTitle = (TextView)this.findViewById(R.id.whocansee_title);
        this.whoCanSeeArrowText = (TextView)this.findViewById(R.id.whocanseeRightArrowTxt);
        this.whoCanSeeTextBg = (LinearLayout)this.findViewById(R.id.layout_txt_bg);
        this.whoCanSeeLogoBg = (RelativeLayout)this.findViewById(R.id.layout_logo_bg);
        this.refreshWhoCanSee();
        this.momentToggle = this.findViewById(R.id.ll_toggle_moment);
        this.momentToggle.setOnClickListener(this);
        this.recommendToggle = this.findViewById(R.id.ll_toggle_recommend);
        this.recommendToggle.setOnClickListener(this);
        this.voteToggle = this.findViewById(R.id.ll_toggle_vote);
        this.voteToggle.setOnClickListener(this);
        this.hideAllToggles();
        this.momentToggleIcon = (ImageView)this.findViewById(R.id.iv_toggle_moment);
        this.recommendToggleIcon = (ImageView)this.findViewById(R.id.iv_toggle_recommend);
        this.voteToggleIcon = (ImageView)this.findViewById(R.id.iv_toggle_vote);
        // The channel's templateIds is a comma list whose entries 1, 2 and 3 switch on the moment,
        // recommend and vote toggles. For example, "1,3" shows moment and vote and leaves
        // recommend hidden. A channel with no template ids, or no channel info, shows all three.
        if (this.channelInfo != null) {
            String templateIds = this.channelInfo.getTemplateIds();
            if (StringUtils.isNotEmpty(templateIds)) {
                String[] templateIdsArray = templateIds.split(",");
                try {
                    Integer.valueOf(templateIdsArray[0]).intValue();
                } catch (NumberFormatException e) {
                }

                for(int i = 0; i < templateIdsArray.length; ++i) {
                    if (templateIdsArray[i].equals("1")) {
                        this.momentToggle.setVisibility(View.VISIBLE);
                    } else if (templateIdsArray[i].equals("2")) {
                        this.recommendToggle.setVisibility(View.VISIBLE);
                    } else if (templateIdsArray[i].equals("3")) {
                        this.voteToggle.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                this.momentToggle.setVisibility(View.VISIBLE);
                this.recommendToggle.setVisibility(View.VISIBLE);
                this.voteToggle.setVisibility(View.VISIBLE);
            }
        } else {
            this.momentToggle.setVisibility(View.VISIBLE);
            this.recommendToggle.setVisibility(View.VISIBLE);
            this.voteToggle.setVisibility(View.VISIBLE);
        }

        this.updateToggleIcons();
        View whocanseeFrame = this.findViewById(R.id.whocansee_frame);
        View locationFrame = this.findViewById(R.id.location_frame);
        View inviteFriendFrame = this.findViewById(R.id.invite_friend_frame);
        inviteFriendFrame.setVisibility(View.GONE);
        this.inviteFriendTitle = (TextView)this.findViewById(R.id.invite_friend_title);
        this.inviteArrowText = (TextView)this.findViewById(R.id.inviteRightArrowTxt);
        View rewardFrame = this.findViewById(R.id.reward_frame);
        this.rewardContent = (TextView)this.findViewById(R.id.reward_selected_content);
        this.rewardContent.setText(this.getRewardNameRes(this.rewardOption));
        View linkFrame = this.findViewById(R.id.link_frame);
        this.linkTailText = (TextView)this.findViewById(R.id.link_tail_txt);
        // Channel 9998 shows the reward and link rows and hides vote, who-can-see and location.
        // Channel 9999 shows the invite and who-can-see rows. Any other channel shows who-can-see
        // and location and forces the vote toggle visible even if its template ids left it out.
        // Only rows made visible here get click listeners.
        if (this.channelId == 9998L) {
            rewardFrame.setVisibility(View.VISIBLE);
            rewardFrame.setOnClickListener(this);
            linkFrame.setVisibility(View.VISIBLE);
            linkFrame.setOnClickListener(this);
            this.voteToggle.setVisibility(View.GONE);
            whocanseeFrame.setVisibility(View.GONE);
            locationFrame.setVisibility(View.GONE);
        } else if (this.channelId == 9999L) {
            inviteFriendFrame.setVisibility(View.VISIBLE);
            inviteFriendFrame.setOnClickListener(this);
            whocanseeFrame.setVisibility(View.VISIBLE);
            whocanseeFrame.setOnClickListener(this);
            locationFrame.setVisibility(View.GONE);
            rewardFrame.setVisibility(View.GONE);
        } else {
            rewardFrame.setVisibility(View.GONE);
            linkFrame.setVisibility(View.GONE);
            this.voteToggle.setVisibility(View.VISIBLE);
            whocanseeFrame.setVisibility(View.VISIBLE);
            whocanseeFrame.setOnClickListener(this);
            locationFrame.setVisibility(View.VISIBLE);
            locationFrame.setOnClickListener(this);
        }

        this.initTagLayout();
    }

    /**
     * All three icons are reset to normal first, so only the one matching getPublishType (1, 2 or
     * 3) ends up pressed. Any other type leaves all three normal.
     */
    protected void updateToggleIcons() {
        this.momentToggleIcon.setImageResource(R.drawable.icon_channel_publish_pic_normal);
        this.recommendToggleIcon.setImageResource(R.drawable.icon_channel_publish_link_normal);
        this.voteToggleIcon.setImageResource(R.drawable.icon_channel_publish_vote_normal);
        if (this.getPublishType() == 1) {
            this.momentToggleIcon.setImageResource(R.drawable.icon_channel_publish_pic_pressed);
        } else if (this.getPublishType() == 2) {
            this.recommendToggleIcon.setImageResource(R.drawable.icon_channel_publish_link_pressed);
        } else if (this.getPublishType() == 3) {
            this.voteToggleIcon.setImageResource(R.drawable.icon_channel_publish_vote_pressed);
        }

    }

    public abstract int getPublishType();

    /**
     * Joins the current selection with single spaces. For example, ["a", "b"] gives "a b", and an
     * empty selection gives "". It always returns true.
     */
    protected boolean collectSelectedTags() {
        ArrayList list = this.tagLayout.getCurrentSelection();
        this.tagText = "";

        for(int i = 0; i < list.size(); ++i) {
            if (i != list.size() - 1) {
                this.tagText = this.tagText + (String)list.get(i) + " ";
            } else {
                this.tagText = this.tagText + (String)list.get(i);
            }
        }

        return true;
    }

    /**
     * Returns the ids built from the invite result, or an empty string when none were chosen.
     */
    protected String getInviteAccountIds() {
        return StringUtils.isNotEmpty(this.inviteAccountIds) ? this.inviteAccountIds : "";
    }

    /**
     * Builds a comma list of account ids, for example accounts 7 and 9 give "7,9". As a side
     * effect it sets privacy to 1 when the list has entries.
     */
    protected String getBlackListIds() {
        String ids = "";
        if (this.blackList != null && !this.blackList.isEmpty()) {
            for(int i = 0; i < this.blackList.size(); ++i) {
                ids = ids + this.blackList.get(i).getAccountId() + (i == this.blackList.size() - 1 ? "" : ",");
            }

            if (this.blackList.size() > 0) {
                this.privacy = 1;
            }

            return ids;
        } else {
            return "";
        }
    }

    /**
     * Same join as getBlackListIds, but a non-empty white list sets privacy to 2. When both
     * getters run, the one called last decides privacy.
     */
    protected String getWhiteListIds() {
        String ids = "";
        if (this.whiteList != null && !this.whiteList.isEmpty()) {
            for(int i = 0; i < this.whiteList.size(); ++i) {
                ids = ids + this.whiteList.get(i).getAccountId() + (i == this.whiteList.size() - 1 ? "" : ",");
            }

            if (this.whiteList.size() > 0) {
                this.privacy = 2;
            }

            return ids;
        } else {
            return "";
        }
    }

    protected void hideAllToggles() {
        this.momentToggle.setVisibility(View.GONE);
        this.recommendToggle.setVisibility(View.GONE);
        this.voteToggle.setVisibility(View.GONE);
    }

    /**
     * Shows the left and right topbar buttons and replaces the right button's content with a
     * custom view. The view is a centred white label of 52 by 25 dp, with 13 dp text and a 15 dp
     * right margin.
     */
    protected void initTopbar(View v) {
        this.topbar = (Topbar)v.findViewById(R.id.topbar);
        this.topbar.setButtonsVisible(true, false, true);
        this.topbar.setButtonText("发布", Topbar.POSITION_RIGHT);
        RelativeLayout rightLayout = this.topbar.getButtonLayout(Topbar.POSITION_RIGHT);
        rightLayout.removeAllViews();
        // WRAP_CONTENT is set, although the explicit width and height below fix the size.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView rightView = new TextView(this);
        rightView.setText("发布");
        rightView.setTextColor(this.self.getResources().getColor(R.color.white));
        rightView.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        rightView.setGravity(Gravity.CENTER);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        rightView.setHeight(DimenUtils.dp2px(this, 25.0F));
        rightView.setWidth(DimenUtils.dp2px(this, 52.0F));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.setMargins(0, 0, DimenUtils.dp2px(this, 15.0F), 0);
        rightView.setLayoutParams(lp);
        rightLayout.addView(rightView);
    }

    /**
     * Always opens the article page, with a link if the clipboard holds one.
     */
    protected void pasteArticleLink() {
        this.openArticleFromClipboard(true);
    }

    /**
     * Scans the clipboard items in order and stops at the first one whose text contains a link.
     * That link is passed as the url extra with request code 10091. When no link is found, the
     * page opens without a url only if needJump is true; otherwise nothing happens.
     */
    protected void openArticleFromClipboard(boolean needJump) {
        boolean isFindArticleUrl = false;
        ClipboardManager clipboardData = (ClipboardManager)this.getSystemService("clipboard");
        ClipData data = clipboardData.getPrimaryClip();
        if (data != null) {
            for(int cnt = 0; cnt < data.getItemCount(); ++cnt) {
                ClipData.Item shareInfo = data.getItemAt(cnt);
                if (shareInfo != null && !TextUtils.isEmpty(shareInfo.getText())) {
                    String infoStr = shareInfo.getText().toString();
                    if (!StringUtils.isBlank(infoStr)) {
                        // Looks for an http, https or ftp link in the clipboard text
                        Pattern pattern = Pattern.compile("([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)([-A-Za-z0-9+&@#/%?=~_|!:,;'\\.\\/]|[一-龥])+");
                        Matcher urlMatcher = pattern.matcher(infoStr);
                        if (urlMatcher.find()) {
                            String url = urlMatcher.group();
                            Intent intent = new Intent(this, ArticleRecommendPublishAct.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            intent.putExtras(bundle);
                            this.startActivityForResult(intent, 10091);
                            isFindArticleUrl = true;
                            break;
                        }
                    }
                }
            }
        }

        if (!isFindArticleUrl && needJump) {
            this.startActivityForResult(new Intent(this, ArticleRecommendPublishAct.class), 10091);
        }

    }

    /**
     * Passes only the channelId to the chosen publish screen and finishes this one, so switching
     * the post type replaces the current form. The other choices made here are not carried over.
     */
    public void openPublishPage(Class<?> clazz) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("channelId", this.channelId);
        intent.putExtras(bundle);
        intent.setClass(this.self, clazz);
        ActivityNavigator.start(this.self, intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing. The request codes match
        // those used in onClick and openArticleFromClipboard.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                // The who-can-see screen returns privacy and both lists, which replace the current
                // ones before the row is redrawn.
                this.privacy = data.getIntExtra("privacy", 1);
                this.whiteList = (ArrayList)data.getSerializableExtra("whiteList");
                this.blackList = (ArrayList)data.getSerializableExtra("blackList");
                this.refreshWhoCanSee();
            }

            if (requestCode == 1002) {
                ArrayList<CloudContact> lst = (ArrayList)data.getSerializableExtra("RETURN_KEY_SELECTED");
                // The ids are cleared first, so an empty selection leaves no invitees. Return ends
                // result handling for this call.
                this.inviteAccountIds = "";
                if (lst == null || lst.isEmpty()) {
                    return;
                }

                // Joins the ids with commas and shows the names of at most the first two contacts.
                // The title shows the full count, for example 5 for five chosen friends.
                for(int i = 0; i < lst.size(); ++i) {
                    this.inviteAccountIds = this.inviteAccountIds + lst.get(i).getAccountId() + (i == lst.size() - 1 ? "" : ",");
                }

                PublishWhoCanSeeAct.showNames(this.inviteArrowText, lst, lst.size() <= 2 ? lst.size() : 2, null);
                this.inviteFriendTitle.setText(String.format("邀请朋友回答(%d)", lst.size()));
            }

            if (requestCode == 1100) {
                this.positionTitle = data.getStringExtra("key_return_title2");
                this.positionLat = data.getDoubleExtra("key_return_position_lat", -180.0D);
                this.positionLng = data.getDoubleExtra("key_return_position_lng", -180.0D);
                data.getStringExtra("key_return_title1");
                data.getStringExtra("key_return_position_city");
                data.getStringExtra("key_return_position_district");
                // If either coordinate still holds the -180 default, a toast is shown and handling
                // stops. The fields keep the values just read.
                if (this.positionLat == -180.0D || this.positionLng == -180.0D) {
                    ToastUtil.showToast(this.self, "位置信息异常");
                    return;
                }
            }

            if (requestCode == 1001) {
                // A missing extra falls back to -1, which shows the no-reward name.
                this.rewardOption = data.getIntExtra("INTENT_REWARDOPTION", -1);
                this.rewardContent.setText(this.getRewardNameRes(this.rewardOption));
            }

            // Merges the newly created tags into the layout. Existing labels keep their order and
            // selection, and new tags are appended and selected. A returned tag that already
            // exists is neither added again nor reselected. For example, labels [a (selected), b]
            // with returned [b, c] give bodies [a, b, c] with a and c selected.
            if (requestCode == 1003) {
                String[] tags = data.getStringArrayExtra("INTENT_TAG_LIST");
                if (tags != null && tags.length > 0) {
                    List<LabelItem> allLabels = this.tagLayout.getList();
                    ArrayList<String> allTagsStr = new ArrayList();
                    ArrayList<String> selectedTags = new ArrayList();
                    Iterator iterator = allLabels.iterator();

                    while(iterator.hasNext()) {
                        LabelItem item = (LabelItem)iterator.next();
                        allTagsStr.add(item.getBody().toString());
                        if (item.isSelected()) {
                            selectedTags.add(item.getBody().toString());
                        }
                    }

                    for(int i = 0; i < tags.length; ++i) {
                        String cur = tags[i];
                        if (!allTagsStr.contains(cur)) {
                            allTagsStr.add(cur);
                            selectedTags.add(cur);
                        }
                    }

                    this.tagLayout.setBodies(allTagsStr);
                    this.tagLayout.setSelectedBodies(selectedTags.toArray(new String[selectedTags.size()]));
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each picker is opened with the request code that onActivityResult checks for it. The
        // type toggles instead replace this screen through openPublishPage.
        switch (v.getId()) {
            case R.id.invite_friend_frame:
                intent = new Intent(this.self, OrganizeSelectUserSubscribe.class);
                intent.putExtra("INTENT_TOPBAR_TITLE", "邀请朋友回答");
                ActivityNavigator.startForResult(this.self, intent, 1002);
                return;
            case R.id.link_frame:
                this.pasteArticleLink();
                return;
            case R.id.ll_toggle_moment:
                this.openPublishPage(PublishMomentAct.class);
                return;
            case R.id.ll_toggle_recommend:
                this.openPublishPage(PublishRecommendArticleAct.class);
                return;
            case R.id.ll_toggle_vote:
                this.openPublishPage(PublishVoteAct.class);
                return;
            case R.id.location_frame:
                // The app cache is reset before the location picker opens, and the picker replies
                // with request code 1100.
                AppCacheManager.getInstance().reset();
                NavigationHelper.openLocationPicker(this.self, 1100);
                return;
            case R.id.moreTag:
                intent = new Intent(this.self, CreateNewTagAct.class);
                ActivityNavigator.startForResult(this.self, intent, 1003);
                return;
            case R.id.reward_frame:
                intent = new Intent(this.self, RmsgOfferARewardOptionsAct.class);
                intent.putExtra("INTENT_REWARDOPTION", this.rewardOption);
                ActivityNavigator.startForResult(this.self, intent, 1001);
                return;
            case R.id.whocansee_frame:
                // The current privacy and both lists are sent so the who-can-see screen starts
                // from the present choice.
                intent = new Intent(this.self, PublishWhoCanSeeAct.class);
                intent.putExtra("privacy", this.privacy);
                intent.putExtra("whiteList", this.whiteList);
                intent.putExtra("blackList", this.blackList);
                ActivityNavigator.startForResult(this.self, intent, 1000);
                return;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (StringUtils.isNotEmpty(this.cachedLink)) {
            this.cachedLink = null;
        }

    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            this.channelId = bundle.getLong("channelId", 0L);
        }

    }

    /**
     * Maps reward options 1 to 6 to their name strings. Every other value, including the -1
     * default, maps to the no-reward name.
     */
    private int getRewardNameRes(int reward) {
        if (reward == 1) {
            return R.string.name_reward_meal;
        } else if (reward == 2) {
            return R.string.name_reward_money;
        } else if (reward == 3) {
            return R.string.name_reward_lifetime;
        } else if (reward == 4) {
            return R.string.name_reward_cow;
        } else if (reward == 5) {
            return R.string.name_reward_gift;
        } else {
            return reward == 6 ? R.string.name_reward_coffee : R.string.name_reward_no;
        }
    }
}
