/*
 * Confirms a logo change requested through intent extras. The screen shows the logo on both avatar
 * views, and confirming fetches the client's info and compares its secret with the one supplied.
 * Only a match submits the logo update and opens the finish screen; cancel simply closes.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class ChangeNFTIconAct extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from intent extras; readIntentArgs closes the screen if any of the four is empty.
     */
    private String clientId;
    private String clientSecret;
    private String logoUrl;
    private String relatedUrl;

    private void initViews() {

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.certain).setOnClickListener(this);

        CusPersonLogoView leftLogo = (CusPersonLogoView) findViewById(R.id.leftLogo);
        CusPersonLogoView rightLogo = (CusPersonLogoView) findViewById(R.id.rightLogo);

        loadLogo(leftLogo);
        loadLogo(rightLogo);
    }

    /**
     * Both avatars show the same logoUrl, formatted by ImageUrlUtil before loading.
     */
    private void loadLogo(final CusPersonLogoView cusPersonLogoView) {
        ImageView imageView = cusPersonLogoView.getImageView();
        ImageLoader2.getInstance().loadImage(this, imageView, ImageUrlUtil.formatUrl(logoUrl));
    }

    /**
     * Submission depends on the server-side secret equalling the intent's clientSecret; a mismatch
     * shows a toast and closes.
     */
    private void verifyClient(String client_id) {
        AldeRioApi.getClientInfo(client_id, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object id, JSONObject data) {
                // optString yields an empty string when the field is absent, and since
                // clientSecret is non-empty, a missing secret counts as a mismatch.
                String secret = data.optString("client_secret");
                if (secret.equals(clientSecret)) {
                    submitIcon(logoUrl, relatedUrl);
                } else {
                    ToastUtil.showToast("参数校验失败!");
                    finish();
                }
            }

            @Override
            public void onFailure(Object id, String errmsg) {
                showError(errmsg);
            }
        });
    }

    private void submitIcon(String logoUrl, String relatedUrl) {
        // The three extra arguments are sent as empty strings.
        AldeRioApi.updateNftLogo(logoUrl, relatedUrl, "", "", "", new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object o, JSONObject data) {
                // The finish screen opens before this one closes, so the user lands on the
                // confirmation.
                ChangeNFTIconAct.this.startActivity(new Intent(ChangeNFTIconAct.this, ChangeNFTIconFinishAct.class));
                finish();
            }

            @Override
            public void onFailure(Object o, String errmsg) {
                showError(errmsg);
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.change_nft_icon;
    }

    @Override
    protected void addColorBackground() {
        // Disables the swipe-back gesture, so only the buttons leave the screen.
        getSwipeBackLayout().setEnableGesture(false);
    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        super.readIntentArgs(intent);
        if (intent != null) {
            clientId = intent.getString("client_id", "");
            clientSecret = intent.getString("client_secret", "");
            logoUrl = intent.getString("logoUrl", "");
            relatedUrl = intent.getString("relatedUrl", "");
            // Every extra is required; forceFinish runs when any one is missing or empty.
            if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)
                    || TextUtils.isEmpty(logoUrl) || TextUtils.isEmpty(relatedUrl)) {
                ToastUtil.showToast("参数错误!请检查参数");
                forceFinish();
            }
        }
    }

    @Override
    protected void bindViews(View view) {
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.certain:
                // Verification, and then submission, happens only on confirm; nothing is sent
                // while the screen is just open.
                verifyClient(clientId);
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }
}
