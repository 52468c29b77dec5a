/*
 * Acts as the app's Application object. It binds to RemoteCoreService through the IPushService
 * binder and routes each pushed command to the matching controller. After login it loads the
 * friend, follow and official channel lists and warms up per-account caches. It stores per-home
 * title states and appointment and channel type lists as JSON strings in SharedPreferences.
 * onCreate sets the static instance and, in the main process only, starts the message queue
 * thread. initData and onLogin both run initAfterLogin. startPushService binds, and
 * onServiceConnected registers the receive callback. Screen-off and background signals unbind the
 * service again.
 */
package com.calnonia.ismpbc.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.zxing.Result;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.http.HttpKeys;
import com.calnonia.core.model.AccountInfo;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.BaseUploadInBackgroundEntity;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.protocol.pushserver.IPushService;
import com.calnonia.core.service.RemoteCoreService;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.activity.FaceChatCameraActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.controller.LoginController;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.controller.ReplyMeController;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.MessageCache;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.login.PreLogin;
import com.calnonia.ismpbc.model.MessageCounter;
import com.calnonia.ismpbc.model.NotificationHelper;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.room.notification.NotificationManager2;
import com.calnonia.ismpbc.service.core.BaseCommonReceiver;
import com.calnonia.ismpbc.util.AppointmentCache;
import com.calnonia.ismpbc.util.AppointmentMsgController;
import com.calnonia.ismpbc.util.DownloadedFilesPathController;
import com.calnonia.ismpbc.util.DynamicLogoManager;
import com.calnonia.ismpbc.util.EntityCacheController;
import app.sync.TaskQueue;
import com.calnonia.ismpbc.util.LoginUtil;
import com.calnonia.ismpbc.util.GroupController;
import com.calnonia.ismpbc.util.ReplyMeForVideoFeedController;
import com.calnonia.ismpbc.util.UploadInBackgroundController;
import com.calnonia.ismpbc.util.AldeRioCache;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.AddIntimateFriendDialog;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMForDisplay;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.qrcode.QrCodeHelper;
import com.calnonia.util.AppPreloader;
import com.calnonia.util.ChatHistoryManager;
import com.calnonia.util.DeviceUtil;
import com.calnonia.util.FaceConversionUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardDetector;
import com.calnonia.util.RequestBuilderFactory;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;

