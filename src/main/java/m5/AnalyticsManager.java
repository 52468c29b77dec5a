package m5;

import analytics.Analytics;

/**
 * Click statistics of the search screens; events go to the app's analytics.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void onEvent(String eventId) {
        Analytics.getInstance().onEvent(eventId);
    }
}
