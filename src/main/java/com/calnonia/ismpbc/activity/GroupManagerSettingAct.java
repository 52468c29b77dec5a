/*
 * Shows the management settings of one group or living room, chosen by the homeId and privacy
 * extras, where privacy 6 selects the group variant. readIntentArgs loads the shared AldeRioInfo
 * record. bindViews then wires one setting bar per action, and the init methods read from and
 * write back into that record. Each switch sends its new value to the server, keeps it in homeInfo
 * only on success, and flips the switch back on failure. The activity stays registered on the
 * event bus while it lives, so another screen can close it by posting the finish action.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.imcache.helper.HomeApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class GroupManagerSettingAct extends BaseActivity {

	/**
	 * Shared by every listener below; it is updated only in success callbacks, so after a failure
	 * it still holds the previous server value.
	 */
	protected AldeRioInfo homeInfo;
	protected long homeId;
	protected int privacy;
	protected CusSettingBar inviteConfirmBar;
	protected CusSettingBar creatorTransferBar;
	protected CusSettingBar clearAllVideoBar;
	protected CusSettingBar closeImCommentBar;
	protected CusSettingBar closeVideoCommentBar;
	protected CusSettingBar clearAllImBar;
 
	@Override
	public void afterContentSet() {
		// Paired with the unregister in onActivityDestroyed; without it onEventMainThread never
		// receives the finish action.
		eventBus.register(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_manager_setting;
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		// With a null bundle, homeId and homeInfo stay unset and the null check below closes the
		// screen.
		if (bundle != null) {
			homeId = bundle.getLong("homeId");
			// privacy 为 6 时是群，否则是客厅
			privacy = bundle.getInt("privacy", 6);
			// Groups are looked up in AldeRioController and living rooms in AldeRioCache,
			// so each privacy value reads a different source.
			if (privacy == 6) {
				homeInfo = AldeRioController.getInstance().findInfo(homeId);
			} else {
				homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
			}

		}
		// The init methods read homeInfo without checking for null, so a record missing from the
		// selected source ends the screen here.
		if (homeInfo == null) {
			forceFinish();
		}
	}

 

	@Override
	protected void bindViews(View bottomFrame) {
		initTopbar();
		inviteConfirmBar = (CusSettingBar) findViewById(R.id.invite_confirm_frame);
		TextView inviteConfirmDesc = (TextView) findViewById(R.id.invite_confirm_desc);
		creatorTransferBar = (CusSettingBar) findViewById(R.id.creator_trans_frame);
		clearAllVideoBar = (CusSettingBar) findViewById(R.id.clear_all_video_frame);
		closeImCommentBar = (CusSettingBar) findViewById(R.id.close_im_comment);
		closeVideoCommentBar = (CusSettingBar) findViewById(R.id.close_video_comment);
		clearAllImBar = (CusSettingBar) findViewById(R.id.clear_all_im_frame);
 
		// These calls must follow the findViewById assignments above, because each one uses the
		// bar fields.
		initCommentBars();
		initApprovalSwitch();
		initClearChatButton();
 

		creatorTransferBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, SelectHomeNewCreatorAct.class);
				// The creator picker receives the id and privacy under its own extra keys, not the
				// ones this screen reads.
				intent.putExtra("KEY_EXTRA_1", homeId);
				intent.putExtra("KEY_HOME_PRIVACY", privacy);
				startActivity(intent);

			}
		});

		clearAllVideoBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditDialog.DialogBuilder editDialog = new EditDialog.DialogBuilder(self);
				editDialog.setMessage("确定清除所有脸聊内容？").setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
					@Override
					public void onClick(DialogInterface dialog, View v) {
						AldeRioApi.clearAllFaceChatVideos(homeId, new RoomApi.JsonCallback() {
							@Override
							public void onFailure(Object request, String errMsg) {
								ToastUtil.show(errMsg);

							}

							@Override
							public void onSuccess(Object request, JSONObject responseObj) {
								ToastUtil.show("已清除");
								// The follow-up event is posted one second after the success
								// toast, on the bar's handler, for any receiver listening for this
								// action.
								clearAllVideoBar.postDelayed(new Runnable() {
									@Override
									public void run() {
										eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_AFTER_CLEAR_ALL_FACE_CHAT_VIDEOS"));
									}
								}, 1000);

							}

						});
					}
				}).create().show();
			}
		});
	}

	@Override
	public void onActivityDestroyed() {
		eventBus.unregister(this);
	}


	/**
	 * Clearing chat is offered only for non-group records (privacy other than 6), but the click
	 * listener is attached in both cases.
	 */
	protected void initClearChatButton() {
		if (privacy == 6) {
			clearAllImBar.setVisibility(View.GONE);
		} else {
			clearAllImBar.setVisibility(View.VISIBLE);
		}
		clearAllImBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditDialog.DialogBuilder editDialog = new EditDialog.DialogBuilder(self);
				editDialog.setMessage("确定清除所有聊天内容？").setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
					@Override
					public void onClick(DialogInterface dialog, View v) {
						AldeRioApi.clearAllChatMessages(homeId, new RoomApi.JsonCallback() {
							@Override
							public void onFailure(Object request, String errMsg) {
								ToastUtil.show(errMsg);

							}

							@Override
							public void onSuccess(Object request, JSONObject responseObj) {
								ToastUtil.show("已清除");
								// Local messages are removed only after the server confirms. Then
								// an IM for this group with file type 9998 is passed to the util
								// package's AldeRioCache.onNewIm.
								ImDbHelper.clearGroupMessages(self, homeInfo.getId());
								IM imMsg = new IM();
								imMsg.setImGroupId(homeId);
								imMsg.setFileType(9998);
								com.calnonia.ismpbc.util.AldeRioCache.getInstance().onNewIm(imMsg, false, true);
							}

						});
					}
				}).create().show();
			}
		});
	}

	/**
	 * For groups both comment bars are hidden and get no listeners. Otherwise each switch starts
	 * checked when its flag is 1 and sends 1 or 0 when toggled.
	 */
	protected void initCommentBars() {
		if (privacy == 6) {
			closeImCommentBar.setVisibility(View.GONE);
			closeVideoCommentBar.setVisibility(View.GONE);
		} else {
			closeImCommentBar.setVisibility(View.VISIBLE);
			closeVideoCommentBar.setVisibility(View.VISIBLE);
			// Initial states are set before the listeners are attached, so restoring the stored
			// flags cannot trigger a server request.
			closeImCommentBar.setCheckBoxState(homeInfo.getCommentImFlag() == 1);
			closeVideoCommentBar.setCheckBoxState(homeInfo.getCommentFeedFlag() == 1);
			closeImCommentBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
				@Override
				public void onCheckChanged(CusSettingBar bar, SwitchButton switchBtn, final boolean isChecked) {
					AldeRioApi.setCommentImFlag(homeId, isChecked ? 1 : 0, new RoomApi.JsonCallback() {
						@Override
						public void onFailure(Object request, String errMsg) {
							ToastUtil.show(errMsg);
							closeImCommentBar.setCheckBoxState(!isChecked);
						}

						@Override
						public void onSuccess(Object request, JSONObject responseObj) {
							homeInfo.setCommentImFlag(isChecked ? 1 : 0);
						}
					});
				}
			});
			closeVideoCommentBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
				@Override
				public void onCheckChanged(CusSettingBar bar, SwitchButton switchBtn, final boolean isChecked) {

					AldeRioApi.setCommentFeedFlag(homeId, isChecked ? 1 : 0, new RoomApi.JsonCallback() {
						@Override
						public void onFailure(Object request, String errMsg) {
							ToastUtil.show(errMsg);
							closeVideoCommentBar.setCheckBoxState(!isChecked);
						}

						@Override
						public void onSuccess(Object request, JSONObject responseObj) {
							homeInfo.setCommentFeedFlag(isChecked ? 1 : 0);
						}
					});
				}
			});
		}

	}

	/**
	 * The switch is inverted relative to approvalFlag: a flag of 0 shows as checked. For example,
	 * flag 1 shows unchecked, and turning it on sends 0.
	 */
	protected void initApprovalSwitch() {
		boolean isChecked = false;
		if (homeInfo.getApprovalFlag() == 0) {
			isChecked = true;
		}
		inviteConfirmBar.setCheckBoxState(isChecked);
		inviteConfirmBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {

			@Override
			public void onCheckChanged(final CusSettingBar bar, SwitchButton switchBtn, final boolean isChecked) {
				final int flag = isChecked ? 0 : 1;
				// The approval flag travels through HomeApi.updatePrice with a price of 0.0. On
				// success the flag is stored in homeInfo and AldeRioController's cache is saved.
				HomeApi.updatePrice(homeInfo.getId(), 0.0, flag, new RoomApi.JsonCallback() {
					@Override
					public void onSuccess(Object request, JSONObject responseObj) {
						homeInfo.setApprovalFlag(flag);
						AldeRioController.saveCache();

					}

					@Override
					public void onFailure(Object request, String errMsg) {
						ToastUtil.show(errMsg);
						bar.setCheckBoxState(!isChecked);
					}
				});

			}
		});
	}

	protected void initTopbar() {
		Topbar topbar = (Topbar) findViewById(R.id.topbar);
		if (privacy == 6) {
			topbar.setTitle("群管理");
		} else {
			topbar.setTitle("客厅管理");
		}

		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {
			}

			@Override
			public void onCenterClick(View v) {
			}
		});
	}

	@Override
	public void onEventMainThread(final Intent intent) {
		super.onEventMainThread(intent);
		// The only action handled here is the finish request; all other intents go to the base
		// class alone.
		if ("GroupManagerSettingAct_INTENT_FINISH_THIS".equals(intent.getAction()))
		{
			finish();
		}

	}

}
