/*
 * Activity screen for creating a share account. The user picks an avatar from the album or camera,
 * and camera shots are cropped first. The user also enters a name and an introduction with live
 * remaining-character counters, and can choose managers on another screen, shown here in a
 * horizontal list. Tapping the right top-bar item validates the inputs, uploads the avatar through
 * MediaUploader and calls createShareAccount with the uploaded URL. After the success dialog
 * closes, it sets managers, posts a refresh event, refreshes the cache and finishes. imagePath,
 * selectedContacts and pickSource carry state between the dialog, the permission callback, the
 * activity results and submission.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.sync.MediaUploader;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import listener.DismissListener;
import feedback.Feedback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CreateShareAccountAct extends BaseActivity implements View.OnClickListener {
    private Topbar topbar;
    private LinearLayout iconNoshowLayout;
    private ImageView shareIcon;
    private EditText nameEdit;
    private EditText contentEdit;
    /**
     * Local path of the chosen avatar, set by the album result (cropped path preferred) or by the
     * crop result; while empty, submission stops at the first check and the right button keeps its
     * inactive background.
     */
    private String imagePath;
    private static final String TAG = CreateShareAccountAct.class.getSimpleName();
    /**
     * The same list instance is handed to ManagerAdapter in bindViews, so the 1000 result clears
     * and refills it in place rather than reassigning it, then notifies the adapter.
     */
    private ArrayList<CloudContact> selectedContacts = new ArrayList<>();
    private ManagerAdapter managerAdapter;
    /**
     * 0 means album and 1 means camera; showPickDialog writes it before requesting permissions,
     * and onPermissionsResult reads it to decide which picker to open.
     */
    private int pickSource = 0;

    /**
     * Rebuilds the right top-bar item on every call; only the background resource varies, and
     * removing all children first keeps repeated calls from the text watchers from stacking
     * TextViews.
     */
    private void setRightButton(int resId) {
        RelativeLayout rightView =  topbar.getItemLayout(Topbar.POSITION_RIGHT);
        rightView.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView rightTextView =new TextView(this);
        rightTextView.setText("创建");
        rightTextView.setTextColor(self.getResources().getColor(R.color.white));
        rightTextView.setBackgroundResource(resId);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        // Fixed 52x25 dp size converted to pixels, centred with a 15 dp right margin.
        rightTextView.setHeight(ScreenUtil.dp2px(this, 25));
        rightTextView.setWidth(ScreenUtil.dp2px(this, 52));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0,0,ScreenUtil.dp2px(this, 15),0);
        rightTextView.setLayoutParams(params);
        rightView.addView(rightTextView);
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_create_share_account;
    }

    @Override
    protected void bindViews(View view) {
        initTopbar(view);
        findViewById(R.id.choice_pic).setOnClickListener(this);
        iconNoshowLayout = findViewById(R.id.shareAccountIconNoshow);
        shareIcon = findViewById(R.id.shareAccountIcon);
        // The placeholder stays visible and the image view hidden until a picture is chosen; both
        // album and crop results swap them.
        iconNoshowLayout.setVisibility(View.VISIBLE);
        shareIcon.setVisibility(View.GONE);
        nameEdit = findViewById(R.id.name);
        TextView tvNameLimit = (TextView) findViewById(R.id.name_limit);
        // Name allows 16 characters in the counter, introduction 200.
        addLimitWatcher(nameEdit, tvNameLimit, 16);
        contentEdit = findViewById(R.id.content);
        TextView tvIntroLimit = (TextView) findViewById(R.id.content_limit);
        addLimitWatcher(contentEdit, tvIntroLimit, 200);
        findViewById(R.id.ll_classific).setOnClickListener(this);
        RecyclerView mgrRecyclerView = findViewById(R.id.mgrRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mgrRecyclerView.setLayoutManager(layoutManager);
        // The adapter wraps selectedContacts directly, so in-place changes to that list show after
        // notifyDataSetChanged.
        managerAdapter = new ManagerAdapter(selectedContacts);
        mgrRecyclerView.setAdapter(managerAdapter);
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // A picker opens only when every requested permission was granted; the parent handler
        // still runs either way.
        if (hasAllPermissions(grantResults)) {
            if (pickSource == 0) {
                AppSingleton.getInstance3().openAlbum(self, 1, new ArrayList<>(), false, false, 1);
            } else if (pickSource == 1) {
                PhotoPicker.getInstance().openCamera(this, true);
            }
        }
        return super.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The counter shows limit minus current length: with limit 16 and 5 characters typed it shows
     * 11. This method caps nothing itself, so the count can go negative if the field accepts more.
     */
    private void addLimitWatcher(EditText et, final TextView textView, final int limt) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int beforeX, int count) {
                Feedback.log(TAG,"onTextChanged: s:" +s+ ";start:" + start +  ";beforeX:" + beforeX + ";count:" + count);
                textView.setText(String.valueOf((limt - s.length())));
                // The active background needs the watched field to be non-empty and an image path
                // to be set; otherwise the inactive one is restored, on every keystroke.
                if (!TextUtils.isEmpty(s) && StringUtil.isNotEmpty(imagePath)) {
                    setRightButton(R.drawable.cus_rect_1da7ac_radius25_right_area);
                } else {
                    setRightButton(R.drawable.cus_red_round_rect_solid_bg_77787a);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    protected void initTopbar(View layout) {
        topbar = layout.findViewById(R.id.topbar);
        topbar.configure(true,false,true);
        topbar.setRightText("创建",Topbar.POSITION_RIGHT);
        topbar.setTitle("创建分享号");
        // Starts inactive because no name or image exists yet.
        setRightButton(R.drawable.cus_red_round_rect_solid_bg_77787a);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
            @Override
            public void onRightClick(View v) {
                // Tapping the right item runs validation and upload; back just finishes without
                // saving.
                submitShareAccount();
            }
            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and leave all state untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result of the manager chooser started with request 1000 in onClick; the returned
                // list replaces the whole selection.
                case 1000:
                    if (data == null) {
                        return;
                    }
                    ArrayList<CloudContact> list = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_SELECTED_LIST");
                    selectedContacts.clear();
                    selectedContacts.addAll(list);
                    managerAdapter.notifyDataSetChanged();
                    break;
                // Album picker result: the cropped path wins over the original path when present.
                case 188:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.get(0).getCutPath() != null) {
                        imagePath = selectList.get(0).getCutPath();
                    } else {
                        imagePath = selectList.get(0).getPath();
                    }
                    Feedback.log(TAG, "相册: " + imagePath);
                    // Recomputes the button background from the name field and the new image,
                    // matching the watcher's rule.
                    boolean enable = StringUtil.isNotEmpty(nameEdit.getText().toString()) && StringUtil.isNotEmpty(imagePath);
                    if (enable) {
                        setRightButton(R.drawable.cus_rect_1da7ac_radius25_right_area);
                    } else {
                        setRightButton(R.drawable.cus_red_round_rect_solid_bg_77787a);
                    }
                    iconNoshowLayout.setVisibility(View.GONE);
                    shareIcon.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().loadImage(self, shareIcon, imagePath);
                    break;
                // Camera result: the photo path comes from one of two extras, tried in order, and
                // is sent to cropping with request 7012; no path shows an error toast.
                case 7015:
                    if (data == null) {
                        break;
                    }
                    String filePath = data.getStringExtra("back_with_photo");
                    if (StringUtil.isEmpty(filePath)) {
                        filePath = data.getStringExtra("back_with_token_photo");
                    }
                    if (StringUtil.isNotEmpty(filePath)) {
                        AppSingleton.getInstance3().startCrop(self, filePath, 7012);
                    } else {
                        Feedback.toast(self, "拍照错误，请重试");
                    }
                    break;
                // Crop result: the cropped file's path becomes the avatar and is shown in place of
                // the placeholder.
                case 7012:
                    final Uri resultUri = UCrop.getOutput(data);
                    imagePath = resultUri.getPath();
                    if(StringUtil.isNotEmpty(imagePath)) {
                        Feedback.log(TAG,"照相机: " + imagePath);
                        iconNoshowLayout.setVisibility(View.GONE);
                        shareIcon.setVisibility(View.VISIBLE);
                        ImageLoader2.getInstance().loadImage(self, shareIcon, imagePath);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.choice_pic:
                showPickDialog();
                break;
            case R.id.ll_classific:
                intent = new Intent(self, ShareAccountShowManagerAct.class);
                // The current selection is passed only when non-empty so the chooser can start
                // from it; the answer returns as request 1000.
                if (selectedContacts.size() > 0) {
                    intent.putExtra("SHOW_MANAGER_LIST", selectedContacts);
                }
                ActivityNavigator.startActivityForResult(self, intent, 1000);
                break;
        }
    }

    /**
     * Binds each selected contact to a logo view in the horizontal manager list.
     */
    private class ManagerAdapter extends BaseQuickAdapter<CloudContact, com.chad.library.adapter.base.BaseViewHolder> {
        public ManagerAdapter(List<CloudContact> data) {
            super(R.layout.item_shareaccount_manager, data);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, CloudContact item) {
            CusPersonLogoView logo = helper.getView(R.id.logo);
            logo.bindContact(item);
        }
    }

    /**
     * Checks image, then name, then introduction; the first missing one shows a toast and stops
     * before any network work.
     */
    private void submitShareAccount() {
        if (StringUtil.isEmpty(imagePath)) {
            ToastUtil.showToast("请选择分享号的头像!");
            return;
        }
        if (StringUtil.isEmpty(nameEdit.getText().toString())) {
            ToastUtil.showToast("请输入分享号名称!");
            return;
        }
        if (StringUtil.isEmpty(contentEdit.getText().toString())) {
            ToastUtil.showToast("请输入分享号介绍!");
            return;
        }
        // The waiting indicator is dismissed by dismissTipDelayed on either failure path or
        // replaced by the success dialog.
        showWaiting();
        KeyboardUtil.hideKeyboard(self, nameEdit);
        MediaUploader uploader = new MediaUploader();
        // The callback is registered before uploadFiles runs at the end, so every upload outcome
        // reaches it.
        uploader.setStringCallback(new MediaUploader.UrlUploadCallback() {
            @Override
            public void onError() {
                dismissTipDelayed();
                Feedback.toast("上传图片失败");
            }

            @Override
            public void onProgress() {

            }

            @Override
            public void onSuccess(ArrayList<String> imagePaths) {
                //创建分享号
                AldeRioApi.createShareAccount(nameEdit.getText().toString(), imagePaths.get(0), contentEdit.getText().toString(), null, "", 0, 2, null, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object o, String s) {
                        dismissTipDelayed();
                        Feedback.toastMessage(s);
                    }

                    @Override
                    public void onSuccess(Object o, JSONObject jsonObject) {
                        // optLong yields 0 if the response has no id, and that value still flows
                        // into setManagers and the cache refresh.
                        final long shareAccountId = jsonObject.optLong("id");
                        // Manager setup, list refresh and finishing wait until the success dialog
                        // is dismissed.
                        showSuccessWithCallback("创建分享号成功", new DismissListener() {
                            @Override
                            public void onDismiss() {
                                //设置管理员
                                if (selectedContacts.size() > 0) {
                                    String mgidString = "";
                                    String nameString = "";

                                    // Builds comma-joined lists with no trailing comma: account
                                    // ids 7 and 9 give "7,9", and names are joined the same way.
                                    for (int i = 0; i < selectedContacts.size(); i++) {
                                        mgidString += selectedContacts.get(i).getAccountId() + (i == selectedContacts.size() - 1 ? "" : ",");
                                        nameString += selectedContacts.get(i).getName() + (i == selectedContacts.size() - 1 ? "" : ",");
                                    }
                                    Feedback.log(TAG, "添加的管理员: " + mgidString + ";name:" +nameString);
                                    // Passed a null callback, so its outcome is not awaited and
                                    // the screen finishes regardless.
                                    AldeRioApi.setManagers(shareAccountId, mgidString, null);
                                }
                                //发通知，刷新我的分享号列表
                                Intent intent = new Intent("ShareAccountListAct_INTENT_UPDATE_MY_SHARE_ACCOUNT_LIST");
                                // Posts the Intent as an EventBus event so subscribers listening
                                // for this action can reload their share-account lists.
                                EventBus.getDefault().post(intent);
                                EntityCacheController.switchAccountCache().refreshChannel(shareAccountId);
                                // Closes the screen only after all follow-up calls have been
                                // issued.
                                finish();
                            }
                        });
                    }
                });
            }
        });
        //上传图片，获取urls
        String taskCode = AldeRioApi.getUploadTaskCode(1, 0, 2, imagePath);
        // A single-element list holding the local avatar path; the uploader returns the matching
        // URLs to onSuccess.
        ArrayList<String> localPaths1 = new ArrayList<>();
        localPaths1.add(imagePath);
        uploader.uploadFiles(taskCode,localPaths1,false);
    }

    private void showPickDialog() {
        // Menu positions 0 and 1 map directly onto pickSource 0 (album) and 1 (camera).
        final String[] itemStrs = new String[]{"从手机相册选择", "拍一张"};
        final ListMenuDialog dialog = new ListMenuDialog(self, itemStrs);
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        pickSource = 0;
                        // The album route requests only the camera permission; the camera route
                        // also requests external storage write.
                        requestPermissions(IPermissionEnum.PERMISSION.CAMERA);
                        break;
                    case 1:
                        pickSource = 1;
                        requestPermissions(IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        break;
                }
            }
        });
        // The picker opens only later, from onPermissionsResult, once permissions are granted.
        dialog.showAtBottom();
    }
}
