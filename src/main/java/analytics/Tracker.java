package analytics;

/** The usage events of Analytics, under the name the application starts them by. */
public class Tracker extends Analytics {
}
