/*
 * Base for the app's fragments: onCreateView inflates getLayoutId(), captures the host activity,
 * then runs the argument, loading-view, view and ready hooks in a fixed order before clearing
 * viewCreating. Subclasses reach their views through findView, which needs rootView, so view
 * lookups work only once inflation has run. Around that it offers shared helpers: a 10-second
 * auto-refresh window fed by markActive and checked by checkAutoRefresh, permission requests
 * routed through PermissionManager to an optional PermissionCallback, and touch blocking on
 * BaseActivity hosts before activities start. It also shows tips, progress and toasts, falling
 * back to a toast when the host is not an AppCompatActivity.
 */
package app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.TipDialog;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.controller.PermissionManager;
import com.calnonia.core.controller.PermissionResultListener;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusLoadingView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.ProgressDialog;
import com.calnonia.util.SceneController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.res.IdRes;
import app.res.StringIds;
import base.SupportFragment;
import contract.IBaseView;
import contract.RefreshHost;
import com.calnonia.util.ToastUtil;
import ui.dialog.custom.TipDialogHelper;

/**
 * Fragment 基类。
 *
 */
public abstract class BaseFragment extends SupportFragment implements IBaseView, PermissionResultListener {

    /**
     * 用户事件bus
     */
    public EventBus eventBus = EventBus.getDefault();
    protected View rootView;
    public Activity activity;
    protected CusLoadingView loadingView;
    /**
     * True from construction until onCreateView finishes; LazyFragment checks it to defer
     * loadWithArgs calls that arrive before the view exists.
     */
    protected boolean viewCreating;
    /**
     * Zero means markActive was never called, which disables the auto-refresh check; otherwise it
     * holds the wall-clock time in milliseconds of the last mark or refresh.
     */
    private long lastRefreshTime;
    private PermissionCallback permissionCallback;
    {
        new Handler();
        viewCreating = true;
        lastRefreshTime = 0;
    }

