package base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calnonia.core.widget.view.FixedSwipeBackLayout;
import com.calnonia.core.widget.view.SwipeBackDelegate;

/**
 * Screen that can be closed by swiping from its left edge: the window content is wrapped in a
 * FixedSwipeBackLayout once the screen is created.
 */
public abstract class SwipeBaseActivity extends AppCompatActivity {

    private SwipeBackDelegate swipeBackDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackDelegate = new SwipeBackDelegate(this);
        swipeBackDelegate.createSwipeLayout();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackDelegate.attachToActivity();
        initSwipeBack();
    }

    /** Sets up the swipe gesture once the layout is attached; by default from canSwipeBack(). */
    protected void initSwipeBack() {
        getSwipeBackLayout().setEnableGesture(canSwipeBack());
    }

    /** False keeps the screen from being swiped away. */
    public boolean canSwipeBack() {
        return true;
    }


    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && swipeBackDelegate != null) {
            view = (T) swipeBackDelegate.findViewById(id);
        }
        return view;
    }

    public FixedSwipeBackLayout getSwipeBackLayout() {
        return swipeBackDelegate.getSwipeLayout();
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /** Closes the screen with the swipe animation. */
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
