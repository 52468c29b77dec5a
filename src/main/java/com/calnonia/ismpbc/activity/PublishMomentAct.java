/*
 * Publishes a photo moment, building on the web-article import screen for channel, tags, location,
 * privacy and reward data. bindViews attaches the inherited publisher fragment and binds the
 * article preview views. On confirm, collectSelectedTags checks the text and the selected images
 * and stores the text in the url field. Publishing then continues in onMediaChanged, where the
 * fragment supplies the media content and submitMoment sends it with publish type 1. Channel 9998
 * hides the toggles, gets its own title and adds a reward and article JSON extra.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import listener.DismissListener;
import note.publish.PublishFragment;

import org.json.JSONObject;

public class PublishMomentAct extends WebArticleImportAct implements PublishFragment.MediaListener {
    /**
     * Recomputed from privacy on every submit: 1 when privacy is 3, otherwise 0.
     */
    private int visibilityFlag = 1;
    /**
     * Despite its name this holds the typed text; it is kept in a field because the post is sent
     * later, from onMediaChanged.
     */
    private String url;
    protected EditText contentEdit;
    private LinearLayout articleInfoLayout;
    private TextView titleView;
    private ImageView headImage;


	@Override
	protected int getLayoutId2() {
		return R.layout.act_publish_moment;
	}

	@Override
	protected void bindViews(View view) {
        super.bindViews(view);
		contentEdit = (EditText) findViewById(R.id.et_content);
        if (channelId == 9998L) {
            hideAllToggles();
        }

			// Only a non-null publisher is attached, yet collectSelectedTags calls
			// publisher.getSelectedImages without a null check, so confirming needs publisher to
			// be set.
			if(publisher!=null){
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(R.id.container, publisher);
				transaction.commit();
			}
			articleInfoLayout = (LinearLayout)findViewById(R.id.ll_article_info);
			titleView = (TextView)findViewById(R.id.tv_title);
			headImage = (ImageView)findViewById(R.id.iv_head);
			onPublishEvent(this);
	}

    @Override
    protected boolean collectSelectedTags() {
        if (!super.collectSelectedTags()) {
            return false;
        }
        // Stored rather than sent here, since submitMoment runs from the fragment callback and
        // reads this field.
        url = contentEdit.getText().toString();
        if (StringUtil.isEmpty(url)) {
            ToastUtil.showToast("此刻你想说些什么!");
            return false;
        }
        // At least one image is required; a null or empty selection shows a toast and stops the
        // publish.
        if (publisher.getSelectedImages() == null || publisher.getSelectedImages().size() == 0) {
            ToastUtil.showToast("请选择要发布的图片!");
            return false;
        }

        KeyboardUtil.hideKeyboard(self, contentEdit);
        showTipMessage("正在发布");
        clearPublishState();
        // The return value tells callers whether validation passed; the post itself has not been
        // sent yet.
        return true;
    }


    @Override
    public void onMediaChanged(Fragment fragment, String content) {
        // privacy goes to the server unchanged as mFlag; for example, privacy 3 gives
        // visibilityFlag 1 and privacy 2 gives 0.
        int mFlag = privacy;
        if (mFlag == 3) {
            visibilityFlag = 1;
        } else {
            visibilityFlag = 0;
        }
        submitMoment(url, content, mFlag, visibilityFlag);
    }

    @Override
    protected void initTopbar(View v) {
        super.initTopbar(v);
        // The same channel ids pick the title: 9998 is the reward-help title, 9999 the friends Q&A
        // title, and any other the moments title.
        if (channelId == 9998L) {
            topbar.setTitle("发布求助悬赏");
        } else if (channelId == 9999) {
            topbar.setTitle("发布朋友问答");
        } else {
            topbar.setTitle("发布精彩瞬间");
        }
        topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onConfirm(View v) {
                // The result is ignored; any validation failure has already been reported by a
                // toast.
                collectSelectedTags();
            }

			@Override
			public void onMore(View v) {
			}

            @Override
            public void onCancel(View v) {
                finish();
            }
        });
    }

    private void submitMoment(String url, String content, int mFlag, int visibilityFlag) {
        // Stays "" for channels other than 9998, and also when building the JSON throws, because
        // the assignment at the end of the try is skipped.
        String extra = "";
        if (channelId == 9998L) {
            try {
                JSONObject pro = new JSONObject();
                pro.put("rewardType", rewardOption);
                // The article object is added only when the parsed page has a non-empty title, so
                // an unparsed link sends just rewardType.
                if (StringUtil.isNotEmpty(parseResult.get("title"))) {
                    Article articleModel = new Article();
                    articleModel.setId(articleId);
                    articleModel.setUrl(parseResult.get("url"));
                    articleModel.setTitle(parseResult.get("title"));
                    articleModel.setContent(parseResult.get("content"));
                    articleModel.setImage(parseResult.get("image"));
                    articleModel.setAuthor(parseResult.get("author"));
                    articleModel.setSourceWeb(parseResult.get("sourceWeb"));
                    articleModel.setSourceIcon(parseResult.get("sourceIcon"));
                    pro.put("article", articleModel.articleToJson());
                }
                extra = pro.toString();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Publish type 1 matches getPublishType; content is the media content from the fragment,
        // and pendingCount carries any earlier sensitive-word confirmation.
        AldeRioApi.publishPost("", url, tagText, channelId,
                1, positionLat, positionLng, positionTitle, location, content, 0, 0, mFlag,
                visibilityFlag, getInviteAccountIds(), getBlackListIds(), extra, getWhiteListIds(), pendingCount, new RoomApi.GroupCallback<JSONObject>() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                // optInt returns 0 when the key is absent, so no score popup is shown in that
                // case.
                int addActiveScore = response.optInt("addActiveScore");
                if (addActiveScore > 0) {
                    WidgetUtil.showFloatIntegralView(self, addActiveScore);
                }
                showSuccessWithCallback("发布成功", new DismissListener() {
                    @Override
                    public void onDismiss() {
                        // Posts the refresh intent so the main message list reloads, then closes
                        // after the success dialog is dismissed.
                        eventBus.post(new Intent("com.calnonia.action.ACTION_MAIN_RMSG_LIST_DATA_REFRESH"));
                        finish();
                    }
                });
            }

            @Override
            public void onFailureDetail(Object tag, String errormsg, String failDetail) {
                // For a sensitive-word failure the warning dialog is shown instead of the plain
                // error; when it returns true, pendingCount becomes 1 and is sent with the next
                // publish attempt.
                if (failDetail.indexOf("sensitiveList") > 0) {
                    if (SensitiveWordChecker.showSensitiveWarning(self, failDetail)) {
                        pendingCount = 1;
                    }
                } else {
                    showError(errormsg);
                }
            }

            @Override
            public void onFailure(Object tag, String failDetail) {
            }
        });
    }

	@Override
	public void prepareLoad() {

	}

    @Override
    public void onLoadFinished(String url) {
        // The article preview is hidden until a parse finishes, then made visible.
        articleInfoLayout.setVisibility(View.VISIBLE);
        final String imageUrl = parseResult.get("image");
        // Posting to the view's queue runs the tip dismissal and the image load on the UI thread
        // after the current work.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                dismissTipDelayed();
                if (StringUtil.isEmpty(imageUrl)) {
                    ImageLoader2.getInstance().displayResource(self, headImage, R.drawable.icon_shareweb);
                } else {
                    ImageLoader2.getInstance().displayImage(self, headImage, imageUrl);
                }
            }
        });

        // The url parameter, not the url field, is shown when the page has no title.
        String title = parseResult.get("title");
        if (StringUtil.isNotEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(url);
        }
        // The link tail shows the title, or the parsed content when there is no title.
        if (StringUtil.isNotEmpty(parseResult.get("title"))) {
            linkTailText.setText(parseResult.get("title"));
        } else {
            linkTailText.setText(parseResult.get("content"));
        }
    }

    /**
     * Must agree with the publish type 1 passed to AldeRioApi.publishPost.
     */
    @Override
    public int getPublishType() {
        return 1;
    }
}
