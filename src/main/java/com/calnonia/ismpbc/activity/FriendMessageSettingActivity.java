/*
 * Shows relationship and privacy switches for the contact passed in the launching intent and keeps
 * them in step with the server. bindViews looks up every view and routes its clicks to onClick,
 * then calls initData. initData copies the contact's flags into int fields, sets each box from
 * them and, for a contact who is not a friend, hides rows so only a subset stays visible. onClick
 * dispatches by view id: most switches change their field first and restore it if the request
 * fails. The recommend row opens a card picker whose result comes back through onActivityResult as
 * two chat messages, and the delete button opens a confirm sheet that removes the friend or the
 * follow and then finishes the screen.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.BaseApplication;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ChatHistoryManager;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.ToastUtil;

import message.MessageSender;
import com.calnonia.util.NoticeToast;

import org.json.JSONObject;

/**
 * Settings screen for one contact. Each checkbox mirrors a 0/1 flag read from the CloudContact
 * passed in the intent, and each click sends the new value to the server through AldeRioApi.
 */
public class FriendMessageSettingActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout labelLayout;
    private RelativeLayout recommendLayout;
    private CheckBox goodFriendCheckBox;
    private CheckBox noSeeMeFeelCheckBox;
    private CheckBox cardCheckBox;
    private CheckBox noSeeMeFeedCheckBox;
    private CheckBox noSeeHeFeedCheckBox;
    private CheckBox noSeeMeNearFeedCheckBox;
    private CheckBox noSeeHeNearFeedCheckBox;
    private CheckBox blackCheckBox;
    private RelativeLayout reportLayout;
    private Button deleteButton;
    /**
     * Reused for the RemarkActivity launch in onClick; initData declares its own local of the same
     * name and does not touch this field.
     */
    private Intent intent;
    /**
     * Forwarded unchanged as extras when the label row opens RemarkActivity.
     */
    private String remark, mobiles, remarkImage, remarkDes;
    /**
     * Starred state of the contact, read from the friend flag or the fans flag depending on
     * tagFriend; 0 unchecks the box and any other value checks it.
     */
    private int oftenFriendFlag;
    private int disShowFeedFlag;
    private int disShowNearFeedFlag;
    private int disShowFeelingFlag;
    private int noSeeActiveFlag;
    private int disShowActiveFlag;
    private int noSeeFeedFlag;
    private int noSeeNearFeedFlag;
    private int disShowCardFlag;
    private int disFansImFlag;
    /**
     * Blacklist state: 1 means blacklisted, and 0 and 2 both count as not blacklisted, in initData
     * and in onClick alike.
     */
    private int blackFlag;
    private CheckBox noSeeHomeCheckBox, activeCheckBox, noSeeMineActiveCheckBox;
    /**
     * Contact taken from the intent extra; its flags seed the fields above, and its name and
     * profile fill the delete prompt and the recommend card.
     */
    private CloudContact cloudContact;
    /**
     * Rows addressed only by their layout ids; hideViews and initData use them to choose which
     * settings a non-friend sees.
     */
    private RelativeLayout rl1Layout, rl2Layout, rl3Layout, rl4Layout, rl5Layout, rl6Layout, rl7Layout, rl8Layout, rl55Layout;
    private TextView tv2, tv3;
    private LinearLayout ll3Layout;
    /**
     * Id of the contact, read from the intent key "accoutId" with default 0, and passed to every
     * server call and every local cleanup call.
     */
    private long accountId;
    /**
     * Chooses both the source of oftenFriendFlag and the API used by the star toggle: 1 uses
     * setGoodFriend, 2 uses setGoodFriendOther, and any other value makes a star click do nothing.
     */
    private int tagFriend;
    /**
     * Row for the fans-message switch; hideViews leaves it alone, and initData shows it only for a
     * non-friend who is not followed and whose relation flag is 3 or 4.
     */
    private RelativeLayout disFansImLayout;
    private CheckBox disFansImCheckBox;

    /**
     * Layout whose views bindViews looks up by id.
     */
    @Override
    protected int getLayoutId2() {
        return R.layout.activity_messagesetting;
    }


    /**
     * Binds every view and routes clicks of the rows, the checkboxes and the delete button to
     * onClick, then loads the data.
     */
    @Override
    protected void bindViews(View root) {
        Topbar topbar = (Topbar) findViewById(R.id.act_message_topbar);
        topbar.setTitle("信息设置", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onRightTextClick(View view) {

            }

            // Back notifies PersonTagStateController before finishing, the same notification the
            // delete and unfollow paths send before they finish.
            @Override
            public void onLeftClick(View view) {
                PersonTagStateController.getInstance().notifyTagsUpdated();
                finish();
            }
        });
        labelLayout = (RelativeLayout) findViewById(R.id.act_message_label);
        recommendLayout = (RelativeLayout) findViewById(R.id.act_message_recommend);
        goodFriendCheckBox = (CheckBox) findViewById(R.id.act_message_checkbox_goodfriend);
        noSeeMeFeelCheckBox = (CheckBox) findViewById(R.id.act_message_checkbox_noseeme_feel);
        cardCheckBox = (CheckBox) findViewById(R.id.act_message_checkbox_card);
        noSeeMeFeedCheckBox = (CheckBox) findViewById(R.id.act_message_checkbox_noseeme_feedflag);
        noSeeHeFeedCheckBox = (CheckBox) findViewById(R.id.act_message_checkbox_noseehe_feedflag);
        noSeeMeNearFeedCheckBox = (CheckBox) findViewById(R.id.act_message_checkbox_noseeme_nearfeedflag);
        noSeeHomeCheckBox = (CheckBox) findViewById(R.id.act_message_checkbox_noseehe_home);
        noSeeHeNearFeedCheckBox = (CheckBox) findViewById(R.id.act_message_checkbox_noseehe_nearfeedflag);
        blackCheckBox = (CheckBox) findViewById(R.id.act_message_checkbox_addblack);
        reportLayout = (RelativeLayout) findViewById(R.id.act_message_report);
        deleteButton = (Button) findViewById(R.id.act_message_btn_del);
        activeCheckBox = (CheckBox) findView(R.id.cb_active);
        noSeeMineActiveCheckBox = (CheckBox) findView(R.id.cb_noseemine_active);
        activeCheckBox.setOnClickListener(this);
        noSeeMineActiveCheckBox.setOnClickListener(this);
        disFansImCheckBox = (CheckBox) findView(R.id.cb_setDisFansImFlag);
        disFansImCheckBox.setOnClickListener(this);
        labelLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        goodFriendCheckBox.setOnClickListener(this);
        noSeeMeFeelCheckBox.setOnClickListener(this);
        cardCheckBox.setOnClickListener(this);
        noSeeMeFeedCheckBox.setOnClickListener(this);
        noSeeHeFeedCheckBox.setOnClickListener(this);
        noSeeMeNearFeedCheckBox.setOnClickListener(this);
        noSeeHeNearFeedCheckBox.setOnClickListener(this);
        noSeeHomeCheckBox.setOnClickListener(this);
        blackCheckBox.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        rl1Layout = (RelativeLayout) findView(R.id.rl_1);
        rl2Layout = (RelativeLayout) findView(R.id.rl_2);
        rl3Layout = (RelativeLayout) findView(R.id.rl_3);
        rl4Layout = (RelativeLayout) findView(R.id.rl_4);
        rl5Layout = (RelativeLayout) findView(R.id.rl_5);
        rl55Layout = (RelativeLayout) findView(R.id.rl_5_5);
        rl6Layout = (RelativeLayout) findView(R.id.rl_6);
        rl7Layout = (RelativeLayout) findView(R.id.rl_7);
        rl8Layout = (RelativeLayout) findView(R.id.rl_8);
        TextView tv1 = (TextView) findView(R.id.tv_1);
        TextView tv4 = (TextView) findView(R.id.tv_fans);
        tv2 = (TextView) findView(R.id.tv_2);
        tv3 = (TextView) findView(R.id.tv_3);
        LinearLayout ll1 = (LinearLayout) findView(R.id.ll_1);
        LinearLayout ll2 = (LinearLayout) findView(R.id.ll_2);
        ll3Layout = (LinearLayout) findView(R.id.ll_3);
        disFansImLayout = (RelativeLayout) findView(R.id.rl_setDisFansImFlag);
        // initData has to run last, because it sets the checked state and the visibility of the
        // views assigned above, which are still null before their lookup.
        initData();
    }

    /**
     * Hides the optional rows for a contact who is not a friend, and initData then makes a subset
     * visible again. rl8Layout and disFansImLayout are not touched here, so their state comes from
     * the layout or from initData's branches.
     */
    private void hideViews() {
        tv2.setVisibility(View.GONE);
        rl5Layout.setVisibility(View.GONE);
        tv3.setVisibility(View.GONE);
        ll3Layout.setVisibility(View.GONE);
        recommendLayout.setVisibility(View.GONE);
        rl1Layout.setVisibility(View.GONE);
        rl2Layout.setVisibility(View.GONE);
        rl3Layout.setVisibility(View.GONE);
        rl4Layout.setVisibility(View.GONE);
        rl5Layout.setVisibility(View.GONE);
        rl6Layout.setVisibility(View.GONE);
        rl7Layout.setVisibility(View.GONE);
        rl55Layout.setVisibility(View.GONE);
        reportLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Reads the contact and the ids from the launching intent, copies the flags into fields, sets
     * each box and picks the visible rows. The cloudContact extra is required, because the flag
     * reads dereference it right away.
     */
    public void initData() {
        Intent intent = getIntent();
        cloudContact = (CloudContact) intent
                .getSerializableExtra("cloudContact");
        accountId = intent.getLongExtra("accoutId", 0);
        tagFriend = intent.getIntExtra("tagFriend", 0);
        intent.getStringExtra("source");
        intent.getIntExtra("fansAddFlag", 0);
        intent.getIntExtra("isHasSameHome", 0);
        // Each flag is stored exactly as given. onClick flips these between 0 and 1, sends the new
        // value, and restores the stored value if the request fails.
        disShowFeedFlag = cloudContact.getDisShowFeedFlag();
        disShowNearFeedFlag = cloudContact.getDisShowNearFeedFlag();
        disShowFeelingFlag = cloudContact.getDisShowFeelingFlag();
        noSeeFeedFlag = cloudContact.getNoSeeFeedFlag();
        noSeeNearFeedFlag = cloudContact.getNoSeeNearFeedFlag();
        // With tagFriend 1 the friend star flag is used; any other tagFriend reads the fans star
        // flag. For example, tagFriend 2 with getOftenFansFriendFlag() returning 1 checks the box.
        oftenFriendFlag = tagFriend == 1 ? cloudContact.getOftenFriendFlag() : cloudContact.getOftenFansFriendFlag();
        disShowCardFlag = cloudContact.getDisShowCardFlag();
        blackFlag = cloudContact.getBlackFlag();
        noSeeActiveFlag = cloudContact.getNoSeeActiveFlag();
        disShowActiveFlag = cloudContact.getDisShowActiveFlag();
        disFansImFlag = cloudContact.getDisFansImFlagToShowP();
        // Each box from here on follows the same rule, except the blacklist box: 0 unchecks it and
        // any other value checks it, so a flag of 1 or 2 both show as checked.
        if (disShowFeedFlag == 0) {
            noSeeMeFeedCheckBox.setChecked(false);
        } else {
            noSeeMeFeedCheckBox.setChecked(true);
        }
        if (disShowNearFeedFlag == 0) {
            noSeeMeNearFeedCheckBox.setChecked(false);
        } else {
            noSeeMeNearFeedCheckBox.setChecked(true);
        }
        if (noSeeFeedFlag == 0) {
            noSeeHeFeedCheckBox.setChecked(false);
        } else {
            noSeeHeFeedCheckBox.setChecked(true);
        }
        if (noSeeNearFeedFlag == 0) {
            noSeeHeNearFeedCheckBox.setChecked(false);
        } else {
            noSeeHeNearFeedCheckBox.setChecked(true);
        }
        if (disShowFeelingFlag == 0) {
            noSeeMeFeelCheckBox.setChecked(false);
        } else {
            noSeeMeFeelCheckBox.setChecked(true);
        }
        if (oftenFriendFlag == 0) {
            goodFriendCheckBox.setChecked(false);
        } else {
            goodFriendCheckBox.setChecked(true);
        }
        if (disShowCardFlag == 0) {
            cardCheckBox.setChecked(false);
        } else {
            cardCheckBox.setChecked(true);
        }
        // The blacklist box is the exception: 0 and 2 both uncheck it, 1 checks it, and any other
        // value leaves the box as the layout set it.
        if (blackFlag == 0 || blackFlag == 2) {
            blackCheckBox.setChecked(false);
        } else if (blackFlag == 1) {
            blackCheckBox.setChecked(true);
        }
        if (noSeeActiveFlag == 0) {
            activeCheckBox.setChecked(false);
        } else {
            activeCheckBox.setChecked(true);
        }
        if (disFansImFlag == 0) {
            disFansImCheckBox.setChecked(false);
        } else {
            disFansImCheckBox.setChecked(true);
        }
        if (disShowActiveFlag == 0) {
            noSeeMineActiveCheckBox.setChecked(false);
        } else {
            noSeeMineActiveCheckBox.setChecked(true);
        }
        // Row visibility changes only for a non-friend; for a friend (friendFlag not 0) every row
        // keeps the visibility the layout gave it.
        if (cloudContact.getFriendFlag() == 0) {
            hideViews();
            // Followed non-friend: shows the rows for this case plus the report row and the delete
            // button, relabelled for unfollowing.
            if (cloudContact.getFollowFlag() != 0) {
                rl5Layout.setVisibility(View.VISIBLE);
                rl55Layout.setVisibility(View.VISIBLE);
                rl8Layout.setVisibility(View.VISIBLE);
                reportLayout.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                // showDeleteDialog compares this label with the delete label to choose its prompt
                // text.
                deleteButton.setText("取消关注");
            } else {
                // Not followed: relation flags 3 and 4 also show the fans-message row, and every
                // other value shows only tv2, rl5 and rl8.
                if (cloudContact.getRelationFlag() == 3 || cloudContact.getRelationFlag() == 4) {
                    tv2.setVisibility(View.VISIBLE);
                    rl5Layout.setVisibility(View.VISIBLE);
                    disFansImLayout.setVisibility(View.VISIBLE);
                    rl8Layout.setVisibility(View.VISIBLE);
                } else {
                    tv2.setVisibility(View.VISIBLE);
                    rl5Layout.setVisibility(View.VISIBLE);
                    rl8Layout.setVisibility(View.VISIBLE);
                }
            }
        }
        new GroupSingleIMConverDetailsActivity();
    }

    /**
     * Sends the free text entered in the card picker as an ordinary chat message from the current
     * user to contact. Empty or null text sends nothing.
     */
    protected void sendLeaveMessage(String msgStr, CloudContact contact) {
        if (TextUtils.isEmpty(msgStr)) {
            return;
        }
        IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setToAccount(contact.getAccountId());
        im.setToAccountName(contact.getName());
        im.setFileType(0);
        im.setDate(System.currentTimeMillis());
        im.setMsg(msgStr);
        im.setStatus(0);
        // getOrCreateThreadId receives the message with its sender and recipient already filled
        // in, so those setters come before this call.
        im.setGroupId(ImThreadManager.getOrCreateThreadId(this, im, 0));
        // Both message kinds go through the shared MessageSender with the activity as context and
        // the same 6 argument.
        MessageSender.getInstance().sendMessage(self, 6, im);
    }

    /**
     * Sends the contact on this screen as a card to contact, the person chosen in the card picker.
     * The recipient comes from the parameter, while every card field is read from the cloudContact
     * field.
     */
    private void sendRecommendMessage(CloudContact contact) {
        IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setToAccount(contact.getAccountId());
        im.setToAccountName(contact.getName());
        // The file type is 6 here and 0 in sendLeaveMessage, and the card payload travels in the
        // ext JSON built below.
        im.setFileType(6);
        im.setDate(System.currentTimeMillis());

        // Builds {"friendcard": {"friendProfileSimple": {gender, name, logo, aid, age},
        // "friendcardaid": id, "socialId": id}}. The card's name is the real name, while the
        // recipient name above uses getName().
        JSONObject extJsonObject = new JSONObject();
        JSONObject friendCardObject = new JSONObject();
        JSONObject friendProfileSimpleObject = new JSONObject();
        try {
            friendProfileSimpleObject.put("gender", cloudContact.getGender());
            friendProfileSimpleObject.put("name", cloudContact.getRealName());
            friendProfileSimpleObject.put("logo", cloudContact.getLogo());
            friendProfileSimpleObject.put("aid", cloudContact.getAccountId());
            friendProfileSimpleObject.put("age", cloudContact.getAge());

            friendCardObject.put("friendProfileSimple", friendProfileSimpleObject);
            friendCardObject.put("friendcardaid", cloudContact.getAccountId());
            friendCardObject.put("socialId", cloudContact.getSocialId());
            extJsonObject.put("friendcard", friendCardObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(extJsonObject.toString());
        // The message body is the card's account id as text; for example, id 123 gives "123".
        im.setMsg("" + cloudContact.getAccountId());
        im.setStatus(0);
        im.setGroupId(ImThreadManager.getOrCreateThreadId(this, im, 0));
        MessageSender.getInstance().sendMessage(self, 6, im);
    }

    /**
     * Handles only a successful return from the card picker. The card is sent first, and the
     * optional leave message follows 200 ms later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here and sends nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // 1001 is the request code that startContactPicker passes to the picker.
        if (requestCode == 1001) {
            // KEY_CONTACT holds the recipient; the card itself describes cloudContact.
            CloudContact contact = (CloudContact) data.getSerializableExtra("KEY_CONTACT");
            sendRecommendMessage(contact);
            // The delay makes the leave message's send call happen at least 200 ms after the
            // card's, so the text follows the card.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String msgStr = data.getStringExtra("KEY_LEAVE_MSG");
                    sendLeaveMessage(msgStr, contact);
                    // The toast appears even when the leave message is empty, because
                    // sendLeaveMessage just returns in that case.
                    NoticeToast.show("已推荐给朋友");
                }
            }, 200);
        }
    }

    /**
     * Dispatches by view id. The star and blacklist cases update their field and box only in
     * onSuccess, while the other switches flip first and roll back on failure.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens RemarkActivity for this contact with the remark fields as extras; "flag" is
            // passed as the string "1" and "del" as an empty string.
            case R.id.act_message_label:
                intent = new Intent(FriendMessageSettingActivity.this,
                        RemarkActivity.class);
                intent.putExtra("accountId", accountId);
                intent.putExtra("remark", remark);
                intent.putExtra("mobiles", mobiles);
                intent.putExtra("remarkImage", remarkImage);
                intent.putExtra("remarkDes", remarkDes);
                intent.putExtra("flag", "1");
                intent.putExtra("del", "");
                startActivity(intent);
                break;
            case R.id.act_message_recommend:
                // Opens the card picker, whose result arrives in onActivityResult.
                startContactPicker(8007);
                break;
            // Blacklist toggle: a flag of 0 or 2 adds the contact and 1 removes it, and blackFlag
            // changes only after the server confirms.
            case R.id.act_message_checkbox_addblack:
                if (blackFlag == 0 || blackFlag == 2) {
                    AldeRioApi.addToBlacklist(accountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String errinfo) {
                            // A CheckBox flips itself when clicked, before this listener runs, so
                            // on failure it is set back to match the unchanged blackFlag.
                            blackCheckBox.setChecked(false);
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject retObj) {
                            ToastUtil.showToast("加入黑名单");
                            blackCheckBox.setChecked(true);
                            // Set to 1 so the next click removes; the shown code writes only 0 or
                            // 1 back into blackFlag.
                            blackFlag = 1;
                        }
                    });
                } else if (blackFlag == 1) {
                    AldeRioApi.removeFromBlacklist(accountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String errinfo) {
                            blackCheckBox.setChecked(true);
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject retObj) {
                            ToastUtil.showToast("移除黑名单");
                            blackCheckBox.setChecked(false);
                            blackFlag = 0;
                        }
                    });
                }
                break;
            // Star toggle: the field and the box change only in onSuccess, which also posts a
            // friend-list update. tagFriend picks the API variant.
            case R.id.act_message_checkbox_goodfriend:
                if (tagFriend == 1) {
                    if (oftenFriendFlag == 0) {
                        AldeRioApi.setGoodFriend(accountId, true, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String errinfo) {

                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject retObj) {
                                goodFriendCheckBox.setChecked(true);
                                oftenFriendFlag = 1;
                                ToastUtil.showToast("已经设为星标好友");
                                // Posted on the event bus after each change, so subscribers to the
                                // friend-list update action can reload.
                                eventBus.post(new Intent("com.calnonia.action.ACTION_FRIEND_LIST_NEED_UPDATE"));
                            }
                        });
                    } else {
                        AldeRioApi.setGoodFriend(accountId, false, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String errinfo) {

                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject retObj) {
                                ToastUtil.showToast("取消星标好友");
                                goodFriendCheckBox.setChecked(false);
                                oftenFriendFlag = 0;
                                eventBus.post(new Intent("com.calnonia.action.ACTION_FRIEND_LIST_NEED_UPDATE"));
                            }
                        });
                    }
                } else if (tagFriend == 2) {
                    if (oftenFriendFlag == 0) {
                        AldeRioApi.setGoodFriendOther(accountId, true, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String errinfo) {

                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject retObj) {
                                goodFriendCheckBox.setChecked(true);
                                oftenFriendFlag = 1;
                                ToastUtil.showToast("已经设为星标好友");
                                eventBus.post(new Intent("com.calnonia.action.ACTION_FRIEND_LIST_NEED_UPDATE"));
                            }
                        });
                    } else {
                        AldeRioApi.setGoodFriendOther(accountId, false, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String errinfo) {

                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject retObj) {
                                ToastUtil.showToast("取消星标好友");
                                goodFriendCheckBox.setChecked(false);
                                oftenFriendFlag = 0;
                                eventBus.post(new Intent("com.calnonia.action.ACTION_FRIEND_LIST_NEED_UPDATE"));
                            }
                        });
                    }
                }
                break;
            case R.id.act_message_checkbox_noseeme_feedflag:
                // This pattern repeats for each toggle below. The flag and box are flipped before
                // the request, and the new flag value is what gets sent. A failed request restores
                // the previous flag and box.
                final int prevDisShowFeed = disShowFeedFlag;
                // Example: with disShowFeedFlag 0 the box is checked, the field becomes 1 and 1 is
                // sent. If the request fails, the field goes back to 0 and the box is unchecked.
                if (disShowFeedFlag == 0) {
                    noSeeMeFeedCheckBox.setChecked(true);
                    disShowFeedFlag = 1;
                } else if (disShowFeedFlag == 1) {
                    noSeeMeFeedCheckBox.setChecked(false);
                    disShowFeedFlag = 0;
                }
                AldeRioApi.changeNoSeeMeFeed(accountId, disShowFeedFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        disShowFeedFlag = prevDisShowFeed;
                        noSeeMeFeedCheckBox.setChecked(prevDisShowFeed != 0);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject retObj) {
                        // The toast text comes from the box's current state, which holds the value
                        // that was just sent.
                        if (noSeeMeFeedCheckBox.isChecked()) {
                            ToastUtil.showToast("禁止看我的朋友圈设置成功");
                        } else {
                            ToastUtil.showToast("允许看我的朋友圈");
                        }

                    }
                });
                break;
            case R.id.act_message_checkbox_noseeme_nearfeedflag:
                final int prevDisShowNearFeed = disShowNearFeedFlag;
                if (disShowNearFeedFlag == 0) {
                    noSeeMeNearFeedCheckBox.setChecked(true);
                    disShowNearFeedFlag = 1;
                } else if (disShowNearFeedFlag == 1) {
                    noSeeMeNearFeedCheckBox.setChecked(false);
                    disShowNearFeedFlag = 0;
                }
                AldeRioApi.changeNoSeeMeNearFeed(accountId, disShowNearFeedFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        disShowNearFeedFlag = prevDisShowNearFeed;
                        noSeeMeNearFeedCheckBox.setChecked(prevDisShowNearFeed != 0);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject retObj) {
                        if (noSeeMeNearFeedCheckBox.isChecked()) {
                            ToastUtil.showToast("禁止他看我的地盘设置成功");
                        } else {
                            ToastUtil.showToast("允许他看我的地盘");
                        }
                    }
                });
                break;
            case R.id.act_message_checkbox_noseeme_feel:
                final int prevDisShowFeeling = disShowFeelingFlag;
                if (disShowFeelingFlag == 0) {
                    noSeeMeFeelCheckBox.setChecked(true);
                    disShowFeelingFlag = 1;
                } else if (disShowFeelingFlag == 1) {
                    noSeeMeFeelCheckBox.setChecked(false);
                    disShowFeelingFlag = 0;
                }
                AldeRioApi.changeNoSeeMeFeel(accountId, disShowFeelingFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        disShowFeelingFlag = prevDisShowFeeling;
                        noSeeMeFeelCheckBox.setChecked(prevDisShowFeeling != 0);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject retObj) {

                        if (noSeeMeFeelCheckBox.isChecked()) {
                            ToastUtil.showToast("禁止他看我的心情设置成功");
                        } else {
                            ToastUtil.showToast("允许他看我的心情");
                        }

                    }
                });
                break;
            case R.id.act_message_checkbox_noseehe_feedflag:
                final int prevNoSeeFeed = noSeeFeedFlag;
                if (noSeeFeedFlag == 0) {
                    noSeeHeFeedCheckBox.setChecked(true);
                    noSeeFeedFlag = 1;
                } else if (noSeeFeedFlag == 1) {
                    noSeeHeFeedCheckBox.setChecked(false);
                    noSeeFeedFlag = 0;
                }
                AldeRioApi.changeNoSeeHeFeed(accountId, noSeeFeedFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        noSeeFeedFlag = prevNoSeeFeed;
                        noSeeHeFeedCheckBox.setChecked(prevNoSeeFeed != 0);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject retObj) {
                        if (noSeeHeFeedCheckBox.isChecked()) {
                            ToastUtil.showToast("不看他的朋友圈设置成功");
                        } else {
                            ToastUtil.showToast("可以看他的朋友圈");
                        }

                    }
                });
                break;
            case R.id.act_message_checkbox_noseehe_nearfeedflag:
                final int prevNoSeeNearFeed = noSeeNearFeedFlag;
                if (noSeeNearFeedFlag == 0) {
                    noSeeHeNearFeedCheckBox.setChecked(true);
                    noSeeNearFeedFlag = 1;
                } else if (noSeeNearFeedFlag == 1) {
                    noSeeHeNearFeedCheckBox.setChecked(false);
                    noSeeNearFeedFlag = 0;
                }
                AldeRioApi.changeNoSeeHeNearFeed(accountId, noSeeNearFeedFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        noSeeNearFeedFlag = prevNoSeeNearFeed;
                        noSeeHeNearFeedCheckBox.setChecked(prevNoSeeNearFeed != 0);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject retObj) {
                        // Success of the first request starts a second one with the same flag, and
                        // the toast shows only when both succeed.
                        AldeRioApi.changeNoSeeHeMap(accountId, noSeeNearFeedFlag, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String errinfo) {
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject retObj) {
                                if (noSeeHeNearFeedCheckBox.isChecked()) {
                                    ToastUtil.showToast("不看他的地盘设置成功");
                                } else {
                                    ToastUtil.showToast("可以看他的地盘");
                                }
                            }
                        });
                    }
                });
                break;
            case R.id.act_message_checkbox_card:
                final int prevDisShowCard = disShowCardFlag;
                // Unlike the other switches, this one uses a plain else, so any nonzero flag
                // counts as on: 1 or 2 both become 0, and 0 is sent.
                if (disShowCardFlag == 0) {
                    cardCheckBox.setChecked(true);
                    disShowCardFlag = 1;
                } else {
                    cardCheckBox.setChecked(false);
                    disShowCardFlag = 0;
                }
                AldeRioApi.changeCardFlag(accountId, disShowCardFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        disShowCardFlag = prevDisShowCard;
                        cardCheckBox.setChecked(prevDisShowCard != 0);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject retObj) {
                        if (cardCheckBox.isChecked()) {
                            ToastUtil.showToast("禁止他看我的星语名片");
                        } else {
                            ToastUtil.showToast("允许他看我的星语名片");
                        }
                    }
                });
                break;
            // Opens the report screen with a model that carries only this contact's id.
            case R.id.act_message_report:
                GroupReportModel groupreport = new GroupReportModel();
                groupreport.setShowAccountId(accountId);
                ActivityNavigator.openReport(self, 4, groupreport);
                break;
            // Confirmation and the delete or unfollow request both happen in showDeleteDialog.
            case R.id.act_message_btn_del:
                showDeleteDialog();
                break;
            // Same pattern as above for noSeeActiveFlag: flip it, send the new value, and restore
            // it on failure.
            case R.id.cb_active:
                final int prevNoSeeActive = noSeeActiveFlag;
                if (noSeeActiveFlag == 0) {
                    activeCheckBox.setChecked(true);
                    noSeeActiveFlag = 1;
                } else if (noSeeActiveFlag == 1) {
                    activeCheckBox.setChecked(false);
                    noSeeActiveFlag = 0;
                }
                AldeRioApi.changeNoSeeActive(accountId, noSeeActiveFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        noSeeActiveFlag = prevNoSeeActive;
                        activeCheckBox.setChecked(prevNoSeeActive != 0);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject retObj) {
                        if (activeCheckBox.isChecked()) {
                            ToastUtil.showToast("不看他的动态设置成功");
                        } else {
                            ToastUtil.showToast("可以看他的动态");
                        }
                    }
                });

                break;
            case R.id.cb_noseemine_active:
                final int prevDisShowActive = disShowActiveFlag;
                if (disShowActiveFlag == 0) {
                    noSeeMineActiveCheckBox.setChecked(true);
                    disShowActiveFlag = 1;
                } else if (disShowActiveFlag == 1) {
                    noSeeMineActiveCheckBox.setChecked(false);
                    disShowActiveFlag = 0;
                }
                AldeRioApi.changeDisShowActive(accountId, disShowActiveFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        disShowActiveFlag = prevDisShowActive;
                        noSeeMineActiveCheckBox.setChecked(prevDisShowActive != 0);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject retObj) {
                        if (noSeeMineActiveCheckBox.isChecked()) {
                            ToastUtil.showToast("不让他看我动态设置成功");
                        } else {
                            ToastUtil.showToast("允许他看我的动态");
                        }
                    }
                });

                break;

            // Same pattern for the fans-message flag, whose row is shown only for some
            // non-friends.
            case R.id.cb_setDisFansImFlag:
                final int prevDisFansIm = disFansImFlag;
                if (disFansImFlag == 0) {
                    disFansImCheckBox.setChecked(true);
                    disFansImFlag = 1;
                } else if (disFansImFlag == 1) {
                    disFansImCheckBox.setChecked(false);
                    disFansImFlag = 0;
                }
                AldeRioApi.changeDisFansIm(accountId, disFansImFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        disFansImFlag = prevDisFansIm;
                        disFansImCheckBox.setChecked(prevDisFansIm != 0);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject retObj) {
                        if (disFansImCheckBox.isChecked()) {
                            ToastUtil.showToast("不允许粉丝留言设置成功");
                        } else {
                            ToastUtil.showToast("允许粉丝留言");
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Opens the card picker with cloudContact and request code 1001, which onActivityResult
     * matches.
     */
    private void startContactPicker(int requestCode) {
        IntentLauncher.openGroupSelectCardAndReturn(self, cloudContact, 1001);
    }

    /**
     * Asks for confirmation in a bottom sheet. It then deletes the friend or cancels the follow,
     * depending on friendFlag, and finishes on success.
     */
    private void showDeleteDialog() {
        String[] menuItems = null;
        // The prompt follows the button label: it uses the delete wording while the button still
        // reads the delete label, and the unfollow wording otherwise, for example after initData
        // relabelled the button for a followed non-friend. Both wordings name the contact twice.
        if (deleteButton.getText().equals("删除")) {
            menuItems = new String[]{"将" + cloudContact.getName() + "删除，同时删除与" + cloudContact.getName() + "的聊天记录", "确定"};
        } else {
            menuItems = new String[]{"将" + cloudContact.getName() + "取消关注，同时删除与" + cloudContact.getName() + "的聊天记录", "确定"};
        }
        ListMenuDialog actionSheet = new ListMenuDialog(self, menuItems, new int[]{0, -1}, true);
        actionSheet.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                // Position 1 is the confirm item; tapping the prompt text at position 0 does
                // nothing.
                if (position == 1) {
                    showLoading();
                    // The action follows friendFlag, not the button label: 1 deletes the friend,
                    // and any other value cancels the follow.
                    if (cloudContact.getFriendFlag() == 1) {
                        // deleteFriend takes the id as a string, so the long is joined with an
                        // empty string.
                        AldeRioApi.deleteFriend(accountId + "", new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String errinfo) {
                                stopLoading();
                                // Loading stops and the server's error text is shown; no local
                                // data is removed on this path.
                                showToast(errinfo);
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject retObj) {
                                stopLoading();
                                // After the server delete, local state is cleared in this order:
                                // the delete event is posted, then chat history, the IM relation
                                // and chat rows, and the unread count are cleared, and finally
                                // friend and follow data are refreshed.
                                eventBus.post(new Intent("com.calnonia.action.ACTION_DELETE_FRIEND"));
                                ChatHistoryManager.getInstance().deleteChat(accountId, null);
                                ImDbHelper.deleteImRelation(self, accountId, 1);
                                ImDbHelper.deleteImChat(self, accountId);
                                GroupApplication.getInstance2().getMessageCounter().clearImUnreadCount(self, accountId, 0L, 0);
                                GroupApplication.getInstance2().refreshFriendAndFollowData();
                                // Posts the finish-all action with the contact id under "rids";
                                // subscribers decide which screens to close.
                                Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_FINISH_ALL_IM_RELATION_ACT");
                                intent.putExtra("rids", accountId);
                                eventBus.post(intent);
                                PersonTagStateController
                                        .getInstance().notifyTagsUpdated();
                                finish();
                            }
                        });
                    } else {
                        // Unfollow path: on success it shows a toast, notifies tag listeners,
                        // stops loading, posts the same delete event as the friend path and
                        // finishes.
                        AldeRioApi.cancelFollow(accountId, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String errinfo) {
                                dismissTipDelayed();
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject retObj) {
                                ToastUtil.showToast("已取消关注");
                                PersonTagStateController
                                        .getInstance().notifyTagsUpdated();
                                stopLoading();
                                eventBus.post(new Intent("com.calnonia.action.ACTION_DELETE_FRIEND"));
                                finish();
                            }
                        });
                    }
                }

            }
        });
        // The sheet is shown at the bottom, and nothing runs until an item is chosen.
        actionSheet.showAtBottom();
    }

}
