/*
 * Shows a popup action menu when an IM message row is long-pressed, placed at the last raw touch
 * point that RecordTouchEventRelativeLayout recorded. The pressed post is attached as the menu
 * data. ImMessageMenuCallback holds this listener and uses it to reach the adapter's fragment and
 * the stored IM when an item is chosen.
 */
package app.fragment2;

import android.view.View;

import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.IM;

class ImMessageLongClickListener implements View.OnLongClickListener {
    final IM im;
    final AldeRioPostInfo info;
    final BestImListFragment.BestImAdapter adapter;

    public ImMessageLongClickListener(BestImListFragment.BestImAdapter adapter, AldeRioPostInfo info, IM im) {
        this.adapter = adapter;
        this.info = info;
        this.im = im;
    }

    @Override
    public boolean onLongClick(View v) {
        ActionMenu.PopupMenuBuilder builder = ActionMenu.create(v);
        builder.addItem(new ActionMenu.PopupMenuItem(0, "转发"));
        builder.addItem(new ActionMenu.PopupMenuItem(1, "收藏"));
        // Item 2 is added only when the fragment's homeInfo reports isAboveManager, so other users
        // see items 0 and 1 only.
        if (adapter.fragment.homeInfo.isAboveManager()) {
            builder.addItem(new ActionMenu.PopupMenuItem(2, "取消精华"));
        }
        builder.setLocation(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setData(info).setOnItemClickListener(new ImMessageMenuCallback(this)).show();
        // Returning true consumes the long press, so the view does not go on to handle a normal
        // click.
        return true;
    }
}
