/*
 * Receives text shared from another app, splits it into a title and a web address, previews the
 * page, and offers ways to pass the link on: posting it, saving it as a record, collecting it as a
 * favorite, recommending it to a friend, or forwarding it to a target picked in a dialog.
 * readIntent fills the share fields, and bindViews wires the buttons and starts loadPreview, which
 * fetches the page off the main thread to find its first image. The record, favorite and
 * forwarding paths all use the link message built by buildShareMessage. Forwarding stages that
 * message in the shared ImMessageManager before showForwardDialog and forwardMessages send it.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.RecordManager;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.RecommendDialog;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;
import app.chat2.FavoriteManager;
import message.MessageSender;
import analytics.Analytics;
import com.calnonia.util.ToastHelper;

import java.io.IOException;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ShareTypeActivity extends BaseActivity implements View.OnClickListener {

	private Intent postIntent;
	private TextView urlView;
	private TextView titleView;
	private ImageView headView;
	/**
	 * Written by the preview thread and read on the main thread afterwards. It is empty when the
	 * page has no image or cannot be fetched, and null until the fetch finishes.
	 */
	private String shareImageUrl;
	private String shareUrl;
	private String shareTitle;
	/**
	 * The whole EXTRA_TEXT as received; the title and URL are both cut out of it.
	 */
	private String shareContent;

	/**
	 * Shows the title and URL at once. Without a URL it stops with a toast and never sets an
	 * image. Otherwise a background thread downloads the page, and the result is applied through
	 * titleView.post, because views may only be touched on the main thread.
	 */
	private void loadPreview() {
		titleView.setText(shareTitle);
		urlView.setText(shareUrl);
		if (TextUtils.isEmpty(shareUrl)) {
			ToastHelper.showText("网址不能为空");
			return;
		}
		showWaiting();
		new Thread() {
			@Override
			public void run() {
				String imagePath;
				// 取网页中的第一张图片作为预览图
				try {
					Document document = Jsoup.connect(shareUrl).get();
					Elements elements = document.getElementsByTag("img");
					if (elements.size() > 0) {
						Element ele = elements.get(0);
						// abs:src makes Jsoup resolve a relative src against the page address, so
						// the result can be loaded on its own; it is an empty string when it
						// cannot be resolved.
						String val = ele.attr("abs:src");
						imagePath = val;
					} else {
						imagePath = "";
					}
				} catch (IOException | IllegalArgumentException e) {
					e.printStackTrace();
					imagePath = "";
				}
				shareImageUrl = imagePath;
				titleView.post(new Runnable() {
					@Override
					public void run() {
						dismissTipDelayed();
						if (StringUtil.isEmpty(shareImageUrl)) {
							ImageLoader2.getInstance().loadResource(self, headView, R.drawable.icon_shareweb);
						} else {
							ImageLoader2.getInstance().loadImage(self, headView, shareImageUrl);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Only ACTION_SEND with a MIME type is handled. The URL is everything from the first "http"
	 * onward, and without a subject the title is the text before it. For example, "News: http..."
	 * with no subject gives the title "News: ". Text without "http" becomes the whole title and
	 * leaves shareUrl null, which loadPreview then reports.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		if (intent == null)
			return;
		Bundle extras = intent.getExtras();
		String action = intent.getAction();
		String type = intent.getType();// 获取到分享的内容的格式
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			shareContent = (String) extras.getCharSequence(Intent.EXTRA_TEXT);
			if (shareContent != null) {
				String title = (String) extras.getCharSequence(Intent.EXTRA_SUBJECT);
				int httpIndex = shareContent.indexOf("http");
				if (title == null) {
					title = httpIndex >= 0 ? shareContent.substring(0, httpIndex) : shareContent;
				}
				this.shareTitle = title;
				if (httpIndex >= 0) {
					shareUrl = shareContent.substring(httpIndex);
				}
			}
		}
	}

	@Override
	protected void bindViews(View rootView) {
		findView(R.id.ll_sendfriend).setOnClickListener(this);
		findView(R.id.ll_sharepost).setOnClickListener(this);
		findView(R.id.ll_record).setOnClickListener(this);
		findView(R.id.ll_contact).setOnClickListener(this);
		findView(R.id.ll_share_watchroom).setOnClickListener(this);

		titleView = (TextView) findView(R.id.tv_title);
		urlView = (TextView) findView(R.id.tv_url);
		headView = (ImageView) findView(R.id.iv_head);
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitle("示例");
		topbar.getLine().setVisibility(View.VISIBLE);
		topbar.setLeftButtonVisible(true);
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
		// Runs after the views are found, because the preview writes into titleView, urlView and
		// headView.
		loadPreview();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		// Only request 1000 is handled; its KEY_LEAVE_MSG extra goes to forwardMessages.
		switch (requestCode) {
		case 1000:
			String leaveMsg = data.getStringExtra("KEY_LEAVE_MSG");
			forwardMessages(leaveMsg);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_sharepost:
			postIntent = new Intent(self, PostDynamicActivity.class);
			postIntent.putExtra("SHAR_TYPE_ARTICLE", "SHAR_TYPE_ARTICLE");
			postIntent.putExtra("title", shareTitle);
			postIntent.putExtra("img", shareImageUrl);
			postIntent.putExtra("url", shareUrl);
			postIntent.putExtra("content", shareContent);
			startActivity(postIntent);
			break;
		case R.id.ll_record:
			IM msg = buildShareMessage();
			saveRecord(msg);
			ToastUtil.showToast("发送成功");
			break;
		case R.id.ll_contact:
			IM itemIM = buildShareMessage();
			// Reads clientJson.link back out of the message's extension JSON, so the favorite
			// stores only the link object with url, title, content and img.
			String linkStr = JsonUtil.getValue(JsonUtil.getValue(itemIM.getExtJson(), "clientJson", JSONObject.class), "link", JSONObject.class).toString();
			FavoriteManager.getInstance().collect(self, BaseApplication.getInstance().getUserId(), 8, linkStr, null, null);
			break;
		case R.id.ll_sendfriend:
			// When WidgetUtil.checkLoggedIn returns true the click does nothing. Otherwise only
			// the URL goes to the recommend screen, and this activity closes.
			if(WidgetUtil.checkLoggedIn(self)) return;
			Intent i = new Intent(this,InterimPublishRecommendArticleAct.class);
			Bundle b = new Bundle();
			b.putString("url",shareUrl);
			i.putExtras(b);
			startActivity(i);
			finish();
			break;
		case R.id.ll_share_watchroom:
			 // The waiting tip is shown only through onNotCached, and both onLoaded and onError
			 // dismiss it.
			 EntityCacheController.switchAccountCache().loadPrivateHome(new EntityCacheController.AbsCacheCallback() {
				 @Override
			     public void onNotCached() {
			                showWaiting();
			           }

			            @Override
			            public void onLoaded(AbsModel entity, boolean cached, JSONObject jobj) {
							dismissTipDelayed();
			                IM item = buildShareMessage();
							// Clearing first makes the share message the only one staged. Show-all
							// mode then makes the dialog and forwardMessages treat it as
							// one-by-one forwarding.
							ImMessageManager.getInstance().clearMessages();
							ImMessageManager.getInstance().addMessage(item);
							ImMessageManager.getInstance().setShowAll(true);
							showForwardDialog(entity);
			            }

			            @Override
			            public void onError(String message) {
							dismissTipDelayed();
			                ToastUtil.showToast(message);
			            }
			        });
			break;
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.activity_sharetype;
	}

	@Override
	protected void readIntentArgs(Bundle b) {
		readIntent();
	}

	/**
	 * Returns unless edit mode is on, and turns edit mode off first, so a second call sends
	 * nothing. In show-all mode it drains the queue with popFirstMessage until it gets null,
	 * sending only the items that isVisibleFileType accepts. The toast and analytics event follow
	 * whenever the edit-mode check passes.
	 */
	private void forwardMessages(String leaveMsg) {
		boolean visible = ImMessageManager.getInstance().isEditMode();
		if (!visible) {
			return;
		}
		ImMessageManager.getInstance().setEditMode(false);
		if (ImMessageManager.getInstance().isShowAll()) {// 逐条转发
			IM item = null;
			while (true) {
				item = ImMessageManager.getInstance().popFirstMessage();
				if (item == null) {
					break;
				}
				if (ImMessageManager.getInstance().isVisibleFileType(item)) {
					sendMessage(item);
				}
			}
		}
		Toast.makeText(self, "已转发", Toast.LENGTH_SHORT).show();
		Analytics.getInstance().onEvent("clk_home_IM_forwardMsg");
	}

	/**
	 * Picks the dialog's preview type and text from what is staged. Merged forwarding, or several
	 * one-by-one items, shows a count summary with type 15, while a single item is shown by its
	 * own type. The share message has type 23, so it reaches the last branch and is summarised by
	 * ImThreadManager.getMessageSummary.
	 */
	protected void showForwardDialog(AbsModel entity) {
		String alertmsg;
		int filetype;
		String ext = null;
		int size = ImMessageManager.getInstance().getVisibleMessages().size();
		if (size == 0 && ImMessageManager.getInstance().getMessages().size() >= 0) {
			ToastHelper.showText("当前没有可转发的内容");
			return;
		}
		if (!ImMessageManager.getInstance().isShowAll()) {// 合并转发
			filetype = 15;
			alertmsg = String.format("%s共%d条记录", "[合并转发]", size);
			ext = null;
		} else {// 逐条转发
			if (size > 1) {
				filetype = 15;
				alertmsg = String.format("%s共%d条记录", "[逐条转发]", size);
				ext = null;
			} else {
				IM itemForward = ImMessageManager.getInstance().getVisibleMessages().get(0);
				filetype = itemForward.getFileType();
				// Voice is previewed as a text label, so its type is reset to 0.
				if (itemForward.getFileType() == 3) {// 语音
					alertmsg = "[语音]";
					filetype = 0;
				} else if (filetype == 0) {
					alertmsg = itemForward.getMsg();
				} else if ((filetype == 5)) {
					ext = itemForward.getFileImagePath();
					alertmsg = null;
				} else if ((filetype == 1) || (filetype == 2)) {
					ext = itemForward.getFilePath();
					alertmsg = null;
				} else {
					alertmsg = ImThreadManager.getMessageSummary(itemForward, false);
				}
			}
		}
		RecommendDialog dialog;
		dialog = new RecommendDialog(self, filetype, entity, alertmsg, ext, true);
		dialog.setConfirmListener(new RecommendDialog.OnOkListener() {
			@Override
			public void onOk(final String leaveMsg) {
				try {
					// modelUid 格式: 账号_房间[_频道]
					String modeluid_ = entity.getModelUid();
					long toAccountId = Long.parseLong(modeluid_.split("_")[0]);
					long toSequence = Long.parseLong(modeluid_.split("_")[1]);
					int talkChannel = 0;
					if (modeluid_.split("_").length > 2) {
						talkChannel = Integer.parseInt(modeluid_.split("_")[2]);
					}
					// Privacy stays -1 unless the target is a room (sequence > 0) backed by
					// AldeRioInfo. The flag passed on is true for every value except 0 and 3,
					// so -1 counts as true.
					int privacy = -1;
					if (toSequence > 0 && entity instanceof AldeRioInfo) {
						privacy = ((AldeRioInfo) entity).getPrivacy();
					}
					if (ImMessageManager.getInstance().isShowAll()) {// 逐条转发
						ImMessageManager.getInstance().prepareAllMessages(self, toAccountId, toSequence, privacy != 0 && privacy != 3,
								talkChannel);
					} else {
						ImMessageManager.getInstance().prepareTransmitAll(self, toAccountId, toSequence, privacy != 0 && privacy != 3,
								talkChannel);
					}
					if (StringUtil.isNotEmpty(leaveMsg)) {
						// 插入留言文本
						final long finalToAccountId = toAccountId;
						final int finalTalkChannel = talkChannel;
						final long finalToSequence = toSequence;
						final int finalPrivacy = privacy;
						// The Handler posts to the thread that runs onOk, and the leave-message
						// text is inserted 500 ms later rather than at once.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								ImDbHelper.insertTextMessage(self, "", "", leaveMsg, 0, finalToAccountId, finalToSequence, finalPrivacy != 0 && finalPrivacy != 3, finalTalkChannel);
							}
						}, 500);
					}
					// forwardMessages returns at once unless edit mode is on, so this call must
					// come before it.
					ImMessageManager.getInstance().setEditMode(true);
					Intent intent = new Intent();
					intent.putExtra("toAccountId", toAccountId);
					intent.putExtra("roomId", toSequence);
					intent.putExtra("privacy", privacy);
					intent.putExtra("talkChannel", talkChannel);
					intent.putExtra("KEY_LEAVE_MSG", leaveMsg);
					forwardMessages("");
				} catch (Exception e1) {
					e1.printStackTrace();
					ToastHelper.showTextIn(ShareTypeActivity.this.self, "转发数据异常");
				}
			}
		});
		dialog.show();
	}


	/**
	 * Null items are skipped; anything else goes out through MessageSender with the constant 6.
	 */
	public void sendMessage(IM item) {
		if (item == null)
			return;
		MessageSender.getInstance().send(self, 6, item);
	}

	/**
	 * Builds an outgoing type-23 link message from the current share fields, with extension JSON
	 * shaped as clientJson.link {url, title, content, img}. A null field, such as shareImageUrl
	 * before the preview finishes, is left out, because JSONObject.put removes the key for a null
	 * value.
	 */
	private IM buildShareMessage() {
		IM item = new IM();
		item.setSendToNet(true);
		item.setAccountId(BaseApplication.getInstance().getUserId());
		item.setFromAccount(BaseApplication.getInstance().getUserId());
		item.setFileType(23);
		item.setDate(System.currentTimeMillis());
		item.setSendExtJson(true);
		item.setNeedToUpload(false);
		try {
			JSONObject jobj = new JSONObject();
			JSONObject clientJson = new JSONObject();
			JSONObject linkJson = new JSONObject();
			linkJson.put("url", shareUrl);
			linkJson.put("title", shareTitle);
			linkJson.put("content", shareContent);
			linkJson.put("img", shareImageUrl);
			clientJson.put("link", linkJson);
			jobj.put("clientJson", clientJson);
			item.setExtJson(jobj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Stores the message's extension JSON as a type-8 record for the current user. The id and the
	 * creation time both come from the clock at save time.
	 */
	public void saveRecord(IM item) {
		MyRecord record = new MyRecord();
		record.setExtJsonStr(item.getExtJson());
		record.setType(8);
		record.setContent(item.getMsg());
		record.setId(System.currentTimeMillis());
		record.setCreateTime(System.currentTimeMillis());
		RecordManager.getInstance().insertRecord(self, record, GroupApplication.getInstance2().getUserId());
	}
}
