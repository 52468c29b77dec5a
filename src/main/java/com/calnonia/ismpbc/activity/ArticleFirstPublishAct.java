/*
 * Lets the user enter an article link and, once the text contains an http, https or ftp address,
 * sends it to PublishRecommendArticleAct and closes. A link passed in under "url" is read in
 * readIntentArgs, prefilled in bindViews and submitted automatically after 1.5 seconds. That timed
 * submit is skipped if the user cancels, taps next, or edits the text so it no longer matches. The
 * text watcher, onClick and autoSubmitTask share articleUrl and the one pending task, and cancel,
 * next and onDestroy each remove that task.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calnonia.util.Logger;

public class ArticleFirstPublishAct extends BaseActivity implements View.OnClickListener {
    public final static String TAG = ArticleFirstPublishAct.class.getSimpleName();
    private TextView nextButton;
    private String articleUrl;
    private Handler autoSubmitHandler = new Handler();
    /**
     * Runs once, 1500 ms after a prefilled link is set. It turns off next's clickability before
     * moving on, so the button stops taking taps once the timed hand-off has started.
     */
    private Runnable autoSubmitTask = new Runnable() {
        @Override
        public void run() {
            nextButton.setClickable(false);
            openRecommendPublish();
        }
    };

    @Override
    protected int getLayoutId2() {
        return R.layout.act_article_first_publish;
    }

    @Override
    protected void initSwipeBack() {
        getSwipeBackLayout().setEnableGesture(false);
    }

    @Override
    protected void bindViews(View root) {
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.introduction).setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.next);
        EditText edit_url = (EditText) findViewById(R.id.url);
        edit_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String url = s.toString();
                Pattern p = Pattern.compile("([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)([-A-Za-z0-9+&@#/%?=~_|!:,;'\\.\\/]|[\\u4e00-\\u9fa5])+");
                Matcher m = p.matcher(url);
                if (m.find()) {
                    nextButton.setTextColor(getResources().getColor(R.color.public_bg_color_yellow_e98837));
                    articleUrl = url;
                    // setOnClickListener also makes the view clickable, which is how a valid link
                    // re-enables next after a mismatch turned it off.
                    nextButton.setOnClickListener(ArticleFirstPublishAct.this);
                } else {
                    ToastUtil.show("请输入正确的链接地址!");
                    nextButton.setTextColor(getResources().getColor(R.color.public_txt_color_989898));
                    // Only clickability is cleared and the listener stays attached, so the next
                    // matching edit restores taps. Removing the pending task means a prefilled
                    // link that was edited away is not submitted by the timer.
                    nextButton.setClickable(false);
                    autoSubmitHandler.removeCallbacks(autoSubmitTask);
                }
            }
        });
        // setText fires the watcher above, so a matching prefilled link also enables "next" before
        // the timer runs, and a non-matching one cancels the timer.
        if (StringUtils.isNotEmpty(articleUrl)) {
            autoSubmitHandler.postDelayed(autoSubmitTask, 1500);
            edit_url.setText(articleUrl);
        }
    }

    @Override
    public void onClick(View v) {
        // Only cancel and next drop the pending auto submit. Introduction opens the help page on
        // top and leaves the timer running.
        switch (v.getId()) {
            case R.id.cancel:
                autoSubmitHandler.removeCallbacks(autoSubmitTask);
                KeyboardUtil.hideKeyboard(self, findViewById(R.id.url));
                finish();
                break;
            case R.id.introduction:
                startActivity(new Intent(this, ArticlePublishIntroduceAct.class));
                break;
            case R.id.next:
                autoSubmitHandler.removeCallbacks(autoSubmitTask);
                KeyboardUtil.hideKeyboard(self, findViewById(R.id.url));
                openRecommendPublish();
                break;
        }
    }

    /**
     * Passes articleUrl as the "url" extra, starts the publish screen and finishes this one, so
     * going back from the publish screen does not return here.
     */
    private void openRecommendPublish() {
        Intent intent = new Intent(this, PublishRecommendArticleAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", articleUrl);
        intent.putExtras(bundle);
        startActivity(intent);
        KeyboardUtil.hideSoftInput(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the task here stops a timer posted in bindViews from starting the publish
        // screen after this activity is gone.
        autoSubmitHandler.removeCallbacks(autoSubmitTask);
        super.onDestroy();
        KeyboardUtil.hideSoftInput(this);
    }

    @Override
    protected void readIntentArgs(Bundle b) {
        if (b != null) {
            articleUrl = b.getString("url");
            Logger.e(TAG, "articleUrl:" + articleUrl);
        }
    }

}
