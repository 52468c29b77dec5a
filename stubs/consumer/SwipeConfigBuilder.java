// Stand-in for SmartSwipe's swipe-back consumer configuration (com.billy.android.swipe, repackaged
// here as consumer.SwipeConfigBuilder; the library is not served): a SwipeConsumer configured by
// its setters; addListener gives the consumer back.
package consumer;

import com.billy.android.swipe.SwipeConsumer;

public class SwipeConfigBuilder extends SwipeConsumer {
}
