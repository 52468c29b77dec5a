/*
 * Share card that shows a room's name, logo, creator, and guest and fan counts. Room info comes
 * from a static list shared by every instance, and all access to it synchronizes on that list.
 * bindHomeInfo checks the list first; on a miss it shows the loading state, requests the info,
 * stores the parsed result and calls itself again to bind it. removeCacheEntries drops stored
 * entries so that the next bind fetches fresh data.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.view.CusLoadingView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class CusWatchRoomShareCardView extends RelativeLayout {
    private CusLoadingView loadingView;

    private View infoFrame;
    private TextView homeNameView,creatorNameView, guestNumView, fanNumView,bottomTitleView;
    private ImageView logoView;
    private CusPersonLogoView creatorLogoView;
    private View rootFrame;

    public CusWatchRoomShareCardView(Context context) {
        super(context);
        initView();
    }

    /**
     * Removes every entry whose key equals the argument; entries are matched on key, not on room
     * id. The i-- stops the loop from skipping the element that slides into the removed slot. For
     * example, keys [5, 5, 7] with argument 5 leave [7].
     */
    public static void removeCacheEntries(long homeId) {
        synchronized (cache) {
            for (int i = 0; i < cache.size(); i++) {
                if (cache.get(i).key == homeId) {
                    cache.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * The list grows with each successful fetch and shrinks only through removeCacheEntries.
     * Duplicate entries can be added, and lookups return the first match.
     */
    private static ArrayList<CacheEntry> cache = new ArrayList<CacheEntry>();

    private static class CacheEntry {
        long key;
        AldeRioInfo info;

    }

    /**
     * A hit needs both the key and the room id to match, so one room can be stored under several
     * keys.
     */
    private AldeRioInfo findCachedInfo(long homeId, long key) {
        synchronized (cache) {
            for (int i = 0; i < cache.size(); i++) {
                if (cache.get(i).key == key) {
                    if (cache.get(i).info.getId() == homeId) {
                        return cache.get(i).info;
                    }
                }
            }
        }
        return null;
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_watch_room_share, this);

        loadingView = (CusLoadingView) findViewById(R.id.watch_room_share_watch_room_loading);
        infoFrame = findViewById(R.id.watch_room_share_home_info_frame);
        homeNameView =  (TextView) findViewById(R.id.watch_room_share_home_name);
        logoView = (ImageView) findViewById(R.id.watch_room_share_home_logo);
        creatorLogoView = (CusPersonLogoView) findViewById(R.id.watch_room_share_creator_logo);
        creatorNameView = (TextView)findViewById(R.id.watch_room_share_home_creator_name);
        guestNumView = (TextView)findViewById(R.id.watch_room_share_home_guest_num);
        fanNumView = (TextView)findViewById(R.id.watch_room_share_home_fan_num);
        rootFrame = findViewById(R.id.watch_room_share_home_root_frame);
        bottomTitleView = (TextView)findViewById(R.id.watch_room_share_bottom_title);
    }

    public void applyBackground() {
        rootFrame.setBackgroundResource(R.drawable.round_solid_f4f4f4_r_6dp);
        bottomTitleView.setBackgroundResource(R.drawable.record_set_view_bottom_bar_white_theme_bg);
    }

    public void bindHomeInfo(final long homeId, final long key) {
        AldeRioInfo info = findCachedInfo(homeId, key);
        if (info == null) {
            loadingView.show();
            infoFrame.setVisibility(View.INVISIBLE);
            // On failure the callback does nothing, so the card stays in its loading state with
            // the info frame invisible.
            AldeRioApi.requestHomeInfo(homeId, new RoomApi.JsonCallback() {

                @Override
                public void onSuccess(Object tag, JSONObject jo) {
                    AldeRioInfo info = new AldeRioInfo(jo);
                    // The entry records the caller's key alongside the parsed info.
                    CacheEntry entry = new CacheEntry();
                    entry.info = info;
                    entry.key = key;
                    synchronized (cache) {
                        cache.add(entry);
                    }
                    // The entry is added under the lock before this call, so the repeated bind
                    // finds it whenever the parsed id equals homeId.
                    bindHomeInfo(homeId, key);
                }

                @Override
                public void onFailure(Object tag, String reason) {
                }
            });
        } else {
            loadingView.hide();
            infoFrame.setVisibility(View.VISIBLE);
            // The creator's display name is resolved for this room's id.
            String creatorName = info.getCreator().getNameConcernBackupConcernQuanNick(info.getId());
            creatorNameView.setText(creatorName);
            creatorLogoView.bindContact(info.getCreator());
            // A privacy value of 3 drops the "的客厅" suffix; any other value appends it to the room
            // name.
            String poseName = info.getPrivacy() == 3?"":"的客厅";
            String title = info.getName()+poseName;
            homeNameView.setText(String.format("邀请你来【%s】",title));
            //设置头像
                String logo = info.getOnlyLogo();
                // A room without a logo gets a flat grey colour instead of an image load.
                if (TextUtils.isEmpty(logo)){
                    logoView.setImageResource(R.color.public_bg_color_999999);
                }else {
                    ImageLoader2.getInstance().loadImage(getContext(),logoView,ImageUrlUtil.toImageUrl(logo));
                }
                // Both counts go through StringUtil.formatNumber after a fixed label.
                guestNumView.setText("厅宾：" + StringUtil.formatNumber(info.getGuestNum()));
                fanNumView.setText("粉丝：" + StringUtil.formatNumber(info.getNewFollowerNum()));
        }
    }


    public CusWatchRoomShareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusWatchRoomShareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
