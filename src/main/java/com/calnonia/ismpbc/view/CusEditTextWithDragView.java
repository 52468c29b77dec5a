/*
 * A text box that can be typed into, filled with recognised voice text, or dragged around the
 * screen. The keyboard's search action submits the text. dispatchTouchEvent tells a tap from a
 * drag by the touch slop and moves the view by translation while dragging. On release it asks the
 * DragListener whether the drop was accepted: a rejected drop animates back to the start, and an
 * accepted one shrinks the view away and restores it two seconds later.
 */
package com.calnonia.ismpbc.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.KeyboardUtil;

public class CusEditTextWithDragView extends RelativeLayout {

    private EditText editText;
    /**
     * The touch point inside this view at the press, rebased on the first drag move. It serves as
     * the drag anchor and as the pivot for the shrink animation.
     */
    private float downX, downY;
    private DragListener actionCallback;
    /**
     * isDragging turns on once movement passes the touch slop and is cleared on the next press.
     * isFirstDragMove makes the first drag move rebase the anchor.
     */
    private boolean isDragging = false, isFirstDragMove = true;

    /**
     * Callback the host sets to receive submitted text and drag positions.
     */
    public static interface DragListener {
        /**
         * submitSucInvoke is false when the keyboard action submits and true when submitText is
         * called.
         */
        public void onTextSubmitted(CharSequence text, boolean submitSucInvoke);

        /**
         * 拖拽过程中的回调方法
         *
         * @param x
         * @param y
         * @param toEnd 是否拖拽结束
         * @return true-完成操作
         */
        public boolean onDragAt(float x, float y, boolean toEnd);
    }

    public CusEditTextWithDragView(Context context) {
        super(context);
        initView();
    }

    public CusEditTextWithDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusEditTextWithDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Animates both translations back to zero together over 300 ms, returning the view to its
     * laid-out place.
     */
    private void resetPosition() {
        Animator toOrigPosXAnimator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), 0);
        toOrigPosXAnimator.setDuration(300);
        Animator toOrigPosYAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0);
        toOrigPosYAnimator.setDuration(300);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(toOrigPosXAnimator, toOrigPosYAnimator);
        set.start();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_cus_edit_text_with_drag, this);
        // Tapping anywhere in the frame focuses the editor and shows the keyboard. The cast
        // requires the context to be an Activity.
        findViewById(R.id.editor_parent_frame).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                KeyboardUtil.showKeyboard(((Activity) getContext()), editText, 0);
            }
        });
        editText = (EditText) findViewById(R.id.voice_text);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(false);
        editText.setHorizontallyScrolling(false);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // The keyboard's action key is set to search, and the listener below treats that action as
        // a submit.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //说完发送
                    if (actionCallback != null) {
                        // The text is trimmed before it is handed to the listener.
                        actionCallback.onTextSubmitted(editText.getText().toString().trim(), false);
                    }
                    KeyboardUtil.hideKeyboard(getContext(), editText);
                    // Other editor actions are returned as unhandled, so their default behaviour
                    // still runs.
                    handled = true;
                }
                return handled;
            }

        });
    }

    public int getCreateAnimationDuration() {
        return 300;
    }

    private void playScaleOutAnimation() {
        // The pivot is the stored anchor with the 10 px offset from the first drag move added
        // back.
        setPivotX(downX);
        setPivotY(downY + 10);
        Animator scaleXOutAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1, 0);
        // X shrinks 100 ms faster than Y, so the view narrows before it flattens.
        scaleXOutAnimator.setDuration(getCreateAnimationDuration() - 100);
        Animator scaleYOutAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1, 0);
        scaleYOutAnimator.setDuration(getCreateAnimationDuration());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXOutAnimator, scaleYOutAnimator);
        animatorSet.start();
        //延迟后重置位置和缩放
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetPosition();
                setScaleX(1);
                setScaleY(1);
            }
        }, 2000);
    }

    public void onDragComplete() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts a new gesture with the drag state cleared.
                isDragging = false;
                isFirstDragMove = true;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move becomes a drag only when the finger has gone farther than the system
                // touch slop from the press point. For example, with a slop of 8 px a 5 px move
                // still goes to the children.
                if (!isDragging && Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    isDragging = true;
                    // The children are sent a cancel so they drop the gesture they started once
                    // the drag takes over.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (isDragging) {
                    if (isFirstDragMove) {
                        isFirstDragMove = false;
                        // Rebasing here makes the first drag step move the view 0 px across and 10
                        // px down, because downY is set 10 px above the finger.
                        downX = event.getX();
                        downY = event.getY() - 10;
                    }
                    // getX and getY are relative to this view, which moves with the finger, so
                    // adding the offset from the anchor on each move keeps the anchor under the
                    // finger.
                    setTranslationX(getTranslationX() + (event.getX() - downX));
                    setTranslationY(getTranslationY() + (event.getY() - downY));
                    if (actionCallback != null) {
                        // Screen coordinates are reported rather than coordinates inside this
                        // view.
                        actionCallback.onDragAt(event.getRawX(), event.getRawY(), false);
                    }
                    // Drag moves are consumed here and never reach the children.
                    return true;
                } else {
                    return super.dispatchTouchEvent(event);
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release or cancel during a drag is reported with toEnd true, and the
                // listener's return value picks the animation. With no listener the view always
                // springs back.
                if (isDragging) {
                    boolean res = false;
                    if (actionCallback != null) {
                        res = actionCallback.onDragAt(event.getRawX(), event.getRawY(), true);
                    }
                    //最终放置 success
                    if (!res) {
                        resetPosition();
                    } else {
                        playScaleOutAnimation();
                    }
                }
                break;
        }
        // Down, up and cancel events still reach the children after the drag handling.
        return super.dispatchTouchEvent(event);
    }

    public void clearText() {
        if (editText != null) {
            editText.setText("");
        }
    }

    public void clearHint() {
        if (editText != null) {
            editText.setHint("");
        }
    }

    public String getCurrentEditTextContent() {
        return editText.getText().toString().trim();
    }

    public EditText getVoiceTextView() {
        return editText;
    }

    public void submitText() {
        if (actionCallback != null) {
            // Passes the editable itself, untrimmed and with any spans, and flags the call with
            // true, unlike the keyboard path.
            actionCallback.onTextSubmitted(editText.getText(), true);
        }
    }

    public void resetText() {
        if (editText != null) {
            editText.setText("");
            // After clearing, the hint is reset to the prompt that asks the user to speak.
            editText.setHint("请说话...");
        }
    }

    public void setOnActionCallback(DragListener actionCallback) {
        this.actionCallback = actionCallback;
    }


    public void setVoiceTranslateResult(String text) {
        // Looks up a search keyword for the text; a type of -1 means no keyword matched.
        CusMultiFuncCoverView.SearchKeyword searchKeyword = CusMultiFuncCoverView.SearchKeywords.getInstance().findKeyword(text);
        if (searchKeyword.getType() == -1) {
            //没有匹配搜索词
            editText.setText(text);
        } else {
            // On a match, the first keyword-length characters are replaced by the keyword's own
            // text, and that prefix is coloured with a fixed foreground colour.
            String extraContent = text.substring(searchKeyword.getKeyword().length());
            String t = searchKeyword.getKeyword() + extraContent;
            SpannableString spannableString = new SpannableString(t);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff0000")), 0, searchKeyword.getKeyword().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setText(spannableString);
        }
        // The cursor moves to the end so further input appends.
        editText.setSelection(editText.getText().length());
    }


}
