/*
 * Displays one account's profile page and the actions a viewer can take on it: following, friend
 * and fans-friend requests, greeting replies, blacklisting, reporting, calling and opening a chat.
 * readIntentArgs fills accountId, source, homeId, passedContact, tagType and fromType from the
 * intent. bindViews finds every view, requests the profile and reads stored tag names. The profile
 * callback stores the contact and its flags, chooses section visibility for a self, stranger,
 * friend or fans-friend viewer, and calls bindContactData, which fills the fields and starts the
 * address, appointment and feed loaders. Follow results, event-bus intents and tag updates call
 * loadContactDetail again, so the screen is rebuilt from a fresh profile each time.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.http.HTTPException;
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
import com.calnonia.ismpbc.adapter.FriendDetailsPersonFeedAdapter;
import com.calnonia.ismpbc.adapter.FriendDetailsPersonHomeAdapter;
import com.calnonia.ismpbc.adapter.FriendDetailsPhoneAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.imcache.helper.GeoCodeHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.view.CusEngagementTypeView;
import com.calnonia.ismpbc.view.scrollview.MyScrollView;
import com.calnonia.ismpbc.wallet.act.ApplyFansFriendAct;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.MoneyUtils;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;
import analytics.Analytics;
import app.config.ServerUrls;
import app.dialog.PaymentStatusDialog;
import app.chat2.WatchRoomEntry;
import http.RequestListener;
import listener.ScrollViewListener;
import app.location.LocationHelper;
import region.RegionHelper;
import statusbar.StatusBarHelper;
import com.calnonia.util.ToastHelper;

/**
 * The activity is its own click and scroll listener: onClick dispatches on view id for every view
 * registered in initViews and initFeedAndHomeLists, and onScrollChanged is driven by the
 * MyScrollView that initViews finds.
 */
public class FriendDetailsActivity extends BaseActivity implements View.OnClickListener, ScrollViewListener {

    /**
     * Public and mutable. toggleBlacklist and bindContactData compare the blacklist button's text
     * with the two button labels, so the button text serves as the screen's record of blacklist
     * state, and the two labels must stay different for that comparison to work.
     */
    public static String blacklistAddTip = "加入黑名单，你将不再收到对方的信息";
    public static String blacklistRemoveTip = "移除黑名单，你将会收到对方的信息";
    public static String blacklistAddText = "加入黑名单";
    public static String blacklistRemoveText = "移除黑名单";

    private TextView nameText;
    TextView nicknameText;
    TextView groupNicknameText;
    private TextView numberText;
    private TextView socialIdText;
    private TextView emailText;
    private TextView tellText;
    private TextView timeText;
    private TextView callCardText;
    private TextView titleText;
    private TextView personageTypeText;
    private TextView personageAddressText;
    private TextView personageNameText;
    private TextView personagePostText;
    private TextView personageCompanyText;
    private TextView addReportText;
    private TextView addFansText;
    private TextView selfDesText;
    private TextView selfDesMoreText;
    private TextView otherDesText;
    private TextView otherDesMoreText;
    private TextView relationDescribeText;
    private TextView relationTell1Text;
    private TextView fixationAddressText;
    private TextView temporaryAddressText;
    private TextView recommendText;
    private TextView phoneFriendText;
    private TextView phoneGroupText;
    private TextView phoneAddressText;
    private TextView otherFansPriceText;
    private TextView fansPriceText;
    private TextView myFansPriceText;
    private TextView attentionText;
    private TextView addAttentionButton;
    private TextView postButton;
    private TextView signatureText;
    private TextView remarkText;
    private TextView attentionNumText;
    private TextView passiveAttentionNumText;
    private TextView onlookerNumText;
    private TextView quietlyAttentionText;
    private TextView eyerAttentionText;
    private TextView eyerFansText;
    private TextView blacklistButton;

    private ImageView backImage;
    private ImageView moreImage;
    private ImageView timeSkipImage;
    private ImageView genderImage;
    private ImageView noSeeHeFeedFlagImage;
    private ImageView noSeeMeFeedFlagImage;
    private ImageView noSeeHeNearFeedFlagImage;
    private ImageView noSeeMeNearFeedFlagImage;
    private ImageView labelImage;
    private ImageView toMineImage;
    private ImageView relationSkipImage;
    private ImageView relationTell2SkipImage;
    private ImageView oftenImage;
    private ImageView activityImage;
    private ImageView activityNoImage;

    private CircularImage personageHeadImage;
    private CircularImage relationDescribeImage;
    private CusPersonLogoView logoView;
    private CusEngagementTypeView engagementView;
    private CusEngagementTypeView temporaryEngagementView;
    private CustomLabelLayout labelLayout;

    private RelativeLayout titleBgLayout;
    private RelativeLayout personageLayout;
    private RelativeLayout recommendLine;

    private LinearLayout addLayout;
    private LinearLayout friendLayout;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout sourceAddressLayout;
    private LinearLayout toMySettingLayout;
    private LinearLayout relationLayout;
    private LinearLayout phoneLayout;
    private LinearLayout addFansLayout;
    private LinearLayout addFansNoLayout;
    private LinearLayout fansGroupLayout;
    private LinearLayout phoneShowLine;
    private LinearLayout phoneGroupLine;
    private LinearLayout showOtherLayout;
    private LinearLayout showOtherContentLayout;
    private LinearLayout showMyLayout;
    private LinearLayout showMyContentLayout;
    private LinearLayout reportLayout;
    private LinearLayout remarkLayout;
    private LinearLayout onlookerLayout;
    private LinearLayout noFriendLayout;
    private LinearLayout relationDescribeLine;
    private LinearLayout allImgLayout;
    private LinearLayout replyBgLayout;
    private LinearLayout addLineLayout;
    private LinearLayout relationTellLine;
    private LinearLayout relationTell1SkipLayout;
    private LinearLayout sourceLayout;
    private LinearLayout labelBgLayout;
    private LinearLayout labelBgLayoutTop;
    private LinearLayout labelContainer;
    private LinearLayout labelLine;
    private LinearLayout receiveCardLayout;
    private LinearLayout phoneBgLayout;
    private LinearLayout allowFansLayout;
    private LinearLayout priceBgLayout;
    private LinearLayout signatureLayout;
    private LinearLayout commonLayout;
    private LinearLayout relationShowLayout;
    private LinearLayout mobileLayout;
    private LinearLayout temporaryAddressLayout;
    private LinearLayout fixationAddressLayout;
    private LinearLayout addressShowLayout;
    private LinearLayout homeBgLayout;
    private LinearLayout eyerFeedLayout;
    private LinearLayout addressBg;
    private LinearLayout addressBg2;
    private LinearLayout sameGroupLayout;

    /**
     * Replaced by every successful profile response in loadContactDetail. Most click handlers and
     * bindContactData dereference it, so they assume a profile has already loaded.
     */
    private CloudContact contact;
    /**
     * Contact read from the intent under "cloudContact". It becomes the single greeting row when
     * source is "1", gets the new greeting text after a reply, and acts as the fans-friend
     * applicant whose fans invite flag bindContactData checks.
     */
    private CloudContact passedContact;
    private BusinessCard businessCard;
    /**
     * One builder shared by the blacklist and reply dialogs. Each user resets editable, message,
     * buttons and colors before create(), because a setting left from the other dialog would
     * otherwise carry over.
     */
    private EditDialog.DialogBuilder dialogBuilder;
    /**
     * Reused by most navigation cases in onClick and by openMessageSettings; each case builds a
     * fresh Intent before filling it.
     */
    private Intent intent;

    /**
     * Expand state of the own and other description texts per contact, keyed by the contact id
     * cast to int. A get with default -1 means not yet measured. The maps outlive a rebind, so a
     * text the user expanded stays expanded when the profile reloads.
     */
    private SparseArray<Integer> selfDesStates = new SparseArray<>();
    private SparseArray<Integer> otherDesStates = new SparseArray<>();

    /**
     * The last FindMap from the type 2 response, with the id and map object that the fixed address
     * row passes to the engagement detail screen when clicked.
     */
    private FindMap addressMap;
    /**
     * The last FindMap from the type 3 response; the temporary address row opens it only when it
     * is non-null.
     */
    private FindMap temporaryAddressMap;
    /**
     * Full addresses of the last fixed and temporary maps. The text views show shortened copies,
     * so the complete strings are kept here.
     */
    private String fixedAddress;
    private String address;

    private AldeRioInfo homeInfo;
    /**
     * Copies of the contact's relation and privacy flags. bindContactData assigns them near its
     * end, and openMessageSettings forwards them as strings.
     */
    private int blackFlag;
    /**
     * loadContactDetail only ever sets this to true, so once one load marks the fans friendship as
     * expired it stays expired until the activity is recreated.
     */
    private boolean isFansFriendExpired;
    /**
     * disShowNearFeedFlag and disShowTempNearFeedFlag also decide whether bindContactData starts
     * the address loaders.
     */
    private int disShowFeedFlag;
    private int disShowNearFeedFlag;
    private int disShowFeelingFlag;
    private int noSeeFeedFlag;
    private int noSeeNearFeedFlag;
    private int oftenFriendFlag;
    private int disShowCardFlag;
    private int disShowTempNearFeedFlag;
    /**
     * Passed to the message settings screen under "state"; it keeps its initial 0 in this class.
     */
    private int state = 0;
    /**
     * 1 selects the friend-facing texts (description, signature, source label, tags) and 2 the
     * fans-facing ones. readIntentArgs resolves it, and it can stay 0 when no argument points to
     * either side.
     */
    private int tagType;
    /**
     * Raw "from" argument. A value of 1 forces the friend side in readIntentArgs and makes the
     * friend ID row visible for friend-side strangers.
     */
    private int fromType;
    /**
     * Entry point code from the intent, "0" when the key is missing and "" when there is no bundle
     * at all. loadContactDetail overwrites it with "9527" when accountId is 9527, and many
     * visibility branches compare it.
     */
    private String source = "";
    /**
     * Read only in the feed-loading condition of bindContactData, which needs it to be 0.
     */
    private int feedFlag;

    /**
     * Non-zero when a group id was passed. It turns on the group nickname row and changes which ID
     * rows show.
     */
    long homeId;
    private long accountId;
    /**
     * Shows replyContacts, the greeting rows displayed under the reply area.
     */
    private SayHelloAdapter replyAdapter;
    private int friendFlag;
    private int followFlag;
    private int disShowActiveFlag;

    private RecyclerView phoneRecycler;
    private RecyclerView homeRecycler;
    private RecyclerView feedRecycler;

    private FriendDetailsPhoneAdapter phoneAdapter;
    private FriendDetailsPersonHomeAdapter homeAdapter;
    private FriendDetailsPersonFeedAdapter feedAdapter;

    /**
     * Items for the horizontal feed and home strips built in initFeedAndHomeLists. Their click
     * listeners index into these lists by position.
     */
    private List<AldeRioPostInfo> feedList;
    private List<AldeRioInfo> homeList;
    private List<AldeRioInfo> homeInfoList;
    private List<AldeRioInfo> sameGroupInfoList;
    /**
     * Full fetched feed. phonePostList is the window of at most four entries from it that
     * phoneAdapter draws, and it is rebuilt after every feed response.
     */
    private ArrayList<AldeRioPostInfo> feedPostList;
    private ArrayList<AldeRioPostInfo> phonePostList;
    /**
     * Request type of the last address load started: 2 for fixed, 3 for temporary.
     */
    private int loadType;

    /**
     * While empty, loadFeedPosts replaces the feed list. While set, it appends to it.
     */
    private String filterKey = "";
    /**
     * Page size for the feed request. loadFeedPosts always asks for page 1.
     */
    private int pageSize = 20;
    /**
     * Raw JSON arrays from the profile. onClick hands them to the group list screens through
     * static fields, and bindContactData turns them into AldeRioInfo lists.
     */
    private JSONArray sameGuestArray;
    private JSONArray followedHomeArray;
    /**
     * Compared with System.currentTimeMillis(), so it is an epoch time in milliseconds.
     */
    private long realFansExpireTime;
    /**
     * Assigned only on loadContactDetail's non-friend branch. Until then it is 0, so self checks
     * elsewhere compare accountId with 0.
     */
    private long currentUserId;
    /**
     * Nick and alias from the group member lookup. The visible row prefers the alias.
     */
    private String groupNickname;
    private String groupAlias;

    /**
     * Fans-friend offer from the profile. price is the stored value divided by 100 and stays null
     * when the profile gives no price.
     */
    private String durationDay;
    private String price;

    /**
     * Greeting rows for replyAdapter. The list object is never replaced, only cleared and
     * refilled, so the adapter keeps the same reference.
     */
    private ArrayList<CloudContact> replyContacts = new ArrayList<>();

    public FriendDetailsActivity() {
        new ArrayList<>();
    }

