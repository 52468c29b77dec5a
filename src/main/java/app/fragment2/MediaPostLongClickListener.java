/*
 * Shows a popup action menu when a media post is long-pressed, placed at the last raw touch point
 * recorded by RecordTouchEventRelativeLayout. The post is attached as the menu data.
 * MediaPostMenuCallback holds this listener so it can reach the adapter, the adapter's fragment
 * and the stored MediaResource.
 */
package app.fragment2;

import android.view.View;

import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

class MediaPostLongClickListener implements View.OnLongClickListener {
    final MediaResource resource;
    final AldeRioPostInfo info;
    final BestImListFragment.BestImAdapter adapter;

    public MediaPostLongClickListener(BestImListFragment.BestImAdapter adapter, AldeRioPostInfo info, MediaResource res) {
        this.adapter = adapter;
        this.info = info;
        this.resource = res;
    }

    @Override
    public boolean onLongClick(View v) {
        ActionMenu.PopupMenuBuilder builder = ActionMenu.create(v);
        builder.addItem(new ActionMenu.PopupMenuItem(0, "静音播放"));
        builder.addItem(new ActionMenu.PopupMenuItem(1, "收藏"));
        // Item 2 is offered only when the fragment's homeInfo reports isAboveManager.
        if (adapter.fragment.homeInfo.isAboveManager()) {
            builder.addItem(new ActionMenu.PopupMenuItem(2, "取消精华"));
        }
        builder.setLocation(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setData(info).setOnItemClickListener(new MediaPostMenuCallback(this)).show();
        // Returning true consumes the long press, so no normal click follows.
        return true;
    }
}
