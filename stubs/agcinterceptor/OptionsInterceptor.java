// Stand-in for Huawei AGConnect's options interceptor (SDK not served): may answer a setting
// before the configuration is read.
package agcinterceptor;

import agconnect.AGConnectOptions;

public interface OptionsInterceptor {
    String getString(AGConnectOptions options, String name);
}
