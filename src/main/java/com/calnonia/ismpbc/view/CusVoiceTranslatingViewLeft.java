/*
 * Shows the recognized text of a left-side voice message under a gray five-character label, and
 * folds long text to three lines behind a toggle. setData binds a record and chooses between the
 * text and a loading spinner. dispatchDraw then checks the VoiceTranslator singleton on each draw.
 * While the record has no audio text, it schedules another draw every 200 ms, so the row keeps
 * polling until a result or text appears. showRecognizedText swaps the spinner for a translator
 * result. setTranslatedText measures lines in a one-shot pre-draw listener to set the fold state,
 * the button label and the gravity.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.VoiceTranslator;

import compat.ColorUtil;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.util.StringUtil;

/**
 * 左侧语音转译行。
 *
 * <p>通过 {@link #setData(MyRecord)} 绑定数据。{@link #dispatchDraw} 轮询识别状态，
 * 切换 {@code contentView}、{@code editedLayout}、{@code translateText}、{@code loadingBar} 的可见性。
 */
public class CusVoiceTranslatingViewLeft extends RelativeLayout {

    private View contentView;
    private TextView translateText;
    private ProgressBar loadingBar;
    private Context context;
    private TextView moreText;
    private LinearLayout editedLayout;

    /**
     * Both fields hold color resource ids, not resolved colors. setData and showRecognizedText
     * resolve them through ColorUtil each time they build text.
     */
    private int subTextColor = R.color.public_txt_color_888888;
    private int textColor = R.color.blackzi;
    /**
     * Null until setData runs. dispatchDraw keeps polling every 200 ms while it is null.
     */
    private MyRecord record;

    public CusVoiceTranslatingViewLeft(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CusVoiceTranslatingViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CusVoiceTranslatingViewLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Only swaps the stored resource ids. Text already shown keeps its colors until the next
     * setData or showRecognizedText.
     */
    public void useDarkTheme() {
        this.textColor = R.color.black;
        this.subTextColor = R.color.public_txt_color_555555;
    }

    /**
     * Starts with showLoading(false) because that call forces contentView visible. The visibility
     * chosen below must come after it, or it would be overwritten.
     */
    public void setData(MyRecord record) {
        // 重置 loading 状态
        showLoading(false);

        this.record = record;
        String audioText = record.getAudioText();
        translateText.setTextColor(ColorUtil.getColor(context, textColor));

        // Null or empty audio text hides the content block. The translator check further down can
        // still make it visible again.
        if (TextUtils.isEmpty(audioText)) {
            contentView.setVisibility(View.GONE);
            // 没有文本内容时，同时隐藏编辑标记和"全文"按钮
            editedLayout.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            SpannableStringBuilder ssb = new SpannableStringBuilder("语音识别：" + record.getAudioText());
            // The span covers exactly the five-character label prefix. Only the label takes
            // subTextColor, and the recognized words keep textColor.
            ssb.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, subTextColor)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            translateText.setText(ssb);
            // Passes the record's edited flag, so the edited marker shows only for user-edited
            // text.
            setTranslatedText("语音识别：" + record.getAudioText(), record.isAudioTextEdited());
        }
        // When the translator already holds a result, the text is blanked and the spinner shown.
        // invalidate forces a draw, and the next dispatchDraw finds the result and calls
        // showRecognizedText.
        if (!TextUtils.isEmpty(VoiceTranslator.getInstance().getTranslatedText(record))) {
            contentView.setVisibility(View.VISIBLE);
            translateText.setText("");
            showLoading(true);
            invalidate();
        }
    }

