// Stand-in for SmartSwipe's SmartSwipeBack (com.billy.android.swipe; the library is not served):
// gives every activity the filter lets through a swipe-back consumer from the factory, by wrapping
// the activity's content in a SmartSwipeWrapper when it is created.
package com.billy.android.swipe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class SmartSwipeBack {
    public interface SwipeBackConsumerFactory {
        SwipeConsumer createSwipeBackConsumer(Activity activity);
    }

    public interface ActivitySwipeBackFilter {
        boolean onFilter(Activity activity);
    }

    public static void activityBack(Application application, final SwipeBackConsumerFactory factory, final ActivitySwipeBackFilter filter) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                if (filter != null && !filter.onFilter(activity)) {
                    return;
                }
                final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof SmartSwipeWrapper) {
                            return;
                        }
                        View content = decor.getChildAt(0);
                        decor.removeView(content);
                        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(activity);
                        wrapper.addView(content);
                        decor.addView(wrapper, 0);
                        wrapper.addConsumer(factory.createSwipeBackConsumer(activity));
                    }
                });
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
