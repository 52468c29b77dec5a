/*
 * Shares an external article link together with the user's comment, building on the web-article
 * import screen. Intent arguments can supply a link and draft text. bindViews then either parses
 * the link or tries pasting one, and the screen checks the clipboard again on every resume.
 * prepareLoad and onLoadFinished switch the add-image button for a preview card showing the parsed
 * title and image. On confirm, collectSelectedTags checks the text and articleId, puts articleId
 * (and rewardType for channel 9998) into a JSON extra, and submitArticle publishes with type 2.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import listener.DismissListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishRecommendArticleAct extends WebArticleImportAct {
    /**
     * Link read from the "url" intent argument; when present it is parsed as soon as the views are
     * bound.
     */
    private String url;
    /**
     * Draft text from the "interim_Content" argument, used to prefill the comment box.
     */
    private String interimContent;
    private EditText contentEdit;
    private ImageView addImageView;
    private LinearLayout articleInfoLayout;
    private ImageView headImage;
    private TextView titleView;


    @Override
    protected int getLayoutId2() {
        return R.layout.act_publish_rec_article;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Set after super.bindViews so it replaces any title the base setup wrote; channel 9998
        // gets the reward-help title.
        if (channelId == 9998L) {
            topbar.setTitle("发布求助悬赏");
        } else {
            topbar.setTitle("发布外链内转");
        }
        contentEdit = (EditText) view.findViewById(R.id.content);
        addImageView = (ImageView) view.findViewById(R.id.addImg);
        // The activity itself is the click listener; onClick routes both this view and the card to
        // pasteArticleLink.
        addImageView.setOnClickListener(this);
        articleInfoLayout = (LinearLayout)view. findViewById(R.id.ll_article_info);
        articleInfoLayout.setOnClickListener(this);
        titleView = (TextView)view.findViewById(R.id.tv_title);
        headImage = (ImageView)view.findViewById(R.id.iv_head);
        if(StringUtil.isNotEmpty(interimContent)){
            contentEdit.setText(interimContent);
        }
        // When readIntentArgs supplied no link, the screen tries to take one from pasteArticleLink
        // instead.
        if (StringUtil.isNotEmpty(url)) {
            loadUrlAndParse(url);
        } else {
            pasteArticleLink();
        }
    }

    @Override
    protected boolean collectSelectedTags() {
        if (!super.collectSelectedTags()) {
            return false;
        }
        String content = contentEdit.getText().toString();
        if (StringUtil.isEmpty(content)) {
            ToastUtil.showToast("此刻你想说些什么!");
            return false;
        }

        // A negative articleId is treated as "no article info", so publishing is refused until a
        // parse has set it.
        if(articleId<0){
            ToastUtil.showToast("获取文章信息错误...");
            return false;
        }
        KeyboardUtil.hideKeyboard(self, contentEdit);

        // For example, privacy 3 gives blockedFlag 1; any other privacy gives 0, and the value is
        // passed as submitArticle's visibilityFlag.
        int blockedFlag = 0;
        int mFlag = privacy;
        if (mFlag == 3) {
            blockedFlag = 1;
        }
        try {
            // For articleId 12 on channel 9998 with rewardOption 2 this builds
            // {"articleId":12,"rewardType":2}; other channels get only articleId.
            JSONObject extra = new JSONObject();
            extra.put("articleId", articleId);
            if (channelId == 9998L) {
                extra.put("rewardType", rewardOption);
            }
            submitArticle(content, mFlag, blockedFlag, extra.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

	@Override
	protected void initTopbar(View v) {
        super.initTopbar(v);
        topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onConfirm(View v) {
                // The result is ignored; failures were already reported by toasts.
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

    @Override
    protected void readIntentArgs(Bundle data) {
        super.readIntentArgs(data);
        // A null bundle leaves url and interimContent null, so bindViews falls back to
        // pasteArticleLink.
        if (data != null) {
            url = data.getString("url");
            interimContent = data.getString("interim_Content");
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base screen's own buttons keep working.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_article_info:
            // Tapping either the preview card or the add-image button pastes a link again,
            // replacing the current article.
            case R.id.addImg:
                pasteArticleLink();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a link copied while the app was in the background is picked up
        // on return.
        openArticleFromClipboard(false);
    }

    private void submitArticle(String content, int mFlag, int visibilityFlag, String extra) {
        // The tip stays up until the success dialog or the error replaces it.
        showTipMessage("正在发布");
        // Publish type 2 matches getPublishType; the comment text goes as the second argument, and
        // the content slot gets an empty JSON array, "[]", because the article travels in extra.
        AldeRioApi.publishPost("", content, tagText, channelId,
                2, positionLat, positionLng, positionTitle, location, new JSONArray().toString(), 0, 0,
                mFlag, visibilityFlag, getInviteAccountIds(), getBlackListIds(), extra,getWhiteListIds(), pendingCount, new RoomApi.GroupCallback<JSONObject>() {
					@Override
					public void onSuccess(Object tag, JSONObject response) {
                        int addActiveScore = response.optInt("addActiveScore");
                        if (addActiveScore > 0) {
                            WidgetUtil.showFloatIntegralView(self, addActiveScore);
                        }
                        showSuccessWithCallback("发布成功", new DismissListener() {
                            @Override
                            public void onDismiss() {
                                eventBus.post(new Intent("com.calnonia.action.ACTION_MAIN_RMSG_LIST_DATA_REFRESH"));
                                finish();
                            }
                        });
					}

                    @Override
                    public void onFailureDetail(Object tag, String errormsg, String failDetail) {
                        // On a sensitive-word failure, confirming the warning sets pendingCount to
                        // 1 for the next publish attempt; any other failure shows errormsg.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A RESULT_OK from request 10091 must carry a "url" extra, which is then parsed
                // like an intent link.
                case 10091:
                    String url = data.getStringExtra("url");
                    loadUrlAndParse(url);
                    break;
            }
        }
    }

    @Override
    public void prepareLoad() {
        // Swaps the add-image button for the article card before parsing, so the card can show
        // progress and results.
        addImageView.setVisibility(View.GONE);
        articleInfoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished(String url) {
        final String imageUrl = parseResult.get("image");
        // Posting to titleView runs the tip dismissal and the image load on the UI thread; an
        // empty image URL shows the built-in share-web icon.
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

        String title = parseResult.get("title");
        if (StringUtil.isNotEmpty(title)) {
            titleView.setText(title);
        } else {
            // Without a parsed title, the card shows the loaded link itself.
            titleView.setText(url);
        }
    }

    @Override
    public int getPublishType() {
        return 2;
    }
}
