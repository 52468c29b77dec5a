/*
 * Shows a full-width popup over the top activity while audio is being recorded, with a blurred
 * background, a content label, a time label and an optional image. The constructor builds the
 * window once, and the setters then change its views in place. The timeVisible flag links the
 * image and the time label: an image that is showing keeps later time text hidden. show and
 * dismiss post an Intent with a fixed action string on the default EventBus, so listeners can
 * follow the popup's state.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnonia.core.blur.BlurringView;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.KeyboardUtil;

import org.greenrobot.eventbus.EventBus;

import app.account.BaseApplication;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutIds;

public class AudioRecordPopupWindow {
    private PopupWindow popupWindow;
    private TextView contentText;
    private TextView timeText;
    private ImageView imageView;
    /**
     * Set up in createPopupWindow; may be null if the layout has no view with that id, so every
     * use checks it first.
     */
    private BlurringView blurringView;
    /**
     * Stored by setBlurTarget so that the blur can be bound whenever the blurring view exists.
     */
    private View blurTarget;
    private int blurRadius;
    /**
     * True when setTimeText may make the time label visible; showImage, setImageVisibility and
     * show change it.
     */
    private boolean timeVisible = true;

    public AudioRecordPopupWindow() {
        popupWindow = createPopupWindow();
    }

    private PopupWindow createPopupWindow() {
        Context context = BaseApplication.getInstance();
        View root = LayoutInflater.from(context).inflate(LayoutIds.layout_cus_popup_window_audio, null);
        root.findViewById(IdRes.root);
        blurringView = root.findViewById(IdRes.blur);
        // When this runs from the constructor no target has been set yet, so the blur is bound
        // later by setBlurTarget.
        if (blurTarget != null)
            blurringView.setBlurredView(blurTarget, blurRadius);
        contentText = root.findViewById(IdRes.content);
        imageView = root.findViewById(IdRes.img);
        timeText = root.findViewById(IdRes.time);
        // Leaves room for the status bar and 83dp at the bottom; for example a 1920 screen height,
        // 249 from dp2px and a 72 status bar give 1599.
        int screenHeight = KeyboardUtil.getScreenHeight(context) - DimenUtils.dp2px(context, 83) - KeyboardUtil.getStatusBarHeight(context);
        popupWindow = new PopupWindow(root, WindowManager.LayoutParams.MATCH_PARENT,
                screenHeight);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(ColorRes.transparent)));
        //刷新状态
        popupWindow.update();
        return popupWindow;
    }

    /**
     * A drawable id of 0 means no image: the image is hidden and time text may show again, but the
     * time label only becomes visible on the next setTimeText.
     */
    public void showImage(int drawableIds) {
        if (drawableIds == 0) {
            timeVisible = true;
            imageView.setVisibility(View.GONE);
            return;
        }
        timeVisible = false;
        timeText.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(drawableIds);
    }

    public void setImageVisibility(int audioMessageImageVisibility) {
        imageView.setVisibility(audioMessageImageVisibility);
        if(audioMessageImageVisibility == View.VISIBLE) timeVisible = false;
        else timeVisible = true;
    }

    public void setContentText(String text) {
        setContentTextBackground(text, 0);
    }

    /**
     * An id of 0 removes any background, which is how setContentText clears one set earlier.
     */
    public void setContentTextBackground(String text, int id) {
        contentText.setText(text);
        contentText.setBackgroundResource(id);
    }

    public void setTimeText(String text) {
        // Text is shown only when it is non-empty and no image is up; otherwise non-empty text is
        // still stored, so the latest time is there but the label stays hidden.
        if (!TextUtils.isEmpty(text) && timeVisible) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(text);
        } else {
            if (!TextUtils.isEmpty(text))
                timeText.setText(text);
            timeText.setVisibility(View.GONE);
        }
    }

    public void setTimeVisibility(int visibility) {
        timeText.setVisibility(visibility);
    }

    public void dismiss() {
        // Only a popup that is showing is dismissed, so repeated calls post the dismiss event only
        // once.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            Intent intent = new Intent("AudioRecordPopupWindow_INTENT_POPUP_WINDOW_DISMISS");
            EventBus.getDefault().post(intent);
        }
    }

    public void setBlurTarget(View blurTarget, int radius) {
        this.blurTarget = blurTarget;
        this.blurRadius = radius;
        if (blurringView != null)
            blurringView.setBlurredView(blurTarget, radius);
    }

    public void show() {
        // Resets the flag on each show, so an image left visible from before no longer hides time
        // text; call showImage or setImageVisibility after show to keep the time hidden.
        timeVisible = true;
        popupWindow.update();
        // Anchored to the decor view of the activity on top of ActivityStack, at the top-left
        // corner with no gravity.
        popupWindow.showAtLocation(ActivityStack.getInstance().top().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        Intent intent = new Intent("AudioRecordPopupWindow_INTENT_POPUP_WINDOW_SHOWN");
        EventBus.getDefault().post(intent);
        stopBlur();
    }

    /**
     * Calls refreshBlur on the blurring view, if one was bound.
     */
    public void stopBlur() {
        if (blurringView != null)
            blurringView.refreshBlur();
    }

    /** Draws the popup again (its blurred background follows the screen behind). */
    public void refresh() {
        // Updates the window only while it is shown, but the blur is refreshed either way.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.update();
        }
        stopBlur();
    }
}
