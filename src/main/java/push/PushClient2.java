package push;

import java.util.ArrayList;
import java.util.List;

/**
 * The push client's log outputs, registered at application start.
 */
public class PushClient2 {
    private static final List<PushConfig> adapters = new ArrayList<PushConfig>();

    public static synchronized void addAdapter(PushConfig adapter) {
        if (adapter != null) {
            adapters.add(adapter);
        }
    }

    public static synchronized List<PushConfig> getAdapters() {
        return new ArrayList<PushConfig>(adapters);
    }
}
