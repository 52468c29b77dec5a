/*
 * A transparent activity with an empty layout that runs one QQ SDK action chosen by intent extras
 * and reports the outcome over EventBus. In share mode (actType 1, the default) it posts
 * shareToQQ, shareToQzone or publishToQzone. Any other actType logs in, or fetches user info
 * directly if the session is already valid. onActivityResult forwards SDK results to the listener
 * that matches actType. shareListener posts an Intent whose action is the caller-supplied
 * responseType, carrying JSON, openid and access token on completion.
 */
package com.calnonia.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.calnonia.core.widget.activity.BaseActivity;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.res2.AnimResources;
import app.res2.ColorIds;
import app.res2.LayoutIds;
import statusbar.StatusBarHelper;
import com.calnonia.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.share.ShareRewardHelper;

public class QQCallBackAct extends BaseActivity {

    /**
     * Created in onCreate with the app id; it holds the session token and openid used by the
     * listeners.
     */
    private Tencent tencent;
    private Activity activity;
    /**
     * Bound to the thread that constructs the activity; the share calls are posted here.
     */
    private Handler mainHandler = new Handler();
    private int actType = 1;//1分享，其他为登录
    private String responseType;

    /**
     * Also receives the user-info result after login or with an existing session, so in login mode
     * its success Intent carries the user-info JSON.
     */
    IUiListener shareListener = new IUiListener() {
        @Override
        public void onCancel() {
            // A cancel posts the same action with no extras, so receivers can tell it apart from
            // success.
            Intent intent = new Intent(responseType);
            EventBus.getDefault().post(intent);
            finish();
        }

        @Override
        public void onComplete(Object arg0) {
            Intent intent = new Intent(responseType);
            // The result is cast to JSONObject; the openid and token are read from the current
            // session.
            intent.putExtra("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_DATA", ((JSONObject)arg0).toString());
            intent.putExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_OPENID", tencent.getOpenId());
            intent.putExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_ACCESSTOKEN", tencent.getAccessToken());
            EventBus.getDefault().post(intent);

            ToastUtil.show("shareSucGuide", "shareSucGuide");
            // The reward is granted only in share mode, since this listener also handles user-info
            // lookups.
            if(actType==1)
            ShareRewardHelper.onShareSuccess(getApplicationContext());

            // Waits one second, then finishes with a fade-out animation.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    activity.overridePendingTransition(0, AnimResources.anim_guide_alpha_out);//引导框渐出动画
                }
            }, 1000);
        }

        @Override
        public void onError(UiError arg0) {
            Intent intent = new Intent(responseType);
            EventBus.getDefault().post(intent);
            finish();
        }
    };

    private void publishToQzone(final Bundle data) {
        // Posting defers the SDK call to a later pass of the handler's loop, after onCreate has
        // returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tencent.publishToQzone(activity, data, shareListener);
            }
        });
    }

    private void shareToQQ(final Bundle data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(activity, data, shareListener);
            }
        });
    }

    private void shareToQzone(final Bundle data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone(activity, data, shareListener);
            }
        });
    }

    private void fetchUserInfo() {
        // Without a valid session this does nothing, and no listener is called.
        if (tencent != null && tencent.isSessionValid()) {
            UserInfo info = new UserInfo(activity, tencent.getQQToken());
            info.getUserInfo(shareListener);
        }
    }

    /**
     * 登录回调，保存登录相关数据
     */
    IUiListener loginListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(activity,"取消登录",Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onComplete(Object arg0) {
            // A null or empty JSON result counts as a failed login.
            if (arg0 == null) {
                Toast.makeText(activity,"登录失败",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            JSONObject jsonObject = (JSONObject) arg0;
            if (jsonObject != null && jsonObject.length() == 0) {
                Toast.makeText(activity,"登录失败",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            handleAuthObject(jsonObject);
        }

        @Override
        public void onError(UiError arg0) {
            Toast.makeText(activity,"登录失败",Toast.LENGTH_SHORT).show();
            finish();
        }

        // The token is saved first so that fetchUserInfo sees a valid session.
        protected void handleAuthObject(JSONObject jsonObject) {
            saveAuthToken(jsonObject);
            // 登录成功 获取用户信息
            fetchUserInfo();
        }
    };

    /**
     * 保存登录信息
     */
    public void saveAuthToken(JSONObject jsonObject) {
        try {
            // getString throws when a key is absent; the catch then finishes the activity. The
            // session is updated only when all three values are non-empty.
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");

            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Makes the status bar transparent over the empty layout.
        StatusBarHelper.setColor(this, getResources().getColor(ColorIds.transparent), 0);
    }

    @Override
    protected int getLayoutId2() {
        return LayoutIds.act_empty;
    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    protected void addColorBackground() {
        // Disables the swipe-back gesture so the user cannot dismiss the activity while the SDK is
        // working.
        getSwipeBackLayout().setEnableGesture(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SDK results go to the listener that matches the mode chosen in onCreate.
        if(actType==1)
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        else
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        Intent intent = getIntent();
        // Defaults to 1, so an intent without this extra shares.
        actType = intent.getIntExtra("com.calnonia.plugin.activity.QQCallBackAct_ACT_TYPE", 1);
        responseType = intent.getStringExtra("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_TYPE");

        if(actType==1) {
            // Type 0 shares to QQ. Otherwise the bundle's req_type selects the action: 1 calls
            // shareToQzone, and any other value, such as 3, calls publishToQzone.
            int type = intent.getIntExtra("com.calnonia.plugin.activity.QQCallBackAct_share_type", 0);
            final Bundle bundle = intent.getBundleExtra("com.calnonia.plugin.activity.QQCallBackAct_share_data");
            if(type==0){
                shareToQQ(bundle);
            }else{
                if(bundle.getInt("req_type")==1){
                    shareToQzone(bundle);
                }else{
                    publishToQzone(bundle);
                }
            }
        }else{
            // With a valid session no login is started; user info is fetched directly.
            if (!tencent.isSessionValid()) {
                // Requests the "all" permission scope; the result comes back through
                // loginListener.
                tencent.login(activity, "all", loginListener);
            } else {
                fetchUserInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(tencent!=null) {
            // Logs out and releases the SDK instance on every destroy; onCreate creates a new one
            // each time.
            tencent.logout(this);
            tencent.releaseResource();
        }
    }
}