    /**
     * 初始化View
     *
     * @param rootView （着重强调：这里是Fragment加载好的View布局，因此你可以直接从中查找子View）
     */
    protected abstract void initViews(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // If inflating throws anything, including an Error, the trace is printed, a GC is
        // requested and the layout is inflated a second time, again not attached.
        try {
            rootView = inflaterFor(inflater).inflate(getLayoutId(), container, false);
        } catch (Throwable e) {
            e.printStackTrace();
            System.gc();
            rootView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), container, false);
        }
        // activity is assigned before any hook runs, so initArguments, initViews and onViewReady
        // can all use it; setActivity can replace it later.
        activity = getActivity();
        initArguments(getArguments());
        createLoadingView();
        initLoadingView();
        initViews(rootView);
        onViewReady();
        // Cleared only after every setup hook has returned, so calls made from inside those hooks
        // still see the view as being created.
        viewCreating = false;
        return rootView;
    }

    /**
     * Hook that lets a subclass supply a different inflater for the layout; the default returns
     * the one it is given.
     */
    protected LayoutInflater inflaterFor(LayoutInflater inflater) {
        return inflater;
    }

    protected abstract int getLayoutId();

    protected abstract void initArguments(Bundle arguments);

    public void markActive() {
        // Starts the auto-refresh window. The host may not be a RefreshHost, may be null, or may
        // return no refresh layout; any exception from the cast or the call is ignored, and only
        // the timestamp is kept.
        this.lastRefreshTime = System.currentTimeMillis();
        try {
            ((RefreshHost) activity).getRefreshLayout().setSupportSecondFloorObject(null);
        } catch (Exception ignored) {
        }
    }

    /**
     * 距上次记录的时间超过10秒时触发自动刷新
     */
    private void refreshIfExpired() {
        // markActive has never been called, so nothing is refreshed.
        if (lastRefreshTime == 0L) {
            return;
        }
        // Example: marked at 1,000 ms and checked at 12,000 ms gives 11,000 >= 10,000, so
        // onAutoRefresh runs and the window restarts from now; checked at 5,000 ms it does
        // nothing.
        if (System.currentTimeMillis() - lastRefreshTime >= 10000L) {
            onAutoRefresh();
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    public void checkAutoRefresh() {
        refreshIfExpired();
    }

    public void onAutoRefresh() {
    }

    private void initLoadingView() {
        // Looked up by id in the inflated layout; a layout without that view leaves loadingView
        // null, which turns setLoadingVisible and hideLoading into no-ops.
        this.loadingView = (CusLoadingView) findView(IdRes.cus_loading_view);
        // Touch is locked only when a subclass opts in through shouldShowLoading, which returns
        // false by default.
        if (this.shouldShowLoading() && this.loadingView != null) {
            this.loadingView.lockTouch();
        }
    }

    protected boolean shouldShowLoading() {
        return false;
    }

    /**
     * Needs rootView, so calling it before onCreateView has inflated the layout throws a
     * NullPointerException.
     */
    protected final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public ProgressDialog createLoadingView() {
        return null;
    }

    public void setLoadingVisible(boolean visible) {
        if (loadingView == null) {
            return;
        }
        loadingView.start(visible);
    }

    public void showLoading() {
        setLoadingVisible(false);
    }

    public void hideLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.hide();
    }

    /**
     * Same lookup as findView but not final; the cast is unchecked, so a wrong type fails with a
     * ClassCastException where the result is assigned.
     */
    protected <T extends View> T findViewGeneric(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onDestroy() {
        // The tip dialog is dismissed before subclass cleanup, and both happen before the platform
        // teardown in super.onDestroy.
        dismissTipDialog();
        onCleanup();
        super.onDestroy();
    }

    /**
     * 在onDestroy中调用
     */
    public void onCleanup() {

    }

    public void onViewReady() {
    }

    protected void finishActivity() {
        finishWithResult(null);
    }

    /**
     * finishActivity passes null, which finishes without setting a result; a non-null intent is
     * returned with RESULT_OK. A null activity does nothing, and any exception is only printed.
     */
    protected void finishWithResult(Intent intent) {
        try {
            if (activity != null) {
                if (intent != null) {
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void requestPermissionsDefault(PERMISSION... permissions) {
        // Uses request code 0 for callers that do not need to tell their requests apart.
        requestPermissions(0, permissions);
    }

    public void requestPermissions(int fromWhich, PERMISSION... permissions) {
        // This fragment is passed as the PermissionResultListener, together with fromWhich as the
        // request code.
        PermissionManager.requestPermissions(activity, this, fromWhich, permissions);
    }

    /**
     * 当前是否具有全部permission中的权限
     */
    protected boolean allPermissionsGranted(boolean[] permissions) {
        return PermissionManager.allGranted(permissions);
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions, boolean[] result) {
        // Without a registered callback, the result is reported as unhandled.
        if (this.permissionCallback != null) {
            return permissionCallback.handlePermissionResult(requestCode, permissions, result);
        }
        return false;
    }

    public boolean hasPermission(PERMISSION permission) {
        return PermissionManager.hasPermission(getActivity(), permission);
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Platform results are not handled here; they are handed to PermissionManager with this
        // fragment as the listener.
        PermissionManager.onRequestPermissionsResult(this.activity, this, requestCode, permissions, grantResults);
    }

    public interface PermissionCallback {
        boolean handlePermissionResult(int requestCode, PERMISSION[] permissions, boolean[] result);
    }

    /**
     * 处理返回键
     * 可在具体子类里重写
     */
    public boolean handleBackPressed() {
        // The non-short-circuit | makes both helpers run even when the first one already closed
        // something; the result is true if either closed a view. The cast requires the host to be
        // a BaseActivity.
        return ActionMenu.closeIfShowing() | FeedPraiseHelper.closeIfShowing(((BaseActivity) activity).getInstanceIndex());
    }

    /**
     * 状态栏模式，默认返回0
     */
    public int getStatusBarMode() {
        return 0;
    }
    /**
     * 获取空view的资源id
     */
    public int getEmptyViewId() {
        return 0;
    }

    @Override
    public void onDataLoaded() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SceneController.Scene scene) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfileUpdateEvent event) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A BaseActivity host has its touch blocked before the launch; other hosts, or a null
        // activity, launch directly.
        if (this.activity != null && (this.activity instanceof BaseActivity)) {
            ((BaseActivity) this.activity).blockTouch();
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (this.activity != null && (this.activity instanceof BaseActivity)) {
            ((BaseActivity) this.activity).blockTouch();
        }
        super.startActivity(intent, options);
    }

    public void onViewportChanged(int currentIndex, int visibleCount) {
    }

    /** Closes the waiting / progress tip. */
    public void dismissProgressDialog() {
        dismissTipDialog();
    }

    /** Hides the soft keyboard of the page. */
    public void hideKeyboard() {
        if (activity == null) {
            return;
        }
        android.view.View focus = activity.getCurrentFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus, because the keyboard is hidden through the
        // focused view's window token.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

        @Override
        public void dismissTipDialog() { TipDialog.dismiss(200);
        }

        public void showTipDialog() {
                TipDialog.dismiss(200);
        }

        public void showWaitDialog() {
                showProgressDialog(StringIds.wait);
        }

        public void showProgressDialog(int resId) {
                // A non-AppCompat host gets only a toast. Otherwise the helper creates a new tip,
                // or the existing TipDialog.waitDialogTemp is updated, depending on TipDialog.waitDialogTemp's state.
                if (!(this.activity instanceof AppCompatActivity)) {
                        ToastUtil.showMessage("Activity必须使用基类AbsBaseFragmentActivity才能正常弹出ProgressDialog");
                } else if (TipDialog.waitDialogTemp == null || !TipDialog.waitDialogTemp.isShow) {
                        TipDialogHelper.showTipResource((AppCompatActivity) this.activity, resId).setCancelable(true);
                } else {
                        TipDialog.waitDialogTemp.setMessage(resId);
                }
        }

        public void showProgressMessage(String message) {
                // Same three-way choice as showProgressDialog, but with a literal message instead
                // of a string resource.
                if (!(this.activity instanceof AppCompatActivity)) {
                        ToastUtil.showMessage("Activity必须使用基类AbsBaseFragmentActivity才能正常弹出ProgressDialog");
                } else if (TipDialog.waitDialogTemp == null || !TipDialog.waitDialogTemp.isShow) {
                        TipDialogHelper.showTipText((AppCompatActivity) this.activity, message).setCancelable(true);
                } else {
                        TipDialog.waitDialogTemp.setMessage(message);
                }
        }

        public void showSuccessToast(String message) {
                if (this.activity instanceof AppCompatActivity) {
                        // Each call shows a new cancelable success tip; TipDialog.waitDialogTemp
                        // is not reused here.
                        TipDialog.show((AppCompatActivity) this.activity, message, TipDialog.TYPE.SUCCESS).setCancelable(true);
                } else {
                        ToastUtil.showMessage("Activity必须使用基类AbsBaseFragmentActivity才能正常弹出ProgressDialog");
                }
        }

        public void showToast(int strID) {
                // getString resolves through the fragment's resources, so the fragment must be
                // attached when this is called.
                showToastText(getString(strID));
        }

        public void showToastText(String message) {
                ToastUtil.show(this.activity, message);
        }
}