import app.account2.AccountApi;
import app.account.BaseApplication;
import app.config.ChannelConfig;
import im.message.ImMessageManager;
import im.message.QuanPushDispatcher;
import interaction.InteractiveActivity;
import app.ipc.ReceiveMessageCallback;
import com.calnonia.util.ToastUtil;
import app.upload.JsonQueueThread;
import settings.ChatSettings;
import app.sync.ContactCache;
import video.VideoCacheNameGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned in the static initializer at the bottom of the class; static initialization
     * finishes before any instance exists, so ipcTag below can read it during construction.
     */
    private static final String TAG;

    /**
     * A Handler built without a Looper uses the constructing thread's looper, which for an
     * Application is the main thread, so the delayed retries posted here run on the main thread.
     */
    private Handler mainHandler = new Handler();
    private final String ipcTag = "IPC-" + GroupApplication.TAG;
    /**
     * Non-null only while the forced-logout dialog is showing; onForcedLogout checks it to avoid
     * stacking dialogs, and the dismiss listener clears it.
     */
    private EditDialog kickOutDialog;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; saveRegId, connectPush and
     * unbindIpcService check it for null, so their calls are skipped while the service is not
     * bound.
     */
    private IPushService pushService = null;
    /**
     * Created lazily by getVideoCache and then reused for the life of the process.
     */
    private HttpProxyCacheServer proxyCache;


    /**
     * The same connection instance is passed to bindService in startPushService and to
     * unbindService in unbindIpcService, and the platform requires that match for the unbind to
     * succeed.
     */
    private ServiceConnection ipcConnection = new ServiceConnection() {
        // Kept so that onServiceDisconnected can unregister the exact callback object that was
        // registered.
        private ReceiveMessageCallback callback = null;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {//在创建服务成功后调用，其中IBinder参数为服务通讯的中介类
            ToastUtil.info(ipcTag, "IPC name:" + name + ";service:" + service.toString());
            // asInterface wraps the raw binder in the IPushService proxy; every later remote call
            // goes through this reference.
            pushService = IPushService.Stub.asInterface(service);

            try {
                // A new callback is created on each connection, and the previous one is replaced
                // without being unregistered here.
                callback = new ReceiveMessageCallback(getApplicationContext());
                boolean isReg = pushService.registerCallback(callback);
                ToastUtil.info(ipcTag, "IPC mService:" + (pushService != null) + ";callback:" + (callback != null) + ";isReg:" + isReg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {//在服务异常销毁后调用，若成功执行onUnbind()方法是不会调用的
            try {
                ToastUtil.info(ipcTag, "onServiceDisconnected----------");
                // The callback is unregistered before both references are cleared; if the binder
                // is already dead, the call throws and the catch blocks below rebind instead.
                boolean isUnreg = pushService.unregisterCallback(callback);
                callback = null;
                pushService = null;
                ToastUtil.info(ipcTag, "onServiceDisconnected:" + name.getClassName() + ";isUnreg:" + isUnreg);
            } catch (DeadObjectException e) {
                ToastUtil.error(ipcTag, "DeadObjectException---------" + e.getMessage());
                startPushService("onServiceDisconnected.DeadObjectException");
            } catch (RemoteException e) {
                ToastUtil.error(ipcTag, "RemoteException---------" + e.getMessage());
                // Only messages that StringUtil.isRemoteError accepts trigger a rebind; other
                // remote errors are just logged.
                if (StringUtil.isRemoteError(e.getMessage())) {
                    startPushService("onServiceDisconnected.RemoteException");
                }
                e.printStackTrace();
            } catch (Exception e) {
                ToastUtil.error(ipcTag, "Exception---------" + e.getMessage());
            }
        }
    };

    /**
     * A new callback is built for every request. onSuccess turns each entry of the response's
     * "list" array into a CloudContact marked as followed, collects them by account id, and
     * persists them off the main thread.
     */
    private RoomApi.JsonCallback createFriendListCallback() {
        return new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object param, JSONObject result) {
                HashMap<Long, BaseContact> localFriendList = new HashMap<>();
                // 接口返回数据
                JSONArray list = JsonUtil.getValue(result, "list", JSONArray.class);
                HashMap<Long, CloudContact> friend = new HashMap<>();
                if (list.length() >= 0) {
                    // These arrays stay aligned with the positions in the response. An entry that
                    // fails to parse keeps slot i with id 0 and remark "", so with 3 entries where
                    // the second is bad, updateRemarks gets ids {a, 0, c}.
                    long[] accountIds = new long[list.length()];
                    String[] oriRemarks = new String[list.length()];
                    for (int i = 0; i < list.length(); i++) {
                        try {
                            CloudContact person = CloudContact.toCloudContact(list.optJSONObject(i));
                            person.setConcern(true);
                            BaseContact contact = new Contact(person, null);
                            localFriendList.put(contact.getAccountId(), contact);
                            friend.put(contact.getAccountId(), person);
                            accountIds[i] = person.getAccountId();
                            oriRemarks[i] = person.getOriRemark();
                        } catch (Exception e) {
                            accountIds[i] = 0;
                            oriRemarks[i] = "";
                            e.printStackTrace();
                        }
                    }
                    ChatHistoryManager.getInstance().updateRemarks(accountIds, oriRemarks);
                }
                // Saving runs on a background thread. friendListLoaded is set and the two EventBus
                // events are posted only after saveFriendMap returns, so subscribers see the saved
                // map.
                new Thread() {
                    @Override
                    public void run() {
                        ContactHelper.saveFriendMap(GroupApplication.getInstance2(), friend);
                        friendListLoaded = true;
                        EventBus.getDefault().post("com.calnonia.action.ACTION_CHECK_NEED_SHOW_ADD_FRIEND_GUIDE");
                        Intent intent = new Intent("com.calnonia.action.ACTION_FRIEND_LIST_NEED_UPDATE");
                        EventBus.getDefault().post(intent);
                    }
                }.start();
            }

            @Override
            public void onFailure(Object param, String errorMsg) {
                // While a user is logged in, a failure retries the whole friend and follow refresh
                // every 5 seconds until one friend request succeeds.
                if (BaseApplication.getInstance().getUserId() > 0) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshFriendAndFollowData();
                        }
                    }, 5000);
                } else {
                    // Passing null removes every pending runnable on mainHandler, and that
                    // includes any official channel list retries queued by
                    // loadOfficialChannelList.
                    mainHandler.removeCallbacksAndMessages(null);
                }
            }
        };
    }

    /**
     * Becomes true once the friend map from the first successful response has been saved.
     */
    private boolean friendListLoaded;


    /**
     * Parses the follow list the same way as the friend list, but a failure is ignored and nothing
     * is retried.
     */
    private RoomApi.JsonCallback createMyFollowCallback() {
        return new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object param, JSONObject result) {
                HashMap<Long, BaseContact> localFollowList = new HashMap<>();
                HashMap<Long, CloudContact> followMap = new HashMap();
                // 接口返回数据
                JSONArray list = JsonUtil.getValue(result, "list", JSONArray.class);
                if (list.length() >= 0) {
                    for (int i = 0; i < list.length(); i++) {
                        try {
                            CloudContact person = CloudContact.toCloudContact(list.optJSONObject(i));
                            person.setConcern(true);
                            BaseContact contact = new Contact(person, null);
                            localFollowList.put(contact.getAccountId(), contact);
                            followMap.put(contact.getAccountId(), person);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Counts every entry in the response, including entries that failed to parse. With
                // 10 entries and 1 bad one, 10 is stored as the follow count but only 9 contacts
                // are saved.
                int followNum = list.length();
                SharedPrefUtils.putIntPref(BaseApplication.getInstance(), "GroupCloudContactsTabFragment_SP_MY_FOLLOW_NUM", "KEY_MY_FOLLOW_NUM", followNum);
                EventBus.getDefault().post(new Intent("GroupCloudContactsTabFragment_EVENT_UPDATE_FOLLOW_NUM"));
                new Thread() {
                    @Override
                    public void run() {
                        ContactHelper.saveFollowMap(GroupApplication.getInstance2(), getUserId(), followMap);
                        Intent intent = new Intent("com.calnonia.action.ACTION_FRIEND_LIST_NEED_UPDATE");
                        EventBus.getDefault().post(intent);
                    }
                }.start();
            }

            @Override
            public void onFailure(Object param, String errorMsg) {
            }
        };
    }

    /**
     * 切到后台时用于判断是否断开IPC连接的状态
     */
    private boolean openRecentlyList = false;
    /**
     * Set when an activity saves its instance state. disconnectOnBackground unbinds only when this
     * and openRecentlyList are both true, and onActivityResumed clears both.
     */
    private boolean resRecovery = false;

    /**
     * Does nothing until accountInfo, inherited from BaseApplication, is set. Otherwise it reloads
     * contacts and posts EventMessage 3000003 to subscribers.
     */
    private void refreshCloudStatus() {
        if (accountInfo == null) {
            return;
        }
        GroupController.loadContacts(this);
        EventBus.getDefault().post(new EventMessage(3000003));
    }

    @Override
    public HttpProxyCacheServer getVideoCache(Context context) {
        // The cache is read from and stored on the application obtained from the context, not on
        // this, so every caller shares one server per process.
        HttpProxyCacheServer proxyCache = ((GroupApplication) context.getApplicationContext()).proxyCache;
        if (proxyCache == null) {
            proxyCache = ((GroupApplication) context.getApplicationContext()).createProxyCache();
            ((GroupApplication) context.getApplicationContext()).proxyCache = proxyCache;
        }
        return proxyCache;
    }

    private HttpProxyCacheServer createProxyCache() {
        // The size limit is 1024 * 1024 * 1024 bytes (1,073,741,824, or 1 GiB), which still fits
        // in an int. VideoCacheNameGenerator decides the cache file names.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)
                .fileNameGenerator(new VideoCacheNameGenerator())
                .build();
    }

    @Override
    protected void onAppReady() {


    }

    @Override
    public Class getMainClass() {
        return PreLogin.class;
    }

    @Override
    public void initData() {
        // The superclass runs first, then the per-account setup, then the common receiver
        // registration. Each call registers a new BaseCommonReceiver for the five listed actions.
        super.initData();
        initAfterLogin();

        //注册公共接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HttpKeys.ACTION_REQUEST_ERROR);
        intentFilter.addAction(HttpKeys.ACTION_SERVER_NOTICE);
        intentFilter.addAction("com.calnonia.help.location.updata.again");
        intentFilter.addAction("com.calnonia.action.check.update.lxhelp");
        intentFilter.addAction("com.calnonia.action.upgrade.client");

        BaseCommonReceiver commonReceiver = new BaseCommonReceiver();
        this.registerReceiver(commonReceiver, intentFilter);
    }

    @Override
    public void onLogin(AccountInfo info, String extra) {
        super.onLogin(info, extra);
        // Runs the same per-account setup as initData, this time for the account that just logged
        // in.
        initAfterLogin();
    }

    @Override
    public void startPushService(String from) {

        // The intent names the service class explicitly, and its action is set to the interface's
        // class name.
        Intent intent = new Intent(this.getApplicationContext(), RemoteCoreService.class);
        intent.setAction(IPushService.class.getName());

        // The three flags are distinct single bits, so adding them gives the same value as OR-ing
        // them. BIND_AUTO_CREATE creates the service if it is not already running.
        boolean isBind = getApplicationContext().bindService(intent, ipcConnection, Context.BIND_AUTO_CREATE + Context.BIND_NOT_FOREGROUND + Context.BIND_ABOVE_CLIENT);
        ToastUtil.info(ipcTag, "from:" + from + ";IPC isBind:" + isBind + ";intent:" + intent.getPackage() + ";" + intent.getAction());
    }

    /**
     * 保存push服务分配的regId
     */
    @Override
    public void saveRegId(String regId) {
        // The superclass keeps its own copy first; the id reaches the push service only while it
        // is bound, and a RemoteException is only logged.
        super.saveRegId(regId);
        try {
            if (pushService != null) pushService.saveRegId(regId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接推送
     *
     * @param from
     */
    @Override
    public void connectPush(String from) {
        try {
            // Does nothing while the service is unbound; `from` is passed through to the service
            // unchanged.
            if (pushService != null) pushService.connectPush(from);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unbindIpcService() {
        // Runs on a separate thread because of the sleep. It asks the service to disconnect, waits
        // 300 ms, then unbinds. unbindService throws IllegalArgumentException when the connection
        // is not bound, and the catch swallows it.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (pushService != null) pushService.disconnect("GroupApplication");
                    Thread.sleep(300);
                    getApplicationContext().unbindService(ipcConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns true when the action was blocked. That happens when the stored relation degree is 0
     * or less and type is not 1, and a join dialog is shown. For example, a stored state of "0"
     * blocks, while a missing entry defaults to 5 and lets the action through.
     */
    public boolean checkJoinGroupBeforeInteract(Context ctx, long homeId, int type) {
        int relationDegree = getRelationDegree(homeId);
        if (relationDegree <= 0 && type != 1) {
            EditDialog.DialogBuilder builder = new EditDialog.DialogBuilder(ctx);
            // The positive button sends a follow request for homeId through
            // HomeFollowDialogListener; the negative button's listener has an empty body.
            builder.setPositiveButton("关注", new HomeFollowDialogListener(this, homeId))
                    .setNegativeButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view) {

                        }
                    });
            builder.setMessage("加入圈子才可以参与互动。");
            EditDialog dialog = builder.create();
            dialog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A plain holder: setPendingUri stores the value, getPendingUri returns it, and nothing here
     * clears it.
     */
    private Uri pendingUri;

    public void setPendingUri(Uri pendingUri) {
        this.pendingUri = pendingUri;
    }

    public Uri getPendingUri() {
        return this.pendingUri;
    }

    @Override
    public synchronized void onDeliveryUpdate(long homeId, String titleState) {
        // Title states live as one JSON object in the "key_title" string, keyed by the home id
        // written as text, for example {"12":"0"}.
        SharedPreferences mTitleSharedPreference = getSharedPreferences(
                "sp_quan_my_title", Context.MODE_PRIVATE);
        String myHomesSt = mTitleSharedPreference.getString(
                "key_title", "{}");
        JSONObject myTitleJson = null;
        try {
            myTitleJson = new JSONObject(myHomesSt);
            // "5" removes the entry instead of storing it. getHomeTitleState returns "5" for a
            // missing key, so both read back the same.
            if ("5".equals(titleState)) {
                myTitleJson.remove(homeId + "");
            } else {
                myTitleJson.putOpt(homeId + "", titleState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // myTitleJson is null only when the stored string could not be parsed. In that case
        // nothing is written, so the corrupt value stays in place.
        if (myTitleJson == null) return;
        SharedPreferences.Editor titleEditor = mTitleSharedPreference.edit();
        titleEditor.putString("key_title", myTitleJson.toString());
        // commit writes synchronously. This method and getHomeTitleState are both synchronized on
        // the application, so a read never runs while an update is in progress.
        titleEditor.commit();
    }

    @Override
    public void onRefresh() {
        getMessageCounter().clearAll(this);
    }

    /**
     * Both requests start together and their callbacks run independently. A failed friend request
     * schedules a retry of both requests, but a failed follow request does not.
     */
    public void refreshFriendAndFollowData() {
        // 关注列表
        ContactHelper.requestFollowList(getInstance2(), getUserId(), createMyFollowCallback());
        // 好友列表
        ContactHelper.requestFriendList(createFriendListCallback());
    }

    /**
     * Any negative "code" in the command JSON forces a logout before anything else is parsed.
     * Commands 61000 and 61010 are sorted by messageType: 1 routes an IM notification by its im
     * type, 2 goes to QuanPushDispatcher, and 3 is queued on messageThread. Command 62000 forces a
     * logout.
     */
    public void handleReceivedMessage(String message, String commandJsonStr) {
        try {
            ToastUtil.debug(TAG, "onReceiveMessage:" + message + "; commandJsonStr:" + commandJsonStr);
            int code = JsonUtil.parseValue(commandJsonStr, "code", Integer.class);
            if (code < 0) {
                GroupApplication.getInstance2().onForcedLogout();
                return;
            }
            JSONObject jsonObj = new JSONObject(message);
            JSONObject commandJson = new JSONObject(commandJsonStr);
            int commandId = jsonObj.optInt("commandId");
            switch (commandId) {
                case 61000:
                case 61010:
                    String messageJson = commandJson.optString("message");
                    JSONObject messageJsonObject = new JSONObject(messageJson);
                    int messageType = messageJsonObject.optInt("messageType");
                    ToastUtil.debug(TAG, "messageType:" + messageType);
                    // The notification manager is set up for the current account so that
                    // isSilenced is checked against that user's settings.
                    NotificationManager2 notificationManager = NotificationManager2.initForAccount(this, getUserId());
                    if (messageType == 1) {
                        JSONObject imObject = messageJsonObject.optJSONObject("im");
                        int type = imObject.optInt("type");
                        // The else-if chain is checked in order. A type in this group of three, or
                        // a silenced type, therefore never reaches the reply, assistant or
                        // appointment handlers.
                        if (type == 310002 || type == 310003 || type == 310001) {
                            JsonUtil.parseValue(messageJson, "praisetype", Integer.class);
                        } else if (notificationManager.isSilenced(type)) {
                        } else if (ReplyMeController.isNotifyType(type)
                                || ReplyMeForVideoFeedController.isReplyNodeType(type)
                                || AppointmentCache.isValidType(type)) {
                            int mtype = 0;
                            // mtype comes from extJson.feed.mtype and stays 0 when either object
                            // is missing.
                            if (imObject.has("extJson") && imObject.optJSONObject("extJson").has("feed")) {
                                mtype = imObject.optJSONObject("extJson").optJSONObject("feed").optInt("mtype");
                            }
                            // mtype 2 or 3 sends the notification to AppointmentCache only.
                            // Otherwise both reply checks run on their own, so a type accepted by
                            // both controllers is handled by both.
                            if (mtype == 2 || mtype == 3) {
                                AppointmentCache.getInstance().applyReplyJson(imObject);
                            } else {
                                if (ReplyMeController.isNotifyType(type)) {
                                    ReplyMeController.getInstance().onNewNotification(imObject);
                                }
                                if (ReplyMeForVideoFeedController.isReplyNodeType(type)) {
                                    ReplyMeForVideoFeedController.getInstance().handleIncomingNotification(imObject);
                                }
                            }
                        } else if (QuanAssistantController.isAssistantType(type)) {
                            QuanAssistantController.getInstanceForUser(BaseApplication.getInstance().getUserId()).handleNotification(imObject);
                        } else if (AppointmentMsgController.isAppointmentType(type)) {
                            // appType comes from extJson.appointment. 10003 goes to
                            // onAppointmentReceived and 10002 to onAppointmentSent; any other
                            // value, including the default 0, is dropped.
                            long appType = 0;
                            if (imObject.has("extJson") && imObject.optJSONObject("extJson").has("appointment")) {
                                appType = imObject.optJSONObject("extJson").optJSONObject("appointment").optLong("appType");
                            }
                            if (appType == 10003) {
                                AppointmentMsgController.getInstance().onAppointmentReceived(imObject);
                            }
                            if (appType == 10002) {
                                AppointmentMsgController.getInstance().onAppointmentSent(imObject);
                            }

                        } else {
                            // Any im type not matched above ends up in the assistant's
                            // handleOtherNotification for the current user.
                            QuanAssistantController.getInstanceForUser(BaseApplication.getInstance().getUserId()).handleOtherNotification(imObject);
                        }
                    } else if (messageType == 2) {
                        QuanPushDispatcher pushDispatcher = new QuanPushDispatcher(this);
                        pushDispatcher.dispatch(messageJsonObject);
                    } else if (messageType == 3) {
                        // The field is copied to a local variable before use. It is null in
                        // processes other than the main one, because onCreate starts the thread
                        // only there, so the message is dropped in those processes.
                        JsonQueueThread queueThread = messageThread;
                        if (queueThread != null) {
                            queueThread.enqueue(commandJson);
                        }
                    }
                    break;
                case 62000:
                    commandJson.optString("errorMsg");
                    onForcedLogout();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Created and started once in onCreate, in the main process only.
     */
    private JsonQueueThread messageThread;

    /**
     * Only command 61010 is handled. Items are parsed one at a time, and a parse error stops the
     * loop at that item.
     */
    public void handleReceivedMessageArray(final String message, final ArrayList<String> commandJsonList, final String from) {
        try {
            JSONObject jsonObj = new JSONObject(message);
            int commandId = jsonObj.optInt("commandId");
            ToastUtil.debug(TAG, "handlerReceiverMessageArray:" + message + ";\ttype:" + from);
            switch (commandId) {
                case 61010:
                    if (commandJsonList != null && commandJsonList.size() > 0) {
                        List<JSONObject> imList = new ArrayList<>();
                        for (int z = 0; z < commandJsonList.size(); z++) {
                            String commandJsonStr = commandJsonList.get(z);
                            imList.add(new JSONObject(commandJsonStr));
                            // With a "1_" or "2_" prefix, each item is also handled on its own
                            // through handleReceivedMessage. A "3_" prefix instead passes all
                            // parsed items to ImMessageManager in one batch after the loop.
                            if (from.startsWith("1_") || from.startsWith("2_")) {
                                handleReceivedMessage(message, commandJsonStr);
                            }
                        }
                        if (from.startsWith("3_"))
                            ImMessageManager.getInstance().onMessageBatch(imList);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(final View view, long contactId) {
        WidgetUtil.checkShiningView(view, contactId);
    }

    @Override
    public void onScanResult(Activity activity, Result result, int type, boolean exists) {
        QrCodeHelper.getInstance().handleScanResult(activity, result, type, exists);
    }

    @Override
    public int getDefaultCount() {
        // Negative unread counts are clamped to 0. When no messages are unread but notices are, -1
        // is returned: unread 0 with 3 notices gives -1, and unread 4 gives 4.
        int count = MainActivity.unreadCount;
        count = Math.max(count, 0);
        if (count == 0) {
            count = MainActivity.unreadNoticeCount > 0 ? -1 : 0;
        }
        return count;
    }

    /**
     * Logs out, selects home tab 3, announces the logout, and finishes every activity above
     * MainActivity. The dialog is posted to the handler so that it is built after those steps, on
     * whatever activity is then on top.
     */
    public void onForcedLogout() {
        LoginUtil.logout2(BaseApplication.getInstance());
        WidgetUtil.selectHomeTab(3);
        EventBus.getDefault().post(new Intent("com.calnonia.action.logout.success"));
        ActivityStack.getInstance().finishAbove(MainActivity.class.getName());
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity mContext = ActivityStack.getInstance().top();
                if (mContext == null) return;
                String errorMsg = "你的账号已经在其他设备登录，已从本设备下线，请确认账号安全。";
                // Guards against a second dialog when several logout commands arrive before the
                // first dialog is dismissed.
                if (kickOutDialog != null) return;
                kickOutDialog = new EditDialog.DialogBuilder(mContext)
                        .setMessage(errorMsg)
                        .setCancelable(true).create();
                kickOutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        kickOutDialog = null;
                    }
                });
                kickOutDialog.show();
            }
        });
    }

    @Override
    public Object resolveObject(Object source) {
        IMForDisplay im = new IMForDisplay();
        RequestBuilderFactory.copyProperties(source, im);
        im.setInsertToDb(((IM) source).isInsertToDb());
        im.setStrangerChat(((IM) source).isStrangerChat());
        im.setWatchRoomIM(((IM) source).isWatchRoomIM());
        im.setForceUpdateShowFlagNew(((IM) source).isForceUpdateShowFlagNew());
        im.setSendToNet(((IM) source).isSendToNet());
        im.setSendExtJson(((IM) source).isSendExtJson());
        return im;
    }

    @Override
    public void onContactUpdated(CloudContact contact) {
        ActivityNavigator.openPersonPage(ActivityStack.getInstance().top(), contact.getAccountId());
    }

    @Override
    public void onSyncStart() {
        WidgetUtil.resetShining();
    }

    @Override
    public void onReceiveMessage(long id) {
        WidgetUtil.setShiningId(id);
    }

    @Override
    public boolean shouldSkipActivity(Activity activity) {
        return WidgetUtil.handleBackForAttitudePopup(activity);
    }

    @Override
    public void onCacheCleared() {
        WidgetUtil.resetScreenBrightness();
    }

    @Override
    public int getUnreadCount() {
        return getMessageCounter().getMsgTotalCount(this);
    }

    @Override
    public void onContactChanged(Activity activity, CloudContact contact, boolean forceShare) {
        WidgetUtil.openRelationDegree(activity, contact, forceShare);
    }

    @Override
    public void onNetworkChanged() {
        new NotificationHelper().cancelCommonNotifications(this);
    }

    @Override
    public void clearGlobalTasks() {
        TaskQueue.getInstance().clear();
    }

    @Override
    public void initLoginState() {
        LoginController.getInstance().init(this);
    }

    @Override
    public void onObjectChanged(Object input) {
        // Display objects are cached as they are; any other input is converted through
        // resolveObject first, so it must be an IM.
        if (input instanceof IMForDisplay) {
            MessageCache.getInstance().addNewMessage((IMForDisplay) input);
        } else {
            IMForDisplay im = (IMForDisplay) resolveObject(input);
            MessageCache.getInstance().addNewMessage(im);
        }
    }

    @Override
    public void onObjectEvent(Object input) {
        IM event = (IM) input;
        // The sender name is rewritten only for group messages. Privacy 6 uses the current user's
        // member nickname from AldeRioController. Otherwise the cached AldeRioInfo is used,
        // falling back to the user's own name when that group is not cached.
        if (event.getImGroupId() > 0) {
            String name;
            if (event.getPrivacy() == 6) {
                name = AldeRioController.getInstance()
                        .getMemberNickname(event.getImGroupId(), BaseApplication.getInstance().getUserId());
                event.setFromAccountName(name);
            } else {
                AldeRioInfo group = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, event.getImGroupId());
                if (group == null) {
                    name = BaseApplication.getInstance().getName2();
                } else {
                    name = AldeRioController.getInstance().getMemberNicknameIn(group, BaseApplication.getInstance().getUserId());
                }
            }
            // Overwrites the value set above whenever the lookup returned an empty name, so the
            // name is never left blank.
            event.setFromAccountName(TextUtils.isEmpty(name) ? BaseApplication.getInstance().getName2() : name);
        }
        // The cache updates run in this order for every event, whether or not the message belongs
        // to a group.
        MessageCache.getInstance().markRead(event);
        MessageCache.getInstance().reorderAfter(event);
        AldeRioCache.getInstance().handleNewIm(event, false, true, true);
    }

    @Override
    public void onTextEvent(String key, String value) {
        DownloadedFilesPathController.getInstance().updateDownloadedFile(key, value);
    }

    @Override
    public void onBatchSelect(ArrayList ids, long start, long end, long id, int tag) {
        MessageCache.getInstance().removeMessages(ids, start, end, id);
    }

    @Override
    public void onMemberRemoved(long id) {
        MessageCache.getInstance().removeMessageByImId(id);
    }

    @Override
    public void onTimeTick(long timestamp) {
        MessageCache.getInstance().removeMessageById(timestamp);
    }

    @Override
    public void onMemberAdded(long value, long time) {
        MessageCache.getInstance().notifyRefresh(value, time);
    }

    @Override
    public void onStatusChanged(long value, int status) {
        MessageCache.getInstance().removeSession(value);
    }

    @Override
    public void onRecordCreate(long time, long id, long value, long tag) {
        MessageCache.getInstance().replaceByIdAsync(time, id, value, tag);
    }

    @Override
    public void onRecordDelete(long time, long id, long value, long tag) {
        MessageCache.getInstance().replaceByImId(time, id, value, tag);
    }

    @Override
    public void onProgress(long value, long time) {
        MessageCache.getInstance().clearGroupSession(value, time);
    }

    @Override
    public void onUploadUpdate(BaseUploadInBackgroundEntity entity) {
        UploadInBackgroundController.getInstance().ignoreUid(entity.getUidLong());
    }

    @Override
    public void onFinished(BaseUploadInBackgroundEntity entity) {
        UploadInBackgroundController.getInstance().enqueue(entity);
    }

    @Override
    public void showNotification(Context context, int title, String content, String tag, String extra) {
        ActivityNavigator.openImageEdit(context, title, content, tag, extra);
    }

    @Override
    public void onRequestNotify(Context context, int id) {
        ActivityNavigator.openVideoRecorder(context, 1080, 960, id);
    }

    @Override
    public void onRoomChanged(long roomId) {
        ActivityNavigator.openPersonPage(ActivityStack.getInstance().top(), roomId);
    }

    @Override
    public void onRecordUpdate(long imId, long peerAccountId, long imGroupId, long topicId) {
        MessageCache.getInstance().replaceByImIdAsync(imId, peerAccountId, imGroupId, topicId);
    }

    @Override
    public CharSequence formatText(CharSequence text, String key, int color) {
        return WidgetUtil.highlightKeyword(text, key, color);
    }

    @Override
    public void bindRelation(final CusAutoSizeNameAndRelationDegreeView view, long id, CusAutoSizeNameAndRelationDegreeView.TailStyle... style) {
        // An id of 0 sends no request. On load, both the view and its attached logo view, if any,
        // are bound. onNotCached and onError leave the view unchanged.
        if (id == 0) {
            return;
        }
        EntityCacheController.switchAccountCache().fetchModelFromServer(CloudContact.class, id, true, new EntityCacheController.AbsCacheCallback<CloudContact>() {
            @Override
            public void onLoaded(CloudContact person, boolean fromCache, JSONObject jsonObject) {
                view.bindContactWithoutRequest(person);
                if (view.getBindCusPersonLogoView() != null) {
                    view.getBindCusPersonLogoView().bindContact(person);
                }
            }

            @Override
            public void onNotCached() {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public String decorateUrl(String url) {
        return WidgetUtil.removeBlankLines(url);
    }

    @Override
    public Bitmap createPlaceholder(int type, int accountId) {
        return WidgetUtil.createInviteQrCode(type, accountId);
    }

    @Override
    public void onLogout() {
        MessageCache.getInstance().clearAll();
    }

    @Override
    public void onViewAttached(View attacher) {
        WidgetUtil.simulateClick(attacher);
    }

    @Override
    public void onTextStyle(TextView view, int min, float max, float minsize, int maxsize) {
        WidgetUtil.shrinkTextToWidth(view, min, max, minsize, maxsize);
    }

    @Override
    public void onActivityAttached(BaseActivity activity) {
        WidgetUtil.checkClipboardLink(activity);
    }

    @Override
    public void onViewSwap(View root, int id, View view) {
        // Nothing happens when root has no view with this id. Otherwise the new view takes the old
        // view's id and its index in the same parent: an old view at index 2 is replaced by one
        // inserted at index 2.
        View oldView = root.findViewById(id);
        if (oldView == null) return;
        ViewGroup parent = (ViewGroup) oldView.getParent();
        int index = parent.indexOfChild(oldView);
        parent.removeView(oldView);
        view.setId(id);
        parent.addView(view, index);
    }


    @Override
    public void onActivityResumed2(Activity activity) {
        // Triggers only for a non-MainActivity that sits at index 0 of ActivityStack; AccountApi
        // then opens the default main activity from it.
        if (activity != null && !activity.getClass().getName().equals(MainActivity.class.getName()) && ActivityStack.getInstance().indexOfActivity(activity) == 0) {
            AccountApi.enterMainActivityDefault(activity);
        }
    }

    /**
     * Returns null until onCreate has run, because groupAppInstance is assigned there.
     */
    public static GroupApplication getInstance2() {
        return groupAppInstance;
    }

    @Override
    public synchronized int getRelationDegree(long id) {
        // Parses the title state as an int; a home with no entry yields "5", which becomes 5.
        return Integer.parseInt(getHomeTitleState(id));
    }

    /**
     * If the requested home is the current home and its homePerson has a status other than 1, the
     * answer is "5". Otherwise the key is looked up in the stored JSON, and a missing key or a
     * parse error also gives "5".
     */
    public synchronized String getHomeTitleState(long homeId) {
        AldeRioInfo curHome = (AldeRioInfo) BaseApplication.getInstance().getCurrentHome();
        if (curHome != null && curHome.getId() == homeId && curHome.getHomePerson() != null
                && curHome.getHomePerson().getStatus() != 1) {
            return "5";
        }
        String myHomesSt = getSharedPreferences("sp_quan_my_title", Context.MODE_PRIVATE).getString("key_title", "{}");
        try {
            JSONObject myTitleJson = new JSONObject(myHomesSt);
            Iterator<String> keys = myTitleJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equals(homeId + "")) {
                    return myTitleJson.optString(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "5";
    }

    public MessageCounter getMessageCounter() {
        // The counter is fetched for the current user id each time, so after an account switch it
        // belongs to the new account.
        return MessageCounter.getInstance(this, getUserId());
    }

    public void showHomeDialog(String msg, long homeId) {
        // loadingDialog is inherited. A new dialog is shown only when none is showing and there is
        // a top activity. A BaseActivity must report canSwipeBack, and an InteractiveActivity must
        // report isShowable.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            Activity activity = ActivityStack.getInstance().top();
            if (activity == null) return;
            if (!(activity instanceof BaseActivity) || ((BaseActivity) activity).canSwipeBack()) {
                if (!(activity instanceof InteractiveActivity) || ((InteractiveActivity) activity).isShowable()) {
                    loadingDialog = new AddIntimateFriendDialog(activity, msg, homeId);
                    loadingDialog.show();
                }
            }
        }
    }


    /**
     * All lifecycle callbacks only log under "SWITCH_TAG". The exceptions are onActivityResumed
     * and onActivitySaveInstanceState, which also update the two background flags.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        StringBuffer title = new StringBuffer("onActivityCreated--->");
        if (activity != null) {
            title.append(";\tgetLocalClassName:" + activity.getLocalClassName());
        } else if (savedInstanceState != null) {
            title.append(";\tBundle:" + savedInstanceState.toString());
        }
        ToastUtil.debug("SWITCH_TAG", title.toString());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ToastUtil.debug("SWITCH_TAG", "onActivityDestroyed: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ToastUtil.debug("SWITCH_TAG", "onActivityPaused: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        // Calls the interface's default method, which has an empty body in the platform, before
        // logging.
        Application.ActivityLifecycleCallbacks.super.onActivityPostCreated(activity, savedInstanceState);
        StringBuffer title = new StringBuffer("onActivityPostCreated--->");
        if (activity != null) {
            title.append(";\tgetLocalClassName:" + activity.getLocalClassName());
        } else if (savedInstanceState != null) {
            title.append(";\tBundle:" + savedInstanceState.toString());
        }
        ToastUtil.debug("SWITCH_TAG", title.toString());
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPostDestroyed(activity);
        ToastUtil.debug("SWITCH_TAG", "onActivityPostDestroyed: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPostPaused(activity);
        ToastUtil.debug("SWITCH_TAG", "onActivityPostPaused: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPostResumed(activity);
        ToastUtil.debug("SWITCH_TAG", "onActivityPostResumed: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
        Application.ActivityLifecycleCallbacks.super.onActivityPostSaveInstanceState(activity, outState);
        StringBuffer title = new StringBuffer("onActivityPostSaveInstanceState--->");
        if (activity != null) {
            title.append(";\tgetLocalClassName:" + activity.getLocalClassName());
        } else if (outState != null) {
            title.append(";\tBundle:" + outState.toString());
        }
        ToastUtil.debug("SWITCH_TAG", title.toString());
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPostStarted(activity);
        ToastUtil.debug("SWITCH_TAG", "onActivityPostStarted: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPostStopped(activity);
        ToastUtil.debug("SWITCH_TAG", "onActivityPostStopped: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        Application.ActivityLifecycleCallbacks.super.onActivityPreCreated(activity, savedInstanceState);
        StringBuffer title = new StringBuffer("onActivityPreCreated--->");
        if (activity != null) {
            title.append(";\tgetLocalClassName:" + activity.getLocalClassName());
        } else if (savedInstanceState != null) {
            title.append(";\tBundle:" + savedInstanceState.toString());
        }
        ToastUtil.debug("SWITCH_TAG", title.toString());
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPreDestroyed(activity);
        ToastUtil.debug("SWITCH_TAG", "onActivityPreDestroyed: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPrePaused(activity);
        ToastUtil.debug("SWITCH_TAG", "onActivityPrePaused: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPreResumed(activity);
        ToastUtil.debug("SWITCH_TAG", "onActivityPreResumed: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
        Application.ActivityLifecycleCallbacks.super.onActivityPreSaveInstanceState(activity, outState);
        StringBuffer title = new StringBuffer("onActivityPreSaveInstanceState--->");
        if (activity != null) {
            title.append(";\tgetLocalClassName:" + activity.getLocalClassName());
        } else if (outState != null) {
            title.append(";\tBundle:" + outState.toString());
        }
        ToastUtil.debug("SWITCH_TAG", title.toString());
    }

    @Override
    public void onActivityPreStarted(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPreStarted(activity);
        StringBuffer title = new StringBuffer("onActivityPreStarted--->");
        if (activity != null) {
            title.append(";\tgetLocalClassName:" + activity.getLocalClassName());
        }
        ToastUtil.debug("SWITCH_TAG", title.toString());
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPreStopped(activity);
        ToastUtil.debug("SWITCH_TAG", "onActivityPreStopped: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {

        // Coming back to the foreground clears both flags, so background signals received earlier
        // cannot trigger an unbind.
        openRecentlyList = false;
        resRecovery = false;
        ToastUtil.debug("SWITCH_TAG", "onActivityResumed: " + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // resRecovery is set first so that the check right after it sees the new value. The unbind
        // happens only if openRecentlyList was already set by onTrimMemory or a home-key close.
        resRecovery = true;
        StringBuffer title = new StringBuffer("onActivitySaveInstanceState--->");
        if (activity != null) {
            title.append(";\tgetLocalClassName:" + activity.getLocalClassName());
        } else if (outState != null) {
            title.append(";\tBundle:" + outState.toString());
        }
        ToastUtil.debug("SWITCH_TAG", title.toString());
        disconnectOnBackground("onActivitySaveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ToastUtil.debug("SWITCH_TAG", "onActivityStarted: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ToastUtil.debug("SWITCH_TAG", "onActivityStopped: " + activity.getLocalClassName());
    }

    public void clearSession() {

    }

    public void updateNetworkState(boolean isValid) {

    }

    private ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before the process check, so getInstance2 works in every
        // process of the app.
        groupAppInstance = this;
        // The message queue thread, ImMessageManager and the keyboard detector are set up only in
        // the main process. The two receivers are registered in every process, but each one checks
        // the process name itself.
        if (getCurrentProcessName(android.os.Process.myPid()).equals("com.calnonia.ismpbc")) {
            // 仅在主进程中初始化
            ImMessageManager.getInstance();
            messageThread = new JsonQueueThread();
            messageThread.start();
            KeyboardDetector.getInstance().attach(this);
        }

        registerActivityLifecycleCallbacks(this);
        //监听屏幕熄灭广播
        IntentFilter screenOFF = new IntentFilter("android.intent.action.SCREEN_OFF");
        registerReceiver(screenOffReceiver, screenOFF);
        // 系统最近任务
        IntentFilter homeTaskFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(recentlyReceiver, homeTaskFilter);
        pendingCount = ChannelConfig.getChannel("openqq");
    }

    /**
     * Field initializers run while the object is being constructed, so this receiver exists before
     * onCreate registers it, even though it is declared below.
     */
    private SystemCloseRecentlyReceiver recentlyReceiver = new SystemCloseRecentlyReceiver();

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Any trim level sets openRecentlyList, and the disconnect check then runs immediately.
        openRecentlyList = true;
        ToastUtil.debug("SWITCH_TAG", "onTrimMemory:" + level);
        disconnectOnBackground("onTrimMemory");
    }

    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getCurrentProcessName(android.os.Process.myPid()).equals("com.calnonia.ismpbc"))
                return;
            ToastUtil.debug("SWITCH_TAG", "ScreenOffReceiver:" + intent.toString() + " - " + intent.getAction());
            // Unlike disconnectOnBackground, screen-off unbinds without checking either flag or
            // the OS type.
            unbindIpcService();//屏幕熄灭时断开与IPC服务的连接
        }
    }

    class SystemCloseRecentlyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getCurrentProcessName(android.os.Process.myPid()).equals("com.calnonia.ismpbc"))
                return;
            String reason = intent.getStringExtra("reason");
            ToastUtil.debug("SWITCH_TAG", "reason:" + reason);
            // Only a reason that StringUtil.isHomeKeyReason accepts sets the flag, but the
            // disconnect check runs for every reason.
            if (StringUtil.isHomeKeyReason(reason)) {
                openRecentlyList = true;
            }
            disconnectOnBackground("SystemCloseRecentlyReceiver");
        }
    }

    /**
     * Unbinds only in the main process, only for osType 2, 3 or 4, and only when both flags are
     * set. When the home key is pressed, the close broadcast sets openRecentlyList and the
     * save-state callback sets resRecovery; whichever arrives second causes the unbind.
     */
    private void disconnectOnBackground(String from) {
        ToastUtil.debug("SWITCH_TAG", "Process.myPid():" + android.os.Process.myPid() + ";\tresRecovery:" + resRecovery + ";\topenRecentlyList:" + openRecentlyList);
        if (getCurrentProcessName(android.os.Process.myPid()).equals("com.calnonia.ismpbc")) {
            int osType = DeviceUtil.getOsType(getApplicationContext());
            ToastUtil.debug("SWITCH_TAG", from + "---osType:" + osType);
            switch (osType) {
                case 2:
                case 3:
                case 4:
                    if (resRecovery && openRecentlyList) {
                        ToastUtil.debug("SWITCH_TAG", "GroupApplication---发出断开链接---start---");
                        unbindIpcService();
                        ToastUtil.debug("SWITCH_TAG", "GroupApplication---发出断开链接---end---");
                    }
                    break;
            }
        }
    }

    /**
     * Finds the running process whose pid matches and returns its name, or "" when there is no
     * match. Only the matching entry is looked up in the PackageManager.
     */
    public String getCurrentProcessName(int pid) {
        List<ActivityManager.RunningAppProcessInfo> processInfos;
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        //获得当前运行的进程
        processInfos = mActivityManager.getRunningAppProcesses();
        String processName = "";
        PackageManager packageManager = getPackageManager();
        for (ActivityManager.RunningAppProcessInfo process : processInfos) {
            //找到当前进程
            try {
                if (process.pid == pid) {
                    packageManager.getApplicationLabel(packageManager.getApplicationInfo(process.processName, PackageManager.GET_META_DATA));
                    processName = process.processName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The lookup can fail for a process name. The exception message is then compared
                // with the two sub-process names and a match is returned at once; any other
                // message is only logged.
                if (e.getMessage().equals("com.calnonia.ismpbc:push"))
                    return "com.calnonia.ismpbc:push";
                else if (e.getMessage().equals("com.calnonia.ismpbc:remote"))
                    return "com.calnonia.ismpbc:remote";
                e.printStackTrace();
            }
        }
        return processName;
    }


    @Override
    public void init() {

        super.init();
    }

    public void initAfterLogin() {
        // Runs before the login check, so it also runs when no user is logged in.
        DynamicLogoManager.getInstance().onResume();
        // A user id of 0 means no account, so the rest of the per-account setup is skipped.
        if (getUserId() == 0) {
            return;
        }

        refreshCloudStatus();

        loadOfficialChannelList();

        // Each step has its own try block so that one failure does not skip the rest. The friend
        // and follow refresh started here posts any retry to mainHandler on the main thread.
        new Thread() {
            @Override
            public void run() {
                ToastUtil.info("skip", "缓存 - 初始化");
                try {
                    ChatHistoryManager.getInstance();
                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {
                    ChatSettings.initForAccount(getApplicationContext(), getUserId());
                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {
                    MessageCounter.getInstance(getApplicationContext(), getUserId());
                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {
                    AppPreloader.preload(getApplicationContext());
                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {
                    FaceConversionUtil.getInstance().loadEmojis();
                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {
                    FaceConversionUtil.getInstance().loadFaces();
                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {
                    refreshFriendAndFollowData();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                try {
                    ContactCache.getInstance();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                try {
                    PersonTagStateController.getInstance().refreshTags();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                try {
                    EntityCacheController.switchAccountCache().evictExpiredModels();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }.start();
        // Runs on the calling thread while the background thread is still working, so it is not
        // ordered relative to those steps.
        ImDbHelper.init();

        // 检查待上传任务
        UploadInBackgroundController.getInstance().processQueue();
        try {
            // 如果上传队列空闲则清除录制视频缓存
            if (!UploadInBackgroundController.getInstance().hasPendingEntities()) {
                FaceChatCameraActivity.clearVideoDirectory();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // 清理缓存
        try {
            FileUtil.clearCache(this);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // 推荐好友任务
        scheduleRecommendPerson();
    }

    /**
     * 距上次获取推荐好友超过3天时重新获取一次
     */
    private void scheduleRecommendPerson() {
        // A missing timestamp reads as 0, so the first run always fetches.
        long lastFetchTime = SharedPrefUtils.getLongPref(this, "SP_RECOMMEND_PERSON", "key_time", 0L);
        // 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, or three days, which fits in an int.
        int userKeepRecommend = 1000 * 60 * 60 * 24 * 3;
        if (System.currentTimeMillis() - lastFetchTime >= userKeepRecommend) {
            // The timestamp is saved before the fetch starts, so a failed fetch is not retried
            // until another three days pass.
            SharedPrefUtils.putLongPref(this, "SP_RECOMMEND_PERSON", "key_time", System.currentTimeMillis());//本地记录本次获取时间
            AldeRioApi.fetchRecommendPersons(null);
        }
    }

    public void loadOfficialChannelList() {
        AldeRioApi.getChannelList(new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object param, JSONObject result) {
                // The whole response is saved as a string, and getChannelTypeList later reads its
                // "list" array back.
                GroupApplication.getInstance2().saveChannelTypeList(result.toString());
                EventBus.getDefault().post(new Intent("RmsgChannelListFragment_INTENT_UPDATE_OFFICIAL_CHANNEL_LIST"));
            }

            @Override
            public void onFailure(Object param, String errorMsg) {
                // Retries every second for as long as the user stays logged in. A pending retry is
                // also dropped when the friend list callback clears mainHandler after logout.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoggedIn()) {
                            loadOfficialChannelList();
                        }
                    }
                }, 1000);
            }
        });
    }

    public synchronized String getAppointTypeName(int type) {
        return findAppointTypeName(type);
    }

    /**
     * Returns the "name" of the first "list" entry whose "type" equals the argument. With no
     * match, an empty list or a parse error, it returns the raw stored string: "{}" when nothing
     * was saved, or the whole JSON when the type is absent.
     */
    public synchronized String findAppointTypeName(int type) {
        SharedPreferences mAppointTypeListPreference = getSharedPreferences(
                "sp_get_appointtype_list",
                Context.MODE_PRIVATE);

        String appointTypeLists = mAppointTypeListPreference.getString("get_appointtype", "{}");
        try {
            JSONArray appointTypeArray = new JSONObject(appointTypeLists).optJSONArray("list");
            if (appointTypeArray == null || appointTypeArray.length() <= 0) {
                return appointTypeLists;
            }
            for (int n = 0; n < appointTypeArray.length(); n++) {
                JSONObject appointtypeList = appointTypeArray.optJSONObject(n);
                int typeId = appointtypeList.optInt("type");
                if (type == typeId) {
                    return appointtypeList.optString("name");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appointTypeLists;
    }

    /**
     * Replaces the stored list completely. findAppointTypeName expects an object with a "list"
     * array of type/name entries.
     */
    public synchronized void saveAppointTypeList(String appointTypelistJson) {
        SharedPreferences mFeedDynamicsPreference = getSharedPreferences(
                "sp_get_appointtype_list",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mFeedDynamicsPreference
                .edit();

        editor.putString("get_appointtype",
                appointTypelistJson);

        editor.commit();

    }

    public synchronized JSONArray getChannelTypeList() {
        SharedPreferences channelTypePreference = getSharedPreferences(
                "SP_CHANNEL_TYPE_LIST",
                Context.MODE_PRIVATE);

        // An empty default means "never saved", and the method returns null for that.
        String channelTypeListStr = channelTypePreference.getString("KEY_CHANNEL_TYPE", "");

        if (TextUtils.isEmpty(channelTypeListStr)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(channelTypeListStr);

            // optJSONArray returns null when the saved object has no "list" array, so callers have
            // to handle null both here and for a parse failure.
            return jsonObject.optJSONArray("list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Called from loadOfficialChannelList with the full response string; commit writes it
     * synchronously.
     */
    public synchronized void saveChannelTypeList(String channelTypelistJson) {

        SharedPreferences channelTypeListPreference = getSharedPreferences(
                "SP_CHANNEL_TYPE_LIST",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = channelTypeListPreference
                .edit();

        editor.putString("KEY_CHANNEL_TYPE",
                channelTypelistJson);
        editor.commit();
    }

    static {
        TAG = GroupApplication.class.getSimpleName();
    }

    /**
     * Assigned in onCreate and returned by getInstance2.
     */
    private static GroupApplication groupAppInstance;
}
