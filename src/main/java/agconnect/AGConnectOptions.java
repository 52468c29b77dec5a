/*
 * Read-only view of app configuration: app id, region, context and named string values.
 */
package agconnect;

import android.content.Context;

public interface AGConnectOptions {
    String getAppId();

    Region2 getRegion();

    Context getContext();

    String getString(String name);
}
