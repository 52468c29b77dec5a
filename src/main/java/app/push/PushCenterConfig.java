/*
 * Supplies the push-center address and stores a push host and port for each account.
 * savePushCenterInfo parses a URL string and passes its parts to savePushCenterHost, which writes
 * them to a preferences file named for the account.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.calnonia.util.StringUtil;
import app.config.ServerUrls;

import com.calnonia.util.ToastUtil;

public class PushCenterConfig {
	private static final String TAG = "a";
	/** The setting holding the push center's address (system property / APP_PUSH_URL). */
	public static final String PUSH_CENTER_URL_KEY = "app.push.url";
	public static final int DEFAULT_PUSH_CENTER_PORT = 18081;

	/** The push center's HTTP address: the setting app.push.url, default this machine. */
	public static String getPushCenterUrl() {
		return ServerUrls.read(PUSH_CENTER_URL_KEY, "http://127.0.0.1:" + DEFAULT_PUSH_CENTER_PORT);
	}

	public static void savePushCenterInfo(Context context, long accountId,
			String hostInfo) {
		ToastUtil.verbose(TAG,
				"savePushCenterInfo accountId = " + accountId + ",hostInfo = "
						+ hostInfo);
		if (StringUtil.isEmpty(hostInfo)) {
			return;
		}
		try{
			Uri url = Uri.parse(hostInfo);
			// Uri.getPort gives -1 when the string has no explicit port, and that -1 is saved as
			// is; parse failures are only printed.
			int port = url.getPort();
			String host = url.getHost();
			savePushCenterHost(context, accountId, host, port);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void savePushCenterHost(Context context, long accountId,
			String hostUrl, int port) {
		ToastUtil.verbose(TAG,
				"savePushCenterInfo accountId = " + accountId + ",hostUrl = "
						+ hostUrl + ",port=" + port);
		// There is one preferences file per account id, so account 42 writes PUSH_CONFIG_42, and
		// commit writes it synchronously.
		SharedPreferences config = context.getSharedPreferences("PUSH_CONFIG_"
				+ accountId, Context.MODE_APPEND);
		SharedPreferences.Editor editor = config.edit();
		editor.putString("push_url_host", hostUrl);
		editor.putInt("push_url_port", port);
		editor.commit();
	}
}
