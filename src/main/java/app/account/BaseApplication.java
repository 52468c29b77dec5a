/*
 * Application base that keeps the signed-in account, cached category and file-icon lists and
 * shared helpers for the app's activities, with many empty hooks left for subclasses. onCreate
 * stores the static instance, sets up the download, image, tracking and push libraries, and loads
 * the stored account from the files directory. initData, called separately, registers with the
 * event bus, loads the type caches from the cache directory, creates the receive folder and
 * installs swipe-back on activities. Account getters go through getAccountInfo, which rereads the
 * file while the field is null; account changes are written back through saveAccountInfoToFile,
 * and the cache setters persist on a new thread.
 */
package app.account;

import android.app.Activity;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SmartSwipeBack;
import com.billy.android.swipe.SwipeConsumer;
import com.google.zxing.Result;
import com.calnonia.core.model.AccountInfo;
import com.calnonia.core.model.BaseUploadInBackgroundEntity;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.FileIconType;
import com.calnonia.core.model.QuanType;
import com.calnonia.core.service.RemoteCoreService;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.util.APIReflection;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.LocationHelper;
import com.calnonia.util.EventManager;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.ToastUtil;
import dialog.LoadingDialog;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.config.ServerUrls;
import app.task2.IntAsyncTask;
import app.task2.Task;

import consumer.SwipeConfigBuilder;
import listener.SwipeListener;

import analytics.Tracker;

import push.PushClient2;
import push.PushConfig;
import push.PushOptionsBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * AldeRio is the type handed out by getHome and getCurrentHome; this class reads the home field
 * but never assigns it.
 */
public class BaseApplication<AldeRio> extends MultiDexApplication {
    /**
     * Created at the end of onCreate, so getAppHelper returns null until then.
     */
    private LocationHelper appHelper;
    /**
     * The single player registered through setVideoPlayer; pauseVideo, resumeVideo and
     * releaseVideo act only on it.
     */
    private JzvdStd videoPlayer;

    /**
     * Held in memory only: setQuanTypes assigns it and nothing here writes it to disk.
     */
    protected List<QuanType> quanTypes;//圈子分类
    /**
     * Unlike quanTypes, this list is loaded from and saved to the cache directory.
     */
    protected List<QuanType> quanTypeCache;//圈子分类(类型个数不固定)

    /**
     * Filled by initData or setFileIconTypes; getFileIcon needs one of them to have run first.
     */
    protected List<FileIconType> fileIconTypes;//文件图标分类(图标个数不固定)

    protected String token;
    private final String tag = BaseApplication.class.getSimpleName();
    protected AccountInfo accountInfo;
    /**
     * Built during construction of the Application, which happens on the main thread, so it posts
     * to the main looper; getMainHandler and getHandler return this same object.
     */
    private Handler handler = new Handler();
    protected LoadingDialog loadingDialog;

    /**
     * latitude, longitude and locationName are never written in this class, so their getters
     * return 0.0, 0.0 and null unless a subclass sets them.
     */
    private double latitude;
    private double longitude;
    private String locationName;

    protected AldeRio home;

    private long timestamp = 0;

    public static int flag;

    /**
     * Set in onCreate under StoragePaths.rootPath and used by createReceiveDir.
     */
    public static String receiveDir;

    /**
     * Assigned in onCreate right after super.onCreate, so getInstance and getContext return null
     * before that.
     */
    private static BaseApplication instance;

    /**
     * The channel number of the install, sent with feedback.
     */
    public static int pendingCount;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Hook called by registerEvents just after event registration, which comes before initData
     * loads the type caches.
     */
    protected void onAppReady() {}

    public void onForeground() {

    }

    public void onBackground() {

    }


    public void onBatchSelect(ArrayList<Long> groupIds, long rootId, long firstId, long secondId, int topRightX) {

    }

    /**
     * @param $event  event事件
     */
    public void onTextEvent(String type, String $event) {

    }


    public void onObjectEvent(Object obj) {

    }

    public void onObjectChanged(Object obj) {

    }

    public void onActivityAttached(BaseActivity mBaseActivity) {

    }

    public void onActivityResumed2(Activity mBaseActivity) {

    }