    /**
     * Always sets contentView visible, whatever b is. The loading bar and the text are toggled as
     * opposites.
     */
    private void showLoading(boolean b) {
        contentView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(b ? View.VISIBLE : View.GONE);
        translateText.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * The inflated layout must contain all five ids, since every method here dereferences these
     * views without null checks.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_voice_translating_view_left, this);
        contentView = findViewById(R.id.content);
        translateText = findViewById(R.id.chat_voice_translate_text);
        loadingBar = findViewById(R.id.loading_bar);
        moreText = findViewById(R.id.tv_content_more);
        editedLayout = findViewById(R.id.ll_edited);
    }

    /**
     * Line count is only known after layout, so folding is decided in a pre-draw listener rather
     * than here. showEdited only shows the marker when text is also non-empty.
     */
    private void setTranslatedText(String text, boolean showEdited) {
        if (showEdited && StringUtil.isNotEmpty(text)) {
            editedLayout.setVisibility(View.VISIBLE);
        } else {
            editedLayout.setVisibility(View.GONE);
        }

        ViewTreeObserver vto = translateText.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the setMaxLines and requestLayout calls below do not trigger
                // this listener again.
                translateText.getViewTreeObserver().removeOnPreDrawListener(this); // 只处理一次，随即移除监听
                // Initial fold state comes from record.isOpen(). The click handler below changes
                // only the views, so a later rebind resets to the record's flag.
                if (translateText.getLineCount() > 3) {
                    // 3行字以上，折叠隐藏部分文本
                    if (record.isOpen()) {
                        // 展开状态
                        moreText.setText("收起");
                        translateText.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        // 收起状态
                        translateText.setMaxLines(3);
                        moreText.setText("全文");
                    }
                    moreText.setVisibility(View.VISIBLE);
                    translateText.requestLayout();
                } else {
                    // 不超过3行字
                    moreText.setVisibility(View.GONE);
                }
                // A single line is aligned right and anything longer left. This runs after
                // maxLines is set, so a folded text still counts as multi-line.
                if (translateText.getLineCount() <= 1) {
                    // 只有一行时靠右显示
                    translateText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                } else {
                    translateText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                // Returning false cancels this frame, so the text is drawn only after the new
                // maxLines layout.
                return false;
            }
        });
        // Clears any earlier three-line clamp, so the listener's getLineCount reports the full
        // line count of the new text.
        translateText.setMaxLines(Integer.MAX_VALUE);
        translateText.requestLayout();
        // Replaces any earlier listener and toggles by the button's current label: "全文" expands,
        // anything else folds to three lines.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored for a string of 2000 characters or more, which keeps the
                // current fold state.
                if (text.length() < 2000) {
                    if (moreText.getText().toString().contains("全文")) {
                        moreText.setText("收起");
                        translateText.setMaxLines(Integer.MAX_VALUE);
                        translateText.requestLayout();
                    } else {
                        moreText.setText("全文");
                        translateText.setMaxLines(3);
                        translateText.requestLayout();
                    }
                }
            }
        });
    }

    /**
     * Returns early when the same text is already visible. Without this, every 200 ms poll would
     * rerun setTranslatedText, adding a listener and requesting layout each time.
     */
    private void showRecognizedText(String recognizedText) {
        if (translateText.getVisibility() == View.VISIBLE
                && ("语音识别：" + recognizedText).equals(translateText.getText().toString())) {
            return;
        }
        this.contentView.setVisibility(View.VISIBLE);
        showLoading(false);
        SpannableStringBuilder ssb = new SpannableStringBuilder("语音识别：" + recognizedText);
        ssb.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, subTextColor)),
                0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        translateText.setText(ssb);
        // The string passed here only feeds the emptiness check and the 2000-character click
        // limit. Measuring uses whatever translateText now shows, and the edited marker is always
        // hidden for translator results.
        setTranslatedText("语音识别：" + record.getAudioText(), false);
    }

    /**
     * Each draw acts as a poll of translation state. Order of checks: a cached translator result
     * wins, then the queued state, then a rebind if the record's own text changed.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No record bound yet: redraw in 200 ms and check again.
        if (record == null) {
            postInvalidateDelayed(200);
            return;
        }
        // True while the record has no audio text of its own. Only this keeps the 200 ms polling
        // going at the end.
        boolean isTranslating = TextUtils.isEmpty(record.getAudioText());
        String recognizedText = VoiceTranslator.getInstance().getTranslatedText(record);
        if (!TextUtils.isEmpty(recognizedText)) {
            showRecognizedText(recognizedText);
        } else if (VoiceTranslator.getInstance().isQueued(record)) {
            showLoading(true);
            translateText.setText("");
        } else {
            // 未在识别中、无缓存结果
            String text = "语音识别：" + record.getAudioText();
            // Rebinds only when the record's own text differs from what is shown. For example,
            // record text "hello" while "语音识别：hi" is displayed triggers setData.
            if (!TextUtils.isEmpty(record.getAudioText())
                    && !isTranslating
                    && !text.equals(translateText.getText().toString())) {
                // record 中的文本与界面显示不一致时重新绑定
                setData(record);
            }
        }
        // Once the record carries audio text, polling stops, and later checks happen only on draws
        // triggered elsewhere.
        if (isTranslating) {
            postInvalidateDelayed(200);
        }
    }
}
