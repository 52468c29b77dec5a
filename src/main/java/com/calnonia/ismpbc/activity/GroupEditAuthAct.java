/*
 * Lets the user edit their business card and replace its logo. Tapping the logo row asks for
 * camera and storage permissions. Once all are granted, a bottom menu opens the album, and the
 * picked or cropped image returns through onActivityResult. From there it is uploaded, and the
 * server path is kept in logoPath. A handler then redraws the logo from that path, and
 * saveBusinessCard sends logoPath with the other fields. The values read at save time are captured
 * as finals, so the success callback stores exactly what was submitted.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.BusinessCard;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.StringUtil;
import com.calnonia.util.UrlUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import upload.UploadProgressListener;
import app.account.BaseApplication;
import http.RequestListener;
import com.calnonia.util.ToastUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the current user's business card. Fields are prefilled from the cached contact, validated
 * on "完成", sent with AldeRioApi.updateBusinessCard, and written back to the cached contact
 * only after the server accepts them.
 */
public class GroupEditAuthAct extends BaseActivity{

    private Topbar topbar;
    private EditText nameEdit;
    private EditText dutyEdit;
    private EditText companyEdit;
    private EditText occupationEdit;
    private EditText emailEdit;
    private EditText mobileEdit;
    private EditText lbsAddressEdit;
    private LinearLayout logoLayout;
    private ImageView logoView;
    /**
     * Card taken from the cached contact; null when the contact has none, and a new one is created
     * only after a successful save.
     */
    private BusinessCard businessCard;
    /**
     * Server path from the latest successful logo upload; empty until then, and sent or stored
     * only when non-empty.
     */
    private String logoPath = "";

    @Override
    protected void bindViews(View root) {
        // initViews must run first, because initData writes into the views and topbar that it
        // looks up.
        initViews();
        initData();
    }

    private void initData() {

        topbar.setTitle("设置名片");
        topbar.setButtonTexts("", "", "完成");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onCenterClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                // The keyboard is hidden before closing so it does not stay on screen after the
                // activity finishes.
                hideSoftInput(self);
                finish();
            }

