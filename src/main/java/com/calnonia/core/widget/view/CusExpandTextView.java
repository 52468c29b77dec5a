/*
 * Shows text either collapsed to a given number of lines with a tappable "全文" tail, or expanded
 * with a tappable "收起" tail on a new line. It switches between the two by calling
 * layoutExpandableText again from the spans' click handlers. The collapsed form is cut by hand,
 * measuring lines with the view's TextPaint against contentWidth; only setTruncatedText uses
 * platform ellipsizing. Text is styled by BaseApplication.formatText with formatInfo before it is
 * set. An optional OnExpandStateListener hears every requested state and can refuse expansion, and
 * the OuterClickListener is handed to each new SpanTouchMovementMethod.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.account.BaseApplication;
import app.res.ColorRes;
import compat.ColorUtil;

public class CusExpandTextView extends AppCompatTextView {
    /**
     * Only measured when fitting the last collapsed line; the characters actually appended are
     * chosen by onlyEllipsis.
     */
    private String endTail = "...  全文";
    private OnExpandStateListener expandListener;
    private boolean onlyEllipsis = false;
    private OuterClickListener<?> outerClickListener;
    private SpanTouchMovementMethod linkMovementMethod;

    public CusExpandTextView(Context context) {
        super(context);
    }

    public void setTruncatedText(CharSequence text, int maxExpandLines) {
        // Platform truncation: no spans, no listener calls and no change of movement method.
        setMaxLines(maxExpandLines);
        setEllipsize(TextUtils.TruncateAt.END);
        setText(text);
    }

    public void setExpandableText(CharSequence text, int contentWidth, int maxExpandLines, int expandState) {
        layoutExpandableText(text, "", contentWidth, maxExpandLines, expandState);
    }

    public void layoutExpandableText(final CharSequence text, final String formatInfo, final int contentWidth, final int maxExpandLines, final int expandState) {
        // Lifts any line limit left by setTruncatedText, because the cut below decides the line
        // count itself.
        setMaxLines(Integer.MAX_VALUE);
        if (expandListener != null) {
            // Called before any text is set, with the requested state, even when the text then
            // fits and gets no tail.
            expandListener.onExpandStateChanged(expandState);
        }

        // State 1 means expanded; every other value takes the collapsing path below.
        if (expandState == 1) {
            CharSequence formats = BaseApplication.getInstance().formatText(text, formatInfo, 0xFFFC962C);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(formats);
            SpannableString moreSpanString = new SpannableString("\n收起");
            CallbackClickableSpan clickSpan = new CallbackClickableSpan("\n收起");
            clickSpan.setColor(ColorUtil.getColor(getContext(), ColorRes.public_bg_color_yellow_fc962c));
            clickSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    // Collapsing re-runs the layout with state 0 and asks canExpand nothing,
                    // unlike the expand tail.
                    layoutExpandableText(text, formatInfo, contentWidth, maxExpandLines, 0);
                }
            });
            moreSpanString.setSpan(clickSpan, 0, moreSpanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append(moreSpanString);
            setText(spanBuilder);
            linkMovementMethod = new SpanTouchMovementMethod();
            linkMovementMethod.setOnClickListener(outerClickListener);

            // 设置可以点击
            setMovementMethod(linkMovementMethod);
            return;
        }

        TextPaint paint = getPaint();
        //尚未截取的原文字符数
        int totalLength = text.length();
        //预想的行数
        int expandLines = maxExpandLines;
        //一行显示的结果
        int oneLineSize;
        //已经显示的字符数
        int mlength = 0;
        //已截取的各行内容
        String alreadySubString = "";
        //一行不够，还需下一行显示的要处理的文本源
        String needDrawLeftString = text.toString();
        //最后一行的文本，可能不满contentWidth，需要特殊处理
        String lastlineString = "";
        //当前已经显示了多少行
        int currentLines = 0;
        // totalLength always equals needDrawLeftString.length(), and each pass counts a line,
        // drops a leading newline or stops. Example with maxExpandLines 2, 30 plain characters and
        // ten fitting per line: pass one keeps ten plus a newline (mlength 11), and pass two keeps
        // ten more without a newline (mlength 21, currentLines 2). With only 20 characters, the
        // second pass sees oneLineSize equal to totalLength and breaks with currentLines 1, so
        // text that exactly fills the lines is shown whole.
        while (currentLines < expandLines) {
            //计算一行文本最多肯定不能超过contentWidth
            oneLineSize = paint.breakText(needDrawLeftString, 0, needDrawLeftString.length(), true, contentWidth, null);
            String oneLineText = needDrawLeftString.substring(0, oneLineSize);
            //包括文本中的回车
            if (oneLineText.contains("\n")) {
                // The newline found here lies inside the measured line, because oneLineText is a
                // prefix of needDrawLeftString.
                int i = needDrawLeftString.indexOf("\n");
                //回车是第一个字符
                if (i == 0) {
                    if (needDrawLeftString.length() == 1) {
                        break;
                    } else {
                        needDrawLeftString = needDrawLeftString.substring(1);
                        totalLength--;
                        continue;
                    }
                    //纯文本中有回车，但是绘制结束回车后还不足一行
                } else {
                    // The line ends at its newline, which stays in alreadySubString and in
                    // mlength, so no extra newline is added.
                    currentLines++;
                    totalLength -= i + 1;
                    mlength += i + 1;
                    lastlineString = needDrawLeftString.subSequence(0, i + 1).toString();
                    alreadySubString += lastlineString;
                    needDrawLeftString = needDrawLeftString.substring(i + 1, needDrawLeftString.length());
                }
            } else if (oneLineSize < totalLength) {
                totalLength -= oneLineSize;
                currentLines++;
                mlength += oneLineSize;
                lastlineString = needDrawLeftString.subSequence(0, oneLineSize).toString();
                // A newline is inserted after every kept line except the last, and mlength counts
                // it, so mlength stays equal to alreadySubString.length().
                if (currentLines < expandLines) {
                    alreadySubString += lastlineString + "\n";
                    mlength++;
                } else {
                    alreadySubString += lastlineString;
                }
                needDrawLeftString = needDrawLeftString.substring(oneLineSize, needDrawLeftString.length());

            } else {
                break;
            }
        }

        /**
         * 行数，超过预期行数，后面新增了...全文
         * 特殊处理：
         * 1、文字一行可以显示完全，直接显示原本全部文字
         * 2、文字占用预期行数，能完全显示，直接显示原本全部文字
         * 一般行的时候最后一行比较特殊
         */
        if (currentLines < expandLines) {
            // The text fits within the allowed lines, so it is formatted and set whole, with no
            // tail.
            linkMovementMethod = new SpanTouchMovementMethod();
            linkMovementMethod.setOnClickListener(outerClickListener);
            setMovementMethod(linkMovementMethod);
            CharSequence formats = BaseApplication.getInstance().formatText(text, formatInfo, 0xFFFC962C);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(formats);
            setText(spanBuilder);
            return;
        } else if (currentLines >= expandLines) {
            /**
             * 发生两种情况之一时触发该逻辑
             * 1、正常情况，这种情况下，是因为文本绘制的多，发生换行。所以lastLineString一定有值，得满足超过contentWidth；
             * 2、换行符回车换的多，发生提前换行，因为之前换行都是正常换完，所以循环一次不能显示完全，导致触发这个逻辑。
             *  这时候特殊处理这种情况下 lastLineString 可能为空
             */
            int removeNum = 0;
            // Drops characters from the end of the last line until that line plus endTail is
            // narrower than contentWidth; at least one is always dropped. The loop also stops once
            // the line is empty.
            do {
                removeNum++;
                if (!TextUtils.isEmpty(lastlineString)) {
                    lastlineString = lastlineString.substring(0, lastlineString.length() - 1);
                }
            } while (!TextUtils.isEmpty(lastlineString) && paint.measureText(lastlineString + endTail) >= contentWidth);
            SpannableString moreSpanString = new SpannableString("全文");
            CallbackClickableSpan moreSpan = new CallbackClickableSpan("全文");
            moreSpan.setColor(ColorUtil.getColor(getContext(), ColorRes.public_bg_color_yellow_fc962c));
            moreSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    // With no listener, expanding is allowed; otherwise canExpand(1) decides, and
                    // false leaves the text collapsed.
                    if (expandListener == null || expandListener.canExpand(1)) {
                        layoutExpandableText(text, formatInfo, contentWidth, maxExpandLines, 1);
                    }
                }
            });
            moreSpanString.setSpan(moreSpan, 0, moreSpanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence formats = BaseApplication.getInstance().formatText(alreadySubString, formatInfo, 0xFFFC962C);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(formats);
            try {
                // The cut starts removeNum characters before mlength, the end of the kept text, so
                // the last line loses what the loop dropped. Example: if endTail is about four
                // characters wide and ten fit per line, the loop drops five and delete(16, 21)
                // keeps 16 characters before the tail. The offsets are counted in
                // alreadySubString; if the formatted text cannot take that range, the exception is
                // printed and the text stays uncut.
                spanBuilder.delete(mlength - removeNum, alreadySubString.length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With onlyEllipsis the tail gets no span and the movement method is not replaced, so
            // nothing in the text is tappable.
            if (!onlyEllipsis) {
                spanBuilder.append("...  ").append(moreSpanString);
                setText(spanBuilder);

                linkMovementMethod = new SpanTouchMovementMethod();
                linkMovementMethod.setOnClickListener(outerClickListener);
                setMovementMethod(linkMovementMethod);
            } else {
                spanBuilder.append("...  ");
                setText(spanBuilder);
            }
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Turning clicks off detaches the outer listener from the current movement method only.
        // The field still holds it, so the next layout call attaches it to the new method.
        if (!clickable) {
            if (linkMovementMethod != null) {
                linkMovementMethod.setOnClickListener(null);
            }
        }
    }

    public void setEndTail(String endTail) {
        this.endTail = endTail;
    }

    public void setListener(OnExpandStateListener listener) {
        this.expandListener = listener;
    }

    /**
     * Affects only later layout calls; text already set keeps its old tail.
     */
    public void setOnlyEllipsis(boolean onlyEllipsis) {
        this.onlyEllipsis = onlyEllipsis;
        if (onlyEllipsis) {
            setEndTail("...");
        } else {
            setEndTail("...  全文");
        }
    }

    /**
     * Also makes the view clickable and long-clickable. The listener goes to the current movement
     * method if there is one, and later layouts pick it up from the field.
     */
    public void setOuterOnClickListener(OuterClickListener<?> onClickListener) {
        this.outerClickListener = onClickListener;
        setClickable(true);
        setLongClickable(true);
        if (linkMovementMethod != null) {
            linkMovementMethod.setOnClickListener(outerClickListener);
        }
    }

    /**
     * 携带数据的外部点击监听
     */
    public static abstract class OuterClickListener<T> implements OnClickListener {
        private T data;

        public OuterClickListener(T data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // The data given at construction is passed on every click; the clicked view is not.
            onDataClick(data);
        }

        public abstract void onDataClick(T data);
    }

    /**
     * state is the value passed to layoutExpandableText, where 1 means expanded. canExpand is
     * asked only with 1, when the 全文 tail is tapped.
     */
    public interface OnExpandStateListener {
        void onExpandStateChanged(int state);

        boolean canExpand(int state);
    }

    public CusExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** OnExpandStateListener under the names the feed adapters use. */
    public interface ExpandListener extends OnExpandStateListener {
        /**
         * The default method forwards onExpandStateChanged here, so implementers write only
         * onStateChanged and canExpand.
         */
        void onStateChanged(int state);

        @Override
        default void onExpandStateChanged(int state) {
            onStateChanged(state);
        }
    }

    public void setContent(CharSequence text, int contentWidth, int maxExpandLines, int expandState) {
        setExpandableText(text, contentWidth, maxExpandLines, expandState);
    }
}
