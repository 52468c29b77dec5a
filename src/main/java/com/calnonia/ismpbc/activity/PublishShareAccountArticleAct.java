/*
 * Lets the user post a feed entry that recommends a web article under a share account. The article
 * URL comes from the intent extras or, through the add button, from a picker activity that is
 * seeded with the first link found on the clipboard. ParseArticleTask looks up the article id,
 * loads the URL in the WebView and waits on a latch until the page markup is captured. It then
 * parses that markup into a field map, which is saved or updated on the server and shown as a
 * title and cover image. Publishing from the top bar needs non-empty text and a non-negative
 * articleId, and sends the id as JSON attributes.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.util.parsehtml.ParseHtmlWorkerSingleton;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import http.RequestListener;
import com.calnonia.util.Logger;

/**
 * 发布订阅号内容链接
 */
public class PublishShareAccountArticleAct extends BaseActivity implements View.OnClickListener {

	private EditText contentEdit;
	private static final String logTag = PublishShareAccountArticleAct.class.getSimpleName();

	private ImageView addButton;

	private LinearLayout articleInfoLayout;
	private TextView titleView;
	private ImageView headImage;

	private WebView webView;
	private String pageHtml;
	/**
	 * Created anew on the background thread by each ParseArticleTask run and released by the
	 * WebView callback once pageHtml is set. Blocking on it makes sure the task reads pageHtml
	 * only after the page markup has been captured.
	 */
	private CountDownLatch loadLatch;

	/**
	 * Parsed fields keyed by "title", "content", "image", "author", "sourceWeb", "sourceIcon" and
	 * "url". When the intent supplies this map, the task reuses it instead of parsing. It is set
	 * to null when the picker returns a new URL, so that page gets parsed.
	 */
	private HashMap<String, String> parsedResult;

	private String recommendUrl;
	private long shareAccountId;
	/**
	 * Stays at -1000 until a server response supplies an id; publishRecommend refuses to publish
	 * while the value is negative.
	 */
	private int articleId = -1000;

