/*
 * Shows one person's profile card. bindViews wires the views and starts a profile request; when it
 * returns, showContact fills the name, IDs, gender and fans count, and keeps the public homes the
 * viewer shares with the person. bindGroupName separately looks up the person's nickname in the
 * home given by homeId. Taps on the friend row combine friendFlag, isStranger from readIntentArgs
 * and the public shared homes to choose between opening the person page and showing a notice
 * dialog. The activity stays on the event bus from afterContentSet to onActivityDestroyed and
 * reloads the profile on a tag-update event.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendButtonActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Person whose card is shown, read from the intent; readIntentArgs closes the activity for any
     * value of zero or below.
     */
    private long accountId;
    /**
     * Forwarded unchanged to the person page from the follow row, and from the friend row for
     * friends; the bundle value replaces the empty default.
     */
    private String source = "";
    /**
     * True when the controller reports the person as a member of a private home; it lets a
     * non-friend open the person page from the friend row.
     */
    private boolean isStranger;
    /**
     * Home the card is opened for; zero means none, and bindGroupName then leaves the nickname
     * view as the layout defines it.
     */
    long homeId;
    /**
     * Profile from the last successful load, null until then; every reader in this class checks it
     * for null first.
     */
    private CloudContact contact;
    private CusPersonLogoView logoView;
    private TextView nameView;
    private TextView socialIdView;
    private TextView friendIdView;
    TextView groupNameView;
    private ImageView genderView;
    private TextView fansCountView;

    /**
     * Shared-home entries taken from the same profile response; showContact skips a null value.
     */
    private JSONArray sameHomeGuests;


    /**
     * Copied from the profile in showContact and 0 until then; value 1 marks a friend for onClick.
     */
    private int friendFlag;

    /**
     * Public homes shared with the person, filled by showContact; a non-empty list lets a
     * non-friend open the person page.
     */
    private List<AldeRioInfo> homeInfos = new ArrayList<>();


    /**
     * Called from bindViews and again on EVENT_UPDATE_TAGS. The waiting tip is dismissed in both
     * callbacks.
     */
    private void initData() {
        showWaiting();
        AldeRioApi.getPersonProfile(accountId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissTip();
                // Profile fields sit under the "profile" key, while the shared-home list is read
                // from the top level of the same response.
                contact = CloudContact.toCloudContact(data, "profile");
                sameHomeGuests = JsonUtil.optValue(data, "sameHomeGuestList", JSONArray.class);
                showContact();
            }
            @Override
            public void onFailure(Object tag, String errstr) {
                dismissTip();
                ToastUtil.showToast(self, "加载失败");
            }
        });
    }

    /**
     * Gives the name, friend ID and social ID rows the same long-press menu. Each menu has a
     * single item with id 3, placed at the last raw touch point recorded by
     * RecordTouchEventRelativeLayout. A click on that item copies the matching contact field.
     * contact is read only when the item is clicked, so a press before the profile loads shows the
     * menu but copies nothing.
     */
    private void bindCopyOnLongClick() {
        nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionMenu.PopupMenuBuilder popupWindow = ActionMenu.create(nameView);
                popupWindow.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                        .setAnchorView(nameView)
                        .setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                            @Override
                            public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
                                // Id 3 is the only item added below; the contact check covers a
                                // press that comes before the profile has loaded.
                                if (item.getId() == 3 && contact != null && StringUtil.isNotEmpty(contact.getName())) {
                                    ClipboardUtil.copyToClipboard(self, contact.getName());
                                }
                            }
                        });
                popupWindow.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                popupWindow.show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        friendIdView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionMenu.PopupMenuBuilder popupWindow = ActionMenu.create(friendIdView);
                popupWindow.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                        .setAnchorView(friendIdView)
                        .setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                            @Override
                            public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
                                // The friend ID row displays getSocialId, so that is the value
                                // this menu copies.
                                if (item.getId() == 3 && contact != null && StringUtil.isNotEmpty(contact.getSocialId())) {
                                    ClipboardUtil.copyToClipboard(self, contact.getSocialId());
                                }
                            }
                        });
                popupWindow.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                popupWindow.show();
                return true;
            }
        });
        socialIdView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionMenu.PopupMenuBuilder popupWindow = ActionMenu.create(socialIdView);
                popupWindow.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                        .setAnchorView(socialIdView)
                        .setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                            @Override
                            public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
                                // The social ID row displays the account id; appending an empty
                                // string turns the long into text that is never empty, so once
                                // contact exists the check always passes.
                                if (item.getId() == 3 && contact != null && StringUtil.isNotEmpty(contact.getAccountId()+"")) {
                                    ClipboardUtil.copyToClipboard(self, contact.getAccountId()+"");
                                }
                            }
                        });
                popupWindow.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                popupWindow.show();
                return true;
            }
        });
    }

    /**
     * Fills the header views from contact and collects the shared homes; it does nothing before a
     * profile has loaded.
     */
    private void showContact() {
        if (contact != null) {
            logoView.bindContactWithType(contact, 0);
            nameView.setText(contact.getName());
            // An empty social ID is shown with a not-set placeholder instead of a bare label.
            friendIdView.setText("好友ID：" + (StringUtil.isEmpty(contact.getSocialId()) ? "未设置" : contact.getSocialId()));
            socialIdView.setText("社交ID：" + contact.getAccountId());
            // Gender 1 and 2 pick the two icons; any other value hides the icon but keeps its
            // space, since INVISIBLE still takes part in layout.
            if (contact.getGender() == 1) {
                genderView.setBackgroundResource(R.drawable.icon_public_gender_boy);
            } else if (contact.getGender() == 2) {
                genderView.setBackgroundResource(R.drawable.icon_public_gender_girl);
            } else {
                genderView.setVisibility(View.INVISIBLE);
            }

            // Stored in a field so onClick can decide without reading contact again.
            friendFlag = contact.getFriendFlag();
            contact.getFansFriendFlag();
            // The count gets a suffix, for example 12 fans shows as "12人".
            fansCountView.setText(contact.getFansCount()+"人");

            // keep only the shared homes that are not private
            if (sameHomeGuests != null) {
                JSONObject data;
                for (int i = 0; i < sameHomeGuests.length(); i++) {
                    data = sameHomeGuests.optJSONObject(i);
                    // Each array element is wrapped in an AldeRioInfo and kept only when its
                    // privacy value is 0.
                    AldeRioInfo info = new AldeRioInfo(data);
                    if(info.getPrivacy()==0){
                        homeInfos.add(info);
                    }
                }
            }
        }
    }


    /**
     * Notice shown when the friend row is tapped by someone who is not a friend, not the user, and
     * not linked through a private or public shared home; its OK area only closes the dialog.
     */
    private void showNoFriendDialog() {
        final EditDialog dialog = new EditDialog(self, R.style.transparentFrameWindowStyle);
        LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_nofriend, null);
        LinearLayout ll_ok = (LinearLayout) view.findViewById(R.id.ll_ok);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before the content is
        // added and the dialog is shown.
        dialog.requestWindowFeature(1);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the content takes the full width and a
        // height fitted to the layout.
        dialog.addContentView(view, new ViewGroup.LayoutParams(-1,-2));
        dialog.show();
        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the person's nickname in homeId. When the controller does not know the home, the
     * cached copy is searched at once for the member. Otherwise the controller fetches the member
     * and the view is filled in its callback.
     */
    private void bindGroupName() {
        if (homeId != 0) {
            // The view is made visible first and is hidden again below when no nickname is found.
            groupNameView.setVisibility(View.VISIBLE);
            AldeRioInfo info = AldeRioController.getInstance().findInfo(homeId);
            if (info == null) {
                info = AldeRioCache.getInstance().getCachedInfo(homeId);
                // member is final so the long-press listener can read it; the listener is set even
                // when the view has just been hidden, where it cannot be pressed.
                final AldeRioMember member = AldeRioController.getInstance().findMemberIn(info, accountId);
                if (member != null) {
                    if (StringUtil.isNotEmpty(member.getNameConcernQuanNick(homeId))) {
                        // This branch labels the text as a living-room nickname, while the fetch
                        // branch below labels it as a group nickname.
                        groupNameView.setText("客厅昵称: " + member.getNameConcernQuanNick(homeId));
                    } else {
                        groupNameView.setVisibility(View.GONE);
                    }
                } else {
                    groupNameView.setVisibility(View.GONE);
                }
                groupNameView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ActionMenu.PopupMenuBuilder popupWindow = ActionMenu.create(groupNameView);
                        popupWindow.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                                .setAnchorView(groupNameView)
                                .setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                                    @Override
                                    public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
                                        if (item.getId() == 3) {
                                            if (StringUtil.isNotEmpty(member.getNameConcernQuanNick(homeId))) {
                                                ClipboardUtil.copyToClipboard(self, member.getNameConcernQuanNick(homeId));
                                            }
                                        }
                                    }
                                });
                        popupWindow.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                        popupWindow.show();
                        return true;
                    }
                });
            } else {
                // A non-empty alias replaces realName. When the result is null, the text and the
                // long-press handler are left unset. groupName is a final copy so the inner class
                // can use it.
                AldeRioController.getInstance().fetchMember(homeId, accountId, new AldeRioController.MemberCallback() {
                    @Override
                    public void onMemberFound(AldeRioMember member, String realName, String alias) {
                        if (!TextUtils.isEmpty(alias)) {
                            realName = alias;
                        }
                        final String groupName = realName;
                        if (realName != null) {
                            groupNameView.setText("群昵称: " + realName);
                            groupNameView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ActionMenu.PopupMenuBuilder popupWindow = ActionMenu.create(groupNameView);
                                    popupWindow.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                                            .setAnchorView(groupNameView)
                                            .setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                                                @Override
                                                public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
                                                    if (item.getId() == 3){
                                                        if(StringUtil.isNotEmpty(groupName))
                                                            ClipboardUtil.copyToClipboard(self,groupName);
                                                    }
                                                }
                                            });
                                    popupWindow.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                                    popupWindow.show();
                                    return true;
                                }
                            });
                        }
                    }

                    // A failed fetch leaves the view visible with whatever text the layout gives
                    // it.
                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister call in onActivityDestroyed; while registered,
        // onEventMainThread receives the posted Intents.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View root) {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle("详细信息");
        topbar.setButtonsVisible(true, true, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                // Asks the friend list to refresh before leaving, by posting an Intent on the
                // default EventBus.
                EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_FRIEND_LIST_NEED_UPDATE"));
                finish();
            }

            @Override
            public void onCenterClick(View view) {

            }
        });

        logoView = (CusPersonLogoView) findView(R.id.cus_person_logo);
        logoView.setOnClickListener(this);
        nameView = (TextView) findView(R.id.tv_name);
        socialIdView = (TextView) findView(R.id.tv_shejiao_ID);
        friendIdView = (TextView) findView(R.id.tv_haoyou_ID);
        groupNameView = (TextView) findView(R.id.tv_group_name);
        genderView = (ImageView) findView(R.id.iv_sex);
        ImageView qrcodeView = (ImageView) findView(R.id.iv_qr_code);
        ImageView arrowView = (ImageView) findView(R.id.iv_arrow);
        // The QR code and arrow from the shared layout have no use on this screen.
        qrcodeView.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
        LinearLayout ll_friend = (LinearLayout) findView(R.id.ll_friend);
        LinearLayout ll_follow = (LinearLayout) findView(R.id.ll_follow);
        fansCountView = (TextView) findView(R.id.tv_fans_num);
        ll_friend.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        // The long-press listeners set after this read contact only when pressed, so they work
        // whether or not the profile has arrived.
        initData();
        bindGroupName();
        bindCopyOnLongClick();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cus_person_logo:
                if (contact == null) {
                    break;
                }
                // The gallery opens on a one-item list holding the profile logo path, starting at
                // index 0.
                ArrayList<MediaResource> list = new ArrayList<>();
                MediaResource    resource = new MediaResource();
                resource.setFilePath(contact.getLogo());
                list.add(resource);
                ActivityNavigator.openGalleryDefault(self, list, 0,TouchGalleryActivity.TYPE_RECORD);
                break;
            case R.id.ll_follow:
                // The follow row always opens the person page with mode 2 and the original source,
                // whatever the friend state.
                ActivityNavigator.openPersonPageById(this, accountId, homeId,source,2);
                break;
            case R.id.ll_friend:
                // Friends (flag 1) and the signed-in user open the page with the original source.
                // For example, friendFlag 0, isStranger false and no public shared homes lead to
                // the dialog.
                if(friendFlag == 1||accountId == GroupApplication.getInstance2().getUserId()){
                    ActivityNavigator.openPersonPageById(this, accountId, homeId,source,1);
                }else {
                    if(isStranger||homeInfos.size()>0) {
                        // Non-friends linked through a private home or a public shared home get
                        // the page with source "1" in place of the original one.
                        ActivityNavigator.openPersonPageById(this, accountId, homeId, "1", 1);
                    }else{
                        showNoFriendDialog();
                    }
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Null intents are ignored, and only the tag-update action triggers a reload.
        if (intent == null) {
            return;
        }
        if ("EVENT_UPDATE_TAGS".equals(intent.getAction())) {
            initData();
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        // Without a bundle, accountId stays 0 and the check below closes the activity.
        if (bundle != null) {
            accountId = bundle.getLong("accountId", 0L);
            // A missing key makes Bundle.getString return null, which replaces the empty default.
            source =bundle.getString("source");
            homeId = bundle.getLong("homeId", 0L);
            bundle.getInt("followFlag",0);
        }
        if (homeId != 0) {
            AldeRioController.getInstance().findInfo(homeId);
        }
        // Zero or negative ids are rejected with a toast; the return skips the membership check
        // for them.
        if (accountId <= 0) {
            ToastUtil.showToast(self, "无效的联系人");
            finish();
            return;
        }
        isStranger =  AldeRioController.getInstance().isMemberInPrivateInfo(accountId);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_friend_button;
    }

}
