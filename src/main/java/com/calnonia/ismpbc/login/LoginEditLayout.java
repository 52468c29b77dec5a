/*
 * Compound input row inflated from one layout: a left icon, an EditText, a clear icon and a right
 * button. A TextWatcher shows the clear icon while the field has text, but only if
 * clearIconEnabled is true. Tapping the clear icon empties the field, and that change hides the
 * icon again. setRightBackground, or setRightImg, which always passes false, switches the row from
 * clear-icon mode to right-button mode.
 */
package com.calnonia.ismpbc.login;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

public class LoginEditLayout extends LinearLayout {
    private Context context;//上下文对象
    //图标
    private ImageView leftIcon;
    //删除icon
    public ImageView delIcon;
    //输入框
    private EditText editText;
    //发送验证码
    private TextView rightButton;
    /**
     * Controls only the clear icon; once setRightBackground sets it to false, the watcher keeps
     * the icon hidden whatever the text is.
     */
    public boolean clearIconEnabled=true;

    public LoginEditLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoginEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Both constructors call this after storing the context; the layout is inflated into this
     * LinearLayout itself, so the findViewById calls below look up its children.
     */
    private void initView() {
        isInEditMode();
        //加载布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cus_login_edit_layout, this);

        //找到对应控件
        leftIcon = (ImageView) findViewById(R.id.iv_left_icon);
        delIcon = (ImageView) findViewById(R.id.iv_del_icon);
        editText = (EditText) findViewById(R.id.et_center);
        rightButton = (TextView) findViewById(R.id.iv_right_button);
        // 添加监听
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The check reads the EditText's current text rather than s; an empty or cleared
                // field hides the icon with GONE so it takes no space.
                if (clearIconEnabled && StringUtil.isNotEmpty(editText.getText().toString())) {
                    delIcon.setVisibility(View.VISIBLE);
                } else {
                    delIcon.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        delIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    /**
     * 变成密码输入形式
     */
    public void setPasswordMode() {
        // TYPE_CLASS_TEXT alone does not mask input; the PasswordTransformationMethod is what
        // displays the characters as dots.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * 设置左边的图标
     */
    public void setIcon(int leftImg) {
        leftIcon.setImageResource(leftImg);
    }

    /**
     * 设置右侧按钮的背景
     */
    public void setRightBackground(int rightBG,boolean clearIconEnabled) {
        // With false, the right button is made visible and the clear icon hidden at once. With
        // true, neither view's visibility changes here, and only the background is replaced.
        this.clearIconEnabled=clearIconEnabled;
        if(!clearIconEnabled)
        {
            rightButton.setVisibility(View.VISIBLE);
            delIcon.setVisibility(View.GONE);
        }

        rightButton.setBackgroundResource(rightBG);
    }
    public void setRightImg(int rightImg) {
        // Always disables the clear icon, so calling it turns the row into right-button mode.
        setRightBackground(rightImg, false);
    }
    /**
     * 改变输入框的inputtype
     */
    public void setTextInputType() {
        // Resets the type to plain text, which replaces any previous input type.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * 获取输入框
     */
    public EditText getEditText() {
        return editText;
    }
    public String getEditTextString() {
        return editText.getText().toString();
    }

    public TextView getRightText() {
        return rightButton;
    }

    public void setRightText(String rightText) {
        rightButton.setText(rightText);
    }

    /**
     * 设置输入框占位文字
     */
    public void setEditTextHint(String hint) {
        editText.setHint(hint);
    }
}
