/*
 * Inflates a bar of WeChat and QQ buttons. Each click builds a fresh login handler, releases the
 * previous one and launches the new one. The handler's success or failure is forwarded to the
 * hosting context when that context implements AuthTypeCodes.AuthCallback. At most one handler is
 * held at a time, and release() must be called to let it go.
 */
package com.calnonia.ismpbc.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calnonia.ismpbc.R;

import app.login.AuthTypeCodes;
import app.login.thirdparty.QqLoginHandler;
import app.login.thirdparty.WxLoginHandler;

/**
 * Third-party sign-in buttons (WeChat, QQ) at the bottom of the login and register screens. The
 * result goes to the screen, which implements AuthTypeCodes.AuthCallback.
 */
public class LXauthBottomLayout extends LinearLayout {

    /**
     * Handler of the sign-in started last, or null. startAuth swaps it and release clears it.
     */
    private AuthTypeCodes handler;

    public LXauthBottomLayout(Context context) {
        super(context);
        init();
    }

    public LXauthBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // attachToRoot true places the inflated buttons directly inside this LinearLayout, which
        // the findViewById calls below then search.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lx_auth_bottom, this, true);
        findViewById(R.id.auth_wechat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuth(new WxLoginHandler(getContext(), callback()));
            }
        });
        findViewById(R.id.auth_qq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuth(new QqLoginHandler(getContext(), callback()));
            }
        });
    }

    /**
     * A new callback is made for each handler. The context type is checked on every result, not
     * once, so a context that is not an AuthCallback receives nothing.
     */
    private AuthTypeCodes.LoginCallback callback() {
        return new AuthTypeCodes.LoginCallback() {
            @Override
            public void onLoginSuccess(String openId, int authType) {
                if (getContext() instanceof AuthTypeCodes.AuthCallback) {
                    ((AuthTypeCodes.AuthCallback) getContext()).onAuthSuccess(openId, authType);
                }
            }

            @Override
            public void onLoginFailed(int authType) {
                if (getContext() instanceof AuthTypeCodes.AuthCallback) {
                    ((AuthTypeCodes.AuthCallback) getContext()).onAuthFailed(authType);
                }
            }
        };
    }

    private void startAuth(AuthTypeCodes newHandler) {
        // Releasing first means a tap on QQ after WeChat stops the earlier handler before the new
        // one launches, so two handlers are never held together.
        release();
        handler = newHandler;
        handler.launchLogin();
    }

    // Stops listening for a pending sign-in; screens call it when they close.
    public void release() {
        if (handler != null) {
            handler.release();
            handler = null;
        }
    }
}
