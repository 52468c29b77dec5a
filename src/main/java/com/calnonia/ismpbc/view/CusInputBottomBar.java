/*
 * Lays out a text field, a send button, an emoji panel and an image panel. The two panel buttons
 * go through togglePanel, which hides the other panel and swaps the soft keyboard for the chosen
 * panel, so that at most one of the three is up. The add and cancel controls in the image panel
 * report to OnInputImgClickListener with the IMG_ACTION codes. The send button's listener comes
 * from the caller. Tapping the text field closes both panels so that typing takes over.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnonia.ismpbc.R;

/**
 * Comment input bar: a text field, a send button, and two panels below it, one for emoji and one
 * for attaching an image. Opening a panel hides the soft keyboard and the other panel.
 */
public class CusInputBottomBar extends LinearLayout {

    /**
     * These action codes are passed to onInputImgClick.
     */
    public static final int IMG_ACTION_ADD = 0;//添加图片
    public static final int IMG_ACTION_DELETE = 1;//删除图片

    public interface OnInputImgClickListener {
        void onInputImgClick(int action);
    }

    private EditText editText;
    private View sendButton;
    private View faceButton;
    private View imgButton;
    private View facePanel;
    private View imgPanel;
    private ImageView addImg;
    private View cancelImg;
    private OnInputImgClickListener imgClickListener;

    public CusInputBottomBar(Context context) {
        super(context);
        init();
    }

    public CusInputBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_input_bottom_bar, this, true);
        editText = (EditText) findViewById(R.id.input_edit);
        sendButton = findViewById(R.id.btn_send);
        faceButton = findViewById(R.id.input_face_btn);
        imgButton = findViewById(R.id.input_img_btn);
        facePanel = findViewById(R.id.input_face_panel);
        imgPanel = findViewById(R.id.input_img_panel);
        addImg = (ImageView) findViewById(R.id.input_add_img);
        cancelImg = findViewById(R.id.input_cancel_img);

        faceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(facePanel, imgPanel);
            }
        });
        imgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(imgPanel, facePanel);
            }
        });
        addImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgClickListener != null) {
                    imgClickListener.onInputImgClick(IMG_ACTION_ADD);
                }
            }
        });
        cancelImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is cleared before the listener hears of it. The cancel control stays
                // visible until the caller hides it with setCancelImgVisibility.
                addImg.setImageDrawable(null);
                if (imgClickListener != null) {
                    imgClickListener.onInputImgClick(IMG_ACTION_DELETE);
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the panels are closed here; bringing up the keyboard is left to the focused
                // EditText.
                hideAllPanels();
            }
        });
        // Starts with no image to cancel and both panels hidden.
        cancelImg.setVisibility(GONE);
        hideAllPanels();
    }

    /**
     * For example, tapping the emoji button while the image panel is open hides the image panel,
     * hides the keyboard and shows emoji. Tapping it again hides emoji and brings the keyboard
     * back.
     */
    private void togglePanel(View panel, View other) {
        other.setVisibility(GONE);
        if (panel.getVisibility() == VISIBLE) {
            panel.setVisibility(GONE);
            setKeyboardShown(true);
        } else {
            // The keyboard is hidden before the panel appears, so the two do not both take the
            // bottom of the screen.
            setKeyboardShown(false);
            panel.setVisibility(VISIBLE);
        }
    }

    public EditText getIM_Text_Edit() {
        return editText;
    }

    public ImageView getAddImg() {
        return addImg;
    }

    public void setSendListener(OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    public void setOnInputImgClickListener(OnInputImgClickListener listener) {
        this.imgClickListener = listener;
    }

    public void setCancelImgVisibility(int visibility) {
        cancelImg.setVisibility(visibility);
    }

    /**
     * Returns a View visibility constant (VISIBLE or GONE), as does getImgviewVisibility.
     */
    public int getFaceviewVisibility() {
        return facePanel.getVisibility();
    }

    public int getImgviewVisibility() {
        return imgPanel.getVisibility();
    }

    public boolean isPanelShowing() {
        return facePanel.getVisibility() == VISIBLE || imgPanel.getVisibility() == VISIBLE;
    }

    // Returns true when the emoji panel was open.
    public boolean closeEmojiPanel() {
        // The return value tells the caller whether anything was actually closed.
        boolean open = facePanel.getVisibility() == VISIBLE;
        facePanel.setVisibility(GONE);
        return open;
    }

    // Returns true when the image panel was open.
    public boolean closeExtraPanel() {
        boolean open = imgPanel.getVisibility() == VISIBLE;
        imgPanel.setVisibility(GONE);
        return open;
    }

    public void hideFacePanel() {
        facePanel.setVisibility(GONE);
    }

    /**
     * hideFaceView and hideImageView are aliases, and hideAllPanels is the same as
     * hideFaceAndImage.
     */
    public void hideFaceView() {
        hideFacePanel();
    }

    public void hideImgPanel() {
        imgPanel.setVisibility(GONE);
    }

    public void hideImageView() {
        hideImgPanel();
    }

    public void hideFaceAndImage() {
        hideFacePanel();
        hideImgPanel();
    }

    public void hideAllPanels() {
        hideFaceAndImage();
    }

    public void setKeyboardShown(boolean shown) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method service is unavailable, this does nothing.
        if (imm == null) {
            return;
        }
        if (shown) {
            // Focus comes first because showSoftInput works on the view that has focus;
            // SHOW_IMPLICIT marks it as an implicit request.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes by the window token, so it works whether or not the field has focus.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * setSoftInputShown, showSoftInput and hideKeyboard all route to setKeyboardShown.
     */
    public void setSoftInputShown(boolean shown) {
        setKeyboardShown(shown);
    }

    public void showSoftInput(boolean shown) {
        setKeyboardShown(shown);
    }

    public void hideKeyboard() {
        setKeyboardShown(false);
    }

    public void setInputFocus(boolean focus) {
        if (focus) {
            editText.requestFocus();
        } else {
            editText.clearFocus();
        }
    }

    /**
     * The send button is turned on or off together with the field.
     */
    public void setInputEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    // Empties the field, drops the attached image and closes the panels.
    public void resetInput() {
        editText.setText("");
        addImg.setImageDrawable(null);
        cancelImg.setVisibility(GONE);
        hideAllPanels();
    }
}
