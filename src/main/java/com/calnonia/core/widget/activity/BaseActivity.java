/*
 * Base for the app's screens: onCreate runs a fixed chain of hooks (beforeSuperCreate,
 * readIntentArgs, layout inflation through getLayoutId2, bindViews, afterContentSet, afterInit,
 * registerEventBus, initWindow) that subclasses override, and registers the screen in
 * ActivityStack, which onDestroy pops. It also gives subclasses helpers for tip dialogs, toasts,
 * loading views, permissions and slide transitions. Back presses pass through the video player,
 * the application, popups and panels before the screen closes. Lifecycle callbacks notify
 * BaseApplication and Analytics, and onPause and onResume swap the window's soft input mode,
 * restoring the mode first seen on resume.
 */
package com.calnonia.core.widget.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import analytics.Analytics;
import app.account.BaseApplication;
import base.IBaseView;
import base.SwipeBaseActivity;

import app.res.AnimResources;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutIds;
import res.StringRes;

import cn.jzvd.Jzvd;

import com.kongzue.dialog.v3.TipDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.controller.MsgSoundParser;
import com.calnonia.core.controller.PermissionManager;
import com.calnonia.core.controller.PermissionResultListener;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.view.CusLoadingView;
import com.calnonia.core.widget.view.PanelManager;
import com.calnonia.core.widget.view.PopupManager;
import com.calnonia.util.SceneController;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.dialog.custom.TipDialogHelper;
import listener.OnTipDismissListener;
import statusbar.StatusBarHelper;
import com.calnonia.util.ToastUtil;

public abstract class BaseActivity extends SwipeBaseActivity implements IBaseView, PermissionResultListener {

    /**
     * Counts every BaseActivity created in the process; onCreate gives the current value to
     * instanceIndex and then increments it, so the first screen gets 0 and the next gets 1.
     */
    private static int instanceCount;
    public EventBus eventBus = EventBus.getDefault();
    public BaseActivity self;

    /**
     * Set by forceFinish; onCreate checks it between setup steps and returns there, so a screen
     * that calls forceFinish from an early hook such as readIntentArgs skips inflation and the
     * later hooks.
     */
    private boolean finishRequested = false;
    private CusLoadingView loadingView;
    protected Handler handler = new Handler();
    /**
     * This screen's number from instanceCount, passed to PanelManager.handleBack on back presses.
     */
    private int instanceIndex = 0;
    private View colorView;
    // 保存进入此Activity时的最初始的softInputMode，当此Activity重新进入前台时，再将softInputMode恢复为进入时的初始值
    protected int originalSoftInputMode = -1;
    /**
     * When true, applySoftInputMode leaves the window's current mode in place, which after a pause
     * is the one resetSoftInputMode set.
     */
    private boolean softInputLocked = false;
    /**
     * onResume sets this, and each startActivity variant clears it; finish calls onActivityLeaving
     * only while it is still true, so that call is skipped when the screen has launched another
     * since its last resume.
     */
    private boolean startingActivity = true;

    public boolean hasPermission(IPermissionEnum.PERMISSION permission) {
        return PermissionManager.hasPermission(this, permission);
    }

    public boolean isTopActivity() {
        return ActivityStack.getInstance().top() == this;
    }

    protected boolean hasAllPermissions(boolean[] grantResults) {
        return PermissionManager.allGranted(grantResults);
    }

    /**
     * The system answer arrives in onRequestPermissionsResult, which passes it to
     * PermissionManager.handleRequestResult with the same null argument.
     */
    public void requestPermissionsWithCode(int requestCode, IPermissionEnum.PERMISSION... permissions) {
        PermissionManager.requestPermissions(this, null, requestCode, permissions);
    }

    /**
     * Always uses request code 0, so callers that must tell requests apart use
     * requestPermissionsWithCode.
     */
    public void requestPermissions(IPermissionEnum.PERMISSION... permissions) {
        requestPermissionsWithCode(0, permissions);
    }

