/*
 * A bar of five image buttons (transmit, delete, collect, set best, download), inflated from
 * im_edit_panel by every constructor. Clicks on the first four buttons go to an optional
 * OnEditButtonClickListener, and download clicks go to a separate OnDownloadClickListener; an
 * unset callback makes the click do nothing. Callers choose which buttons show with
 * setVisibleButtons, hideButtons or setPanelMode, switch them with setButtonEnabled and
 * setBtnClickable, and restyle the bar with the theme methods. Codes 1, 2, 4 and 5 name the same
 * buttons in every method, but code 0 means something different in each.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;
import com.calnonia.util.DimenUtils;

/**
 * 编辑面板，包含转发、删除、收藏、设为精华和下载按钮。
 */
public class CusEditPanel extends RelativeLayout {

    private ImageButton transmitButton;
    private ImageButton deleteButton;
    private ImageButton collectButton;
    private ImageButton setBestButton;
    private ImageButton downloadButton;
    /**
     * Set by setOnClickCallback. While it is null, transmit, delete, collect and set-best clicks
     * are dropped.
     */
    private OnEditButtonClickListener onClickCallback;
    private OnDownloadClickListener downloadCallback;
    /**
     * The view whose left and right padding setVisibleButtons adjusts. It is separate from
     * edit_panel_bg, which the theme methods recolor.
     */
    private View rootView;

    public CusEditPanel(Context context) {
        super(context);
        initView();
    }

    /**
     * Runs from every constructor right after super, so the button fields and their listeners
     * exist before any public method can be called. Inflating with this as the root attaches the
     * layout's views to the panel, which is why findViewById on the panel finds them.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.im_edit_panel, this);
        transmitButton = (ImageButton) findViewById(IdRes.im_edit_panel_btn_transmit);
        deleteButton = (ImageButton) findViewById(IdRes.im_edit_panel_btn_delete);
        collectButton = (ImageButton) findViewById(IdRes.im_edit_panel_btn_collect);
        setBestButton = (ImageButton) findViewById(IdRes.im_edit_panel_btn_set_best_im);
        downloadButton = (ImageButton) findViewById(IdRes.im_edit_panel_btn_download);
        rootView = findViewById(IdRes.edit_panel_root);
        // Each listener reads the callback field when the click happens, so a callback set or
        // replaced after construction takes effect on the next click.
        transmitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallback != null) {
                    onClickCallback.onTransmitClick();
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallback != null) {
                    onClickCallback.onDeleteClick();
                }
            }
        });
        collectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallback != null) {
                    onClickCallback.onCollectClick();
                }
            }
        });
        setBestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallback != null) {
                    onClickCallback.onSetBestClick();
                }
            }
        });
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadCallback != null) {
                    downloadCallback.onDownloadClick();
                }
            }
        });
    }

    /**
     * Sets the colorful_rect background and white icon selectors for transmit, delete and collect.
     * Set best and download keep their current images.
     */
    public void applyWhiteTheme() {
        findViewById(IdRes.edit_panel_bg).setBackgroundResource(DrawableRes.colorful_rect);
        transmitButton.setImageResource(DrawableRes.selector_im_edit_panel_transmit_white);
        deleteButton.setImageResource(DrawableRes.selector_im_edit_panel_delete_white);
        collectButton.setImageResource(DrawableRes.selector_im_edit_panel_collect_white);
    }

    /**
     * Hides all five buttons first, then shows the ones named by the codes and counts them in size
     * to pick a padding. Code 0 shows transmit, delete and set best, sets size to 3 and stops
     * reading further codes; codes 1, 2, 4 and 5 show transmit, delete, set best and download;
     * other values are skipped. For example, (1, 2, 5) shows three buttons, so size is 3 and the
     * padding becomes 40dp per side.
     */
    public void setVisibleButtons(int... buttons) {
        transmitButton.setVisibility(GONE);
        deleteButton.setVisibility(GONE);
        collectButton.setVisibility(GONE);
        setBestButton.setVisibility(GONE);
        downloadButton.setVisibility(GONE);
        int size = 0;
        for (int i = 0; i < buttons.length; ++i) {
            // A 0 that comes after other codes still wins, because size is assigned here rather
            // than added to: (1, 0) ends with three buttons and size 3.
            if (buttons[i] == 0) {
                transmitButton.setVisibility(VISIBLE);
                deleteButton.setVisibility(VISIBLE);
                setBestButton.setVisibility(VISIBLE);
                size = 3;
                break;
            }
            if (buttons[i] == 1) {
                transmitButton.setVisibility(VISIBLE);
                size += 1;
            }
            if (buttons[i] == 2) {
                deleteButton.setVisibility(VISIBLE);
                size += 1;
            }
            if (buttons[i] == 4) {
                setBestButton.setVisibility(VISIBLE);
                size += 1;
            }
            if (buttons[i] == 5) {
                downloadButton.setVisibility(VISIBLE);
                size += 1;
            }
        }
        // 可见按钮越多，左右内边距越小
        if (size == 2) {
            // Only sizes 2, 3 and 4 change the padding (60, 40 and 20 dp, converted to pixels on
            // each call). With any other size, the padding from an earlier call or from the layout
            // stays.
            rootView.setPadding(DimenUtils.dp2px(getContext(), 60), 0, DimenUtils.dp2px(getContext(), 60), 0);
        } else if (size == 3) {
            rootView.setPadding(DimenUtils.dp2px(getContext(), 40), 0, DimenUtils.dp2px(getContext(), 40), 0);
        } else if (size == 4) {
            rootView.setPadding(DimenUtils.dp2px(getContext(), 20), 0, DimenUtils.dp2px(getContext(), 20), 0);
        }
    }

