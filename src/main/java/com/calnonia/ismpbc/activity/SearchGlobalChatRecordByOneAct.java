/*
 * Searches the messages of one conversation, passed in as an IMConver, for a keyword, lists the
 * matches, and opens the chat at a tapped message. setupList relies on readIntentArgs having
 * already set keyword and imConver: it loads the page title and, if a keyword arrived, searches at
 * once. reloadData refills the shared imList from ChatSearchHelper, then setupAdapter and
 * updateEmptyState refresh the list, the empty view and the title. The search field's Enter and
 * delete keys and the clear, cancel and back buttons either start a new search or close the page.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.account.BaseApplication;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SearchIMRecordListAdapter;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.ChatSearchHelper;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.CloudContactManager;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

public class SearchGlobalChatRecordByOneAct extends BaseActivity {
	private EditText searchEdit;
	private ImageView backImage;
	private ImageView delSearchImage;
	private TextView cancelText;
	private TextView typeText;
	private TextView titleText;
	private RecyclerView recyclerView;
	private SpringView springView;
	private SearchIMRecordListAdapter adapter;
	private View emptyView;
	private String keyword = "";
	private ArrayList<IM> imList = new ArrayList<>();
	private IMConver imConver;
	/**
	 * Set by the first delete press on an empty field and cleared as soon as the field holds text
	 * again, so a later emptying needs two more presses to close.
	 */
	private boolean deleteArmed = false;

	/**
	 * Replaces the whole result list in one synchronous load, with no paging, then stops any
	 * pull-to-refresh animation.
	 */
	private void reloadData() {
		imList.clear();
		imList.addAll(ChatSearchHelper.loadConversationMessages(self, imConver, keyword));
		setupAdapter();
		updateEmptyState();
		springView.onFinishFreshAndLoad();
	}

	/**
	 * The title is shown only when there are results, so an empty search shows just the empty
	 * view.
	 */
	private void updateEmptyState() {
		if (imList != null && imList.size() > 0) {
			emptyView.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Kept untrimmed on every keystroke; the Enter handler trims it before searching.
				keyword = searchEdit.getText().toString();
				if (StringUtil.isEmpty(searchEdit.getText().toString())) {
					delSearchImage.setVisibility(View.INVISIBLE);
				} else {
					delSearchImage.setVisibility(View.VISIBLE);
					// Re-arming is reset here so that text typed and then deleted again does not
					// close the page on the first delete.
					deleteArmed = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// A trimmed empty keyword only shows a toast; anything else hides the keyboard
					// and searches.
					keyword = searchEdit.getText().toString().trim();
					if (StringUtil.isEmpty(keyword)) {
						showToast("输入框为空，请输入");
					} else {
						KeyboardUtil.hideSoftInput(self, searchEdit);
						reloadData();
					}
				}
				// On an empty field the first delete press only arms, the next one closes the page
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (!deleteArmed && StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
						deleteArmed = true;
						// Consuming the press stops it from reaching the field, which is empty
						// anyway.
						return true;
					} else if (deleteArmed && StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
						KeyboardUtil.hideSoftInput(self, searchEdit);
						finish();
					}
				}
				// Returning false lets the field handle every other key itself, including ordinary
				// deletion of text.
				return false;
			}
		});
		delSearchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which resets keyword to "" and hides this
				// button.
				searchEdit.setText("");
				imList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel action goes out on the event bus so that other search pages listening
				// for it, such as the circle-of-friends search, can close as well.
				Intent intent = new Intent("com.calnonia.action.search.cancle");
				eventBus.post(intent);
				KeyboardUtil.hideSoftInput(self, searchEdit);
				finish();
			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtil.hideSoftInput(self, searchEdit);
				finish();
			}
		});

	}

	private void setupList() {
		recyclerView.setHasFixedSize(true);
		springView.setType(SpringView.Type.FOLLOW);
		springView.setGive(SpringView.Give.BOTH);
		springView.setHeader(new com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView(self));
		springView.setFooter(new com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView(self));
		LinearLayoutManager ms = new LinearLayoutManager(self);
		recyclerView.setLayoutManager(ms);
		((SimpleItemAnimator)recyclerView.getItemAnimator())
				.setSupportsChangeAnimations(false);
		searchEdit.setHint("搜索");
		typeText.setVisibility(View.VISIBLE);
		loadChatTitle();
		if (!TextUtils.isEmpty(keyword)) {
			searchEdit.setText(keyword);
			searchEdit.setSelection(searchEdit.getText().length());
			delSearchImage.setVisibility(View.VISIBLE);
			reloadData();
		}
	}

	/**
	 * The adapter is built once over imList itself, so later refills appear after a notify. The
	 * keyword is passed again on every call. The click listener is set again each time, replacing
	 * the previous one.
	 */
	private void setupAdapter() {
		if (adapter == null) {
			adapter = new SearchIMRecordListAdapter(self, imList);
			recyclerView.setAdapter(adapter);
			adapter.setKeyword(keyword);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setKeyword(keyword);
			adapter.notifyDataSetChanged();
		}
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
				if (i < 0 || i > imList.size()) {
					return;
				}
				IM im = imList.get(i);
				// A positive group id opens the group chat at the message's id. Otherwise a single
				// chat opens with the message's sender account.
				if (im.getImGroupId() > 0) {
					ChatNavigator.startChatWithMsg(self, im.getImGroupId(), 0, im.getImId());
				} else {
					ChatNavigator.startSingleChat(self, im.getFromAccount(), im.getImId());
				}

			}
		});
	}

	/**
	 * For a group conversation the group info is fetched through a callback and the titles are set
	 * when it arrives; on failure they stay as they are. For a contact conversation, meaning rids
	 * > 0, the value returned by getContact is used at once and the callback does nothing. In any
	 * other case the titles are left untouched.
	 */
	private void loadChatTitle() {
		if (imConver.getImgroupid() != 0) {
			AldeRioController.initForAccount(BaseApplication.getInstance()
					.getAccountId())
					.getInfo(imConver.getImgroupid(), new AldeRioController.InfoCallback() {
						@Override
						public void onInfoLoaded(AldeRioInfo info) {
							String title = info.getName();
							typeText.setText(title);
							// For example, a group named Team gives the title "Team"的记录.
							titleText.setText("\"" + title + "\"的记录");
						}

						@Override
						public void onFailure() {
						}
					});
		} else if (imConver.getRids() > 0) {
			CloudContact cloudContact = CloudContactManager.getInstance().getContact(imConver.getRids(), new CloudContactManager.CloudContactCallback() {
				@Override
				public void onLoaded(CloudContact contact) {
				}
			});
			typeText.setText(cloudContact.getName());
			titleText.setText("\"" + cloudContact.getName() + "\"的记录");
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_search_global_people;
	}

	@Override
	protected void readIntentArgs(Bundle args) {
		super.readIntentArgs(args);
		if (args == null) {
			return;
		}
		keyword = args.getString("key");
		imConver = (IMConver) args.getSerializable("IMConver");
		if (imConver == null) {
			showToast("参数异常");
			finish();
		}
	}

	@Override
	protected void bindViews(View cv) {
		searchEdit = findView(R.id.editText_Search);
		backImage = findView(R.id.iv_back);
		delSearchImage = findView(R.id.btn_del_search);
		cancelText = findView(R.id.tv_cancel);
		typeText = findView(R.id.tv_type);
		titleText = findView(R.id.tv_title);
		recyclerView = cv.findViewById(R.id.recyclerView);
		springView = cv.findViewById(R.id.swipeRefreshLayout);
		emptyView = findView(R.id.view_empty);

		// setupList runs before the listeners are bound, so setting the initial keyword does not
		// reach the text watcher; that is why setupList shows the clear button itself.
		setupList();
		bindListeners();
	}
}