    /**
     * Hands the result to the callback set by setPermissionCallback and clears it, so each
     * callback sees one result only; with no callback it returns false and the result is left
     * unhandled here. The callback's own boolean is ignored.
     */
    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] neededPermissions, boolean[] grantResults) {
        if (permissionCallback != null) {
            permissionCallback.onPermissionResult(requestCode, neededPermissions, grantResults);
            permissionCallback = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restores the mode recorded on the first onResume; when called from onResume that value is
     * already captured, because the capture runs just before this call.
     */
    public void applySoftInputMode() {
        if (softInputLocked) {
            return;
        }
        getWindow().setSoftInputMode(originalSoftInputMode);
    }

    public void setSoftInputLocked(boolean lock) {
        this.softInputLocked = lock;
    }

    /**
     * Called once from onCreate through initWindow; on API 23 and above it asks for dark
     * status-bar icons before tinting the bar.
     */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        StatusBarHelper.setColor(this, getResources().getColor(ColorRes.status_bar_color), 0);
    }

    /**
     * Runs before super.onCreate, so no window content exists yet; instanceIndex is already
     * assigned.
     */
    protected void beforeSuperCreate() {
    }

    private PermissionCallback permissionCallback;

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * onCreate calls this for every screen. The background is inflated without a parent and added
     * as child 0 of the decor view 200 ms later, so it sits behind the existing content;
     * onColorBackgroundAdded runs right after that insertion.
     */
    protected void addColorBackground() {
        View backgroundLayout = LayoutInflater.from(self).inflate(LayoutIds.layout_color_bg, null);
        colorView = backgroundLayout.findViewById(IdRes.color_view);
        // 该背景下，不再支持手势侧边滑动了
        getSwipeBackLayout().setEnableGesture(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getWindow().getDecorView()).addView(backgroundLayout, 0);

                onColorBackgroundAdded();
            }
        }, 200);
    }

    protected void onColorBackgroundAdded() {
    }

    /**
     * Single-use receiver for permission results; see onPermissionsResult.
     */
    public interface PermissionCallback {
        boolean onPermissionResult(int requestCode, IPermissionEnum.PERMISSION[] neededPermissions, boolean[] grantResults);
    }

    public boolean canSwipeBack() {
        return true;
    }

    /**
     * Does nothing until initLoadingView has found a CusLoadingView, which needs a layout
     * containing IdRes.cus_loading_view.
     */
    public void setLoadingVisible(boolean flag) {
        if (loadingView == null) {
            return;
        }
        loadingView.start(flag);
    }

    public void hideLoading() {
        setLoadingVisible(false);
    }

    public void showLoading() {
        setLoadingVisible(true);
    }

    /** Shows the message as a waiting tip. */
    public void showLoading(String message) {
        showTipMessage(message);
    }

    private final BackHandler backHandler = new BackHandler();

    /** Gives fragments the screen's own back handling: open popups and panels close first. */
    public BackHandler getBackHandler() {
        return backHandler;
    }

    /** Closes the top popup or panel of the screen on back; true when one was closed. */
    public class BackHandler {
        /**
         * Popups are checked first and panels only when no popup closed, so one call closes at
         * most one item. Unlike the screen's own onBackPressed, this skips the video and
         * application handlers.
         */
        public boolean onBackPressed() {
            return PopupManager.dismissTop() || PanelManager.handleBack(getInstanceIndex());
        }

        public boolean consumeBackPressed() {
            return onBackPressed();
        }
    }

    /**
     * Sets the flag that onCreate's checks read; finish itself may still return early while the
     * application's loading view is showing.
     */
    public void forceFinish() {
        finishRequested = true;
        finish();
    }

    public int getInstanceIndex() {
        return instanceIndex;
    }

    protected void onActivityDestroyed() {
    }

    public boolean isTransitionEnabled() {
        return true;
    }

    private long lastTipTimeMillis = 0;

    public void showWaiting() {
        showTipById(StringRes.wait);
    }

    /**
     * Records the show time for dismissTip's 500 ms minimum. If the shared wait dialog
     * TipDialog.waitDialogTemp is already showing, only its text changes, so no second dialog is
     * stacked.
     */
    public void showTipById(int res) {
        lastTipTimeMillis = System.currentTimeMillis();
        TipDialog tipDialog = TipDialog.waitDialogTemp;
        if (tipDialog != null && tipDialog.isShow) {
            tipDialog.setMessage(res);
        } else {
            TipDialogHelper.showTipResource(this, res).setCancelable(true);
        }
    }

    /**
     * Same flow as showTipById, with text instead of a resource id.
     */
    public void showTipMessage(String msg) {
        lastTipTimeMillis = System.currentTimeMillis();
        TipDialog tipDialog = TipDialog.waitDialogTemp;
        if (tipDialog != null && tipDialog.isShow) {
            tipDialog.setMessage(msg);
        } else {
            TipDialogHelper.showTipText(this, msg).setCancelable(true);
        }
    }

    public void showError(String msg) {
        showErrorWithCallback(msg, null);
    }

    public void showErrorWithCallback(String msg, OnTipDismissListener listener) {
        TipDialog.show(this, msg, TipDialog.TYPE.ERROR)
                .setCancelable(true)
                .setOnDismissListener(listener);
    }

    public void showSuccess(String msg) {
        showSuccessWithCallback(msg, null);
    }

    public void showSuccessWithCallback(String msg, OnTipDismissListener listener) {
        TipDialog.show(this, msg, TipDialog.TYPE.SUCCESS)
                .setCancelable(true)
                .setOnDismissListener(listener);
    }

    public void showToastById(int res) {
        showToast(getString(res));
    }

    /**
     * Uses self, which stays null until onCreate runs.
     */
    public void showToast(final String msg) {
        ToastUtil.show(self, msg);
    }

    public void stopLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.hide();
    }

    /**
     * Posts on the activity's handler, created on the main thread, so showTipMessage runs there
     * after delayMillis.
     */
    public void showTipDelayed(final String msg, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTipMessage(msg);
            }
        }, delayMillis);
    }

    public String getStringById(int resId) {
        return getResources().getString(resId);
    }

    /**
     * While blockTouch's one-second window is open, every touch event is reported as consumed and
     * never reaches the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchBlocked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Unchecked cast to the caller's expected type; a mismatched view fails with
     * ClassCastException at the call site.
     */
    protected final <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    private boolean touchBlocked = false;

    /**
     * Calls can overlap. Each one posts its own reset, so the first reset to run, 1000 ms after
     * the earliest call, clears the block.
     */
    public void blockTouch() {
        touchBlocked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                touchBlocked = false;
            }
        }, 1000);
    }

    /**
     * self is assigned in onCreate, so calls made before that skip the animation.
     */
    protected void overridePendingTransitionIn() {
        if (self != null) {
            self.overridePendingTransition(AnimResources.right_in, AnimResources.left_out);
        }
    }

    protected void overridePendingTransitionOut() {
        if (self != null) {
            self.overridePendingTransition(AnimResources.left_in, AnimResources.right_out);
        }
    }

    /**
     * Each start variant clears startingActivity and plays the opening slide; only
     * startActivityForResult also blocks touch for one second.
     */
    @Override
    public void startActivity(Intent intent) {
        startingActivity = false;
        super.startActivity(intent);
        overridePendingTransitionIn();
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        startingActivity = false;
        super.startActivity(intent, options);
        overridePendingTransitionIn();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startingActivity = false;
        blockTouch();
        super.startActivityForResult(intent, requestCode);
        overridePendingTransitionIn();
    }

    /**
     * Keeps a tip visible for at least 500 ms after the last showTip call. A tip shown 200 ms ago
     * gives a delay of 200, so the dismiss is posted 300 ms later; one shown 800 ms ago is
     * dismissed at once. Taking the absolute value keeps the gap positive if the clock moved back,
     * and any exception is swallowed.
     */
    @Override
    public void dismissTip() {
        try {
            long delay = Math.abs(System.currentTimeMillis() - lastTipTimeMillis);
            if (delay < 500) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                }, 500 - delay);
            } else {
                TipDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same timing as dismissTip.
     */
    public void dismissTipDelayed() {
        try {
            long delay = Math.abs(System.currentTimeMillis() - lastTipTimeMillis);
            if (delay < 500) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                }, 500 - delay);
            } else {
                TipDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives getIntent().getExtras(), which is null when the intent carries no extras.
     */
    protected void readIntentArgs(Bundle extras) {
    }

    /**
     * Called from onPause; it keeps the keyboard hidden with no resize while the screen is in the
     * background, and onResume puts the saved mode back.
     */
    public void resetSoftInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /** The layout of the screen; 0 or less for none. Screens give it here or in getLayoutId. */
    protected int getLayoutId2() {
        return getLayoutId();
    }

    /**
     * Returns 0 by default, so a screen that overrides neither this nor getLayoutId gets no
     * content view and no loading view.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Runs in onCreate after bindViews, or right after readIntentArgs when there is no layout.
     */
    public void afterContentSet() {
    }

    /** Binds the inflated layout. Screens do it here or in initViews. */
    protected void bindViews(View contentView) {
        initViews(contentView);
    }

    protected void initViews(View contentView) {
    }

    protected void initWindow() {
        initStatusBar();
    }

    /**
     * Called once from onCreate, with true.
     */
    protected void afterInit(boolean handleResult) {

    }

    /**
     * While the application's loading view is up, a call here only closes that view and returns,
     * so the screen stays open until finish is called again. Otherwise it releases this screen's
     * video, dismisses tips with the 500 ms minimum, reports leaving at most once per resume, and
     * plays the closing slide.
     */
    @Override
    public void finish() {
        if (BaseApplication.getInstance().isLoadingShowing()) {
            BaseApplication.getInstance().dismissLoading();
            return;
        }
        BaseApplication.getInstance().releaseVideo(this);
        dismissTip();
        if (startingActivity) {
            startingActivity = false;
            BaseApplication.getInstance().onActivityLeaving(this);
        }

        super.finish();
        overridePendingTransitionOut();
    }

    /**
     * Back goes to the first handler that takes it, in this order: the Jzvd player,
     * BaseApplication, the top popup, then this screen's panels. Only when none takes it does the
     * default back run.
     */
    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        if (BaseApplication.getInstance().handleBackPressed(this)) {
            return;
        }
        if (PopupManager.dismissTop()) {
            return;
        }
        if (PanelManager.handleBack(getInstanceIndex())) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instanceIndex = instanceCount++;
        beforeSuperCreate();
        super.onCreate(savedInstanceState);
        try {
            self = this;
            ActivityStack.getInstance().push(this);
            if (finishRequested) {
                return;
            }
            readIntentArgs(getIntent().getExtras());
            // A value of 0 or less skips inflation, initLoadingView and bindViews.
            if (getLayoutId2() > 0) {
                View contentView = LayoutInflater.from(this).inflate(getLayoutId2(), null);
                if (finishRequested) {
                    return;
                }
                setContentView(contentView);
                initLoadingView();
                if (finishRequested) {
                    return;
                }
                bindViews(contentView);
            }
            afterContentSet();
            afterInit(true);
            // registerEventBus is empty here, so the onEventMainThread handlers below get nothing
            // unless a subclass registers the screen.
            registerEventBus();
            // 主题色
            StatusBarHelper.applyTheme(self);
            initWindow();
            addColorBackground();
            MsgSoundParser.getInstance().refresh();
        } catch (Exception e) {
            ToastUtil.logError("FATAL_ERROR", "页面走神儿了~");
            e.printStackTrace();
            ToastUtil.show(self, "页面走神儿了~");
        }
    }

    /**
     * lockTouch runs only when the subclass opts in through hasLoadingView; otherwise the view is
     * still kept for setLoadingVisible and stopLoading.
     */
    private void initLoadingView() {
        loadingView = (CusLoadingView) findView(IdRes.cus_loading_view);
        if (hasLoadingView() && loadingView != null) {
            loadingView.lockTouch();
        }
    }

    protected boolean hasLoadingView() {
        return false;
    }

    /** A screen that takes events registers itself on eventBus here; called once from onCreate. */
    protected void registerEventBus() {
    }

    /** The counterpart of registerEventBus, called from onDestroy. */
    protected void unregisterEventBus() {
    }

    /**
     * super.onDestroy runs first; then the subclass unregisters, the screen leaves ActivityStack,
     * and onActivityDestroyed runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        ActivityStack.getInstance().pop(this);
        onActivityDestroyed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.getInstance().pauseVideo(this);
        Analytics.getInstance().onPause(this);
        resetSoftInputMode();
        BaseApplication.getInstance().onSyncStart();
    }

    /**
     * The picture picker (PictureSelector) answers with media-store addresses on newer systems,
     * keeping the file's path as its real path; the screens take LocalMedia.getPath() for the
     * picked file, so each picked item's path is made its file's path before they read it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only items whose path is a content address and that carry a real path are rewritten. The
        // list is copied into an ArrayList and written back under the same key before super and
        // the subclass read it.
        if (data != null && data.hasExtra(PictureConfig.EXTRA_RESULT_SELECTION)) {
            ArrayList<LocalMedia> picked = new ArrayList<>(PictureSelector.obtainMultipleResult(data));
            for (LocalMedia media : picked) {
                if (PictureMimeType.isContent(media.getPath()) && media.getRealPath() != null) {
                    media.setPath(media.getRealPath());
                }
            }
            data.putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The framework handles the result first; then the raw permission strings and codes go to
     * PermissionManager together with this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handleRequestResult(this, null, requestCode, permissions, grantResults);
    }

    /**
     * The soft input mode is captured only on the first resume, while the field is still -1, so
     * later resumes restore that first mode even after onPause has changed it.
     */
    @Override
    protected void onResume() {
        startingActivity = true;
        super.onResume();
        BaseApplication.getInstance().resumeVideo(this);
        ToastUtil.log("IPC-AbsBaseFragmentActivity", "进入到 onResume 页面");
        BaseApplication.getInstance().checkRemoteService();
        BaseApplication.getInstance().onNetworkChanged();
        BaseApplication.getInstance().onForeground();
        Analytics.getInstance().onResume(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (originalSoftInputMode == -1) {
            originalSoftInputMode = params.softInputMode;
        }
        applySoftInputMode();
        BaseApplication.getInstance().onActivityAttached(this);
    }

    /**
     * Main-thread event hooks with empty bodies; they receive posts only after a subclass
     * registers the screen on eventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SceneController.Scene event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfileUpdateEvent event) {

    }
}
