/*
 * Dispatches a plain-post menu choice to the fragment by item id: 0 shares, 1 collects, and 2
 * calls cancelEssence. The item's position is not used.
 */
package app.fragment2;

import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

class PostMenuCallback implements ActionMenu.PopupMenuItemListener {
    final PostLongClickListener longClickListener;

    public PostMenuCallback(PostLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
        final int id = item.getId();
        switch (id) {
            case 1:
                longClickListener.adapter.fragment.collectPost((AldeRioPostInfo) data);
                break;
            case 0:
                // The sharing account is the sender of the listener's info, which is the same post
                // that was passed to setData, so info and data refer to one post here.
                longClickListener.adapter.fragment.shareMediaPost(longClickListener.info.getSender().getAccountId(), (AldeRioPostInfo) data);
                break;
            case 2:
                longClickListener.adapter.fragment.cancelEssence((AldeRioPostInfo) data);
        }
    }
}
