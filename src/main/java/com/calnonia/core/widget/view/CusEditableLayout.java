/*
 * Stacks a title above an EditText inflated from layout_cus_editable, and hides the title when the
 * user presses delete in a field that is already empty. A TextWatcher keeps editTextEmpty current,
 * and the key listener checks it together with skipTitleHide, so the delete that empties the field
 * does not also remove the title. hideTitle notifies an optional OnTitleHideListener, while reset
 * empties both views without that call.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutIds;

/**
 * 可编辑标签的底层布局
 */
public class CusEditableLayout extends LinearLayout {
    private TextView title;
    private EditText editText;
    private OnTitleHideListener titleHideListener;
    /**
     * Starts true to match an empty field; afterTextChanged rewrites it on every edit.
     */
    private boolean editTextEmpty = true;
    /**
     * 当EditText内容有变化时，第一次变化不需要执行onTitleHidden()
     */
    private boolean skipTitleHide = true;

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(LayoutIds.layout_cus_editable, this);
        title = (TextView) findViewById(IdRes.title);
        editText = (EditText) findViewById(IdRes.edittext);
        // Both the down and up events of a key reach this listener. When the last character is
        // deleted, DEL down finds the field not yet empty, sets skipTitleHide and passes the key
        // on. The deletion then runs beforeTextChanged, which clears skipTitleHide, and
        // afterTextChanged, which marks the field empty. On DEL up skipTitleHide is false, so
        // nothing is hidden. Only the next DEL on the empty field hides the title, and that key is
        // consumed.
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && editTextEmpty
                        && skipTitleHide
                        && title.getVisibility() == View.VISIBLE) {
                    hideTitle();
                    skipTitleHide = true;
                    return true;
                }
                skipTitleHide = true;
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                skipTitleHide = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    editTextEmpty = true;
                } else {
                    editTextEmpty = false;
                }
            }
        });
    }

    public void hideTitle() {
        title.setText("");
        title.setVisibility(View.GONE);
        if (titleHideListener != null) {
            titleHideListener.onTitleHidden();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnTitleHideListener(OnTitleHideListener listener) {
        this.titleHideListener = listener;
    }

    public interface OnTitleHideListener {
        void onTitleHidden();
    }

    public CusEditableLayout(Context context) {
        super(context);
        initView(context);
    }

    public CusEditableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusEditableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /** Empties the field and hides the title, as when the layout is first shown. */
    public void reset() {
        // setText runs the watcher, which already marks the field empty and clears skipTitleHide.
        // Unlike hideTitle, this path calls no listener.
        editText.setText("");
        editTextEmpty = true;
        title.setText("");
        title.setVisibility(View.GONE);
    }
}
