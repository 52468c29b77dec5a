/*
 * Adapts BottomIMBar to drive the soft keyboard and face board through an EditText supplied from
 * outside. The constructor hides the right button frame and the panel button, then makes the face
 * button the only child of its former grandparent. The keyboard methods use inputEditText
 * directly, so setInputEditText must be called before them. findEditText falls back to the base
 * lookup when no field has been set.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.os.ResultReceiver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calnonia.ismpbc.R;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.util.ScreenUtil;

public class FastReplyBottomIMBar extends BottomIMBar {

    private EditText inputEditText;

    public FastReplyBottomIMBar(Context context) {
        // Delegates with null attributes, so every instance goes through the two-argument
        // constructor.
        this(context, null);
    }

    @Override
    public void toggleSoftInput(boolean isShown) {
        // inputEditText must be set first, because the hide branch calls getWindowToken on it.
        if (isShown) {
            inputMethodManager.showSoftInput(inputEditText, 0);
        } else {
            inputMethodManager.hideSoftInputFromWindow(
                    inputEditText.getWindowToken(), 0);
        }
    }

    @Override
    public boolean toggleSoftInputWithReceiver(boolean isShown, ResultReceiver r) {
        boolean retvalue = false;
        if (isShown) {
            // Focus is requested first because the input method shows for the focused view. The
            // return value is whatever the InputMethodManager call reports.
            inputEditText.requestFocus();
            retvalue = inputMethodManager.showSoftInput(inputEditText, 0, r);
        } else {
            retvalue = inputMethodManager.hideSoftInputFromWindow(
                    inputEditText.getWindowToken(), 0, r);
        }
        return retvalue;
    }

    public void setInputEditText(EditText inputEditText) {
        this.inputEditText = inputEditText;
        // bindEditText runs only after the new field is stored.
        bindEditText();
    }

    /**
     * 显示、隐藏表情板
     */
    @Override
    protected void toggleFaceBoard() {
        // While the face chooser is visible, a tap brings the keyboard back and hides the voice
        // panel. Otherwise the chooser is shown.
        if (faceChooseLayout.getVisibility() == VISIBLE) {
            toggleSoftInputWithReceiver(true, null);
            hideChangeVoicePanel();
        } else {
            showFaceChooser();
        }
    }

    @Override
    protected EditText findEditText() {
        EditText et = this.inputEditText;
        if (et == null) {
            et = super.findEditText();
        }
        return et;
    }

    public FastReplyBottomIMBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViewById(R.id.right_btn_frame).setVisibility(GONE);
        panelButton.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = ScreenUtil.dp2px(context, 15);
        faceButton.setLayoutParams(params);
        // The grandparent is captured before the face button is detached. Clearing it and
        // re-adding the button leaves the button as its sole child.
        ViewGroup root = (ViewGroup) faceButton.getParent().getParent();
        ((ViewGroup) faceButton.getParent()).removeView(faceButton);
        root.removeAllViews();
        root.addView(faceButton);
    }
}
