/*
 * Receives Xiaomi push SDK callbacks, logs each command or message through ToastUtil, and keeps
 * the latest registration id, alias, account, topic and accept-time window in instance fields.
 * Command results are dispatched by their command string, and a field changes only when the result
 * code is 0. A successful register in onCommandResult also passes a non-empty id to
 * BaseApplication.saveRegId. The message callbacks copy the message's topic, or else its alias,
 * into the fields. A notification click also opens the application's main class in a fresh task.
 */
package com.calnonia.ismpbc.pushserver.mi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.account.BaseApplication;

import com.calnonia.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.calnonia.util.ToastUtil;

/**
 * 类说明:小米推送回调
 */

public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Log tag made of "IPC-" and the simple class name, used by every log call in this receiver.
     */
    private static final String PUSH_TAG = "IPC-" + MiPushMessageReceiver.class.getSimpleName();
    /**
     * These cached values belong to this receiver instance and are only overwritten by successful
     * command results or by arriving messages.
     */
    private String mRegId;
    /**
     * mStartTime and mEndTime are filled together from the two arguments of a successful
     * accept-time command.
     */
    private String mStartTime;
    private String mEndTime;
    private String mAlias;
    private String mAccount;
    private String mTopic;

    /**
     * 用来打印接口的传输来的信息
     */
    private void printMiPushCommandMessage(String from, MiPushCommandMessage message) {
        // The first log line carries command, result code, reason and category. The arguments go
        // on a second line so a long list does not crowd them.
        ToastUtil.debug(PUSH_TAG, "from:" + from + "------" + ";\tCommand:" + message.getCommand() + ";\tresultCode:" + message.getResultCode() + ";\treason:" + message.getReason() + ";\tCategory:" + message.getCategory());
        StringBuffer sb = new StringBuffer();
        List<String> arguments = message.getCommandArguments();
        // A null argument list leaves the buffer empty, so the second log line ends right after
        // its label.
        if (arguments != null) {
            for (String argument : arguments) {
                sb.append(";\t" + argument);
            }
        }
        ToastUtil.debug(PUSH_TAG, "from:" + from + "------" + "CommandArguments的内容：" + sb.toString());
    }

    private void printMiPushMessage(String from, MiPushMessage message) {
        ToastUtil.debug(PUSH_TAG, "from:" + from + "------" + ";\t消息的idmessageid:" + message.getMessageId() + ";\tPassThrough:" + message.getPassThrough() + ";\talias:" + message.getAlias() + ";\ttopic:" + message.getTopic() + ";\tuserAccount:" + message.getUserAccount() + ";\t传输数据content:" + message.getContent() + ";\t消息摘要Description:" + message.getDescription() + ";\t推送标题Title:" + message.getTitle() + ";\tisNotified:" + message.isNotified() + ";\tnotifyId:" + message.getNotifyId() + ";\tnotifyType:" + message.getNotifyType() + ";\tcategory:" + message.getCategory() + ";\tMessageType:" + message.getMessageType());
        StringBuffer sb = new StringBuffer();
        Map<String, String> map = message.getExtra();
        Set<Map.Entry<String, String>> entrys = map.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            // Each extra entry is appended as ";\tkey:value", so {"a":"1"} logs as ";\ta:1".
            sb.append(";\t" + entry.getKey() + ":" + entry.getValue());
        }
        ToastUtil.debug(PUSH_TAG, "from:" + from + "------" + "extra的内容：" + sb.toString());
    }


    /**
     * Starts with a single space and adds each element followed by a space, so {"A","B"} gives " A
     * B " and an empty array gives " ".
     */
    public String arrayToString(String[] permissions) {
        String result = " ";
        for (String permission : permissions) {
            result += (permission + " ");
        }
        return result;
    }

    ;

    /**
     * 当小米服务器被调用cmd的时候回来的信息
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        ToastUtil.info(PUSH_TAG, "onCommandResult is called. " + message.toString());
        printMiPushCommandMessage("onCommandResult", message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first and second arguments, or null when the list is missing or too short. For
        // accept-time they become the start and end of the window.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {

            // Any nonzero result code leaves the cached fields as they were.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                ToastUtil.error(PUSH_TAG, "小米.onCommandResult.regid:" + mRegId);
                // Only a non-empty id is saved, so a register result without arguments does not
                // store a null or blank id.
                if (StringUtil.isNotEmpty(mRegId)) {
                    BaseApplication.getInstance().saveRegId(mRegId);
                }
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Unset also stores its argument, so mAlias holds the alias most recently touched,
                // not necessarily one still set.
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        } else {
            message.getReason();
        }
    }

    /**
     * 通知消息到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        ToastUtil.info(PUSH_TAG, "onNotificationMessageArrived is called. " + message.toString());
        printMiPushMessage("onNotificationMessageArrived", message);
        // The topic takes precedence; the alias is recorded only when the topic is null or empty,
        // and a message with neither changes nothing.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    /**
     * 通知栏通知点击事件
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        ToastUtil.info(PUSH_TAG, "onNotificationMessageClicked is called. " + message.toString());
        printMiPushMessage("onNotificationMessageClicked", message);
        Intent intent = new Intent(context, BaseApplication.getInstance().getMainClass());
        // NEW_TASK is needed to start an activity from a receiver's non-Activity context.
        // CLEAR_TASK makes the main screen the task's only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

    }

    /**
     * 接受透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        ToastUtil.info(PUSH_TAG, "onReceivePassThroughMessage is called. " + message.toString());
        printMiPushMessage("onReceivePassThroughMessage", message);

        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    /**
     * 小米服务器回来的注册信息
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        ToastUtil.info(PUSH_TAG, "onReceiveRegisterResult is called. " + message.toString());
        printMiPushCommandMessage("onReceiveRegisterResult", message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        // Unlike onCommandResult, this path only caches the id and does not call saveRegId.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else {
            message.getReason();
        }
    }


    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // The SDK's own handling runs first, then the requested permissions are logged as one
        // space-separated string.
        super.onRequirePermissions(context, permissions);
        ToastUtil.info(PUSH_TAG, "onRequirePermissions is called. need permission" + arrayToString(permissions));
        // The second log happens only when both the device and the app's target SDK are Android
        // 6.0 or later, where runtime permissions apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            ToastUtil.info(PUSH_TAG, "onRequirePermissions.....");
        }
    }

    ;
}
