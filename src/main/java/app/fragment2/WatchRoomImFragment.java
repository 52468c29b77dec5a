/*
 * Sets the tab up through the LazyFragment hooks. initArguments reads the conversation ids,
 * initViews builds the bottom-anchored list and its IMNewAdapter, and onLazyShown asks
 * MessageCache for up to 50 messages and hands them to the adapter. When the host passes its own
 * singleView, that view is placed in the tab and shown or hidden along with it. setSingleView and
 * setBottomBar must be called before initViews and onVisibilityChanged read those fields.
 */
package app.fragment2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.imcache.helper.AldeRioImHelper;
import com.calnonia.imcache.helper.MessageCache;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.ChatListPresenter;
import com.calnonia.plugin.im.IMForDisplay;
import com.calnonia.plugin.im.IMNewAdapter;
import com.calnonia.plugin.widget.view.BottomIMBar;

import java.util.ArrayList;

import app.fragment.LazyFragment;

/**
 * The messages tab of a room or a one-to-one chat page: the conversation (roomId, or the peer
 * toAid, on talkChannel) from the message cache, newest at the bottom. The page's input area
 * (singleView and its bottom bar) shows only while this tab is shown.
 */
public class WatchRoomImFragment extends LazyFragment {

    private static final int PAGE_SIZE = 50;

    private long roomId;
    private long toAid;
    private int privacy;
    private int talkChannel;
    private ViewGroup singleView;
    private BottomIMBar bottomBar;
    private RecyclerView recyclerView;
    private IMNewAdapter adapter;

    public void setSingleView(ViewGroup singleView) {
        this.singleView = singleView;
    }

    public void setBottomBar(BottomIMBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_watch_room_im;
    }

    @Override
    protected void initArguments(Bundle arguments) {
        // Missing keys read as 0 from the Bundle, and a null bundle leaves all four fields at 0.
        if (arguments != null) {
            roomId = arguments.getLong("roomId");
            toAid = arguments.getLong("toAid");
            privacy = arguments.getInt("privacy");
            talkChannel = arguments.getInt("talkChannel");
        }
    }

    @Override
    protected void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.im_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // The list fills from the bottom, so a short conversation sits next to the input area, as
        // in a chat.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        // The presenter is an AldeRioImHelper made for the hosting activity, which must be a
        // BaseActivity for the cast to succeed.
        adapter = new IMNewAdapter((BaseActivity) getActivity(), new ArrayList<IMForDisplay>(), recyclerView) {
            @Override
            public ChatListPresenter createPresenter(Activity activity) {
                return new AldeRioImHelper(activity);
            }
        };
        // A one-to-one page hands over its own message list and input bar, which show in this tab.
        if (singleView != null) {
            // The tab's own list is hidden and singleView is added to the root, which must be a
            // ViewGroup. singleView must not already have a parent, or addView throws.
            recyclerView.setVisibility(View.GONE);
            ((ViewGroup) rootView).addView(singleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onLazyShown() {
        loadMessages();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (singleView != null) {
            singleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Hiding the tab closes any open bottom-bar panel.
        if (!visible && bottomBar != null) {
            bottomBar.hideAllPanels();
        }
    }

    private void loadMessages() {
        MessageCache.SessionInfo info = MessageCache.SessionInfo.obtain(toAid, roomId, 0L);
        // When no session exists for these ids, nothing is loaded and the list stays empty.
        if (info == null) {
            return;
        }
        MessageCache.getInstance().loadOlder(info, PAGE_SIZE, new MessageCache.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<IMForDisplay> messages, int... args) {
                if (adapter == null || messages == null) {
                    return;
                }
                // The loaded messages replace the adapter's data as a whole, then the list scrolls
                // to the position the adapter reports as last. An empty page skips the scroll.
                adapter.setNewData(messages);
                if (!messages.isEmpty()) {
                    recyclerView.scrollToPosition(adapter.getLastPosition());
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }
}
