/*
 * Posts and cancels status-bar notifications for incoming IM messages and for generic interaction
 * messages. computeNotifyId hashes a notification key string into an integer that serves as both
 * notification id and channel id. So cancelNotification with the same key removes what the show
 * methods posted, and a repeat post under one key replaces the earlier entry. Both show methods
 * return early while the app is in the foreground or the notification-bar setting is off. When
 * detail display is off they switch to a fixed key and a content-free notification that opens the
 * main page, and on Android O and later they create the channel right before notify.
 */
package com.calnonia.ismpbc.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.account.BaseApplication;
import app.config.MsgNotifySettings;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.GoToWatchRoomTransparentAct;
import com.calnonia.ismpbc.activity.SubscribeAccountRmsgListAct;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.util.CacheKeyUtil;
import com.calnonia.util.FriendUtils;
import com.calnonia.util.ToastUtil;

public class NotificationHelper {

	private final String tag = NotificationHelper.class.getSimpleName();

	// 由通知key的MD5中第5、9、18个字符的编码拼出通知id
	private int computeNotifyId(String notifyKey) {
		// Each of the three characters contributes its decimal character code as digits,
		// concatenated rather than added: codes 97, 51 and 102 give the string "9751102", which
		// parses to 9751102. The digest must be at least 19 characters long, and equal keys give
		// equal ids, which is what lets cancelNotification find earlier notifications.
		String keyByMD5 = CacheKeyUtil.md5(notifyKey);
		System.out.println("md5:" + keyByMD5 + ";length:" + keyByMD5.length());
		char[] charArray = keyByMD5.toCharArray();
		StringBuffer sb = new StringBuffer();
		sb.append((int) charArray[5]);
		sb.append((int) charArray[9]);
		sb.append((int) charArray[18]);
		int notifyId = Integer.parseInt(sb.toString());
		ToastUtil.logError(tag, sb.toString() + ";notifyID:" + notifyId);
		return notifyId;
	}

	/**
	 * Clears notifications posted under three fixed keys; the last two are the keys the show
	 * methods switch to when detail display is off, so this removes those content-free entries.
	 */
	public void cancelCommonNotifications(Context context) {
		this.cancelNotification(context, "QuanAssistantController_notification");
		this.cancelNotification(context, "KEY_NO_CONTENT_DETAIL_NOTIFY_IM");
		this.cancelNotification(context, "KEY_NO_CONTENT_DETAIL_NOTIFY_RMSG");
	}

