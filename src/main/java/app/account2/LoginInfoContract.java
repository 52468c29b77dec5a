package app.account2;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.calnonia.ismpbc.R;

public class LoginInfoContract implements BaseColumns {
	public static Uri getLoginInfoUri(Context ctx) {
		String uriStr = "content://"+ ctx.getResources().getString(R.string.authorities_login) +"/logininfo";
		return Uri.parse(uriStr);
	}
}