	/**
	 * Runs synchronously on the task's background thread. It overwrites articleId only when the
	 * response has "ok" true; otherwise the previous value stays. A malformed response is only
	 * printed.
	 */
	private void parseArticleId(String url) {
		try {
			String resultStr = ArticleApi.queryArticleSync(url);
			JSONObject realRet = new JSONObject(resultStr);
			if (realRet.optBoolean("ok")) {
				articleId = realRet.optJSONObject("data").optInt("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request is asynchronous. On success it stores data.id in articleId, so a later publish
	 * refers to the newly created record, and a network failure only shows a toast.
	 */
	private void saveShareArticle(String url, String sourceWeb, String sourceIcon, String author, String title, String content, String image) {
		ArticleApi.addArticle(url, sourceWeb, sourceIcon, author, title,
				content, image, "", new RequestListener() {
					@Override
					public void onSuccess(Object reqTag, String resultStr) {
						try {
							JSONObject realRet = new JSONObject(resultStr);
							if (realRet.optBoolean("ok")) {
								JSONObject data = realRet.optJSONObject("data");
								articleId = data.optInt("id");

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Object reqTag, HTTPException e) {
						showToast(getString(R.string.net_error));
					}
				});
	}

	/**
	 * No listener is passed, so the outcome of this report is never observed here.
	 */
	private void reportParsedArticle(String articleUrl, int articleId, String htmlSrc, String sourceWeb, String sourceIcon, String author, String title, String contentText, String coverImg) {
		ArticleApi.reportParsedHtml(articleUrl, articleId, htmlSrc, sourceWeb, sourceIcon, author, title, contentText, coverImg, null);
	}

	/**
	 * Like the report, this update sends no listener, so its result is ignored.
	 */
	private void updateShareArticle(long articleId, String sourceWeb, String sourceIcon, String author, String title, String content, String image) {
		ArticleApi.updateArticle(articleId, sourceWeb, sourceIcon, author, title, content, image, "", null);
	}

	/**
	 * 发表订阅号推荐
	 */
	private void publishRecommend() {
		String content = contentEdit.getText().toString();
		if (StringUtil.isEmpty(content)) {
			ToastUtil.show("此刻你想说些什么!");
			return;
		}
		// The negative check covers both the initial -1000 and any other value that is not a real
		// id.
		if (articleId < 0) {
			ToastUtil.show("获取文章信息错误...");
			return;
		}
		KeyboardUtil.hideSoftInput(self, contentEdit);
		try {
			JSONObject vjson = new JSONObject();
			vjson.put("articleId", articleId);

			// Sends shareType 1 and shareart 0, with attributes such as {"articleId":42}; an
			// exception while building the JSON skips publishing silently.
			publishArticle(content, 1, 0, vjson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);

		webView = findViewById(R.id.webivew);

		WebSettings settings = webView.getSettings();
		//允许使用js
		settings.setJavaScriptEnabled(true);
		// With no cache, every load fetches the page again, so the captured markup reflects the
		// current page.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//适配屏幕
		settings.setUseWideViewPort(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// evaluateJavascript hands back the page markup as a JSON string literal, so
				// quotes and '<' arrive escaped. The replacements undo those escapes and drop
				// &quot; before Jsoup sees the text. The latch is released on the first finished
				// page; any later onPageFinished only overwrites pageHtml, since countDown on a
				// zero latch does nothing.
				webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String html) {
						pageHtml = html;
						pageHtml = pageHtml.replaceAll("\\\\u003C", "<");
						pageHtml = pageHtml.replaceAll("\\\\\"", "\"");
						pageHtml = pageHtml.replaceAll("\\&quot;", "");
						loadLatch.countDown();
					}
				});
			}
		});
	}

	/**
	 * Swaps the add button for the article info panel before the task starts, so the panel is
	 * visible while parsing runs.
	 */
	private void startParse(String url) {
		addButton.setVisibility(View.GONE);
		articleInfoLayout.setVisibility(View.VISIBLE);
		Logger.e(logTag, "需要解析的文章链接:" + url);
		new ParseArticleTask(url).execute();
	}

	@Override
	protected void bindViews(View view) {
		Topbar topbar = (Topbar) view.findViewById(R.id.topbar);
		topbar.showButtons(true, false, true);
		RelativeLayout rightbtn = topbar.getFrame(Topbar.POSITION_RIGHT);
		// Clears the right frame so the custom "发布" text button replaces its previous content;
		// tapping the right side then calls publishRecommend.
		rightbtn.removeAllViews();
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView send = new TextView(this);
		send.setText("发布");
		send.setTextColor(self.getResources().getColor(R.color.white));
		send.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
		send.setGravity(Gravity.CENTER);
		send.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		send.setHeight(ScreenUtil.dip2px(this, 25));
		send.setWidth(ScreenUtil.dip2px(this, 52));
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.setMargins(0, 0, ScreenUtil.dip2px(this, 15), 0);

		send.setLayoutParams(layout);

		rightbtn.addView(send);
		topbar.setTitle("发布内容");
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onRightClick(View topbar) {
				publishRecommend();
			}

			@Override
			public void onLeftClick(View topbar) {
					finish();
			}

			@Override
			public void onCenterClick(View topbar) {
			}
		});

		contentEdit = ((EditText) view.findViewById(R.id.content));
		addButton = view.findViewById(R.id.addImg);
		addButton.setOnClickListener(this);

		articleInfoLayout = (LinearLayout) view.findViewById(R.id.ll_article_info);
		titleView = ((TextView) view.findViewById(R.id.tv_title));
		headImage = view.findViewById(R.id.iv_head);

		initWebView();

		// Parsing starts at once when the intent carried a URL; otherwise a toast reports the
		// missing address and the add button stays available to pick one.
		if (StringUtil.isNotEmpty(recommendUrl)) {
			startParse(recommendUrl);
		} else {
			ToastUtil.show("解析失败，没有地址！");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10091 is the request code used by both launches in onClick, so only results coming back
		// from the picker trigger a new parse.
		if (resultCode == RESULT_OK && requestCode == 10091) {
			parsedResult = null;
			startParse(data.getStringExtra("url"));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addImg) {

			// 从剪贴板管理器中获取所有的文本
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clipData = cmb.getPrimaryClip();
			if (clipData != null) {
				for (int ii = 0; ii < clipData.getItemCount(); ii++) {
					ClipData.Item clipItem = clipData.getItemAt(ii);
					if (clipItem != null && !TextUtils.isEmpty(clipItem.getText())) {
						String url = clipItem.getText().toString();
						if (!StringUtil.isEmpty(url)) {
							Pattern pattern = Pattern.compile("([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)([-A-Za-z0-9+&@#/%?=~_|!:,;'\\.\\/]|[\\u4e00-\\u9fa5])+");
							Matcher matcher = pattern.matcher(url);
							if (matcher.find()) {
								Intent urlPub = new Intent(this, ArticleRecommendPublishAct.class);
								Bundle bundle = new Bundle();
								bundle.putString("url", matcher.group());
								urlPub.putExtras(bundle);
								startActivityForResult(urlPub, 10091);
								return;
							}
						}
					}
				}
			}
			// Reached when the clipboard holds no link; the picker then opens without a url extra.
			Intent urlPub = new Intent(this, ArticleRecommendPublishAct.class);
			startActivityForResult(urlPub, 10091);
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_publish_shareaccount_article;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (StringUtil.isNotEmpty(pageHtml)) {
			pageHtml = null;
		}
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		super.readIntentArgs(bundle);

		if (bundle != null) {
			shareAccountId = bundle.getLong("SHAREACCOUNT_ID");
			recommendUrl = bundle.getString("SHAREACCOUNT_RECOMMEND_URL");
			// Unchecked cast of the serialized map; it is null when the extra is absent, which
			// makes the task parse the page itself.
			parsedResult = (HashMap<String, String>) bundle.getSerializable("SHAREACCOUNT_PARSED");
		}
	}

	/**
	 * 发送请求 发表文章
	 */
	private void publishArticle(String content, int shareType, int shareart, String attr_json) {

		// On an "ok" response it shows a toast and, when addActiveScore is above zero, a floating
		// score view. It then finishes the activity 3000 ms later; a network failure only shows a
		// toast and keeps the screen open.
		AldeRioApi.publishFeed("", content, "", shareAccountId, 2, -180.0d, -180.0d,
				"", "",
				new JSONArray().toString(),
				0, 0, shareType, shareart, "", "", attr_json, "", 0, new RequestListener() {
					@Override
					public void onSuccess(Object reqTag, String resultStr) {
						try {
							JSONObject realRet = new JSONObject(resultStr);
							if (realRet.optBoolean("ok")) {
								JSONObject data = realRet.optJSONObject("data");
								data.optInt("id");
								ToastUtil.show("发布推荐成功");
								int addActiveScore = data.optInt("addActiveScore");
								if (addActiveScore > 0) {
									WidgetUtil.showFloatIntegralView(self, addActiveScore);
								}

								Handler handler = new Handler();
								Runnable runnable = new Runnable() {
									@Override
									public void run() {
										finish();
									}
								};
								handler.postDelayed(runnable, 3000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Object reqTag, HTTPException e) {
						showToast(getString(R.string.net_error));
					}
				});
	}

	private class ParseArticleTask extends AsyncTask<Void, String, Void> {
		private String url;

		public ParseArticleTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			hideLoading();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Runs before the page load, so articleId already holds the server's answer when the
			// save-or-update choice is made below.
			parseArticleId(url);
			long start = System.currentTimeMillis();
			try {
				// publishProgress hands the load to the UI thread, where WebView must be driven,
				// while this thread blocks until onReceiveValue counts down.
				loadLatch = new CountDownLatch(1);
				publishProgress("webViewloadUrl", url);
				loadLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Logger.e(logTag, "获得源代码的时间(释放锁的时间):" + (System.currentTimeMillis() - start));
			// pageHtml here is the unescaped markup produced by the WebView callback.
			final Document doc = Jsoup.parse(pageHtml);
			if (doc == null) {
				publishProgress("链接地址出错啦！");
			} else {
				// A map supplied in the intent is kept as is; otherwise the parser worker builds
				// one from the URL and the document.
				if (parsedResult == null) {
					parsedResult = (HashMap<String, String>) ParseHtmlWorkerSingleton.INSTANCE.getParseResult(url, doc);
				}
				String title = parsedResult.get("title");
				// A title equal to the publish hint string counts as no title for save and update,
				// but the report below still receives the unmodified title.
				if (title.equals(getString(R.string.article_publish_hint))) {
					title = "";
				}
				// Only -1 leads to creating a record; any other value, including the initial
				// -1000, goes to update.
				if (articleId == -1) {
					saveShareArticle(url, parsedResult.get("sourceWeb"), parsedResult.get("sourceIcon"), parsedResult.get("author"),
							title, parsedResult.get("content"), parsedResult.get("image"));
				} else {
					updateShareArticle(articleId, parsedResult.get("sourceWeb"), parsedResult.get("sourceIcon"), parsedResult.get("author"),
							title, parsedResult.get("content"), parsedResult.get("image"));
				}
				reportParsedArticle(url, articleId, pageHtml, parsedResult.get("sourceWeb"), parsedResult.get("sourceIcon"), parsedResult.get("author"),
						parsedResult.get("title"), parsedResult.get("content"), parsedResult.get("image"));
				Logger.e(logTag,
						"URL: " + parsedResult.get("url") + ";\t" + "TITLE: " + parsedResult.get("title") + ";\t" + "CONTENT: "
								+ parsedResult.get("content") + ";\t" + "IMAGE: " + parsedResult.get("image") + ";\t" + "AUTHOR: "
								+ parsedResult.get("author") + ";\t" + "SOURCEWEB: " + parsedResult.get("sourceWeb") + ";\t" + "SOURCEICON: "
								+ parsedResult.get("sourceIcon"));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// The image is loaded inside a runnable posted to titleView, which falls back to a
			// bundled icon when no cover image was parsed.
			final String image = parsedResult.get("image");
			titleView.post(new Runnable() {
				@Override
				public void run() {
					dismissTipDelayed();
					if (StringUtil.isEmpty(image)) {
						ImageLoader2.getInstance().loadResource(self, headImage, R.drawable.icon_shareweb);
					} else {
						ImageLoader2.getInstance().loadImage(self, headImage, image);
					}

				}
			});
			// When the parsed title is empty, the URL itself is shown in its place.
			String title = parsedResult.get("title");
			if (StringUtil.isNotEmpty(title)) {
				titleView.setText(title);
			} else {
				titleView.setText(url);
			}
			stopLoading();

		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Two message forms arrive here: "webViewloadUrl" followed by a URL starts the page
			// load, and any other single non-empty value is shown as a toast.
			if (StringUtil.isNotEmpty(values[0])) {
				if (values[0].equals("webViewloadUrl")) {
					webView.loadUrl(values[1]);
				} else {
					ToastUtil.show(values[0]);
				}
			}

		}
	}
}
