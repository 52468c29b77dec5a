/*
 * Settings screen for one room, built on the talk-group settings screen and driven by a `homeInfo`
 * record that `loadHomeInfo` reads from the cache by `roomId`. `bindViews` wires several switches.
 * Each switch sends its new value to the server through `AldeRioApi`. Only the success callback
 * writes the value into `homeInfo`, and some also write it into the cache. The failure callback
 * flips the switch back. Vertical scrolling of the content drives a fade of the top bar and status
 * bar from transparent to opaque white. `onActivityResult` handles renaming and the logo flow:
 * pick, shoot or crop, upload, then save on the server, with refresh events posted for listening
 * screens.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import app.account.BaseApplication;
import settings.CacheKeys;
import app.chat2.CacheRefresher;
import compat.ColorUtil;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import http.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calnonia.core.blur.BlurringView;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.AldeRioCache;
import com.calnonia.ismpbc.view.WatchRoomLogoView;
import com.calnonia.ismpbc.view.WatchRoomOpenLogoView;
import com.calnonia.ismpbc.view.WatchRoomSettingLabelView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.UploadHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import app.chat.ImagePreviewHelper;
import statusbar.StatusBarHelper;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WatchRoomIMSettingAct extends TalkGroupIMSettingAct {
    /**
     * Scroll distance in pixels at which the top bar becomes fully opaque. It is 375dp converted
     * once, at class load, with the application context. On a density-3 screen it is 1125 px.
     */
    private static final int scrollThreshold = ScreenUtil.dp2px(BaseApplication.getInstance(), 375.0F);
    private CusSettingBar fansQrcodeBar;
    private WatchRoomOpenLogoView openLogoView;
    private WatchRoomLogoView logoView;
    /**
     * Becomes true once the scroll passes the threshold, so the opaque status bar color is set
     * only once per crossing. It is reset whenever the scroll falls back below.
     */
    private boolean scrolledToTop = false;
    /**
     * Last alpha accepted by the step filter in `updateTopbarByScroll`. A value of 0 means the
     * next alpha is always accepted.
     */
    private int lastAlpha = 0;
    /**
     * Last alpha actually sent to the status bar. It is compared with `lastAlpha` to skip
     * redundant status bar updates.
     */
    private int lastAppliedAlpha = 0;
    private int alphaStep = 5;//阈值，差值小于该值不刷新
    private NestedScrollView scrollView;
    private CusSettingBar noActiveFlagBar;
    private CusSettingBar selfMotionUpBar;
    private CusSettingBar limitFatherMsgBar;
    private CusSettingBar limitSonMsgBar;
    private CusSettingBar disturbBar;
    protected CusSettingBar groupIntroduceBar;
    protected View introduceTextFrame;
    private CusSettingBar quanLogoFrameBar;

    /**
     * Rebinds the open-logo view from the current `homeInfo`. It runs once in `bindViews`, right
     * after the view is found.
     */
    private void refreshOpenLogo() {
        openLogoView.bind(this.homeInfo, false);
    }

    @Override
    protected void refreshAfterQuit() {
        // Posts a refresh intent on the inherited `eventBus` so subscribers reload the room data
        // after the user quits.
        this.eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
    }

    @Override
    protected void updateAlias(String totalName) {
        // Stores the new nickname for the current user's id within this room.
        AldeRioController.getInstance().updateMemberNicknameIn(totalName, this.homeInfo,
                BaseApplication.getInstance().getUserId());
    }

    /**
     * Top-message changes reach homeInfo and AldeRioCache only after the server accepts them.
     * The fragment is then told to reset its values.
     */
    @Override
    protected void updateSendTop(final boolean isSetTop) {
        RoomApi.JsonCallback callback = new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // The int round trip reduces to `isSetTop` itself. `homeInfo` is written before
                // the cache, and the reset broadcast goes out last.
                homeInfo.setTopMsgFlag((isSetTop ? 1 : 0) == 1);
                AldeRioCache.getInstance().updateTopMsgFlag(homeInfo.getId(), (isSetTop ? 1 : 0) == 1);
                EventBus.getDefault().post(new Intent("WatchRoomFragment_INTENT_RESET_SOME_HOME_VALUE"));
            }

            @Override
            public void onFailure(Object tag, String t) {
                // View 9 is the top-message switch. It is set back to the state before the request
                // so the UI matches the server, and the server's message is shown.
                viewHolder.typedView(9, CusSettingBar.class).setCheckBoxState(!isSetTop);
                ToastUtil.show(t);
            }
        };

        // The direction picks the API call. The same first argument, 2, and the same callback are
        // used for both.
        if (isSetTop) {
            AldeRioApi.setTopMsg(2, homeInfo.getId(), callback);
        } else {
            AldeRioApi.cancelTopMsg(2, homeInfo.getId(), callback);
        }
    }

    @Override
    public void initStatusBar() {
        // View 1000 is the `Topbar` (it is cast to `Topbar` elsewhere). The status bar is made
        // transparent over it so the header background shows through, with light-mode icons.
        StatusBarHelper.setTransparentForView(this.self, 0, this.viewHolder.getView(1000));
        StatusBarHelper.setLightMode(this.self);
    }

    @Override
    protected void bindViews(View parent) {
        scrollView = this.findViewById(R.id.group_content_parent);
        // Every scroll change forwards only `scrollY` to `updateTopbarByScroll`, which recomputes
        // the top bar and status bar colors.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateTopbarByScroll((Topbar) viewHolder.getView(1000), scrollY);
            }
        });

        this.noActiveFlagBar = this.findViewById(R.id.no_active_flag);
        // The no-active switch is shown only when `joinFlag` is 1; any other value hides it.
        if (this.homeInfo.getJoinFlag() == 1) {
            this.noActiveFlagBar.setVisibility(View.VISIBLE);
        } else {
            this.noActiveFlagBar.setVisibility(View.GONE);
        }

        // The initial state is set before the listener is registered, so this set cannot reach the
        // API call below.
        this.noActiveFlagBar.setCheckBoxState(this.homeInfo.getNoActiveFlag() == 1);
        this.noActiveFlagBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(CusSettingBar cusSettingBar, SwitchButton carSwitchButton, final boolean isChecked) {
                // The server is updated first. `homeInfo` changes only on success; failure shows
                // the message and flips the switch back.
                AldeRioApi.updateNoActiveFlag(homeInfo.getId(), isChecked ? 1 : 0, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        homeInfo.setNoActiveFlag(isChecked ? 1 : 0);
                    }

                    @Override
                    public void onFailure(Object tag, String t) {
                        ToastUtil.show(t);
                        cusSettingBar.setCheckBoxState(!isChecked);
                    }
                });
            }
        });

        this.openLogoView = this.findViewById(R.id.open_logo);
        this.refreshOpenLogo();

        ImageView blurSrc = this.findViewById(R.id.blur_src_bg);
        // The full-size logo loads into a hidden source image, and the blur is applied only once
        // Glide reports the resource is ready.
        ImageLoader2.getInstance().loadImageWithListener(this.self, blurSrc,
                ImageUrlUtil.toFullUrl(this.homeInfo.getOnlyLogo()), new com.bumptech.glide.request.RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // The blur is posted to the source view's queue so it runs after the
                        // loaded image has been placed into the view.
                        blurSrc.post(new Runnable() {
                            @Override
                            public void run() {
                                BlurringView blurView = findViewById(R.id.blur_bg);
                                // Downsample factor 5 shrinks the source before blurring.
                                blurView.setDownsampleFactor(5);
                                blurView.setBlurredView(blurSrc, 0);
                            }
                        });
                        // Returning false lets Glide go on to set the resource into the target as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // A failed load returns false and leaves the blur unset.
                        return false;
                    }
                });

        this.quanLogoFrameBar = (CusSettingBar) findViewById(R.id.quan_logo_frame);
        // A 44dp-square thumbnail of the logo is attached as the tail view of the logo bar.
        this.logoView = new WatchRoomLogoView(self);
        this.logoView.setup(ScreenUtil.dp2px(self, 44.0F), ScreenUtil.dp2px(self, 44.0F),
                ImageUrlUtil.toThumbUrl(this.homeInfo.getOnlyLogo()));
        this.quanLogoFrameBar.addTailView(this.logoView);
        this.quanLogoFrameBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Managers and above get a menu to replace the logo. Other users only get a
                // full-size preview anchored on the logo view.
                if (homeInfo.isAboveManager()) {
                    String[] items = {"拍照", "从本地相册选择"};
                    ListMenuDialog dialog = new ListMenuDialog(self, items);
                    dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseAdapter baseAdapter, int position) {
                            if (position == 0) {
                                // The camera path asks for permission with request code 10021. The
                                // grant is handled in `onPermissionsResult`, which opens the
                                // picture selector.
                                requestPermissionsWithCode(10021, IPermissionEnum.PERMISSION.CAMERA);
                            }

                            if (position == 1) {
                                PhotoPicker.getInstance().pickFromAlbum(self, false);
                            }

                            if (position == 2) {
                                ImagePreviewHelper.showImageListDefault(self,
                                        homeInfo.getOnlyLogo(),
                                        ImageUrlUtil.toFullUrl(homeInfo.getOnlyLogo()),
                                        1, 1, logoView, 0, KeyboardUtil.getKeyboardHeight(self));
                            }
                        }
                    });
                    dialog.showMenu();
                } else {
                    ImagePreviewHelper.showImageListDefault(self,
                            homeInfo.getOnlyLogo(),
                            ImageUrlUtil.toFullUrl(homeInfo.getOnlyLogo()),
                            1, 1, logoView, 0, KeyboardUtil.getKeyboardHeight(self));
                }
            }
        });

        this.groupIntroduceBar = (CusSettingBar) findViewById(R.id.group_introduce_frame);
        this.groupIntroduceBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a description present, control falls through to open the editor. With no
                // description, non-managers see an info dialog and return; managers reach the
                // editor.
                if (homeInfo.getDes() != null && homeInfo.getDes().length() > 0) {
                    // a description exists: open the editor below
                } else if (!homeInfo.isAboveManager()) {
                    long ownerAid = homeInfo.getCreatorAid();
                    String memberNickInGroup = AldeRioController.getInstance().getMemberNicknameIn(
                            homeInfo, ownerAid);
                    if (TextUtils.isEmpty(memberNickInGroup)) {

                    }

                    // The message is built from `getRoomWord` and `getHomeTypeName`, so subclasses
                    // can change its wording.
                    EditDialog ed = new EditDialog.DialogBuilder(self)
                            .setMessage("只有" + getRoomWord() + "主和管理员才能修改" + getHomeTypeName() + "介绍。")
                            .setHideCancelButton(true)
                            .setOkButton("我知道了", null)
                            .create();

                    ed.show();
                    return;
                }
                // The editor receives the room id as the `homeId` extra.
                Intent introduceIntent = new Intent(self, GroupIntroduceEditAndPublishAct.class);
                if(com.calnonia.ismpbc.controller.AldeRioCache.getInstance().isCached(homeInfo.getId())){
                    introduceIntent.putExtra("homeId",homeInfo.getId());
                }else{
                    introduceIntent.putExtra("homeId",homeInfo.getId());
                }
                ActivityNavigator.startActivity(self, introduceIntent);
            }
        });

        TextView groupIntroduce = (TextView) findViewById(R.id.group_introduce_text);

        this.introduceTextFrame = findViewById(R.id.group_introduce_text_frame);
        WatchRoomSettingLabelView labelView = (WatchRoomSettingLabelView) findViewById(R.id.quan_label_view);

        this.fansQrcodeBar = (CusSettingBar) findViewById(R.id.group_fans_qrcode_frame);
        this.fansQrcodeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the QR card screen with the room id, the privacy value, a fixed title and
                // type 1.
                Intent intent = new Intent(self, IMConverWatchRoomQrcodeAct.class);
                intent.putExtra("homeId", homeInfo.getId());
                intent.putExtra("privacy", homeInfo.getPrivacy());
                intent.putExtra("title", "邀请粉丝二维码名片");
                intent.putExtra("type", 1);
                ActivityNavigator.startActivity(self, intent);
            }
        });

        this.selfMotionUpBar = (CusSettingBar) this.findViewById(R.id.quan_self_motion_up);
        this.limitFatherMsgBar = (CusSettingBar) this.findViewById(R.id.quan_no_info_up);
        this.limitSonMsgBar = (CusSettingBar) this.findViewById(R.id.quan_no_info_down);
        // The three admin switches are visible only to managers and above. Their states are still
        // initialized below for everyone.
        if (this.homeInfo.isAboveManager()) {
            this.selfMotionUpBar.setVisibility(View.VISIBLE);
            this.limitFatherMsgBar.setVisibility(View.VISIBLE);
            this.limitSonMsgBar.setVisibility(View.VISIBLE);
        } else {
            this.selfMotionUpBar.setVisibility(View.GONE);
            this.limitFatherMsgBar.setVisibility(View.GONE);
            this.limitSonMsgBar.setVisibility(View.GONE);
        }

        // Flag 1 means checked; any other value leaves the switch unchecked.
        if (this.homeInfo.getAutoBeFatherFlag() == 1) {
            this.selfMotionUpBar.setCheckBoxState(true);
        } else {
            this.selfMotionUpBar.setCheckBoxState(false);
        }
        this.selfMotionUpBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {

            @Override
            public void onCheckChanged(CusSettingBar cusSettingBar, SwitchButton carSwitchButton, final boolean isChecked) {
                // Same server-first pattern, but failure only reverts the switch and shows no
                // toast.
                AldeRioApi.updateAutoBeFatherFlag(homeInfo.getId(), isChecked ? 1 : 0, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        homeInfo.setAutoBeFatherFlag(isChecked ? 1 : 0);
                    }

                    @Override
                    public void onFailure(Object tag, String t) {
                        selfMotionUpBar.setCheckBoxState(!isChecked);
                    }
                });
            }
        });

        CusSettingBar quanUpQuan = (CusSettingBar) findViewById(R.id.quan_up_quan);
        CusSettingBar quanDownQuan = (CusSettingBar) findViewById(R.id.quan_down_quan);
        TextView quanDownQuanApplyBtn = (TextView) findViewById(R.id.btn_apply);

        this.limitFatherMsgBar.setCheckBoxStateChangeListener(this);
        this.limitSonMsgBar.setCheckBoxStateChangeListener(this);

        // Flag 1 means checked; any other value means unchecked.
        if (this.homeInfo.getLimitFatherMsgFlag() == 1) {
            this.limitFatherMsgBar.setCheckBoxState(true);
        } else {
            this.limitFatherMsgBar.setCheckBoxState(false);
        }
        this.limitFatherMsgBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {

            @Override
            public void onCheckChanged(CusSettingBar cusSettingBar, SwitchButton carSwitchButton, final boolean isChecked) {
                // On success only `homeInfo` is updated; failure reverts the switch silently.
                AldeRioApi.updateLimitFatherMsgFlag(homeInfo.getId(), isChecked ? 1 : 0, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        homeInfo.setLimitFatherMsgFlag(isChecked ? 1 : 0);
                    }

                    @Override
                    public void onFailure(Object tag, String t) {
                        limitFatherMsgBar.setCheckBoxState(!isChecked);
                    }
                });
            }
        });

        // Same mapping for the son-message limit: 1 means checked.
        if (this.homeInfo.getLimitSonMsgFlag() == 1) {
            this.limitSonMsgBar.setCheckBoxState(true);
        } else {
            this.limitSonMsgBar.setCheckBoxState(false);
        }
        this.limitSonMsgBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {

            @Override
            public void onCheckChanged(CusSettingBar cusSettingBar, SwitchButton carSwitchButton, final boolean isChecked) {
                // On success only `homeInfo` is updated; failure reverts the switch silently.
                AldeRioApi.updateLimitSonMsgFlag(homeInfo.getId(), isChecked ? 1 : 0, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        homeInfo.setLimitSonMsgFlag(isChecked ? 1 : 0);
                    }

                    @Override
                    public void onFailure(Object tag, String t) {
                        limitSonMsgBar.setCheckBoxState(!isChecked);
                    }
                });
            }
        });

        this.disturbBar = (CusSettingBar) findViewById(R.id.group_disturb_checkbox_frame);
        // The do-not-disturb switch starts from `homeInfo.isMute()`.
        this.disturbBar.setCheckBoxState(this.homeInfo.isMute());
        this.disturbBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(CusSettingBar cusSettingBar, SwitchButton carSwitchButton, final boolean isChecked) {
                // The message flag is 3 when the switch is on and 1 when it is off. The same
                // mapping is written to homeInfo and to AldeRioCache below.
                AldeRioApi.updateMessageFlag(homeInfo.getId(), isChecked ? 3 : 1, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        // The analytics event is recorded only after the server accepts the
                        // change, picked by the new state.
                        if (isChecked) {
                            Analytics.getInstance().onEvent("clk_friend_open_Disturb");
                        } else {
                            Analytics.getInstance().onEvent("clk_friend_close_Disturb");
                        }
                        homeInfo.setMyMessageFlag(isChecked ? 3 : 1);
                        AldeRioCache.getInstance().updateMyMessageFlag(homeInfo.getId(),
                                !isChecked ? 1 : 3);

                        // The muted room ids are kept in `chatSettings` as one comma-joined string
                        // under this key. The block below adds or removes this room's id so the
                        // list matches the switch.
                        String myPush_no_udid_nodowload_region_ids = CacheKeys.getMutedHomeIdsKey();
                        String myNotiTalkGroupIDs = chatSettings.getString(myPush_no_udid_nodowload_region_ids, "");
                        // When nothing is stored yet and the switch is turned on, the string is
                        // seeded with the id so the split yields that single entry.
                        if (TextUtils.isEmpty(myNotiTalkGroupIDs) && isChecked) {
                            myNotiTalkGroupIDs += homeInfo.getId();
                        }

                        // `Arrays.asList` returns a fixed-size list, so it is copied into an
                        // `ArrayList` before any add or remove. For example, stored "7,9" with the
                        // switch on and id 42 gives [7, 9, 42]. Turning the switch off later
                        // removes 42 again.
                        List<String> list = Arrays.asList(myNotiTalkGroupIDs.split(","));
                        List<String> listIDs = new ArrayList<String>(list);
                        // An id is removed only when the switch goes off, and added only when it
                        // goes on and is absent, so ids are not duplicated.
                        if (listIDs.contains(homeInfo.getId() + "") && !isChecked) {
                            listIDs.remove(homeInfo.getId() + "");
                        }

                        if (!listIDs.contains(homeInfo.getId() + "") && isChecked) {
                            listIDs.add(homeInfo.getId() + "");
                        }

                        // The list is joined back with `StringUtil.join` and saved under the same
                        // key.
                        myNotiTalkGroupIDs = StringUtil.join(listIDs);

                        chatSettings.putString(self, myPush_no_udid_nodowload_region_ids, myNotiTalkGroupIDs);

                        // After saving, cached data is refreshed and two event codes are posted
                        // for other listeners.
                        CacheRefresher.refresh();

                        eventBus.post(new EventMessage(9000000));
                        eventBus.post(new EventMessage(128));
                    }

                    @Override
                    public void onFailure(Object tag, String t) {
                        ToastUtil.show(t);
                        cusSettingBar.setCheckBoxState(!isChecked);
                    }
                });
            }
        });

        // The parent binding runs after this class's own bindings. The top bar styling below then
        // comes after whatever the parent binding does.
        super.bindViews(parent);

        Topbar topbar = (Topbar) this.viewHolder.getView(1000);
        topbar.setButtonIcon(R.drawable.bg_back_white_arrow, Topbar.POSITION_LEFT);
        topbar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.white));
        // The background starts as fully transparent white, matching scroll position 0, with white
        // icon and title.
        topbar.setBackgroundColor(Color.argb(0, 255, 255, 255));
        topbar.getLine().setVisibility(View.GONE);

        // The status bar setup is repeated after the top bar has been restyled.
        this.initStatusBar();

        RecyclerView memberRecyclerView = (RecyclerView) this.viewHolder.getView(1);
        // Nested scrolling is turned off on the member list so the outer `NestedScrollView` does
        // the scrolling and its listener sees the movement.
        memberRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void updateSendTopState() {
        // Syncs the top-message switch (view 9) with `homeInfo.isTopMsgFlag()`.
        CusSettingBar topMsgCheckBar = viewHolder.typedView(9, CusSettingBar.class);
        if (homeInfo.isTopMsgFlag()) {
            topMsgCheckBar.setCheckBoxState(true);
        } else {
            topMsgCheckBar.setCheckBoxState(false);
        }
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // The parent handles the result first. For code 10021, a denial returns at once and a
        // grant opens the picture selector. Only the first result is checked, since one permission
        // was asked.
        super.onPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10021) {
            if (!grantResults[0])
                return true;
            //图片选择
            AppSingleton.getInstance3().openPictureSelector(self, 1, new ArrayList<>(), false, false, 1);
        }
        return true;
    }

    @Override
    protected void refreshName() {
        // An empty real name falls back to a placeholder, then a fixed three-character suffix is
        // added. The span colors exactly that suffix. For example, a two-character name gives a
        // span from 2 to 5.
        String remarkName = homeInfo.getRealName();
        if (TextUtils.isEmpty(remarkName)) {
            remarkName = "未命名";
        }
        String showText = remarkName + "的客厅";
        SpannableString showBulr = new SpannableString(showText);
        showBulr.setSpan(new ForegroundColorSpan(this.self.getResources().getColor(R.color.blackzi)), remarkName.length(), (remarkName.length() + 3), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.typedView(4, CusSettingBar.class).getTailTextView().setText(showBulr);
    }

    @Override
    protected void loadHomeInfo() {
        // A cache miss ends the screen, because every binding reads `homeInfo`.
        this.homeInfo = com.calnonia.ismpbc.controller.AldeRioCache.getInstance().getCachedInfo(roomId);
        if (homeInfo == null) {
            this.forceFinish();
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
    }

    @Override
    protected void initWindow() {
        super.initWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are dropped before any branch, including the parent call at the end.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 1000) { //更改房间名字
            final String name = data.getStringExtra("return_value");
            if (!TextUtils.isEmpty(name)) {
                if (homeInfo.getName().equals(name)) return;//没修改什么直接返回
                // The waiting tip is dismissed in both callbacks. On success the name, the tail
                // text and the top bar title are updated, then an update broadcast is sent.
                showWaiting();
                AldeRioApi.updateHomeName(homeInfo.getId(), name, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String t) {
                        dismissTip();
                        ToastUtil.showIn(self, t + "");
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        dismissTip();
                        homeInfo.setName(name);
                        refreshName();
                        viewHolder.typedView(1000, Topbar.class).setTitleAndButtons(homeInfo.getName(), true, false, false);
                        eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                    }
                });
            }
            // The rename branch returns here, so the parent never sees request code 1000.
            return;
        } else if (requestCode == 188) {
            String uploadPath = null;
            // Takes the first selected item and prefers its cropped path. The local path is shown
            // in the logo view right away, before the upload.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.get(0).getCutPath() != null) {
                uploadPath = selectList.get(0).getCutPath();
            } else {
                uploadPath = selectList.get(0).getPath();
            }
            this.logoView.setImageUrl(uploadPath);
            if (StringUtil.isNotEmpty(uploadPath)) {
                showWaiting();
                // Upload first, then the uploaded uri is saved on the server. A failure at either
                // step shows a toast and dismisses the waiting tip.
                UploadHelper.getInstance().upload(uploadPath, new UploadHelper.UploadCallback() {
                    @Override
                    public void onFailure() {
                        ToastUtil.show("头像上传异常");
                        dismissTip();
                    }

                    @Override
                    public void onSuccess(final String uri) {
                        AldeRioApi.updateHomeLogo(homeInfo.getId(), uri, new RoomApi.JsonCallback() {
                            @Override
                            public void onSuccess(Object tag, JSONObject json) {
                                homeInfo.setLogo(uri);
                                eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                                ToastUtil.show("客厅头像修改成功");
                                dismissTip();
                            }

                            @Override
                            public void onFailure(Object tag, String t) {
                                ToastUtil.show(t);
                                dismissTip();
                            }
                        });
                    }
                });
            }
        } else if (requestCode == 7015) {
            // A camera return reads the first photo extra, falls back to the second, then starts
            // cropping with code 7012. That result comes back through the 7011/7012 branch.
            if (data != null) {
                String imagePath = data.getStringExtra("back_with_photo");
                if (StringUtil.isEmpty(imagePath)) {
                    imagePath = data.getStringExtra("back_with_token_photo");
                }

                if (StringUtil.isNotEmpty(imagePath)) {
                    AppSingleton.getInstance3().startCrop(this.self, null, imagePath, 7012);
                } else {
                    ToastUtil.showIn(self, "拍照错误，请重试");
                }
            }
        } else if ((requestCode == 7011 || requestCode == 7012) && data != null) {
            // The cropped image is uploaded. Only after the server saves the logo does the logo
            // view switch to the server thumbnail.
            String photoPath = data.getStringExtra("image-path");
            if (StringUtil.isNotEmpty(photoPath)) {
                showWaiting();
                UploadHelper.getInstance().upload(photoPath, new UploadHelper.UploadCallback() {
                    @Override
                    public void onFailure() {
                        ToastUtil.show("头像上传异常");
                        dismissTip();
                    }

                    @Override
                    public void onSuccess(final String uri) {
                        AldeRioApi.updateHomeLogo(homeInfo.getId(), uri, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String t) {
                                ToastUtil.show(t);
                                dismissTip();
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject json) {
                                logoView.setImageUrl(ImageUrlUtil.toThumbUrl(uri));
                                homeInfo.setLogo(uri);
                                eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                                ToastUtil.show("客厅头像修改成功");
                                dismissTip();
                            }
                        });
                    }
                });
            }
        }
        // Every branch except rename reaches here, so the parent also sees these request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps scroll position to top bar styling. Above the threshold the bar is opaque white with a
     * dark icon and title. Below it, the alpha scales with scroll: with a threshold of 1125,
     * `scrollY` 500 gives 44 percent and alpha 112, and 1013 gives 90 percent and alpha 229.
     */
    protected void updateTopbarByScroll(Topbar topbar, int scrollY) {
        // The comparison is strict, so exactly at the threshold the else branch runs with 100
        // percent and alpha 255.
        if (scrollY > scrollThreshold) {
            topbar.setButtonStyle(0, 0, 0);
            topbar.setButtonIcon(R.drawable.bg_back_black_arrow, Topbar.POSITION_LEFT);
            topbar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_222222));
            topbar.setBackgroundColor(Color.argb(255, 255, 255, 255));
            topbar.getLine().setVisibility(View.VISIBLE);

            if (!this.scrolledToTop) {
                //只调一次
                this.scrolledToTop = true;
                // The status bar is set to opaque white once per crossing.
                StatusBarHelper.setColor(self, Color.argb(255, 255, 255, 255), 0);
            }
        } else {
            // Cleared so the next crossing sets the opaque status bar again.
            this.scrolledToTop = false;
            // Integer math truncates the percent before the alpha is derived, so alpha moves in
            // steps of about 2.5.
            int currentPercent = scrollY * 100 / scrollThreshold;
            int currentAlpha = (int) (255 * (double) currentPercent / 100);
            // Step filter: `lastAlpha` moves only when it is 0 or the new alpha differs by at
            // least `alphaStep`. From 112, an alpha of 115 is ignored, while 118 is accepted.
            if (this.lastAlpha == 0 ||
                    Math.abs(this.lastAlpha - currentAlpha) >= this.alphaStep) {
                this.lastAlpha = currentAlpha;
            }

            // From 90 percent on, the icon, title and divider switch to dark styling, ahead of
            // full opacity.
            if (currentPercent >= 90) {
                topbar.setButtonStyle(0, 0, 0);
                topbar.setButtonIcon(R.drawable.bg_back_black_arrow, Topbar.POSITION_LEFT);
                topbar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_222222));
                topbar.getLine().setVisibility(View.VISIBLE);
            } else {
                topbar.setButtonIcon(R.drawable.bg_back_white_arrow, Topbar.POSITION_LEFT);
                topbar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.white));
                topbar.getLine().setVisibility(View.GONE);
            }

            // The top bar background follows the raw alpha on every event, while the status bar
            // follows the filtered value.
            topbar.setBackgroundColor(Color.argb(currentAlpha, 255, 255, 255));
            // The status bar is updated only when the filtered alpha has changed, or on every
            // event while the last applied value is 0.
            if (this.lastAppliedAlpha == 0 ||
                    this.lastAppliedAlpha != this.lastAlpha) {
                this.lastAppliedAlpha = this.lastAlpha;
                StatusBarHelper.setColor(self, Color.argb(this.lastAppliedAlpha, 255, 255, 255), 0);
            }
        }
    }

    @Override
    protected String getHomeTypeName() {
        // Type name used in the introduce-permission dialog text.
        return "客厅";
    }

    @Override
    protected String getWatchRoomTitle() {
        return "邀请厅宾二维码名片";
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_watch_room_setting;
    }

    protected String getRoomWord() {
        // Single room word used at the start of the same dialog text.
        return "厅";
    }
}
