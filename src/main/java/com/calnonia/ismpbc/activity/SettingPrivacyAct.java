/*
 * Privacy settings screen whose rows either open a list screen or change a setting in place. Eight
 * rows call openLimitPersonList with mode values 0 through 7, and two rows open ChannelBlackList
 * with category 1 or 2. The friend-verification row edits a numeric code in a dialog and sends it
 * to the server; only on success is it stored locally and the row refreshed through
 * updatePhoneText. The recommend switch saves its state and posts an intent on eventBus so
 * subscribers can react.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import app.account.BaseApplication;
import app.config.MsgNotifySettings;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ActivityUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.SpecialCharFilter;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

public class SettingPrivacyAct extends BaseActivity implements View.OnClickListener, CusSettingBar.OnCheckChangeListener {

    private CusSettingBar shareBlackBar, wayOfAddingMeBar,
            dontSeeWhoBar, dontSeeWhosMoreBar, notAllowSeeMeBar, notAllowSeeMyMoreBar,
            dontLetMyMoreSeeWhoBar, dontLetMyMoreSeeWhosMoreBar, notAllowWhosMoreSeeMeBar,
            notAllowWhosMoreSeeMyMoreBar,blackListBar, channelBlackBar, recommendBar;

    @Override
    protected void bindViews(View parent) {
        BaseApplication.getInstance().getAccountInfo();
        ((Topbar) findView(R.id.topbar)).setTitle("隐私", 0, null);
        // This row has its own listener rather than this class's onClick, which is why onClick has
        // no branch for it.
        blackListBar = (CusSettingBar) findViewById(R.id.black_list);
        blackListBar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, GroupBlackList.class);
                startActivity(intent);
            }
        });

        recommendBar = (CusSettingBar) findViewById(R.id.recommendBar);
        // The switch starts from the stored preference, and later toggles reach onCheckChanged.
        recommendBar.setCheckBoxState(MsgNotifySettings.isRecommendContentBar(self));
        recommendBar.setCheckBoxStateChangeListener(this);
        wayOfAddingMeBar = (CusSettingBar) findViewById(R.id.wayOfAddingMeBar);
        dontSeeWhoBar = (CusSettingBar) findViewById(R.id.dontSeeWhoBar);
        dontSeeWhosMoreBar = (CusSettingBar) findViewById(R.id.dontSeeWhosMoreBar);
        notAllowSeeMeBar = (CusSettingBar) findViewById(R.id.notAllowSeeMeBar);
        notAllowSeeMyMoreBar = (CusSettingBar) findViewById(R.id.notAllowSeeMyMoreBar);
        dontLetMyMoreSeeWhoBar = (CusSettingBar) findViewById(R.id.dontLetMyMoreSeeWhoBar);
        dontLetMyMoreSeeWhosMoreBar = (CusSettingBar) findViewById(R.id.dontLetMyMoreSeeWhosMoreBar);
        notAllowWhosMoreSeeMeBar = (CusSettingBar) findViewById(R.id.notAllowWhosMoreSeeMeBar);
        notAllowWhosMoreSeeMyMoreBar = (CusSettingBar) findViewById(R.id.notAllowWhosMoreSeeMyMoreBar);
        channelBlackBar = (CusSettingBar) findViewById(R.id.channelBlackBar);
        shareBlackBar = (CusSettingBar) findViewById(R.id.shareBlackBar);
        wayOfAddingMeBar.setOnClickListener(this);
        dontSeeWhoBar.setOnClickListener(this);
        dontSeeWhosMoreBar.setOnClickListener(this);
        notAllowSeeMeBar.setOnClickListener(this);
        notAllowSeeMyMoreBar.setOnClickListener(this);
        dontLetMyMoreSeeWhoBar.setOnClickListener(this);
        dontLetMyMoreSeeWhosMoreBar.setOnClickListener(this);
        notAllowWhosMoreSeeMeBar.setOnClickListener(this);
        notAllowWhosMoreSeeMyMoreBar.setOnClickListener(this);
        channelBlackBar.setOnClickListener(this);
        shareBlackBar.setOnClickListener(this);
        // Runs last because it writes into wayOfAddingMeBar, which must already be bound.
        updatePhoneText();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_setting_privacy;
    }

    @Override
    public void onClick(View v) {
        if(v == wayOfAddingMeBar){
            EditDialog.DialogBuilder builder = new EditDialog.DialogBuilder(self);
            EditDialog ed = builder.setShowEditText(true).setMessage("设置添加我为好友时的验证码").setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
                @Override
                public void onClick(DialogInterface di, View v) {
                    // The dialog arrives as a DialogInterface and is cast back to EditDialog to
                    // reach its text field.
                    KeyboardUtil.hideKeyboard(self, ((EditDialog) di).getEditText());
                    String code = ((EditDialog) di).getEditText().getText().toString().trim();
                    // An empty code passes this check and is sent as it is; only 1 to 3 characters
                    // are rejected, so "123" shows a warning while "" or "1234" go to the server.
                    // The upper limit of 11 comes from the LengthFilter set below, not from this
                    // check.
                    if(!TextUtils.isEmpty(code) && code.length() < 4){
                        ToastUtil.showWarning("验证码不能小于4位数字");
                    }else{
                        AldeRioApi.setVerifyCode(code, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object o, String s) {
                                // On failure the server's message is shown and nothing is saved,
                                // so the row keeps its old text.
                                ToastUtil.showToast(s);
                            }
                            @Override
                            public void onSuccess(Object o, JSONObject obj) {
                                // Saving comes before the refresh because updatePhoneText reads
                                // the stored code back; saving an empty code makes the row fall
                                // back to the mobile number.
                                WidgetUtil.saveCheckCode(self,code);
                                updatePhoneText();
                            }
                        });
                    }

                }
            }).create();
            // The filters and the number input type are applied to the created dialog before it is
            // shown, capping entry at 11 characters and passing it through SpecialCharFilter.
            ed.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11), new SpecialCharFilter()});
            ed.getEditText().setHint("请输入4-11位数字");
            ed.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            ed.show();
        }
        if(v == dontSeeWhoBar){
            // These eight rows differ only in the BUNDLE_KEY_MODE value passed, from 0 here to 7
            // for notAllowWhosMoreSeeMyMoreBar.
            openLimitPersonList(0);
        }
        if(v == dontSeeWhosMoreBar){
            openLimitPersonList(1);
        }
        if(v == notAllowSeeMeBar){
            openLimitPersonList(2);
        }
        if(v == notAllowSeeMyMoreBar){
            openLimitPersonList(3);
        }
        if(v == dontLetMyMoreSeeWhoBar){
            openLimitPersonList(4);
        }
        if(v == dontLetMyMoreSeeWhosMoreBar){
            openLimitPersonList(5);
        }
        if(v == notAllowWhosMoreSeeMeBar){
            openLimitPersonList(6);
        }
        if(v == notAllowWhosMoreSeeMyMoreBar){
            openLimitPersonList(7);
        }
        if(v == channelBlackBar){
            Intent intent =new Intent(self, ChannelBlackList.class);
            // Both rows open the same screen, and BUNDLE_CATEGORY, 1 here and 2 for shareBlackBar,
            // is the only difference.
            intent.putExtra("BUNDLE_CATEGORY", 1);
            ActivityUtil.startActivity(self,intent);
        }
        if(v == shareBlackBar){
            Intent intent =new Intent(self, ChannelBlackList.class);
            intent.putExtra("BUNDLE_CATEGORY", 2);
            ActivityUtil.startActivity(self,intent);
        }
    }

    private void openLimitPersonList(int type) {
        Intent intent = new Intent(self, SettingPrivacyAddLimitPersonAct.class);
        intent.putExtra("BUNDLE_KEY_MODE",type);
        ActivityUtil.startActivity(self, intent);
    }

    @Override
    public void onCheckChanged(CusSettingBar csb, SwitchButton sb, boolean isChecked) {
        if (csb == recommendBar) {
            // The preference is written before the intent is posted, so a subscriber reading
            // MsgNotifySettings sees the new value; the intent also carries it as
            // INTENT_ACTION_RECOMMEND_CONTENT.
            MsgNotifySettings.setRecommendContentBar(self, isChecked);
            Intent mIntent = new Intent("com.calnonia.action.ACTION_MAIN_RMSG_LIST_DATA_REFRESH_BASEON_RECOMMENDSWITCH");
            mIntent.putExtra("INTENT_ACTION_RECOMMEND_CONTENT", isChecked);
            eventBus.post(mIntent);
        }
    }

    private void updatePhoneText(){
        // Shows the saved verification code if there is one and otherwise the account's mobile
        // number; for example, an empty saved code displays the phone number instead.
        String code = WidgetUtil.getCheckCode(self);
        if(TextUtils.isEmpty(code)){
            code =  BaseApplication.getInstance().getContact2().getMobile();
        }
        wayOfAddingMeBar.setTailText(code);
    }

}
