/*
 * Offers the same link entry as ArticleFirstPublishAct, with the same layout, but returns the link
 * to the calling screen instead of opening a new one. A link passed in as "url" is prefilled and
 * handed back automatically 1.5 seconds later. Cancel, next or a non-matching edit removes that
 * pending task first. The text watcher, onClick and autoSubmitTask share articleUrl, and
 * returnRecommendResult is the only place that sets RESULT_OK.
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

public class ArticleRecommendPublishAct extends BaseActivity implements View.OnClickListener {
    public final static String TAG = ArticleRecommendPublishAct.class.getSimpleName();
    private TextView nextButton;
    private String articleUrl;
    private Handler autoSubmitHandler = new Handler();
    /**
     * Turns off next before returning the result, so taps stop once the timed hand-back starts.
     */
    private Runnable autoSubmitTask = new Runnable() {
        @Override
        public void run() {
            nextButton.setClickable(false);
            returnRecommendResult();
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
                    // Setting the listener makes next clickable again after an earlier mismatch
                    // turned it off.
                    nextButton.setOnClickListener(ArticleRecommendPublishAct.this);
                } else {
                    ToastUtil.show("请输入正确的链接地址!");
                    nextButton.setTextColor(getResources().getColor(R.color.public_txt_color_989898));
                    nextButton.setClickable(false);
                    autoSubmitHandler.removeCallbacks(autoSubmitTask);
                }
            }
        });
        // setText below runs the watcher, so prefilled text that does not match cancels the timer
        // posted just before it.
        if (StringUtils.isNotEmpty(articleUrl)) {
            autoSubmitHandler.postDelayed(autoSubmitTask, 1500);
            edit_url.setText(articleUrl);
        }
    }

    @Override
    public void onClick(View v) {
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
                returnRecommendResult();
                break;
        }
    }

    /**
     * Puts articleUrl under "url" in a result intent with RESULT_OK, hides the keyboard and
     * closes.
     */
    private void returnRecommendResult() {
        Intent intent = new Intent();
        intent.putExtra("url", articleUrl);
        setResult(RESULT_OK, intent);
        KeyboardUtil.hideSoftInput(this);
        finish();
    }

    @Override
    protected void onDestroy() {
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
