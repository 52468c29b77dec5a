package com.calnonia.ismpbc.adapter;

import android.content.Context;

import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The phone contacts offered when inviting guests to a watch room: the recommend-person rows,
 * plus the room's info (its name for the invitation text, its guests so that guests are not
 * invited again).
 */
public class WatchRoomInviteGuestLocalContactAdapter<T extends BaseContact> extends GroupRecommendPersonAdapter<T> {

    private AldeRioInfo homeInfo = new AldeRioInfo();

    public WatchRoomInviteGuestLocalContactAdapter(Context context, ArrayList<T> data) {
        super(context, data);
    }

    /** Loads (cache first, then the server) the room's info and redraws the rows. */
    public void loadHomeInfo(long homeId) {
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, homeId, true,
                new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
                    @Override
                    public void onLoaded(AldeRioInfo info, boolean isFromCache, JSONObject json) {
                        if (info != null) {
                            homeInfo = info;
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onNotCached() {
                    }
                });
    }

    public AldeRioInfo getHomeInfo() {
        return homeInfo;
    }

    /** Whether the account is already a guest of the room. */
    public boolean isGuest(long accountId) {
        ArrayList<AldeRioMember> guests = homeInfo.getGuestList();
        if (guests == null) {
            return false;
        }
        for (AldeRioMember guest : guests) {
            CloudContact profile = guest.getProfileSimple();
            if (guest.getAccountId() == accountId || (profile != null && profile.getAccountId() == accountId)) {
                return true;
            }
        }
        return false;
    }
}
