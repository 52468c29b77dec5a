/*
 * Lets the user pay a contact's price in 联兮豆 before applying to be a fans friend, and hands the
 * typed remark back to the caller. readIntentArgs stores the contact, and every onResume reloads
 * the wallet through WalletApi. The response callback sets the wallet field and then runs
 * setupViews, which fills the screen and ends with checkWalletActivated. Tapping the confirm row
 * checks the wallet again, compares balance with price and opens the payment dialog, whose confirm
 * leads to the password dialog. A completed password entry ends the activity with RESULT_OK and
 * the remark; a password error offers a retry or the find-password screen.
 */
package com.calnonia.ismpbc.wallet.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.BaseApplication;
import app.dialog.FansPaymentDialog;
import app.dialog.PasswordDialog;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletApi;
import com.calnonia.ismpbc.wallet.WalletNavigator;
import com.calnonia.ismpbc.wallet.model.WalletModel;
import com.calnonia.util.MoneyUtils;

import http.RequestListener;

import org.json.JSONObject;

public class ApplyFansFriendAct extends BaseActivity implements View.OnClickListener{

	/**
	 * Contact being paid, read from the "cloudContact" extra; while it is null setupViews returns
	 * at once, so nothing on the screen is filled.
	 */
	private CloudContact contact;
	/**
	 * Contact price scaled by 100 in setupViews; it is shown in the label and dialogs and compared
	 * with the raw wallet balance, which the dialogs display divided by 100.
	 */
	private String      price = null;
	/**
	 * Null until the first setupViews, so that null check marks the first setup.
	 */
	private EditText    remarkEdit;
	
	/** 钱包信息 */
	private WalletModel wallet;

	@Override
	protected void bindViews(View view) {
		initTopbar();
	}
	
