/*
 * Shows one channel's details and lets the user pin it, blacklist it, and join or leave it. For a
 * channel the user created, it also allows editing the info, description and category. On each
 * resume it fetches the channel through EntityCacheController and its fans through AldeRioApi.
 * refreshView then maps the channel's flags onto switch states, visibility, labels and which rows
 * accept taps. Edits come back through onActivityResult, which writes them into channel and passes
 * it to RmsgModifyChannelInfo.updateChannel.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.OfficialChannelNode;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import app.adapter2.ContactItemAdapter;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RmsgChannelSettingDetailAct extends BaseActivity implements CusSettingBar.OnCheckChangeListener, View.OnClickListener {
    private static final String TAG = RmsgChannelSettingDetailAct.class.getSimpleName();
    /**
     * Read from BUNDLE_KEY_CHANNEL_ID in readIntentArgs; getLong yields 0 if the key is absent.
     * Every server request made by this screen is keyed by this id.
     */
    private long channelId;
    /**
     * Null until loadChannel's callback assigns it. The action callbacks change its flags in
     * place, and refreshView reads them. The switch handler and the join/leave tap both check for
     * null because the load is asynchronous.
     */
    private Channel channel;
    private CusSettingBar stickyOnTopBar;
    private CusSettingBar addBlackListBar;
    private CusSettingBar reportBar;
    private LinearLayout fanListLayout;
    private ContactItemAdapter fanAdapter;
    private List<CloudContact> contacts = new ArrayList<>();
    private LinearLayout cancelFollowLayout;
    private TextView cancelFollowText;
    private TextView categoryNameText;

    private View creatorFrame;
    private View memberListFrame;
    private TextView descText;

    @Override
    protected void bindViews(View rootView) {
        Topbar topbar = findViewById(R.id.topbar);
        topbar.setTitleWithRightButton("俱乐部详情页",0,null);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });

        // The fan count row accepts taps from the start. The info, intro and category rows get
        // their listeners only in refreshView, so they cannot fire before channel exists.
        findViewById(R.id.ll_fansNum).setOnClickListener(this);
        findViewById(R.id.rl_invit_fan).setOnClickListener(this);
        GridView fansList = findViewById(R.id.fanList);
        fanAdapter = new ContactItemAdapter(self);
        fansList.setAdapter(fanAdapter);
        stickyOnTopBar = findViewById(R.id.stickyOnTop);
        // All three bars report to onCheckChanged, which tells them apart by comparing references.
        stickyOnTopBar.setCheckBoxStateChangeListener(this);
        addBlackListBar = findViewById(R.id.addBlackList);
        addBlackListBar.setCheckBoxStateChangeListener(this);
        reportBar = findViewById(R.id.report);
        reportBar.setCheckBoxStateChangeListener(this);

        fanListLayout = findViewById(R.id.ll_fanList);
        // Stays hidden until updateFansNum receives a count above zero.
        fanListLayout.setVisibility(View.GONE);
        cancelFollowLayout = findViewById(R.id.ll_cancel_follow);
        cancelFollowLayout.setOnClickListener(this);
        cancelFollowText = findViewById(R.id.tv_cancel_follow);
        creatorFrame = findViewById(R.id.creator_frame);
        memberListFrame = findViewById(R.id.member_list_frame);
    }

    /**
     * Needs channel to be loaded. It is called after loadChannel returns and after a successful
     * join or leave. It rewrites every bound view from the current flags, so it can be rerun after
     * any flag change.
     */
    private void refreshView() {
        // image_url
        ImageView img_channel_logo = findViewById(R.id.channelLogo);
        ImageLoader2.getInstance().loadImage(self, img_channel_logo, ImageUrlUtil.getFullUrl(channel.getLogo()));
        // name
        TextView tv_channel_name = findViewById(R.id.channelName);
        tv_channel_name.setText(channel.getName());
        // sender
        CusPersonLogoView img_sender_logo = findViewById(R.id.userLogo);
        img_sender_logo.bindContact(channel.getSender());
        TextView tv_sender_name = findViewById(R.id.userName);
        tv_sender_name.setText(channel.getSender().getName());
        //description
        descText = findViewById(R.id.channelDescription);
        descText.setText(channel.getDes());

        LinearLayout ll_info_right_arrow = findViewById(R.id.ll_info_right_arrow);
        LinearLayout ll_intro_right_arrow = findViewById(R.id.ll_intro_right_arrow);
        // A topFlag of 0 shows the pin switch off; any other value shows it on.
        if (channel.getTopFlag() == 0) {
            stickyOnTopBar.setCheckBoxState(false);
        } else {
            stickyOnTopBar.setCheckBoxState(true);
        }

        // The pin switch is visible only while followFlag is 1.
        if (channel.getFollowFlag() == 1) {
            stickyOnTopBar.setVisibility(View.VISIBLE);
        } else {
            stickyOnTopBar.setVisibility(View.GONE);
        }
        if (channel.getBlackFlag() == 0) {
            addBlackListBar.setCheckBoxState(false);
        } else {
            addBlackListBar.setCheckBoxState(true);
        }

        // Clickability follows selfFlag. Passing null clears any handler that an earlier refresh
        // with selfFlag 1 set, so taps on those rows then do nothing.
        if (channel.getSelfFlag() == 1) {
            //是我创建的俱乐部 退出隐藏
            cancelFollowLayout.setVisibility(View.GONE);
            //显示箭头
            ll_info_right_arrow.setVisibility(View.VISIBLE);
            ll_intro_right_arrow.setVisibility(View.VISIBLE);
            //可以修改俱乐部信息
            findViewById(R.id.ll_info).setOnClickListener(this);
            //可以修改简介
            findViewById(R.id.rl_intro).setOnClickListener(this);
            //修改类别
            findViewById(R.id.ll_classific).setOnClickListener(this);
        } else {
            //是我关注的俱乐部
            cancelFollowLayout.setVisibility(View.VISIBLE);
            //不显示箭头
            ll_info_right_arrow.setVisibility(View.GONE);
            ll_intro_right_arrow.setVisibility(View.GONE);
            //不可以修改俱乐部
            findViewById(R.id.ll_info).setOnClickListener(null);
            //不可以修改简介
            findViewById(R.id.rl_intro).setOnClickListener(null);
            //不可以修改类别
            findViewById(R.id.ll_classific).setOnClickListener(null);
        }

        // The label follows followFlag, and the tap handler uses the same flag to choose between
        // unfollowChannel and followChannelAction.
        if (channel.getFollowFlag() == 1) {
            cancelFollowText.setText("退出");
        } else {
            cancelFollowText.setText("加入");
        }
        {//加载分类名称
            // Compares channel.getType() with each entry of the application's category list. If
            // several entries match, the last one's name wins; with no match or no list, the label
            // keeps whatever text it already had.
            categoryNameText = findViewById(R.id.categoryName);
            JSONArray categoryList = GroupApplication.getInstance2().getChannelTypeList();
            if (categoryList != null) {
                for (int i = 0; i < categoryList.length(); i++) {
                    try {
                        JSONObject data = categoryList.getJSONObject(i);
                        OfficialChannelNode node = new OfficialChannelNode(data);
                        if (node.getType() == channel.getType()) {
                            categoryNameText.setText(node.getName());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // defaultFlag 1 hides the creator frame, the join/leave label and the member list.
        // platformFlag 1 hides only the creator frame and leaves the other two at whatever
        // visibility they already had. Any other channel shows all three.
        if (channel.getDefaultFlag() == 1) {
            //官方默认俱乐部
            creatorFrame.setVisibility(View.GONE);
            cancelFollowText.setVisibility(View.GONE);
            memberListFrame.setVisibility(View.GONE);
        } else if (channel.getPlatformFlag() == 1) {
            //平台自动创建的独立版化俱乐部
            creatorFrame.setVisibility(View.GONE);
        } else {
            creatorFrame.setVisibility(View.VISIBLE);
            cancelFollowText.setVisibility(View.VISIBLE);
            memberListFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success only the local blackFlag is set to 1, with no refresh or message; the failure
     * callback does nothing.
     */
    private void addBlackChannelAction() {
        AldeRioApi.blackChannel(channelId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                channel.setBlackFlag(1);
            }

            @Override
            public void onFailure(Object tag, String errMsg) {

            }
        });
    }

    /**
     * On success followFlag becomes 1, and refreshView then shows the pin switch and the leave
     * label.
     */
    private void followChannelAction() {
        AldeRioApi.followChannel(channelId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String t) {
                ToastUtil.showToast(t);
            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                channel.setFollowFlag(1);
                refreshView();
            }
        });
    }

    private void loadChannel() {
        // Fetches the channel from the server by id. onLoaded stores it and redraws. An error only
        // shows a toast and leaves any earlier channel in place.
        EntityCacheController.switchAccountCache().fetchModelFromServer(Channel.class, channelId, false, new EntityCacheController.AbsCacheCallback<Channel>() {
            @Override
            public void onNotCached() {

            }

            @Override
            public void onLoaded(Channel resultValue, boolean isExist, JSONObject jsopnObj) {
                channel = resultValue;
                refreshView();
            }

            @Override
            public void onError(String errMsg) {
                ToastUtil.showErrorToast("俱乐部加载失败");
            }
        });
    }

    private void loadFans() {
        // A failure shows the server message as a toast. On success the reply's "list" fills the
        // grid and "n" sets the count.
        AldeRioApi.getChannelFans(channelId, 15, "", 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String t) {
                ToastUtil.showToast(t);
            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                // The shared list is cleared on every success, but the adapter receives new data
                // only when "list" is non-empty. With an empty "list" the grid keeps its old data,
                // and updateFansNum hides it when n is 0.
                if (contacts.size() > 0) {
                    contacts.clear();
                }
                JSONArray array = object.optJSONArray("list");
                List<CloudContact> list = new ArrayList<>();
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject obj = array.getJSONObject(i);
                            CloudContact contact = CloudContact.toCloudContact(obj, "");
                            list.add(contact);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    contacts.addAll(list);
                    fanAdapter.setData(contacts);
                    fanAdapter.notifyDataSetChanged();

                }
                // optInt yields 0 when "n" is missing, and a count of 0 hides the fan list.
                int fans = object.optInt("n");
                updateFansNum(fans);

            }
        });

    }

    private void topChannel() {
        // Pin and unpin log on success and keep topFlag in step, so the next toggle goes the
        // other way.
        AldeRioApi.topChannel(channelId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String t) {
                ToastUtil.showToast(t);
            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                ToastUtil.logInfo(TAG, "toServerTopChannel---onSucceed: " + object.toString());
                channel.setTopFlag(1);
            }
        });
    }

    private void removeFromBlackList() {
        AldeRioApi.removeBlackChannel(channelId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                // Clears the local blackFlag on success so the next toggle blacklists again; a
                // failure changes nothing.
                channel.setBlackFlag(0);
            }

            @Override
            public void onFailure(Object tag, String errMsg) {

            }
        });
    }

    private void unfollowChannel() {
        AldeRioApi.unfollowChannel(channelId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String t) {
                ToastUtil.showToast(t);
            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                // After leaving, refreshView hides the pin switch and shows the join label.
                channel.setFollowFlag(0);
                refreshView();
            }
        });
    }

    private void untopChannel() {
        AldeRioApi.untopChannel(channelId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String t) {
                ToastUtil.showToast(t);
            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                ToastUtil.logInfo(TAG, "toServerUnTopChannel---onSucceed: " + object.toString());
                channel.setTopFlag(0);
            }
        });

    }

    private void updateFansNum(int fanNum) {
        TextView fansNumTV = findViewById(R.id.fansNum);
        // Shows the count followed by 人, so 12 gives "12人". The fan grid row is visible only when
        // the count is above 0.
        fansNumTV.setText(String.format("%d人", fanNum));
        if (fanNum > 0) {
            fanListLayout.setVisibility(View.VISIBLE);
        } else {
            fanListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The new checked value is not read; the stored flag decides the action. Pin is sent when
     * topFlag is 0 and unpin otherwise, and the blacklist works the same way with blackFlag. Flags
     * change only when the server call succeeds, so after a failure the next toggle sends the same
     * request again.
     */
    @Override
    public void onCheckChanged(CusSettingBar settingBar, SwitchButton switchButton, boolean checked) {
        if (channel == null) {
            return;
        }
        if (settingBar == stickyOnTopBar) {
            if (channel.getTopFlag() == 0) {
                topChannel();
            } else {
                untopChannel();
            }
        } else if (settingBar == addBlackListBar) {
            if (channel.getBlackFlag() == 0) {
                addBlackChannelAction();
            } else {
                removeFromBlackList();
            }
        }
    }

    /**
     * resultCode is not checked, only whether an intent came back. Request 18 comes from the intro
     * editor, which returns data only when the text changed. Request 1000 comes from the category
     * list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 18:
                if (data != null) {
                    String desc = data.getStringExtra("return_value");
                    // The new description is stored in channel, shown on screen, and passed on to
                    // RmsgModifyChannelInfo.updateChannel.
                    channel.setDes(desc);
                    descText.setText(channel.getDes());
                    RmsgModifyChannelInfo.updateChannel(channel);
                }
                break;
            case 1000:
                if (data == null) return;

                // The chosen category arrives as a Serializable OfficialChannelNode under
                // "category". The label and channel's type are updated before the same
                // updateChannel call.
                OfficialChannelNode node = (OfficialChannelNode) data.getSerializableExtra("category");
                ToastUtil.logInfo(TAG, "onActivityResult: " + node.getName() + ";" + node.getType());
                categoryNameText.setText(node.getName());
                channel.setType(node.getType());
                RmsgModifyChannelInfo.updateChannel(channel);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_info://俱乐部信息
                Intent i1 = new Intent(self, RmsgModifyChannelInfo.class);
                Bundle bundle = new Bundle();
                // RmsgModifyChannelInfo receives only the id, under the key "channelid".
                bundle.putLong("channelid", channel.getId());
                i1.putExtras(bundle);
                startActivity(i1);
                break;
            case R.id.rl_intro://介绍
                Intent toIntroPage = new Intent(self, RmsgChannelEditDesAct.class);
                // The whole Channel is sent as a Serializable under "channel", the key
                // RmsgChannelEditDesAct reads. Its result returns as request 18.
                toIntroPage.putExtra("channel", channel);
                startActivityForResult(toIntroPage, 18);
                break;
            case R.id.ll_fansNum:
                Intent toFanList = new Intent(self, ChannelFanListAct.class);
                // The fan list screen receives channelId under BUNDLE_KEY_CHANNEL_ID.
                toFanList.putExtra("BUNDLE_KEY_CHANNEL_ID", channelId);
                ActivityNavigator.startActivity(self, toFanList);
                break;
            case R.id.ll_classific://分类
                Intent i2 = new Intent(self, ChannelCategoryListAct.class);
                startActivityForResult(i2, 1000);
                break;
            case R.id.ll_cancel_follow:
                // The channel may still be loading; a tap before it arrives is ignored.
                if (channel == null) {
                    break;
                }
                if (channel.getFollowFlag()==1) {
                    unfollowChannel();
                } else {
                    followChannelAction();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Both loads run on every resume, so returning from an editor or the fan list refetches
        // the channel and its fans.
        super.onResume();
        loadChannel();
        loadFans();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            channelId = bundle.getLong("BUNDLE_KEY_CHANNEL_ID");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_channel_setting_detail;
    }
}
