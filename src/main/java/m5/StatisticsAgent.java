package m5;

import analytics.Analytics;

/**
 * Click statistics of the profile screens; events go to the app's analytics.
 */
public class StatisticsAgent {
    private static final StatisticsAgent INSTANCE = new StatisticsAgent();

    public static StatisticsAgent getInstance() {
        return INSTANCE;
    }

    public void onEvent(String eventId) {
        Analytics.getInstance().onEvent(eventId);
    }
}
