package app.chat;

import android.text.TextUtils;

import com.calnonia.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a chat-record set (its JSON text) into the ext json that record-set messages carry:
 * {"clientJson":{"recordSet": compressed text}}, the compressed text using '-' and '_' in place
 * of '+' and '/'. Returns "" when the set cannot be compressed.
 */
public class ClientJsonBuilder {

    public static String buildClientJson(String recordSetJson) {
        if (TextUtils.isEmpty(recordSetJson)) {
            return "";
        }
        String s = StringUtil.compress(recordSetJson);
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        s = s.replaceAll("/", "_").replaceAll("\\+", "-");
        try {
            JSONObject clientJson = new JSONObject();
            clientJson.put("recordSet", s);
            JSONObject ext = new JSONObject();
            ext.put("clientJson", clientJson);
            return ext.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
