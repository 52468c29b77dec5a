/*
 * Builds the equity home screen: bindViews looks up the header, activation, sign-in and rewards
 * views and sets up the top bar. It then starts a config request and calls initData, which wires
 * the click handlers that hand navigation to EquityNavigator. The sign-in text starts a login
 * request, and both requests read one response shape: an object with ok, msg and data, whose msg
 * is toasted when ok is false. bindViews also generates an EC key pair and passes the Base64
 * public key and the private key format to ToastUtil.
 */
package com.calnonia.ismpbc.equity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircleImg;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;

import app.account.BaseApplication;
import http.RequestListener;
import com.calnonia.util.ToastUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import org.json.JSONObject;

public class EquityHomeAct extends BaseActivity {

    private Topbar topbar;
    private View headerView;
    private View inactiveView;
    private View activeView;
    private TextView activeText;
    private CircleImg logoImg;
    private TextView usernameText;
    private TextView signInText;
    private LinearLayout rewardsLayout;

    /**
     * Dereferences the view fields set in bindViews, so it must run after those lookups, as it
     * does at the end of bindViews.
     */
    private void initData() {
        activeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EquityNavigator.startEquityActivate(self);
            }
        });

        signInText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestBindInfo();
			}
		});

	    headerView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    EquityNavigator.startShowKeys(self);
		    }
	    });

	    rewardsLayout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    EquityNavigator.startRewards(self);
		    }
	    });

	    // Logo and name are read from the application-wide BaseApplication instance, not from
	    // either request, so they show as soon as the screen binds.
	    ImageLoader2.getInstance().loadImage(self, logoImg,
			    BaseApplication.getInstance().getLogo2());
	    usernameText.setText(BaseApplication.getInstance().getName2());
    }

    /**
     * Fetches the config through WalletApi; both callbacks clear the tip and loading state first,
     * so the indicators end on either outcome.
     */
    private void requestEquityInfo() {
        WalletApi.getConfig(new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissTip();stopLoading();
                onRequestFinished();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object tag, String response) {
                dismissTip();stopLoading();
                try {
                    JSONObject result = new JSONObject(response);
                    // optBoolean gives false when ok is missing or not a boolean, so such a body
                    // takes the toast branch; a body that is not JSON throws inside the try and
                    // skips the toast.
                    boolean ok = result.optBoolean("ok");
                    String code = result.optString("msg");
                    if (ok) {
                        // optJSONObject gives null when data is absent, so the next line would
                        // throw and land in the catch; onRequestFinished still runs because it
                        // sits after the try.
                        JSONObject data = result.optJSONObject("data");
	                    String code1 = data.optString("code");
	                    String msg = data.optString("msg");

                    } else {
                        showToast(code);
                    }
                } catch (Exception e) {
                }
                // Reached on every success response, whether parsing worked or not, since the
                // catch block does not return.
                onRequestFinished();
            }
        });
    }

	/**
	 * Same flow and response handling as requestEquityInfo, but calls WalletApi.login and is
	 * started from the sign-in text.
	 */
	private void requestBindInfo() {
		WalletApi.login(new RequestListener() {
			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissTip();stopLoading();
				onRequestFinished();
				showToast(getString(R.string.net_error));
			}

			@Override
			public void onSuccess(Object tag, String response) {
				dismissTip();stopLoading();
				try {
					JSONObject result = new JSONObject(response);
					boolean ok = result.optBoolean("ok");
					String code = result.optString("msg");
					if (ok) {
						JSONObject data = result.optJSONObject("data");
                        String code1 = data.optString("code");
                        String msg = data.optString("msg");

					} else {
						showToast(code);
					}
				} catch (Exception e) {
				}
				onRequestFinished();
			}
		});
	}

    /**
     * Called at the end of every callback of both requests, on failure and success paths alike.
     */
    private void onRequestFinished() {
    }

    @Override
    protected void bindViews(View parentView) {
        topbar = (Topbar) findView(R.id.topbar);
        headerView = findView(R.id.view_header);
        inactiveView = findView(R.id.view_inactive);
        activeView = findView(R.id.view_active);
        TextView assetsText = (TextView) findView(R.id.tv_assets);
        activeText = (TextView) findView(R.id.tv_activie);
        logoImg = (CircleImg) findView(R.id.circle_logo);
        usernameText = (TextView) findView(R.id.tv_username);
        TextView signInCountText = (TextView) findView(R.id.num_sign_in);
        signInText = (TextView) findView(R.id.tv_sign_in);
        rewardsLayout = (LinearLayout) findView(R.id.ll_jiangli);
        LinearLayout unlockLayout = (LinearLayout) findView(R.id.ll_jiesuo);
        LinearLayout cpshhLayout = (LinearLayout) findView(R.id.ll_cpshh);
	    topbar.setTitle("权益");
	    // All three button images are cleared first; two lines down only the right image is set,
	    // so left and middle stay 0.
	    topbar.setButtonImages(0, 0, 0);
	    // Left and right buttons are shown and the middle one is hidden; the right one opens the
	    // help center through the listener below.
	    topbar.setButtonsVisible(true, false, true);
	    topbar.setButtonImages(0, 0, R.drawable.top_point_menu);
	    topbar.setmListener(new Topbar.TopbarListener() {
		    @Override
		    public void onLeftClick(View v) {
			    self.finish();
		    }

		    @Override
		    public void onRightClick(View v) {
			    EquityNavigator.startHelpCenter(self);
		    }

		    @Override
		    public void onMiddleClick(View v) {
		    }
	    });
        // Sent before initData wires the clicks; neither step depends on the other's result.
        requestEquityInfo();
        initData();

        try {
            // Asks for an EC generator at size 256; only NoSuchAlgorithmException is caught and
            // printed, so the screen still finishes binding if EC is unavailable.
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC"); //椭圆加密算法名
            keyPairGenerator.initialize(256);
            KeyPair kp = keyPairGenerator.generateKeyPair();
            ECPublicKey publicKey = (ECPublicKey) kp.getPublic();
            ECPrivateKey privateKey = (ECPrivateKey) kp.getPrivate();

            //将原始公钥进行base64 encode
            String pubStr = Base64.encodeToString(publicKey.getEncoded(), 0, publicKey.getEncoded().length, 0);
            // pubStr is the Base64 of the public key's encoded bytes with flags 0, Android's
            // DEFAULT, which wraps long output with newlines.
            ToastUtil.show("test", "PublicKey="+pubStr);
            // Only the private key's format name is passed on, not its encoded bytes.
            ToastUtil.show("test", "PrivateKey format="+privateKey.getFormat());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void readIntentArgs(Bundle paramBundle) {

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.equity_act_home;
    }
}
