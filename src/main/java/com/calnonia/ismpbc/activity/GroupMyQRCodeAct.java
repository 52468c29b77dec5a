/*
 * Renders an invite QR code for currentContact and lists new friend requests when fromType is 1,
 * or otherwise fans whose source starts with "2", in a pull-to-refresh list. The code encodes the
 * URL from buildQrUrl, which carries the contact id and last reset time, so resetQrCode changes
 * the URL and redraws the image. The share menu opens on a long press of the code or the top bar's
 * right button. From it the user can save a snapshot of the code area, reset the code, or forward
 * the snapshot as an IM image, either directly or through SelectTransmitTargetAct and
 * onActivityResult with request 102. contactList is shared with whichever adapter initData
 * creates, and loadContacts refills it in place, also when an update Intent arrives on the event
 * bus. bindViews must run before initData, which sets currentContact and the adapter before
 * initHeader needs them.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.location.LocationHelper;
import app.share.ShareMenuDialog;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.BaseQuickAdapterWithSwipeLayout;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.util.BitmapSaver;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import message.MessageSender;
import com.calnonia.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMyQRCodeAct extends BaseActivity implements View.OnClickListener {
    private Topbar topbar;
    private CloudContact currentContact;
    private LinearLayout qrContainer;
    private ImageView headImage;
    private TextView nameView;
    private TextView addressView;
    private ImageView qrImage;
    private TextView scanView;
    private TextView hintView;
    private TextView friendApplyView;
    /**
     * Bitmap drawn for the current URL; it is replaced whenever the code is regenerated.
     */
    private Bitmap qrBitmap;
    /**
     * Pixel edge of the square code, set in initHeader from 180dp; resetQrCode reuses it, so
     * initHeader must have run first.
     */
    private int qrSize;
    private RecyclerView recyclerView;
    private SpringView springView;
    private NewFriendListAdapter friendAdapter;
    /**
     * Adapter used when fromType is not 1; only one of the two adapters is created per initData
     * call, and both are built over contactList.
     */
    private NewFansListAct.NewFriendListAdapter fansAdapter;
    /**
     * Backing list handed to the adapter; loadContacts clears and refills it in place, so the
     * adapter sees new rows without being replaced.
     */
    private ArrayList<CloudContact> contactList = new ArrayList<>();
    /**
     * 1 selects the friend list and friend invite URL, 2 the fans list and fans URL; any other
     * value still loads fans but builds a URL without timestamp or regCode. Only onNewIntent
     * changes it, from the "from" extra with default 1.
     */
    private int fromType = 1;
    private TextView sortTextView;
    private ImageView sortIcon;
    /**
     * 0 keeps the server's order; 1 sorts the fans list by likes after each load. Only the sort
     * dialog sets it.
     */
    private int sortMode = 0;
    /**
     * Created on the first sortByLikes call and reused afterwards.
     */
    private Comparator<CloudContact> likeComparator;
    private ShareMenuDialog sharePopup;
    private ShareContent shareContent;

    /**
     * Fetches the list that matches fromType, replaces contactList's contents and notifies the
     * matching adapter. springView.onFinishFreshAndLoad runs on both success and failure, so the
     * pull header always closes.
     */
    private void loadContacts() {
        if (fromType == 1) {
            AldeRioApi.getNewFriendList(new RoomApi.ToastFailureCallback() {
                @Override
                public void onFailure(Object o, String msg) {
                    // Keeps the base failure handling, then closes the refresh header.
                    super.onFailure(o, msg);
                    springView.onFinishFreshAndLoad();
                }

                @Override
                public void onSuccess(Object o, JSONObject jsonObject) {
                    JSONArray ja = jsonObject.optJSONArray("list");
                    // Cleared before parsing, so a reply with no or an empty "list" array leaves
                    // the list empty rather than stale.
                    contactList.clear();
                    if (ja != null && ja.length() > 0) {
                        for (int i = 0; i < ja.length(); i++) {
                            // The try is per item, so one malformed entry is logged and skipped
                            // while the rest are still added.
                            try {
                                CloudContact cloudContact = CloudContact.toCloudContact(ja.getJSONObject(i), "profileSimple");
                                contactList.add(cloudContact);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Notified after the whole loop, so the list redraws once per load rather than
                    // once per row.
                    friendAdapter.notifyDataSetChanged();
                    springView.onFinishFreshAndLoad();
                }
            });
        } else {
            AldeRioApi.getNewFansList(new RoomApi.ToastFailureCallback() {
                @Override
                public void onFailure(Object o, String msg) {
                    super.onFailure(o, msg);
                    springView.onFinishFreshAndLoad();
                }

                @Override
                public void onSuccess(Object o, JSONObject jsonObject) {
                    JSONArray ja = jsonObject.optJSONArray("list");
                    // The same clear-then-parse scheme as the friend branch, so an empty reply
                    // empties the fans list.
                    contactList.clear();
                    if (ja != null && ja.length() > 0) {
                        for (int i = 0; i < ja.length(); i++) {
                            try {
                                CloudContact cloudContact = CloudContact.toCloudContact(ja.getJSONObject(i), "profileSimple");
                                // Only fans whose source starts with "2" are kept; for example
                                // "2x" is added and "1x" is dropped. Any exception here, including
                                // a missing source, is caught below and that fan is skipped.
                                if (cloudContact.getFansSource().startsWith("2")) {
                                    contactList.add(cloudContact);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Sorting happens after filtering and before the notify, so the adapter draws
                    // the sorted order; with sortMode 0 the server order stays.
                    if (sortMode == 1) {
                        sortByLikes();
                    }
                    fansAdapter.notifyDataSetChanged();
                    springView.onFinishFreshAndLoad();
                }
            });
        }
    }

    /**
     * 生成二维码URL地址
     * fromType 1：扫好友 2：扫粉丝
     */
    private String buildQrUrl(long timestamp) {
        // The URL carries resetQRCodeTime, so a new timestamp yields a different code. Example:
        // fromType 1, id 42, timestamp 1000 gives hostUrl +
        // "/fanrenlian/invite-friends/friends.html?showAccountId=42&resetQRCodeTime=1000&inviteType=1&regCode="
        // + regCode. The last branch carries neither time nor regCode.
        String regCode = SharedPrefUtils.getStringPrefOrDefault(self, "REG_CODE_NAME", "REG_CODE", "");
        String qrUrl;
        // Reads currentContact, so it may only be called after initData has assigned it.
        if (fromType == 1) {
            // 扫好友
            qrUrl = ServerUrls.hostUrl + "/fanrenlian/invite-friends/friends.html?showAccountId="
                + currentContact.getId() + "&resetQRCodeTime=" + timestamp
                + "&inviteType=1&regCode=" + regCode;
        } else if (fromType == 2) {
            // 扫粉丝
            qrUrl = ServerUrls.hostUrl + "/fanrenlian/invite-friends/fans.html?showAccountId="
                + currentContact.getId() + "&resetQRCodeTime=" + timestamp
                + "&inviteType=2&regCode=" + regCode;
        } else {
            // 其他
            qrUrl = ServerUrls.hostUrl + "/fanrenlian/invite-friends/fans.html?showAccountId="
                + currentContact.getId();
        }
        return qrUrl;
    }

    /**
     * Looks up the top bar, list and refresh layout, and clears the unread counter that matches
     * fromType. It must run before initData, which configures these views.
     */
    private void bindViews() {
        topbar = (Topbar) findView(R.id.topbar);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        if (fromType == 1) {
            QuanAssistantController.getInstance().clearUnread(210002);
        } else {
            QuanAssistantController.getInstance().clearFansUnread();
        }
    }

    /**
     * Builds an image message (fileType 1) pointing at the saved snapshot, with no recipient
     * (toAccount 0, topic 0) and the record's creation time as its date. It is queued in
     * ImMessageManager, and the real target is chosen later in SelectTransmitTargetAct.
     */
    private IM buildForwardMessage(MyRecord forwardRecord, int messageId) {
        IM message = new IM();
        message.setId(messageId);
        message.setStatus(0);
        message.setAccountId(BaseApplication.getInstance().getUserId());
        message.setFromAccount(BaseApplication.getInstance().getUserId());
        message.setToAccount(0);
        message.setDate(forwardRecord.getCreateTime());
        message.setTopicId(0);
        message.setType(0);
        message.setFileType(1);
        message.setFilePath(forwardRecord.getForwardPath());
        return message;
    }

    /**
     * Asks the server for a new reset time; the waiting tip is dismissed on both failure and
     * success.
     */
    private void resetQrCode() {
        showWaiting();
        AldeRioApi.resetQRCode(new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String msg) {
                dismissTipDelayed();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                // A reply without "resetQRCodeTime" counts as a failure and leaves the stored time
                // and the shown code unchanged.
                if (jsonObject.has("resetQRCodeTime")) {
                    long timestamp = jsonObject.optLong("resetQRCodeTime");
                    // The time is stored on currentContact before redrawing, so later buildQrUrl
                    // calls, as in showShareDialog, use the new URL; updateContactAsync persists
                    // it.
                    currentContact.setResetQRCodeTime(timestamp);
                    BaseApplication.getInstance().updateContactAsync(currentContact);
                    // 重置成功后，重新生成二维码
                    try {
                        // Regenerated at the same qrSize with the new timestamp, so the encoded
                        // URL differs from every earlier one. Encoding errors are only logged.
                        qrBitmap = CaptureActivityDeprecated.createQRCode(buildQrUrl(timestamp),
                            qrSize, qrSize);
                        qrImage.setImageBitmap(qrBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showToast("重置二维码成功");
                } else {
                    showToast("重置二维码失败，请重新重置");
                }
                dismissTipDelayed();
            }
        });
    }

    /**
     * Inflates the header layout, fills avatar, name, gender icon and address, draws the code, and
     * wires the sort label, the scan label and the long press. It needs currentContact, and
     * friendAdapter when fromType is 1, both set earlier in initData.
     */
    private void initHeader() {
        View sortPart = View.inflate(self, R.layout.header_my_qrcode, null);
        qrContainer = (LinearLayout) sortPart.findViewById(R.id.ll_zxing);
        headImage = (ImageView) sortPart.findViewById(R.id.iv_head);
        nameView = (TextView) sortPart.findViewById(R.id.tv_name);
        addressView = (TextView) sortPart.findViewById(R.id.tv_address);
        qrImage = (ImageView) sortPart.findViewById(R.id.iv_qrcode);
        scanView = (TextView) sortPart.findViewById(R.id.tv_scan);
        friendApplyView = (TextView) sortPart.findViewById(R.id.tv_friend_apply);
        hintView = (TextView) sortPart.findViewById(R.id.tv_hint);
        sortTextView = (TextView) sortPart.findViewById(R.id.tv_show_timeorbelike);
        sortIcon = (ImageView) sortPart.findViewById(R.id.iv_show_timeorbelike);
        sortTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        ImageLoader2.getInstance().loadImage(self, headImage, currentContact.getLogo());
        nameView.setText(currentContact.getName());
        // 1 adds the boy icon and 2 the girl icon; any other value leaves the name without an
        // icon.
        if (currentContact.getGender() == 1) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.icon_public_gender_boy, 0);
        } else if (currentContact.getGender() == 2) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.icon_public_gender_girl, 0);
        }
        if (StringUtil.isNotEmpty(currentContact.getAddress())) {
            // Addresses longer than five characters are cut to the first five; a seven-character
            // address shows its first five, one of five or fewer shows whole. An empty address
            // hides the view.
            if (currentContact.getAddress().length() > 5) {
                String contactAddress = currentContact.getAddress();
                String address = contactAddress.substring(0, 5);
                addressView.setText(address);
            } else {
                addressView.setText(currentContact.getAddress());
            }
            addressView.setVisibility(View.VISIBLE);
        } else {
            addressView.setVisibility(View.GONE);
        }
        // The same pixel value sizes both the ImageView and the bitmap, so the code is drawn
        // without scaling.
        qrSize = ScreenUtil.dp2px(self, 180.0F);
        qrImage.setLayoutParams(new LinearLayout.LayoutParams(qrSize, qrSize));
        try {
            // Uses the stored reset time, so the code matches the last successful reset.
            qrBitmap = CaptureActivityDeprecated.createQRCode(buildQrUrl(currentContact.getResetQRCodeTime()),
                qrSize, qrSize);
            qrImage.setImageBitmap(qrBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The activity's onClick handles this label by its id.
        scanView.setOnClickListener(this);
        // 来源于扫好友二维码
        if (fromType == 1) {
            topbar.setTitle("我的二维码");
            hintView.setText("扫一扫二维码，加我为" + getResources().getString(R.string.app_name) + "好友");
            friendApplyView.setText("新的好友申请");
            friendAdapter.addHeaderView(sortPart);
            sortTextView.setVisibility(View.GONE);
            sortIcon.setVisibility(View.GONE);
        }
        // 绑定长按事件
        qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showShareDialog();
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });
    }

    /**
     * Position 0 sets time mode and position 1 sets likes mode. Either one reloads the list, and
     * the sort is applied in the fans branch of loadContacts; other positions do nothing.
     */
    private void showSortDialog() {
        String[] items = new String[]{"时间", "点赞数"};
        ListMenuDialog listDialog = new ListMenuDialog(self, items, false);
        listDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int pos) {
                switch (pos) {
                    case 0:
                        sortTextView.setText("时间");
                        sortMode = 0;
                        loadContacts();
                        break;
                    case 1:
                        sortTextView.setText("点赞数");
                        sortMode = 1;
                        loadContacts();
                        break;
                }
            }
        });
        listDialog.showAtBottom();
    }

    /**
     * Asks for confirmation before resetQrCode; cancel only dismisses the dialog.
     */
    private void showResetDialog() {
        EditDialog.DialogBuilder dialogBuilder = new EditDialog.DialogBuilder(self)
            .setTitle("是否重置二维码")
            .setMessage("重置后你将会获得新的二维码，而此前的二维码均将会失效")
            .setOkTextColor(R.color.blackzi)
            .setOkButton("重置二维码", new EditDialog.DialogBuilder.OnButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View view) {
                    resetQrCode();
                }
            })
            .setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View view) {
                    dialog.dismiss();
                }
            });
        EditDialog editDialog = dialogBuilder.create();
        editDialog.show();
    }

    /**
     * Builds a type-82 ShareContent from a snapshot of qrContainer, saved to a file for picUrl,
     * with both URLs from buildQrUrl at the current reset time. It then attaches three listeners:
     * contact picked, menu action and more-share. myRecord is shared by these listeners and is
     * rewritten each time one forwards.
     */
    private void showShareDialog() {
        final MyRecord myRecord = new MyRecord();
        myRecord.setType(82);
        shareContent = new ShareContent();
        shareContent.setHttpImg(true);
        shareContent.setQQOnlyImg(false);
        // qrContainer is drawn to a bitmap as shown now; the other share paths take their own
        // fresh captures.
        Bitmap bitmap = BitmapSaver.captureViewBitmap(qrContainer);
        String path = BitmapSaver.saveQrCodeImage(self, bitmap, false);
        shareContent.setType(82);
        shareContent.setContent(currentContact.getName() + "邀请你加入星桥");
        shareContent.setTitle(currentContact.getName() + "的邀请码");
        shareContent.setPicUrl(path);
        // A second capture gives setImage its own bitmap, separate from the one saved for picUrl.
        shareContent.setImage(BitmapSaver.captureViewBitmap(qrContainer));
        // 被邀请人扫描扫好友或扫粉丝二维码时带回邀请人信息
        shareContent.setWxUrl(buildQrUrl(currentContact.getResetQRCodeTime()));
        shareContent.setUrl(buildQrUrl(currentContact.getResetQRCodeTime()));

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            builder.detectFileUriExposure();
        sharePopup = new ShareMenuDialog(self, shareContent, 5, 14, 1, 1);
        sharePopup.setContactListener(new ShareMenuDialog.ContactSelectListener() {
            @Override
            public void onContactSelected(long accountId, int talkChannel) {
                // Account 0 means no recipient was picked. The snapshot is then queued as the only
                // message to forward, and the target picker opens with request 102, which
                // onActivityResult answers. Any other account gets the image directly, with group
                // 0 and privacy -1.
                if (accountId == 0) {
                    myRecord.setType(2);
                    myRecord.setForwardPath(
                        BitmapSaver.saveBitmap(self, BitmapSaver.captureViewBitmap(qrContainer)));
                    myRecord.setCreateTime(System.currentTimeMillis());
                    // Cleared first, so the picker forwards only this image and no earlier queued
                    // messages.
                    ImMessageManager.getInstance().clearMessages();
                    ImMessageManager.getInstance().setShowAll(true);
                    ImMessageManager.getInstance().setAllowAllFileTypes(true);
                    ImMessageManager.getInstance().addMessage(buildForwardMessage(myRecord, 0));
                    Intent intent = new Intent(self, SelectTransmitTargetAct.class);
                    IntentUtil.startActivityForResult(self, intent, 102);
                } else {
                    sendImMessage(accountId, 0, -1, talkChannel);
                }
            }
        });
        sharePopup.setMenuListener(new ShareMenuDialog.MenuActionListener() {
            @Override
            public void onMenuAction(int action) {
                // Action 1 saves the snapshot and toasts its path or a failure; action 5 opens the
                // reset confirmation; any other action is ignored.
                switch (action) {
                    case 1:
                        Bitmap bitmap = BitmapSaver.captureViewBitmap(qrContainer);
                        String path = BitmapSaver.saveBitmap(self, bitmap);
                        if (StringUtil.isNotEmpty(path)) {
                            showToast("二维码保存在:" + path);
                        } else {
                            showToast("保存失败，请重新保存");
                        }
                        break;
                    case 5:
                        showResetDialog();
                        break;
                }
            }
        });
        sharePopup.setMoreListener(new ShareMenuDialog.MoreShareListener() {
            @Override
            public void onMoreShare(int type) {
                switch (type) {
                    case 0:// 转发给好友
                        try {
                            // Forwarding writes the snapshot to storage, so without write
                            // permission it requests it and returns without forwarding.
                            if (!hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                                requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                                ToastUtil.showToast("需要读写权限");
                                return;
                            }
                            myRecord.setType(2);
                            myRecord.setForwardPath(BitmapSaver.saveBitmap(self, BitmapSaver.captureViewBitmap(qrContainer)));
                            myRecord.setCreateTime(System.currentTimeMillis());
                            ImMessageManager.getInstance().clearMessages();
                            ImMessageManager.getInstance().setShowAll(true);
                            ImMessageManager.getInstance().setAllowAllFileTypes(true);
                            // These steps repeat the account-0 path above, so both routes queue
                            // the same kind of message.
                            ImMessageManager.getInstance().addMessage(buildForwardMessage(myRecord, 0));
                            Intent intent = new Intent(self, SelectTransmitTargetAct.class);
                            IntentUtil.startActivityForResult(self, intent, 102);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.show("数据异常");
                        }
                        // The return sits inside case 0; other types fall through the switch and
                        // do nothing.
                        return;
                }
            }
        });
        sharePopup.showMenu();
    }

    /**
     * Sorts contactList in place by getBeLikeNum, highest first; for example likes 3, 10, 7 become
     * 10, 7, 3. Ties return 0, and Collections.sort is stable, so equal counts keep their server
     * order.
     */
    private void sortByLikes() {
        if (likeComparator == null) {
            likeComparator = new Comparator<CloudContact>() {
                @Override
                public int compare(CloudContact lhs, CloudContact rhs) {
                    if (lhs.getBeLikeNum() < rhs.getBeLikeNum()) {
                        return 1;
                    } else if (lhs.getBeLikeNum() > rhs.getBeLikeNum()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };
        }
        Collections.sort(contactList, likeComparator);
    }

    /**
     * Captures a fresh snapshot, saves it and sends it as an image message (fileType 1) to an
     * account or a group. talkChannel is stored through setShowFlagNew.
     */
    private void sendImMessage(long toAccountId, long toGroupId, int privacy, int talkChannel) {
        IM message = new IM();
        message.setDate(System.currentTimeMillis());
        message.setStatus(0);
        message.setAccountId(BaseApplication.getInstance().getUserId());
        message.setFromAccount(BaseApplication.getInstance().getUserId());
        message.setToAccount(toAccountId);
        message.setImGroupId(toGroupId);
        message.setShowFlagNew(talkChannel);
        message.setFileType(1);
        message.setFilePath(BitmapSaver.saveBitmap(self, BitmapSaver.captureViewBitmap(qrContainer)));
        // The thread is looked up or created from the message's fields, so it must come after the
        // sender, recipient and group fields are set and before send.
        long groupId = ImThreadManager.getOrCreateThreadId(self, message, 0);
        message.setGroupId(groupId);
        MessageSender.getInstance().send(self, 6, message);
        // The toast appears right after send is called, without waiting for a delivery result.
        ToastHelper.show("已转发");
    }

    /**
     * Loads currentContact, sets the top bar (right button shares, back finishes), configures the
     * refresh layout, and creates the adapter for fromType over contactList. It then builds the
     * header and starts the first load, which must follow adapter creation because initHeader and
     * loadContacts both use it.
     */
    private void initData() {
        currentContact = GroupApplication.getInstance2().getContact2();
        topbar.setTitleAndButtons("", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                showShareDialog();
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
        recyclerView.setHasFixedSize(true);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.TOP);
        // 列表更新动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        springView.setHeader(new SpringHeaderView(self));
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        if (fromType == 1) {
            friendAdapter = new NewFriendListAdapter(contactList, self);
            recyclerView.setAdapter(friendAdapter);
        } else {
            fansAdapter = new NewFansListAct.NewFriendListAdapter(contactList, self);
            recyclerView.setAdapter(fansAdapter);
        }
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh simply repeats the full load.
                loadContacts();
            }

            // Empty: the whole list comes in one request, with no paging.
            @Override
            public void onLoadMore() {

            }
        });
        initHeader();
        loadContacts();
    }

    /**
     * Registers for the event bus so onEventMainThread gets update Intents; onActivityDestroyed
     * unregisters it.
     */
    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    /**
     * The passed view is not used; the views are looked up through findView, then the data is set
     * up.
     */
    @Override
    protected void bindViews(View view) {
        bindViews();
        initData();
    }

    /**
     * When every requested permission is granted, saves a snapshot and toasts its path or a
     * failure. If the request was 10099 from the scan label, it also opens the scanner. It always
     * returns true.
     */
    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions,
                                       boolean[] results) {
        super.onPermissionsResult(requestCode, permissions, results);
        if (hasAllPermissions(results)) {
            // 二维码保存
            Bitmap bitmap = BitmapSaver.captureViewBitmap(qrContainer);
            String path = BitmapSaver.saveBitmap(self, bitmap);
            if (StringUtil.isNotEmpty(path)) {
                showToast("二维码保存在:" + path);
            } else {
                showToast("保存失败，请重新保存");
            }
            // 扫码
            if (requestCode == 10099) {
                WidgetUtil.openQrScanner(self);
            }
        }
        return true;
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Request 102 is the forward picker started from the share menu. The extras toAccountId,
     * roomId, privacy and talkChannel fall back to -1, -1, -1 and 0, and a picker that returns no
     * data sends nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && data != null) {
            sendImMessage(data.getLongExtra("toAccountId", -1),
                data.getLongExtra("roomId", -1),
                data.getIntExtra("privacy", -1),
                data.getIntExtra("talkChannel", 0));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the scan label is handled: it asks for the camera with code 10099, and
        // onPermissionsResult opens the scanner once the permission is granted.
        switch (v.getId()) {
            case R.id.tv_scan:
                // 动态权限申请
                requestPermissionsWithCode(
                    10099,
                    IPermissionEnum.PERMISSION.CAMERA);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloads the list when the posted Intent's action is the update action, which the adapter
     * posts after accepting a request. Null Intents and other actions are ignored.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE".equals(action)) {
            // 好友列表需要刷新
            loadContacts();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // fromType must be set before bindViews and initData, since both branch on it to pick the
        // unread counter, adapter and URL.
        fromType = intent.getIntExtra("from", 1);
        bindViews();
        initData();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_my_qrcode;
    }

    /**
     * Binds each CloudContact to an item_new_friend_list row: delete button, avatar, name,
     * greeting, status button, and a tap that opens the profile. Rows are recycled, so every
     * branch below sets each property it touches.
     */
    public static class NewFriendListAdapter extends
        BaseQuickAdapterWithSwipeLayout<CloudContact, BaseViewHolder> {

        private Activity context;

        public NewFriendListAdapter(List<CloudContact> datas, Activity context) {
            super(R.layout.item_new_friend_list, datas);
            this.context = context;
        }

        /**
         * One flag for the whole adapter, not per row, so while any accept or apply request is in
         * flight every row's button is blocked. Both callbacks reset it.
         */
        private boolean clickLocked = false;

        @Override
        protected void convert(BaseViewHolder helper, final CloudContact contact) {
            //delete btn
            helper.getView(R.id.delete).setOnClickListener(new DeleteClickListener(this, contact, helper));
            //logo
            ((CircularImage) helper.getView(R.id.logo)).setVisibility(View.GONE);//原先的头像控件隐藏
            CusPersonLogoView personLogoView = helper.getView(R.id.cus_person_logo);
            personLogoView.bindContact(contact);
            //name & level
            CusAutoSizeNameAndRelationDegreeView nameView = helper.getView(R.id.name);
            nameView
                .bindContactInMode(contact, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);
            // desc
            TextView tvMemo = helper.getView(R.id.desc);
            // 打招呼内容为空
            if (TextUtils.isEmpty(contact.getSayHelloContent())) {
                tvMemo.setText("请求添加你为好友");
                if (contact.getInviteFlag() == 0 || contact.getInviteFlag() == 3) {
                    tvMemo.setVisibility(View.VISIBLE);
                } else {
                    tvMemo.setVisibility(View.GONE);
                }
            } else {
                tvMemo.setVisibility(View.VISIBLE);
                tvMemo.setText(contact.getSayHelloContent());
            }
            // status
            TextView tvStatus = helper.getView(R.id.status);
            tvStatus.setText(contact.getNewFriendFlagStr());
            // A status of "同意" becomes a 65x26dp pill with white text and a click handler. Any
            // other status is reset to plain grey, non-clickable, wrap-content text, undoing that
            // styling on recycled rows.
            if (contact.getNewFriendFlagStr().equals("同意")) {
                tvStatus.setBackgroundResource(R.drawable.cus_round_colorful_1000dp);
                tvStatus.getLayoutParams().width = ScreenUtil.dp2px(BaseApplication.getInstance(), 65.0F);
                tvStatus.getLayoutParams().height = ScreenUtil.dp2px(BaseApplication.getInstance(), 26.0F);
                tvStatus.requestLayout();
                tvStatus.setTextColor(Color.WHITE);
                // 同意好友申请
                tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickLocked) {
                            ToastHelper.show("你已点击“同意”，网络延迟，请耐心等待");
                            return;
                        }

                        clickLocked = true;
                        // inviteFlag 1 accepts the other side's request, using the last saved
                        // location, and then posts the update action so the activity reloads.
                        // Otherwise the code sends its own friend request and triggers no reload.
                        if (contact.getInviteFlag() == 1) {
                            AldeRioApi.acceptFriendApply("", contact.getAccountId()
                                    + "", "", "", "6", LocationHelper.getSavedLatitude(context),
                                LocationHelper.getSavedLongitude(context), new RoomApi.JsonCallback() {
                                    @Override
                                    public void onFailure(Object o, String msg) {
                                        ToastHelper.show(msg);
                                        clickLocked = false;
                                    }

                                    @Override
                                    public void onSuccess(Object o, JSONObject jsonObject) {
                                        EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE"));
                                        clickLocked = false;
                                    }
                                });
                        } else {
                            AldeRioApi.sendFriendApply(contact.getAccountId() + "",
                                1, contact, new RoomApi.JsonCallback() {
                                    @Override
                                    public void onFailure(Object o, String msg) {
                                        ToastHelper.show(msg);
                                        clickLocked = false;
                                    }

                                    @Override
                                    public void onSuccess(Object o, JSONObject jsonObject) {
                                        clickLocked = false;
                                    }
                                });
                        }
                    }
                });
            } else {
                tvStatus.setClickable(false);
                tvStatus.setBackgroundResource(R.color.transparent);
                tvStatus.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                tvStatus.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                tvStatus.requestLayout();
                tvStatus.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.public_bg_color_999999));
            }

            helper.getView(R.id.content_parent).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the row's content opens the person page for the contact's account
                    // id.
                    ActivityNavigator.openPersonPageWithSource(context, contact.getAccountId(), 0, "1");
                }
            });
        }
    }
}
