/*
 * Shows the fragment's title in a TextView: initViews writes the stored title once the view
 * exists, and setTitle also updates the view when it is already there. The other hooks are empty,
 * and onLazyShown only logs.
 */
package app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutIds;

public class SampleFragment extends LazyFragment {

    private TextView titleView;

    @Override
    protected void initViews(View rootView) {
        titleView = findView(IdRes.title);
        titleView.setText(getTitle());
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.sample_frag;
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    protected void onLazyShown() {
        Log.e("TEST", getTitle() + " 隐藏了");
    }

    @Override
    protected void initArguments(Bundle arguments) {

    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // Before initViews runs, the view is null; the stored title is applied there later.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
