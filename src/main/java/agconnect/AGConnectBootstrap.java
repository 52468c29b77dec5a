/*
 * Loading this class constructs one helper object; it also declares a finish callback.
 */
package agconnect;

public abstract class AGConnectBootstrap {
    static {
        new com.huawei.agconnect.core.a.a_2();
    }

    public interface FinishListener {
        void onFinish();
    }
}
