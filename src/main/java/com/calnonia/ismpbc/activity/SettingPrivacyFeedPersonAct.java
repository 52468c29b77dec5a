/*
 * Shows and edits one of six per-contact privacy lists as a five-column grid of contacts, followed
 * by an add tile and a remove tile. bindViews sets the title and description for privacyType,
 * builds the adapter and then calls loadContacts, which refills contacts from the server. Tapping
 * the add tile opens a contact picker, whose result passes through intersectContacts before each
 * new contact is sent to the server by applyPrivacy. Tapping the remove tile enters a delete mode
 * in which tapping a contact calls clearPrivacy and drops it from the grid. The top bar's right
 * text, a tap on the root layout or the back key leave that mode.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import app.adapter2.ContactSelectAdapter;

import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AccountSettingsApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.GroupController.JsonCallback;
import com.calnonia.util.ActivityUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 隐私设置中的好友名单页面
 * */
public class SettingPrivacyFeedPersonAct extends BaseActivity {

	/*=========================== 变量区 ============================*/
	private Topbar topbar;
	private RelativeLayout rootLayout;
	private TextView descView;
	private RecyclerView recyclerView;

	private String feedBlockDesc = "把通讯录的某个朋友放到这里，选择\"公开\"这个可见范围发照片他（她）将无法看到。";

	private String feedMuteDesc = "把通讯录的某个朋友放到这里，该朋友更新的照片将不会在你的朋友圈中出现";

	private String diskBlockDesc = "把通讯录的某个朋友放到这里，我更新的固定地盘将不会在该朋友的地盘中出现";

	private String diskMuteDesc = "把通讯录的某个朋友放到这里，该朋友更新的固定地盘将不会在你的地盘中出现";

	private String tempDiskBlockDesc = "把通讯录的某个朋友放到这里，我更新的临时地盘将不会在该朋友的地盘中出现";

	private String tempDiskMuteDesc = "把通讯录的某个朋友放到这里，该朋友更新的临时地盘将不会在你的地盘中出现";

	/**
	 * This one value picks the title, the description, the list requested from the server, and
	 * which of the six setters applyPrivacy and clearPrivacy call.
	 */
	private int privacyType = 1; // 1屏蔽好友圈，2忽略好友圈，3屏蔽固定地盘，4忽略固定地盘，5屏蔽临时地盘，6忽略临时地盘

	private ContactSelectAdapter adapter;

	/**
	 * After a successful load, the last two entries are the add and remove tiles. A size of 2
	 * therefore means no real contacts, and new contacts are inserted at size() - 2.
	 */
	private ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();

