package contract;

import com.calnonia.core.widget.view.FixedSwipeBackLayout;

/**
 * A screen whose swipe-back layout its fragments reach, for its second-floor refresh.
 */
public interface RefreshHost {
    FixedSwipeBackLayout getRefreshLayout();
}
