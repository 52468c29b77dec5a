// Stand-in for Huawei AGConnect's configuration options (SDK not served): settings come from the
// interceptors, then the custom map, then the JSON config stream ("a/b" paths).
package agcconfig;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import agcinterceptor.OptionsInterceptor;
import agconnect.AGConnectOptions;
import agconnect.Region2;

public class ConfigOptions implements AGConnectOptions {
    private final Context context;
    private final String packageName;
    private final Region2 region;
    private final Map<String, String> customConfig;
    private final List<OptionsInterceptor> interceptors;
    private JSONObject json;

    public ConfigOptions(Context context, String packageName, Region2 region, InputStream inputStream,
                         Map<String, String> customConfig, List<OptionsInterceptor> interceptors, String routePolicy) {
        this.context = context;
        this.packageName = packageName != null ? packageName : (context != null ? context.getPackageName() : null);
        this.region = region;
        this.customConfig = customConfig;
        this.interceptors = interceptors;
        if (inputStream != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                json = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | org.json.JSONException e) {
                json = null;
            }
        }
    }

    @Override
    public String getAppId() {
        return getString("client/app_id");
    }

    @Override
    public Region2 getRegion() {
        return region;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getString(String name) {
        if (name == null) {
            return null;
        }
        for (OptionsInterceptor interceptor : interceptors) {
            String value = interceptor.getString(this, name);
            if (value != null) {
                return value;
            }
        }
        if (customConfig.containsKey(name)) {
            return customConfig.get(name);
        }
        if (json == null) {
            return null;
        }
        JSONObject node = json;
        String[] parts = name.split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            node = node.optJSONObject(parts[i]);
            if (node == null) {
                return null;
            }
        }
        return node.has(parts[parts.length - 1]) ? node.optString(parts[parts.length - 1]) : null;
    }
}