	private void initTopbar(){
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitle("申请粉丝好友");
		topbar.setButtonImages(0, 0, 0);
		topbar.setButtonsVisible(true, false, false);
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onBackClick(View v) {
				self.finish();
			}

			@Override
			public void onRightClick(View v) {
			}

			@Override
			public void onTitleClick(View v) {	
			}
		});
	}


	/** 加载钱包信息 */
    private void loadWalletInfo(){
    	// Result handling: when ok, wallet comes from data.wallet, or is null if that object is
    	// absent. Code "-1" builds an inactive wallet with status -1 and the server message. Any
    	// other failure keeps the previous wallet value. A network failure only stops loading and
    	// shows a toast, so setupViews is not reached.
    	WalletApi.getWallet(new RequestListener() {
    	    @Override
    	    public void onFailure(Object requestObj, HTTPException e) {
    	    	stopLoading();
    	        showToast(getString(R.string.net_error));
    	    }

    	    @Override
    	    public void onSuccess(Object requestObj, String json) {
    	        try {
    	            JSONObject jo = new JSONObject(json);
    	            boolean ok = jo.optBoolean("ok");
    	            String msg = jo.optString("msg");
    	            String code = jo.optString("code");
    	            if (ok) {
    	                // If the response has no data object, jo becomes null and the next line
    	                // throws; the catch prints it, and neither stopLoading nor setupViews
    	                // runs.
    	                jo = jo.optJSONObject("data");
    	                JSONObject walletObj = jo.optJSONObject("wallet");
    	                if (walletObj != null) {
    	                	wallet = new WalletModel(walletObj);
    	                } else {
    	                	wallet = null;
    	                }
    	            } else if (code.equals("-1")) {
    	                // 未激活钱包
    	            	wallet = new WalletModel();
    	            	wallet.setStatus(-1);
    	            	wallet.setMsg(msg);
    	            }
    	            // The views are set up only after the response, so the activation check at the
    	            // end of setupViews sees the fresh wallet status.
    	            stopLoading();
    	            setupViews();
    	        } catch (Exception e) {
    	            e.printStackTrace();
    	        }

    	    }
    	});
    }
    
    private void setupViews(){
    	if(contact == null){
    		return;
    	}
    	// Recomputed on every setup from the contact price via MoneyUtils, so a changed contact
    	// price is picked up on each resume.
    	price = MoneyUtils.multiply(contact.getPrice(), "100");
		final ImageView deleteView = (ImageView) findViewById(R.id.remark_delete);
		// 输入框
		boolean firstSetup = remarkEdit == null;
		remarkEdit = (EditText) findViewById(R.id.remark);
		// 确认支付
		RelativeLayout confirmPayment = (RelativeLayout) findViewById(R.id.confirm_payment);
		confirmPayment.setOnClickListener(this);
		// 标题
		TextView paymentTitle = (TextView) findViewById(R.id.tv_payment_title);
		paymentTitle.setText("支付给 " + contact.getName());
		// 联兮豆
		TextView paymentBeanPrice = (TextView) findViewById(R.id.tv_payment_bean_price);
		// Label cases: day "1" shows 24小时; "long" or "-1" shows 永久; an empty day together with an
		// empty price shows 0天; anything else shows the day value followed by 天.
		if(contact.getDay().equals("1")){
			paymentBeanPrice.setText(price + "联兮豆(24小时)");
		}else if(contact.getDay().equals("long") || contact.getDay().equals("-1")){
			paymentBeanPrice.setText(price + "联兮豆(永久)");
		}else if(contact.getDay().equals("") && contact.getPrice().equals("")){
			paymentBeanPrice.setText(price + "联兮豆(0天)");
		}else{
			paymentBeanPrice.setText(price + "联兮豆(" + contact.getDay() + "天)");
		}
		
		// setupViews runs after every wallet load, and onResume triggers one each time. The guard
		// sets the default remark and adds the TextWatcher only once, so returning from another
		// screen keeps the user's edited remark and does not stack watchers.
		if (firstSetup) {
		remarkEdit.setText("我是" + BaseApplication.getInstance().getName2());
		remarkEdit.setSelection(remarkEdit.getText().length());
		remarkEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon is shown only while the remark has text; clearing it through the
				// icon fires this watcher and hides the icon again.
				if(s.length() == 0){
					deleteView.setVisibility(View.GONE);
				}else{
					deleteView.setVisibility(View.VISIBLE);
				}
			}
		});
		}
		
		// Set again on each setup; setOnClickListener replaces the previous listener, so repeated
		// setups do not pile up handlers.
		deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remarkEdit.setText("");
			}
		});
		
        // The return value is ignored here; the call is made only for its dialogs, and onClick
        // repeats the check before any payment.
        checkWalletActivated();


    }
    
    /** 检查钱包是否激活 */
    private boolean checkWalletActivated() {
        // Null means the last successful response had no wallet object; a single OK dialog is
        // shown, and the caller must stop.
        if(wallet == null){
        	new EditDialog.DialogBuilder(self).setHideCancelButton(true)
			    	.setMessage("获取数据失败，请稍后重试！")
			    	.setOkButton("确定", new EditDialog.DialogBuilder.OnButtonClickListener() {
			    		
			    		@Override
			    		public void onClick(DialogInterface dialog, View view) {
			    			dialog.dismiss();
			    		}
			    	})
					.create()
					.show();
        	return false;
        }
        // Status -1 is set only by loadWalletInfo for server code "-1".
        if (wallet.getStatus() == -1) {
            // 弹出激活窗口
            EditDialog dialog = new EditDialog.DialogBuilder(self).setHideCancelButton(true)
                    .setMessage("您还未激活钱包，现在去激活！")
                    .setOkTextColor(R.color.public_bg_color_9b69fd)
                    .setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view) {
                            dialog.dismiss();
                        }
                    }).setOkTextColor(R.color.public_bg_color_9b69fd)
                    .setOkButton("去激活", new EditDialog.DialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view) {
                            dialog.dismiss();
                            // After activation the user returns here, and onResume reloads the
                            // wallet, so the new status is picked up.
                            WalletNavigator.openActiveSetPayPwd(self);
                        }
                    }).create();
            dialog.show();
            return false;
        }
        return true;
    }
    
    /** 支付密码错误提示 */
    private void showPasswordErrorDialog() {
        // Retry reopens the password dialog with the same wallet data; 忘记密码 closes this screen and
        // opens the find-password flow.
        EditDialog dialog = new EditDialog.DialogBuilder(self).setHideCancelButton(true).setMessage("支付密码错误，请重试")
                .setOkTextColor(R.color.public_bg_color_9b69fd).setOkButton("重试", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        dialog.dismiss();
                        // 弹出输入密码窗口
                        showPasswordInputDialog();
                    }
                }).setCancelButton("忘记密码", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        dialog.dismiss();
                        // finish only marks the activity to close, so self is still usable as the
                        // context for the navigation that follows.
                        finish();
                        WalletNavigator.openFindPassword(self);
                    }
                }).create();
        dialog.show();
    }

	
	/**
	 * flag controls whether the dialog's confirm can be used; onClick passes true only when the
	 * balance covers the price.
	 */
	private void showPaymentConfirm(boolean flag){
		new FansPaymentDialog.FansPaymentBuilder(self)
		.setPaymentTo("支付给" + contact.getName())
		.setPaymentBean(price)
		.setCanConfirm(flag)
		.setRemainBean("联兮豆 (剩余" + MoneyUtils.divide(wallet.getBalance(), 100) + ")")
		.setConfirmListener(new FansPaymentDialog.FansPaymentBuilder.FansConfirmListener() {
			
			@Override
			public void onConfirm(DialogInterface dialog, View view) {
				dialog.dismiss();
				showPasswordInputDialog();
			}
		}).create().show();
	}
	
	/** 输入密码 */
    private void showPasswordInputDialog(){
    	
    	// The dialog receives the wallet's stored password together with the payee, the price and
    	// the remaining balance shown divided by 100.
    	new PasswordDialog.PasswordDialogBuilder(wallet.getPassWord(), self)
                .setPaymentTo("支付给" + contact.getName())
                .setPaymentBean(price)
                .setRemainBean("联兮豆 (剩余" + MoneyUtils.divide(wallet.getBalance(), 100) + ")")
				.setCompleteListener(new PasswordDialog.PasswordDialogBuilder.PasswordCallback() {
					
					@Override
					public void onCallback(DialogInterface dialog) {
						dialog.dismiss();
						// The caller gets only the remark text under "remark"; the payment result
						// itself is not placed in this intent.
						Intent data = new Intent();
						data.putExtra("remark", remarkEdit.getText().toString());
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}).setForgetListener(new PasswordDialog.PasswordDialogBuilder.PasswordCallback() {

                    @Override
                    public void onCallback(DialogInterface dialog) {
                        dialog.dismiss();
                        // 密码错误处理弹窗
                        showPasswordErrorDialog();
                    }
                }).create().show();
    }
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_payment:
			if (!checkWalletActivated()) {
				return;
			}
			// Both values are compared as strings in the same scaled units. For example, a balance
			// of 200 against a price of 150 gives a result of at least 0, so confirm is allowed; a
			// balance of 100 disables it.
			if (MoneyUtils.compare(wallet.getBalance() + "", price) >= 0) {
				showPaymentConfirm(true);
			} else {
				showPaymentConfirm(false);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The wallet is reloaded on each resume, so a return from activation or password screens shows
	 * current data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        hideLoading();
        loadWalletInfo();
	}



	/**
	 * A null bundle leaves contact null, and setupViews then does nothing.
	 */
	@Override
	protected void readIntentArgs(Bundle bundle) {
		if(bundle != null){
			contact = (CloudContact) bundle.getSerializable("cloudContact");
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_apply_fans_friend;
	}
}