            @Override
            public void onRightClick(View v) {
                saveBusinessCard();
            }
        });

        // The card is read once; edits live only in the views until a save succeeds.
        businessCard = GroupApplication.getInstance2().getContact2().getBusinessCard();
        if (businessCard != null) {
            nameEdit.setText(businessCard.getName());
            // Places the cursor after the prefilled name.
            nameEdit.setSelection(businessCard.getName().length());

            dutyEdit.setText(businessCard.getDuty());
            companyEdit.setText(businessCard.getCompany());

            occupationEdit.setText(businessCard.getOccupation());
            emailEdit.setText(businessCard.getEmail());
            mobileEdit.setText(businessCard.getMobile());
            lbsAddressEdit.setText(businessCard.getLbsAddress());
            // An empty stored logo leaves the view's default image; otherwise the stored value is
            // turned into a full image URL.
            if(StringUtil.isNotEmpty(businessCard.getLogo())){
                ImageLoader2.getInstance().loadImage(self, logoView, UrlUtil.getImageUrl(businessCard.getLogo()));
            }
        }
    }

    private void saveBusinessCard() {
        hideLoading();
        final JSONObject businessCardJson = new JSONObject();
        // Every field is trimmed, so a value of only spaces counts as empty, e.g. a name of "  "
        // becomes "" and triggers "请填写姓名".
        final String name = nameEdit.getText().toString().trim();
        final String duty = dutyEdit.getText().toString().trim();
        final String company = companyEdit.getText().toString().trim();
        final String occupation = occupationEdit.getText().toString().trim();
        final String email = emailEdit.getText().toString().trim();
        final String mobile = mobileEdit.getText().toString().trim();
        final String lbsAddress = lbsAddressEdit.getText().toString().trim();
        try {
            // Name, duty and company are required and checked in that order; the first missing one
            // shows a toast and returns before any request is made.
            if (StringUtil.isEmpty(name)) {
                showToast("请填写姓名");
                return;
            }
            businessCardJson.put("name", name);
            if (StringUtil.isEmpty(duty)) {
                showToast("请填写职位");
                return;
            }
            businessCardJson.put("duty", duty);
            if (StringUtil.isEmpty(company)) {
                showToast("请填写公司名称");
                return;
            }
            businessCardJson.put("company", company);
            // Optional fields go into the JSON only when non-empty, so an empty field is omitted
            // rather than sent as "".
            if (StringUtil.isNotEmpty(occupation)) {
                businessCardJson.put("occupation", occupation);
            }
            if (StringUtil.isNotEmpty(email)) {
                if (!KeyboardUtil.isEmail(email)) {
                    showToast("请填写正确格式的邮箱");
                    return;
                }
                businessCardJson.put("email", email);
            }
            if (StringUtil.isNotEmpty(mobile)) {
                // A value passes if it matches either the mobile or the phone format; only one
                // that fails both is rejected.
                if (!KeyboardUtil.isMobile(mobile) && !KeyboardUtil.isPhone(mobile)) {
                    showToast("请填写正确格式的电话");
                    return;
                }
                businessCardJson.put("mobile", mobile);
            }
            if (StringUtil.isNotEmpty(lbsAddress)) {
                businessCardJson.put("lbsAddress", lbsAddress);
            }
            if (StringUtil.isNotEmpty(logoPath)) {
                businessCardJson.put("logo", logoPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server receives the JSON as a string; the cached card is changed only in onSuccess.
        AldeRioApi.updateBusinessCard(businessCardJson.toString(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                // On failure the server's message is shown, and the card and the cache stay
                // unchanged.
                stopLoading();
                showToast(s);
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                // A contact that had no card gets a fresh one here.
                if (businessCard == null) {
                    businessCard = new BusinessCard();
                }
                businessCard.setName(name);
                businessCard.setDuty(duty);
                businessCard.setCompany(company);
                // Empty optional fields are skipped, so clearing one in the form keeps the value
                // the card already held.
                if (StringUtil.isNotEmpty(occupation)) {
                    businessCard.setOccupation(occupation);
                }
                if (StringUtil.isNotEmpty(email)) {
                    businessCard.setEmail(email);
                }
                if (StringUtil.isNotEmpty(mobile)) {
                    businessCard.setMobile(mobile);
                }
                if (StringUtil.isNotEmpty(lbsAddress)) {
                    businessCard.setLbsAddress(lbsAddress);
                }
                if (StringUtil.isNotEmpty(logoPath)) {
                    businessCard.setLogo(logoPath);
                }
                // The updated card is put on the cached contact and saved asynchronously, then the
                // screen closes without waiting for that save.
                CloudContact cloudContact = GroupApplication.getInstance2().getContact2();
                cloudContact.setBusinessCard(businessCard);
                BaseApplication.getInstance().updateContactAsync(cloudContact);
                stopLoading();
                finish();
            }
        });

    }

    /**
     * Static so any activity can use it; with no focused view nothing is hidden.
     */
    public static void hideSoftInput(Activity activity) {
        final InputMethodManager s = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            s.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

    }

    /**
     * Returns true for every result; the photo menu opens only when every requested permission was
     * granted, otherwise nothing happens.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public boolean onPermissionsResult(final int requestCode, final PERMISSION[] permission,
                                       final boolean[] grantResults) {
        if (hasAllPermissions(grantResults)) {
            showPhotoPicker();
        }
        return true;
    }

    private void showPhotoPicker() {
        // Single menu entry; titles and content are parallel arrays of the same length.
        String[] titles = new String[]{"从手机相册选择"};
        String[] content = new String[]{""};
        ListMenuDialog dialog = new ListMenuDialog(self, titles, content);
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter parent, int position) {
                switch (position) {
                    case 0:
                        // Opens the album with false as the second argument; the result comes back
                        // through onActivityResult.
                        PhotoPicker.getInstance().openAlbum(self, false);
                        break;
                }
            }
        });
        dialog.showAtBottom();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result without an Intent, for every request code, is ignored.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Only the first selected item is used. A cropped image takes getCutPath, otherwise getPath.
            case 188:
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                String localPath = "";
                if (selectList.get(0).getCutPath() != null) {
                    localPath = selectList.get(0).getCutPath();
                } else {
                    localPath = selectList.get(0).getPath();
                }
                if (StringUtil.isNotEmpty(localPath)) {
                    uploadLogo(localPath.startsWith("file://") ? localPath : "file://" + localPath);
                }
                break;
            case 7015:
                // The photo path is read from "back_with_photo", falling back to
                // "back_with_token_photo" when that is empty.
                String tempFilePath = data.getStringExtra("back_with_photo");
                if (StringUtil.isEmpty(tempFilePath)) {
                    tempFilePath = data.getStringExtra("back_with_token_photo");
                }

                if (StringUtil.isNotEmpty(tempFilePath)) {
                    Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
                    // The crop is started with 7012, the code that the image-path branch below
                    // handles.
                    AppSingleton.getInstance3().cropImage(self, null, tempFilePath, 7012);
                } else {
                    ToastUtil.show(self, "拍照错误，请重试");
                }
                break;
            case 7011:
            case 7012:
                // Both codes deliver the final image under "image-path", which is prefixed the
                // same way as the album result.
                final String localFilePath = data.getStringExtra("image-path");
                if (StringUtil.isNotEmpty(localFilePath)) {
                    uploadLogo(localFilePath.startsWith("file://") ? localFilePath : "file://" + localFilePath);
                }
                break;

        }
    }

    /**
     * Created during field initialisation, so it handles messages on the activity's thread;
     * message 999 redraws the logo from the current logoPath.
     */
    @SuppressLint("HandlerLeak")
    private Handler logoRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 999:
                    ImageLoader2.getInstance().loadImage(self, logoView, UrlUtil.getImageUrl(logoPath));
                    break;

            }
        }
    };

    /**
     * Uploads the local file to the URL from AppSingleton. On success the response's data.filePath
     * becomes logoPath, and a redraw is posted through the handler after 1000 ms. On failure it
     * only dismisses the tip, keeping the previous logoPath.
     */
    private void uploadLogo(String path) {
        try {
            HttpClient.uploadFile(AppSingleton.getInstance3().getUploadUrl(), path,
                    new RequestListener() {

                        @Override
                        public void onFailure(Object arg0, HTTPException he) {
                            dismissTip();
                        }

                        @Override
                        public void onSuccess(Object key, String arg1) {
                            try {
                                JSONObject json = new JSONObject(arg1);
                                JSONObject data = json.optJSONObject("data");
                                // A response without a data object leaves logoPath unchanged and
                                // schedules no redraw.
                                if (data == null) {
                                    return;
                                }
                                // optString returns an empty string when filePath is absent, which
                                // clears logoPath so no logo is sent on save.
                                String resourcePath = data.optString("filePath");
                                logoPath = resourcePath;
                                logoRefreshHandler.sendEmptyMessageDelayed(999, 1000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new UploadProgressListener() {

                        // Upload progress is not shown.
                        public void onProgress(long arg0,
                                      long arg1, float percent,
                                      float speed) {

                        }
                    });
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    private void initViews() {
        topbar = (Topbar)findView(R.id.topbar);
        topbar.getLine().setVisibility(View.VISIBLE);
        nameEdit = (EditText)findView(R.id.et_name);
        dutyEdit = (EditText)findView(R.id.et_duty);
        companyEdit = (EditText)findView(R.id.et_company);
        occupationEdit = (EditText)findView(R.id.et_occupation);
        emailEdit = (EditText)findView(R.id.et_email);
        mobileEdit = (EditText)findView(R.id.et_mobile);
        lbsAddressEdit = (EditText)findView(R.id.et_lbsAddress);
        logoLayout = (LinearLayout)findView(R.id.ll_logo);
        logoView = (ImageView)findView(R.id.iv_logo);
        // The click only requests permissions; the picker opens from onPermissionsResult.
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions(PERMISSION.CAMERA, PERMISSION.WRITE_EXTERNAL_STORAGE);
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_edit_auth;
    }

}
