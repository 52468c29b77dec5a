/*
 * Dispatches a chosen long-press menu item by its action number to the adapter or fragment. Most
 * cases cast the menu's data to the post. Multi-select and essence use the owner's post instead,
 * which MessageLongClickListener also set as the data.
 */
package app.fragment2;

import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

class MessageMenuItemListener implements ActionMenu.PopupMenuItemListener {

	final MessageLongClickListener owner;

	MessageMenuItemListener(MessageLongClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onMenuItemClick(int position, ActionMenu.PopupMenuItem menuItem, Object data) {
		switch (menuItem.getAction()) {
		case 0:
			owner.adapter.playVideo((AldeRioPostInfo) data, owner.resource, true, position);
			break;
		case 1:
			owner.adapter.fragment.collectPost((AldeRioPostInfo) data, false);
			break;
		case 2:
			// The post id is passed as a string together with the post's creation time.
			owner.adapter.fragment.showDeleteVideoDialog((((AldeRioPostInfo) data).getId() + ""), ((AldeRioPostInfo) data).getCtime());
			break;
		case 3:
			// Select mode is entered before the post is toggled, so the long-pressed post starts
			// out selected.
			owner.adapter.fragment.enterSelectMode();
			owner.adapter.toggleSelect(owner.post);
			break;
		case 4:
			owner.adapter.fragment.toggleEssence(owner.post);
			break;
		}
	}

}
