/*
 * Starts a login by opening QQCallBackAct and waits for its result on the default EventBus. On
 * success it passes the token and user data to the base class, then to the callback, all tagged
 * with type 2. The constructor registers with EventBus, so release must be called to unregister.
 */
package app.login.thirdparty;

import android.content.Context;
import android.content.Intent;

import app.login.AuthTypeCodes;
import com.calnonia.plugin.activity.QQCallBackAct;
import com.calnonia.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QqLoginHandler extends AuthTypeCodes {

    public QqLoginHandler(Context context, LoginCallback callback) {
        super(context, callback);
        registerEventBus();
    }

    private void registerEventBus() {
        // The guard avoids the exception EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void launchLogin() {
        Intent qqIntent = new Intent(context, QQCallBackAct.class);
        qqIntent.putExtra("com.calnonia.plugin.activity.QQCallBackAct_ACT_TYPE", 2);
        qqIntent.putExtra("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_TYPE",
                "com.calnonia.plugin.login.thirdLogin_QQLogin");
        context.startActivity(qqIntent);
    }

    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. Any Intent posted to the bus arrives here, so only the action named
     * as response type in launchLogin is handled; others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Intent intent) {
        if (intent != null) {
            if ("com.calnonia.plugin.login.thirdLogin_QQLogin".equals(intent.getAction())) {
                String openId = intent.getStringExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_OPENID");
                String response = intent.getStringExtra("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_DATA");
                String qqToken = intent.getStringExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_ACCESSTOKEN");
                // Success needs both open id and response data; the token may be empty. The order
                // is token, then user info, then callback.
                if (StringUtils.isNotEmpty(openId) && StringUtils.isNotEmpty(response)) {
                    onTokenReceived(openId, qqToken, 2);
                    onUserInfoReceived(openId, response, 2);
                    callback.onLoginSuccess(openId, 2);
                } else {
                    callback.onLoginFailed(2);
                }
            }
        } else {
            // A null event is reported as failure.
            callback.onLoginFailed(2);
        }
    }
}