	/**
	 * Works only because the id is derived from the key exactly as in the show methods; passing
	 * the caller's original notifyKey does not remove a content-free notification, which was
	 * posted under a fixed key instead.
	 */
	public void cancelNotification(Context context, String keyWord) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(computeNotifyId(keyWord));
	}

	/**
	 * 显示IM消息通知
	 */
	public void showImNotification(Context context, IM im, String notifyKey, int count) {

		// Notifications are suppressed while the app is in the foreground, and also when the user
		// setting turns off the notification bar.
		if (FriendUtils.isAppInForeground(context)) {
			return;
		}

		if (!MsgNotifySettings.isNeedNotificationBar(context)) {
			return;
		}

		// The tap target depends on the group id and the privacy value. With a group, privacy 6
		// opens the group chat, 0 the watch room with home and topic, 3 the watch room with home
		// only, 8 the subscribed account message list, 9 the subscribed group, and any other value
		// a plain chat by room type with no prefix. Without a group, sender 9527 opens the
		// feedback screen and every other sender a single chat.
		Intent intent = null;
		String prefix = "";
		if (im.getImGroupId() != 0) {
			if (im.getPrivacy() == 6) {
				prefix = im.getImGroupName();
				intent = ChatNavigator.buildChatTalkIntent(context, im.getImGroupId(), 0, im.getPrivacy(), 0, 0);
			} else if (im.getPrivacy() == 0) {
				// 虚拟客厅
				prefix = im.getImGroupName() + "的客厅";
				intent = new Intent(context, GoToWatchRoomTransparentAct.class);
				intent.putExtra("homeId", im.getImGroupId());
				intent.putExtra("topicId", im.getTopicId());
			} else if (im.getPrivacy() == 3) {
				prefix = im.getImGroupName();
				intent = new Intent(context, GoToWatchRoomTransparentAct.class);
				intent.putExtra("homeId", im.getImGroupId());
			} else if (im.getPrivacy() == 8) {
				prefix = im.getImGroupName();
				intent = new Intent(context, SubscribeAccountRmsgListAct.class);
				intent.putExtra("BUNDLE_HOME_ID", im.getImGroupId());
			} else if (im.getPrivacy() == 9) {
				prefix = im.getImGroupName();
				intent = ChatNavigator.buildSubscribeGroupIntent(context, im.getImGroupId(), 0, 0, 0, 0);
				intent.putExtra("BUNDLE_HOME_ID", im.getImGroupId());
			} else {
				intent = ChatNavigator.buildChatIntent(context, im.getImGroupId(), 0, im.getRoomType());
			}
		} else {
			if (im.getFromAccount() == 9527L) {
				intent = ChatNavigator.buildFeedbackIntent(context);
			} else {
				intent = ChatNavigator.buildSingleChatIntentFull(context, im.getFromAccount(), im.getFromAccountName(), 0, 0, 0,
						im.getShowFlagNew(), 0);
			}
		}

		// The request code is the notification id and FLAG_UPDATE_CURRENT is set. Only a newer
		// intent posted under the same notification key overwrites the extras of the older one;
		// other keys get a separate PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(context, computeNotifyId(notifyKey), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The title is sender plus count, with the group prefix in front when set: prefix "G",
		// sender "S" and count 3 give "G - S(3条新消息)".
		String ticker = im.getFromAccountName() + "(" + count + "条新消息)";
		if (!TextUtils.isEmpty(prefix)) {
			ticker = prefix + " - " + ticker;
		}
		String summary = ImThreadManager.getMessageSummary(im, false);
		NotificationCompat.Builder builder;
		// Detail mode shows the message summary as text and uses the full sender name in the
		// ticker; the title is the prefixed count string built above.
		if (MsgNotifySettings.isShowDetail(context)) {
			builder = new NotificationCompat.Builder(context, "" + computeNotifyId(notifyKey))
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker(im.getFromAccountName(true) + " - " + summary)
					.setAutoCancel(true)
					.setContentIntent(pi)
					.setContentTitle(ticker).setContentText(summary).setWhen(im.getDate())
					.setShowWhen(true).setDefaults(NotificationCompat.DEFAULT_LIGHTS);
		} else {
			// Content-free mode: the tap opens the main page through a custom-scheme URI instead
			// of the conversation, and request code 0 means every such tap intent shares one
			// PendingIntent.
			Intent mainPageIntent = new Intent("com.calnonia.action.view");
			mainPageIntent.setData(Uri.parse("lianxi_ismpbc://group/main"));// 自定义协议
			PendingIntent pi2 = PendingIntent.getActivity(context, 0, mainPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 屏蔽内容及跳转详情时
			int count2 = BaseApplication.getInstance().getUnreadCount();
			// Reassigning the key makes the channel and notification ids below use the fixed key,
			// so all content-free IM notifications collapse into one entry that each new message
			// replaces.
			notifyKey = "KEY_NO_CONTENT_DETAIL_NOTIFY_IM";
			ticker = count2 + "条新消息";
			builder = new NotificationCompat.Builder(context, "" + computeNotifyId(notifyKey)).setSmallIcon(R.drawable.ic_launcher)
					.setTicker(ticker).setAutoCancel(true)
					.setContentIntent(pi2).setContentTitle(ticker).setWhen(im.getDate()).setShowWhen(true).setDefaults(NotificationCompat.DEFAULT_LIGHTS);
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android O and later a notification needs an existing channel; the channel id equals
		// the notification id string, and creating a channel that already exists does not change
		// its importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
			NotificationChannel channel = new NotificationChannel("" + computeNotifyId(notifyKey), "通知", NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableLights(true);
			channel.setShowBadge(true);
			channel.setDescription("示例应用");
			notificationManager.createNotificationChannel(channel);
		}
		// Posting with an id that is already shown replaces that notification rather than adding
		// another.
		Notification notification = builder.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(computeNotifyId(notifyKey), notification);
	}

	/**
	 * 通用通知
	 *
	 * @param notifyKey
	 *            通知key，用于计算通知id和渠道id
	 * @param ticker
	 *            通知的ticker文字
	 * @param intent
	 *            点击通知跳转的intent
	 * @param intentFlag
	 *            PendingIntent的flags
	 */
	public void showNotification(Context context, String notifyKey, String title, String content, String ticker, long notiTime, Intent intent,
			int intentFlag) {
		// Same as showNotificationWithRecord with no record attached.
		showNotificationWithRecord(context, notifyKey,title,content,ticker,notiTime,intent,intentFlag,null);
	}

	public void showNotificationWithRecord(Context context, String notifyKey, String title, String content, String ticker, long notiTime, Intent intent,
						   int intentFlag,String record) {
		if (FriendUtils.isAppInForeground(context)) {
			return;
		}
		if (!MsgNotifySettings.isNeedNotificationBar(context)) {
			return;
		}
		// The alert is logged with the current time only after both guards pass; the flag is 1 or
		// 0 from the setting read on the application instance, and record is null when called
		// through showNotification.
		boolean alert = MsgNotifySettings.isNeedNotificationBar(BaseApplication.getInstance());
		MsgNotifySettings.alertNotification(BaseApplication.getInstance(), System.currentTimeMillis(), alert ? 1 : 0, record);

		// Request code 0 is used on every call, so intents that differ only in extras resolve to
		// the same PendingIntent; whether newer extras overwrite older ones depends on the
		// caller's intentFlag.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, intentFlag);
		NotificationCompat.Builder builder;
		if (MsgNotifySettings.isShowDetail(context)) {
			builder = new NotificationCompat.Builder(context, "" + computeNotifyId(notifyKey)).setSmallIcon(R.drawable.ic_launcher).setTicker(ticker).setAutoCancel(true)
					.setContentIntent(pi).setContentTitle(title).setContentText(content)
					.setWhen(notiTime).setShowWhen(true).setDefaults(NotificationCompat.DEFAULT_LIGHTS);
		} else {
			Intent mainPageIntent = new Intent("com.calnonia.action.view");
			mainPageIntent.setData(Uri.parse("lianxi_ismpbc://group/main"));// 自定义协议
			PendingIntent pi2 = PendingIntent.getActivity(context, 0, mainPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// As in the IM case the key is replaced so all content-free interaction notifications
			// share one id and channel, but here title and ticker still come from the caller and
			// only the text is replaced.
			notifyKey = "KEY_NO_CONTENT_DETAIL_NOTIFY_RMSG";
			builder = new NotificationCompat.Builder(context, "" + computeNotifyId(notifyKey)).setSmallIcon(R.drawable.ic_launcher).setTicker(ticker).setAutoCancel(true)
					.setContentIntent(pi2).setContentTitle(title).setContentText("互动消息").setWhen(notiTime).setShowWhen(true).setDefaults(NotificationCompat.DEFAULT_LIGHTS);
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
			// Unlike the IM path, this channel is created with high importance.
			NotificationChannel channel = new NotificationChannel("" + computeNotifyId(notifyKey), "通知", NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.setShowBadge(true);
			channel.setDescription("示例应用");
			notificationManager.createNotificationChannel(channel);
		}
		Notification notification = builder.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(computeNotifyId(notifyKey), notification);
	}

}
