/*
 * Shows one account's feed posts in a RecyclerView, with a profile header (cover, avatar, name,
 * signature) above them and a privacy footer below. initViews builds the adapter, header and
 * footer, then starts the contact query and the first post load. loadPosts replaces the shared
 * posts list when idCursor is empty and appends to it otherwise, and it sets noMoreData. The
 * contact's flags, the post count and noMoreData together choose the footer's text and visibility.
 * On the user's own page, a placeholder post opens a publish menu, and tapping the cover starts a
 * chain through permissions, picker or camera, crop, upload and a server update.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CircleOfFriendPersonAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.calnonia.util.WindowUtils;

import app.account.BaseApplication;
import analytics.Analytics;
import compat.ColorUtil;
import app.config.ServerUrls;
import http.RequestListener;
import statusbar.StatusBarHelper;
import com.calnonia.util.Toaster;
import upload.UploadProgressListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleOfFriendPersonListAct extends BaseActivity {

	private RecyclerView recyclerView;

	/**
	 * Never changed in this class; it is only passed to the contact query.
	 */
	private int pageIndex = 1;
	/**
	 * Any page that parses to fewer than this many posts (20) marks the end of the feed.
	 */
	private int pageSize = 20;
	/**
	 * The adapter is built over this same list, so posts are added and removed in place and then
	 * the adapter is notified; the field is never reassigned.
	 */
	private ArrayList<AldeRioPostInfo> posts = new ArrayList<>();

	private CircleOfFriendPersonAdapter adapter;

	/**
	 * The account whose feed is shown; comparing it with the logged-in user id switches on the
	 * owner-only behaviour.
	 */
	protected long accountId;
	/**
	 * Null until loadContactInfo succeeds; updateHeader, updateTopBarTitle and updatePrivacyFooter
	 * return early while it is null.
	 */
	protected CloudContact contact;

	private Topbar topBar;
	/**
	 * When true, the next scroll that reaches the top starts a refresh and clears the flag again.
	 */
	private boolean needRefresh = false;

	private View headerView;
	private ImageView bgImage;
	private CircularImage logoImage;
	private TextView nameText;
	private TextView signatureText;

	private long currentAccountId;
	/**
	 * Visibility flags from the contact query: friendFlag 1 selects the text for feedToFriendFlag,
	 * and otherwise feedToStrangerFlag 0 with posts present shows the stranger notice.
	 */
	private int feedToFriendFlag = 0;
	private int feedToStrangerFlag;
	private int friendFlag;
	private View footerView;//页脚view

	@Override
	public void afterContentSet() {
		// Registers for event-bus intents handled in onEventMainThread; this is paired with the
		// unregister in onActivityDestroyed.
		eventBus.register(this);
	}

	@Override
	public void onEventMainThread(Intent brocast) {
		if (brocast == null) return;
		String action = brocast.getAction();
		// After a post is created, waits one second, then clears the cursor so loadPosts takes its
		// first-page branch and rebuilds the whole list.
		if ("com.calnonia.action.create.post.success".equals(action)) {
			final Handler handler = new Handler();
			Runnable run = new Runnable() {
				@Override
				public void run() {
					idCursor = "";
					loadPosts();
				}
			};
			handler.postDelayed(run, 1000);
		}
		if ("com.calnonia.action.delete.post".equals(action)) {
			AldeRioPostInfo postInfo = (AldeRioPostInfo) brocast.getSerializableExtra("postInfo");
			if (postInfo == null) return;
			if (posts != null && posts.size() > 0) {
				for (int i = 0; i < posts.size(); i++) {
					// Removes only the first post whose id matches; the break stops the loop
					// before the index shift after removal can matter.
					if (posts.get(i).getId() == postInfo.getId()) {
						posts.remove(i);
						break;
					}
				}
			}
			// The footer is re-evaluated because its text depends on whether any posts remain.
			adapter.notifyDataSetChanged();
			updatePrivacyFooterIfReady();
		}
	}

	@Override
	public void onActivityDestroyed() {
		eventBus.unregister(this);
	}

	public void refreshPosts() {
		// Does nothing before initViews has found the spring view.
		if (springView == null) {
			return;
		}
		springView.resetMoveFlag();
		springView.callFresh();
	}

	/**
	 * Null or empty means the first page; otherwise it holds a comma-joined list of every loaded
	 * post id, built in reverse order in onLoadMore.
	 */
	private String idCursor;
	private SpringView springView;
	/**
	 * Message 1 carries a DiffUtil.DiffResult, which is applied to the adapter on the thread this
	 * Handler was created on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					DiffUtil.DiffResult result = (DiffUtil.DiffResult) msg.obj;
					result.dispatchUpdatesTo(adapter);
					break;
			}
		}
	};
	private RelativeLayout rl;
	private LinearLayout footerLayout;
	private TextView privacyText;
	/**
	 * Set by loadPosts after each response; the footer is visible only while this is true.
	 */
	private boolean noMoreData = false;
	/**
	 * Set to "0", "1" or "2" by the publish menu, and forwarded as the flag when picked photos
	 * come back under 3001.
	 */
	private String publishType = "0";

	private void loadPosts() {
		// Always requests page 1, so idCursor alone decides whether the response replaces the list
		// or extends it.
		FeedApi.getDefaultPersonFeed(accountId, 1, pageSize, idCursor, new RequestListener() {

			@Override
			public void onSuccess(Object tag, final String respose) {
				// The refresh and load animations and the loading indicators end on every success,
				// even when nothing parses.
				springView.onFinishFreshAndLoad();
				dismissTip();
				hideLoading();
				if (!StringUtil.isNotEmpty(idCursor)) {
					//第一页走这里
					ArrayList<AldeRioPostInfo> temList = parsePostList(respose);
					//设置自己的第一个位子为封面
					posts.clear();
					// On the user's own page, the placeholder is put at position 0 before the
					// fetched posts.
					if (accountId == BaseApplication.getInstance().getUserId()) {
						posts.add(createSelfPlaceholderPost());
					}
					if (temList != null) {
						posts.addAll(temList);
					}
					// For example, 20 parsed posts keep paging on, while 12 posts, or a null
					// result from a parse error, set noMoreData.
					if (temList != null && temList.size() > 0 && temList.size() >= pageSize) {
						noMoreData = false;
					} else {
						noMoreData = true;
					}
				} else {
					ArrayList<AldeRioPostInfo> temList = parsePostList(respose);
					if (temList != null) {
						posts.addAll(temList);
					}
					if (temList != null && temList.size() > 0 && temList.size() >= pageSize) {
						noMoreData = false;
					} else {
						noMoreData = true;
					}
				}
				// Creates the adapter on first use, otherwise notifies it, and re-attaches both
				// listeners each time.
				bindAdapterListeners();
				updatePrivacyFooterIfReady();
			}

			@Override
			public void onFailure(Object tag, HTTPException error) {
				springView.onFinishFreshAndLoad();
				dismissTip();
				hideLoading();
				// The footer is refreshed on failure too, so it reflects the current noMoreData
				// and post count.
				updatePrivacyFooterIfReady();
				showToast(getString(R.string.net_error));
			}

		});
	}

	/**
	 * Returns an empty list when "ok" is false, after toasting the server's msg, and null when any
	 * exception occurs, including a missing data or list field; callers treat null as the end of
	 * the feed.
	 */
	private ArrayList<AldeRioPostInfo> parsePostList(String jsonStr) {
		ArrayList<AldeRioPostInfo> postList = new ArrayList<>();
		try {
			JSONObject jsonResult = new JSONObject(jsonStr);
			boolean status = jsonResult.optBoolean("ok");
			String msg = jsonResult.optString("msg");
			if (status == true) {
				JSONObject data = jsonResult.optJSONObject("data");
				JSONArray jsonArray = data.optJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					AldeRioPostInfo postInfo = new AldeRioPostInfo(
							jsonArray.optJSONObject(i));
					postList.add(postInfo);
				}
			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return postList;
	}

	/**
	 * The negative id -1001 keeps item clicks from opening anything for this entry, and the sender
	 * is set to the logged-in user's contact.
	 */
	private AldeRioPostInfo createSelfPlaceholderPost() {
		AldeRioPostInfo postInfo = new AldeRioPostInfo();
		postInfo.setCreateTime(System.currentTimeMillis());
		postInfo.setCtime(System.currentTimeMillis());
		postInfo.setSender(BaseApplication.getInstance().getContact2());
		postInfo.setId(-1001L);
		return postInfo;
	}

	private void initAdapter() {
		// Wraps the shared posts list rather than a copy of it.
		adapter = new CircleOfFriendPersonAdapter(self, posts);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void bindAdapterListeners() {
		if (adapter == null) {
			initAdapter();
		} else {
			adapter.notifyDataSetChanged();
		}
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				if (position < 0 || position > posts.size()) {
					return;
				}
				Analytics.getInstance().onEvent("clk_concern_item_enter_detail");
				AldeRioPostInfo postInfo = posts.get(position);
				// Only posts with a positive id react to a click, so the placeholder is ignored.
				if (postInfo.getId() > 0) {
					if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
						MediaResource mediaFile = postInfo.getMediaList().get(0);
						// Media type 1 opens the gallery, types 4 and 5 open the player with
						// absolute URLs, and any other type does nothing.
						if (mediaFile.getFileType() == 1) {
							ActivityNavigator.openGalleryDefault(self,
									postInfo.getMediaList(),
									0, TouchGalleryActivity.TYPE_RECORD);
						} else if (mediaFile.getFileType() == 5 || mediaFile.getFileType() == 4) {
							String videoPath = mediaFile.getFilePath();
							videoPath = ImageUrlUtil.getFullUrl(videoPath, ServerUrls.domainUrl);
							ActivityNavigator.openMediaPlayerSimple(self,
									ImageUrlUtil.getFullUrl(videoPath, ServerUrls.domainUrl),
									ImageUrlUtil.getFullUrl(mediaFile.getFileImagePath(), ServerUrls.domainUrl),
									postInfo.getTitle());
						}
					} else {
						// A post without media opens the feelings detail when it is a feelings
						// post, and otherwise the circle detail by id.
						if (postInfo.isFeelings()) {
							ActivityNavigator.openFeelingsDetail(self, postInfo);
						} else {
							ActivityNavigator.openCircleDetail(self, postInfo.getId());
						}
					}
				}
			}
		});
		adapter.setListener(new CircleOfFriendPersonAdapter.OnCircleActionListener() {
			@Override
			public void onAction(int action, int position) {
				if (position < 0 || position > posts.size()) {
					return;
				}
				AldeRioPostInfo postInfo = posts.get(position);
				// 1001: the cover placeholder's add button
				if (action == 1001) {
					showPostTypeDialog();
				}
			}
		});
	}

	private void updateBackground(final String path) {

		// Stores the uploaded path as the user's background on the server. On success it updates
		// the app-wide contact and saves it asynchronously, updates the shown contact, redraws the
		// header and posts a broadcast for other listeners.
		AldeRioApi.setUserBackground(path, new RoomApi.JsonCallback() {
			@Override
			public void onFailure(Object tag, final String respose) {
				dismissTipDelayed();
				showToast(respose);
			}

			@Override
			public void onSuccess(Object tag, JSONObject respose) {
				BaseApplication.getInstance().getContact2().setBackground(path);
				BaseApplication.getInstance().updateContactAsync(BaseApplication.getInstance().getContact2());
				contact.setBackground(path);
				updateHeader();
				Intent brocast = new Intent("com.calnonia.action.updata.bgd.success");
				eventBus.post(brocast);
				dismissTipDelayed();
			}
		});


	}

	/**
	 * Option 0 opens the editor directly. Options 1 and 2 first request permissions (2004 or 2003)
	 * when the stored preference read here is empty, and otherwise open the editor with a fixed
	 * flag string.
	 */
	private void showPostTypeDialog() {
		String s[] = {"随感", "拍摄", "从手机相册选择"};
		String wz[] = {"", "照片或视频", ""};

		ListMenuDialog menuDialog = new ListMenuDialog(self, s,wz);
		menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(BaseAdapter adapter, int pos) {

				switch (pos) {
					case 0:
						publishType = "0";
						ActivityNavigator.openPostDynamic(self, publishType);
						break;
					case 1:
						publishType = "1";
						if (StringUtil.isEmpty(SharedPrefUtils.getStringPref(self, "SHAR_TYPE_VIDEO", "SHAR_TYPE_VIDEO"))) {
							requestPermissionsWithCode(2004, PERMISSION.RECORD_AUDIO, PERMISSION.CAMERA, PERMISSION.WRITE_EXTERNAL_STORAGE);
						} else {
							ActivityNavigator.openPostDynamic(self, "SHAR_TYPE_VIDEO_FLAG");
						}
						break;
					case 2:
						publishType = "2";
						if (SharedPrefUtils.getStringPref(self, "SHAR_TYPE", "SHAR_TYPE_KEY_GRAPHIC").equals("")) {
							requestPermissionsWithCode(2003, PERMISSION.CAMERA, PERMISSION.WRITE_EXTERNAL_STORAGE);
						} else {
							ActivityNavigator.openPostDynamic(self, "SHAR_TYPE_GRAPHIC_FLAG");
						}
						break;
				}
			}
		});
		menuDialog.showAtBottom();
	}

	/**
	 * Requires the adapter to exist already; initViews creates it through bindAdapterListeners
	 * before calling this.
	 */
	private void addPrivacyFooter() {
		LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.view_circle_of_friend_privacy_footer, null);
		footerLayout = footerView.findViewById(R.id.ll_footer);
		privacyText = footerView.findViewById(R.id.tv_desc_privacy);
		updatePrivacyFooter();
		adapter.addFooterView(footerView);
	}

	/**
	 * The message area is always hidden. Tapping the cover does something only on the user's own
	 * page, and tapping the avatar opens the person page.
	 */
	private void addProfileHeader() {
		View messageView;
		CircularImage messageLogoImage;
		TextView messageNumText;

		LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.view_circle_of_friend_header, null);
		bgImage = headerView.findViewById(R.id.iv_circle_bgd);
		logoImage = headerView.findViewById(R.id.iv_person_logo);
		nameText = headerView.findViewById(R.id.tv_name);
		signatureText = headerView.findViewById(R.id.tv_signature);
		messageView = headerView.findViewById(R.id.view_message);
		messageLogoImage = messageView.findViewById(R.id.iv_new_message_logo);
		messageNumText = messageView.findViewById(R.id.tv_message_num);

		messageView.setVisibility(View.GONE);

		bgImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (accountId == currentAccountId) {//自己
					showChangeCoverDialog();
				}
			}
		});
		logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openPersonPage(self, accountId);
			}
		});

		// Usually runs before the contact has loaded and then returns early; loadContactInfo calls
		// it again once the data arrives.
		updateHeader();
		adapter.addHeaderView(headerView);
	}

	/**
	 * Choice 0 requests permission code 2001, which leads to a one-photo picker returning 3002.
	 * Choice 1 requests code 2002, which leads to the camera.
	 */
	private void showCoverSourceDialog() {
		String s[] = {"从手机相册选择", "拍一张"};

		ListMenuDialog menuDialog = new ListMenuDialog(self, s);
		menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(final BaseAdapter adapter, int pos) {

				switch (pos) {
					case 0:
						requestPermissionsWithCode(2001, PERMISSION.CAMERA, PERMISSION.WRITE_EXTERNAL_STORAGE);
						break;
					case 1:
						requestPermissionsWithCode(2002, PERMISSION.CAMERA, PERMISSION.WRITE_EXTERNAL_STORAGE);
						break;
				}
			}
		});
		menuDialog.showAtBottom();
	}

	/**
	 * A one-item menu whose only entry leads to showCoverSourceDialog.
	 */
	private void showChangeCoverDialog() {
		String s[] = {"更换相册封面"};

		ListMenuDialog menuDialog = new ListMenuDialog(self, s);
		menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(final BaseAdapter adapter, int pos) {

				switch (pos) {
					case 0:
						showCoverSourceDialog();
						break;
				}
			}
		});
		menuDialog.showAtBottom();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 3001) {
				if (data == null) {
					return;
				}
				List<ImageBean> photoPaths = new ArrayList<ImageBean>();
				photoPaths = (List<ImageBean>) data.getSerializableExtra(
						"back_with_photo");
				if (photoPaths.size() > 0) {
					Intent intent = new Intent(self, PostPublistActivity.class);
					intent.putExtra("list", (Serializable) photoPaths);
					intent.putExtra("flag", publishType);
					startActivity(intent);
				} else {
					ToastUtil.showToast("最少要选择一张照片哦！");
				}
			} else if (requestCode == 7014) {// 拍照

				if (AppSingleton.getInstance().getCameraFile() != null && AppSingleton.getInstance().getCameraFile().exists()) {
					String path = AppSingleton.getInstance().getCameraFile().getPath();
					AppSingleton.getInstance().startCrop(self, null, path, 7011);
				} else {
					Toaster.show(
							self, "拍照错误，请重试");
				}
			} else if (requestCode == 3002) {
				if (data == null) {
					return;
				}
				int type = data.getIntExtra("type", -1);
				// When type is -1 or any value other than 0, 1 or 2, the path stays empty and the
				// error toast is shown.
				String tempFilePath = "";
				if (type == 0) {
					tempFilePath = data.getStringExtra("back_with_photo");
				} else if (type == 1) {
					tempFilePath = data.getStringExtra("back_with_token_photo");
				} else if (type == 2) {
					Toaster.show(
							self, "不支持视频");
					return;
				}
				if (StringUtil.isNotEmpty(tempFilePath)) {
					Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
					AppSingleton.getInstance().startCrop(self, null, tempFilePath, 7012);
				} else {
					Toaster.show(
							self, "拍照错误，请重试");
				}
			} else if (requestCode == 7011 || requestCode == 7012) {
				if (data != null) {
					String path = data.getStringExtra("image-path");
					Log.v("test", "PHOTO_CROP path =" + path);
					if (StringUtil.isNotEmpty(path)) {
						if (!path.startsWith("file://")) {
							path = "file://" + path;
						}
						uploadBackground(path);
					}
				} else {
					Toaster.show(
							self, "拍照错误，请重试");
				}
			}
		}
		// Checked outside the RESULT_OK block because the camera screen reports custom result
		// codes: 1110 for video and 1111 for a photo.
		if (requestCode == 1003 && data != null) {
			if (resultCode == 1110) {
				String mTempFilePath = data.getStringExtra("path");
				long fileTime = data.getLongExtra(CameraActivity.KEY_VIDEO_FILE_TIME, 0);
				Intent intent = new Intent(CircleOfFriendPersonListAct.this, PostPublistActivity.class);
				intent.putExtra("path", mTempFilePath);
				intent.putExtra("flag", "FLAG_TYPE_VIDEO");
				intent.putExtra("fileTime", fileTime);
				startActivity(intent);
			} else if (resultCode == 1111) {
				ArrayList<ImageBean> photoPaths = new ArrayList<>();
				String path = data.getStringExtra("path");
				ImageBean bean = new ImageBean();
				bean.setPath(path);
				photoPaths.add(bean);
				Intent intent = new Intent(CircleOfFriendPersonListAct.this, PostPublistActivity.class);
				intent.putExtra("list", photoPaths);
				intent.putExtra("flag", "FLAG_TYPE_GRAPHIC");
				startActivity(intent);
			}
		}
	}

	private void uploadBackground(String path) {
		showWaiting();
		try {
			// The server's response data.filePath, not the local path, is what gets passed to
			// updateBackground; a response without data only dismisses the tip.
			HttpClient.uploadFile(AppSingleton.getInstance().getUploadUrl(), path, new RequestListener() {

				@Override
				public void onSuccess(Object tag, final String respose) {
					showToast("背景上传成功");
					try {
						JSONObject result = new JSONObject(respose);
						JSONObject jsonObject = result.optJSONObject("data");
						if (jsonObject == null) {
							dismissTip();
							return;
						}
						String path = jsonObject.optString("filePath");
						updateBackground(path);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Object tag, HTTPException error) {
					dismissTip();
					showToast("背景上传失败");
				}

			}, new UploadProgressListener() {
				@Override
				public void onProgress(long progress, long totalSize, float speed,
							  float percent) {
				}
			});
		} catch (IOException e) {
			// If uploadFile throws, the waiting tip shown above is dismissed here.
			e.printStackTrace();
			dismissTip();
		}
	}

	private void updateHeader() {
		if (contact == null) {
			return;
		}
		// The background is loaded only when one is set, so the layout's default cover stays
		// otherwise.
		if (StringUtil.isNotEmpty(contact.getBackground())) {
			ImageLoader2.getInstance().loadImage(self, bgImage, contact.getBackground());
		}
		ImageLoader2.getInstance().loadImage(self, logoImage, contact.getLogo());
		nameText.setText(contact.getName());
		if (StringUtil.isEmpty(contact.getSignature())) {
			signatureText.setText("");
		} else {
			signatureText.setText(contact.getSignature());
		}
		// An empty signature hides the view instead of leaving a blank line.
		signatureText.setVisibility(StringUtil.isEmpty(contact.getSignature()) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void initViews(View mView) {
		WindowUtils.setupWindow(self);
		topBar = (Topbar) findView(R.id.topbar);
		recyclerView = (RecyclerView) findView(R.id.recyclerView);
		springView = (SpringView) findView(R.id.swipeRefreshLayout);
		rl = (RelativeLayout) findViewById(R.id.rl);

		topBar.setVisibility(View.VISIBLE);
		// Only the owner gets the right-hand button, which opens ReplyMeListAct; the image is set
		// again for both cases below.
		if (accountId == BaseApplication.getInstance().getUserId()) {
			topBar.setup("", true, false, true);
			topBar.setButtonImage(R.drawable.top_point_menu, 4);
		} else {
			topBar.setup("", true, false, false);
		}
		topBar.getLine().setVisibility(View.GONE);
		topBar.setButtonImage(R.drawable.top__circle_photo_white, 4);
		topBar.setButtonImage(R.drawable.bg_back_white_arrow, 1);
		topBar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.white));
		topBar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {
				Intent intent = new Intent(self, ReplyMeListAct.class);
				IntentUtil.startActivity(self, intent);
			}

			@Override
			public void onTitleClick(View v) {
			}
		});
		bindAdapterListeners();
		// Clears any header left from an earlier call so the profile header is not added twice.
		if (adapter!=null)
		adapter.removeAllHeaderView();
		addProfileHeader();
		addPrivacyFooter();
		springView.setType(SpringView.Type.FOLLOW);
		springView.setGive(SpringView.Give.BOTH);
		springView.setHeader(new SpringHeaderView(self));
		springView.setFooter(new SpringFooterView(self));
		LinearLayoutManager layoutManager = new LinearLayoutManager(self);
		recyclerView.setLayoutManager(layoutManager);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		springView.setListener(new SpringView.SpringListener() {

			@Override
			public void onLoadMore() {
				// For example, ids 5, 7 and 9 build "5,", then "7,5,", then "9,7,5,", and
				// removeLastComma turns that into "9,7,5". On the owner's page the placeholder id
				// -1001 is included too.
				if (posts != null && posts.size() > 0) {
					idCursor = "";
					for (int i = 0; i < posts.size(); i++) {

						idCursor = posts.get(i).getId() + "," + idCursor;
					}
					idCursor = StringUtil.removeLastComma(idCursor);
				}
				loadPosts();
			}

			@Override
			public void onRefresh() {
				idCursor = "";
				loadPosts();
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Running total of vertical scroll for this listener, in pixels; it is never reset.
			private int scrolledDistance = 0;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// refresh if top
				refreshIfAtTop();

				scrolledDistance += dy;

				// Past 330dp the top bar and status bar are fully opaque white, with dark icons
				// and the title shown.
				if (scrolledDistance > ScreenUtil.dp2px(self, 330)) {
					updateTopBarTitle();
					topBar.setButtonImage(R.drawable.top__circle_photo_black, 4);
					topBar.setButtonImage(R.drawable.bg_back_black_arrow, 1);
					topBar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_222222));
					topBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
					StatusBarHelper.setStatusBarColor(self, Color.argb(255, 255, 255, 255), 0);
				} else {
					// The division is done in integers before the conversion to double. For
					// example, at a density of 3, 330dp is 990px, and a scroll of 495 gives
					// 49500/990 = 50, so the alpha is 127.
					double percent = scrolledDistance * 100 / ScreenUtil.dp2px(self, 330);
					int scolorValue = (int) ((255 * percent) / 100);
					// Above 40 percent it switches to dark icons and shows the title, even before
					// the bar is opaque.
					if (percent > 40) {
						updateTopBarTitle();
						topBar.setButtonImage(R.drawable.top__circle_photo_black, 4);
						topBar.setButtonImage(R.drawable.bg_back_black_arrow, 1);
						topBar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_222222));
					} else {
						topBar.setTitle("");
						topBar.setButtonImage(R.drawable.top__circle_photo_white, 4);
						topBar.setButtonImage(R.drawable.bg_back_white_arrow, 1);
						topBar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.white));
					}

					topBar.setBackgroundColor(Color.argb(scolorValue, 255, 255, 255));
					StatusBarHelper.setStatusBarColor(self, Color.argb(scolorValue, 255, 255, 255), 0);
				}
			}
		});

		// Whichever of the contact callbacks and post callbacks runs hides the loading indicator.
		showLoading();
		loadContactInfo();
		loadPosts();

	}
	@Override
	public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions, boolean[] grantResults) {
		if (hasAllPermissions(grantResults)) {
			if (requestCode == 2003) {
				AppSingleton.getInstance().openMediaPicker(self, 9, new ArrayList<>(), false, true, 2, 3001);

			} else if (requestCode == 2004) {

				ActivityNavigator.openCameraPersonPublic(self, 1003);

			} else if(requestCode == 2001){

				AppSingleton.getInstance().openMediaPicker(self, 1, new ArrayList<>(), false, false, 2, 3002);

			} else if(requestCode == 2002){

				AppSingleton.getInstance().openCamera(self, 1, new ArrayList<>(), false, false, 1);
			}
		} else {
			showToast("需要录音，存储，相机等权限");
		}
		return true;
	}

	private void refreshIfAtTop() {
		// canScrollVertically(-1) is false only when the list cannot scroll further up, which
		// means it is at the top.
		boolean isTop = !recyclerView.canScrollVertically(-1);
		if(isTop&&needRefresh){
			needRefresh = false;
			refreshPosts();
		}
	}

	private void updateTopBarTitle() {
		if (contact == null) {
			return;
		}
		// On the user's own page the title stays empty.
		if (contact.getAccountId() == currentAccountId) {
			topBar.setTitle("");
		} else {
			topBar.setTitle(contact.getName());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_circle_of_friend_person_list;
	}

	@Override
	protected void readIntentArgs(Bundle paramBundle) {
		// The extra is read only when the bundle argument is non-null; otherwise accountId keeps 0
		// and the screen shows a toast and closes.
		if (paramBundle != null) {
			accountId = getIntent().getLongExtra("showAccountId", 0);
		}
		if (accountId <= 0) {
			Toaster.show(self, "无效的联系人");
			finish();
			return;
		}
		currentAccountId = BaseApplication.getInstance().getUserId();
	}

	@Override
	protected void initStatusBar() {
		// Makes the status bar transparent over the top bar and uses dark status-bar icons.
		StatusBarHelper.setTransparentForView(this, 0, topBar);
		StatusBarHelper.setStatusBarLightMode(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void loadContactInfo() {
		// Saves the contact and its three visibility flags, then redraws the header and the footer
		// with them.
		ContactHelper.queryMobilePerson(pageIndex, accountId, new RoomApi.JsonCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject respose) {
				hideLoading();
				contact = CloudContact.toCloudContact(respose);
				feedToFriendFlag = respose.optInt("feedToFriendFlag");
				feedToStrangerFlag = respose.optInt("feedToStrangerFlag");
				friendFlag = respose.optInt("friendFlag");
				updateHeader();
				updatePrivacyFooter();
			}

			@Override
			public void onFailure(Object tag, String respose) {
				hideLoading();
			}
		});
	}

	private void updatePrivacyFooterIfReady() {
		// posts is created with the object and never reassigned, so this always goes on to update
		// the footer.
		if (posts == null) {//可能的数据未加载
			return;
		}
		updatePrivacyFooter();
	}

	private void updatePrivacyFooter() {
		if (contact==null){
			return;
		}
		// Viewing another account shows the friend notice chosen by feedToFriendFlag, or the
		// stranger notice. The user's own page always shows a dot.
		if (contact.getAccountId() != BaseApplication.getInstance().getUserId()) {
			if (friendFlag == 1) {
				privacyText.setText(getPrivacyText(feedToFriendFlag));
			} else {
				if (posts != null && posts.size() > 0 && feedToStrangerFlag == 0) {
					privacyText.setText("非对方的朋友只显示最近十条朋友圈");
				} else {
					privacyText.setText("·");
				}
			}
		} else {
			privacyText.setText("·");
		}
		// INVISIBLE rather than GONE keeps the footer's space while more pages may follow.
		footerLayout.setVisibility(noMoreData ? View.VISIBLE : View.INVISIBLE);
	}

	private String getPrivacyText(int privacyFlag) {
		String privacyStr;
		// Values 1 and 2 select the two time-limit notices; 0, -1 and any other value give a
		// single dot.
		if (privacyFlag == 0 || privacyFlag == -1) {
			privacyStr = "·";
		} else if (privacyFlag == 1) {
			privacyStr = "朋友仅显示最近一周朋友圈";
		} else if (privacyFlag == 2) {
			privacyStr = "朋友仅显示最近半年朋友圈";
		} else {
			privacyStr = "·";
		}
		return privacyStr;
	}
}
