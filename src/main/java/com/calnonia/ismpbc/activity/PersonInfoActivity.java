/*
 * Shows one person's profile for the signed-in user. The person's account id and context flags
 * come from readIntentArgs. bindViews then finds the views and calls loadContact, which fetches a
 * CloudContact through EntityCacheController; its callback stores the contact and runs
 * bindContactInfo. bindContactInfo fills and hides dozens of rows depending on whether the person
 * is a friend, a fan, the viewer or one of two fixed account ids. Button clicks go through one
 * onClick switch, often keyed on the label that bindContactInfo set. Follow, accept, blacklist and
 * EventBus updates re-run loadContact, so every binding step must tolerate running again on the
 * same views.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.model.BusinessCard;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.model.PersonLabel;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CustomLabelLayout;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.ReplyMessageAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.GeoCodeHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.FriendMessageHelper;
import com.calnonia.ismpbc.view.CusEngagementTypeView;
import com.calnonia.ismpbc.view.scrollview.MyScrollView;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.FileTransferAssistant;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ActivityUtil;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;
import analytics.Analytics;
import app.location.LocationHelper;
import message.MessageSender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all profile state in fields shared between the load callbacks, the binding methods and the
 * click handlers. cloudContact, followFlag, findMap and temporaryFindMap are null or zero until
 * their loads succeed, and click handlers read them directly. Views are looked up once in
 * initViews and then shown, hidden or relabelled on every bind, so a row hidden by one bind stays
 * hidden unless a later step sets it visible again.
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Room id from the "homeId" intent extra, defaulting to 0. Zero skips bindGroupNickname
     * entirely. MemberNickLongClickListener reads it to look up the nickname inside that room.
     */
    long homeId;
    private ImageView backImage;
    private TextView titleText;
    private ImageView moreImage;
    private TextView headPriceText;
    private CusPersonLogoView personLogoView;
    private TextView nameText;
    private ImageView genderImage;
    private ImageView oftenFriendImage;
    private ImageView disShowActiveImage;
    private ImageView noSeeActiveImage;
    private ImageView noSeeNearFeedImage;
    private ImageView disShowNearFeedImage;
    private TextView nickNameText;
    private TextView friendIdText;
    private TextView socialIdText;
    private TextView attentionText;
    private View showMyBgView;
    private LinearLayout remarkLayout;
    private TextView remarkText;
    private LinearLayout priceMyLayout;
    private LinearLayout classifyLabelsLayout;
    private RelativeLayout businessCardLayout;
    private TextView businessCardNameText;
    private LinearLayout businessCardContainer;
    private TextView businessCardCompanyText;
    private ImageView businessCardEmailImage;
    private ImageView businessCardMobileImage;
    private ImageView businessCardAddressImage;
    private TextView businessCardEmailText;
    private TextView businessCardMobileText;
    private TextView businessCardAddressText;
    private ImageView businessCardLogoImage;
    private LinearLayout showMyLayout;
    private LinearLayout showOtherLayout;
    private RelativeLayout mobileLayout;
    private LinearLayout mobileContainer;
    private RelativeLayout describeLayout;
    private CircularImage describeImage;
    private TextView describeText;
    private LinearLayout labelBgLayout;
    private CustomLabelLayout customLabelLayout;
    private LinearLayout mapLayout;
    private LinearLayout fixationLayout;
    private CusEngagementTypeView fixationEngagementView;
    private TextView fixationAddressText;
    private LinearLayout temporaryLayout;
    private CusEngagementTypeView temporaryEngagementView;
    private TextView temporaryAddressText;
    private LinearLayout friendPermissionsLayout;
    private LinearLayout transportLayout;
    private RelativeLayout addressLayout;
    private View addressTopView;
    private View addressBottomLineView;
    private RelativeLayout signatureLayout;
    private View signatureBottomView;
    private TextView signatureText;
    private LinearLayout recommendLayout;
    private TextView recommendText;
    private TextView selfDesText;
    private TextView selfDesMoreText;
    private TextView otherContentText;
    private TextView otherContentMoreText;
    private LinearLayout showMyContentLayout;
    private LinearLayout showOtherContentLayout;
    private TextView showOtherText;
    private TextView showMyText;
    private LinearLayout labelsLayout;
    private RelativeLayout sameFriendLayout;
    private TextView sameFriendCountText;
    private RelativeLayout sameGroupLayout;
    private TextView sameGroupText;
    private RelativeLayout addTimeLayout;
    private TextView addTimeText;
    private RelativeLayout addAddressLayout;
    private TextView addAddressText;
    private LinearLayout fansGroupActiveLayout;
    private TextView fansCountText;
    private TextView followCountText;
    private TextView onlookerGroupCountText;
    private RelativeLayout addBgLayout;
    private TextView addFriendButton;
    private TextView addFansButton;
    private TextView addFriendOrFansButton;
    private TextView addBlacklistText;
    private TextView addReportToast;
    private LinearLayout reportLayout;
    private TextView bottomText;
    private TextView addressText;
    private TextView mobileText;
    private LinearLayout gotoSettingLayout;
    private ImageView gotoSettingImage;
    /**
     * Row for the person's nickname inside room homeId. bindGroupNickname fills it, and
     * MemberNickLongClickListener anchors its copy menu on it.
     */
    TextView groupNameText;
    /**
     * Shared rooms whose privacy value is 1. Rebuilt on each bindContactInfo, counted into
     * sameGroupText, and passed as a Serializable list to CommonGroupListActivity.
     */
    private List<AldeRioInfo> privateHomeList = new ArrayList<AldeRioInfo>();
    /**
     * Every shared-room entry from sameHomeGuestList, rebuilt on each bind. An empty list together
     * with source "0" hides the add-friend button for a stranger.
     */
    private List<AldeRioInfo> allHomeList = new ArrayList<AldeRioInfo>();
    /**
     * Keyword passed to both appointment queries. Nothing in this class assigns it after
     * initialisation.
     */
    private String searchKeyword = "";
    /**
     * Fold state of the self description per contact, keyed by the contact id narrowed to int.
     * Storing it lets a rebind for the same contact restore the collapsed or expanded view without
     * measuring the text again.
     */
    private SparseArray<Integer> selfDesStates = new SparseArray<>();
    /**
     * Fold state of the other description, kept exactly like selfDesStates but in its own map so
     * the two texts fold independently.
     */
    private SparseArray<Integer> otherDesStates = new SparseArray<>();
    /**
     * Account id of the person being shown, from the "accountId" extra. It keys the contact fetch,
     * every API call and every extra handed to the next screens.
     */
    private long personAccountId;
    private CloudContact cloudContact;
    /**
     * Relationship tag from the "tag" extra, default 0. Value 1 selects the friend variant and 2
     * the fan variant of the often-contact flag, join time, business card rule and source label; 2
     * also blocks appointment loading.
     */
    private int friendTag;
    /**
     * Last appointment type requested: 2 from loadFixedAppointments, 3 from
     * loadTemporaryAppointments.
     */
    private int requestType;
    /**
     * FindMap of the last entry parsed by loadFixedAppointments. The ll_fixation click opens it.
     * It stays null until a fixed list with at least one entry arrives.
     */
    private FindMap findMap = null;
    /**
     * FindMap of the last entry parsed by loadTemporaryAppointments, opened by the ll_temporary
     * click. It stays null until a temporary list with at least one entry arrives.
     */
    private FindMap temporaryFindMap = null;
    private ReplyMessageAdapter replyAdapter;
    private TextView askForCardText;
    private EditDialog.DialogBuilder dialogBuilder;
    /**
     * Reply lines formatted as "accountName:text", appended after a successful reply and shown
     * through replyAdapter.
     */
    private ArrayList<String> replyList = new ArrayList<>();
    private long myAccountId;
    /**
     * Flag from the "fansAddFlag" extra. It is forwarded to FriendMessageSettingActivity and reset
     * to 0 once a fan request is accepted here.
     */
    private int fansAddFlag = 0;
    /**
     * Followed-room list from the last contact response that had a body. It is copied into
     * OnLookerActivity.sharedHomeJson before that screen opens.
     */
    private JSONArray followedHomeList;
    /**
     * Shared-room list from the last contact response that had a body. A load whose rspObj is null
     * leaves the previous array in place, and bindContactInfo rebuilds both room lists from it.
     */
    private JSONArray sameHomeGuestList;
    /**
     * Display mode handed to CusPersonLogoView.bindContactWithType; only 1 is used here.
     */
    private int logoMode = 1;
    /**
     * Value of the "from" extra, default 0. A value of 2 blocks both appointment loads. A value of
     * 1 re-shows the add-friend button after the stranger branch has hidden it.
     */
    private int fromSource;
    /**
     * Follow state copied from the loaded contact before each bind. A value of 0 gives the
     * attention label "+关注", and the tv_attention click then opens the follow dialog. Any other
     * value gives the message label, and the click then opens a chat.
     */
    private int followFlag;
    /**
     * Forwarded as "isHasSameHome" to FriendMessageSettingActivity; it keeps its initial 0 in this
     * class.
     */
    private int hasSameHome = 0;
    /**
     * Source code from the "source" extra, default "0". "0" hides the friend id row for strangers,
     * blocks appointment loading and picks the fan-source label set. "1" picks the friend-source
     * label set. The value is forwarded to AddFriendActivity, RemarkActivity and the timeline
     * screen.
     */
    private String source;

    /**
     * Builds the blacklist confirmation from the shared dialogBuilder. The current label of
     * addBlacklistText, captured once when the dialog opens, chooses both the message and the
     * action that OK performs. A successful add or remove flips the label and toggles
     * addReportToast, so the next tap offers the opposite action. On failure only the waiting tip
     * is dismissed and the label stays as it was.
     */
    private void showBlacklistDialog() {
        final String text = addBlacklistText.getText().toString();
        // The same builder is made editable by the btn_reply case, so each use must set
        // editability explicitly.
        dialogBuilder.setEditable(false);
        if (text.equals(FriendDetailsActivity.blacklistRemoveText)) {
            dialogBuilder.setMessage(FriendDetailsActivity.blacklistRemoveTip);
        } else {
            dialogBuilder.setMessage(FriendDetailsActivity.blacklistAddTip);
        }
        dialogBuilder.setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {

            @Override
            public void onClick(DialogInterface dialog, View v) {
            }
        });
        dialogBuilder.setOkButton("确认", new EditDialog.DialogBuilder.OnButtonClickListener() {

            @Override
            public void onClick(DialogInterface dialog, View v) {
                // Compares against the label captured at open time, not the label at click time.
                // If the label matches neither blacklist constant, OK does nothing.
                if (text.equals(FriendDetailsActivity.blacklistAddText)) {
                    showWaiting();
                    AldeRioApi.addToBlacklist(personAccountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object sender, String error) {
                            dismissTipDelayed();
                        }

                        @Override
                        public void onSuccess(Object sender, JSONObject rspObj) {
                            dismissTipDelayed();
                            ToastUtil.showToast(FriendDetailsActivity.blacklistAddText);
                            // After adding, the label becomes the remove text, and the report hint
                            // is shown until the person is removed again.
                            addBlacklistText.setText(FriendDetailsActivity.blacklistRemoveText);
                            addReportToast.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    });

                } else if (text.equals(FriendDetailsActivity.blacklistRemoveText)) {
                    showWaiting();
                    AldeRioApi.removeFromBlacklist(personAccountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object sender, String error) {
                            dismissTipDelayed();
                        }

                        @Override
                        public void onSuccess(Object sender, JSONObject rspObj) {
                            dismissTipDelayed();
                            ToastUtil.showToast(FriendDetailsActivity.blacklistRemoveText);
                            addBlacklistText.setText(FriendDetailsActivity.blacklistAddText);
                            addReportToast.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        // Colours are reset on every open because the reply dialog sets different ones on the same
        // builder.
        dialogBuilder.setOkTextColor(R.color.public_txt_color_101010);
        dialogBuilder.setMessageColor(R.color.public_txt_color_101010);
        dialogBuilder.create().show();
    }

    /**
     * Uses the DIAL action, so the dialer opens with the number filled in and the user still has
     * to start the call. The tel: URI is built by plain concatenation of the given text.
     */
    private void dialPhone(String phone) {
        Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
        // NEW_TASK makes the dialer start as its own task.
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(phoneIntent);
    }

    /**
     * Adds a long-press copy menu to the name, nickname, friend-id and social-id rows. Each menu
     * anchors at the last raw touch point that RecordTouchEventRelativeLayout recorded and offers
     * one item with id 3. The copied value is read from cloudContact when the item is tapped, so
     * after a reload the menu copies the current contact's value. Each bindContactInfo calls this
     * again and replaces the listeners.
     */
    private void bindCopyListeners() {
        // 备注名复制
        nameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu is anchored to the pressed row itself, so it appears next to the text
                // being copied.
                ActionMenu.Builder menuBuilder = ActionMenu.with(nameText);
                View moveToView = nameText;
                menuBuilder.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                        .setAnchorView(moveToView)
                        .setOnItemClickListener(new ActionMenu.OnItemClickListener() {

                            @Override
                            public void onItemClick(int order, ActionMenu.MenuItem item, Object model) {
                                // Id 3 is the only item this menu adds, so this check matches
                                // every tap on it. Nothing is copied when the contact's name is
                                // empty.
                                if (item.getId() == 3) {
                                    if (StringUtil.isNotEmpty(cloudContact.getName())) {
                                        ClipboardUtil.copyToClipboard(self, cloudContact.getName());
                                    }
                                }
                            }
                        });

                menuBuilder.addItem(new ActionMenu.MenuItem(3, "复制"));
                menuBuilder.show();

                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
        // 昵称复制
        nickNameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionMenu.Builder menuBuilder = ActionMenu.with(nickNameText);
                View moveToView = nickNameText;
                menuBuilder.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                        .setAnchorView(moveToView)
                        .setOnItemClickListener(new ActionMenu.OnItemClickListener() {

                            @Override
                            public void onItemClick(int order, ActionMenu.MenuItem item, Object model) {
                                if (item.getId() == 3) {
                                    // Copies the nickname from the contact, although the row's
                                    // visible text was built from the remark at bind time.
                                    if (StringUtil.isNotEmpty(cloudContact.getNickname())) {
                                        ClipboardUtil.copyToClipboard(self, cloudContact.getNickname());

                                    }
                                }
                            }
                        });

                menuBuilder.addItem(new ActionMenu.MenuItem(3, "复制"));
                menuBuilder.show();
                return true;
            }
        });
        // socialId复制
        friendIdText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The friendIdText row shows the contact's social id (set in bindContactInfo), so
                // its copy item copies that same value.
                ActionMenu.Builder menuBuilder = ActionMenu.with(friendIdText);
                View moveToView = friendIdText;
                menuBuilder.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                        .setAnchorView(moveToView)
                        .setOnItemClickListener(new ActionMenu.OnItemClickListener() {

                            @Override
                            public void onItemClick(int order, ActionMenu.MenuItem item, Object model) {
                                if (item.getId() == 3) {
                                    // Appending "" turns the value into a String so it can be
                                    // checked and copied.
                                    if (StringUtil.isNotEmpty(cloudContact.getSocialId() + "")) {
                                        ClipboardUtil.copyToClipboard(self, cloudContact.getSocialId() + "");
                                    }
                                }
                            }
                        });
                menuBuilder.addItem(new ActionMenu.MenuItem(3, "复制"));
                menuBuilder.show();
                return true;
            }
        });
        // accountId复制
        socialIdText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The socialIdText row shows the contact's account id, so its copy item copies
                // getAccountId().
                ActionMenu.Builder menuBuilder = ActionMenu.with(socialIdText);
                View moveToView = socialIdText;
                menuBuilder.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                        .setAnchorView(moveToView)
                        .setOnItemClickListener(new ActionMenu.OnItemClickListener() {

                            @Override
                            public void onItemClick(int order, ActionMenu.MenuItem item, Object model) {
                                if (item.getId() == 3) {
                                    if (StringUtil.isNotEmpty(cloudContact.getAccountId() + "")) {
                                        ClipboardUtil.copyToClipboard(self, cloudContact.getAccountId() + "");
                                    }
                                }
                            }
                        });
                menuBuilder.addItem(new ActionMenu.MenuItem(3, "复制"));
                menuBuilder.show();
                return true;
            }
        });
    }

    /**
     * Fetches the contact keyed by personAccountId and shows a waiting tip until the callback
     * answers. A successful load replaces cloudContact and followFlag and then rebinds the whole
     * page. The fetch may be served from the cache, as the fromCache flag reports. Follow, accept,
     * apply and the EventBus update events call this method again to refresh everything.
     */
    private void loadContact() {
        showWaiting();
        EntityCacheController.switchAccountCache().fetchModel(CloudContact.class, personAccountId, new EntityCacheController.AbsCacheCallback<CloudContact>() {
            @Override
            public void onLoaded(CloudContact loadedContact, boolean fromCache, JSONObject rspObj) {
                dismissTipDelayed();
                cloudContact = loadedContact;
                // followFlag is stored before binding because bindContactInfo and the tv_attention
                // click both read the field rather than the contact.
                followFlag = loadedContact.getFollowFlag();
                // The room lists come only from a response body. When rspObj is null the arrays
                // from an earlier load are kept.
                if (rspObj != null) {
                    sameHomeGuestList = JsonUtil.getValue(rspObj, "sameHomeGuestList", JSONArray.class);
                    followedHomeList = JsonUtil.getValue(rspObj, "followedHomeList", JSONArray.class);
                }
                bindContactInfo();

            }

            @Override
            public void onNotCached() {
            }

            @Override
            public void onError(String error) {
                dismissTipDelayed();
                // Only the exact text "账户不存在" shows a toast and closes the screen. Any other error
                // only dismisses the waiting tip and leaves the old bindings on screen.
                if (error.equals("账户不存在")) {
                    ToastUtil.showToast("账户不存在");
                    finish();
                }
            }
        });
    }

    /**
     * Requests type-2 appointments for the person. Each element of "list" is parsed into a
     * FindMap, and the appointments of all elements are merged into one list for
     * fixationEngagementView. findMap ends up holding the last element, so the address text and
     * the ll_fixation click both refer to that entry. An empty or missing list hides the fixed
     * row.
     */
    private void loadFixedAppointments() {
        showWaiting();
        requestType = 2;
        AldeRioApi.fetchAppointments(personAccountId, 2, searchKeyword, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object sender, String error) {
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object sender, JSONObject rspObj) {
                dismissTipDelayed();
                JSONArray array = rspObj.optJSONArray("list");
                if (array == null || array.length() <= 0) {
                    fixationLayout.setVisibility(View.GONE);

                } else {
                    List<Appointment> appointments = new ArrayList<>();
                    // Cleared before the loop so findMap can only hold an entry from this
                    // response.
                    findMap = null;

                    for (int i = 0; i < array.length(); i++) {
                        findMap = new FindMap(array.optJSONObject(i));
                        appointments.addAll(findMap.getAppointmentList());
                    }
                    fixationEngagementView.showAppointments(appointments, false);
                    appointments.get(0).getBeginTime();

                    fixationLayout.setVisibility(View.VISIBLE);

                    // The shared map section appears whenever any fixed appointment exists, with
                    // no time check, unlike the temporary case.
                    mapLayout.setVisibility(View.VISIBLE);

                    String address = findMap.getAddress();

                    // Addresses longer than 8 characters are cut to their first 7 plus "...". A
                    // 10-character address shows 7 characters and the dots; an address of exactly
                    // 8 characters is shown whole.
                    if (!StringUtil.isEmpty(address) && address.length() > 8) {
                        String shortAddress = address.substring(0, 7);
                        fixationAddressText.setText(shortAddress + "...");
                    } else {
                        fixationAddressText.setText(address);
                    }
                }

            }
        });
    }

    /**
     * Requests type-3 appointments and merges them like the fixed case. The row is shown only
     * while the first merged appointment has not yet begun. For example, a begin time one hour
     * ahead of System.currentTimeMillis() shows the row, and a begin time one minute in the past
     * hides it. When it is hidden, mapLayout is left as the fixed load set it.
     */
    private void loadTemporaryAppointments() {
        showWaiting();
        requestType = 3;
        AldeRioApi.fetchAppointments(personAccountId, 3, searchKeyword, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object sender, String error) {
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object sender, JSONObject rspObj) {
                dismissTipDelayed();
                JSONArray array = rspObj.optJSONArray("list");
                if (array == null || array.length() <= 0) {
                    temporaryLayout.setVisibility(View.GONE);
                } else {
                    List<Appointment> appointments = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        // This keeps its own map apart from loadFixedAppointments, so
                        // ll_temporary opens the temporary appointment and ll_fixation the fixed one.
                        temporaryFindMap = new FindMap(array.optJSONObject(i));
                        appointments.addAll(temporaryFindMap.getAppointmentList());
                    }
                    temporaryEngagementView.showAppointments(appointments, false);

                    // Only index 0 is checked, so the list's order from the server decides which
                    // appointment gates the whole row.
                    if (appointments.get(0).getBeginTime() > System.currentTimeMillis()) {
                        mapLayout.setVisibility(View.VISIBLE);
                        temporaryLayout.setVisibility(View.VISIBLE);

                        String address = temporaryFindMap.getAddress();
                        // Same rule as the fixed row: more than 8 characters gives the first 7
                        // plus "...".
                        if (!StringUtil.isEmpty(address) && address.length() > 8) {
                            String shortAddress = address.substring(0, 7);
                            temporaryAddressText.setText(shortAddress + "...");
                        } else {
                            temporaryAddressText.setText(address);
                        }

                    } else {
                        temporaryLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 绑定联系人信息
     */
    private void bindContactInfo() {
        // Rebinds the whole profile from cloudContact. It runs again on every reload, which is why
        // several steps clear containers first. myAccountId is refreshed here because the self
        // checks below and in bindDescriptions compare against it.
        myAccountId = GroupApplication.getInstance().getAccountId();
        bindGroupNickname();
        nameText.setText(cloudContact.getRealName());// 名称
        // The nickname row shows the remark only when the remark is non-empty and differs from the
        // real name, so a remark equal to the name is not shown twice.
        if (StringUtil.isNotEmpty(cloudContact.getRemark()) && !cloudContact.getRealName().equals(cloudContact.getRemark())) {
            nickNameText.setText("昵称:" + cloudContact.getRemark());
            nickNameText.setVisibility(View.VISIBLE);
        } else {
            nickNameText.setVisibility(View.GONE);
        }
        friendIdText.setText("星桥号：" + cloudContact.getSocialId());
        socialIdText.setText("社交ID：" + cloudContact.getAccountId());
        personLogoView.bindContactWithType(cloudContact, logoMode);
        int gender = cloudContact.getGender();

        // Gender 1 and 2 pick their icons. Any other value hides the icon, and this method never
        // makes it visible again, so a later reload with a valid gender keeps it hidden.
        if (gender == 1) {// 男
            genderImage.setImageResource(R.drawable.icon_public_gender_boy);
        } else if (gender == 2) {
            genderImage.setImageResource(R.drawable.icon_public_gender_girl);
        } else {
            genderImage.setVisibility(View.GONE);
        }
        // The often-contact icon uses oftenFriendFlag for friendTag 1 and oftenFansFriendFlag for
        // friendTag 2. Any other tag hides it whatever the flags say.
        if ((friendTag == 1 && cloudContact.getOftenFriendFlag() == 1) || (friendTag == 2 && cloudContact.getOftenFansFriendFlag() == 1)) {
            oftenFriendImage.setVisibility(View.VISIBLE);
        } else {
            oftenFriendImage.setVisibility(View.GONE);
        }

        // Each of the four privacy icons below follows its own contact flag: a value of 1 shows
        // the icon and anything else hides it.
        if (cloudContact.getDisShowActiveFlag() == 1) {
            disShowActiveImage.setVisibility(View.VISIBLE);
        } else {
            disShowActiveImage.setVisibility(View.GONE);
        }
        if (cloudContact.getNoSeeActiveFlag() == 1) {
            noSeeActiveImage.setVisibility(View.VISIBLE);
        } else {
            noSeeActiveImage.setVisibility(View.GONE);
        }

        if (cloudContact.getNoSeeNearFeedFlag() == 1) {
            noSeeNearFeedImage.setVisibility(View.VISIBLE);
        } else {
            noSeeNearFeedImage.setVisibility(View.GONE);
        }

        if (cloudContact.getDisShowNearFeedFlag() == 1) {
            disShowNearFeedImage.setVisibility(View.VISIBLE);
        } else {
            disShowNearFeedImage.setVisibility(View.GONE);
        }
        bindLabels();

        BusinessCard businessCard = cloudContact.getBusinessCard();
        // The business card shows only when all four hold: the card exists, beDisShowCardFlag is
        // 0, the card has a name, and the viewer came in with friendTag 1. The card and
        // businessCardContainer always take opposite visibility.
        if (businessCard != null && cloudContact.getBeDisShowCardFlag() == 0 && StringUtil.isNotEmpty(businessCard.getName()) && friendTag == 1) {
            businessCardLayout.setVisibility(View.VISIBLE);
            businessCardContainer.setVisibility(View.GONE);

            // The duty is appended after two spaces so the span below can cover exactly that tail.
            String cardText = businessCard.getName() + "  " + businessCard.getDuty();

            SpannableString nameSpan = new SpannableString(cardText);
            // The span runs from cardText.length() minus the duty length to the end. For name "Li"
            // and duty "CEO", cardText is "Li  CEO" with length 7, so the 14dp grey span covers
            // indexes 4 to 7, which is "CEO".
            nameSpan.setSpan(new TextAppearanceSpan(null, 0, ScreenUtil.dp2px(self, 14.0F), null, null),
                    cardText.length() - businessCard.getDuty().length(), cardText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameSpan.setSpan(new ForegroundColorSpan(self.getResources().getColor(R.color.public_txt_color_555555)),
                    cardText.length() - businessCard.getDuty().length(), cardText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            businessCardNameText.setText(nameSpan);//姓名

            String companyString;
            // The occupation is joined to the company with " | " only when it is non-empty;
            // otherwise only the company is shown.
            if (TextUtils.isEmpty(businessCard.getOccupation())) {
                companyString = businessCard.getCompany();
            } else {
                companyString = businessCard.getCompany() + " | " + businessCard.getOccupation();
            }
            businessCardCompanyText.setText(companyString); //公司

            // An empty e-mail, mobile or address hides only that field's icon. The text view is
            // not cleared, so it keeps whatever text it had before.
            if (StringUtil.isNotEmpty(businessCard.getEmail())) {
                businessCardEmailText.setText(businessCard.getEmail());// 邮箱
            } else {
                businessCardEmailImage.setVisibility(View.GONE);
            }
            if (StringUtil.isNotEmpty(businessCard.getMobile())) {
                businessCardMobileText.setText(businessCard.getMobile());// 手机
            } else {
                businessCardMobileImage.setVisibility(View.GONE);
            }
            if (StringUtil.isNotEmpty(businessCard.getLbsAddress())) {
                businessCardAddressText.setText(businessCard.getLbsAddress());// 地址
            } else {
                businessCardAddressImage.setVisibility(View.GONE);
            }
            // The logo loads only when a path exists, and the path is expanded to a full URL
            // first.
            if (StringUtil.isNotEmpty(businessCard.getLogo())) {
                ImageLoader2.getInstance().loadImage(self, businessCardLogoImage, ImageUrlUtil.getFullUrl(businessCard.getLogo()));
            }
        } else {
            businessCardLayout.setVisibility(View.GONE);
            businessCardContainer.setVisibility(View.VISIBLE);

        }

        bindDescriptions();
        // 备注信息的绑定
        if (StringUtil.isNotEmpty(cloudContact.getMobiles())) {
            // Rows are cleared first because each reload rebinds into the same container. The
            // mobiles string is split on commas and each part gets its own row, so "a,b" gives two
            // rows. mobileText ends up pointing at the "b" row.
            mobileContainer.removeAllViews();
            mobileLayout.setVisibility(View.VISIBLE);
            String[] mobilesArray = cloudContact.getMobiles().split(",");
            List<String> mobilesList = new ArrayList<String>(Arrays.asList(mobilesArray));
            for (int i = 0; i < mobilesList.size(); i++) {
                addMobileView(mobilesList.get(i));
            }
        } else {
            mobileLayout.setVisibility(View.GONE);
        }

        // The describe row hides only when both the remark text and the remark image are empty. A
        // missing image uses INVISIBLE, so the text keeps its position.
        if (StringUtil.isEmpty(cloudContact.getRemarkDes()) && StringUtil.isEmpty(cloudContact.getRemarkImage())) {
            describeLayout.setVisibility(View.GONE);
        } else {
            describeLayout.setVisibility(View.VISIBLE);
            if (StringUtil.isNotEmpty(cloudContact.getRemarkDes())) {
                describeText.setText(cloudContact.getRemarkDes());
            }

            if (StringUtil.isNotEmpty(cloudContact.getRemarkImage())) {
                describeImage.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().loadImage(PersonInfoActivity.this, describeImage, ImageUrlUtil.getFullUrl(cloudContact.getRemarkImage()));

            } else {
                describeImage.setVisibility(View.INVISIBLE);
            }
        }
        bindTags();
        // Fixed appointments load only when all of these hold: the contact does not hide nearby
        // feeds (flag 0); the viewer is a friend, or is looking at their own profile with
        // friendTag 1; friendTag is not 2; source is not "0"; and fromSource is not 2.
        if (cloudContact.getDisShowNearFeedFlag() == 0) {
            if ((cloudContact.getFriendFlag() == 1) || (personAccountId == myAccountId && friendTag == 1)) {
                if (friendTag != 2 && !source.equals("0") && fromSource != 2) {
                    loadFixedAppointments();
                }
            }
        }
        // Temporary appointments use the same viewer conditions but are gated by their own hide
        // flag, getDisShowTempNearFeedFlag, so the two rows can be hidden separately.
        if (cloudContact.getDisShowTempNearFeedFlag() == 0) {
            if ((cloudContact.getFriendFlag() == 1) || (personAccountId == myAccountId && friendTag == 1)) {
                if (friendTag != 2 && !source.equals("0") && fromSource != 2) {
                    loadTemporaryAppointments();
                }
            }
        }
        /**
         * 地址
         */
        if (StringUtil.isNotEmpty(cloudContact.getAddress())) {
            // The address is cut to its first 5 characters with no ellipsis; an 8-character
            // address shows 5. An empty address hides the row and its top divider.
            if (cloudContact.getAddress().length() > 5) {
                String address = cloudContact.getAddress().substring(0, 5);
                addressText.setText(address);
            } else {
                addressText.setText(cloudContact.getAddress());
            }
        } else {
            addressLayout.setVisibility(View.GONE);
            addressTopView.setVisibility(View.GONE);
        }
        /**
         * 个性签名
         */
        if (StringUtil.isNotEmpty(cloudContact.getSignature())) {
            // An empty signature hides both the signature row and the divider under the address,
            // so no divider is left over.
            signatureText.setText(cloudContact.getSignature());
        } else {
            signatureLayout.setVisibility(View.GONE);
            addressBottomLineView.setVisibility(View.GONE);
        }

        /**
         * 来源
         */
        if (friendTag == 1 || cloudContact.getFriendFlag() == 1 || source.equals("1")) {
            // The friend-side source labels are used when the viewer tag is 1, the contact is a
            // friend, or source is "1". Codes "1" to "7" of getSource() each map to a label; any
            // other code hides the source row.
            if (cloudContact.getSource().equals("1")) {
                recommendText.setText("手机通讯录");
            } else if (cloudContact.getSource().equals("2")) {
                recommendText.setText("二维码");
            } else if (cloudContact.getSource().equals("3")) {
                recommendText.setText("群聊");
            } else if (cloudContact.getSource().equals("4")) {
                recommendText.setText("名片");
            } else if (cloudContact.getSource().equals("5")) {
                recommendText.setText("好友ID");
            } else if (cloudContact.getSource().equals("6")) {
                recommendText.setText("批量邀请");
            } else if (cloudContact.getSource().equals("7")) {
                recommendText.setText("邀请码");
            } else {
                recommendLayout.setVisibility(View.GONE);
            }

        } else if (friendTag == 2 || cloudContact.getFansFriendFlag() == 1 || source.equals("0")) {
            // Fan-side labels are used only when the friend branch did not match. They come from
            // getFansSource(), where "0" and "2" to "6" have labels and any other code hides the
            // row. If neither branch matches, the row keeps its previous text.
            if (cloudContact.getFansSource().equals("0")) {
                recommendText.setText("社交ID");
            } else if (cloudContact.getFansSource().equals("2")) {
                recommendText.setText("粉丝二维码");
            } else if (cloudContact.getFansSource().equals("3")) {
                recommendText.setText("客厅");
            } else if (cloudContact.getFansSource().equals("4")) {
                recommendText.setText("个人详情页关注的人数");
            } else if (cloudContact.getFansSource().equals("5")) {
                recommendText.setText("排名榜");
            } else if (cloudContact.getFansSource().equals("6")) {
                recommendText.setText("粉丝邀请码");
            } else {
                recommendLayout.setVisibility(View.GONE);
            }
        }

        /**
         * 共有好友
         */
        //好友数量 3个及以下 极少 4-8 较少 9以上 较多
        String countText;
        // A count of 8 still takes the middle label and 9 is the first count to take the third.
        // Zero or a negative count falls into the first label.
        if (cloudContact.getSameFriendCount() <= 3) {
            countText = "极少";
        } else if (cloudContact.getSameFriendCount() <= 8) {
            countText = "较少";
        } else {
            countText = "较多";
        }
        sameFriendCountText.setText(countText);

        /**
         * 位置
         */
        String beFriendAddress = cloudContact.getBeFriendAddress();
        // The stored value is "longitude,latitude". "12.5,30.25" gives 12.5 and 30.25. A value
        // with no comma leaves latitude at 0. An empty part or "0.0" also becomes 0 without being
        // parsed.
        if (StringUtil.isNotEmpty(beFriendAddress)) {
            String[] findAddress = beFriendAddress.split(",");
            List<String> findAddressList = new ArrayList<>(Arrays.asList(findAddress));

            String lng = findAddressList.get(0);
            String lat = findAddressList.size() > 1 ? findAddressList.get(1) : "";
            double lngDouble;
            double latDouble;
            if (StringUtil.isNotEmpty(lng) && !lng.equals("0.0")) {
                lngDouble = Double.parseDouble(lng);
            } else {
                lngDouble = 0;
            }

            if (StringUtil.isNotEmpty(lat) && !lat.equals("0.0")) {
                latDouble = Double.parseDouble(lat);
            } else {
                latDouble = 0;
            }
            // Longitude is passed before latitude, matching the order in which the stored string
            // is split.
            GeoCodeHelper.getInstance().reverseGeocode(lngDouble, latDouble, new GeoCodeHelper.GeoCodeCallback() {
            });
        }

        // 共有客厅
        allHomeList.clear();
        // Both lists are cleared because this method runs again on every reload and would
        // otherwise add the same rooms twice.
        privateHomeList.clear();
        if (sameHomeGuestList != null) {
            // The label is rewritten as each private room is added, so it ends at the private
            // count. For [public, private, public] it goes "0个", then "1个", and stays "1个". A
            // non-null array with no elements leaves the label's earlier text.
            for (int i = 0; i < sameHomeGuestList.length(); i++) {

                AldeRioInfo item = new AldeRioInfo(sameHomeGuestList.optJSONObject(i));

                allHomeList.add(item);
                if (item.getPrivacy() == 1) {
                    privateHomeList.add(item);
                    sameGroupText.setText(privateHomeList.size() + "个");
                }
                if (item.getPrivacy() != 1) {
                    if (privateHomeList.size() == 0) {
                        sameGroupText.setText("0个");
                    }
                }
            }
        } else {
            sameGroupText.setText("0个");
        }
        /**
         * 添加时间
         */
        if (friendTag == 1 && StringUtil.isNotEmpty(DateUtil.formatTimestamp(cloudContact.getTimeBecomeFriend(), "yyyy年MM月dd日"))) {
            // The join date comes from timeBecomeFriend for friendTag 1 and from beFansFriendTime
            // for friendTag 2. If the formatted text is empty, or the tag is neither, the row is
            // hidden. The friend branch further down makes the row visible again.
            addTimeText.setText(DateUtil.formatTimestamp(cloudContact.getTimeBecomeFriend(), "yyyy年MM月dd日"));
        } else if (friendTag == 2 && StringUtil.isNotEmpty(DateUtil.formatTimestamp(cloudContact.getBeFansFriendTime(), "yyyy年MM月dd日"))) {
            addTimeText.setText(DateUtil.formatTimestamp(cloudContact.getBeFansFriendTime(), "yyyy年MM月dd日"));
        } else {
            addTimeLayout.setVisibility(View.GONE);
        }

        /**
         * 关注数量
         */
        followCountText.setText(cloudContact.getFollowCount() + "人");

        /**
         * 粉丝数量
         */
        fansCountText.setText(cloudContact.getFansCount() + "人");

        /**
         * 关注客厅数量
         */
        if (cloudContact.getNoSeeActiveFlag() == 1 || cloudContact.getBedisShowActiveFlag() == 1) {
            // When either active-visibility flag is 1, the followed-room count is shown as "0个"
            // instead of the real count.
            onlookerGroupCountText.setText("0个");
        } else {
            onlookerGroupCountText.setText(cloudContact.getFollowedHomeCount() + "个");
        }

        // Copy listeners are attached after the texts are bound; each menu still reads
        // cloudContact when the copy item is tapped.
        bindCopyListeners();
        // 判断是否为自己
        if (personAccountId == myAccountId) {
            // Only the owner of the profile can open the edit screen from this row, and only other
            // people get the more button.
            gotoSettingLayout.setEnabled(true);
            moreImage.setVisibility(View.GONE);
        } else {
            gotoSettingLayout.setEnabled(false);
            moreImage.setVisibility(View.VISIBLE);
        }

        /**
         * 显示按钮
         */
        if (cloudContact.getRealFansFriendExpireTime() < System.currentTimeMillis()) {
            source.equals("0");
        }
        // The relationship branches below run last, so their visibility settings override anything
        // set above. They are checked in this order: friend; the fixed ids 9527 and 9529; a
        // pending invite (inviteFlag 3) while friendTag is not 1; the viewer's own profile; and
        // otherwise a stranger.
        if (cloudContact.getFriendFlag() == 1) {
            // For a friend, the main button reads as send-message and the report, permissions and
            // follow controls are hidden, while the relationship rows (shared rooms, shared
            // friends, join time, add address) are forced visible.
            remarkText.setText("设置备注及标签");
            priceMyLayout.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.VISIBLE);
            addFriendButton.setEnabled(true);
            addFriendButton.setText("发消息");
            attentionText.setVisibility(View.GONE);
            friendPermissionsLayout.setVisibility(View.GONE);

            reportLayout.setVisibility(View.GONE);
            fansGroupActiveLayout.setVisibility(View.VISIBLE);
            sameGroupLayout.setVisibility(View.VISIBLE);
            sameFriendLayout.setVisibility(View.VISIBLE);
            addTimeLayout.setVisibility(View.VISIBLE);
            addAddressLayout.setVisibility(View.VISIBLE);
        } else {// 不是好友

            // Account 9527 replaces the loaded name, signature and region with fixed texts and
            // hides the social rows. Its send-message button is routed to
            // ChatNavigator.openFeedbackChat in onClick.
            if (personAccountId == 9527) {
                titleText.setText("详细信息");
                nameText.setText("用户吐槽通道");
                addAddressText.setText("中国");
                signatureText.setText("欢迎吐槽，说出你的建议和意见");
                addFriendButton.setText("发消息");
                genderImage.setVisibility(View.GONE);
                friendIdText.setVisibility(View.GONE);
                socialIdText.setVisibility(View.GONE);
                nickNameText.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
                remarkLayout.setVisibility(View.GONE);
                businessCardContainer.setVisibility(View.GONE);
                showMyLayout.setVisibility(View.GONE);
                showOtherLayout.setVisibility(View.GONE);
                signatureLayout.setVisibility(View.VISIBLE);
                addressBottomLineView.setVisibility(View.VISIBLE);
                reportLayout.setVisibility(View.GONE);
                nickNameText.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);
                sameGroupLayout.setVisibility(View.GONE);
                signatureBottomView.setVisibility(View.GONE);
                sameFriendLayout.setVisibility(View.GONE);
                addTimeLayout.setVisibility(View.GONE);
                addAddressLayout.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.GONE);
                fansGroupActiveLayout.setVisibility(View.GONE);
                addFriendButton.setVisibility(View.VISIBLE);
                priceMyLayout.setVisibility(View.GONE);
                bottomText.setVisibility(View.VISIBLE);

            } else if (personAccountId == 9529) {
                titleText.setText("详细信息");
                nameText.setText("传输助手");
                transportLayout.setVisibility(View.VISIBLE);
                signatureLayout.setVisibility(View.GONE);
                genderImage.setVisibility(View.GONE);
                friendIdText.setVisibility(View.GONE);
                socialIdText.setVisibility(View.GONE);
                nickNameText.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
                remarkLayout.setVisibility(View.GONE);
                businessCardContainer.setVisibility(View.GONE);
                signatureBottomView.setVisibility(View.GONE);
                showMyLayout.setVisibility(View.GONE);
                showOtherLayout.setVisibility(View.GONE);
                reportLayout.setVisibility(View.GONE);
                nickNameText.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);
                sameGroupLayout.setVisibility(View.GONE);
                sameFriendLayout.setVisibility(View.GONE);
                addTimeLayout.setVisibility(View.GONE);
                addAddressLayout.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.GONE);
                fansGroupActiveLayout.setVisibility(View.GONE);
                addFriendButton.setVisibility(View.VISIBLE);
                priceMyLayout.setVisibility(View.GONE);
                bottomText.setVisibility(View.VISIBLE);
                addFriendButton.setText("发消息");
            } else if (cloudContact.getInviteFlag() == 3 && friendTag != 1) {
                titleText.setText("好友申请");
                addFriendButton.setText("通过好友请求");
                reportLayout.setVisibility(View.VISIBLE);
                friendPermissionsLayout.setVisibility(View.VISIBLE);
                recommendLayout.setVisibility(View.VISIBLE);
                addFriendButton.setEnabled(true);
                addFriendButton.setVisibility(View.VISIBLE);
                classifyLabelsLayout.setVisibility(View.GONE);
                nickNameText.setVisibility(View.GONE);

                remarkText.setText("设置备注及标签");
                businessCardContainer.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);
                sameGroupLayout.setVisibility(View.GONE);
                sameFriendLayout.setVisibility(View.GONE);
                addTimeLayout.setVisibility(View.GONE);
                addAddressLayout.setVisibility(View.GONE);
                priceMyLayout.setVisibility(View.GONE);
                bottomText.setVisibility(View.VISIBLE);
                fansGroupActiveLayout.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.GONE);
            } else if (personAccountId == myAccountId) { // 我点击自己的头像
                if (cloudContact.getLabelList().size() > 0) {
                    showMyBgView.setVisibility(View.VISIBLE);
                }
                businessCardContainer.setVisibility(View.GONE);
                remarkLayout.setVisibility(View.GONE);
                gotoSettingImage.setVisibility(View.VISIBLE);
                priceMyLayout.setVisibility(View.GONE);
                sameGroupLayout.setVisibility(View.GONE);
                sameFriendLayout.setVisibility(View.GONE);
                addTimeLayout.setVisibility(View.GONE);
                addAddressLayout.setVisibility(View.GONE);
                addFriendButton.setVisibility(View.GONE);
                attentionText.setVisibility(View.GONE);
                addBgLayout.setVisibility(View.GONE);
            } else {
                addFriendButton.setText("添加好友");
                businessCardLayout.setVisibility(View.GONE);
                addFriendButton.setVisibility(View.VISIBLE);
                showMyLayout.setVisibility(View.GONE);
                showOtherLayout.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);
                if (personAccountId == myAccountId) {
                    attentionText.setVisibility(View.GONE);
                } else {
                    attentionText.setVisibility(View.VISIBLE);
                }

                recommendLayout.setVisibility(View.GONE);
                if (allHomeList.size() == 0 && source.equals("0")) {
                    addFriendButton.setVisibility(View.GONE);

                }
                if (fromSource == 1) {
                    addFriendButton.setVisibility(View.VISIBLE);
                }
                if (source.equals("0")) {
                    friendIdText.setVisibility(View.GONE);
                }
                classifyLabelsLayout.setVisibility(View.GONE);
                nickNameText.setVisibility(View.GONE);
                remarkText.setText("设置备注及标签");
                businessCardContainer.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);
                sameGroupLayout.setVisibility(View.GONE);
                sameFriendLayout.setVisibility(View.GONE);
                addTimeLayout.setVisibility(View.GONE);
                addAddressLayout.setVisibility(View.GONE);
                priceMyLayout.setVisibility(View.GONE);
                bottomText.setVisibility(View.VISIBLE);
                // The fans/follow/active strip is shown to a stranger only while the viewer
                // follows them.
                if (followFlag == 0) {
                    fansGroupActiveLayout.setVisibility(View.GONE);
                } else {
                    fansGroupActiveLayout.setVisibility(View.VISIBLE);
                }
                addressTopView.setVisibility(View.GONE);
            }
            // Runs for every non-friend branch. The label set here is what
            // showQuietAttentionDialog compares against. Following also re-shows the friend id row
            // that source "0" may have hidden.
            if (followFlag == 0) {
                attentionText.setText("+关注");
            } else {
                attentionText.setText("留言");
                friendIdText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one row per PersonLabel, each holding its sub-labels inline. Within a row, the plus
     * separator is hidden on the last sub-label only, so three sub-labels show two separators. The
     * container is emptied first so rebinds do not duplicate rows. An empty list hides
     * classifyLabelsLayout, and this method does not show it again.
     */
    private void bindLabels() {
        labelsLayout.removeAllViews();

        List<PersonLabel> labelList = cloudContact.getLabelList();
        if (labelList.size() > 0) {

            for (int i = 0; i < labelList.size(); i++) {
                PersonLabel personLabel = labelList.get(i);

                // Rows are inflated with a null parent and then added, so the container decides
                // their layout.
                View view = View.inflate(self, R.layout.item_person_label, null);
                TextView labelNameTv = (TextView) view.findViewById(R.id.tv_label_name);
                LinearLayout labellLayout = (LinearLayout) view.findViewById(R.id.ll_ll_label);

                labelNameTv.setText(personLabel.getName());
                labellLayout.removeAllViews();
                List<String> sonLabelList = personLabel.getSonLabelList();

                for (int j = 0; j < sonLabelList.size(); j++) {
                    String sonLabel = sonLabelList.get(j);
                    View labelView = View.inflate(self, R.layout.item_person_details_label, null);
                    TextView cTv = (TextView) labelView.findViewById(R.id.tv_content);
                    TextView plusTv = (TextView) labelView.findViewById(R.id.tv_plus);
                    cTv.setText(sonLabel);
                    if (sonLabelList.size() == j + 1) {
                        plusTv.setVisibility(View.GONE);
                    }
                    labellLayout.addView(labelView);
                }
                labelsLayout.addView(view);

            }
        } else {
            classifyLabelsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view of the profile layout once and stores what later binds need. It
     * registers this activity as click listener for the ids that onClick handles and configures
     * the tag layout. It also creates the single dialogBuilder that the blacklist and reply
     * dialogs share. It must run before loadContact, whose callback writes into these views.
     */
    private void initViews() {
        RelativeLayout titleBg = (RelativeLayout) findView(R.id.rl_title_bg);
        backImage = (ImageView) findView(R.id.iv_back);
        titleText = (TextView) findView(R.id.tv_title);
        moreImage = (ImageView) findView(R.id.iv_title_more);
        MyScrollView scrollView = (MyScrollView) findView(R.id.scrollView);
        // Every listener registered here with `this` goes to the onClick switch, so a new
        // clickable view also needs a case there.
        backImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        gotoSettingImage = (ImageView) findView(R.id.iv_goto_setting);
        LinearLayout headPriceLayout = (LinearLayout) findView(R.id.ll_head_price);
        headPriceText = (TextView) findView(R.id.tv_head_price);
        personLogoView = (CusPersonLogoView) findView(R.id.cus_person_logo);

        gotoSettingLayout = (LinearLayout) findView(R.id.ll_goto_setting);
        LinearLayout settingIconLayout = (LinearLayout) findView(R.id.ll_setting_icon);

        oftenFriendImage = (ImageView) findView(R.id.iv_oftenFriendFlag);

        disShowActiveImage = (ImageView) findView(R.id.iv_disShowActiveFlag);
        noSeeActiveImage = (ImageView) findView(R.id.iv_noSeeActiveFlag);
        noSeeNearFeedImage = (ImageView) findView(R.id.iv_noSeeNearFeedFlag);
        disShowNearFeedImage = (ImageView) findView(R.id.iv_disShowNearFeedFlag);
        showMyBgView = findView(R.id.view_show_mybg);

        nameText = (TextView) findView(R.id.tv_name);
        genderImage = (ImageView) findView(R.id.iv_gender);
        nickNameText = (TextView) findView(R.id.tv_nick_name);
        groupNameText = (TextView) findView(R.id.tv_group_name);
        friendIdText = (TextView) findView(R.id.tv_friend_id);
        socialIdText = (TextView) findView(R.id.tv_social_id);

        //头像图标
        personLogoView.setOnClickListener(this);
        gotoSettingLayout.setOnClickListener(this);
        remarkLayout = (LinearLayout) findView(R.id.ll_remark);
        remarkText = (TextView) findView(R.id.tv_remark);
        remarkLayout.setOnClickListener(this);
        priceMyLayout = (LinearLayout) findView(R.id.ll_price_my_bg);
        TextView fansPriceMyText = (TextView) findView(R.id.tv_fans_price_my);
        priceMyLayout.setOnClickListener(this);
        classifyLabelsLayout = (LinearLayout) findView(R.id.ll_classify_labels);
        labelsLayout = (LinearLayout) findView(R.id.ll_labels);

        LinearLayout replyBgLayout = (LinearLayout) findView(R.id.ll_reply_bg);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerview);
        Button replyButton = (Button) findView(R.id.btn_reply);

        businessCardContainer = (LinearLayout) findView(R.id.ll_business_card);
        businessCardLayout = (RelativeLayout) findView(R.id.rl_business_card_bg);
        businessCardNameText = (TextView) findView(R.id.tv_business_card_name);
        TextView businessCardDutyText = (TextView) findView(R.id.tv_busniss_card_duty);
        businessCardCompanyText = (TextView) findView(R.id.tv_busniss_card_company);
        TextView businessCardOccupationText = (TextView) findView(R.id.tv_busniss_card_occupation);
        businessCardEmailImage = (ImageView) findView(R.id.iv_busniss_card_email);
        businessCardMobileImage = (ImageView) findView(R.id.iv_busniss_card_mobile);
        businessCardAddressImage = (ImageView) findView(R.id.iv_busniss_card_lbsAddress);
        businessCardEmailText = (TextView) findView(R.id.tv_busniss_card_email);
        businessCardMobileText = (TextView) findView(R.id.tv_busniss_card_mobile);
        businessCardAddressText = (TextView) findView(R.id.tv_busniss_card_lbsAddress);
        businessCardLogoImage = (ImageView) findView(R.id.iv_business_card_logo);
        askForCardText = (TextView) findView(R.id.tv_askFor_card);

        askForCardText.setOnClickListener(this);

        showMyLayout = (LinearLayout) findView(R.id.ll_show_my);
        showMyContentLayout = (LinearLayout) findView(R.id.ll_show_my_content);
        showOtherLayout = (LinearLayout) findView(R.id.ll_show_other);
        showOtherText = (TextView) findView(R.id.tv_show_other);
        showMyText = (TextView) findView(R.id.tv_show_my);
        showOtherContentLayout = (LinearLayout) findView(R.id.ll_show_other_content);
        selfDesText = (TextView) findView(R.id.tv_content);
        selfDesMoreText = (TextView) findView(R.id.tv_content_more);
        // bindDescriptions replaces this listener with its own toggle whenever the self
        // description is non-empty.
        selfDesMoreText.setOnClickListener(this);
        otherContentText = (TextView) findView(R.id.tv_other_content);
        otherContentMoreText = (TextView) findView(R.id.tv_content_other_more);
        // 显示手机号
        mobileLayout = (RelativeLayout) findView(R.id.rl_mobile_bg);
        mobileContainer = (LinearLayout) findView(R.id.ll_mobile_addview);
        describeLayout = (RelativeLayout) findView(R.id.rl_describe);
        describeImage = (CircularImage) findView(R.id.iv_describe);
        describeText = (TextView) findView(R.id.tv_describe);
        labelBgLayout = (LinearLayout) findView(R.id.ll_label_bg);
        mobileLayout.setOnClickListener(this);
        describeLayout.setOnClickListener(this);
        labelBgLayout.setOnClickListener(this);
        customLabelLayout = (CustomLabelLayout) findView(R.id.custom_layout);
        // The tag layout is set up for display: no add cell, no scrolling, clickable cells, 14sp
        // text and the same colour and background for both cell states.
        customLabelLayout.setVisibility(View.VISIBLE);
        customLabelLayout.setMaxHeight(-1);
        customLabelLayout.setAddFlagNeedShown(false);
        customLabelLayout.setIsAllowScroll(false);
        customLabelLayout.setAllowClick(true);
        customLabelLayout.setBodyTextSizeSp(14);
        customLabelLayout.setCellPadding(10, 10);
        customLabelLayout.setSingleCellHorizontalSpacingDp(15);
        customLabelLayout.setCellExtWidthForPoint9Theme(20);
        customLabelLayout.setCellColors(getResources().getColor(R.color.public_txt_color_222222), getResources().getColor(R.color.public_txt_color_222222), R.drawable.label_normal, R.drawable.label_normal);

        mapLayout = (LinearLayout) findView(R.id.ll_map);
        fixationLayout = (LinearLayout) findView(R.id.ll_fixation);
        fixationLayout.setOnClickListener(this);
        fixationEngagementView = (CusEngagementTypeView) findView(R.id.cus_engagement_fixation);
        fixationAddressText = (TextView) findView(R.id.tv_address_fixation);

        temporaryLayout = (LinearLayout) findView(R.id.ll_temporary);
        temporaryLayout.setOnClickListener(this);
        temporaryEngagementView = (CusEngagementTypeView) findView(R.id.cus_engagement_temporary);
        temporaryAddressText = (TextView) findView(R.id.tv_address_temporary);
        friendPermissionsLayout = (LinearLayout) findView(R.id.ll_friend_permissions);
        friendPermissionsLayout.setOnClickListener(this);
        TextView friendPermissionsText = (TextView) findView(R.id.tv_friend_permissions);

        transportLayout = (LinearLayout) findView(R.id.ll_transport);
        TextView transportText = (TextView) findView(R.id.tv_transport);

        addressLayout = (RelativeLayout) findView(R.id.rl_address);
        addressTopView = findView(R.id.view_address_top);
        addressBottomLineView = findView(R.id.view_line_bottom_address);
        addressText = (TextView) findView(R.id.tv_address);
        signatureLayout = (RelativeLayout) findView(R.id.rl_signature);
        signatureBottomView = findView(R.id.view_signature_boottom);
        signatureText = (TextView) findView(R.id.tv_signature);
        recommendLayout = (LinearLayout) findView(R.id.ll_recommend); //  来源
        recommendText = (TextView) findView(R.id.tv_recommend);
        sameFriendLayout = (RelativeLayout) findView(R.id.rl_same_friend);
        sameFriendCountText = (TextView) findView(R.id.tv_friend_same);
        sameGroupLayout = (RelativeLayout) findView(R.id.rl_same_group);
        sameGroupLayout.setOnClickListener(this);
        sameGroupText = (TextView) findView(R.id.tv_same_group);
        addTimeLayout = (RelativeLayout) findView(R.id.rl_add_time);
        addTimeLayout.setOnClickListener(this);
        addTimeText = (TextView) findView(R.id.tv_add_time);
        addAddressLayout = (RelativeLayout) findView(R.id.ll_add_address);
        addAddressText = (TextView) findView(R.id.tv_add_address);
        fansGroupActiveLayout = (LinearLayout) findView(R.id.ll_bg_fans_group_activite);
        fansCountText = (TextView) findView(R.id.tv_fans_num);

        LinearLayout followLayout = (LinearLayout) findView(R.id.ll_attention_bg);
        followLayout.setOnClickListener(this);
        followCountText = (TextView) findView(R.id.tv_attention_num);

        LinearLayout onlookerGroupLayout = (LinearLayout) findView(R.id.ll_onlooker_group);
        onlookerGroupLayout.setOnClickListener(this);
        onlookerGroupCountText = (TextView) findView(R.id.tv_onlooker_group_num);
        LinearLayout activiteLayout = (LinearLayout) findView(R.id.ll_activite);
        activiteLayout.setOnClickListener(this);
        LinearLayout btnBgLayout = (LinearLayout) findView(R.id.ll_btn_bg);
        addBgLayout = (RelativeLayout) findView(R.id.rl_add_bg);
        addFriendButton = (TextView) findView(R.id.btn_add_friend);
        addFriendButton.setOnClickListener(this);
        LinearLayout addFansBgLayout = (LinearLayout) findView(R.id.ll_add_fans_bg); //粉丝添加布局
        addFansButton = (TextView) findView(R.id.btn_add_fans);
        addFansButton.setOnClickListener(this);
        TextView fansPriceText = (TextView) findView(R.id.tv_fans_price);
        LinearLayout addFansNoLayout = (LinearLayout) findView(R.id.ll_add_fans_no);

        attentionText = (TextView) findView(R.id.tv_attention);
        attentionText.setOnClickListener(this);

        addFriendOrFansButton = (TextView) findView(R.id.btn_add_friendorfans);
        addFriendOrFansButton.setOnClickListener(this);
        reportLayout = (LinearLayout) findView(R.id.ll_report);
        addBlacklistText = (TextView) findView(R.id.tv_add_blacklist);
        addReportToast = (TextView) findView(R.id.tv_add_report_toast);
        TextView reportText = (TextView) findView(R.id.tv_report);
        addBlacklistText.setOnClickListener(this);
        reportText.setOnClickListener(this);
        bottomText = (TextView) findView(R.id.tv_bg_bolew);

        // A single builder is created here, so any setting left on it by one dialog carries over
        // to the next unless reset.
        dialogBuilder = new EditDialog.DialogBuilder(this);

    }

    /**
     * 关注方式选择弹窗
     */
    private void showQuietAttentionDialog() {
        // Acts only while the attention label reads "+关注"; with any other label it returns without
        // showing anything. The dialog offers a quiet follow and a normal follow. Each one, on
        // success, switches the label, reloads the contact and closes the dialog. The name sent
        // with the request falls back to "Ta" when the contact is not loaded.
        final EditDialog dialog = new EditDialog(self, R.style.transparentFrameWindowStyle);
        String string = attentionText.getText().toString();
        if (string.equals("+关注")) {
            LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View windowView = inflater.inflate(R.layout.dialog_frienddetails_quietly_attention, null);
            TextView quietAttention = (TextView) windowView.findViewById(R.id.tv_quiet_attention);
            TextView attentionButton = (TextView) windowView.findViewById(R.id.tv_attention);
            ImageView cancelImage = (ImageView) windowView.findViewById(R.id.iv_cancel);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.addContentView(windowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Tapping outside does not close the dialog, so it stays open until one of its own
            // buttons finishes.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            final String name;
            if (cloudContact != null) {
                name = cloudContact.getName();
            } else {
                name = "Ta";
            }
            quietAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AldeRioApi.followQuietly(personAccountId, name, new RoomApi.JsonCallback() {

                        @Override
                        public void onFailure(Object sender, String error) {
                        }

                        @Override
                        public void onSuccess(Object sender, JSONObject rspObj) {
                            // The label changes before the reload returns, so a quick second tap
                            // already leads to the message path.
                            attentionText.setText("留言");
                            loadContact();
                            dialog.dismiss();
                        }
                    });

                }
            });
            attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AldeRioApi.follow(personAccountId, name, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object sender, String error) {
                            dismissTipDelayed();
                        }

                        @Override
                        public void onSuccess(Object sender, JSONObject rspObj) {
                            attentionText.setText("留言");
                            loadContact();
                            dialog.dismiss();
                        }
                    });

                }
            });
            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AldeRioApi.followQuietly(personAccountId, name, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object sender, String error) {
                        }

                        @Override
                        public void onSuccess(Object sender, JSONObject rspObj) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the number from mobileText, which is the last row that addMobileView added. Confirm
     * hands that number to dialPhone, which opens the dialer without calling. The rl_mobile_bg
     * case only calls this when that text is non-empty.
     */
    private void showCallDialog() {
        LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final EditDialog dialog = new EditDialog(self, R.style.transparentFrameWindowStyle);
        View windowView = inflater.inflate(R.layout.dialog_frienddetail_call, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(windowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView attentionButton = (TextView) windowView.findViewById(R.id.tv_attention);
        TextView textView = (TextView) windowView.findViewById(R.id.tv_call);
        // The number is read when the dialog is built and again on confirm, from the same view
        // both times.
        textView.setText(mobileText.getText().toString());
        TextView cancelText = (TextView) windowView.findViewById(R.id.tv_cancel);
        dialog.show();
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(mobileText.getText().toString());
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows the person's nickname in room homeId and does nothing when homeId is 0. When
     * AldeRioController has no info for the room, the member is looked up synchronously in
     * AldeRioCache; the row then shows the room nickname or hides. Otherwise the member is fetched
     * asynchronously and the row shows the group nickname.
     */
    private void bindGroupNickname() {
        if (homeId != 0) {
            groupNameText.setVisibility(View.VISIBLE);
            if (AldeRioController.getInstance().findInfo(homeId) == null) {
                AldeRioInfo info = AldeRioCache.getInstance().getCachedInfo(homeId);
                AldeRioMember member = AldeRioController.getInstance().findMemberIn(info, personAccountId);
                if (member != null) {
                    if (StringUtil.isNotEmpty(member.getNameOnlyQuanNick(homeId))) {
                        groupNameText.setText("客厅昵称: " + member.getNameOnlyQuanNick(homeId));
                    } else {
                        groupNameText.setVisibility(View.GONE);
                    }
                } else {
                    groupNameText.setVisibility(View.GONE);
                }
                // Attached even when member is null; the listener then returns false, so the long
                // press is not consumed.
                groupNameText.setOnLongClickListener(new MemberNickLongClickListener(this, member));
            } else {
                AldeRioController.getInstance().fetchMember(homeId, personAccountId, new AldeRioController.MemberCallback() {
                    @Override
                    public void onMemberFound(AldeRioMember member, String alias, String text) {

                        String displayName;
                        // The non-empty text wins over the alias. If both are null the row stays
                        // visible with whatever it showed before.
                        if (!TextUtils.isEmpty(text)) {
                            displayName = text;
                        } else {
                            displayName = alias;
                        }

                        if (displayName != null) {
                            groupNameText.setText("群昵称: " + displayName);
                            groupNameText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ActionMenu.Builder menuBuilder = ActionMenu.with(groupNameText);
                                    View moveToView = groupNameText;
                                    menuBuilder.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                                            .setAnchorView(moveToView)
                                            .setOnItemClickListener(new ActionMenu.OnItemClickListener() {

                                                @Override
                                                public void onItemClick(int order, ActionMenu.MenuItem item, Object model) {
                                                    if (item.getId() == 3) {
                                                        // displayName is captured once, so the copy item
                                                        // copies the name shown by this fetch even if a
                                                        // later fetch changes the row.
                                                        if (StringUtil.isNotEmpty(displayName)) {
                                                            ClipboardUtil.copyToClipboard(self, displayName);
                                                        }
                                                    }
                                                }
                                            });
                                    menuBuilder.addItem(new ActionMenu.MenuItem(3, "复制"));
                                    menuBuilder.show();
                                    return true;
                                }
                            });

                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
    }

    /**
     * Reads the person's tags as one string and splits it on runs of whitespace, so "a  b c"
     * becomes [a, b, c]. A whitespace-only string passes the isEmpty check but splits to an empty
     * array, and the size check then hides the row.
     */
    private void bindTags() {
        String tagName = PersonTagStateController.getInstance().getTagNameOf(personAccountId);
        if (TextUtils.isEmpty(tagName)) {
            labelBgLayout.setVisibility(View.GONE);
        } else {
            String[] tagArrays = tagName.split("\\s+");
            List<String> tagList = new ArrayList<String>(Arrays.asList(tagArrays));
            if (tagList.size() > 0) {
                labelBgLayout.setVisibility(View.VISIBLE);
                customLabelLayout.setLabels(tagList);
            } else {
                labelBgLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates one number row and points the mobileText field at it. After the loop in
     * bindContactInfo, mobileText therefore refers to the last number, which showCallDialog and
     * the rl_mobile_bg click read.
     */
    private void addMobileView(String newMobileText) {
        View mobileView = LayoutInflater.from(self).inflate(R.layout.activity_personinfo_mobile, null);
        mobileText = (TextView) mobileView.findViewById(R.id.tv_mobile);
        mobileText.setText(newMobileText);
        mobileContainer.addView(mobileView);
    }

    /**
     * Binds the self description and the other description, each with a fold control. The first
     * bind for a contact measures the text before drawing and stores the result in the matching
     * SparseArray. Later binds for the same contact id reuse the stored state. An empty
     * description shows its placeholder row instead, with a prompt when the profile is the
     * viewer's own.
     */
    private void bindDescriptions() {
        if (StringUtil.isNotEmpty(cloudContact.getSelfDes())) {
            showMyLayout.setVisibility(View.GONE);
            showMyContentLayout.setVisibility(View.VISIBLE);
            selfDesText.setText(cloudContact.getSelfDes());

            // -1 未测量 1 不超过三行 2 已折叠 3 已展开
            int state = selfDesStates.get((int) cloudContact.getId(), -1);
            // Only -1 triggers a measurement; the stored states 1, 2 and 3 set the lines and the
            // toggle label directly.
            switch (state) {
                case -1:
                    selfDesText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first so the measurement runs only once,
                            // even though the text redraws later.
                            selfDesText.getViewTreeObserver().removeOnPreDrawListener(this);
                            int lineCount = selfDesText.getLineCount();
                            // More than three lines collapses the text to three and records state
                            // 2; three or fewer hides the toggle and records state 1.
                            if (lineCount > 3) {
                                selfDesText.setMaxLines(3);
                                selfDesMoreText.setVisibility(View.VISIBLE);
                                selfDesMoreText.setText("全文");
                                selfDesStates.put((int) cloudContact.getId(), 2);
                            } else {
                                selfDesMoreText.setVisibility(View.GONE);
                                selfDesStates.put((int) cloudContact.getId(), 1);
                            }
                            // Returning true lets the current frame draw after the max-lines
                            // change.
                            return true;
                        }
                    });
                    // Max lines are lifted before the pre-draw pass so getLineCount reports the
                    // full length of the text.
                    selfDesText.setMaxLines(Integer.MAX_VALUE);
                    break;
                case 1:
                    selfDesMoreText.setVisibility(View.GONE);
                    break;
                case 2:
                    selfDesText.setMaxLines(3);
                    selfDesMoreText.setVisibility(View.VISIBLE);
                    selfDesMoreText.setText("全文");
                    break;
                case 3:
                    selfDesText.setMaxLines(Integer.MAX_VALUE);
                    selfDesMoreText.setVisibility(View.VISIBLE);
                    selfDesMoreText.setText("收起");
                    break;
            }
            // Clicking toggles between states 2 and 3 only; a click in any other state does
            // nothing.
            selfDesMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int oldState = selfDesStates.get((int) cloudContact.getId(), -1);
                    if (oldState == 2) {
                        Analytics.getInstance().onEvent("clk_conern_item_expand");
                        // Expansion is allowed only below 2000 characters: a 1999-character text
                        // expands, and a 2000-character one shows the toast and stays collapsed.
                        if (cloudContact.getSelfDes().length() < 2000) {
                            selfDesText.setMaxLines(Integer.MAX_VALUE);
                            selfDesMoreText.setText("收起");
                            selfDesStates.put((int) cloudContact.getId(), 3);
                        } else {
                            Toast.makeText(self, "超过2000字，不能展开", Toast.LENGTH_SHORT).show();
                        }
                    } else if (oldState == 3) {
                        selfDesText.setMaxLines(3);
                        selfDesMoreText.setText("全文");
                        selfDesStates.put((int) cloudContact.getId(), 2);
                    }
                }
            });
        } else {
            // With no self description the placeholder row is shown. Only the profile owner gets
            // the "not set" prompt; other viewers see the layout's default text.
            showMyLayout.setVisibility(View.VISIBLE);
            if (myAccountId == personAccountId) {
                showMyText.setText("你还未设置自我介绍");
            }
        }

        // The other description repeats the same measure-and-toggle flow using otherDesStates and
        // its own views.
        if (StringUtil.isNotEmpty(cloudContact.getOtherDes())) {
            showOtherLayout.setVisibility(View.GONE);
            showOtherContentLayout.setVisibility(View.VISIBLE);
            otherContentText.setText(cloudContact.getOtherDes());

            int state = otherDesStates.get((int) cloudContact.getId(), -1);
            switch (state) {
                case -1:
                    otherContentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first for the same reason as the self description: one
                            // measurement per listener.
                            otherContentText.getViewTreeObserver().removeOnPreDrawListener(this);
                            int lineCount = otherContentText.getLineCount();
                            if (lineCount > 3) {
                                otherContentText.setMaxLines(3);
                                otherContentMoreText.setVisibility(View.VISIBLE);
                                otherContentMoreText.setText("全文");
                                otherDesStates.put((int) cloudContact.getId(), 2);
                            } else {
                                otherContentMoreText.setVisibility(View.GONE);
                                otherDesStates.put((int) cloudContact.getId(), 1);
                            }
                            return true;
                        }
                    });
                    otherContentText.setMaxLines(Integer.MAX_VALUE);
                    break;
                case 1:
                    otherContentMoreText.setVisibility(View.GONE);
                    break;
                case 2:
                    otherContentText.setMaxLines(3);
                    otherContentMoreText.setVisibility(View.VISIBLE);
                    otherContentMoreText.setText("全文");
                    break;
                case 3:
                    otherContentText.setMaxLines(Integer.MAX_VALUE);
                    otherContentMoreText.setVisibility(View.VISIBLE);
                    otherContentMoreText.setText("收起");
                    break;
            }
            otherContentMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int oldState = otherDesStates.get((int) cloudContact.getId(), -1);
                    if (oldState == 2) {
                        Analytics.getInstance().onEvent("clk_conern_item_expand");
                        // Uses the same 2000-character limit as the self description.
                        if (cloudContact.getOtherDes().length() < 2000) {
                            otherContentText.setMaxLines(Integer.MAX_VALUE);
                            otherContentMoreText.setText("收起");
                            otherDesStates.put((int) cloudContact.getId(), 3);
                        } else {
                            Toast.makeText(self, "超过2000字，不能展开", Toast.LENGTH_SHORT).show();
                        }
                    } else if (oldState == 3) {
                        otherContentText.setMaxLines(3);
                        otherContentMoreText.setText("全文");
                        otherDesStates.put((int) cloudContact.getId(), 2);
                    }
                }
            });
        } else {
            // Placeholder for an empty other description; only the profile owner gets the prompt
            // text.
            showOtherLayout.setVisibility(View.VISIBLE);
            if (myAccountId == personAccountId) {
                showOtherText.setText("你还未设置其他介绍");
            }
        }
    }


    /**
     * initViews must run before loadContact, because the contact callback writes into the views it
     * looks up.
     */
    @Override
    protected void bindViews(View container) {
        initViews();
        loadContact();
    }

    @Override
    public void afterContentSet() {
        // Registration lets onEventMainThread receive the update Intents; it must be balanced by
        // the unregister in onActivityDestroyed.
        eventBus.register(this);
    }


    @Override
    public void onActivityDestroyed() {
        // Unregistering here stops events from reaching this activity once it is destroyed.
        eventBus.unregister(this);
    }

    /**
     * Routes every click registered in initViews. Several cases branch on the current label of the
     * pressed button rather than on stored state, so a label changed in bindContactInfo must match
     * the string compared here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Before closing, two list-refresh Intents are posted on the default EventBus so
                // the friend lists can reload.
                EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE"));
                EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_FRIEND_LIST_NEED_UPDATE"));
                finish();
                break;
            case R.id.iv_title_more:
                // Opens the friend settings screen with the same five extras as the
                // ll_friend_permissions case.
                Intent moreIntent = new Intent(PersonInfoActivity.this, FriendMessageSettingActivity.class);
                moreIntent.putExtra("accoutId", personAccountId);
                moreIntent.putExtra("cloudContact", cloudContact);
                moreIntent.putExtra("tagFriend", friendTag);
                moreIntent.putExtra("fansAddFlag", fansAddFlag);
                moreIntent.putExtra("isHasSameHome", hasSameHome);
                startActivity(moreIntent);
                break;
            case R.id.btn_add_fans://添加/聊天
                // The fan button's action is chosen by its label: add-fan-friend opens
                // AddFriendActivity with the fan source, send-message opens a chat, and accept
                // calls acceptFansFriendRequest.
                if (addFansButton.getText().toString().equals("添加粉丝好友")) {// 粉丝添加好友
                    Intent fansIntent = new Intent(PersonInfoActivity.this, AddFriendActivity.class);
                    fansIntent.putExtra("accountId", personAccountId);
                    fansIntent.putExtra("fansSource", source);// 粉丝来源
                    startActivity(fansIntent);
                } else if (addFansButton.getText().toString().equals("发消息")) {
                    ChatNavigator.startGroupChatDefault(this, personAccountId, 0, 0);
                } else if (addFansButton.getText().toString().equals("通过粉丝好友请求")) {
                    AldeRioApi.acceptFansFriendRequest(personAccountId + "", 1, cloudContact, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object sender, String error) {
                        }

                        @Override
                        public void onSuccess(Object sender, JSONObject rspObj) {
                            // After acceptance fansAddFlag returns to 0 and the contact reloads.
                            // The toast includes the current head price text.
                            fansAddFlag = 0;
                            loadContact();
                            ToastUtil.showToast("聊天时长" + headPriceText.getText().toString());
                        }
                    });

                }
                break;
            case R.id.btn_add_friend:
                // The main button's label chooses the action: add friend, send message, or accept
                // a pending request.
                if (addFriendButton.getText().toString().equals("添加好友")) {
                    Intent addIntent = new Intent(PersonInfoActivity.this, AddFriendActivity.class);
                    addIntent.putExtra("accountId", personAccountId);
                    addIntent.putExtra("source", source);
                    startActivity(addIntent);
                } else if (addFriendButton.getText().toString().equals("发消息")) {
                    if (personAccountId == 9527) {
                        ChatNavigator.openFeedbackChat(self);
                        // The break leaves the switch, so the 9527 account never reaches the
                        // normal chat call below.
                        break;
                    }
                    if (personAccountId == 9529) {
                        FileTransferAssistant.init();
                    }
                    ChatNavigator.startGroupChatDefault(this, personAccountId, 0, 1);
                } else if (addFriendButton.getText().toString().equals("通过好友请求")) {
                    // The button is disabled while the request is pending so a second tap cannot
                    // send it twice. It is re-enabled only on failure; success reloads and rebinds
                    // instead.
                    addFriendButton.setEnabled(false);
                    AldeRioApi.acceptFriendRequest(personAccountId + "", 1, cloudContact, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object sender, String error) {
                            addFriendButton.setEnabled(true);
                            ToastUtil.showToast(error);
                        }

                        @Override
                        public void onSuccess(Object sender, JSONObject rspObj) {
                            loadContact();
                        }
                    });
                }
                break;
            case R.id.btn_add_friendorfans:
                // If the pending fan-friend application was sent by the current user, the add
                // screen opens. Otherwise applyFriend is called with code "8" and the saved
                // coordinates.
                if (cloudContact.getSenderFansFriendApplyAid() == BaseApplication.getInstance().getUserId()) {
                    Intent fansIntent = new Intent(PersonInfoActivity.this, AddFriendActivity.class);
                    fansIntent.putExtra("accountId", personAccountId);
                    fansIntent.putExtra("source", source);
                    startActivity(fansIntent);
                } else {
                    AldeRioApi.applyFriend(personAccountId + "", "", "", "", "8", LocationHelper.getSavedLatitude(this), LocationHelper.getSavedLongitude(this), new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object sender, String error) {

                        }

                        @Override
                        public void onSuccess(Object sender, JSONObject rspObj) {
                            // On success the new-friend list is told to refresh, the result Intent
                            // carries type 1 for the caller, the contact reloads and a local
                            // added-notice is written.
                            EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE"));
                            Intent intent = new Intent();
                            intent.putExtra("type", 1);
                            setResult(RESULT_OK, intent);
                            loadContact();
                            FriendMessageHelper.addFriendAddedNotice(cloudContact.getAccountId(), cloudContact.getName());
                        }
                    });
                }
                break;
            case R.id.cus_person_logo:
                // The avatar opens in the gallery as a single-item list starting at index 0.
                ArrayList<MediaResource> mediaList = new ArrayList<>();
                MediaResource logoMedia = new MediaResource();
                logoMedia.setFilePath(cloudContact.getLogo());
                mediaList.add(logoMedia);
                ActivityNavigator.openGalleryDefault(self, mediaList, 0, TouchGalleryActivity.TYPE_RECORD);
                break;
            case R.id.ll_price_my_bg://打赏设置
                Intent intent = new Intent(PersonInfoActivity.this, SetFansMoneyActivity.class);
                intent.putExtra("cloudContact", cloudContact);
                startActivity(intent);
                break;
            case R.id.rl_same_group://共有客厅
                Intent sameGroupIntent = new Intent(PersonInfoActivity.this, CommonGroupListActivity.class);
                sameGroupIntent.putExtra("KEY_MODE", 1);
                // The private rooms travel as a Serializable extra. The raw JSON is handed over
                // through a static field only when at least one private room exists.
                sameGroupIntent.putExtra("list", (Serializable) privateHomeList);
                if (sameHomeGuestList != null) {
                    if (privateHomeList.size() > 0) {
                        CommonGroupListActivity.groupsJson = sameHomeGuestList.toString();
                    }
                }

                startActivity(sameGroupIntent);
                break;
            case R.id.ll_remark://备注
                Intent remarkNameIntent = new Intent(PersonInfoActivity.this, RemarkActivity.class);
                remarkNameIntent.putExtra("accountId", personAccountId);
                remarkNameIntent.putExtra("remark", cloudContact.getName());
                remarkNameIntent.putExtra("mobiles", cloudContact.getMobiles());
                remarkNameIntent.putExtra("remarkImage", cloudContact.getRemarkImage());
                remarkNameIntent.putExtra("remarkDes", cloudContact.getRemarkDes());
                remarkNameIntent.putExtra("cloudContact", cloudContact);
                remarkNameIntent.putExtra("tagFriend", friendTag);
                remarkNameIntent.putExtra("source", source);
                startActivity(remarkNameIntent);
                break;

            case R.id.btn_reply:
                // The shared builder is switched to editable with its own colours; the text typed
                // into the dialog's EditText becomes the reply.
                dialogBuilder.setMessage("引用");

                dialogBuilder.setEditable(true);
                dialogBuilder.setOkTextColor(R.color.public_txt_color_6a70f8);
                dialogBuilder.setMessageColor(R.color.public_txt_color_222222);
                final EditDialog replyDialog = dialogBuilder.create();
                final EditText editText = replyDialog.getEditText();
                replyDialog.show();
                dialogBuilder.setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                    }
                });
                dialogBuilder.setOkButton("确认", new EditDialog.DialogBuilder.OnButtonClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, View v) {
                        final String replyText = editText.getText().toString();
                        // Empty input returns without any request.
                        if (StringUtil.isEmpty(replyText)) {
                            return;
                        }
                        showWaiting();
                        AldeRioApi.reply(personAccountId, replyText, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object sender, String error) {
                                dismissTipDelayed();
                                ToastUtil.showToast(error);
                            }

                            @Override
                            public void onSuccess(Object sender, JSONObject rspObj) {
                                dismissTipDelayed();
                                // A successful reply is appended as "accountName:text" and the
                                // adapter is told to redraw.
                                replyList.add(GroupApplication.getInstance().getAccountName() + ":" + replyText);
                                replyAdapter.notifyDataSetChanged();
                                ToastUtil.showToast(replyText + "回复成功");
                                dialog.dismiss();
                            }
                        });

                    }
                });
                break;
            case R.id.ll_attention_bg:
                // Opens the list of people this person follows, passing the known follow count.
                ActivityNavigator.openAttentionList(self, personAccountId, 1, cloudContact.getFollowCount(), 1010);
                break;
            case R.id.ll_onlooker_group:
                // If the invite-code dialog is shown instead, the onlooker screen is not opened.
                if (BaseApplication.getInstance().showInviteCodeDialog(self)) {
                    return;
                }
                Intent onlookerIntent = new Intent(PersonInfoActivity.this, OnLookerActivity.class);
                onlookerIntent.putExtra("KEY_MODE", 1);
                onlookerIntent.putExtra("KEY_ID", personAccountId);
                onlookerIntent.putExtra("cloudContact", cloudContact);
                onlookerIntent.putExtra("count", cloudContact.getFollowedHomeCount());
                if (followedHomeList != null) {
                    // The followed-room JSON travels through a static field, not an extra; it is
                    // set only when the last response contained the list.
                    OnLookerActivity.sharedHomeJson = followedHomeList.toString();
                }
                startActivity(onlookerIntent);
                break;
            case R.id.tv_add_blacklist:
                showBlacklistDialog();
                break;
            case R.id.tv_askFor_card:
                // Builds a card-request message to this person: sent to the network, addressed
                // from the current user, with room type 0 and status 0. Its thread id is resolved
                // from the message itself before MessageSender sends it.
                IM imBusinessCard = new IM();
                imBusinessCard.setSendToNet(true);
                imBusinessCard.setAccountId(BaseApplication.getInstance().getUserId());
                imBusinessCard.setFromAccount(BaseApplication.getInstance().getUserId());
                imBusinessCard.setToAccountName(cloudContact.getName());
                imBusinessCard.setRoomType(0);
                imBusinessCard.setToAccount(personAccountId);
                imBusinessCard.setShowFlagNew(1);
                imBusinessCard.setFileType(20);
                imBusinessCard.setMsg("星桥名片请求");
                imBusinessCard.setDate(System.currentTimeMillis());
                imBusinessCard.setStatus(0);
                imBusinessCard.setGroupId(ImThreadManager.getOrCreateThreadId(self, imBusinessCard, 0));
                MessageSender.getInstance().send(self, 6, imBusinessCard);
                ToastUtil.showToast("名片请求已发送");
                break;
            case R.id.tv_report:
                GroupReportModel model = new GroupReportModel();
                model.setShowAccountId(personAccountId);
                ActivityNavigator.openReport(self, 4, model);
                break;
            case R.id.ll_goto_setting:
                ActivityNavigator.openPersonInfoEditTagged(self, cloudContact.getAccountId(), cloudContact, friendTag);
                break;
            case R.id.ll_fixation:
                // Opens the last fixed appointment map parsed by loadFixedAppointments, with type
                // 2.
                ActivityNavigator.openEngagementDetail(self, findMap.getId(), 2, findMap);
                break;
            case R.id.ll_temporary:
                // Opens the last temporary appointment map parsed by loadTemporaryAppointments,
                // with type 3.
                ActivityNavigator.openEngagementDetail(self, temporaryFindMap.getId(), 3, temporaryFindMap);
                break;

            case R.id.tv_attention:
                // Not following opens the follow dialog. Following opens a chat unless the contact
                // has set getDisFansImFlagToP to a non-zero value, in which case only a toast
                // appears.
                if (followFlag == 0) {
                    showQuietAttentionDialog();
                } else { // 跳转到聊天界面
                    if (cloudContact.getDisFansImFlagToP() == 0) {
                        ChatNavigator.startGroupChatDefault(self, cloudContact.getAccountId(), 0, 1);
                    } else {
                        ToastUtil.showToast("对方禁止留言");
                    }
                }
                break;
            case R.id.ll_friend_permissions:
                Intent friendIntent = new Intent(PersonInfoActivity.this, FriendMessageSettingActivity.class);
                friendIntent.putExtra("accoutId", personAccountId);
                friendIntent.putExtra("cloudContact", cloudContact);
                friendIntent.putExtra("tagFriend", friendTag);
                friendIntent.putExtra("fansAddFlag", fansAddFlag);
                friendIntent.putExtra("isHasSameHome", hasSameHome);
                startActivity(friendIntent);
                break;
            case R.id.ll_label_bg:
                // The label row opens the same remark screen, with the same extras, as ll_remark
                // and rl_describe.
                Intent labelIntent = new Intent(PersonInfoActivity.this, RemarkActivity.class);
                labelIntent.putExtra("accountId", personAccountId);
                labelIntent.putExtra("remark", cloudContact.getName());
                labelIntent.putExtra("mobiles", cloudContact.getMobiles());
                labelIntent.putExtra("remarkImage", cloudContact.getRemarkImage());
                labelIntent.putExtra("remarkDes", cloudContact.getRemarkDes());
                labelIntent.putExtra("cloudContact", cloudContact);
                labelIntent.putExtra("tagFriend", friendTag);
                labelIntent.putExtra("source", source);
                startActivity(labelIntent);
                break;

            case R.id.rl_mobile_bg:
                // The call dialog opens only when the last number row has text.
                if (!StringUtil.isEmpty(mobileText.getText().toString())) {
                    showCallDialog();
                }
                break;
            case R.id.rl_describe:
                Intent remarkIntent = new Intent(PersonInfoActivity.this, RemarkActivity.class);
                remarkIntent.putExtra("accountId", personAccountId);
                remarkIntent.putExtra("remark", cloudContact.getName());
                remarkIntent.putExtra("mobiles", cloudContact.getMobiles());
                remarkIntent.putExtra("remarkImage", cloudContact.getRemarkImage());
                remarkIntent.putExtra("remarkDes", cloudContact.getRemarkDes());
                remarkIntent.putExtra("cloudContact", cloudContact);
                remarkIntent.putExtra("tagFriend", friendTag);
                remarkIntent.putExtra("source", source);
                startActivity(remarkIntent);
                break;
            case R.id.rl_add_time:
                // Opens the timeline with the account, source and tag.
                Intent timeLineIntent = new Intent(PersonInfoActivity.this, FriendTimeLineActivity.class);
                timeLineIntent.putExtra("accoutId", personAccountId);
                timeLineIntent.putExtra("source", source);
                timeLineIntent.putExtra("tagFriend", friendTag);
                startActivity(timeLineIntent);
                break;
            case R.id.ll_activite:
                // The same invite-code check as the onlooker room list guards the active list.
                if (BaseApplication.getInstance().showInviteCodeDialog(self)) {
                    return;
                }
                Intent activeListIntent = new Intent(self, WatchRoomActiveListAct.class);
                activeListIntent.putExtra("BUNDLE_KEY_PERSON_ID", personAccountId);
                activeListIntent.putExtra("cloudContact", cloudContact);
                ActivityUtil.startActivity(self, activeListIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Handles refresh Intents posted on the EventBus; a null Intent is ignored.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("PersonInfoActivity_INTENT_UPDATE_PERSON_INFO".equals(intent.getAction())) {
            loadContact();
        }
        if ("EVENT_UPDATE_TAGS".equals(intent.getAction())) {
            // Tags are rebound from PersonTagStateController at once, before the full contact
            // reload returns and binds them again.
            bindTags();
            loadContact();
        }
    }

    /**
     * Copies the launch extras into fields with defaults: 0 for the ids, tag, from and
     * fansAddFlag, and "0" for source. When args is null every field keeps its initial value.
     */
    @Override
    protected void readIntentArgs(Bundle args) {
        if (args != null) {
            personAccountId = args.getLong("accountId", 0);
            friendTag = args.getInt("tag", 0);
            homeId = args.getLong("homeId", 0);
            source = args.getString("source", "0");
            CloudContact contact = (CloudContact) args.getSerializable("cloudContact");
            fromSource = args.getInt("from", 0);
            fansAddFlag = args.getInt("fansAddFlag", 0);
        }
    }

    @Override
    protected int getLayoutId2() {
        // Layout inflated for this screen; initViews expects every id it looks up to exist in it.
        return R.layout.activity_personinfo;
    }

    /**
     * 长按客厅昵称弹出复制菜单
     */
    private static class MemberNickLongClickListener implements View.OnLongClickListener {
        /**
         * Copy menu for the room nickname, used on the cached-member path of bindGroupNickname.
         * The activity is held explicitly because this is a static nested class. A null member
         * returns false, so the long press is not consumed. The nickname is read again at press
         * time using the activity's current homeId.
         */
        private final PersonInfoActivity activity;
        private final AldeRioMember member;

        MemberNickLongClickListener(PersonInfoActivity activity, AldeRioMember member) {
            this.activity = activity;
            this.member = member;
        }

        @Override
        public boolean onLongClick(View v) {
            if (member == null) {
                return false;
            }
            // Read at press time, so the copied nickname reflects homeId as it is when the menu
            // opens.
            final String nick = member.getNameOnlyQuanNick(activity.homeId);
            ActionMenu.Builder menuBuilder = ActionMenu.with(activity.groupNameText);
            menuBuilder.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                    .setAnchorView(activity.groupNameText)
                    .setOnItemClickListener(new ActionMenu.OnItemClickListener() {

                        @Override
                        public void onItemClick(int order, ActionMenu.MenuItem item, Object model) {
                            // Id 3 is the only item added; an empty nickname copies nothing.
                            if (item.getId() == 3 && StringUtil.isNotEmpty(nick)) {
                                ClipboardUtil.copyToClipboard(activity, nick);
                            }
                        }
                    });
            menuBuilder.addItem(new ActionMenu.MenuItem(3, "复制"));
            menuBuilder.show();
            return true;
        }
    }


}