    /**
     * Reads the icon list cached under the same name and 0 argument that setFileIconTypes passes
     * to writeCache; when nothing is stored it falls back to a one-entry list, so getFileIcon's
     * first-entry fallback still has an entry to use.
     */
    private void loadFileIconTypes() {
        String saveFileName = FileUtil.getCachePath(BaseApplication.getInstance(), 0L) + "FILE_ICON_TYPE_FILE_NAME";
        fileIconTypes = (List<FileIconType>) FileUtil.readObject(saveFileName);
        if (null == fileIconTypes) {
            fileIconTypes = new ArrayList<FileIconType>();
            FileIconType bean = new FileIconType("default", "");
            fileIconTypes.add(bean);
        }
    }

    /**
     * Needs onCreate to have set receiveDir; mkdirs also creates missing parent folders and just
     * returns false when the folder already exists.
     */
    private void createReceiveDir() {
        // 打开应用时，检查文件接收目录是否存在，若不存在，新建
        try {
            new File(receiveDir).mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the persisted circle types, and when none are stored seeds six defaults with ids 1 to
     * 6.
     */
    private void loadQuanTypes() {
        String saveFileName = FileUtil.getCachePath(BaseApplication.getInstance(), 0L) + "QUAN_TYPE_FILE_NAME_NEW";
        quanTypeCache = (List<QuanType>) FileUtil.readObject(saveFileName);
        if (null == quanTypeCache) {
            quanTypeCache = new ArrayList<QuanType>();
            QuanType quanTypebean1 = new QuanType(1, "行业", "");
            quanTypeCache.add(quanTypebean1);
            QuanType quanTypebean2 = new QuanType(2, "游戏", "");
            quanTypeCache.add(quanTypebean2);
            QuanType quanTypebean3 = new QuanType(3, "网红", "");
            quanTypeCache.add(quanTypebean3);
            QuanType quanTypebean4 = new QuanType(4, "兴趣", "");
            quanTypeCache.add(quanTypebean4);
            QuanType quanTypebean5 = new QuanType(5, "学术", "");
            quanTypeCache.add(quanTypebean5);
            QuanType quanTypebean6 = new QuanType(6, "教育", "");
            quanTypeCache.add(quanTypebean6);
        }

    }

    /**
     * Registers the application as an event subscriber, then gives subclasses their onAppReady
     * hook.
     */
    private void registerEvents() {
        EventManager.getInstance().register(this);
        onAppReady();
    }

    // 关闭隐藏 API 的警告弹窗
    private void fixHiddenApiWarning() {
        // The result of exemptAll is only logged; the reflective steps below run whatever it
        // returns.
        boolean exempted = APIReflection.exemptAll();
        ToastUtil.info(tag, "APIReflection exempt result: " + exempted);
        try {
            // Each reflective step sits in its own try block, so a failure here is printed and the
            // ActivityThread step still runs.
            Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
                    .setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Fetches the running ActivityThread through its static currentActivityThread method
            // and sets its mHiddenApiWarningShown flag to true, so the platform treats the
            // hidden-API warning as already shown.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentMethod.setAccessible(true);
            Object activityThread = currentMethod.invoke(null);
            Field warningField = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            warningField.setAccessible(true);
            warningField.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every id, logo and name getter below goes through getAccountInfo, so while the field is null
     * each call reads the account file again.
     */
    public long getUserId() {
        return getAccountInfo().getContact().getId();
    }

    /** The signed-in account id, as the IM thread code names it. */
    public long getUid() {
        return getUserId();
    }

    /** The signed-in account id (the account's own contact id). */
    public long getAccountId() {
        return getUserId();
    }

    public long getCurrentAccountId() {
        return getUserId();
    }

    public CloudContact getCurrentUser() {
        return getContact2();
    }

    public String getLogo() {
        return getAccountInfo().getContact().getLogo();
    }

    public String getLogoUrl() {
        return getLogo();
    }

    /**
     * @return 个人真实名字
     */
    public String getRealName() {
        return getAccountInfo().getContact().getRealName();
    }

    /**
     * @return 个人昵称
     */
    public String getNickname() {
        return getAccountInfo().getContact().getName();
    }

    public String getAccountName() {
        return getAccountInfo().getContact().getName();
    }

    public static Context getContext() {
        return instance;
    }

    public Handler getMainHandler() {
        return handler;
    }

    /** True stops a guest (nobody is signed in) from acting on the page. */
    public boolean interceptGuest(Activity activity) {
        // The activity argument is not used; the answer depends only on isLoggedIn.
        return !isLoggedIn();
    }

    /** The current user's permission level in a column (1 to 3 may publish); the application knows it. */
    public int getColumnPermissionLevel(long columnId) {
        // Always 0 in this class.
        return 0;
    }

    /** A message to a room or person failed to send. */
    public void onSendFailed(long groupId, long otherAccountId) {

    }

    /** The time (ms) stamped on a conversation row created before it holds any message. */
    public long getDefaultTime() {
        return System.currentTimeMillis();
    }

    /** True stops the caller from leaving for another page: nobody is signed in. */
    public boolean interceptExit(Context context) {
        return !isLoggedIn();
    }

    /** Opens a module page for a result under requestCode; the application decides which. */
    public void launch(Context context, int requestCode) {
    }

    /**
     * 保存当前登录用户的资料
     */
    public void saveAccountInfo() {
        // Writes the current field as it is, including null.
        saveAccountInfoToFile(accountInfo);
    }

    public AccountInfo getAccountInfo() {
        // The file result is returned but not stored, so the field stays null and later calls read
        // the file again.
        return accountInfo == null ? loadAccountInfo() : accountInfo;
    }


    /**
     * 写入当前账户到本地
     */
    public void saveAccountInfoToFile(AccountInfo accountInfo) {
        // Passes the folder, with its trailing slash, and the file name separately;
        // loadAccountInfo reads the joined path.
        String path = getFilesDir().getPath() + "/";
        FileUtil.writeObject(path, "accountinfo_3", accountInfo);
    }

    /**
     * 从本地读取该用户信息
     */
    public AccountInfo loadAccountInfo() {
        String path = getFilesDir().getPath() + "/";
        AccountInfo account = (AccountInfo) FileUtil.readObject(path + "accountinfo_3");
        if (null == account) {
            // A missing or unreadable file yields a fresh AccountInfo rather than null, so callers
            // can chain getters on the result.
            account = new AccountInfo();
        }
        return account;
    }


    public String getApiCode2() {
        return getAccountInfo().getApiCode();
    }

    public int getAudioChangeFlag2() {
        // Maps the value -1 to 0 and passes any other through: a stored -1 gives 0, a stored 2
        // gives 2.
        return getAccountInfo().getAudioChangeFlag() != -1 ? getAccountInfo().getAudioChangeFlag() : 0;
    }

    /**
     * The type argument is ignored; memory is updated first, then the same object is written to
     * disk on the calling thread.
     */
    public void setAccountInfo(AccountInfo accountInfo, String type) {
        this.accountInfo = accountInfo;
        saveAccountInfoToFile(accountInfo);
    }

    public AldeRio getHome() {
        return home;
    }

    public void setFileIconTypes(final List<FileIconType> fileIconTypes) {
        this.fileIconTypes = fileIconTypes;
        // The write runs on a new thread, so the setter returns before the cache file is updated;
        // the field already holds the new list.
        new Thread() {

            @Override
            public void run() {
                String filePath = "FILE_ICON_TYPE_FILE_NAME";
                FileUtil.writeCache(BaseApplication.getInstance(), filePath, 0, fileIconTypes);
            }

        }.start();
    }

    public void setQuanTypeCache(final List<QuanType> quanTypeCache) {
        this.quanTypeCache = quanTypeCache;
        // Persists under the name loadQuanTypes reads, on a new thread.
        new Thread() {

            @Override
            public void run() {
                FileUtil.writeCache(BaseApplication.getInstance(), "QUAN_TYPE_FILE_NAME_NEW", 0L, quanTypeCache);
            }

        }.start();
    }

    public void setQuanTypes(List<QuanType> quanTypes) {
        this.quanTypes = quanTypes;
    }

    public String getLogo2() {
        return getAccountInfo().getContact().getLogo();
    }

    /**
     * @return 个人名字
     */
    public String getName2() {
        return getAccountInfo().getContact().getName();
    }

    public CloudContact getContact2() {
        return getAccountInfo().getContact();
    }

    /**
     * Compares against getUserId, so it reads the account file while the field is null.
     */
    public boolean isCurrentAccount(long accountId) {
        return getUserId() == accountId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LocationHelper getAppHelper() {
        return appHelper;
    }

    /**
     * Linear, case-insensitive match on each entry's suffix, so "PDF" finds an entry stored as
     * "pdf". With no match, including a null suffix, it returns the first entry's icon, and it
     * returns "" only for an empty list.
     */
    public String getFileIcon(String suffix) {

        for (int i = 0; i < fileIconTypes.size(); i++) {
            if (fileIconTypes.get(i).getSuffix().equalsIgnoreCase(suffix)) {
                return fileIconTypes.get(i).getIcon();
            }
        }

        if (!fileIconTypes.isEmpty()) {

            return fileIconTypes.get(0).getIcon();
        }
        return "";
    }

    @Override
    public void onCreate() {
        // The instance must be set before the setup below, since helpers such as
        // FileUtil.getCachePath are given getInstance().
        super.onCreate();
        long startTime = System.currentTimeMillis();
        instance = this;

        receiveDir = StoragePaths.rootPath + "/file_receive/";
        // the downloads (received files, the download manager) go through FileDownloader
        com.liulishuo.filedownloader.FileDownloader.setup(this);

        // Images that fail to load show this drawable.
        ImageLoader2.PlaceholderConfig config = new ImageLoader2.PlaceholderConfig();
        config.setErrorRes(DrawableRes.app_default_search_logo_false_new);
        ImageLoader2.getInstance().setConfig(config);

        Tracker.init(this);
        Tracker.setDebug(ServerUrls.isDebug);
        // Builds the push logging options and registers them as an adapter with PushClient2.
        PushOptionsBuilder options = PushOptionsBuilder.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag("Sample-app")
                .build();
        PushConfig pushConfig = new PushConfig(options);
        PushClient2.addAdapter(pushConfig);


        // Runs only on API levels 28 and 29: at least P and below R.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            fixHiddenApiWarning();
        }

        int environment = ServerUrls.env;
        // Loaded here so later getAccountInfo calls read memory instead of the file.
        accountInfo = loadAccountInfo();
        // Logs the time spent in onCreate so far, in milliseconds.
        ToastUtil.log(tag, "elapsed time:" + (System.currentTimeMillis() - startTime));
        appHelper = new LocationHelper(this);
    }

    public String decorateUrl(String logo) {
        return logo;
    }

    public synchronized void onDeliveryUpdate(long messageId, String state) {

    }

    public Handler getHandler() {
        return handler;
    }

    public void saveRegId(String regId) {
        SharedPrefUtils.putString(getInstance(), "thirdregid", "regid", regId);
    }

    public void checkRemoteService() {
        // Only for a signed-in user: it starts the push service when RemoteCoreService is not
        // running, otherwise asks for the push connection to be checked. Both calls are empty in
        // this class and get this object's string form as the origin label.
        if (isLoggedIn()) {
            if (!KeyboardUtil.isServiceRunning(this, RemoteCoreService.class.getName())) {
                ToastUtil.log("IPC", "RemoteCoreService没有启动");
                startPushService(this.toString());
            } else {
                ToastUtil.log("IPC", "RemoteCoreService启动，检查Push连接");
                connectPush(this.toString());
            }
        }
    }


    /**
     * Acts only when the registered player's context is this very activity and the player is the
     * library's current one; otherwise the call does nothing.
     */
    public void pauseVideo(Activity act) {
        if (null != videoPlayer) {
            if (videoPlayer.getContext() == act) {
                if (videoPlayer == Jzvd.CURRENT_JZVD)
                    Jzvd.goOnPlayOnPause();
            }
        }
    }

    public void resumeVideo(Activity act) {
        if (null != videoPlayer) {
            if (videoPlayer.getContext() == act) {
                if (videoPlayer == Jzvd.CURRENT_JZVD)
                    Jzvd.goOnPlayOnResume();
            }
        }
    }

    public void releaseVideo(Activity act) {
        if (null != videoPlayer) {
            if (videoPlayer.getContext() == act) {
                if (videoPlayer == Jzvd.CURRENT_JZVD)
                    Jzvd.releaseAllVideos();
            }
        }
    }

    /**
     * loadingDialog is never assigned in this class, so this returns false unless a subclass sets
     * it.
     */
    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public void startPushService(String from) {
    }

    public void connectPush(String from) {
    }

    public void onRequestNotify(Context context, int currentAccountId) {

    }

    public void showNotification(Context context, int total, String name, String message, String setTime) {

    }

    public void onReceiveMessage(long currentAccountId) {

    }

    /**
     * @param relations
     * @param toAccountId
     * @param tailStyle
     */
    public void bindRelation(CusAutoSizeNameAndRelationDegreeView relations, long toAccountId, CusAutoSizeNameAndRelationDegreeView.TailStyle... tailStyle) {

    }


    public void onLogout() {

    }

    /**
     * Stores the account that has just logged in; subclasses run their after-login work next.
     */
    public void onLogin(AccountInfo info, String extra) {
        // The extra string is passed on as the type that setAccountInfo ignores.
        setAccountInfo(info, extra);
    }

    public void init() {

    }

    public void onActivityLeaving(BaseActivity activity) {

    }

    /**
     * Returns true when the application has handled the back key for the activity.
     */
    public boolean handleBackPressed(BaseActivity activity) {
        return false;
    }

    public AldeRio getCurrentHome() {
        return getHome();
    }

    public HttpProxyCacheServer getVideoCache(Context context) {
        return null;
    }

    public int getDefaultCount() {
        return 0;
    }

    public void clearGlobalTasks() {

    }

    public void onFinished(BaseUploadInBackgroundEntity entity) {

    }

    public synchronized int getRelationDegree(long id) {
        return 0;
    }


    /**
     * Accepts only a contact whose account id equals the signed-in id: with user 42, a contact for
     * 42 replaces the stored contact, a contact for 43 is logged and dropped. The memory update is
     * immediate and the file write runs on a background task, unlike updateCloudContact, which
     * writes on the calling thread.
     */
    public void updateContactAsync(final CloudContact cloudContact) {
        if (null != cloudContact && cloudContact.getAccountId() == getUserId()) {
            accountInfo.setContact(cloudContact);
            IntAsyncTask.builder(null)
                    .add(new Task() {

                        @Override
                        public int run() {
                            saveAccountInfoToFile(accountInfo);
                            return 0;
                        }
                    })
                    .execute();
        } else {
            ToastUtil.log("account", "cloudContact contact is invalid!!!");
        }
    }


    public int getRobotFlag() {
        // Reads the field directly with no file fallback and returns 0 while it is null.
        return null == accountInfo ? 0 : accountInfo.getRobotFlag();
    }

    /**
     * 更新云名片并保存到本地
     */
    public void updateCloudContact(final CloudContact cloudContact) {
        if (null != cloudContact && cloudContact.getAccountId() == getUserId()) {
            accountInfo.setContact(cloudContact);
            setAccountInfo(accountInfo, "updateCloudContact");
        } else {
            ToastUtil.log("account", "cloudContact contact is invalid!!!");
        }
    }

    /**
     * registerEvents runs first, so onAppReady runs before the circle types and file icons are
     * loaded.
     */
    public void initData() {

        registerEvents();
        loadQuanTypes();
        loadFileIconTypes();
        createReceiveDir();

        SmartSwipeBack.activityBack(this, new SmartSwipeBack.SwipeBackConsumerFactory() {
            @Override
            public SwipeConsumer createSwipeBackConsumer(final Activity activity) {
                SwipeConfigBuilder builder = new SwipeConfigBuilder();
                builder.setRelativeMoveFactor(0);
                // The edge zone is one eighth of the screen width: 1080 px wide gives a 135 px
                // edge.
                builder.setEdgeSize(KeyboardUtil.getScreenWidth(getInstance()) / 8);
                builder.setEdgeAffinity(true);
                builder.setDisableSwipeOnSettling(true);
                builder.enableDirection(1);
                return builder.addListener(new SwipeListener() {
                    @Override
                    public void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
                        // A completed swipe closes the activity it was built for.
                        if (activity != null)
                            activity.finish();
                    }
                });
            }

        }, new SmartSwipeBack.ActivitySwipeBackFilter() {
            @Override
            public boolean onFilter(Activity activity) {
                // BaseActivity pages follow their isTransitionEnabled flag; any other activity
                // always gets swipe-back.
                return (activity instanceof BaseActivity) ? ((BaseActivity) activity).isTransitionEnabled() : true;
            }
        });
    }

    public void onAppExit() {

    }

    /**
     * Sets up the login state once the main screen is open for a logged-in user.
     */
    public void initLoginState() {
    }

    public boolean showInviteCodeDialog(final Context context) {
        // Returns true when it showed the dialog and false otherwise; with this class's
        // checkInviteCode, which returns true, no dialog is shown and the result is false.
        boolean isCanNext = checkInviteCode();
        if (!isCanNext) {
            new EditDialog.DialogBuilder(context).
                    setTitle("你还没有填写邀请码").
                    setMessage("填写邀请码后，才可以使用全部功能").
                    setOkTextColor(ColorRes.blackzi).
                    setOkButton("填写邀请码",
                            new EditDialog.DialogBuilder.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, View view) {
                                    // The context is checked when the button is tapped, not when
                                    // the dialog is built.
                                    if (context == null) {
                                        ToastUtil.log(tag, "context is null !!!");
                                        return;
                                    }
                                    try {
                                        // Any exception while starting the activity, such as no
                                        // activity handling the intent, is logged instead of
                                        // thrown.
                                        Intent intent = new Intent("com.calnonia.action.view");
                                        Uri content_url = Uri.parse("lianxi_ismpbc://invitate/detail");
                                        intent.setData(content_url);
                                        intent.putExtra("flag", "noLoginDlg");
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        ToastUtil.log(tag, "getIntentTochat(). occur exception: " + e.getMessage());
                                    }
                                }

                            }).
                    setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view) {
                        }
                    }).
                    create().show();
            return true;
        }
        return false;
    }


    public boolean checkInviteCode() {
        // 读取邀请码，但检查结果不影响返回值，始终放行
        String inviteCode = SharedPrefUtils.getString(getBaseContext(), "CODE_NAME", "INVITATION_CODE");
        StringUtil.isNull(inviteCode);
        return true;
    }

    public void clearAccount() {
        // Writing null means the next loadAccountInfo finds no account and returns a fresh
        // AccountInfo; the field is replaced right away, so isLoggedIn reads the new object.
        saveAccountInfoToFile(null);
        accountInfo = new AccountInfo();
    }

    public List<QuanType> getQuanTypes() {
        return quanTypes;
    }

    public List<QuanType> getQuanTypeCache() {
        return quanTypeCache;
    }

    public boolean isLoggedIn() {
        // A user id of 0 or below counts as a guest.
        return (getUserId() > 0);
    }

    public void dismissLoading() {
        // Does nothing when no dialog was ever assigned.
        if (loadingDialog == null) return;
        loadingDialog.dismiss();
    }

    public String getLocationName() {
        return locationName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }


    public boolean shouldSkipActivity(Activity activity) {
        return false;
    }

    public boolean checkUserInfo(Context context) {
        return false;
    }

    /**
     * Only one player is tracked; setting another replaces the one the video calls check.
     */
    public void setVideoPlayer(JzvdStd videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public Bitmap createPlaceholder(int w, int h) {
        return null;
    }


    public Class getMainClass() {
        return null;
    }

    public com.danikula.videocache.HttpProxyCacheServer getVideoProxy(Context context) {
        return null;
    }

    @Deprecated
    public long getLastUpdateTime() {
        return 0L;
    }

    public void onTextStyle(TextView textView, int start, float line_spacing, float offset_spacing, int radius) {
    }

    public CharSequence formatText(CharSequence text, String mApiCode, int i) {
        // Returns an empty string whatever the text.
        return "";
    }

    public int getUnreadCount() {
        return 0;
    }

    public int getMessageCount() {
        return 0;
    }

    public void onRecordUpdate(long recordId1, long recordId2, long owner, long time) {

    }

    public void onRecordCreate(long time, long ownerId, long id, long recordId) {

    }

    public void onRecordDelete(long time, long ownerId, long id, long recordId) {

    }

    public void onCacheCleared() {

    }

    public void onNetworkChanged() {

    }

    public void onMemberAdded(long roomId, long accountId) {

    }

    public void onMemberRemoved(long roomId) {

    }

    public void onRefresh() {

    }

    public void onContactChanged(Activity activity, CloudContact contact, boolean selected) {

    }

    public void onSyncStart() {

    }

    public void onProgress(long imageUrl, long progress) {

    }

    public void onUploadFinished(BaseUploadInBackgroundEntity lxBgUploadEntity) {

    }

    public void onUploadUpdate(BaseUploadInBackgroundEntity lxBgUploadEntity) {

    }

    public synchronized int getPageCount(long mainDraftId) {
        // Always 5 in this class, for any draft id.
        return 5;
    }

    public void onRoomChanged(long mRoomId) {

    }

    public Object resolveObject(Object obj) {
        return null;
    }

    public void onScanResult(Activity context, Result result, final int limitType, boolean isPressCheckBox) {

    }

    public void onViewAttached(View decorView) {

    }


    public void onViewSwap(View coverView, int matchParent, View cover_view) {

    }

    public void onContactUpdated(CloudContact contact) {

    }

    public void onStatusChanged(long contactId, int status) {

    }

    public void onItemClick(View view, long timelineId) {
    }

    public void onTimeTick(long unSeenTimeTick) {

    }
}
