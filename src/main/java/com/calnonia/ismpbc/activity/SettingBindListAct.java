/*
 * Account-and-security screen showing the account id, the bind status of one account type, and
 * entries for changing the password, logging out and cancelling the account. Bind data comes from
 * AldeRioApi.findBindView. loadBindInfo parses the reply into bindInfos, updateBindDisplay reduces
 * that list to bindDisplayName, and the mobile row shows that text. The activity registers on the
 * event bus after its content is set and unregisters when destroyed. It reloads bind data whenever
 * a bind-success intent arrives on the bus.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.GroupBindInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.BaseApplication;
import app.account2.AccountApi;
import http.RequestListener;
import app.login.AuthTypeCodes;

public class SettingBindListAct extends BaseActivity implements View.OnClickListener {
    private CusSettingBar appIdBar, mobileBar, passwordBar;
    private View logoutView;
    private CusSettingBar logoffBar;
    private AuthTypeCodes requestHandle;
    /**
     * Starts as an empty list, may be replaced from the launch extras, and is replaced again by
     * each successful findBindView reply.
     */
    private List<GroupBindInfo> bindInfos = new ArrayList<>();
    /**
     * Text for the mobile row; it stays empty until updateBindDisplay finds an "A0001" entry.
     */
    private String bindDisplayName = "";

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setup("账号与安全", 0, null);
        // Starts the asynchronous bind-data request; its reply updates the mobile row later.
        refreshBindInfo();
        appIdBar = (CusSettingBar) findViewById(R.id.app_id);
        mobileBar = (CusSettingBar) findViewById(R.id.mobile_number);
        passwordBar = (CusSettingBar) findViewById(R.id.app_password);
        logoutView = findViewById(R.id.logout);
        logoffBar = (CusSettingBar) findViewById(R.id.logoff);

        appIdBar.setTailText(BaseApplication.getInstance().getContact2().getAccountId() + "");
        // Shows bindDisplayName as it is at this point, normally still empty, until loadBindInfo's
        // reply overwrites it.
        mobileBar.setTailText(bindDisplayName);
        passwordBar.setTailText("修改");

        passwordBar.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        logoffBar.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_setting_bind_list;
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Separate if checks rather than else-if; since v can match at most one of the three
        // views, only one action runs.
        if (v == passwordBar) {
            startActivity(new Intent(self, SettingChangePwd.class));
        }
        if (v == logoutView) {
            showLogoutDialog();
        }
        if (v == logoffBar) {
            showLogoffDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestHandle != null)
            requestHandle.cancel();
    }

    @Override
    public void onEventMainThread(Intent event) {
        if (event == null) {
            return;
        }
        // On the bind-success action the bind data is fetched again so the mobile row reflects the
        // new binding; other actions are ignored.
        if ("com.calnonia.ismpbc.bind.accound.success".equals(event.getAction())) {
            loadBindInfo();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent key) {
        // Back finishes the activity, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, key);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        if (extras != null) {
            // Takes the "groupBindInfos" extra as the initial list; the cast expects an ArrayList
            // of GroupBindInfo to have been stored under that key.
            bindInfos = (ArrayList<GroupBindInfo>) extras.getSerializable("groupBindInfos");
        }
    }

    private void loadBindInfo() {
        // Only a reply tagged "findBindView" with ok true is applied; a false ok is only logged
        // with its code and message, and a network failure shows the net_error string.
        AldeRioApi.findBindView(new RequestListener() {

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissTip();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object tag, String result) {
                dismissTip();
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    String responseMsg = json.optString("msg");
                    boolean isSuccess = json.optBoolean("ok");
                    int errorCode = json.optInt("code");
                    if (isSuccess) {
                        if (tag.equals("findBindView")) {
                            // getJSONObject throws when "data" is missing or not an object, which
                            // lands in the catch below and leaves the old bindInfos in place.
                            JSONObject data = json.getJSONObject("data");
                            bindInfos = GroupBindInfo.newInstanceWithStr(data);
                            updateBindDisplay();
                            mobileBar.setTailText(bindDisplayName);
                        }

                    } else {
                        Log.e("TAG", "errorcode" + errorCode + "msg" + responseMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void showLogoutDialog() {
        // Logout needs a positive user id. The server is then called, and whether that call
        // succeeds or fails, logout3 clears the local session and the login screen opens.
        new EditDialog.DialogBuilder(self).setMessage("确定要注销吗").setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v) {
                long uid = BaseApplication.getInstance().getUserId();
                if (uid > 0) {
                    showWaiting();
                    AccountApi.logoutFromNet(uid, new RequestListener() {
                        @Override
                        public void onSuccess(Object tag, String result) {
                            dismissTipDelayed();
                            AccountApi.logout3(self);
                            AccountApi.goLoginActivity(self);
                        }

                        @Override
                        public void onFailure(Object tag, HTTPException e) {
                            dismissTipDelayed();
                            AccountApi.logout3(self);
                            AccountApi.goLoginActivity(self);
                        }
                    });
                } else {
                    Toast.makeText(self, "未登录", Toast.LENGTH_SHORT).show();
                }

            }
        }).create().show();
    }

    private void showLogoffDialog() {
        // Account cancellation follows the same pattern as logout: a positive user id is required,
        // and both success and failure of cancelAccount end with a local logout and the login
        // screen.
        new EditDialog.DialogBuilder(self).setTitle("提示").setMessage("一旦注销账号，您将失去对已发布内容的管理权以及相关好友人脉关系，是否注销当前账号？").setOkButton("注销", new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v) {
                long uid = BaseApplication.getInstance().getUserId();
                if (uid > 0) {
                    showWaiting();
                    AldeRioApi.cancelAccount(new RequestListener() {
                        @Override
                        public void onSuccess(Object tag, String result) {
                            dismissTipDelayed();
                            AccountApi.logout3(self);
                            AccountApi.goLoginActivity(self);

                        }

                        @Override
                        public void onFailure(Object tag, HTTPException e) {
                            dismissTipDelayed();
                            AccountApi.logout3(self);
                            AccountApi.goLoginActivity(self);
                        }
                    });
                } else {
                    Toast.makeText(self, "未登录", Toast.LENGTH_SHORT).show();
                }

            }
        }).create().show();
    }

    @Override
    protected void afterInit(boolean isAfterRotation) {

    }

    private void refreshBindInfo() {
        loadBindInfo();
    }

    /**
     * Walks every entry but sets bindDisplayName only for type "A0001": the nickname when bindFlag
     * is 1, otherwise the prompt to bind. With several "A0001" entries the last one wins; with
     * none, the previous value stays.
     */
    public void updateBindDisplay() {
        for (int i = 0; i < bindInfos.size(); i++) {
            final GroupBindInfo info = bindInfos.get(i);
            if (info.getBindType().equals("A0001")) {
                if (info.getBindFlag() == 1) {
                    bindDisplayName = info.getNickName();
                } else {
                    bindDisplayName = "去绑定";
                }
            } else if (info.getBindType().equals("A0003")) {

                if (info.getBindFlag() == 1) {
                    info.getNickName();
                }
            } else if (info.getBindType().equals("A0002")) {
                if (info.getBindFlag() == 1) {
                    info.getNickName();
                }
            }
        }
    }
}
