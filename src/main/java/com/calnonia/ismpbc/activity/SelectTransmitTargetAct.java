/*
 * Lists recent IM conversations as forward targets and sends the pending forward messages held by
 * ImMessageManager to the chosen one. When the screen starts, readIntentArgs loads the
 * conversation rows into dataList, and getDataList filters that list before the adapter shows it.
 * A tap on a row calls transmitToModel, and the header row opens a contact picker whose result
 * returns through onActivityResult. Each target carries a model uid "rid_gid[_flag]", and the
 * confirm handler parses it into the rid and gid passed to ImTransmitHelper.transmit.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.BaseApplication;
import app.sync.ContactCache;
import com.calnonia.util.ToastHelper;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SelectTransmitTargetAdapter;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.ImTransmitHelper;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.RecommendDialog;
import com.calnonia.core.widget.activity.AbsPersonListActivity;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class SelectTransmitTargetAct extends AbsPersonListActivity<AbsModel> {

	protected String title = "转发到";

	/**
	 * Backing rows for the adapter, filled by loadRecentConversations and filtered in place by
	 * onSortData.
	 */
	protected ArrayList<AbsModel> dataList = new ArrayList<>();
	protected long toAccountId;
	/**
	 * Restored from the saved state bundle; when null, no rows are removed.
	 */
	protected AbsFilter filter;
	protected List<AbsModel> selectedList = new ArrayList<AbsModel>();

	private static class MyFilter extends AbsFilter<CloudContact> {
		private long toAccountId;

		@Override
		public boolean needRemove(CloudContact item) {
			return false;
		}
	}

	private void addCreateNewChatHeader() {
		View headerView = LayoutInflater.from(self).inflate(R.layout.layout_select_transmit_target_create_new_chat_header, null);
		addHeaderView(headerView);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCreateNewChat();
			}
		});
	}

	/**
	 * 加载所有最近的会话
	 */
	private void loadRecentConversations() {
		// Cleared first so that a repeated load does not duplicate rows.
		dataList.clear();
		String strSelect = WidgetUtil.buildHomeWhereClause(true);
		String sortOrder = WidgetUtil.getDraftSortOrder();
		final Cursor cursor = self.getContentResolver().query(
				ImConversationUri.getConversationUri(self), null, strSelect, null,
				sortOrder);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			while (cursor.moveToNext()) {
				IMConver mImConver = new IMConver(cursor);
				long gid = mImConver.getImgroupid();
				// A positive gid marks a group conversation. Its info comes from the controller
				// for the current user, and the row is added only when onInfoLoaded runs, not on
				// failure.
				if (gid > 0) {
					AldeRioController.initForAccount(BaseApplication.getInstance().getUserId())
							.getInfo(gid, new AldeRioController.InfoCallback() {
								@Override
								public void onInfoLoaded(AldeRioInfo model) {
									model.setModelType(2);
									// Group uid has rid 0, so gid 345 gives "0_345".
									model.setModelUid("0" + "_" + gid);
									dataList.add(model);
								}

								@Override
								public void onFailure() {
								}
							});
				} else if (gid == 0) {
					/******************* 个人会话   ******************************************/
					long accountId = mImConver.getRids();
					CloudContact cloudContact;
					// A show flag of 0 reads the regular contact cache, and any other value reads
					// the pending contact cache.
					if (mImConver.getShowFlagNew() == 0) {
						cloudContact =
								ContactCache.getInstance().getContact(accountId);
					} else {
						cloudContact =
								ContactCache.getInstance().getPendingContact(accountId);
					}
					if (cloudContact == null) {
						cloudContact = new CloudContact();
						cloudContact.setAccountId(accountId);
						cloudContact.setLogo(mImConver.getLogo());
						cloudContact.setName(mImConver.getName());
					}
					cloudContact.setModelType(0);
					// Person uid is "rid_0_flag", so account 12 with show flag 1 gives "12_0_1",
					// which the confirm handlers parse as rid 12 and gid 0.
					cloudContact.setModelUid(accountId + "_0" + "_" + mImConver.getShowFlagNew());
					dataList.add(cloudContact);
				}
			}
		}
		// Closed whether or not any rows were read.
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected void initExtra() {
		addCreateNewChatHeader();
	}

	protected void startCreateNewChat() {
		Intent intent = new Intent(self, SelectContactsForTransmitCreateNewTalkAct.class);
		// A filter is attached only when a target account id was restored, and request code 1000
		// is matched in onActivityResult.
		if (toAccountId != 0) {
			MyFilter filter = new MyFilter();
			filter.toAccountId = toAccountId;
			intent.putExtra("ARG_FILTER", filter);
		}
		ActivityNavigator.startActivityForResult(self, intent, 1000);
	}

	@Override
	public boolean onFillingLogo(BaseViewHolder helper, AbsModel item,
								 ImageView view) {
		// Returns true for groups (type 2) without loading anything, and for type 1 after loading
		// its logo through ImageLoader2; every other type returns false.
		if (item.getModelType() == 2) {
			return true;
		}
		if (item.getModelType() == 1) {
			ImageLoader2.getInstance().loadImage(self, view, item.getLogo());
			return true;
		}
		return false;
	}

	@Override
	public boolean onFillingLeftCheckBox(BaseViewHolder helper, AbsModel item,
			CheckBox mCheckBox) {
		return false;
	}

	@Override
	public boolean onFillingLogoBottomIcon(BaseViewHolder helper,
			AbsModel item, ImageView ivLogoBottomIcon) {
		return false;
	}

	@Override
	public boolean onFillingNameTailImg(BaseViewHolder helper, AbsModel item,
			ImageView ivNameTailImg) {
		return false;
	}

	@Override
	public boolean onFillingName(BaseViewHolder helper, AbsModel item,
			TextView name) {
		return false;
	}

	@Override
	public boolean onFillingSection(BaseViewHolder helper, AbsModel item,
			AbsModel lastItem, TextView sectionText) {
		View sectionView = helper.getView(R.id.section);
		sectionText.setVisibility(View.VISIBLE);
		if (sectionView != null) {
			sectionView.setVisibility(View.VISIBLE);
		}

		// The position excludes header views, so with the single create-chat header, adapter
		// position 1 maps to 0 and only that first data row shows the "最近聊天" label.
		final int pos = helper.getAdapterPosition() - personAdapter.getHeaderLayoutCount();
		if (pos == 0) {
			sectionText.setText("最近聊天");
		} else {
			sectionText.setVisibility(View.GONE);
			if (sectionView != null) {
				sectionView.setVisibility(View.GONE);
			}
		}
		return true;
	}

	/**
	 * Same dialog as transmitToModel, for a multi-selection. Each entry's uid supplies its own
	 * rid and gid.
	 */
	protected void showTransmitDialog(final List<AbsModel> list) {
		// Dialog preview is built from the visible messages, and the confirm handler then sends to
		// every entry in the list.
		int msgNum = ImMessageManager.getInstance().getVisibleMessages().size();

		if (msgNum == 0 && ImMessageManager.getInstance().getMessages().size() >= 0) {
			ToastHelper.showAltToast("当前没有可转发的内容");
			return;
		}
		int fileLength = 0;
		String msg = null, imagePath = null, singlemessageSummary = null;
		boolean isTransmitOneMssages = ImMessageManager.getInstance().isShowAll();
		// isShowAll selects one-by-one forwarding; otherwise the messages are forwarded merged,
		// and both multi-message cases pass type 15 with a count text.
		if (isTransmitOneMssages) {
			if (msgNum > 1) {
				msg = String.format("[逐条转发]共%d条记录", msgNum);
				fileLength = 15;
			} else {
				IM lastMessage = ImMessageManager.getInstance().getVisibleMessages().get(0);
				fileLength = lastMessage.getFileType();
				// A single voice message is previewed as the text "[语音]" with type 0. Types 1 and
				// 2 preview the file path, 5 previews the file image path, 0 previews the message
				// text, and any other type previews the summary from ImThreadManager.
				if (lastMessage.getFileType() == 3) {
					msg = "[语音]";
					fileLength = 0;
				} else switch (fileLength) {
					case 1:
					case 2:
						imagePath = lastMessage.getFilePath();
						break;
					case 5:
						imagePath = lastMessage.getFileImagePath();
						break;
					case 0:
						msg = lastMessage.getMsg();
						break;
					default:
						singlemessageSummary = ImThreadManager.getMessageSummary(lastMessage, false);
						msg = singlemessageSummary;
						break;
				}
			}
		} else {
			fileLength = 15;
			msg = String.format("[合并转发]共%d条记录", msgNum);
		}
		final RecommendDialog mRecommendDialog = new RecommendDialog(self, fileLength, list, msg, imagePath, true);

		mRecommendDialog
				.setConfirmListener(new RecommendDialog.OnOkListener() {

					@Override
					public void onOk(String inputText) {

						try {
							// transmit pops the pending messages, so each target is handed them again.
							ArrayList<IM> pending = new ArrayList<IM>(ImMessageManager.getInstance().getMessages());
							for (AbsModel item : list) {
							ImMessageManager.getInstance().getMessages().clear();
							ImMessageManager.getInstance().getMessages().addAll(pending);
							String modelUid = item.getModelUid();
							// For "0_345" this gives rid 0 and gid 345, and a uid with fewer than
							// two parts throws and ends in the error toast.
							long rid = Long.parseLong(modelUid.split("_")[0]);
							long gid = Long.parseLong(modelUid.split("_")[1]);
							// validates the optional show flag part of the uid
							if (modelUid.split("_").length > 2) {
								// The parsed value is discarded. A non-numeric third part throws
								// and ends in the error toast, and no further target is sent.
								Integer.parseInt(modelUid.split("_")[2]);
							}

							// Persons keep privacy -1, and only group entries that are AldeRioInfo
							// pass their own privacy.
							int privacy = -1;
							if (gid > 0 && item instanceof AldeRioInfo) {
								privacy = ((AldeRioInfo) item).getPrivacy();
							}

							ImTransmitHelper.getInstance().transmit(self, inputText, rid, gid,privacy,null,null, new ImTransmitHelper.TransmitCallback() {
								@Override
								public void onFinished() {
									ToastHelper.showAltToast("已转发");
								}
							});
							}
							// Runs right after the loop has started every transmit, without
							// waiting for their callbacks.
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							ToastHelper.showAltToastWithMode(self, "转发数据异常");
						}
					}
				});
		mRecommendDialog.show();
	}

	// ---------------------------Data--------------------------
	@Override
	protected ArrayList<AbsModel> getDataList() {
		// onSortData runs the filter on dataList in place, so the returned list is the filtered
		// one.
		onSortData(dataList);
		return dataList;
	}

	// ---------------------------Action--------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// Result of the picker opened by startCreateNewChat. It carries a single contact, a
			// list of targets, or a single room given by id, name, logo and privacy extras.
			case 1000:
				CloudContact contact = (CloudContact) data.getSerializableExtra("RETURN_CLOUD_CONTACT");
				if (contact != null) {
					contact.setModelType(0);
					// Friend flag 1 gives uid "id_0_1", and any other flag gives "id_0_0".
					if (contact.getFriendFlag() == 1) {
						contact.setModelUid(contact.getAccountId() + "_0_" + 1);
					} else {
						contact.setModelUid(contact.getAccountId() + "_0_" + 0);
					}
					transmitToModel(contact);
				} else {
					//转发到多个选项
					if (data.getSerializableExtra("RETURN_ROOM_SELECTLIST") != null) {
						selectedList = (ArrayList<AbsModel>) data.getSerializableExtra("RETURN_ROOM_SELECTLIST");
					} else {
						selectedList = new ArrayList<AbsModel>();
					}
					// A non-empty list opens the multi-target dialog; otherwise the room extras
					// are tried.
					if (selectedList != null && selectedList.size() > 0) {
						showTransmitDialog(selectedList);
					} else {
						long roomId = data.getLongExtra("RETURN_ROOM_ID", 0);
						String roomName = data.getStringExtra("RETURN_ROOM_NAME");
						String roomLogo = data.getStringExtra("RETURN_ROOM_LOGO");
						int privacy = data.getIntExtra("RETURN_ROOM_PRIVACY", 0);

						//构造一个临时的info用于选择
						if (roomId != 0 && !TextUtils.isEmpty(roomName)) {
							AldeRioInfo info = new AldeRioInfo();
							info.setModelType(2);
							info.setModelUid("0" + "_" + roomId);
							info.setId(roomId);
							info.setName(roomName);
							info.setIcon(roomLogo);
							info.setPrivacy(privacy);
							transmitToModel(info);
						}
					}
				}
				break;
		}
	}

	// ---------------------------Sort--------------------------
	@Override
	public boolean onSortData(ArrayList<AbsModel> persons) {
		if (filter != null) {
			// Removes rows from the list in place, and the return value is always false.
			filter.doFilter(persons);
		}
		return false;
	}

	@Override
	protected NormalPersonAdapter<AbsModel> createAdapter() {
		// Shares the filtered dataList with the adapter, so the adapter works on the same list
		// object.
		ArrayList<AbsModel> dataList = getDataList();
		if (dataList == null) {
			dataList = new ArrayList<AbsModel>();
		}
		return new SelectTransmitTargetAdapter(self, dataList);
	}

	@Override
	protected void setupTopbar(Topbar topbar) {
		topbar.setTitleWithButtons(title,true,false,false);
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View v) {
				// Hides the soft keyboard using the window token of view 9002 before closing.
				inputMethodManager.hideSoftInputFromWindow(viewHelper
						.findView(9002).getWindowToken(), 0);
				finish();
			}

			@Override
			public void onRightClick(View v) {

			}

			@Override
			public void onTitleClick(View v) {

			}
		});
	}

	@Override
	protected void readIntentArgs(Bundle savedInstanceState) {
		// Values come only from the saved state bundle, so on a fresh start toAccountId stays 0
		// and filter stays null.
		if (savedInstanceState != null) {
			toAccountId = savedInstanceState.getLong("ARG_TOACCOUNT_ID");
			filter = (AbsFilter) savedInstanceState.getSerializable("ARG_FILTER");
			savedInstanceState.getBoolean("KEY_VOICE_CAN_PLAY", false);
		}

		// Runs on every call, whether or not saved state existed.
		loadRecentConversations();
	}

	@Override
	protected void onItemClick(AbsModel model) {
		transmitToModel(model);
	}

	protected void transmitToModel(AbsModel model) {
		// Builds the same preview as showTransmitDialog, but for one target.
		int msgNum = ImMessageManager.getInstance().getVisibleMessages().size();

		if (msgNum == 0 && ImMessageManager.getInstance().getMessages().size() >= 0) {
			ToastHelper.showAltToast("当前没有可转发的内容");
			return;
		}
		int fileLength = 0;
		String msg = null, imagePath = null, singlemessageSummary = null;
		boolean isTransmitOneMssages = ImMessageManager.getInstance().isShowAll();
		if (isTransmitOneMssages) {
			if (msgNum > 1) {
				msg = String.format("[逐条转发]共%d条记录", msgNum);
				fileLength = 15;
			} else {
				IM lastMessage = ImMessageManager.getInstance().getVisibleMessages().get(0);
				fileLength = lastMessage.getFileType();
				if (lastMessage.getFileType() == 3) {
					msg = "[语音]";
					fileLength = 0;
				} else switch (fileLength) {
					case 1:
					case 2:
						imagePath = lastMessage.getFilePath();
						break;
					case 5:
						imagePath = lastMessage.getFileImagePath();
						break;
					case 0:
						msg = lastMessage.getMsg();
						break;
					default:
						singlemessageSummary = ImThreadManager.getMessageSummary(lastMessage, false);
						msg = singlemessageSummary;
						break;
				}
			}
		} else {
			fileLength = 15;
			msg = String.format("[合并转发]共%d条记录", msgNum);
		}
		final RecommendDialog mRecommendDialog = new RecommendDialog(self, fileLength, model, msg, imagePath, true);

		mRecommendDialog
				.setConfirmListener(new RecommendDialog.OnOkListener() {

					@Override
					public void onOk(String inputText) {

						try {
							// Same uid parsing as in showTransmitDialog, so a malformed uid shows
							// the error toast instead of sending.
							String modelUid = model.getModelUid();
							long rid = Long.parseLong(modelUid.split("_")[0]);
							long gid = Long.parseLong(modelUid.split("_")[1]);
							// validates the optional show flag part of the uid
							if (modelUid.split("_").length > 2) {
								Integer.parseInt(modelUid.split("_")[2]);
							}

							int privacy = -1;
							if (gid > 0 && model instanceof AldeRioInfo) {
								privacy = ((AldeRioInfo) model).getPrivacy();
							}

							ImTransmitHelper.getInstance().transmit(self, inputText, rid, gid,privacy,null,null, new ImTransmitHelper.TransmitCallback() {
								@Override
								public void onFinished() {
									ToastHelper.showAltToast("已转发");
									// Sent only when the transmit reports it has finished, and it
									// posts an edit-mode close action on the event bus.
									SelectTransmitTargetAct.this.eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_EDIT_MODE_CLOSE"));
								}
							});
							// Called right after transmit is started, not from the callback.
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							ToastHelper.showAltToastWithMode(self, "转发数据异常");
						}
					}
				});
		mRecommendDialog.show();
	}
}
