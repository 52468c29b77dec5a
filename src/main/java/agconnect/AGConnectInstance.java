/*
 * Abstract handle to a configured instance. Its static factory, default-instance and initialize
 * methods delegate to another class.
 */
package agconnect;

import android.content.Context;
import android.util.Log;

public abstract class AGConnectInstance {
    public static AGConnectInstance createInstance(final AGConnectOptions options) {
        return com.huawei.agconnect.core.a.b_2.h(options);
    }

    public static AGConnectInstance getDefaultInstance() {
        return com.huawei.agconnect.core.a.b_2.f();
    }

    /**
     * Synchronized on the class, so concurrent calls run one at a time; it logs before delegating.
     */
    public static synchronized void initialize(final Context context) {
        Log.i("AGConnectInstance", "AGConnectInstance#initialize");
        com.huawei.agconnect.core.a.b_2.j(context);
    }

    public abstract Context getContext();

    public abstract AGConnectOptions getOptions();
}