    /**
     * Index 0 enables or disables all five buttons; 1 to 5 address transmit, delete, collect, set
     * best and download; any other value does nothing. Visibility is not touched.
     */
    public void setButtonEnabled(int index, boolean enable) {
        if (index == 0) {
            transmitButton.setEnabled(enable);
            deleteButton.setEnabled(enable);
            collectButton.setEnabled(enable);
            setBestButton.setEnabled(enable);
            downloadButton.setEnabled(enable);
        } else if (index == 1) {
            transmitButton.setEnabled(enable);
        } else if (index == 2) {
            deleteButton.setEnabled(enable);
        } else if (index == 3) {
            collectButton.setEnabled(enable);
        } else if (index == 4) {
            setBestButton.setEnabled(enable);
        } else if (index == 5) {
            downloadButton.setEnabled(enable);
        }
    }

    /**
     * Changes only clickability, not the enabled state, so the buttons keep their enabled
     * drawables while taps stop reaching their click listeners.
     */
    public void setBtnClickable(boolean clickable) {
        transmitButton.setClickable(clickable);
        deleteButton.setClickable(clickable);
        collectButton.setClickable(clickable);
        setBestButton.setClickable(clickable);
        downloadButton.setClickable(clickable);
    }

    public void setOnClickCallback(OnEditButtonClickListener onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    /**
     * Download clicks reach only this callback, never OnEditButtonClickListener.
     */
    public void setOnClickDownLoadCallback(OnDownloadClickListener onClickCallback) {
        this.downloadCallback = onClickCallback;
    }

    public interface OnEditButtonClickListener {
        /**
         * 转发按钮的点击回调
         */
        void onTransmitClick();

        /**
         * 删除按钮的点击回调
         */
        void onDeleteClick();

        /**
         * 收藏按钮的点击回调
         */
        void onCollectClick();

        /**
         * 设为精华的点击回调
         */
        void onSetBestClick();
    }

    public interface OnDownloadClickListener {
        /**
         * 下载
         */
        void onDownloadClick();
    }


    public CusEditPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusEditPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /** The dark look (over pictures and videos): a dark bar with the white icons. */
    public void applyDarkTheme() {
        // Uses the same white selectors as applyWhiteTheme. Only the background differs: a solid
        // color here instead of the colorful_rect drawable.
        findViewById(IdRes.edit_panel_bg).setBackgroundColor(0xff222222);
        transmitButton.setImageResource(DrawableRes.selector_im_edit_panel_transmit_white);
        deleteButton.setImageResource(DrawableRes.selector_im_edit_panel_delete_white);
        collectButton.setImageResource(DrawableRes.selector_im_edit_panel_collect_white);
    }

    /** Hides the buttons of the codes: 1 transmit, 2 delete, 3 collect, 4 set best, 5 download. */
    public void hideButtons(int... buttons) {
        // Only hides. Buttons not named keep their visibility and the root padding is left
        // unchanged, unlike setVisibleButtons. Codes outside 1 to 5 are skipped.
        for (int code : buttons) {
            if (code == 1) {
                transmitButton.setVisibility(GONE);
            } else if (code == 2) {
                deleteButton.setVisibility(GONE);
            } else if (code == 3) {
                collectButton.setVisibility(GONE);
            } else if (code == 4) {
                setBestButton.setVisibility(GONE);
            } else if (code == 5) {
                downloadButton.setVisibility(GONE);
            }
        }
    }

    /** Shows only the buttons of the codes, as setVisibleButtons. */
    public void setPanelMode(int... buttons) {
        setVisibleButtons(buttons);
    }
}
