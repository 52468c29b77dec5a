/*
 * Splits a list of rooms into pages of three and fills each page with a three-slot layout. The
 * ViewPager calls instantiateItem to build a page and destroyItem to detach it. Detached pages go
 * into a pool that later instantiateItem calls take from, so one layout instance can serve many
 * positions. When mode is 0, each filled slot gets a long-press menu that pins or unpins its room
 * through AldeRioApi and, on success, posts an Intent on the default EventBus. The page count
 * comes from the caller and is not derived from the list.
 */
package app.adapter2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.CusWatchRoomView;
import com.calnonia.plugin.im.RoomApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;

import com.calnonia.util.ToastUtil;

public class AldeRioPagerAdapter extends PagerAdapter {

    /**
     * Held by reference and read on each instantiateItem call; a page that is already built keeps
     * the rooms it was bound with.
     */
    private ArrayList<AldeRioInfo> homeInfos;
    /**
     * Pages detached by destroyItem wait here until instantiateItem takes them from the front, so
     * a layout is inflated only when this pool is empty.
     */
    private ArrayList<View> recycledViews = new ArrayList<>();
    /**
     * getCount returns this unchanged, so the caller must size it to cover homeInfos; for example,
     * 7 rooms need 3 pages.
     */
    private int pageCount;
    /**
     * When true, each slot gets a 1-based rank that counts across all pages; when false, 0 is
     * passed instead.
     */
    private boolean showPosition = false;
    /**
     * Read only inside instantiateItem, so a page that is already built keeps its old mode until
     * it is instantiated again.
     */
    private int mode;

    public AldeRioPagerAdapter(ArrayList<AldeRioInfo> homeInfos, int pageCount, boolean showPosition) {
        this.pageCount = pageCount;
        this.homeInfos = homeInfos;
        this.showPosition = showPosition;
    }

