/*
 * Long-press handler for a video post's thumbnail. It builds a popup menu at the last recorded
 * touch point and passes choices to MessageMenuItemListener, which reads this object's adapter,
 * post and resource. Mute play and multi-select are always offered. Collect appears only when the
 * file is not already a favorite, the essence toggle only for managers and above, and delete or
 * recall only for the home's creator or the post's sender.
 */
package app.fragment2;

import android.view.View;
import android.widget.ImageView;

import app.account.BaseApplication;
import app.chat2.FavoriteManager;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

class MessageLongClickListener implements View.OnLongClickListener {

	final FaceChatVideoListFragment.VideoListAdapter adapter;

	final AldeRioPostInfo post;

	final MediaResource resource;

	final ImageView thumb;

	MessageLongClickListener(FaceChatVideoListFragment.VideoListAdapter adapter,
			AldeRioPostInfo post, MediaResource resource, ImageView thumb) {
		this.adapter = adapter;
		this.post = post;
		this.resource = resource;
		this.thumb = thumb;
	}

	@Override
	public boolean onLongClick(View v) {
		// A post with id 0 gets no menu, but returning true still consumes the long press.
		if (post.getId() == 0) {
			return true;
		}
		boolean isCollect = FavoriteManager.getInstance().isCollected(adapter.fragment.activity, resource.getFilePath());
		ActionMenu.PopupMenuBuilder menu = ActionMenu
				.create(thumb);
		menu.addItem(new ActionMenu.PopupMenuItem(0, "静音播放"));
		if (!isCollect) {
			menu.addItem(new ActionMenu.PopupMenuItem(1, "收藏"));
		}
		if (adapter.fragment.homeInfo != null && adapter.fragment.homeInfo.isAboveManager()) {
			// Both essence labels use action 4, so the item handler cannot tell them apart.
			if (post.getEssenceStatus() == 0) {
				menu.addItem(new ActionMenu.PopupMenuItem(4, "精华"));
			} else {
				menu.addItem(new ActionMenu.PopupMenuItem(4, "取消精华"));
			}
		}
		if ((adapter.fragment.homeInfo != null && adapter.fragment.homeInfo.isCreator()) || post.getSender().getAccountId() == BaseApplication
				.getInstance().getUserId()) {
			String text;
			// The sender sees recall within two minutes of the creation time (2 * 60 * 1000 =
			// 120000 ms). Later, or for a creator who is not the sender, the label is delete. Both
			// use action 2.
			if (post.getSender().getAccountId() == BaseApplication.getInstance().getUserId()
					&& System.currentTimeMillis() - post.getCtime() <= 2 * 60 * 1000) {
				text = "撤回";
			} else {
				text = "删除";
			}
			menu.addItem(new ActionMenu.PopupMenuItem(2, text));
		}
		menu.addItem(new ActionMenu.PopupMenuItem(3, "多选"))
				.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
				.setData(post)
				.setListener(new MessageMenuItemListener(this))
				.show();
		return true;
	}
}
