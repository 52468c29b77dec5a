package recorder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Animated views (gifs, marquees, svga) of each screen. When a screen goes to the background
 * their animations stop, when it comes back they run again, and when it is removed they are
 * forgotten. Views are held weakly.
 */
public class ActivityRecorder {

    private static ActivityRecorder instance;
    private final ArrayList<WeakReference<View>> views = new ArrayList<>();

    public static synchronized ActivityRecorder getInstance() {
        if (instance == null) {
            instance = new ActivityRecorder();
        }
        return instance;
    }

    public synchronized void register(View view) {
        if (view == null) {
            return;
        }
        for (WeakReference<View> ref : views) {
            if (ref.get() == view) {
                return;
            }
        }
        views.add(new WeakReference<>(view));
    }

    public void addSleepableView(View view) {
        register(view);
    }

    public void onPaused(String activityClassName) {
        forEachOf(activityClassName, false, false);
    }

    public void onResumed(String activityClassName) {
        forEachOf(activityClassName, true, false);
    }

    public void onRemoved(String activityClassName) {
        forEachOf(activityClassName, false, true);
    }

    private synchronized void forEachOf(String activityClassName, boolean run, boolean forget) {
        Iterator<WeakReference<View>> it = views.iterator();
        while (it.hasNext()) {
            View view = it.next().get();
            if (view == null) {
                it.remove();
                continue;
            }
            Activity owner = activityOf(view.getContext());
            if (owner == null || !owner.getClass().getName().equals(activityClassName)) {
                continue;
            }
            animate(view, run);
            if (forget) {
                it.remove();
            }
        }
    }

    private static void animate(View view, boolean run) {
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
        if (drawable instanceof Animatable) {
            if (run) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
        if (!(view instanceof ImageView)) {
            view.setSelected(run);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
