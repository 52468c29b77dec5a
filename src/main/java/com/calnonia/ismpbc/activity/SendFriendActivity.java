/*
 * Sends a friend verification request to the account whose id arrives in the "accountId" intent
 * extra, defaulting to 0. The topbar's right button "发送" posts the typed text through
 * AldeRioApi.sendFriendRequest with source type "5", and the screen closes only on success. The
 * delete icon clears the input field.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

public class SendFriendActivity extends BaseActivity implements View.OnClickListener {
	private long accountId;
	private EditText editText;
	private String sourceType = "5";//来源类型
	@Override
	protected void bindViews(View mContentView) {
		final Topbar topbar = (Topbar) findViewById(R.id.act_sendfriend_topbar);
		topbar.setTitleWithButtons("朋友验证",true,false,true);
		topbar.setRightText("发送",Topbar.POSITION_RIGHT);
		// Read in bindViews, which runs before the send button can be pressed.
		accountId = getIntent().getLongExtra("accountId",0);
		topbar.setmListener(new Topbar.TopbarListener() {
			
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onTitleClick(View v) {
			}

			@Override
			public void onRightClick(View v) {
				//发送好友验证
				String verify = editText.getText().toString();
				// Only an exactly empty string is rejected, so whitespace-only text is sent.
				if (verify.equals("")) {
					ToastUtil.showToast("输入不能为空");
				}else {
					AldeRioApi.sendFriendRequest("",""+accountId,verify,verify,sourceType,0.0,0.0,new RoomApi.JsonCallback() {
						
						@Override
						public void onFailure(Object tag, String errMsg) {
							// On failure the screen stays open and shows the server's error
							// message.
							ToastUtil.showToast(errMsg);
							
						}
						
						@Override
						public void onSuccess(Object tag, JSONObject rootJson) {
							ToastUtil.showToast("发送邀请成功");
							finish();
							
						}
					});
				}
			}
		});
        // Assigns editText, which the send listener reads only when tapped.
        bindViews();
	}
	public void bindViews() {
		editText = (EditText)findViewById(R.id.act_sendfriend_edit);
		ImageView del = (ImageView)findViewById(R.id.act_sendfriend_del);
		del.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_sendfriend_del:
			editText.setText("");
			break;

		default:
			break;
		}
	}
	@Override
	protected int getLayoutId2() {
		return R.layout.activity_sendfriend;
	}
}
