/*
 * Collects an optional greeting and, for some sources, a phone number, then sends one of several
 * friend-request API calls chosen from the intent extras. bindViews runs initViews, then initData,
 * which installs the send-button handler. That handler routes on the fields set in readIntentArgs:
 * multi-select ids or mobiles, a bare mobile, a fans source, a one-key guest list, or a single
 * account. Each sender calls an AldeRioApi method with the current latitude and longitude, and on
 * success finishes the screen. The two public static senders also save a non-empty greeting as a
 * local chat message.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.BaseApplication;
import app.location.LocationHelper;
import com.calnonia.util.ToastHelper;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity {

	private EditText contentEdit;
	private ImageView clearButton;
	private Topbar topbar;
	/**
	 * Set to -1 when the extra is absent, so any value <= 0 together with a mobile selects the
	 * mobile-only path.
	 */
	private long accountId;
	/**
	 * Used only when source equals "3", for the guest request.
	 */
	private String oneKeyAddIds;
	private String source;
	/**
	 * Any non-empty value sends the fans request in preference to the guest and single-account
	 * paths.
	 */
	private String fansSource;
	/**
	 * Multi-select ids and mobiles are checked only when the greeting is non-empty; if either is
	 * set, the multi-friend call is used regardless of the other fields.
	 */
	private String multiSelectIds;
	private String multiSelectMobiles;
	private String mobile;
	/**
	 * Shown for every source except "1" and "2"; when visible, its phone field feeds
	 * sendFriendRequestToAccount.
	 */
	private View confirmMobileFrame;
	private EditText phoneEdit;

	// A failure response is treated as "request sent, awaiting verification"
	private void sendFansAddRequest(long accountId, String msg, String fansSource, BaseActivity activity) {
		// The id is turned into a string by concatenation; this path shows no loading indicator
		// and finishes only on success.
		AldeRioApi.applyFansFriend("" + accountId, msg, fansSource, LocationHelper.getLatitude(activity),
				LocationHelper.getLongitude(activity), new RoomApi.CallBack() {
					@Override
					public void onFailure(Object tag, String errmsg) {
						ToastUtil.show("申请已发出，等待对方验证");
					}

					@Override
					public void onSuccess(Object tag, JSONObject obj) {
						ToastUtil.show("粉丝朋友请求发送成功");
						AddFriendActivity.this.finish();
					}
				});
	}

	/**
	 * Passes ids and mobiles through unchanged; failure hides the loading indicator and shows the
	 * server's message, and the screen stays open.
	 */
	private void sendFriendRequest(BaseActivity activity, String msg, String ids, String mobiles, String source,
			boolean needToast, boolean finishAfterSend) {
		activity.showLoading();
		AldeRioApi.applyMultiFriends(ids, mobiles, msg, source, LocationHelper.getLatitude(activity),
				LocationHelper.getLongitude(activity), new RoomApi.CallBack() {
					@Override
					public void onFailure(Object tag, String errmsg) {
						activity.hideLoading();
						AddFriendActivity.this.showToast(errmsg);
					}

					@Override
					public void onSuccess(Object tag, JSONObject obj) {
						// Posted on the EventBus rather than as a system broadcast, so only
						// EventBus subscribers can react and refresh the new-friend list.
						EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE"));
						if (needToast) {
							ToastHelper.show("发送朋友申请成功");
						}
						activity.hideLoading();
						if (finishAfterSend) {
							activity.finish();
						}
					}
				});
	}

	private void sendGuestFriendRequest(BaseActivity activity, String msg, String ids, boolean needToast,
			boolean finishAfterSend) {
		activity.showLoading();
		// Sends the id list with an empty mobile and a fixed source of "3", whatever the source
		// field holds.
		AldeRioApi.applyFriend(ids, "", msg, "", "3", LocationHelper.getLatitude(activity),
				LocationHelper.getLongitude(activity), new RoomApi.CallBack() {
					@Override
					public void onFailure(Object tag, String errmsg) {
						activity.hideLoading();
						AddFriendActivity.this.showToast(errmsg);
					}

					@Override
					public void onSuccess(Object tag, JSONObject obj) {
						EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE"));
						if (needToast) {
							ToastHelper.show("发送朋友申请成功");
						}
						activity.hideLoading();
						if (finishAfterSend) {
							// Before finishing, posts a second Intent on this activity's eventBus
							// so subscribers handling that action can close as well.
							AddFriendActivity.this.eventBus.post(new Intent(
									"com.calnonia.action.ACTION_FINISH_SELECT_ADD_WATCH_ROOM_GUEST_TO_STABLE_FRIEND_ACT"));
							activity.finish();
						}
					}
				});
	}

	/**
	 * Static and driven only by the activity argument, so any BaseActivity can send a request to
	 * an account with an optional mobile.
	 */
	public static void sendFriendRequestToAccount(BaseActivity activity, String mobile, String msg, long accountId,
			String source, boolean needToast, boolean finishAfterSend) {
		activity.showLoading();
		AldeRioApi.applyFriendToAccount(accountId, mobile, msg, "", source, LocationHelper.getLatitude(activity),
				LocationHelper.getLongitude(activity), new RoomApi.CallBack() {
					@Override
					public void onSuccess(Object tag, JSONObject obj) {
						EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE"));
						if (finishAfterSend) {
							Intent intent = new Intent();
							intent.putExtra("type", 1);
							// The result is set before finish is called, which is why the caller
							// receives RESULT_OK with type 1.
							activity.setResult(RESULT_OK, intent);
						}
						if (needToast) {
							ToastHelper.show("发送朋友申请成功");
						}
						// An empty greeting still sends the request but leaves no local message
						// behind.
						if (!TextUtils.isEmpty(msg)) {
							// store the request message locally as a chat message
							IM im = new IM();
							// Owner and sender are both the logged-in user, so the message appears
							// as one the user sent to accountId.
							im.setAccountId(BaseApplication.getInstance().getUserId());
							im.setFromAccount(BaseApplication.getInstance().getUserId());
							im.setToAccount(accountId);
							im.setFromAccountLogo(BaseApplication.getInstance().getLogo2());
							im.setFromAccountName(BaseApplication.getInstance().getName2());
							im.setFileType(104);
							// Time-stamped with the device clock when the server reply arrives,
							// not when the request was sent.
							im.setDate(System.currentTimeMillis());
							im.setMsg(msg);
							im.setType(0);
							im.setShowFlagNew(1);
							im.setStatus(1);
							ImDbHelper.insertMessage(BaseApplication.getInstance(), im);
						}
						activity.hideLoading();
						if (finishAfterSend) {
							activity.finish();
						}
					}

					@Override
					public void onFailure(Object tag, String errmsg) {
						activity.hideLoading();
						activity.showToast(errmsg);
					}
				});
	}

	/**
	 * Same success and failure handling as sendFriendRequestToAccount, but the id goes in as a
	 * string and no mobile is sent.
	 */
	public static void sendFriendRequestById(BaseActivity activity, String msg, long accountId, String source,
			boolean needToast, boolean finishAfterSend) {
		activity.showLoading();
		AldeRioApi.applyFriendById("", "" + accountId, msg, "", source, LocationHelper.getLatitude(activity),
				LocationHelper.getLongitude(activity), new RoomApi.CallBack() {
					@Override
					public void onSuccess(Object tag, JSONObject obj) {
						EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE"));
						if (finishAfterSend) {
							Intent intent = new Intent();
							intent.putExtra("type", 1);
							activity.setResult(RESULT_OK, intent);
						}
						if (needToast) {
							ToastHelper.show("发送朋友申请成功");
						}
						if (!TextUtils.isEmpty(msg)) {
							// store the request message locally as a chat message
							IM im = new IM();
							im.setAccountId(BaseApplication.getInstance().getUserId());
							im.setFromAccount(BaseApplication.getInstance().getUserId());
							im.setToAccount(accountId);
							im.setFromAccountLogo(BaseApplication.getInstance().getLogo2());
							im.setFromAccountName(BaseApplication.getInstance().getName2());
							im.setFileType(104);
							im.setDate(System.currentTimeMillis());
							im.setMsg(msg);
							im.setType(0);
							im.setShowFlagNew(1);
							im.setStatus(1);
							ImDbHelper.insertMessage(BaseApplication.getInstance(), im);
						}
						activity.hideLoading();
						if (finishAfterSend) {
							activity.finish();
						}
					}

					@Override
					public void onFailure(Object tag, String errmsg) {
						activity.hideLoading();
						activity.showToast(errmsg);
					}
				});
	}

	private void sendMobileFriendRequest(BaseActivity activity, String msg, String mobile, String source,
			boolean needToast, boolean finishAfterSend) {
		activity.showLoading();
		// The id argument is empty, so the server identifies the target only by the mobile number.
		AldeRioApi.applyFriend("", mobile, msg, "", source, LocationHelper.getLatitude(activity),
				LocationHelper.getLongitude(activity), new RoomApi.CallBack() {
					@Override
					public void onFailure(Object tag, String errmsg) {
						activity.hideLoading();
						AddFriendActivity.this.showToast(errmsg);
					}

					@Override
					public void onSuccess(Object tag, JSONObject obj) {
						EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE"));
						if (needToast) {
							ToastHelper.show("发送朋友申请成功");
						}
						activity.hideLoading();
						if (finishAfterSend) {
							activity.finish();
						}
					}
				});
	}

	/**
	 * Must run before initData, which uses contentEdit, topbar and clearButton.
	 */
	private void initViews() {

		topbar = (Topbar) findView(R.id.topbar);
		TextView wordNumberText = (TextView) findView(R.id.tv_content_number);
		contentEdit = (EditText) findView(R.id.et_content);
		clearButton = (ImageView) findView(R.id.iv_del);
		confirmMobileFrame = findView(R.id.confirm_mobile_frame);
		phoneEdit = (EditText) findView(R.id.et_phone);

		// Reads source at this moment, so the frame's visibility follows the intent's source
		// extra.
		confirmMobileFrame.setVisibility(shouldShowConfirmMobile() ? View.VISIBLE : View.GONE);
	}

	private boolean shouldShowConfirmMobile() {
		// A null or unknown source returns true, so it takes the account-plus-mobile path.
		return !"1".equals(source) && !"2".equals(source);
	}

	private void initData() {

		// Set as a hint, not as text, so an untouched field still reads as empty and takes the
		// empty-greeting branch.
		contentEdit.setHint("我是" + BaseApplication.getInstance().getAccountInfo().getContact().getName());

		topbar.setTitle("申请添加朋友");
		topbar.showButtons(true, false, true);
		topbar.setRightButtonText("发送", Topbar.POSITION_RIGHT);
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onRightClick(View v) {
				// Trimmed, so a greeting made only of spaces counts as empty.
				String editText = contentEdit.getText().toString().trim();
				if (StringUtil.isNotEmpty(editText)) {
					if (TextUtils.isEmpty(multiSelectIds) && TextUtils.isEmpty(multiSelectMobiles)) {
						// For example, mobile "123" with accountId -1 takes this branch even if
						// fansSource is set.
						if (!TextUtils.isEmpty(mobile) && accountId <= 0) {
							sendMobileFriendRequest(self, editText, mobile, source, true, true);
						} else if (StringUtil.isNotEmpty(fansSource)) {
							sendFansAddRequest(accountId, editText, fansSource, self);
						} else if ("3".equals(source) && !TextUtils.isEmpty(oneKeyAddIds)) {
							sendGuestFriendRequest(self, editText, oneKeyAddIds, true, true);
						} else {
							if (!shouldShowConfirmMobile()) {
								sendFriendRequestById(self, editText, accountId, source, true, true);
							} else {
								sendFriendRequestToAccount(self, phoneEdit.getText().toString(), editText, accountId, source, true, true);
							}
						}
					} else {
						// The source is always "6" here, whatever the source field holds.
						sendFriendRequest(self, editText, multiSelectIds, multiSelectMobiles, "6", true, true);
					}
				} else {
					// With an empty greeting, the fans and guest requests send the contact name as
					// the message, while the single-account requests send "", so nothing is stored
					// locally.
					if (StringUtil.isNotEmpty(fansSource)) {
						sendFansAddRequest(accountId, BaseApplication.getInstance().getAccountInfo().getContact().getName(), fansSource, self);
					} else if ("3".equals(source) && !TextUtils.isEmpty(oneKeyAddIds)) {
						sendGuestFriendRequest(self, BaseApplication.getInstance().getAccountInfo().getContact().getName(), oneKeyAddIds, true, true);
					} else {
						// Multi-select and mobile-only cases are not checked in this branch, so
						// with an empty greeting they reach the single-account requests.
						if (!shouldShowConfirmMobile()) {
							sendFriendRequestById(self, "", accountId, source, true, true);
						} else {
							sendFriendRequestToAccount(self, phoneEdit.getText().toString(), "", accountId, source, true, true);
						}
					}
				}
			}

			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onCenterClick(View v) {

			}
		});
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String content = s.toString().trim();
				// Uses the trimmed text, so the clear button stays hidden while the field holds
				// only spaces.
				if (StringUtil.isNotEmpty(content))
					clearButton.setVisibility(View.VISIBLE);
				else
					clearButton.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text fires onTextChanged, which hides the clear button again.
				contentEdit.setText("");
			}
		});
	}

	@Override
	protected void bindViews(View v) {

		initViews();
		initData();
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {

		super.readIntentArgs(bundle);
		if (bundle != null) {
			// readIntentArgs only copies these values; nothing is sent until the send button is
			// pressed.
			accountId = bundle.getLong("accountId", -1);
			oneKeyAddIds = bundle.getString("idsForOneKeyAddAll");
			source = bundle.getString("source");
			String name = bundle.getString("name");
			fansSource = bundle.getString("fansSource");
			boolean needToast = bundle.getBoolean("needToast", true);
			mobile = bundle.getString("mobile");
			multiSelectIds = bundle.getString("idsForMultiSelect");
			multiSelectMobiles = bundle.getString("mobileForMultiSelect");
			int privacy = bundle.getInt("homePrivacy", 0);
		}
	}

	@Override
	protected int getLayoutId2() {

		return R.layout.activity_addfriend;
	}
}
