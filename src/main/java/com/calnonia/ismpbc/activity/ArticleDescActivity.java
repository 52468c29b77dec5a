/*
 * Shows one article either live in a WebView or as a saved snapshot image, picked by the "mode"
 * extra that readIntentArgs reads before setupContent builds the views. In web mode the page loads
 * from url, the inner right topbar button opens the snapshot dialog and the right one shares. In
 * snapshot mode the same two buttons page backward and forward through numbered image files
 * derived from filePath. The article comes from the intent and is then replaced by a server fetch,
 * after which refreshScoreViews redraws the score and comment count. Event-bus intents, received
 * between afterContentSet and onActivityDestroyed, refresh the article, redraw the capture tip, or
 * open a new snapshot-mode instance once a capture of the same url finishes.
 */
package com.calnonia.ismpbc.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import http.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.previewphoto.view.PhotoView;
import com.calnonia.core.widget.view.MyWebView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.util.WebPageCapture;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.KeyboardUtil;
import app.account.BaseApplication;
import image.FitCenterImage;
import com.calnonia.util.ToastUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 文章详情
 */
public class ArticleDescActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 浏览器模式
     */
    private static final int MODE_WEBPAGE = 0;
    /**
     * 快照模式
     */
    private static final int MODE_SNAPSHOT = 1;

    private Topbar topbar;
    private View tipsFrame;
    private TextView tipsText;
    private PhotoView photoView;
    private MyWebView webView;
    private ProgressBar progressBar;
    private Article article;
    private Rmsg rmsg;
    private TextView discussNumView;

    /**
     * Read from the "enterMode" extra and defaults to "description"; the value "mine" drops the
     * more-menu icon from the topbar.
     */
    private String enterMode;
    /**
     * Taken from the "articleId" extra, or from article.getId() when that extra is absent or 0.
     */
    private long articleId;
    /**
     * Page loaded in web mode and compared against capture events; falls back to article.getUrl()
     * when the extra is empty.
     */
    private String url;
    /**
     * Zero-based index of the snapshot page on screen; the title shows it plus one, so index 0 of
     * 3 reads (1/3).
     */
    private int pageIndex = 0;
    /**
     * Number of consecutive snapshot part files found on disk by countSnapshotPages; stays 1 for
     * an unpaged snapshot.
     */
    private int pageCount = 1;
    private int displayMode = MODE_WEBPAGE;
    /**
     * Path of the snapshot image currently shown; page navigation rewrites it to the path of the
     * new part.
     */
    private String filePath;

    /**
     * Last fade animation started on the tips frame, kept so a new tip can stop it mid-run.
     */
    private YoYo.YoYoString tipAnimation;
    /**
     * Created on the first tip and reused, so removeCallbacks can cancel the fade-out still queued
     * for an earlier tip.
     */
    private Runnable hideTipRunnable;

    @Override
    public void onActivityDestroyed() {
        // Pairs with the register call in afterContentSet so the destroyed activity stops
        // receiving bus events.
        eventBus.unregister(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_article_desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // enableSlowWholeDocumentDraw must run before any WebView is created, so it comes ahead of
        // super.onCreate; without it a capture can draw only the visible part of the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //绘制完整网页内容，生成快照时需要
            WebView.enableSlowWholeDocumentDraw();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindViews(View inflate) {
        setupContent(inflate);
    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // Re-fetches the article so the score and comment count follow changes made elsewhere.
        if ("MyArticleCollectionListFragment_INTENT_UPDATE".equals(intent.getAction())) {
            loadArticle();
        }
        if ("ArticleDescActivity_EVENT_CHECK_SHOW_CAPTURE_TIPS".equals(intent.getAction())) {
            checkCaptureState();
        }
        // A capture finished: a new instance opens in snapshot mode only when the capture produced
        // a file and was taken of this page's url. That instance gets no articleId or url and
        // rebuilds both from the article.
        if ("INTENT_CHANGE_TO_WEBVIEW_CAPTURE".equals(intent.getAction())) {
            String url = intent.getStringExtra("url");
            String filePath = intent.getStringExtra("filePath");
            if (!TextUtils.isEmpty(filePath) && TextUtils.equals(this.url, url)) {
                Intent toSnapshot = new Intent(self, ArticleDescActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("article", article);
                // The int goes in through putSerializable as a boxed Integer, which readIntentArgs
                // still reads with getInt.
                bundle.putSerializable("mode", ArticleDescActivity.MODE_SNAPSHOT);
                bundle.putSerializable("filePath", filePath);
                toSnapshot.putExtras(bundle);
                self.startActivity(toSnapshot);
            }
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        // With no extras, every argument keeps its field default, including displayMode = web
        // mode.
        if (bundle == null) return;
        article = (Article) bundle.getSerializable("article");
        articleId = bundle.getLong("articleId");
        if (articleId == 0 && article != null)
            articleId = article.getId();

        url = bundle.getString("url");
        if (TextUtils.isEmpty(url) && article != null)
            url = article.getUrl();

        displayMode = bundle.getInt("mode", MODE_WEBPAGE);
        filePath = bundle.getString("filePath");
        // Only a live page view is reported to the server; opening a snapshot is not counted.
        if (displayMode == MODE_WEBPAGE)
            ArticleApi.viewArticle(articleId, null);

        enterMode = bundle.getString("enterMode", "description");

        rmsg = (Rmsg) bundle.getSerializable("rmsg");
    }

    /**
     * 设置内容视图
     */
    private void setupContent(View inflate) {
        setupTopbar();
        tipsFrame = findViewById(R.id.tips_frame);
        tipsText = (TextView) findViewById(R.id.tips);

        photoView = (PhotoView) inflate.findViewById(R.id.photo_view);
        photoView.setVisibility(View.GONE);
        photoView.disableAnimation();
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        webView = (MyWebView) inflate.findViewById(R.id.webView);
        progressBar = (ProgressBar) inflate.findViewById(R.id.progressBar);
        // Web mode configures and loads the page, then updates the capture icon and tip.
        // checkCaptureState uses topbar, so setupTopbar must already have run at the top of this
        // method.
        if (displayMode == MODE_WEBPAGE) {
            webView.clearView();
            webView.clearFocus();
            WebSettings webSettings = webView.getSettings();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLightTouchEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            // These two clients drive the progress bar and keep taps on http and https links
            // inside this view.
            webView.setWebViewClient(new PageWebViewClient());
            webView.setWebChromeClient(new WebChromeProgressClient());
            webView.loadUrl(url);
            checkCaptureState();
        } else {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            loadSnapshotImage(filePath);
        }
        // Scores are drawn from the intent article first, then loadArticle redraws them from the
        // server copy.
        refreshScoreViews();
        loadArticle();
    }

    /**
     * Looks up its views on every call, so it can rerun after loadArticle replaces the article.
     * With no article the score badge is hidden and the other texts keep their layout defaults.
     */
    private void refreshScoreViews() {
        RelativeLayout rtConfirm = (RelativeLayout) findViewById(R.id.rt_confirm);
        rtConfirm.setOnClickListener(this);
        TextView score = (TextView) findViewById(R.id.score);
        discussNumView = (TextView) findViewById(R.id.discuss_num);
        if (article != null) {
            TextView firstCommentView = (TextView) findViewById(R.id.first_comment);
            if (article.getFirstCommenter() != null)
                firstCommentView.setText(String.format("%s首评", article.getFirstCommenter().getName()));

            score.setVisibility(View.VISIBLE);
            // The sign picks the text and background: 5 becomes "+5" on the first background, -3
            // stays "-3" on the second, and 0 shows "0" on the third.
            if (article.getRealScore() > 0) {
                score.setText("+" + article.getRealScore());
                score.setBackgroundResource(R.drawable.cus_f85f7b_radius_1000dp);
            } else if (article.getRealScore() < 0) {
                score.setText("" + article.getRealScore());
                score.setBackgroundResource(R.drawable.cus_4a81f8_radius_1000dp);
            } else if (article.getRealScore() == 0) {
                score.setText("0");
                score.setBackgroundResource(R.drawable.cus_666666_radius_1000dp);
            }
            discussNumView.setText(String.format("本文已获得%d条评论", article.getCommentNum()));
        } else
            score.setVisibility(View.GONE);
    }

    /**
     * 显示tips
     */
    private void showTip(String s) {
        // The text changes at once, even if an earlier tip is still fading.
        tipsText.setText(s);
        // Stopping the running fade and removing the queued fade-out keeps an older tip's timer
        // from hiding this one early.
        if (tipAnimation != null) {
            tipAnimation.stop(true);
            if (hideTipRunnable != null)
                BaseApplication.getInstance().getHandler().removeCallbacks(hideTipRunnable);
        }
        if (hideTipRunnable == null) {
            hideTipRunnable = new Runnable() {
                @Override
                public void run() {
                    tipAnimation = YoYo.with(Techniques.FadeOut).duration(300).playOn(tipsFrame);
                }
            };
        }
        // The fade-in takes 300 ms. When it ends the hide runnable is requeued for 2700 ms later,
        // so a tip stays fully visible for about 2.7 s before its own 300 ms fade-out.
        tipAnimation = YoYo.with(Techniques.FadeIn).duration(300).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                BaseApplication.getInstance().getHandler().removeCallbacks(hideTipRunnable);
                BaseApplication.getInstance().getHandler().postDelayed(hideTipRunnable, 2700);
            }
        }).playOn(tipsFrame);
    }

    private void setupTopbar() {
        // pageCount is recomputed first because the snapshot title and arrows below depend on it;
        // this method also runs again after each page change.
        countSnapshotPages();
        topbar = (Topbar) findViewById(R.id.topbar);
        if (displayMode == MODE_WEBPAGE) {
            topbar.setTitle("文章详情");
            topbar.setButtonsVisible(true, true, true);
            // Opening from "mine" leaves only the capture icon, without the more-menu icon on the
            // outer right.
            if (enterMode.equals("mine")) {
                topbar.setRightIcons(0, R.drawable.topbar_icon_web_not_captured, 0);
            } else {
                topbar.setRightIcons(0, R.drawable.topbar_icon_web_not_captured, R.drawable.icon_friend_details_more_black);
            }
            // The long-press label editor is wired only when the application's robot flag equals
            // 1.
            if (BaseApplication.getInstance().getRobotFlag() == 1) {
                topbar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (article == null) {
                            ToastUtil.show("文章对象还没有请求到");
                            return false;
                        }
                        EditArticleLabelAct.launch(self, articleId, article.getTag());
                        return true;
                    }
                });
            }
        } else {
            // For a paged snapshot, pageIndex 1 of pageCount 3 gives "(2/3)" with both arrows. The
            // first page gets only the forward arrow on the right button; the last page hides the
            // right button and keeps only the back arrow.
            if (pageCount > 1) {
                topbar.setTitle("内容快照" + String.format("(%d/%d)", pageIndex + 1, pageCount));
                if (pageIndex == 0) {
                    topbar.setButtonsVisible(true, false, true);
                    topbar.setIcon(R.drawable.bg_right_arrow, Topbar.POSITION_RIGHT);
                    topbar.getButton(Topbar.POSITION_RIGHT).setVisibility(View.VISIBLE);
                } else if (pageIndex == pageCount - 1) {
                    topbar.setButtonsVisible(true, true, true);
                    topbar.getButton(Topbar.POSITION_RIGHT).setVisibility(View.INVISIBLE);
                    topbar.setIcon(R.drawable.bg_left_arrow, Topbar.POSITION_MIDDLE);
                } else {
                    topbar.setButtonsVisible(true, true, true);
                    topbar.setIcon(R.drawable.bg_right_arrow, Topbar.POSITION_RIGHT);
                    topbar.setIcon(R.drawable.bg_left_arrow, Topbar.POSITION_MIDDLE);
                    topbar.getButton(Topbar.POSITION_RIGHT).setVisibility(View.VISIBLE);
                }
            } else {
                // A single page, or pageCount 0 when no part file was found, gets a plain title
                // and no paging arrows.
                topbar.setTitle("内容快照");
                topbar.setButtonsVisible(true, false, false);
            }
        }
        // Each button's action depends on displayMode, and every action except finishing with the
        // left button needs the article to have loaded.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                if (article == null) {
                    ToastUtil.show("文章加载中...");
                    return;
                }
                if (displayMode == MODE_WEBPAGE) {
                    // A chat message passed in the intent routes sharing to the message share menu
                    // instead of the article share dialog.
                    if (rmsg != null)
                        WidgetUtil.showRmsgShareMenu(self, rmsg, 5);
                    else
                        WidgetUtil.showArticleShareDialog(ArticleDescActivity.this, 0, article, null, webView);
                } else {
                    showNextPage();
                }
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightInnerClick(View view) {
                if (article == null) {
                    ToastUtil.show("文章加载中...");
                    return;
                }
                if (displayMode == MODE_WEBPAGE) { //快照按钮
                    WidgetUtil.showWebSnapshotDialog(self, article.getUrl(), article.getId(), webView);
                } else {
                    showPreviousPage();
                }
            }
        });
    }

    /**
     * 加载快照图片
     */
    private void loadSnapshotImage(final String filePath) {
        // Glide loads the file with a cross-fade. Both callbacks return false, so Glide still puts
        // the result or error on the view itself.
        ImageLoader2.getInstance().loadImageWithCrossFade(self, photoView, filePath, ImageView.ScaleType.FIT_CENTER, true, false, new com.bumptech.glide.request.RequestListener() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                ToastUtil.show("网页快照加载失败");
                photoView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                try {
                    int imgWidth = 0, imgHeight = 0;
                    // A FitCenterImage is shown with FIT_CENTER and no size check. Bitmaps are
                    // measured so BitmapUtils.fitScaleType can pick a scale type.
                    if (resource instanceof FitCenterImage) {
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        return false;
                    } else if (resource instanceof BitmapDrawable) {
                        BitmapDrawable b = (BitmapDrawable) resource;
                        imgWidth = b.getIntrinsicWidth();
                        imgHeight = b.getIntrinsicHeight();
                    } else if (resource instanceof Bitmap) {
                        Bitmap b = (Bitmap) resource;
                        imgWidth = b.getWidth();
                        imgHeight = b.getHeight();
                    }
                    // Any other resource type leaves both sizes at 0 for fitScaleType. A
                    // CENTER_CROP result sets the go-to-top flag on the photo view.
                    ImageView.ScaleType scaleType = BitmapUtils.fitScaleType(self, photoView, imgWidth, imgHeight);
                    if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                        photoView.setGotoTopFlag(true);
                    }
                } catch (Exception e) {
                    KeyboardUtil.toggle(photoView, false);
                }
                return false;
            }
        });
    }

    /**
     * 获取快照页数
     */
    private void countSnapshotPages() {
        // Web mode or a missing path leaves pageCount unchanged.
        if (displayMode == MODE_WEBPAGE || filePath == null) {
            return;
        }
        // Part files share everything before the last underscore. The rest of the name, extension
        // included, is replaced by partSuffix(n) plus ".jpg".
        int i = filePath.lastIndexOf("_");
        if (i < 0) {
            //没有下划线，表明快照不是分页的
            pageCount = 1;
            return;
        }
        int pageNumber = 0;
        // Probes parts 0, 1, 2 and so on until one is missing. If parts 0 to 2 exist and 3 does
        // not, pageCount becomes 3; if even part 0 is missing it becomes 0.
        do {
            String pagePath = filePath.substring(0, i) + WebPageCapture.partSuffix(pageNumber) + ".jpg";
            if (new File(pagePath).exists()) {
                pageNumber++;
            } else {
                break;
            }
        } while (true);
        pageCount = pageNumber;
    }

    /**
     * 检查快照拍摄状态
     */
    private void checkCaptureState() {
        if (displayMode != MODE_WEBPAGE)
            return;
        // The middle icon and the tip both show whether a capture for this url and id is already
        // stored.
        boolean captured = WebPageCapture.hasCapture(url, articleId);
        topbar.setIcon(captured ? R.drawable.topbar_icon_web_captured : R.drawable.topbar_icon_web_not_captured, Topbar.POSITION_MIDDLE);
        if (captured) {
            showTip("点击可查看内容快照");
        } else {
            showTip("点击可生成内容快照");
        }
    }

    /**
     * 加载文章并更新得分信息
     */
    private void loadArticle() {
        // Uses articleId even when the intent article was null. On failure nothing changes, so a
        // null article stays null and button presses keep showing the loading toast.
        ArticleApi.getArticle(articleId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                Article m = new Article(json);
                // Replacing the field makes later clicks, shares and permission callbacks use the
                // fresh server copy.
                article = m;
                refreshScoreViews();
                discussNumView.setText(String.format("本文已获得%d条评论", article.getCommentNum()));
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {

            }
        });
    }

    /**
     * 显示下一页(必须是分页的快照)
     */
    private void showNextPage() {
        // Only a paged path, one with an underscore, can change page; any other path shows a
        // no-more-content toast.
        int i = filePath.lastIndexOf("_");
        if (i < 0) {
            ToastUtil.show("没有更多内容了");
            return;
        }
        // Already on the last page, so the index is not advanced.
        if (pageIndex == pageCount - 1) {
            return;
        }
        pageIndex++;
        // Builds the path for the new index, loads that image, then redraws the title and arrows
        // for the new position.
        filePath = filePath.substring(0, i) + WebPageCapture.partSuffix(pageIndex) + ".jpg";
        loadSnapshotImage(filePath);
        setupTopbar();
    }

    /**
     * 显示上一页(必须是分页的快照)
     */
    private void showPreviousPage() {
        int i = filePath.lastIndexOf("_");
        if (i < 0) {
            ToastUtil.show("没有更多内容了");
            return;
        }
        // The first page has no earlier page to go back to.
        if (pageIndex == 0) {
            return;
        }
        pageIndex--;
        filePath = filePath.substring(0, i) + WebPageCapture.partSuffix(pageIndex) + ".jpg";
        loadSnapshotImage(filePath);
        setupTopbar();
    }

    @Override
    public void onClick(View v) {
        if (article == null) {
            ToastUtil.show("文章加载中...");
            return;
        }
        // The comment bar opens the comment editor with the article, unless
        // WidgetUtil.checkLoggedIn returns true.
        if (v.getId() == R.id.rt_confirm) {
            if (WidgetUtil.checkLoggedIn(self)) {
                return;
            }
            Intent it = new Intent(this, PublishCommentAct.class);
            it.putExtra("article", article);
            startActivity(it);
        }
    }

    /**
     * 浏览器进度
     */
    public class WebChromeProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // At 100 the bar hides; onPageStarted shows it again for the next navigation.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 浏览器客户端
     */
    public class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https links load in this view. Any other scheme returns true, so the
            // WebView does not load it.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return false;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onPermissionsResult(final int requestCode, final IPermissionEnum.PERMISSION[] permission, final boolean[] grantResult) {
        super.onPermissionsResult(requestCode, permission, grantResult);
        // Each request code runs its capture action only if the first requested permission was
        // granted: 1000 caches the article and captures the page, 1001 saves the capture to the
        // album, and 1002 opens it.
        if (requestCode == 1000 && grantResult[0]) {
            EntityCacheController.switchAccountCache().putModel(article, true);
            WebPageCapture.captureWebPage(self, webView, article.getUrl(), article.getId());
        }
        if (requestCode == 1001 && grantResult[0]) {
            WebPageCapture.saveToAlbum(self, article.getUrl(), article.getId());
        }
        if (requestCode == 1002 && grantResult[0]) {
            WebPageCapture.openCapture(self, article.getUrl(), article.getId());
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            //当activity销毁的时候清除后台运行的网页
            webView.destroy();
        }
        super.onDestroy();
    }
}
