/*
 * Maps the media-post menu ids to actions: 0 opens the media through the adapter, 1 collects the
 * media post through the fragment, and 2 hands the post to the fragment's deletePost.
 */
package app.fragment2;

import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

/**
 * Runs the chosen media-post menu item by its id; position is ignored. data is the
 * AldeRioPostInfo passed to setData.
 */
class MediaPostMenuCallback implements ActionMenu.PopupMenuItemListener {
    final MediaPostLongClickListener longClickListener;

    public MediaPostMenuCallback(MediaPostLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
        final int id = item.getId();
        switch (id) {
            case 1:
                longClickListener.adapter.fragment.collectMediaPost((AldeRioPostInfo) data);
                break;
            case 0:
                // The resource comes from MediaPostLongClickListener, because the menu data
                // carries only the post; this is the only path here that passes true to openMedia.
                longClickListener.adapter.openMedia((AldeRioPostInfo) data, longClickListener.resource, true);
                break;
            case 2:
                longClickListener.adapter.fragment.deletePost((AldeRioPostInfo) data);
        }
    }
}
