/*
 * Dispatches a choice from the IM message menu to the fragment by item id, reaching the fragment
 * through the listener's adapter; the item's position plays no part.
 */
package app.fragment2;

import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

class ImMessageMenuCallback implements ActionMenu.PopupMenuItemListener {
    final ImMessageLongClickListener longClickListener;

    public ImMessageMenuCallback(ImMessageLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object data) {
        // data is the AldeRioPostInfo that ImMessageLongClickListener passed to setData, which is
        // what makes the casts below hold.
        final int id = item.getId();
        switch (id) {
            case 1:
                longClickListener.adapter.fragment.collectPost((AldeRioPostInfo) data);
                break;
            case 0:
                // The share names the stored IM's from-account rather than anything read from the
                // post.
                longClickListener.adapter.fragment.shareMediaPost(longClickListener.im.getFromAccount(), (AldeRioPostInfo) data);
                break;
            case 2:
                longClickListener.adapter.fragment.cancelEssence((AldeRioPostInfo) data);
        }
    }
}