    /**
     * The menu offers one item, chosen from the room's pinned flag at the moment of the press: id
     * 1 when the room is unpinned and id 2 when it is pinned. It opens at the last raw touch point
     * recorded by RecordTouchEventRelativeLayout. Returning true consumes the long press.
     */
    View.OnLongClickListener createLongClickListener(final AldeRioInfo vHomeInfo) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean topMsgFlag = vHomeInfo.isTopMsgFlag();
                ActionMenu.PopupMenuBuilder menu = ActionMenu.create(v)
                        .setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                        .setData(vHomeInfo)
                        .setItemListener(new ActionMenu.PopupMenuItemListener() {
                            @Override
                            public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object passData) {
                                int itemId = item.getId();
                                // Any other item id is ignored.
                                if (itemId == 1 || itemId == 2) {
                                    RoomApi.JsonCallback callback;
                                    // Declared final so the anonymous callback can read it; it is
                                    // 1 for a pin request and 0 for a cancel.
                                    final int isTop;
                                    if (item.getId() == 1) isTop = 1;
                                    else isTop = 0;
                                    callback = new RoomApi.JsonCallback() {
                                        @Override
                                        public void onFailure(Object tag, String errMsg) {
                                            // On failure only the error text is shown; no event is
                                            // posted.
                                            ToastUtil.showToast(errMsg);
                                        }

                                        @Override
                                        public void onSuccess(Object tag, JSONObject jsonResult) {
                                            // Sent as an Intent object on the EventBus, not as a
                                            // system broadcast; subscribers get the room id and
                                            // the new pinned state.
                                            Intent intent = new Intent("WatchRoomFragment_INTENT_RESET_HOME_TOP_IM_SETTING");
                                            intent.putExtra("homeId", vHomeInfo.getId());
                                            intent.putExtra("isTop", isTop == 1);
                                            EventBus.getDefault().post(intent);
                                        }
                                    };
                                    if (isTop == 1)
                                        AldeRioApi.setTopMessage(2, vHomeInfo.getId(), callback);
                                    else AldeRioApi.cancelTopMessage(2, vHomeInfo.getId(), callback);
                                }
                            }
                        });
                // The flag is not changed in this class, so the next press offers the other item
                // only once something else updates the model.
                if (!topMsgFlag) {
                    menu.addItem(new ActionMenu.PopupMenuItem(1, "置顶聊天"));
                } else {
                    menu.addItem(new ActionMenu.PopupMenuItem(2, "取消置顶"));
                }
                menu.show();
                return true;
            }
        };

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object o) {
        // Nothing is cleared here, because instantiateItem resets visibility and mode and rebinds
        // every slot it shows.
        viewGroup.removeView((View) o);
        if (o != null) {
            recycledViews.add((View) o);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        ViewGroup rootView;
        if (recycledViews != null && recycledViews.size() > 0) {
            rootView = (ViewGroup) recycledViews.remove(0);
        } else {
            // Inflated with no parent because the page is attached by addView at the end of
            // instantiateItem.
            rootView = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_watch_room_for_horizontal_recycler_list_3_in_1, null);
        }
        CusWatchRoomView item1, item2, item3;
        item1 = (CusWatchRoomView) rootView.findViewById(R.id.item_1);
        item2 = (CusWatchRoomView) rootView.findViewById(R.id.item_2);
        item3 = (CusWatchRoomView) rootView.findViewById(R.id.item_3);

        item1.setMode(mode);
        item2.setMode(mode);
        item3.setMode(mode);
        // On page 0, unused slots are GONE and collapse. On later pages they are INVISIBLE and
        // keep their space, so a partly filled last page lines up with the full pages. For
        // example, with 7 rooms, page 2 shows room 7 in slot 1 and leaves two blank slots.
        item1.setVisibility(View.GONE);
        item2.setVisibility(View.GONE);
        item3.setVisibility(View.GONE);

        if (position > 0) {
            item1.setVisibility(View.INVISIBLE);
            item2.setVisibility(View.INVISIBLE);
            item3.setVisibility(View.INVISIBLE);
        }
        ArrayList<AldeRioInfo> subHomes = new ArrayList<>();
        // Takes indices from position*3 up to, but not including, min(size, position*3+3). With 7
        // rooms, position 2 gives only index 6; a position past the list gives an empty slice, and
        // all slots stay hidden.
        int startIndex = position * 3;
        for (int j = startIndex; j < Math.min(homeInfos.size(), (position + 1) * 3); j++) {
            subHomes.add(homeInfos.get(j));
        }
        for (int i = 0; i < subHomes.size(); i++) {
            if (i == 0) {
                item1.setVisibility(View.VISIBLE);
                // The rank is startIndex+i+1; for example, page 1, slot 1 gets 4.
                item1.bindData(subHomes.get(i), showPosition ? startIndex + i + 1 : 0);
                // The listener is set or cleared on every bind, because a recycled page may still
                // carry a listener from an earlier mode.
                if (mode == 0)
                    item1.getContentFrame().setOnLongClickListener(createLongClickListener(subHomes.get(i)));
                else
                    item1.getContentFrame().setOnLongClickListener(null);
            }
            if (i == 1) {
                item2.setVisibility(View.VISIBLE);
                item2.bindData(subHomes.get(i), showPosition ? startIndex + i + 1 : 0);
                if (mode == 0)
                    item2.getContentFrame().setOnLongClickListener(createLongClickListener(subHomes.get(i)));
                else
                    item2.getContentFrame().setOnLongClickListener(null);
            }
            if (i == 2) {
                item3.setVisibility(View.VISIBLE);
                item3.bindData(subHomes.get(i), showPosition ? startIndex + i + 1 : 0);
                if (mode == 0)
                    item3.getContentFrame().setOnLongClickListener(createLongClickListener(subHomes.get(i)));
                else
                    item3.getContentFrame().setOnLongClickListener(null);
            }
        }

        // The root view is both attached and returned as the page key, which isViewFromObject
        // matches by identity.
        viewGroup.addView(rootView);
        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