	// 设置屏蔽临时地盘的好友
	private void setBlockContactTempDisk(long accountId, int type) {
		showWaiting();
		AldeRioApi.setTempDiskBlockContact(accountId, type, new JsonCallback() {

			@Override
			public void onFailure(Object tag, String url) {
				dismissTip();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				dismissTip();
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 设置忽略好友动态
	private void setMuteContactFeed(long accountId, int type) {
		showWaiting();
		AldeRioApi.setFeedMuteContact(accountId, type, new JsonCallback() {

			@Override
			public void onFailure(Object tag, String url) {
				dismissTip();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				dismissTip();
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 设置忽略好友临时地盘
	private void setMuteContactTempDisk(long accountId, int type) {
		showWaiting();
		AldeRioApi.setTempDiskMuteContact(accountId, type, new JsonCallback() {

			@Override
			public void onFailure(Object tag, String url) {
				dismissTip();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				dismissTip();
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 设置忽略好友固定地盘
	private void setMuteContactDisk(long accountId, int type) {
		showWaiting();
		AldeRioApi.setDiskMuteContact(accountId, type, new JsonCallback() {

			@Override
			public void onFailure(Object tag, String url) {
				dismissTip();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				dismissTip();
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 设置屏蔽动态的好友
	private void setBlockContactFeed(long accountId, int type) {
		showWaiting();
		AldeRioApi.setFeedBlockContact(accountId, type, new JsonCallback() {

			@Override
			public void onFailure(Object tag, String url) {
				dismissTip();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				dismissTip();
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 设置屏蔽固定地盘的好友
	private void setBlockContactDisk(long accountId, int type) {
		showWaiting();
		AldeRioApi.setDiskBlockContact(accountId, type, new JsonCallback() {

			@Override
			public void onFailure(Object tag, String url) {
				dismissTip();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				dismissTip();
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 打开联系人选择窗体
	 */
	private void openContactPicker() {
		// The current list, including both tiles, goes out under KEY_TAKE_OUT. Request code 100 is
		// the value onActivityResult checks for.
		Intent intent = new Intent(self, SelectContactListPublicAct.class);
		intent.putExtra("KEY_TAKE_OUT", contacts);
		ActivityUtils.startActivityForResult(self, intent,
				100);
	}

	// 加入隐私设置
	private void applyPrivacy(int type_code, long accountId) {
		// Each type 1 to 6 maps to its own setter with flag 1. Any other type sends nothing.
		switch (type_code) {
		case 1: {
			setBlockContactFeed(accountId, 1);
		}
			break;

		case 2: {
			setMuteContactFeed(accountId, 1);
		}
			break;

		case 3: {
			setBlockContactDisk(accountId, 1);
		}
			break;

		case 4: {
			setMuteContactDisk(accountId, 1);
		}
			break;

		case 5: {
			setBlockContactTempDisk(accountId, 1);
		}
			break;

		case 6: {
			setMuteContactTempDisk(accountId, 1);
		}
			break;
		}
	}

	// 是否处于删除模式
	private boolean selectMode = false;

	// 退出删除模式
	private void exitSelectMode() {
		// This does nothing unless an adapter exists and delete mode is on, so extra calls from
		// the right text, a root tap, the back key or the picker result have no further effect.
		if (adapter != null) {
			if (selectMode) {
				selectMode = false;
				adapter.setDeleteMode(selectMode);
				adapter.notifyDataSetChanged();
				// An empty right text hides the cancel label that entering delete mode set.
				topbar.setRightText("", Topbar.POSITION_RIGHT);
			}
		}

	}

	// 得到类型描述
	private String getTypeDesc(int type) {
		// Unknown types fall back to the type 1 description, while getTopbarTitle gives them a
		// separate generic title.
		String desc = "";
		switch (type) {
		case 1:
			desc = feedBlockDesc;
			break;

		case 2:
			desc = feedMuteDesc;
			break;

		case 3:
			desc = diskBlockDesc;
			break;

		case 4:
			desc = diskMuteDesc;
			break;

		case 5:
			desc = tempDiskBlockDesc;
			break;

		case 6:
			desc = tempDiskMuteDesc;
			break;

		default:
			desc = feedBlockDesc;
			break;
		}
		return desc;
	}

	// 得到标题
	private String getTopbarTitle(int type) {
		String desc = "";
		switch (type) {
		case 1:
			desc = "不让他(她)看我的朋友圈";
			break;

		case 2:
			desc = "不看他(她)的朋友圈";
			break;

		case 3:
			desc = "不让他(她)看我的固定地盘";
			break;

		case 4:
			desc = "不看他(她)的固定地盘";
			break;

		case 5:
			desc = "不让他(她)看我的临时地盘";
			break;

		case 6:
			desc = "不看他(她)的临时地盘";
			break;

		default:
			desc = "不看列表";
			break;
		}
		return desc;
	}

	// 加载数据
	private void loadContacts() {
		AccountSettingsApi.getPrivacyContacts(privacyType,
				new JsonCallback() {
					@Override
					public void onFailure(Object tag, String url) {
						dismissTip();
						showToast("网络异常");
					}

					@Override
					public void onSuccess(Object tag, JSONObject jo) {
						dismissTip();
						try {
							// Clearing first makes a reload replace the list rather than append to
							// it. An exception while parsing skips the remaining steps, including
							// the tiles and the refresh.
							contacts.clear();
							JSONArray list = jo.optJSONArray("list");
							if (list != null && list.length() > 0) {
								for (int i = 0; i < list.length(); i++) {
									CloudContact contact = CloudContact.toCloudContact(
											list.getJSONObject(i));
									contacts.add(contact);
								}
							}
							// The tiles are appended after the contacts, also when "list" is
							// missing or empty, so an empty privacy list still shows add and
							// remove.
							contacts.add(createAddItem());
							contacts.add(createDeleteItem());
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
						}

					}
				});
	}

	/**
	 * Builds the adapter once; later calls only refresh it. It runs before loadContacts so the
	 * success callback has an adapter to notify.
	 */
	private void setupAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new ContactSelectAdapter(self, contacts);
			adapter.setItemClickListener(new ContactSelectAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					try {
						if (position < 0 || position > contacts.size()) {
							return;
						}
						BaseContact data = contacts.get(position);
						// Account id -1 is handled as the add tile and -2 as the remove tile.
						if (data.getAccountId() == -1) {// 点击了加号
							openContactPicker();
						} else if (data.getAccountId() == -2) {// 点击了减号
							// Delete mode starts only when the list holds more than the two tiles,
							// that is, at least one real contact.
							if (contacts.size() > 2) {
								selectMode = true;
								adapter.setDeleteMode(selectMode);
								topbar.setRightText("取消", Topbar.POSITION_RIGHT);
								adapter.notifyDataSetChanged();
							}
						} else {
							if (adapter.isDeleteMode()) {
								// Only positive account ids can be removed, so the tiles stay. The
								// server request is sent and the item is removed locally at once,
								// without waiting for the reply. When just the two tiles remain,
								// delete mode ends.
								if (data.getAccountId() > 0) {
									clearPrivacy(privacyType, data.getAccountId());
									contacts.remove(data);
									if (contacts.size() == 2) {
										exitSelectMode();
									}
									adapter.notifyDataSetChanged();
								}
							} else {
								ActivityNavigator.openPersonPage(self,
										data.getAccountId());
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			recyclerView.setAdapter(adapter);
		}

	}

	/**
	 * Each call builds a new object, so every reload appends fresh tiles after clearing the list.
	 */
	private CloudContact createAddItem() {
		CloudContact contact = new CloudContact();
		contact.setId(-1);
		contact.setName("");
		return contact;
	}

	private CloudContact createDeleteItem() {
		CloudContact contact = new CloudContact();
		contact.setId(-2);
		contact.setName("");
		return contact;
	}

	/**
	 * 清除隐私设置
	 */
	private void clearPrivacy(int type_code, long accountId) {
		switch (type_code) {
		case 1: {
			setBlockContactFeed(accountId, 0);
		}
			break;

		case 2: {
			setMuteContactFeed(accountId, 0);
		}
			break;

		case 3: {
			setBlockContactDisk(accountId, 0);
		}
			break;

		case 4: {
			setMuteContactDisk(accountId, 0);
		}
			break;

		case 5: {
			setBlockContactTempDisk(accountId, 0);
		}
			break;

		case 6: {
			setMuteContactTempDisk(accountId, 0);
		}
			break;
		}
	}

	/**
	 * 筛选出要加入隐私设置的已选联系人；当前列表为空时直接返回已选列表
	 */
	private ArrayList<CloudContact> intersectContacts(ArrayList<CloudContact> currentContacts,
			ArrayList<CloudContact> selectedContacts) {
		ArrayList<CloudContact> recommands = new ArrayList<CloudContact>();
		if (currentContacts == null || currentContacts.size() == 0) {
			if (selectedContacts != null && selectedContacts.size() > 0) {
				return selectedContacts;
			} else {
				return recommands;
			}
		}
		if (selectedContacts == null || selectedContacts.size() == 0) {
			return recommands;
		}
		// Keeps each selected contact whose account id is positive and not already in
		// currentContacts, matching by account id. Example: current ids [5, -1, -2] and selected
		// ids [5, 7] give [7].
		for (int i = 0; i < selectedContacts.size(); i++) {
			BaseContact item1 = selectedContacts.get(i);
			boolean isExit = false;
			for (int j = 0; j < currentContacts.size(); j++) {
				BaseContact item2 = currentContacts.get(j);
				if (item1.getAccountId() == item2.getAccountId()) {
					isExit = true;
					break;
				}
			}
			if (!isExit) {
				if (item1.getAccountId() > 0) {
					recommands.add((CloudContact) item1);
				}
			}
		}
		return recommands;
	}

	/*=========================== 重写区 ============================*/

	@Override
	protected int getLayoutId2() {
		return R.layout.act_set_privacy_feed_person;
	}

	@Override
	protected void bindViews(View view) {
		BaseApplication.getInstance().getAccountInfo();

		rootLayout = (RelativeLayout) findView(R.id.rl_root);
		ScrollView scrollView = (ScrollView) findView(R.id.sv_view);
		topbar = (Topbar) findView(R.id.topbar);
		recyclerView = (RecyclerView) findView(R.id.recyclerView);
		descView = (TextView) findView(R.id.tv_desc);
		topbar.initTitle(getTopbarTitle(privacyType),
				0, null);
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onTitleClick(View v) {

			}

			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {
				exitSelectMode();
			}
		});

		descView.setText(getTypeDesc(privacyType));

		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSelectMode();
			}
		});
		// A GridLayoutManager with span count 5 is held through its LinearLayoutManager supertype,
		// which lays out five contacts per row.
		LinearLayoutManager linearLayoutManager = new GridLayoutManager(self, 5);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		setupAdapter();
		// Either loadContacts callback dismisses this waiting tip.
		showWaiting();
		loadContacts();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored before the request code is even checked.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 100) {
			ArrayList<CloudContact> contacts_select = (ArrayList<CloudContact>) data
					.getSerializableExtra("RETURN_KEY_SELECTED");
			// Only contacts that intersectContacts returns get a server request, one request each.
			ArrayList<CloudContact> realContacts = intersectContacts(
					contacts,
					contacts_select);
			if (realContacts != null && realContacts.size() > 0) {
				for (int i = 0; i < realContacts.size(); i++) {
					CloudContact contact = realContacts.get(i);
					applyPrivacy(privacyType, contact.getAccountId());
				}
			}
			if (contacts_select != null) {
				// The picker result goes in just before the two trailing tiles. With 3 real
				// contacts the size is 5, so insertion starts at index 3.
				contacts.addAll(contacts.size() - 2, contacts_select);
			}
			exitSelectMode();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// In delete mode, back first leaves that mode; only a later press closes the page.
		if (adapter != null && selectMode) {
			exitSelectMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		if (bundle != null) {
			// A null bundle leaves privacyType at its default of 1.
			privacyType = bundle.getInt("type", 1);
		}
	}

}
