/*
 * Receives WeChat SDK callbacks: the launching intent and any later intent go through the SDK
 * handler, which calls back onReq or onResp. On success, a response whose auth state matches a
 * marker is wrapped in an Intent and posted over EventBus, and the share reward helper runs.
 * Cancel, deny and other errors show a toast. The activity finishes after each response.
 */
package com.calnonia.ismpbc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calnonia.ismpbc.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import platform.AppInstallUtil;

import org.greenrobot.eventbus.EventBus;

import app.share.ShareRewardHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = AppInstallUtil.createWxApi(this);
		
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the intent the SDK is now
		// handling.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		req.getType();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Zero means no toast; only the success branch leaves it at zero.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			//通过 EventBus 发送当前数据，便于其他类接收
			if("get_auth_wx_calendar".equals(bundle.getString("_wxapi_sendauth_resp_state", null))){
				// Subscribers receive the full response bundle under this action.
				Intent intentShareReslut = new Intent("com.tixa.plugin.login.thirdLogin_WX");
				intentShareReslut.putExtra("key_auth_data", bundle);
				EventBus.getDefault().post(intentShareReslut);
			}
			ShareRewardHelper.onShareSuccess(getApplicationContext());
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		// 成功时不弹出提示
		if (result != 0) {
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
