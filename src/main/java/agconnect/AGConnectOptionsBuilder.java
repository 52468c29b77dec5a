/*
 * Collects configuration inputs and builds an AGConnectOptions implementation from them.
 * setInputStream can be called before build, and the same builder can build more than once.
 */
package agconnect;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AGConnectOptionsBuilder {
    private final List<agcinterceptor.OptionsInterceptor> interceptors = new ArrayList<agcinterceptor.OptionsInterceptor>();
    private final Map<String, String> customConfig = new HashMap<String, String>();
    private InputStream inputStream;
    private Region2 region;
    private String packageName;

    public AGConnectOptionsBuilder() {
        // Region starts as UNKNOWN rather than null.
        this.region = Region2.UNKNOWN;
    }

    public AGConnectOptions build(final Context context) {
        // The interceptor list and custom config map start empty and are passed along with the
        // other fields; the final argument is null.
        return new agcconfig.ConfigOptions(context, this.packageName, this.region, this.inputStream, this.customConfig, this.interceptors, null);
    }

    public AGConnectOptionsBuilder setInputStream(final InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }
}
