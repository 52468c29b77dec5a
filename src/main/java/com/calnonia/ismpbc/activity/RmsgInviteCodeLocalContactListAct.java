/*
 * Shows the user's own registration code with copy and refresh actions, a count of successful
 * invites and an invite button that leads through a contact picker to a prefilled SMS. bindViews
 * wires the views and starts two independent requests: loadChildRegCode fills inviteCodeValue and
 * its text view, and loadSuccessCount sets successCount and the list title. The invite button
 * requests READ_CONTACTS; once every permission is granted, InviteLocalContactAct opens with
 * request code 1000. Its result supplies the contacts whose mobiles become the SMS address, and
 * successCount appears in the message body.
 */
package com.calnonia.ismpbc.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.InviteCode;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.GroupController.JsonCallback;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import app.account.BaseApplication;
import compat.ColorUtil;
import com.calnonia.util.TipUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmsgInviteCodeLocalContactListAct extends BaseActivity implements View.OnClickListener {
    private TopBarForMultiFunc topBar;
    private View topBarFrame;
    private AppBarLayout appBar;
    private List<InviteCode> inviteCodes = new ArrayList<>();
    private RmsgInviteCodeLocalContactListAct.LocalContactAdapter contactAdapter;
    /**
     * Code returned by the server; null until loadChildRegCode succeeds, and the copy action
     * checks it first.
     */
    private String inviteCodeValue;
    private TextView successCountText;
    private TextView inviteCodeText;
    /**
     * Length of the invited list from the last successful response; stays 0 until then and is put
     * into the SMS body.
     */
    private int successCount;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_ec_invitecode_localcontact_list;
    }

    private boolean isExpanded = true;

    private void initTopBar() {
        topBar = findViewById(R.id.topbar);
        topBar.setTitleColor(R.color.white);
        topBar.setTitleList("邀请码");
        topBar.layoutTitleWithRight();
        topBar.setMode(1);
        ImmersionBar.setTitleBar(this, topBar);
        topBar.showArrowBack();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onButtonClick(int id) {
                if (id == 99) {
                    finish();
                }
            }

            @Override
            public void onTitleClick(int position) {

            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {

            }
        });
        topBarFrame = findViewById(R.id.topbar_frame);

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    collapsingToolbar.setMinimumHeight(topBar.getHeight() + ImmersionBar.getStatusBarHeight(self));
                } catch (Exception e) {

                }
            }
        }, 200);
        // 监听AppBarLayout的偏移
        appBar = findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float tbh = Math.abs(ScreenUtil.dp2px(self, 50.0F));
                if (verticalOffset > -tbh) {
                    float factory = Math.min(Math.abs(verticalOffset) / tbh, 1.0f);
                    if (factory > 0.5f && isExpanded) {
                        // ：折叠状态
                        isExpanded = false;
                        topBar.setTitleColor(R.color.blackzi);
                    } else if (factory < 0.5f && !isExpanded) {
                        // 展开状态
                        isExpanded = true;
                        topBar.setTitleColor(R.color.white);
                    }
                    topBarFrame.setBackgroundColor(ColorUtil.getColor(self, R.color.topbar_background));
                    topBarFrame.getBackground().setAlpha((int) (255 * factory));
                } else {
                    topBarFrame.getBackground().setAlpha(255);
                }
            }
        });
    }


    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        //设置共同的沉浸式样式
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(true).init();
    }

    @Override
    protected void bindViews(View rootView) {
        initTopBar();
        RecyclerView recyclerView = findViewById(R.id.inviteCodeRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        contactAdapter = new RmsgInviteCodeLocalContactListAct.LocalContactAdapter(inviteCodes);
        // The empty view is attached to the RecyclerView's parent, and its tip text is replaced
        // right after.
        contactAdapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) recyclerView.getParent());
        ((TextView) contactAdapter.getEmptyView().findViewById(R.id.tv_tip)).setText("当前还没有内容哦～");
        recyclerView.setAdapter(contactAdapter);
        inviteCodeText = findViewById(R.id.tv_invit_code);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        findViewById(R.id.iv_refreshCode).setOnClickListener(this);
        findViewById(R.id.tv_invit).setOnClickListener(this);
        successCountText = findViewById(R.id.tv_list_title);
        // The two requests are independent and may finish in either order.
        loadChildRegCode();

        loadSuccessCount();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // The picker opens only if every requested permission was granted; super is called either
        // way.
        if (hasAllPermissions(grantResults)) {
            ActivityNavigator.startForResult(self, new Intent(this, InviteLocalContactAct.class), 1000);
        }
        return super.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1000 is handled; other results are ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1000:
                        ArrayList<CloudContact> selectedContacts = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_KEY_SELECTED");
                        String sendedMobiles = "";
                        // Contacts without a mobile are skipped, and a ";" follows each added
                        // mobile except the one at the last index; for example mobiles 111 and 222
                        // give "111;222".
                        for (int i = 0; i < selectedContacts.size(); i++) {
                            CloudContact asinfo = selectedContacts.get(i);
                            if (!StringUtil.isEmpty(asinfo.getMobile())) {
                                if (i != (selectedContacts.size() - 1)) {
                                    sendedMobiles += asinfo.getMobile() + ";";
                                } else {
                                    sendedMobiles += asinfo.getMobile();
                                }
                            }
                        }
                        // Opens the messaging app through an smsto: URI, with the joined mobiles
                        // in the "address" extra and the text in "sms_body".
                        Uri uri = Uri.parse("smsto:");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The body uses the user's name and the successCount known when the picker
                        // returns.
                        intent.putExtra("sms_body", String.format("【友聚】%s等%d个好友已在友聚安营扎寨，邀请你一起加入友聚大家庭。点击地址查看：https://app.youju.example/  即刻下载友聚", BaseApplication.getInstance().getName2(), successCount));
                        intent.putExtra("address", sendedMobiles);
                        intent.setType("vnd.android-dir/mms-sms");
                        startActivity(intent);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy:
                // Copying is refused until a code has been loaded.
                if (StringUtil.isEmpty(inviteCodeValue)) {
                    ToastUtil.showToast("请展示邀请码后，重试！");
                    return;
                }
                ClipboardManager cm = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", inviteCodeValue);
                cm.setPrimaryClip(mClipData);
                Toast.makeText(self, "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_invit:
                // The outcome arrives in onPermissionsResult, which opens the contact picker.
                requestPermissions(IPermissionEnum.PERMISSION.READ_CONTACTS);
                break;
            case R.id.iv_refreshCode:
                // Re-requests the code; on success it overwrites inviteCodeValue and its text.
                loadChildRegCode();
                break;
        }
    }

    /**
     * The count shown is the length of the returned list. An empty or missing list hides the title
     * and leaves successCount unchanged.
     */
    private void loadSuccessCount() {
        AldeRioApi.requestInvitedList(50, "", new JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                TipUtil.show(errMsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject customObj) {
                JSONArray jsonArray = customObj.optJSONArray("list");
                if (jsonArray == null || jsonArray.length() == 0) {
                    successCountText.setVisibility(View.GONE);
                } else {
                    successCount = jsonArray.length();
                    successCountText.setVisibility(View.VISIBLE);
                    successCountText.setText(String.format("已成功邀请%d人", jsonArray.length()));
                }
            }
        });
    }


    private void loadChildRegCode() {
        AldeRioApi.requestChildRegCode(new JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                TipUtil.show(errMsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject customObj) {
                // Each success replaces the stored code, so copy and display always use the most
                // recent response.
                inviteCodeValue = customObj.optString("childRegCode");
                inviteCodeText.setText(inviteCodeValue);
            }
        });
    }

    private class LocalContactAdapter extends BaseQuickAdapter<InviteCode, BaseViewHolder> {

        public LocalContactAdapter(List<InviteCode> inviteCodes) {
            super(R.layout.item_rmsg_ec_invitecode, inviteCodes);
        }

        @Override
        protected void convert(BaseViewHolder holder, InviteCode code) {
            CusPersonLogoView image = holder.getView(R.id.logo);
            TextView username = holder.getView(R.id.tv_name);
            // The name is cleared on every bind so a recycled row does not keep earlier text.
            username.setText("");
            TextView tvTime = holder.getView(R.id.tv_time);
        }
    }

}
