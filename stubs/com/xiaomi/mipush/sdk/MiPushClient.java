// Stand-in for the Xiaomi push SDK's MiPushClient (SDK not served): there is no push service, so
// unregistering has nothing to undo.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public abstract class MiPushClient {
    public static void unregisterPush(Context context) {
    }
}