    /**
     * Shows the payment outcome dialog. The price parameter shadows the field of the same name,
     * and the confirm button only dismisses the dialog.
     */
    private void showConfirmDialog(boolean isSuccess, String payWho, String price) {
        PaymentStatusDialog paymentStatusDialog = new PaymentStatusDialog.PaymentStatusBuilder(self).setSuccess(isSuccess)
                .setContent(payWho)
                .setPrice(price)
                .setConfirmListener(new PaymentStatusDialog.PaymentStatusBuilder.PaymentStatusListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, View confirmView) {
                        dialog.dismiss();
                    }
                })
                .create();
        paymentStatusDialog.show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed. The "tel:" scheme is what routes the intent to a dialer; for
     * example "12345" becomes tel:12345.
     */
    private void dialPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Reads the launch bundle and normalizes tagType. A missing key falls back to its default: 0
     * for the numbers and "0" for source.
     */
    @Override
    protected void readIntentArgs(Bundle intentBundle) {
        if (intentBundle != null) {
            accountId = intentBundle.getLong("accountId", 0);
            source = intentBundle.getString("source", "0");
            homeId = intentBundle.getLong("homeId", 0);
            passedContact = (CloudContact) intentBundle.getSerializable("cloudContact");
            tagType = intentBundle.getInt("tag", 0);
            fromType = intentBundle.getInt("from", 0);
        }

        // tagType becomes 1 if tag or from is 1, or source is "1" or "4". Otherwise it becomes 2
        // if tag or from is 2, or source is "0" or "2". If neither holds it keeps its value.
        // Example: tag 0, from 0, source "3" leaves tagType at 0. With no bundle, source stays ""
        // and tagType stays 0.
        if (tagType != 1 && fromType != 1 && !source.equals("1") && !source.equals("4")) {
            if (tagType == 2 || fromType == 2 || source.equals("0") || source.equals("2")) {
                tagType = 2;
            }
        } else {
            tagType = 1;
        }

        // finish() only asks the activity to close. It does not stop the code that runs after this
        // method, which then works with accountId 0 or a negative value.
        if (accountId <= 0) {
            ToastHelper.showToast(self, "无效的联系人");
            finish();
        }
    }

    /**
     * Returns the posts from data.list. When ok is false it returns an empty list, and when the
     * response fails to parse it returns an empty list too.
     */
    private ArrayList<AldeRioPostInfo> parsePostList(String response){
        ArrayList<AldeRioPostInfo> posts = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean ok = jsonObject.optBoolean("ok");
            jsonObject.optString("msg");
            if (ok) {
                // An ok response without a data object or list array throws inside the try, and
                // the catch then yields an empty list.
                JSONObject dataObj = jsonObject.optJSONObject("data");
                JSONArray usersJsonArray = dataObj.optJSONArray("list");
                for (int i = 0; i < usersJsonArray.length(); i++) {
                    JSONObject itemObj = usersJsonArray.optJSONObject(i);
                    // Each array element becomes one post through the JSONObject constructor, in
                    // server order.
                    AldeRioPostInfo post = new AldeRioPostInfo(itemObj);
                    posts.add(post);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Replacing the list drops any posts parsed before the failing element, so the result
            // is either every post or none.
            posts = new ArrayList<>();
        }
        return posts;
    }

    /**
     * Asks for page 1 of this person's feed, pageSize items, and refreshes the horizontal preview
     * under the profile. Both callbacks end the waiting tip and the loading state before doing
     * anything else.
     */
    private void loadFeedPosts() {
        FeedApi.getDefaultPersonFeed(accountId, 1, pageSize, filterKey, new RequestListener() {

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissTip();
                stopLoading();
            }

            @Override
            public void onSuccess(Object tag, String response) {
                dismissTip();
                stopLoading();
                // With a filter key the new page is added after the posts already held. Without
                // one the list is rebuilt from scratch.
                if (StringUtil.isNotEmpty(filterKey)) {
                    ArrayList<AldeRioPostInfo> postList = parsePostList(response);
                    feedPostList.addAll(postList);
                } else {
                    ArrayList<AldeRioPostInfo> postList = parsePostList(response);

                    // Cleared before the add so repeated loads do not pile up. On one's own
                    // profile the placeholder from buildSelfFeedPost goes first and takes one of
                    // the four preview slots: 5 fetched posts give 6 entries, and the preview
                    // shows the placeholder and the first 3 posts.
                    feedPostList.clear();
                    if (accountId == BaseApplication.getInstance().getUserId()) {
                        feedPostList.add(buildSelfFeedPost());
                    }
                    feedPostList.addAll(postList);
                }

                // the adapter shows at most the first four posts
                phonePostList.clear();
                // Copies only the head of the list. 6 entries copy indexes 0 to 3, and 3 entries
                // are copied whole.
                if (feedPostList.size() > 4) {
                    for (int i = 0; i < 4; i++) {
                        phonePostList.add(feedPostList.get(i));
                    }
                } else {
                    phonePostList.addAll(feedPostList);
                }
                phoneAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Fetches find-maps of type 3 and fills the temporary engagement row. loadAddressInfo does the
     * same with type 2 for the fixed row. Both show the shared addressBg container when they get
     * data, and bindContactData can hide it again.
     */
    private void loadAppointments() {
        showWaiting();
        loadType = 3;
        AldeRioApi.getFindMapList(accountId, 3, filterKey, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String message) {
                // A failure only ends the waiting tip and leaves the row as it was.
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissTipDelayed();
                JSONArray appointmentsJsonArray = response.optJSONArray("list");
                // A missing or empty list hides only the temporary row. The shared background is
                // left as it is.
                if(appointmentsJsonArray != null && appointmentsJsonArray.length() > 0){
                    addressBg.setVisibility(View.VISIBLE);
                    temporaryAddressLayout.setVisibility(View.VISIBLE);
                    ArrayList<Appointment> appointments = new ArrayList<>();
                    FindMap findMap = null;
                    // Appointments from every map are joined into one list, but
                    // temporaryAddressMap and address keep only the last map. With map A holding 2
                    // appointments and map B holding 1, the view shows 3 appointments and a click
                    // opens B.
                    for (int i = 0; i < appointmentsJsonArray.length(); i++) {
                        findMap = new FindMap(appointmentsJsonArray.optJSONObject(i));
                        appointments.addAll(findMap.getAppointmentList());
                    }
                    temporaryEngagementView.showAppointments(appointments, false);
                    temporaryAddressMap = findMap;
                    address = findMap.getAddress();
                    // Addresses longer than 8 characters are cut to their first 7 plus "...". A
                    // 10-character address shows 7 characters and the dots, and an 8-character
                    // address shows whole.
                    if(!StringUtil.isEmpty(address) && address.length() > 8){
                        String shortAddress = address.substring(0,7);
                        temporaryAddressText.setText(shortAddress+"...");
                    }else{
                        temporaryAddressText.setText(address);
                    }
                }else {
                    temporaryAddressLayout.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Same flow as loadAppointments for type 2 maps, writing addressMap and fixedAddress. The
     * fixed row's click handler reads addressMap.
     */
    public void loadAddressInfo() {
        showWaiting();
        loadType = 2;
        AldeRioApi.getFindMapList(accountId, 2, filterKey, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String message) {
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissTipDelayed();
                JSONArray appointmentsJsonArray = response.optJSONArray("list");
                if (appointmentsJsonArray != null && appointmentsJsonArray.length() > 0) {
                    addressBg.setVisibility(View.VISIBLE);
                    fixationAddressLayout.setVisibility(View.VISIBLE);
                    ArrayList<Appointment> appointments = new ArrayList<>();
                    // Reset before the loop. Because the list is non-empty, it holds the last
                    // parsed map when the loop ends.
                    addressMap = null;
                    for (int i = 0; i < appointmentsJsonArray.length(); i++) {
                        addressMap = new FindMap(appointmentsJsonArray.optJSONObject(i));
                        appointments.addAll(addressMap.getAppointmentList());
                    }
                    engagementView.showAppointments(appointments, false);
                    fixedAddress = addressMap.getAddress();
                    if (!StringUtil.isEmpty(fixedAddress) && fixedAddress.length() > 8) {
                        String shortAddress = fixedAddress.substring(0, 7);
                        fixationAddressText.setText(shortAddress + "...");
                    } else {
                        fixationAddressText.setText(fixedAddress);
                    }
                } else {
                    // Hiding the row on an empty result keeps it from being clicked, since the
                    // click handler calls addressMap without a null check.
                    fixationAddressLayout.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Rebuilds the label section from contact.getLabelList(). Clearing first keeps a rebind from
     * adding a second copy of every row.
     */
    private void showLabels() {
        labelContainer.removeAllViews();
        List<PersonLabel> labelList = contact.getLabelList();
        if (labelList.size() > 0) {
            for (int i = 0; i < labelList.size(); i++) {
                PersonLabel label = labelList.get(i);
                // One row per label: its name, then its sub-labels laid out in that row's own
                // container.
                View view = View.inflate(self, R.layout.item_person_label, null);
                TextView labelName = view.findViewById(R.id.tv_label_name);
                LinearLayout ll_labels = view.findViewById(R.id.ll_ll_label);
                labelName.setText(label.getName());
                ll_labels.removeAllViews();
                List<String> sonLabelList = label.getSonLabelList();
                for (int j = 0; j < sonLabelList.size(); j++) {
                    String labelStr = sonLabelList.get(j);
                    View view_e = View.inflate(self, R.layout.item_person_details_label, null);
                    TextView tv_content = view_e.findViewById(R.id.tv_content);
                    TextView tv_plus = view_e.findViewById(R.id.tv_plus);
                    tv_content.setText(labelStr);
                    // The plus separator is hidden only on the last sub-label, so it appears
                    // between items. For ["a","b","c"] it follows a and b only.
                    if (sonLabelList.size() == j + 1) {
                        tv_plus.setVisibility(View.GONE);
                    }
                    ll_labels.addView(view_e);
                }
                labelContainer.addView(view);
            }
        } else {
            // An empty label list hides the whole section; nothing in this method shows it again.
            labelBgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Placeholder post that loadFeedPosts puts first in one's own feed preview. It uses the
     * current time for both timestamps, the current user as sender, and the fixed id -1001.
     */
    private AldeRioPostInfo buildSelfFeedPost() {
        AldeRioPostInfo aldeRioPostInfo = new AldeRioPostInfo();
        aldeRioPostInfo.setCreateTime(System.currentTimeMillis());
        aldeRioPostInfo.setCtime(System.currentTimeMillis());
        aldeRioPostInfo.setSender(BaseApplication.getInstance().getContact2());
        aldeRioPostInfo.setId(-1001L);
        return aldeRioPostInfo;
    }

    /**
     * Dialog for the mobile number row. The shown and dialed number is read from relationTell1Text
     * at each step, and bindContactData fills that view from contact.getMobiles().
     */
    private void showCallDialog() {
        LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final EditDialog dialog = new EditDialog(self, R.style.transparentFrameWindowStyle);
        View dialogView = inflater.inflate(R.layout.dialog_frienddetail_call, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView callAddText = (TextView) dialogView.findViewById(R.id.tv_attention);
        TextView callCallText = (TextView) dialogView.findViewById(R.id.tv_call);
        // tv_call in this layout only displays the number. The tv_attention view below is the one
        // that dials.
        callCallText.setText(relationTell1Text.getText().toString());
        TextView callCancelText = (TextView) dialogView.findViewById(R.id.tv_cancel);
        dialog.show();

        callCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        callAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed after handing off to the dialer. Cancel only dismisses.
                dialPhone(relationTell1Text.getText().toString());
                dialog.dismiss();
            }
        });

    }

    /**
     * Called by the MyScrollView on every scroll step. Past 100dp the title bar turns opaque white
     * with dark icons and a title chosen from the viewer's relation. Below that it keeps white
     * text and dark-free icons while its white background fades in with the scroll offset.
     */
    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        int scrollY = y;

        if (scrollY > ScreenUtil.dp2px(self, 100.0F)) {
            // currentUserId is 0 until a non-friend profile has loaded, so this self check depends
            // on that load.
            if (currentUserId == accountId) {
                if (tagType == 1) {
                    titleText.setText("针对好友");
                } else if (tagType == 2) {
                    titleText.setText("针对粉丝");
                }
            } else {
                if (source.equals("9527")) {
                    titleText.setText("详细信息");
                } else {
                    // Friend side: an actual friend gets the friend title. A non-friend whose
                    // pending request reads "同意" with invite flag 3 gets the request title, and
                    // any other non-friend gets the friend-side stranger title.
                    if (tagType == 1 && friendFlag == 1) {
                        titleText.setText("针对好友");
                    } else if (tagType == 1 && friendFlag == 0) {
                        titleText.setText((contact.getNewFriendFlagStr().equals("同意") && contact.getInviteFlag() == 3) ? "好友申请" : "针对好友的陌生人");
                    } else if (tagType == 2 && contact.getFansFriendFlag() == 1 && !isFansFriendExpired) {
                        titleText.setText("针对粉丝");
                    } else if (tagType == 2 && contact.getFansFriendFlag() == 0 && friendFlag == 0) {
                        titleText.setText("针对粉丝的陌生人");
                    }
                }
            }

            titleText.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
            backImage.setImageResource(R.drawable.icon_friend_details_back_black);
            moreImage.setImageResource(R.drawable.icon_friend_details_more_black);
            // Full alpha: the bar and the status bar become solid white so the dark icons and text
            // stay readable.
            titleBgLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
            StatusBarHelper.setStatusBarColor(self, Color.argb(255, 255, 255, 255), 0);
        } else {
            // title bar alpha follows the scroll offset
            int is = (int) (scrollY * 100 / ScreenUtil.dp2px(self, 100.0F) * 255.0 / 100.0);
            // The alpha above first takes a whole-number percentage, truncated, then scales it to
            // 0–255. With 100dp = 300px and scrollY 150: 15000/300 = 50, then 50*255/100 = 127.5,
            // cast to 127. Alpha therefore moves in steps of about 2.55.
            titleText.setTextColor(getResources().getColor(R.color.white));
            backImage.setImageResource(R.drawable.icon_friend_details_back);
            moreImage.setImageResource(R.drawable.icon_friend_details_more);
            titleBgLayout.setBackgroundColor(Color.argb(is, 255, 255, 255));
            StatusBarHelper.setStatusBarColor(self, Color.argb(is, 255, 255, 255), 0);
        }
    }

    /**
     * Reads the locally stored tag names for accountId as one whitespace-separated string and
     * shows them as chips. The fans view (tagType 2) hides the tag area whatever is stored.
     */
    public void loadPersonTags() {
        String allTags = PersonTagStateController.getInstance().getTagNameOf(accountId);
        if (!TextUtils.isEmpty(allTags) && tagType != 2) {
            // "\\s+" treats any run of whitespace as one separator, so "work  family" gives two
            // tags.
            String[] tags = allTags.split("\\s+");
            ArrayList<String> stringLabels = new ArrayList<>(Arrays.asList(tags));

            if (stringLabels.size() > 0) {
                labelBgLayoutTop.setVisibility(View.VISIBLE);
                labelLayout.setLabels(stringLabels);
            } else {
                labelBgLayoutTop.setVisibility(View.GONE);
                labelLine.setVisibility(View.GONE);
            }

        } else {
            labelBgLayoutTop.setVisibility(View.GONE);
            labelLine.setVisibility(View.GONE);
        }
    }

    /**
     * Registers for onEventMainThread once the content is set. onActivityDestroyed unregisters,
     * and the two calls must stay paired.
     */
    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    //沉浸式状态栏
    @Override
    public void initStatusBar() {
        StatusBarHelper.setTransparentForView(this, 0, titleBgLayout);
    }

    /**
     * Order matters: initViews must assign every view field before loadContactDetail's callback
     * and loadPersonTags touch them.
     */
    @Override
    protected void bindViews(View containerView) {
        initViews();
        loadContactDetail();
        loadPersonTags();
    }

    /**
     * Finds every view, registers this activity as click listener, configures the label chips and
     * builds the feed preview and reply adapters. Fields assigned here are used by every later
     * callback.
     */
    @SuppressLint("WrongViewCast")
    public void initViews() {
        dialogBuilder = new EditDialog.DialogBuilder(this);
        titleBgLayout = (RelativeLayout) findViewById(R.id.act_details_title_bg);
        titleBgLayout.setVisibility(View.VISIBLE);
        backImage = (ImageView) findViewById(R.id.act_details_back);
        titleText = (TextView) findViewById(R.id.act_details_title);
        moreImage = (ImageView) findViewById(R.id.act_details_more);
        LinearLayout personageTitleLayout = (LinearLayout) findViewById(R.id.act_details_personage_title);
        ((MyScrollView) findViewById(R.id.act_details_scroll)).setScrollViewListener(this);
        RecordTouchEventRelativeLayout topBgLayout = (RecordTouchEventRelativeLayout) findViewById(R.id.top_bg);
        backImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.act_details_time);
        timeSkipImage = (ImageView) findViewById(R.id.act_details_time_skip);
        TextView addressText = (TextView) findViewById(R.id.act_details_address);
        LinearLayout addAddressLayout = (LinearLayout) findViewById(R.id.act_details_add_address_bg);
        recommendText = (TextView) findViewById(R.id.act_details_recommend);
        LinearLayout sourceLine = (LinearLayout) findView(R.id.act_details_source_line);
        allImgLayout = (LinearLayout) findViewById(R.id.act_details_all_img);
        recommendLine = (RelativeLayout) findViewById(R.id.act_details_recommend_line);
        timeSkipImage.setOnClickListener(this);
        toMineImage = (ImageView) findView(R.id.iv_toMine);
        toMineImage.setOnClickListener(this);
        logoView = (CusPersonLogoView) findViewById(R.id.act_details_name_head);
        logoView.setOnClickListener(this);
        toMySettingLayout = (LinearLayout) findView(R.id.ll_to_mysetting);
        toMySettingLayout.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.act_details_name_name);
        genderImage = (ImageView) findViewById(R.id.act_details_name_gender);
        numberText = (TextView) findViewById(R.id.act_details_name_number);
        nicknameText = (TextView) findViewById(R.id.act_details_name_nickname);
        socialIdText = (TextView) findViewById(R.id.act_details_social_id);
        groupNicknameText = (TextView) findView(R.id.act_details_group_nickname);
        noSeeHeFeedFlagImage = (ImageView) findViewById(R.id.act_details_noseehe_feedflag);
        oftenImage = (ImageView) findView(R.id.iv_often);
        activityImage = (ImageView) findView(R.id.iv_activity);
        activityNoImage = (ImageView) findView(R.id.iv_activity_no);
        noSeeMeFeedFlagImage = (ImageView) findViewById(R.id.act_details_noseeme_feedflag);
        noSeeHeNearFeedFlagImage = (ImageView) findViewById(R.id.act_details_noseehe_nearfeedflag);
        noSeeMeNearFeedFlagImage = (ImageView) findViewById(R.id.act_details_noseeme_nearfeedflag);
        nameText.setOnClickListener(this);
        numberText.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        personageLayout = (RelativeLayout) findViewById(R.id.act_details_personage_relative);
        personageNameText = (TextView) findViewById(R.id.act_details_personage_name);
        personagePostText = (TextView) findViewById(R.id.act_details_personage_post);
        personageCompanyText = (TextView) findViewById(R.id.act_details_personage_company);
        personageTypeText = (TextView) findViewById(R.id.act_details_personage_type);
        emailText = (TextView) findViewById(R.id.act_details_personage_email);
        tellText = (TextView) findViewById(R.id.act_details_personage_tell);
        personageAddressText = (TextView) findViewById(R.id.act_details_personage_address);
        callCardText = (TextView) findViewById(R.id.act_details_personage_callcard);
        personageHeadImage = (CircularImage) findViewById(R.id.act_details_personage_head);
        callCardText.setOnClickListener(this);
        personageHeadImage.setOnClickListener(this);
        relationSkipImage = (ImageView) findViewById(R.id.act_details_relation_skip);
        mobileLayout = (LinearLayout) findViewById(R.id.act_details_relation_mobile_bg);
        relationTell1Text = (TextView) findViewById(R.id.act_details_relation_tell1);
        relationTell1SkipLayout = (LinearLayout) findViewById(R.id.act_details_relation_tell1_skip);
        TextView relationTell2Text = (TextView) findViewById(R.id.act_details_relation_tell2);
        relationTell2SkipImage = (ImageView) findViewById(R.id.act_details_relation_tell2_skip);
        relationDescribeText = (TextView) findViewById(R.id.act_details_relation_describe);
        relationDescribeImage = (CircularImage) findViewById(R.id.actdetails_relation_describe_img);
        relationTellLine = (LinearLayout) findViewById(R.id.act_details_relation_tell_line);
        relationDescribeLine = (LinearLayout) findViewById(R.id.act_details_relation_describe_line);
        labelBgLayoutTop = (LinearLayout) findViewById(R.id.act_details_label_bg);
        labelLine = (LinearLayout) findViewById(R.id.act_details_label_line);
        relationShowLayout = (LinearLayout) findViewById(R.id.act_details_relation_show);
        receiveCardLayout = (LinearLayout) findViewById(R.id.act_receive_callcard);
        labelLayout = (CustomLabelLayout) findViewById(R.id.act_details_label_layout);
        // Chips are display-only here: no add chip, no scrolling, 13sp text, with the same color
        // and background whether selected or not.
        labelLayout.setVisibility(View.VISIBLE);
        labelLayout.setAddFlagNeedShown(false);
        labelLayout.setIsAllowScroll(false);
        labelLayout.setAllowClick(true);
        labelLayout.setBodyTextSizeSp(13);
        labelLayout.setCellSpacingDp(10, 10);
        labelLayout.setSingleCellHorizontalSpacingDp(15);
        labelLayout.setCellExtWidthForPoint9Theme(20);
        labelLayout.setCellColors(getResources().getColor(R.color.public_txt_color_222222),
                getResources().getColor(R.color.public_txt_color_222222),
                R.drawable.label_normal, R.drawable.label_normal);
        relationSkipImage.setOnClickListener(this);
        relationTell1SkipLayout.setOnClickListener(this);
        relationTell2SkipImage.setOnClickListener(this);
        labelBgLayoutTop.setOnClickListener(this);
        relationShowLayout.setOnClickListener(this);
        phoneBgLayout = (LinearLayout) findViewById(R.id.ll_phone_bg);
        phoneRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        feedPostList = new ArrayList<>();
        phonePostList = new ArrayList<>();
        // The adapter receives accountId at construction, so readIntentArgs must already have run.
        // feedPostList and phonePostList are created just before, because loadFeedPosts fills
        // them.
        phoneAdapter = new FriendDetailsPhoneAdapter(this, phonePostList, accountId);
        phoneRecycler.setLayoutManager(manager);
        phoneRecycler.setAdapter(phoneAdapter);
        fixationAddressLayout = (LinearLayout) findViewById(R.id.act_details_phone_address_fixation_ll);
        temporaryAddressLayout = (LinearLayout) findViewById(R.id.act_details_phone_address_temporary_ll);
        fixationAddressText = (TextView) findViewById(R.id.act_details_phone_address_fixation);
        engagementView = (CusEngagementTypeView) findViewById(R.id.cus_engagement_type);
        temporaryEngagementView = (CusEngagementTypeView) findViewById(R.id.cus_engagement_type1);
        addressBg = (LinearLayout) findViewById(R.id.act_details_addres_bg);
        temporaryAddressText = (TextView) findViewById(R.id.act_details_phone_address_temporary);
        phoneFriendText = (TextView) findViewById(R.id.act_details_phone_frend);
        phoneGroupText = (TextView) findViewById(R.id.act_details_phone_group);
        sameGroupLayout = (LinearLayout) findViewById(R.id.ll_same_group);
        phoneAddressText = (TextView) findViewById(R.id.act_details_phone_address);
        signatureLayout = (LinearLayout) findViewById(R.id.act_details_phone_signature);
        signatureText = (TextView) findView(R.id.tv_signature);
        addressShowLayout = (LinearLayout) findViewById(R.id.act_details_phone_address_show);
        LinearLayout addressBgLayout = (LinearLayout) findView(R.id.ll_address_bg);
        addressBg2 = (LinearLayout) findView(R.id.ll_address_bg_2);
        phoneShowLine = (LinearLayout) findViewById(R.id.act_details_phone_show_line);
        phoneGroupLine = (LinearLayout) findViewById(R.id.act_details_phone_group_line);
        phoneLayout = (LinearLayout) findViewById(R.id.act_details_phone);
        friendLayout = (LinearLayout) findView(R.id.rl_details_friend);
        layout1 = (LinearLayout) findView(R.id.ll_1);
        layout2 = (LinearLayout) findView(R.id.ll_2);
        layout3 = (LinearLayout) findView(R.id.ll_3);
        LinearLayout myBgLayout = (LinearLayout) findView(R.id.ll_bg_my);
        labelImage = (ImageView) findView(R.id.iv_label);
        phoneBgLayout.setOnClickListener(this);
        fixationAddressLayout.setOnClickListener(this);
        temporaryAddressLayout.setOnClickListener(this);
        phoneFriendText.setOnClickListener(this);
        sameGroupLayout.setOnClickListener(this);
        phoneAddressText.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        sourceLayout = (LinearLayout) findViewById(R.id.act_details_source);
        noFriendLayout = (LinearLayout) findViewById(R.id.act_details_nofriend_linearbg);
        reportLayout = (LinearLayout) findViewById(R.id.act_details_add_report);
        addReportText = (TextView) findViewById(R.id.act_details_add_report_text);
        postButton = (TextView) findViewById(R.id.btn_post);
        addFansLayout = (LinearLayout) findView(R.id.ll_add_fans);
        addFansNoLayout = (LinearLayout) findView(R.id.ll_add_fans_no);
        addFansText = (TextView) findView(R.id.tv_add_fans);
        addFansLayout.setOnClickListener(this);
        addFansNoLayout.setOnClickListener(this);
        allowFansLayout = (LinearLayout) findView(R.id.ll_allow_fans);
        otherFansPriceText = (TextView) findView(R.id.tv_fans_price_other);
        fansPriceText = (TextView) findView(R.id.tv_fans_price);
        priceBgLayout = (LinearLayout) findView(R.id.ll_price_bg);
        priceBgLayout.setOnClickListener(this);
        myFansPriceText = (TextView) findView(R.id.tv_fans_price_my);
        attentionText = (TextView) findView(R.id.tv_attention);
        addAttentionButton = (TextView) findView(R.id.btn_add_attention);
        addAttentionButton.setOnClickListener(this);
        attentionText.setOnClickListener(this);
        relationLayout = (LinearLayout) findViewById(R.id.act_details_relation_bg);
        commonLayout = (LinearLayout) findViewById(R.id.act_details_phone_common);
        addLayout = (LinearLayout) findViewById(R.id.act_details_add);
        sourceAddressLayout = (LinearLayout) findViewById(R.id.act_details_source_address_line);
        blacklistButton = (TextView) findViewById(R.id.act_details_blacklist_btn);
        TextView reportButton = (TextView) findViewById(R.id.act_details_report_btn);
        remarkLayout = (LinearLayout) findViewById(R.id.act_details_remark);
        remarkText = (TextView) findView(R.id.tv_remark);
        labelContainer = (LinearLayout) findView(R.id.ll_label);
        labelBgLayout = (LinearLayout) findView(R.id.ll_label_bg);
        showMyLayout = (LinearLayout) findView(R.id.ll_show_my);
        showMyContentLayout = (LinearLayout) findView(R.id.ll_show_my_content);
        showOtherLayout = (LinearLayout) findView(R.id.ll_show_other);
        showOtherContentLayout = (LinearLayout) findView(R.id.ll_show_other_content);
        selfDesText = (TextView) findView(R.id.tv_content);
        selfDesMoreText = (TextView) findView(R.id.tv_content_more);
        selfDesMoreText.setOnClickListener(this);
        otherDesText = (TextView) findView(R.id.tv_other_content);
        otherDesMoreText = (TextView) findView(R.id.tv_content_other_more);
        LinearLayout permissionsLayout = (LinearLayout) findViewById(R.id.act_details_permissions);
        Button replyButton = (Button) findViewById(R.id.act_details_reply_btn);
        addLineLayout = (LinearLayout) findViewById(R.id.act_details_add_line);
        replyBgLayout = (LinearLayout) findViewById(R.id.act_details_teply_bg);
        RecyclerView replyRecycler = (RecyclerView) findViewById(R.id.act_details_reply_recyclerview);
        replyRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout attentionLayout = (LinearLayout) findView(R.id.ll_attention);
        fansGroupLayout = (LinearLayout) findView(R.id.ll_Group_fans);
        attentionNumText = (TextView) findView(R.id.tv_attention_num);
        LinearLayout passiveAttentionLayout = (LinearLayout) findView(R.id.ll_attention_passive);
        passiveAttentionNumText = (TextView) findView(R.id.tv_attention_passive_num);
        onlookerLayout = (LinearLayout) findView(R.id.ll_Group_onlooker);
        onlookerNumText = (TextView) findView(R.id.tv_Group_onlooker_num);
        ((LinearLayout) findView(R.id.ll_activite)).setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        passiveAttentionLayout.setOnClickListener(this);
        onlookerLayout.setOnClickListener(this);
        // The greeting row is seeded only for source "1" with a passed contact. Otherwise the
        // reply list starts empty, and loadContactDetail then hides the no-friend area.
        if (passedContact != null && source.equals("1")) {
            replyContacts.add(passedContact);
        }
        replyAdapter = new SayHelloAdapter(replyContacts);
        replyRecycler.setAdapter(replyAdapter);
        remarkLayout.setOnClickListener(this);
        permissionsLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        blacklistButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        // initFeedAndHomeLists assigns quietlyAttentionText, homeBgLayout, homeRecycler,
        // feedRecycler and eyerFeedLayout, which loadContactDetail and bindContactData use.
        initFeedAndHomeLists();
        // Created here and only cleared and refilled afterwards, so the list passed to
        // CommonGroupListActivity is the same object bindContactData fills.
        homeInfoList = new ArrayList<>();
        sameGroupInfoList = new ArrayList<>();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_details;
    }

    // 加入黑名单/移除黑名单
    public void toggleBlacklist() {
        // The label is read once, so the dialog acts on the state shown when it opened. A text
        // that matches neither label shows the add tip, but its OK button does nothing.
        final String buttonText = this.blacklistButton.getText().toString();
        // The shared builder may still be editable from a reply dialog, so it is switched back to
        // a plain message here.
        dialogBuilder.setEditable(false);
        if (buttonText.equals(blacklistRemoveText)) {
            dialogBuilder.setMessage(blacklistRemoveTip);
        } else {
            dialogBuilder.setMessage(blacklistAddTip);
        }
        dialogBuilder.setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {

            @Override
            public void onClick(DialogInterface dialog, View confirmView) {
            }
        });
        dialogBuilder.setOkButton("确认", new EditDialog.DialogBuilder.OnButtonClickListener() {

            @Override
            public void onClick(final DialogInterface dialog,
                          View confirmView) {
                // On success the label flips and the report text shows or hides. The dialog is
                // dismissed only on success, so after a failed call it stays open for another try.
                if (buttonText.equals(blacklistAddText)) {
                    showWaiting();
                    AldeRioApi.addToBlacklist(accountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String message) {
                            dismissTipDelayed();
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            dismissTipDelayed();
                            ToastUtil.showToast(blacklistAddText);
                            blacklistButton.setText(blacklistRemoveText);
                            addReportText.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    });
                } else if (buttonText.equals(blacklistRemoveText)) {
                    showWaiting();
                    AldeRioApi.removeFromBlacklist(accountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String message) {
                            dismissTipDelayed();
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            dismissTipDelayed();
                            ToastUtil.showToast(blacklistRemoveText);
                            blacklistButton.setText(blacklistAddText);
                            addReportText.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    });
                }

            }
        });
        // Colors are set after the buttons on every call, because the reply dialog sets different
        // ones on the same builder.
        dialogBuilder.setOkTextColor(R.color.public_txt_color_101010);
        dialogBuilder.setMessageColor(R.color.public_txt_color_101010);
        dialogBuilder.create().show();
    }

    /**
     * Request 41 is started from the add-fans row with ApplyFansFriendAct. When it returns OK, its
     * "remark" extra is sent as the application text together with the last saved location, and
     * the outcome dialog shows the price field that bindContactData set. It assumes data is
     * non-null whenever the result is OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 41 && resultCode == Activity.RESULT_OK) {
            String des = data.getStringExtra("remark");
            hideLoading();
            AldeRioApi.applyFansFriend(accountId + "", des, "1", LocationHelper.getSavedLatitude(self), LocationHelper.getSavedLongitude(self), new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String message) {
                    showConfirmDialog(false, "支付给" + contact.getName(), price);
                    stopLoading();
                }

                @Override
                public void onSuccess(Object tag, JSONObject response) {
                    showConfirmDialog(true, "待" + contact.getName() + "确认", price);
                    stopLoading();
                }
            });


        }
    }

    @Override
    public void onClick(View view) {
        // A new dialog object is made on every click, but only the two follow cases fill and show
        // it, and their callbacks dismiss this same instance.
        final EditDialog dialog = new EditDialog(self, R.style.transparentFrameWindowStyle);
        switch (view.getId()) {
            case R.id.act_details_back:
                // Notifies listeners of tag changes before closing, so the screens underneath
                // refresh their tags.
                PersonTagStateController.getInstance().notifyTagsUpdated();
                finish();
                break;
            case R.id.act_details_more:
                openMessageSettings();
                break;
            case R.id.act_details_permissions://权限
                openMessageSettings();
                break;
            case R.id.act_details_blacklist_btn://移除黑名单／加入黑名单
                toggleBlacklist();
                break;
            // Report type 4 with only the shown account id set in the model.
            case R.id.act_details_report_btn: {//举报
                GroupReportModel mGroupModel = new GroupReportModel();
                mGroupModel.setShowAccountId(accountId);
                ActivityNavigator.openReport(self, 4, mGroupModel);
                break;
            }
            case R.id.act_details_reply_btn: {//回复
                dialogBuilder.setMessage("引用");
                dialogBuilder.setEditable(true);
                dialogBuilder.setOkTextColor(R.color.public_txt_color_6a70f8);
                dialogBuilder.setMessageColor(R.color.public_txt_color_222222);

                // The OK listener is built before the dialog exists, so it reads the edit text
                // through this one-slot array, which is filled right after create().
                final EditText[] editTextRef = new EditText[1];

                dialogBuilder.setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, View confirmView) {
                    }
                });
                dialogBuilder.setOkButton("确认", new EditDialog.DialogBuilder.OnButtonClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, View confirmView) {
                        final String content = editTextRef[0].getText().toString();
                        // Empty text sends nothing and leaves the dialog open.
                        if (!StringUtil.isEmpty(content)) {
                            showWaiting();
                            AldeRioApi.replyGreeting(accountId, content, new RoomApi.JsonCallback() {
                                @Override
                                public void onFailure(Object tag, String message) {
                                    dismissTipDelayed();
                                }

                                @Override
                                public void onSuccess(Object tag, JSONObject response) {
                                    dismissTipDelayed();
                                    // After a reply succeeds the list holds only the passed
                                    // contact, if there is one, carrying the new greeting text.
                                    replyContacts.clear();
                                    if (passedContact != null) {
                                        passedContact.setSayHelloContent(content);
                                        replyContacts.add(passedContact);
                                    }
                                    replyAdapter.notifyDataSetChanged();
                                    ToastUtil.showToast(content + "回复成功");
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });

                final EditDialog replyDialog = dialogBuilder.create();
                editTextRef[0] = replyDialog.getEditText();
                replyDialog.show();

                break;
            }
            case R.id.btn_post: //发消息
                // The checks run in order. The add-friend text opens AddFriendActivity; then a
                // pending request ("同意") outside source "0" is accepted and the screen closes on
                // success; then the send-message text opens a chat, or feedback for account 9527;
                // any other text just closes the screen.
                if (postButton.getText().toString().equals("添加好友") && accountId != 9527L) {
                    intent = new Intent(this, AddFriendActivity.class);
                    intent.putExtra("accountId", accountId);
                    intent.putExtra("source", source);
                    intent.putExtra("name", contact.getName());
                    startActivity(intent);
                } else if (contact.getNewFriendFlagStr().equals("同意") && !source.equals("0") && accountId != 9527L) {
                    AldeRioApi.handleFriendApply(accountId + "", 1, contact, new RoomApi.JsonCallback() {

                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            finish();
                        }

                        @Override
                        public void onFailure(Object tag, String message) {
                        }
                    });
                } else if (postButton.getText().toString().equals("发消息")) {
                    if (accountId == 9527L) {
                        ChatNavigator.openFeedback(self);
                    } else {
                        ChatNavigator.startSingleChatByName(FriendDetailsActivity.this, accountId, contact.getName());
                    }
                } else {
                    finish();
                }
                break;
            case R.id.act_details_add:
                intent = new Intent(this, FriendTimeLineActivity.class);
                // The extra key is spelled "accoutId", as in the label and settings launches
                // below, and the receiving screen must read that exact key.
                intent.putExtra("accoutId", accountId);
                startActivity(intent);
                break;
            case R.id.iv_toMine:
                ActivityNavigator.openPersonInfoEditTagged(self, contact.getAccountId(), contact, tagType);
                break;
            case R.id.ll_to_mysetting:
                ActivityNavigator.openPersonInfoEditTagged(self, contact.getAccountId(), contact, tagType);
                break;
            case R.id.act_details_name_head: {
                // The gallery gets a single item, the contact's logo path, opened at index 0.
                ArrayList<MediaResource> mediaResources = new ArrayList<MediaResource>();
                MediaResource mediaResource = new MediaResource();
                mediaResource.setFilePath(contact.getLogo());
                mediaResources.add(mediaResource);
                ActivityNavigator.openGalleryDefault(self, mediaResources, 0, TouchGalleryActivity.TYPE_RECORD);
                break;
            }
            case R.id.act_details_personage_head: {
                ArrayList<MediaResource> mediaResources = new ArrayList<MediaResource>();
                MediaResource mediaResource = new MediaResource();
                mediaResource.setFilePath(businessCard.getLogo());
                mediaResources.add(mediaResource);
                ActivityNavigator.openGalleryDefault(self, mediaResources, 0, TouchGalleryActivity.TYPE_RECORD);
                break;
            }
            case R.id.act_details_relation_tell1_skip:
                // The call dialog opens only when a number is shown.
                if (!StringUtil.isEmpty(relationTell1Text.getText().toString())) {
                    showCallDialog();
                }
                break;
            case R.id.ll_price_bg:
                intent = new Intent(FriendDetailsActivity.this, SetFansMoneyActivity.class);
                intent.putExtra("cloudContact", contact);
                startActivity(intent);
                break;
            case R.id.act_details_eyer_attention_text://关注跳转
                intent = new Intent(this, MyFollowAct.class);
                intent.putExtra("id", accountId);
                intent.putExtra("type", 1);
                // A follow-list flag of "1" means the user hides the list, so a toast is shown
                // instead of opening it.
                if (contact.getDisShowFollowListFlag().equals("1")) {
                    ToastUtil.showToast("用户不允许他人查看");
                } else {
                    startActivity(intent);
                }
                break;
            case R.id.ll_add_fans:
                // && binds tighter than ||, so this is (not a friend and label "添加粉丝好友") or
                // expired. An expired fans friendship opens the application even for a friend. The
                // result comes back to onActivityResult under 41.
                if (contact.getFriendFlag() == 0 && addFansText.getText().toString().equals("添加粉丝好友") || isFansFriendExpired) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cloudContact", contact);
                    //粉丝好友申请
                    intent = new Intent(this, ApplyFansFriendAct.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 41);

                } else if (addFansText.getText().toString().equals("发消息")) {
                    if (accountId == 9527L) {
                        ChatNavigator.openFeedback(self);
                    } else {
                        ChatNavigator.startSingleChatByName(FriendDetailsActivity.this, accountId, contact.getName());
                    }
                }
                break;
            case R.id.ll_add_fans_no:
                // The label decides the action: the accept label accepts the fans-friend
                // application and closes on success, and the add label opens AddFriendActivity
                // with the source under "fansSource".
                if (addFansText.getText().toString().equals("通过粉丝好友申请")) {
                    AldeRioApi.handleFansFriendApply(accountId + "", 1, contact, new RoomApi.JsonCallback() {

                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            finish();
                        }

                        @Override
                        public void onFailure(Object tag, String message) {
                        }
                    });
                } else if (addFansText.getText().toString().equals("添加粉丝好友")) {
                    intent = new Intent(this, AddFriendActivity.class);
                    intent.putExtra("accountId", accountId);
                    intent.putExtra("fansSource", source);
                    intent.putExtra("name", contact.getName());
                    startActivity(intent);
                }
                break;
            case R.id.ll_phone_bg:
                ActivityNavigator.openCirclePersonList(self, accountId);
                break;
            case R.id.ll_attention:
                ActivityNavigator.openFollowList(self, accountId, 1, contact.getFollowCount(), 1010);
                break;
            case R.id.act_details_remark:
                // Opens the remark editor with the current name, mobiles, remark image and
                // description plus the whole contact. The act_details_relation_show case sends the
                // same data but no "tagFriend".
                intent = new Intent(this, RemarkActivity.class);
                intent.putExtra("accountId", accountId);
                intent.putExtra("remark", contact.getName());
                intent.putExtra("mobiles", contact.getMobiles());
                intent.putExtra("remarkImage", contact.getRemarkImage());
                intent.putExtra("remarkDes", contact.getRemarkDes());
                intent.putExtra("flag", "1");
                intent.putExtra("del", "");
                intent.putExtra("cloudContact", contact);
                intent.putExtra("tagFriend", tagType);
                startActivity(intent);
                break;
            case R.id.btn_add_attention: {// +关注

                // Chooses by the button's label. The follow label opens a dialog offering a quiet
                // follow or a normal follow, and followFlag 1 or 2 unfollows. Any other
                // combination does nothing.
                if (addAttentionButton.getText().toString().equals("+关注")) {
                    final LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.dialog_frienddetails_quietly_attention, null);
                    TextView quietlyAttention = (TextView) dialogView.findViewById(R.id.tv_quiet_attention);
                    TextView attention = (TextView) dialogView.findViewById(R.id.tv_attention);
                    ImageView cancelButton = (ImageView) dialogView.findViewById(R.id.iv_cancel);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    dialog.show();
                    quietlyAttention.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The fallback name is used only when no profile has loaded yet.
                            String remarkName = contact != null ? contact.getName() : "Ta";
                            AldeRioApi.quietlyFollow(accountId, remarkName, new RoomApi.JsonCallback() {
                                @Override
                                public void onSuccess(Object tag, JSONObject response) {
                                    // The label is set right away, then loadContactDetail reloads
                                    // the profile, and bindContactData rewrites the label from the
                                    // new followFlag. A failed quiet follow leaves the dialog
                                    // open.
                                    addAttentionButton.setText("已悄悄关注");
                                    loadContactDetail();
                                    addAttentionButton.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
                                    addAttentionButton.setBackgroundResource(R.drawable.bg_btn_details_attention);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(Object tag, String message) {
                                }
                            });
                        }
                    });
                    attention.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            String remarkName = contact != null ? contact.getName() : "Ta";
                            AldeRioApi.follow(accountId, remarkName, new RoomApi.JsonCallback() {
                                @Override
                                public void onFailure(Object tag, String message) {
                                    dismissTipDelayed();
                                }

                                @Override
                                public void onSuccess(Object tag, JSONObject response) {
                                    addAttentionButton.setText("已关注");
                                    loadContactDetail();
                                    addAttentionButton.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
                                    addAttentionButton.setBackgroundResource(R.drawable.bg_btn_details_attention);
                                    dialog.dismiss();

                                }
                            });
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                } else if (followFlag == 1) {
                    // Both unfollow cases call the same API. followFlag 1 and 2 differ only in the
                    // toast shown afterwards.
                    AldeRioApi.unfollow(accountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String message) {
                            dismissTipDelayed();
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            addAttentionButton.setText("+关注");
                            ToastUtil.showToast("已取消关注");
                            loadContactDetail();
                            addAttentionButton.setTextColor(getResources().getColor(R.color.white));
                            addAttentionButton.setBackgroundResource(R.drawable.bg_btn_details_send);
                            dialog.dismiss();
                        }
                    });
                } else if (followFlag == 2) {
                    AldeRioApi.unfollow(accountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String message) {
                            dismissTipDelayed();
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            addAttentionButton.setText("+关注");
                            ToastUtil.showToast("已取消悄悄关注");
                            loadContactDetail();
                            addAttentionButton.setTextColor(getResources().getColor(R.color.white));
                            addAttentionButton.setBackgroundResource(R.drawable.bg_btn_details_send);
                            dialog.dismiss();
                        }
                    });
                }
                break;
            }
            case R.id.tv_attention: {// 关注

                // When the invite-code dialog is shown, the click is consumed and nothing else
                // happens.
                if (BaseApplication.getInstance().showInviteCodeDialog(self)) {
                    return;
                }

                // Same flow as the add-attention button for the second follow view, plus a title
                // swap: following turns the fans-side stranger title into the fans title, and
                // unfollowing turns it back.
                if (attentionText.getText().toString().equals("+关注")) {
                    final LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.dialog_frienddetails_quietly_attention, null);
                    TextView quietlyAttention = (TextView) dialogView.findViewById(R.id.tv_quiet_attention);
                    TextView attention = (TextView) dialogView.findViewById(R.id.tv_attention);
                    ImageView cancelButton = (ImageView) dialogView.findViewById(R.id.iv_cancel);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    dialog.show();
                    quietlyAttention.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            String remarkName = contact != null ? contact.getName() : "Ta";
                            AldeRioApi.quietlyFollow(accountId, remarkName, new RoomApi.JsonCallback() {
                                @Override
                                public void onSuccess(Object tag, JSONObject response) {
                                    attentionText.setText("已悄悄关注");
                                    if (titleText.getText().toString().equals("针对粉丝的陌生人")) {
                                        titleText.setText("针对粉丝");
                                    }
                                    loadContactDetail();
                                    attentionText.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
                                    attentionText.setBackgroundResource(R.drawable.bg_btn_details_attention);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(Object tag, String message) {
                                }
                            });
                        }
                    });
                    attention.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            String remarkName = contact != null ? contact.getName() : "Ta";
                            AldeRioApi.follow(accountId, remarkName, new RoomApi.JsonCallback() {
                                @Override
                                public void onFailure(Object tag, String message) {
                                    dismissTipDelayed();
                                }

                                @Override
                                public void onSuccess(Object tag, JSONObject response) {
                                    attentionText.setText("已关注");
                                    if (titleText.getText().toString().equals("针对粉丝的陌生人")) {
                                        titleText.setText("针对粉丝");
                                    }
                                    loadContactDetail();
                                    attentionText.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
                                    attentionText.setBackgroundResource(R.drawable.bg_btn_details_attention);
                                    dialog.dismiss();

                                }
                            });
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                } else if (followFlag == 1) {
                    AldeRioApi.unfollow(accountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String message) {
                            dismissTipDelayed();
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            attentionText.setText("+关注");
                            ToastUtil.showToast("已取消关注");
                            if (titleText.getText().toString().equals("针对粉丝")) {
                                titleText.setText("针对粉丝的陌生人");
                            }
                            loadContactDetail();
                            attentionText.setTextColor(getResources().getColor(R.color.white));
                            attentionText.setBackgroundResource(R.drawable.bg_btn_details_send);
                            dialog.dismiss();
                        }
                    });
                } else if (followFlag == 2) {
                    AldeRioApi.unfollow(accountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String message) {
                            dismissTipDelayed();
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            attentionText.setText("+关注");
                            ToastUtil.showToast("已取消悄悄关注");
                            if (titleText.getText().toString().equals("针对粉丝")) {
                                titleText.setText("针对粉丝的陌生人");
                            }
                            loadContactDetail();
                            attentionText.setTextColor(getResources().getColor(R.color.white));
                            attentionText.setBackgroundResource(R.drawable.bg_btn_details_send);
                            dialog.dismiss();
                        }
                    });
                }
                break;
            }
            case R.id.act_details_eyer_personfeed://好友动态
                intent = new Intent(this, PersonFeedActivity.class);
                intent.putExtra("id", accountId);
                startActivity(intent);
                break;
            case R.id.act_details_label_bg:
                intent = new Intent(this, SettingLabelActivity.class);
                intent.putExtra("accoutId", accountId);
                startActivity(intent);
                break;
            case R.id.act_details_relation_show:
                intent = new Intent(this, RemarkActivity.class);
                intent.putExtra("accountId", accountId);
                intent.putExtra("remark", contact.getName());
                intent.putExtra("mobiles", contact.getMobiles());
                intent.putExtra("remarkImage", contact.getRemarkImage());
                intent.putExtra("remarkDes", contact.getRemarkDes());
                intent.putExtra("flag", "1");
                intent.putExtra("del", "");
                intent.putExtra("cloudContact", contact);
                startActivity(intent);
                break;
            case R.id.act_details_phone_address_fixation_ll:
                // The fixed row is only visible after loadAddressInfo got a non-empty result,
                // which is when addressMap is set.
                ActivityNavigator.openEngagementDetail(self, addressMap.getId(), 2, addressMap);
                break;
            case R.id.act_details_phone_address_temporary_ll:
                if (temporaryAddressMap != null) {
                    ActivityNavigator.openEngagementDetail(self, temporaryAddressMap.getId(), 3, temporaryAddressMap);
                }
                break;
            case R.id.ll_Group_onlooker://加入的群
                if (BaseApplication.getInstance().showInviteCodeDialog(self)) {
                    return;
                }
                // The followed homes list is handed over through a static string on
                // OnLookerActivity set just before the start, not through the intent. Nothing
                // opens until a profile has supplied the array.
                if (followedHomeArray != null) {
                    intent = new Intent(this, OnLookerActivity.class);
                    intent.putExtra("KEY_MODE", 1);
                    intent.putExtra("KEY_ID", accountId);
                    intent.putExtra("count", contact.getFollowedHomeCount());
                    OnLookerActivity.sharedHomeJson = followedHomeArray.toString();
                    startActivity(intent);
                }
                break;
            case R.id.ll_same_group://共同进出的群
                // The privacy-filtered list travels in the intent, and the raw array goes through
                // a static string on CommonGroupListActivity.
                if (sameGuestArray != null) {
                    intent = new Intent(this, CommonGroupListActivity.class);
                    intent.putExtra("KEY_MODE", 1);
                    intent.putExtra("list", (Serializable) sameGroupInfoList);
                    CommonGroupListActivity.groupsJson = sameGuestArray.toString();
                    startActivity(intent);
                }
                break;
            case R.id.ll_activite: {
                if (BaseApplication.getInstance().showInviteCodeDialog(self)) {
                    return;
                }
                // Uses IntentUtil.safeStartActivity instead of startActivity, unlike the other
                // cases.
                Intent intent = new Intent(self, PersonActiveActivity.class);
                intent.putExtra("personId", accountId);
                IntentUtil.safeStartActivity(self, intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Receives broadcast intents from the event bus. The update-person action reloads the profile.
     * The tag action reloads tags and profile and at once shows the name of the contact held now,
     * before the new response arrives.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("FriendDetailsActivity_INTENT_UPDATE_PERSON_INFO".equals(intent
                .getAction())) {
            loadContactDetail();
        }
        if ("EVENT_UPDATE_TAGS".equals(intent.getAction())) {
            loadPersonTags();
            loadContactDetail();
            nameText.setText(contact.getName());
        }
    }

    /**
     * Requests the profile. On success it stores the contact and its flags, sets section
     * visibility for a self, stranger, friend or fans-friend viewer, then calls bindContactData
     * and loadPersonTags. A failure only ends the waiting tip, so the screen keeps its previous
     * state.
     */
    public void loadContactDetail() {
        // Account 9527 always gets source "9527", and many branches below and in bindContactData
        // check that source.
        if (accountId == 9527L) {
            source = "9527";
        }
        AldeRioApi.getPersonProfile(accountId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String message) {
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                dismissTipDelayed();
                contact = CloudContact.toCloudContact(jsonObject, "profile");
                friendFlag = contact.getFriendFlag();
                followFlag = contact.getFollowFlag();
                disShowActiveFlag = jsonObject.optInt("disShowActiveFlag");
                followedHomeArray = JsonUtil.getValue(jsonObject, "followedHomeList", JSONArray.class);//关注的群
                sameGuestArray = JsonUtil.getValue(jsonObject, "sameHomeGuestList", JSONArray.class);//共同进出的群

                realFansExpireTime = contact.getRealFansFriendExpireTime();
                // Expiry needs a past expiry time and a source other than "0". A contact with
                // expiry time 0, opened with source "1", is marked expired.
                if (realFansExpireTime < System.currentTimeMillis() && !source.equals("0")) {
                    isFansFriendExpired = true;
                }

                // Outer split: neither a friend nor a fans friend leads to the self or stranger
                // layouts. Otherwise the friend and fans-friend layout is used.
                if (friendFlag != 1 && contact.getFansFriendFlag() != 1) {
                    currentUserId = GroupApplication.getInstance2().getUserId();
                    // One's own profile: tagType 1 shows the friend ID, anything else shows the
                    // price area. Follow, report, chat and remark controls are hidden.
                    if (currentUserId == accountId) {//自己
                        if (tagType == 1) {
                            titleText.setText("针对好友");
                            numberText.setVisibility(View.VISIBLE);
                            priceBgLayout.setVisibility(View.GONE);
                            addFansLayout.setVisibility(View.GONE);
                        } else {
                            titleText.setText("针对粉丝");
                            numberText.setVisibility(View.GONE);
                            priceBgLayout.setVisibility(View.VISIBLE);
                            addFansLayout.setVisibility(View.GONE);
                        }
                        quietlyAttentionText.setVisibility(View.GONE);
                        reportLayout.setVisibility(View.GONE);
                        addReportText.setVisibility(View.GONE);
                        sourceLayout.setVisibility(View.GONE);
                        postButton.setVisibility(View.GONE);
                        remarkLayout.setVisibility(View.GONE);
                        noFriendLayout.setVisibility(View.GONE);
                        remarkLayout.setVisibility(View.GONE);
                        toMineImage.setVisibility(View.VISIBLE);
                        layout1.setVisibility(View.GONE);
                        moreImage.setVisibility(View.GONE);
                        labelImage.setVisibility(View.GONE);
                        attentionText.setVisibility(View.GONE);
                        postButton.setVisibility(View.GONE);
                        addFansNoLayout.setVisibility(View.GONE);
                    } else {
                        // Friend-side stranger: a group context (homeId set) shows the nickname
                        // instead of the friend ID, and the friend ID shows only when fromType is
                        // 1.
                        if (tagType == 1 && accountId != currentUserId) {//陌生人
                            titleText.setText("针对好友的陌生人");
                            attentionText.setVisibility(View.GONE);
                            postButton.setVisibility(View.VISIBLE);
                            addressBg2.setVisibility(View.VISIBLE);
                            addFansLayout.setVisibility(View.VISIBLE);
                            addAttentionButton.setVisibility(View.VISIBLE);
                            if (homeId != 0L) {
                                nicknameText.setVisibility(View.VISIBLE);
                            } else {
                                nicknameText.setVisibility(View.GONE);
                                if (fromType == 1) {
                                    numberText.setVisibility(View.VISIBLE);
                                } else {
                                    numberText.setVisibility(View.GONE);
                                }
                            }
                        } else if (tagType == 2 && accountId != currentUserId && contact.getFansFriendFlag() == 0) {//针对粉丝的陌生人
                            titleText.setText("针对粉丝的陌生人");
                            remarkText.setText("设置备注");
                            attentionText.setVisibility(View.VISIBLE);
                            addFansLayout.setVisibility(View.VISIBLE);
                            addFansNoLayout.setVisibility(View.GONE);
                            addAttentionButton.setVisibility(View.GONE);
                            if (homeId != 0L) {
                                nicknameText.setVisibility(View.VISIBLE);
                            } else {
                                nicknameText.setVisibility(View.GONE);
                                numberText.setVisibility(View.GONE);
                            }
                        }
                        // Applied to every stranger case: detail sections such as the business
                        // card, mobile, address and group lists are hidden, and only the address
                        // row and the greeting area remain.
                        allImgLayout.setVisibility(View.GONE);
                        personageLayout.setVisibility(View.GONE);
                        commonLayout.setVisibility(View.GONE);
                        mobileLayout.setVisibility(View.GONE);
                        relationTellLine.setVisibility(View.GONE);
                        addLayout.setVisibility(View.GONE);
                        addressBg.setVisibility(View.GONE);
                        fansGroupLayout.setVisibility(View.GONE);
                        addressShowLayout.setVisibility(View.VISIBLE);
                        phoneShowLine.setVisibility(View.VISIBLE);
                        receiveCardLayout.setVisibility(View.GONE);
                        friendLayout.setVisibility(View.GONE);
                        layout1.setVisibility(View.GONE);
                        layout2.setVisibility(View.GONE);
                        layout3.setVisibility(View.GONE);
                        showMyLayout.setVisibility(View.GONE);
                        showOtherLayout.setVisibility(View.GONE);
                        if (replyContacts.size() > 0) {
                            noFriendLayout.setVisibility(View.VISIBLE);
                        } else {
                            noFriendLayout.setVisibility(View.GONE);
                        }
                        // Source "0" for a non-fans-friend shows the reply area, social ID and
                        // remark row and hides the send button.
                        if (source.equals("0") && contact.getFansFriendFlag() == 0) {
                            postButton.setVisibility(View.GONE);
                            addLineLayout.setVisibility(View.GONE);
                            phoneGroupLine.setVisibility(View.GONE);
                            numberText.setVisibility(View.GONE);
                            replyBgLayout.setVisibility(View.VISIBLE);
                            personageLayout.setVisibility(View.GONE);
                            socialIdText.setVisibility(View.VISIBLE);
                            remarkLayout.setVisibility(View.VISIBLE);
                            showOtherLayout.setVisibility(View.GONE);
                            addressShowLayout.setVisibility(View.VISIBLE);
                            phoneShowLine.setVisibility(View.VISIBLE);
                            addFansNoLayout.setVisibility(View.GONE);
                            if (replyContacts.size() > 0) {
                                noFriendLayout.setVisibility(View.VISIBLE);
                            } else {
                                noFriendLayout.setVisibility(View.GONE);
                            }
                            if (source.equals("9527")) {
                                phoneLayout.setVisibility(View.GONE);
                            }
                        }
                        // Account 9527 gets a fixed title, a send button and a reduced layout,
                        // whatever the relation branches above chose.
                        if (source.equals("9527")) {
                            titleText.setText("详细信息");
                            postButton.setVisibility(View.VISIBLE);
                            addFansNoLayout.setVisibility(View.GONE);
                            addAttentionButton.setVisibility(View.GONE);
                            genderImage.setVisibility(View.GONE);
                            numberText.setVisibility(View.GONE);
                            socialIdText.setVisibility(View.GONE);
                            noFriendLayout.setVisibility(View.GONE);
                            moreImage.setVisibility(View.GONE);
                            fansGroupLayout.setVisibility(View.GONE);
                            attentionText.setVisibility(View.GONE);
                            addressShowLayout.setVisibility(View.VISIBLE);
                            phoneShowLine.setVisibility(View.GONE);
                            remarkLayout.setVisibility(View.GONE);
                        } else {
                            Integer.parseInt(contact.getSameHomeGuestList());
                        }
                    }
                } else {
                    // Friend or fans-friend: all detail sections are shown first, and the relation
                    // checks below hide some again.
                    postButton.setVisibility(View.VISIBLE);
                    noFriendLayout.setVisibility(View.GONE);
                    personageLayout.setVisibility(View.VISIBLE);
                    addReportText.setVisibility(View.GONE);
                    relationLayout.setVisibility(View.VISIBLE);
                    addressBg.setVisibility(View.VISIBLE);
                    sourceLayout.setVisibility(View.VISIBLE);
                    addLayout.setVisibility(View.VISIBLE);
                    attentionText.setVisibility(View.VISIBLE);
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.VISIBLE);
                    if (tagType == 1 && friendFlag == 1) {
                        titleText.setText("针对好友");
                        addAttentionButton.setVisibility(View.GONE);
                        addFansLayout.setVisibility(View.GONE);
                    } else if (friendFlag == 0 && contact.getFansFriendFlag() == 1 && tagType == 1 || isFansFriendExpired) {
                        titleText.setText("针对好友的陌生人");
                        addAttentionButton.setVisibility(View.VISIBLE);
                        allImgLayout.setVisibility(View.GONE);
                        personageLayout.setVisibility(View.GONE);
                        commonLayout.setVisibility(View.GONE);
                        addressBg2.setVisibility(View.VISIBLE);
                        nicknameText.setVisibility(View.GONE);
                        if (fromType == 1) {
                            numberText.setVisibility(View.VISIBLE);
                        } else {
                            numberText.setVisibility(View.GONE);
                        }
                        mobileLayout.setVisibility(View.GONE);
                        relationTellLine.setVisibility(View.GONE);
                        addLayout.setVisibility(View.GONE);
                        addressBg.setVisibility(View.GONE);
                        relationLayout.setVisibility(View.GONE);
                        noFriendLayout.setVisibility(View.VISIBLE);
                        fansGroupLayout.setVisibility(View.GONE);
                        addressShowLayout.setVisibility(View.VISIBLE);
                        phoneShowLine.setVisibility(View.VISIBLE);
                        receiveCardLayout.setVisibility(View.GONE);
                        sourceLayout.setVisibility(View.GONE);
                        addLayout.setVisibility(View.GONE);
                        friendLayout.setVisibility(View.GONE);
                        layout1.setVisibility(View.GONE);
                        layout2.setVisibility(View.GONE);
                        layout3.setVisibility(View.GONE);
                        showMyLayout.setVisibility(View.GONE);
                        showOtherLayout.setVisibility(View.GONE);
                        attentionText.setVisibility(View.GONE);
                        addFansLayout.setVisibility(View.VISIBLE);

                        if (replyContacts.size() > 0) {
                            noFriendLayout.setVisibility(View.VISIBLE);
                        } else {
                            noFriendLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Every other friend or fans-friend case gets the fans title with the add
                        // buttons hidden.
                        titleText.setText("针对粉丝");
                        addAttentionButton.setVisibility(View.GONE);
                        numberText.setVisibility(View.GONE);
                        addFansLayout.setVisibility(View.GONE);
                    }
                }
                // Fills the fields after visibility is decided, because bindContactData hides and
                // shows some of the same views again.
                bindContactData();
                loadPersonTags();
            }
        });
    }

    /***
     * 基本的信息要在没设置隐私权限也要显示
     */
    public void bindContactData() {
        // The edit-my-info row only responds on one's own profile. currentUserId is 0 until the
        // non-friend branch of loadContactDetail sets it.
        if (accountId == currentUserId) {
            toMySettingLayout.setEnabled(true);
        } else {
            toMySettingLayout.setEnabled(false);
        }
        if (homeId != 0L) {//该用户具有群相关信息
            groupNicknameText.setVisibility(View.VISIBLE);
            socialIdText.setText("社交ID：" + contact.getAccountId());
            if (currentUserId == accountId) {
                numberText.setVisibility(View.VISIBLE);
            } else {
                numberText.setVisibility(View.GONE);
            }
            // A home known to the controller leads to an asynchronous member fetch. Otherwise the
            // member is looked up in the cached info and the group nickname row is filled right
            // away.
            homeInfo = AldeRioController.getInstance().findInfo(homeId);
            if (homeInfo == null) {
                AldeRioInfo cachedInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
                AldeRioMember member = AldeRioController.getInstance().findMemberIn(cachedInfo, accountId);
                if (StringUtil.isNotEmpty(member.getNameOnlyQuanNick(homeId))) {
                    groupNicknameText.setText("客厅昵称: " + member.getNameOnlyQuanNick(homeId));
                    groupNicknameText.setOnLongClickListener(new NameLongClickListener(this, member));
                } else {
                    groupNicknameText.setVisibility(View.GONE);
                }

            } else {
                // The callback keeps nick and alias in fields and shows the alias when it is not
                // empty. Long press offers a single copy item, id 3, which copies the shown name.
                AldeRioController.getInstance().fetchMember(homeId, accountId, new AldeRioController.MemberCallback() {
                    @Override
                    public void onMemberFound(AldeRioMember member, String nick, String alias) {
                        groupNickname = nick;
                        groupAlias = alias;
                        if (!TextUtils.isEmpty(alias)) {
                            nick = alias;
                        }

                        if (nick != null) {
                            groupNicknameText.setText(("群昵称: " + nick));
                            final String nameForCopy = nick;
                            groupNicknameText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ActionMenu.PopupMenuBuilder menuBuilder = ActionMenu.create(nicknameText);
                                    menuBuilder.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setAnchorView(groupNicknameText).setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                                        @Override
                                        public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
                                            switch (item.getId()) {
                                                case 3:
                                                    if (StringUtil.isNotEmpty(nameForCopy)) {
                                                        ClipboardUtil.copyToClipboard(self, nameForCopy);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                    menuBuilder.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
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


        nameText.setText(contact.getName());//设置基本信息
        numberText.setText("好友ID：" + contact.getSocialId());

        if (StringUtil.isNotEmpty(contact.getAccountId() + "")) {
            socialIdText.setText("社交ID：" + contact.getAccountId());
        }

        // The nickname is hidden when it is empty or equal to the display name, so the same text
        // is not shown twice.
        if (StringUtil.isNotEmpty(contact.getNickname())) {
            if (contact.getName().equals(contact.getNickname())) {
                nicknameText.setVisibility(View.GONE);
            } else {
                nicknameText.setText("昵称:" + contact.getNickname());
            }
        } else {
            nicknameText.setVisibility(View.GONE);
        }
        int gender = contact.getGender();
        // Gender 1 and 2 pick the two icons; any other value hides the icon.
        if (gender == 1) {
            genderImage.setImageResource(R.drawable.icon_friend_details_gender_boy);
        } else if (gender == 2) {
            genderImage.setImageResource(R.drawable.icon_friend_details_gender_girl);
        } else {
            genderImage.setVisibility(View.GONE);
        }
        logoView.bindContact(contact);
        // The description, business card, mobile and address sections are filled only for a
        // friend, a fans friend or oneself.
        if (friendFlag == 1 || contact.getFansFriendFlag() == 1 || accountId == currentUserId) {
            if (tagType == 1) {
                addFansNoLayout.setVisibility(View.GONE);
                commonLayout.setVisibility(View.VISIBLE);


                businessCard = contact.getBusinessCard();

                // The card is shown only when the contact's card-hiding flag is 0 and the card has
                // a name. The head image loads only when a logo path exists.
                if (contact.getBeDisShowCardFlag() == 0 && StringUtil.isNotEmpty(businessCard.getName())) {
                    receiveCardLayout.setVisibility(View.GONE);
                    personageLayout.setVisibility(View.VISIBLE);
                    personageNameText.setText(businessCard.getName());
                    personageCompanyText.setText(businessCard.getCompany());
                    personagePostText.setText(businessCard.getDuty());
                    personageTypeText.setText(businessCard.getOccupation());
                    emailText.setText(businessCard.getEmail());
                    tellText.setText(businessCard.getMobile());
                    personageAddressText.setText(businessCard.getLbsAddress());
                    if (StringUtil.isNotEmpty(businessCard.getLogo())) {
                        ImageLoader2.getInstance().loadImage(self, personageHeadImage, businessCard.getLogo());
                    }
                } else {
                    personageLayout.setVisibility(View.GONE);
                }
            } else {
                personageLayout.setVisibility(View.GONE);
                receiveCardLayout.setVisibility(View.GONE);
            }

            // description states: -1 unmeasured, 1 short, 2 collapsed, 3 expanded
            if (tagType == 1) {
                // Friend side uses getSelfDes and getOtherDes; the fans side below repeats the
                // same logic with the ToFans texts.
                if (StringUtil.isNotEmpty(contact.getSelfDes())) {
                    showMyLayout.setVisibility(View.GONE);
                    showMyContentLayout.setVisibility(View.VISIBLE);
                    selfDesText.setText(contact.getSelfDes());
                    int selfDesState = selfDesStates.get((int) contact.getId(), -1);
                    if (selfDesState == -1) {
                        // First bind for this contact: the text is laid out with unlimited lines,
                        // and the pre-draw listener removes itself on its first call, so it
                        // measures the full line count once. Example: 5 lines collapse to 3 with
                        // the "全文" toggle and state 2, while 2 lines store state 1 with no toggle.
                        selfDesText.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {

                                    @Override
                                    public boolean onPreDraw() {
                                        selfDesText.getViewTreeObserver().removeOnPreDrawListener(this);
                                        int lines = selfDesText.getLineCount();
                                        if (lines > 3) {
                                            selfDesText.setMaxLines(3);
                                            selfDesMoreText.setVisibility(View.VISIBLE);
                                            selfDesMoreText.setText("全文");
                                            selfDesStates.put((int) contact.getId(), 2);
                                        } else {
                                            selfDesMoreText.setVisibility(View.GONE);
                                            selfDesStates.put((int) contact.getId(), 1);
                                        }
                                        return true;
                                    }
                                });
                        selfDesText.setMaxLines(Integer.MAX_VALUE);
                    } else if (selfDesState == 1) {
                        selfDesMoreText.setVisibility(View.GONE);
                    } else if (selfDesState == 2) {
                        selfDesText.setMaxLines(3);
                        selfDesMoreText.setVisibility(View.VISIBLE);
                        selfDesMoreText.setText("全文");
                    } else if (selfDesState == 3) {
                        selfDesText.setMaxLines(Integer.MAX_VALUE);
                        selfDesMoreText.setVisibility(View.VISIBLE);
                        selfDesMoreText.setText("收起");
                    }
                    // Toggles between collapsed (2) and expanded (3) and stores the new state for
                    // this contact. Texts of 2000 characters or more stay collapsed and show a
                    // toast instead.
                    selfDesMoreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int selfDesState = selfDesStates.get((int) contact.getId(), -1);
                            if (selfDesState == 2) {
                                Analytics.getInstance().onEvent("clk_conern_item_expand");
                                if (contact.getSelfDes().length() < 2000) {
                                    selfDesText.setMaxLines(Integer.MAX_VALUE);
                                    selfDesMoreText.setText("收起");
                                    selfDesStates.put((int) contact.getId(), 3);
                                } else {
                                    Toast.makeText(self, "超过2000字，不能展开", Toast.LENGTH_SHORT).show();
                                }
                            } else if (selfDesState == 3) {
                                selfDesText.setMaxLines(3);
                                selfDesMoreText.setText("全文");
                                selfDesStates.put((int) contact.getId(), 2);
                            }
                        }
                    });
                } else {
                    showMyLayout.setVisibility(View.VISIBLE);
                }
                // Same measure, restore and toggle steps as the own description, kept in
                // otherDesStates.
                if (StringUtil.isNotEmpty(contact.getOtherDes())) {
                    showOtherLayout.setVisibility(View.GONE);
                    showOtherContentLayout.setVisibility(View.VISIBLE);
                    otherDesText.setText(contact.getOtherDes());
                    int otherDesState = otherDesStates.get((int) contact.getId(), -1);

                    if (otherDesState == -1) {
                        otherDesText.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {

                                    @Override
                                    public boolean onPreDraw() {
                                        otherDesText.getViewTreeObserver().removeOnPreDrawListener(this);
                                        int lines = otherDesText.getLineCount();
                                        if (lines > 3) {
                                            otherDesText.setMaxLines(3);
                                            otherDesMoreText.setVisibility(View.VISIBLE);
                                            otherDesMoreText.setText("全文");
                                            otherDesStates.put((int) contact.getId(), 2);
                                        } else {
                                            otherDesMoreText.setVisibility(View.GONE);
                                            otherDesStates.put((int) contact.getId(), 1);
                                        }
                                        return true;
                                    }
                                });
                        otherDesText.setMaxLines(Integer.MAX_VALUE);
                    } else if (otherDesState == 1) {
                        otherDesMoreText.setVisibility(View.GONE);
                    } else if (otherDesState == 2) {
                        otherDesText.setMaxLines(3);
                        otherDesMoreText.setVisibility(View.VISIBLE);
                        otherDesMoreText.setText("全文");
                    } else if (otherDesState == 3) {
                        otherDesText.setMaxLines(Integer.MAX_VALUE);
                        otherDesMoreText.setVisibility(View.VISIBLE);
                        otherDesMoreText.setText("收起");
                    }
                    otherDesMoreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int otherDesState = otherDesStates.get((int) contact.getId(), -1);
                            if (otherDesState == 2) {
                                Analytics.getInstance().onEvent("clk_conern_item_expand");
                                if (contact.getOtherDes().length() < 2000) {
                                    otherDesText.setMaxLines(Integer.MAX_VALUE);
                                    otherDesMoreText.setText("收起");
                                    otherDesStates.put((int) contact.getId(), 3);
                                } else {
                                    Toast.makeText(self, "超过2000字，不能展开", Toast.LENGTH_SHORT).show();
                                }
                            } else if (otherDesState == 3) {
                                otherDesText.setMaxLines(3);
                                otherDesMoreText.setText("全文");
                                otherDesStates.put((int) contact.getId(), 2);
                            }
                        }
                    });
                } else {
                    showOtherLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Fans side of the same logic, reading getSelfDesToFans and getOtherDesToFans into
                // the same views and state maps.
                if (StringUtil.isNotEmpty(contact.getSelfDesToFans())) {
                    showMyLayout.setVisibility(View.GONE);
                    showMyContentLayout.setVisibility(View.VISIBLE);
                    selfDesText.setText(contact.getSelfDesToFans());
                    int selfDesState = selfDesStates.get((int) contact.getId(), -1);
                    if (selfDesState == -1) {
                        selfDesText.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {

                                    @Override
                                    public boolean onPreDraw() {
                                        selfDesText.getViewTreeObserver().removeOnPreDrawListener(this);
                                        int lines = selfDesText.getLineCount();
                                        if (lines > 3) {
                                            selfDesText.setMaxLines(3);
                                            selfDesMoreText.setVisibility(View.VISIBLE);
                                            selfDesMoreText.setText("全文");
                                            selfDesStates.put((int) contact.getId(), 2);
                                        } else {
                                            selfDesMoreText.setVisibility(View.GONE);
                                            selfDesStates.put((int) contact.getId(), 1);
                                        }
                                        return true;
                                    }
                                });
                        selfDesText.setMaxLines(Integer.MAX_VALUE);
                    } else if (selfDesState == 1) {
                        selfDesMoreText.setVisibility(View.GONE);
                    } else if (selfDesState == 2) {
                        selfDesText.setMaxLines(3);
                        selfDesMoreText.setVisibility(View.VISIBLE);
                        selfDesMoreText.setText("全文");
                    } else if (selfDesState == 3) {
                        selfDesText.setMaxLines(Integer.MAX_VALUE);
                        selfDesMoreText.setVisibility(View.VISIBLE);
                        selfDesMoreText.setText("收起");
                    }
                    selfDesMoreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int selfDesState = selfDesStates.get((int) contact.getId(), -1);
                            if (selfDesState == 2) {
                                Analytics.getInstance().onEvent("clk_conern_item_expand");
                                if (contact.getSelfDesToFans().length() < 2000) {
                                    selfDesText.setMaxLines(Integer.MAX_VALUE);
                                    selfDesMoreText.setText("收起");
                                    selfDesStates.put((int) contact.getId(), 3);
                                } else {
                                    Toast.makeText(self, "超过2000字，不能展开", Toast.LENGTH_SHORT).show();
                                }
                            } else if (selfDesState == 3) {
                                selfDesText.setMaxLines(3);
                                selfDesMoreText.setText("全文");
                                selfDesStates.put((int) contact.getId(), 2);
                            }
                        }
                    });
                } else {
                    showMyLayout.setVisibility(View.VISIBLE);
                }
                if (StringUtil.isNotEmpty(contact.getOtherDesToFans())) {
                    showOtherLayout.setVisibility(View.GONE);
                    showOtherContentLayout.setVisibility(View.VISIBLE);
                    otherDesText.setText(contact.getOtherDesToFans());
                    int otherDesState = otherDesStates.get((int) contact.getId(), -1);

                    if (otherDesState == -1) {
                        otherDesText.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {

                                    @Override
                                    public boolean onPreDraw() {
                                        otherDesText.getViewTreeObserver().removeOnPreDrawListener(this);
                                        int lines = otherDesText.getLineCount();
                                        if (lines > 3) {
                                            otherDesText.setMaxLines(3);
                                            otherDesMoreText.setVisibility(View.VISIBLE);
                                            otherDesMoreText.setText("全文");
                                            otherDesStates.put((int) contact.getId(), 2);
                                        } else {
                                            otherDesMoreText.setVisibility(View.GONE);
                                            otherDesStates.put((int) contact.getId(), 1);
                                        }
                                        return true;
                                    }
                                });
                        otherDesText.setMaxLines(Integer.MAX_VALUE);
                    } else if (otherDesState == 1) {
                        otherDesMoreText.setVisibility(View.GONE);
                    } else if (otherDesState == 2) {
                        otherDesText.setMaxLines(3);
                        otherDesMoreText.setVisibility(View.VISIBLE);
                        otherDesMoreText.setText("全文");
                    } else if (otherDesState == 3) {
                        otherDesText.setMaxLines(Integer.MAX_VALUE);
                        otherDesMoreText.setVisibility(View.VISIBLE);
                        otherDesMoreText.setText("收起");
                    }
                    otherDesMoreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int otherDesState = otherDesStates.get((int) contact.getId(), -1);
                            if (otherDesState == 2) {
                                Analytics.getInstance().onEvent("clk_conern_item_expand");
                                if (contact.getOtherDesToFans().length() < 2000) {
                                    otherDesText.setMaxLines(Integer.MAX_VALUE);
                                    otherDesMoreText.setText("收起");
                                    otherDesStates.put((int) contact.getId(), 3);
                                } else {
                                    Toast.makeText(self, "超过2000字，不能展开", Toast.LENGTH_SHORT).show();
                                }
                            } else if (otherDesState == 3) {
                                otherDesText.setMaxLines(3);
                                otherDesMoreText.setText("全文");
                                otherDesStates.put((int) contact.getId(), 2);
                            }
                        }
                    });
                } else {
                    showOtherLayout.setVisibility(View.VISIBLE);
                }
            }

            // The mobile row and its divider show only when mobiles are present. showCallDialog
            // later reads the number from this view.
            if (!StringUtil.isEmpty(contact.getMobiles())) {
                relationTell1Text.setText(contact.getMobiles());
                relationTellLine.setVisibility(View.VISIBLE);
                mobileLayout.setVisibility(View.VISIBLE);
            } else {
                mobileLayout.setVisibility(View.GONE);
                relationTellLine.setVisibility(View.GONE);
            }
            // The two flags still hold the values stored by the previous bind, because they are
            // copied from the contact further down. On the first bind both are 0, so both address
            // loaders run.
            if (disShowNearFeedFlag == 0) {
                loadAddressInfo();
            }
            if (disShowTempNearFeedFlag == 0) {
                loadAppointments();
            }
        }

        showLabels();
        // The friendship date is formatted as year, month and day. An empty result hides the
        // timeline and source address rows.
        if (!StringUtil.isEmpty(DateUtil.formatTimestamp(contact.getTimeBecomeFriend(), "yyyy年MM月dd日"))) {
            timeText.setText(DateUtil.formatTimestamp(contact.getTimeBecomeFriend(), "yyyy年MM月dd日"));
        } else {
            addLayout.setVisibility(View.GONE);
            sourceAddressLayout.setVisibility(View.GONE);
        }

        // The remark row shows when either the description or the image is set. The image path is
        // made absolute against ServerUrls.domainUrl.
        if (StringUtil.isEmpty(contact.getRemarkDes()) && StringUtil.isEmpty(contact.getRemarkImage())) {
            relationShowLayout.setVisibility(View.GONE);
            relationDescribeLine.setVisibility(View.GONE);
        } else {
            relationShowLayout.setVisibility(View.VISIBLE);
            relationDescribeText.setText(contact.getRemarkDes());
            ImageLoader2.getInstance().loadImage(this, relationDescribeImage, ImageUrlUtil.getFullUrl(contact.getRemarkImage(), ServerUrls.domainUrl));
            relationDescribeLine.setVisibility(View.VISIBLE);
        }
        // 地址
        if (StringUtil.isEmpty(contact.getAreaCode())) {
            addressShowLayout.setVisibility(View.VISIBLE);
            phoneShowLine.setVisibility(View.VISIBLE);
            phoneAddressText.setText("中国");
        } else {
            addressShowLayout.setVisibility(View.VISIBLE);
            phoneShowLine.setVisibility(View.VISIBLE);
            String addressStr = new RegionHelper().getAreaName(this, contact.getAreaCode());
            phoneAddressText.setText(addressStr);
        }

        // Common friend count thresholds: 0 to 3, 4 to 8, and above 8 each give their own label.
        // For example 5 gives "较少".
        String sameFriendText = contact.getSameFriendCount() <= 3 ? "极少"
                : contact.getSameFriendCount() <= 8 ? "较少" : "较多";
        phoneFriendText.setText(sameFriendText);
        String beFriendAddress = contact.getBeFriendAddress();
        if (StringUtil.isNotEmpty(beFriendAddress)) {
            // The value is split at commas. The first part is used as latitude and the second as
            // longitude, and the code expects at least two parts. A part equal to "0.0", or empty,
            // becomes 0.0.
            String[] parts = beFriendAddress.split(",");
            ArrayList<String> coordinates = new ArrayList<>(Arrays.asList(parts));
            String latitudeStr = coordinates.get(0);
            String longitudeStr = coordinates.get(1);
            double latitude = StringUtil.isNotEmpty(latitudeStr) && !latitudeStr.equals("0.0") ? Double.parseDouble(latitudeStr) : 0.0;
            double longitude = StringUtil.isNotEmpty(longitudeStr) && !longitudeStr.equals("0.0") ? Double.parseDouble(longitudeStr) : 0.0;
            GeoCodeHelper.getInstance().reverseGeocode(latitude, longitude, new GeoCodeHelper.Callback() {});
        }

        // Friend side maps the contact source codes "1" to "7", and the fans side maps fans source
        // codes "1" to "6", to a label. Any other code hides the source line.
        if (tagType == 1) {
            if (contact.getSource().equals("1")) {
                recommendText.setText("手机通讯录");
            } else if (contact.getSource().equals("2")) {
                recommendText.setText("二维码");
            } else if (contact.getSource().equals("3")) {
                recommendText.setText("群聊");
            } else if (contact.getSource().equals("4")) {
                recommendText.setText("名片");
            } else if (contact.getSource().equals("5")) {
                recommendText.setText("好友ID");
            } else if (contact.getSource().equals("6")) {
                recommendText.setText("批量邀请");
            } else if (contact.getSource().equals("7")) {
                recommendText.setText("邀请码");
            } else {
                recommendLine.setVisibility(View.GONE);
            }
        } else {
            if (contact.getFansSource().equals("1")) {
                recommendText.setText("社交ID");
            } else if (contact.getFansSource().equals("2")) {
                recommendText.setText("粉丝二维码");
            } else if (contact.getFansSource().equals("3")) {
                recommendText.setText("客厅");
            } else if (contact.getFansSource().equals("4")) {
                recommendText.setText("个人详情页关注的人数");
            } else if (contact.getFansSource().equals("5")) {
                recommendText.setText("排名榜");
            } else if (contact.getFansSource().equals("6")) {
                recommendText.setText("粉丝邀请码");
            } else {
                recommendLine.setVisibility(View.GONE);
            }
        }

        // Shows the signature for the current side, or hides the row when that side's signature is
        // empty.
        if (StringUtil.isNotEmpty(contact.getSignature()) && tagType == 1) {
            signatureLayout.setVisibility(View.VISIBLE);
            signatureText.setText(contact.getSignature());
        } else if (StringUtil.isNotEmpty(contact.getSignatureToFans()) && tagType == 2) {
            signatureLayout.setVisibility(View.VISIBLE);
            signatureText.setText(contact.getSignatureToFans());
        } else {
            signatureLayout.setVisibility(View.GONE);
        }

        if (source.equals("9527")) {
            signatureText.setText("欢迎吐槽，说出你的建议和意见");
        }

        // Copied here so openMessageSettings and the next bind see this profile's values.
        disShowFeedFlag = contact.getDisShowFeedFlag();
        disShowNearFeedFlag = contact.getDisShowNearFeedFlag();
        disShowFeelingFlag = contact.getDisShowFeelingFlag();
        noSeeFeedFlag = contact.getNoSeeFeedFlag();
        noSeeNearFeedFlag = contact.getNoSeeNearFeedFlag();
        oftenFriendFlag = contact.getOftenFriendFlag();
        disShowCardFlag = contact.getDisShowCardFlag();
        blackFlag = contact.getBlackFlag();
        disShowTempNearFeedFlag = contact.getDisShowTempNearFeedFlag();
        int noSeeTempNearFeedFlag = contact.getNoSeeTempNearFeedFlag();

        // Friend-only status icons: each icon shows when its flag is non-zero. Hiding one's feed
        // from this friend also hides the feed preview, and not seeing their nearby feed hides the
        // address area.
        if (friendFlag == 1) {
            postButton.setText("发消息");
            if (contact.getOftenFriendFlag() == 0) {
                oftenImage.setVisibility(View.GONE);
            } else {
                oftenImage.setVisibility(View.VISIBLE);
            }
            if (noSeeFeedFlag == 0) {
                noSeeHeFeedFlagImage.setVisibility(View.GONE);
            } else {
                noSeeHeFeedFlagImage.setVisibility(View.VISIBLE);
            }

            if (disShowFeedFlag == 0) {
                noSeeMeFeedFlagImage.setVisibility(View.GONE);
            } else {
                noSeeMeFeedFlagImage.setVisibility(View.VISIBLE);
                phoneBgLayout.setVisibility(View.GONE);
            }
            if (disShowActiveFlag == 0) {
                activityImage.setVisibility(View.GONE);
            } else {
                activityImage.setVisibility(View.VISIBLE);
            }
            if (contact.getNoSeeActiveFlag() == 0) {
                activityNoImage.setVisibility(View.GONE);
            } else {
                activityNoImage.setVisibility(View.VISIBLE);
            }


            if (noSeeNearFeedFlag == 0) {
                noSeeHeNearFeedFlagImage.setVisibility(View.GONE);
            } else {
                noSeeHeNearFeedFlagImage.setVisibility(View.VISIBLE);
                addressBg.setVisibility(View.GONE);
            }
            if (disShowNearFeedFlag == 0) {
                noSeeMeNearFeedFlagImage.setVisibility(View.GONE);
            } else {
                noSeeMeNearFeedFlagImage.setVisibility(View.VISIBLE);
            }
        }


        durationDay = contact.getDay();
        if (StringUtil.isNotEmpty(contact.getPrice())) {
            // The stored price is divided by 100 for display and for the payment dialog.
            price = MoneyUtils.divide(contact.getPrice(), "100");
        }
        // Chain for the send button label, first match wins: friend; unexpired fans friend on the
        // fans side; fans friend with no pending request ("添加好友" plus a send-message add-fans
        // row); fans friend with a pending request; then the request, add-friend and
        // fans-application cases below.
        if (friendFlag == 1) {
            postButton.setText("发消息");
        } else if (contact.getFansFriendFlag() == 1 && friendFlag == 0 && tagType == 2 && !isFansFriendExpired) {
            postButton.setText("发消息");
        } else if (contact.getFansFriendFlag() == 1 && friendFlag == 0 && !contact.getNewFriendFlagStr().equals("同意")) {
            postButton.setText("添加好友");
            addFansText.setText("发消息");
        } else if (contact.getFansFriendFlag() == 1 && contact.getNewFriendFlagStr().equals("同意") && !isFansFriendExpired) {
            addressBg2.setVisibility(View.VISIBLE);
            postButton.setText("通过好友请求");
            this.titleText.setText("好友申请");

            numberText.setVisibility(View.VISIBLE);
            addFansLayout.setVisibility(View.GONE);
            addAttentionButton.setVisibility(View.GONE);
            reportLayout.setVisibility(View.VISIBLE);
        } else if (!source.equals("0") && fromType != 2 || accountId == currentUserId || isFansFriendExpired) {
            // Invite flags other than 1 and 2 change the layout only when a request is pending.
            // Flags 1 and 2 show the add-friend button, and show the fans row only when an offer
            // exists.
            if (contact.getInviteFlag() != 1 && contact.getInviteFlag() != 2) {
                if (contact.getNewFriendFlagStr().equals("同意")) {
                    addressBg2.setVisibility(View.VISIBLE);
                    postButton.setText("通过好友请求");
                    this.titleText.setText("好友申请");

                    numberText.setVisibility(View.VISIBLE);
                    addFansLayout.setVisibility(View.GONE);
                    addAttentionButton.setVisibility(View.GONE);
                    reportLayout.setVisibility(View.VISIBLE);
                }
            } else {
                postButton.setText("添加好友");

                // With neither duration nor price there is no offer, so the disabled no-offer row
                // replaces the add-fans row.
                if (StringUtil.isEmpty(durationDay) && StringUtil.isEmpty(price)) {
                    addFansLayout.setVisibility(View.GONE);
                    addFansNoLayout.setVisibility(View.VISIBLE);
                    addFansNoLayout.setEnabled(false);
                } else {
                    addFansLayout.setVisibility(View.VISIBLE);
                    addFansNoLayout.setVisibility(View.GONE);
                }
                addAttentionButton.setVisibility(View.VISIBLE);
                reportLayout.setVisibility(View.GONE);
            }
        } else {
            // A passed contact whose fans invite flag is 0 turns the add-fans row into the accept
            // label, which the ll_add_fans_no case looks for.
            CloudContact applyContact = passedContact;
            if (applyContact != null && applyContact.getFansInviteFlag() == 0) {
                addFansText.setText("通过粉丝好友申请");
                this.titleText.setText("粉丝好友申请");
                addFansLayout.setVisibility(View.VISIBLE);
                attentionText.setVisibility(View.GONE);
                addAttentionButton.setVisibility(View.GONE);
                fansPriceText.setVisibility(View.GONE);
                reportLayout.setVisibility(View.VISIBLE);
            } else {
                if (StringUtil.isEmpty(durationDay) && StringUtil.isEmpty(price)) {
                    addFansLayout.setVisibility(View.GONE);
                    addFansNoLayout.setVisibility(View.VISIBLE);
                    addFansNoLayout.setEnabled(false);
                } else {
                    addFansLayout.setVisibility(View.VISIBLE);
                    addFansNoLayout.setVisibility(View.GONE);
                }

                addAttentionButton.setVisibility(View.GONE);
                reportLayout.setVisibility(View.GONE);
            }
        }
        if (source.equals("9527")) {
            signatureLayout.setVisibility(View.VISIBLE);
            postButton.setText("发消息");
            phoneAddressText.setText("中国");
        }

        // The feed preview loads only for a friend whose feed is visible to friends, who does not
        // hide their feed from the viewer and whose stranger flag is 0.
        if (contact.getfeedToFriendFlag().equals("0") && noSeeFeedFlag == 0 && feedFlag == 0 && friendFlag == 1 && contact.getFeedToStrangerFlag() == 0) {
            loadFeedPosts();
        }
        // The blacklist label comes from blackFlag, which toggleBlacklist then reads. A
        // blacklisted contact hides the home, feed and address areas.
        if (blackFlag == 0) {
            blacklistButton.setText(blacklistAddText);
            addressBg.setVisibility(View.VISIBLE);
            // The address texts are filled by loadAddressInfo and loadAppointments. When both are
            // empty, or both nearby flags are 1, the shared background is hidden.
            if (StringUtil.isEmpty(fixationAddressText.getText().toString()) && StringUtil.isEmpty(temporaryAddressText.getText().toString())) {
                addressBg.setVisibility(View.GONE);
            }
            if (noSeeNearFeedFlag == 1 && noSeeTempNearFeedFlag == 1) {
                addressBg.setVisibility(View.GONE);
            }
        } else {
            blacklistButton.setText(blacklistRemoveText);
            homeBgLayout.setVisibility(View.GONE);
            homeRecycler.setVisibility(View.GONE);
            feedRecycler.setVisibility(View.GONE);
            eyerFeedLayout.setVisibility(View.GONE);
            addressBg.setVisibility(View.GONE);
        }

        attentionNumText.setText(contact.getFollowCount() + "人");
        passiveAttentionNumText.setText(contact.getFansCount() + "人");
        onlookerNumText.setText(contact.getFollowedHomeCount() + "个");
        // Follow controls are set for other people only, and not while a fans request reads "同意".
        // followFlag 0 is not followed, 1 followed and 2 quietly followed. Both follow views get
        // the same label and style.
        if (currentUserId != accountId && !contact.getNewFansFlagStr().equals("同意")) {
            if (followFlag == 0) {// 未关注
                attentionText.setText("+关注");
                addAttentionButton.setText("+关注");
                if (friendFlag == 0 && contact.getFansFriendFlag() == 0 && homeInfo == null && source.equals("0")) {
                    this.titleText.setText("针对粉丝的陌生人");
                }
            } else if (followFlag == 1) {// 已经关注
                attentionText.setText("已关注");
                addAttentionButton.setText("已关注");
                if (friendFlag == 0 && contact.getFansFriendFlag() == 0) {
                    this.titleText.setText("针对粉丝");
                }
            } else if (followFlag == 2) {
                attentionText.setText("已悄悄关注");
                addAttentionButton.setText("已悄悄关注");
                if (friendFlag == 0 && contact.getFansFriendFlag() == 0) {
                    this.titleText.setText("针对粉丝");
                }
            }

            if (followFlag == 1 || followFlag == 2) {// 已经关注或者悄悄关注
                attentionText.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
                attentionText.setBackgroundResource(R.drawable.bg_btn_details_attention);
                addAttentionButton.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
                addAttentionButton.setBackgroundResource(R.drawable.bg_btn_details_attention);
            } else {
                attentionText.setTextColor(getResources().getColor(R.color.white));
                attentionText.setBackgroundResource(R.drawable.bg_btn_details_send);
                addAttentionButton.setTextColor(getResources().getColor(R.color.white));
                addAttentionButton.setBackgroundResource(R.drawable.bg_btn_details_send);
            }
        }

        // Rebuilt from the raw arrays on every bind. The lists are cleared first, so they never
        // hold entries from an earlier profile.
        if (followedHomeArray != null) {
            homeInfoList.clear();
            for (int i = 0; i < followedHomeArray.length(); i++) {
                AldeRioInfo homeInfo = new AldeRioInfo(followedHomeArray.optJSONObject(i));
                homeInfoList.add(homeInfo);
            }
        }
        if (sameGuestArray != null) {
            sameGroupInfoList.clear();
            for (int i = 0; i < sameGuestArray.length(); i++) {
                AldeRioInfo info = new AldeRioInfo(sameGuestArray.optJSONObject(i));
                // Only groups with privacy 1 are counted, and the count label is updated inside
                // the loop. With 3 groups of which 2 have privacy 1 it ends at "2个"; with a
                // missing array it reads "0个".
                if (info.getPrivacy() == 1) {
                    sameGroupInfoList.add(info);
                    phoneGroupText.setText(sameGroupInfoList.size() + "个");
                }
            }
        }else {
            phoneGroupText.setText("0个");
        }

        // The long-press copy menus are set again on each bind and replace the previous listener.
        // Item id 3 copies the name, friend ID, account id or real name through ClipboardUtil.
        nameText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ActionMenu.PopupMenuBuilder menuBuilder = ActionMenu.create(nameText);
                menuBuilder.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setAnchorView(nameText).setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                    @Override
                    public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
                        switch (item.getId()) {
                            case 3:
                                if (StringUtil.isNotEmpty(contact.getName())) {
                                    ClipboardUtil.copyToClipboard(self, contact.getName());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                menuBuilder.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                menuBuilder.show();
                return true;
            }
        });
        numberText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ActionMenu.PopupMenuBuilder menuBuilder = ActionMenu.create(numberText);
                menuBuilder.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setAnchorView(numberText).setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                    @Override
                    public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
                        switch (item.getId()) {
                            case 3:
                                if (StringUtil.isNotEmpty(contact.getSocialId())) {
                                    ClipboardUtil.copyToClipboard(self, contact.getSocialId());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                menuBuilder.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                menuBuilder.show();
                return true;
            }
        });
        socialIdText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ActionMenu.PopupMenuBuilder menuBuilder = ActionMenu.create(socialIdText);
                menuBuilder.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setAnchorView(socialIdText).setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                    @Override
                    public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
                        switch (item.getId()) {
                            case 3:
                                if (StringUtil.isNotEmpty(contact.getAccountId() + "")) {
                                    ClipboardUtil.copyToClipboard(self, contact.getAccountId() + "");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                menuBuilder.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                menuBuilder.show();
                return true;
            }
        });
        nicknameText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ActionMenu.PopupMenuBuilder menuBuilder = ActionMenu.create(nicknameText);
                menuBuilder.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setAnchorView(nicknameText).setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                    @Override
                    public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
                        switch (item.getId()) {
                            case 3:
                                if (StringUtil.isNotEmpty(contact.getRealName())) {
                                    ClipboardUtil.copyToClipboard(self, contact.getRealName());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                menuBuilder.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                menuBuilder.show();
                return true;
            }
        });

        // Price section. Friends hide it; one's own profile shows one's offer; account 9527 hides
        // it; no offer hides it; otherwise both price texts show the offer.
        if (tagType == 1 && friendFlag == 1) {
            allowFansLayout.setVisibility(View.GONE);
        } else if (currentUserId == accountId) {
            nicknameText.setVisibility(View.GONE);
            if (tagType == 1) {
                numberText.setVisibility(View.VISIBLE);
            } else {
                numberText.setVisibility(View.GONE);
            }
            // A price of "-1" or "-1.00" is shown and stored as 0.
            if ("-1.00".equals(price) || "-1".equals(price)) {
                price = "0";
                contact.setPrice("0");
            }
            // 是否设置了粉丝报价
            if ("1".equals(durationDay)) {
                // Duration "1" shows as 24 hours; "long" or "-1" shows as permanent; no duration
                // and no price give "0联兮豆(0天)"; any other value counts as days. Example: price 5
                // with duration "7" shows "5联兮豆(7天)".
                myFansPriceText.setText(price + "联兮豆(24小时)");
            } else if (!"long".equals(durationDay) && !"-1".equals(durationDay)) {
                if (StringUtil.isEmpty(durationDay) && StringUtil.isEmpty(price)) {
                    myFansPriceText.setText("0联兮豆(0天)");
                } else {
                    myFansPriceText.setText(price + "联兮豆(" + durationDay + "天)");
                }
            } else {
                myFansPriceText.setText(price + "联兮豆(永久)");
            }
        } else if (accountId == 9527L) {
            allowFansLayout.setVisibility(View.GONE);
            addFansNoLayout.setVisibility(View.GONE);
            addAttentionButton.setVisibility(View.GONE);
        } else if (StringUtil.isEmpty(durationDay) && StringUtil.isEmpty(price)) {
            allowFansLayout.setVisibility(View.GONE);
        } else {
            addFansNoLayout.setVisibility(View.GONE);
            // The separate price text is hidden when the add-fans row already reads "发消息" or the
            // accept label.
            if (!addFansText.getText().toString().equals("发消息") && !addFansText.getText().toString().equals("通过粉丝好友申请")) {
                fansPriceText.setVisibility(View.VISIBLE);
            } else {
                fansPriceText.setVisibility(View.GONE);
            }
            allowFansLayout.setVisibility(View.VISIBLE);
            if (price.equals("-1.00") || price.equals("-1")) {
                price = "0";
                contact.setPrice("0");
            }
            if (durationDay.equals("1")) {
                otherFansPriceText.setText(price + "联兮豆(24小时)");
                fansPriceText.setText(price + "联兮豆(24小时)");
            } else if (!durationDay.equals("long") && !durationDay.equals("-1")) {
                if (durationDay.equals("") && price.equals("")) {
                    otherFansPriceText.setText("0联兮豆(0天)");
                    fansPriceText.setText("0联兮豆(0天)");
                } else {
                    otherFansPriceText.setText(price + "联兮豆(" + durationDay + "天)");
                    fansPriceText.setText(price + "联兮豆(" + durationDay + "天)");
                }
            } else {
                otherFansPriceText.setText(price + "联兮豆(永久)");
                fansPriceText.setText(price + "联兮豆(永久)");
            }
        }
    }

    /**
     * Finds the follow, fans and feed views and builds the horizontal feed and home strips with
     * their click handling. initViews calls it, and these fields must exist before the first
     * profile response.
     */
    public void initFeedAndHomeLists() {
        LinearLayout eyerLayout = (LinearLayout) findViewById(R.id.act_details_eyer);
        quietlyAttentionText = (TextView) findViewById(R.id.btn_quietly_attention);
        eyerAttentionText = (TextView) findViewById(R.id.act_details_eyer_attention_text);
        LinearLayout eyerFansLayout = (LinearLayout) findViewById(R.id.act_details_eyer_fans_bg);
        eyerFansText = (TextView) findViewById(R.id.act_details_eyer_fans_text);
        feedRecycler = (RecyclerView) findViewById(R.id.recyclerView_friendfeed);
        eyerFeedLayout = (LinearLayout) findViewById(R.id.act_details_eyer_personfeed);
        feedList = new ArrayList<>();
        feedAdapter = new FriendDetailsPersonFeedAdapter(feedList);
        LinearLayoutManager apartmentRecyclerlLinear = new LinearLayoutManager(this);
        apartmentRecyclerlLinear
                .setOrientation(RecyclerView.HORIZONTAL);
        feedRecycler.setLayoutManager(apartmentRecyclerlLinear);
        feedRecycler.setAdapter(feedAdapter);

        homeBgLayout = (LinearLayout) findViewById(R.id.act_details_eyer_homebg);
        homeRecycler = (RecyclerView) findViewById(R.id.recyclerView_friendhome);
        homeList = new ArrayList<>();
        homeAdapter = new FriendDetailsPersonHomeAdapter(homeList);
        LinearLayoutManager homeLayoutManager = new LinearLayoutManager(this);
        homeLayoutManager
                .setOrientation(RecyclerView.HORIZONTAL);
        homeRecycler.setLayoutManager(homeLayoutManager);
        homeRecycler.setAdapter(homeAdapter);
        homeBgLayout.setOnClickListener(this);
        eyerAttentionText.setOnClickListener(this);
        eyerFansText.setOnClickListener(this);
        quietlyAttentionText.setOnClickListener(this);
        eyerFeedLayout.setOnClickListener(this);
        // A feed item opens the video player, choosing the video path by payment state.
        feedAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AldeRioPostInfo info = feedList.get(position);
                ArrayList<MediaResource> mediaList = info.getMediaList();
                MediaResource resource;
                if (mediaList != null && info.getMediaList().size() > 0) {
                    resource = info.getMediaList().get(0);
                    // only video posts are opened here
                    if (resource.getFileType() != 5 && resource.getFileType() != 4) {
                        // A first media item that is not type 4 or 5 hides the feed strip instead
                        // of opening anything.
                        if (feedRecycler.getVisibility() == View.VISIBLE) {
                            feedRecycler.setVisibility(View.GONE);
                        }
                        return;
                    }
                } else {
                    resource = null;
                }
                Analytics.getInstance().onEvent("clk_concern_item_video");
                // Paid, previewable, unbought videos from someone else play the first media path.
                // Every other case plays the second media path when there is one, else the first.
                // The cover always comes from the first item.
                if (info.getPrice() > 0.0 && info.getSeeMp4() > 0.0 && !info.isBuyFlag()
                        && info.getSender().getAccountId() != BaseApplication.getInstance().getUserId()) {
                    String videoUrl = ImageUrlUtil.getFullUrl(resource.getFilePath(), ServerUrls.domainUrl);
                    ActivityNavigator.openVideoPlayer(FriendDetailsActivity.this, ImageUrlUtil.getFullUrl(videoUrl, ServerUrls.domainUrl),
                            ImageUrlUtil.getFullUrl(resource.getFileImagePath(), ServerUrls.domainUrl), info.getTitle());
                } else {
                    String videoUrl = info.getMediaList().size() > 1
                            ? ImageUrlUtil.getFullUrl(info.getMediaList().get(1).getFilePath(), ServerUrls.domainUrl)
                            : ImageUrlUtil.getFullUrl(resource.getFilePath(), ServerUrls.domainUrl);
                    ActivityNavigator.openVideoPlayer(FriendDetailsActivity.this, ImageUrlUtil.getFullUrl(videoUrl, ServerUrls.domainUrl),
                            ImageUrlUtil.getFullUrl(resource.getFileImagePath(), ServerUrls.domainUrl), info.getTitle());
                }
            }
        });
        // A home item opens that home by id through WatchRoomEntry.
        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                WatchRoomEntry.openHome(self, homeList.get(position).getId(), null);
            }
        });
    }

    /**
     * Opens the per-friend message settings with the flags copied in bindContactData, sent as
     * strings, except friendFlag and disShowActiveFlag, which are sent as ints. It also sends the
     * contact, the source and tagType under "tagFriend", and it needs a loaded contact.
     */
    public void openMessageSettings() {
        intent = new Intent(FriendDetailsActivity.this, FriendMessageSettingActivity.class);
        intent.putExtra("accoutId", accountId);
        intent.putExtra("disShowFeedFlag", disShowFeedFlag + "");
        intent.putExtra("disShowNearFeedFlag", disShowNearFeedFlag + "");
        intent.putExtra("disShowFeelingFlag", disShowFeelingFlag + "");
        intent.putExtra("noSeeFeedFlag", noSeeFeedFlag + "");
        intent.putExtra("noSeeNearFeedFlag", noSeeNearFeedFlag + "");
        intent.putExtra("oftenFriendFlag", oftenFriendFlag + "");
        intent.putExtra("disShowCardFlag", disShowCardFlag + "");
        intent.putExtra("blackFlag", blackFlag + "");
        intent.putExtra("name", contact.getNickname());
        intent.putExtra("mobiles", contact.getMobiles());
        intent.putExtra("remarkImage", contact.getRemarkImage());
        intent.putExtra("remarkDes", contact.getRemarkDes());
        intent.putExtra("friendFlag", friendFlag);
        intent.putExtra("disShowActiveFlag", disShowActiveFlag);
        intent.putExtra("noSeeActiveFlag", contact.getNoSeeActiveFlag() + "");

        intent.putExtra("cloudContact", contact);
        intent.putExtra("state", state);
        intent.putExtra("source", source);
        intent.putExtra("tagFriend",tagType);
        startActivity(intent);
    }
}
