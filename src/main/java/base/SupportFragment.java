package base;

import androidx.fragment.app.Fragment;

/**
 * Fragment base of the app's pages. A page in a pager is told onRefreshTick() by its host at each
 * refresh tick; subclasses that keep data fresh override it.
 */
public abstract class SupportFragment extends Fragment {

    public void onRefreshTick() {
    }

    /** The key under which the page caches its data; none by default. */
    protected String getCacheKey() {
        return null;
    }
}
