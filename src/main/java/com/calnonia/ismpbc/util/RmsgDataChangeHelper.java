package com.calnonia.ismpbc.util;

import android.content.Intent;

import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.adapter.SearchMultipleTypeAdapter;
import com.calnonia.core.model.ListItem;
import com.calnonia.ismpbc.model.Rmsg;

import org.greenrobot.eventbus.EventBus;

/**
 * Spreads a change of one rmsg (like, top, essence) to every list showing it: the change goes out
 * as an Intent on the default EventBus, and each list passes its intents to handleIntent.
 */
public class RmsgDataChangeHelper {

    public static final String ACTION_LIKE = "RmsgDataChangeHelper_ACTION_LIKE";
    public static final String ACTION_TOP = "RmsgDataChangeHelper_ACTION_TOP";
    public static final String ACTION_ESSENCE = "RmsgDataChangeHelper_ACTION_ESSENCE";

    private static final RmsgDataChangeHelper instance = new RmsgDataChangeHelper();

    public static RmsgDataChangeHelper getInstance() {
        return instance;
    }

    public void updateLikeState(Rmsg rmsg, int praiseType, int likeCount) {
        rmsg.setLikeFlag(likeCount > 0 && praiseType >= 0);
        rmsg.setLikeCount(likeCount);
    }

    // delta is +1 for a new like, -1 for a removed one, 0 when the count stays.
    public void broadcastLikeUpdate(Rmsg rmsg, int delta, int praiseType) {
        Intent intent = new Intent(ACTION_LIKE);
        intent.putExtra("rmsgId", rmsg.getId());
        intent.putExtra("delta", delta);
        intent.putExtra("praiseType", praiseType);
        EventBus.getDefault().post(intent);
    }

    public void broadcastTopUpdate(Rmsg rmsg, int topFlag) {
        Intent intent = new Intent(ACTION_TOP);
        intent.putExtra("rmsgId", rmsg.getId());
        intent.putExtra("flag", topFlag);
        EventBus.getDefault().post(intent);
    }

    public void broadcastEssenceUpdate(Rmsg rmsg, int essenceFlag) {
        Intent intent = new Intent(ACTION_ESSENCE);
        intent.putExtra("rmsgId", rmsg.getId());
        intent.putExtra("flag", essenceFlag);
        EventBus.getDefault().post(intent);
    }

    /**
     * Applies a change intent to the adapter's rows. Returns true when the intent was one of
     * these changes, so that lists sorted by them can reload.
     */
    public boolean handleIntent(Intent intent, CommonRmsgAdapter adapter) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        String action = intent.getAction();
        if (!ACTION_LIKE.equals(action) && !ACTION_TOP.equals(action) && !ACTION_ESSENCE.equals(action)) {
            return false;
        }
        if (adapter == null) {
            return true;
        }
        long rmsgId = intent.getLongExtra("rmsgId", 0);
        for (Rmsg rmsg : adapter.getData()) {
            applyChange(intent, action, rmsgId, rmsg);
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * The same for a search list, whose rows are of many types: only its rmsg rows change.
     */
    public boolean handleIntent(Intent intent, SearchMultipleTypeAdapter adapter) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        String action = intent.getAction();
        if (!ACTION_LIKE.equals(action) && !ACTION_TOP.equals(action) && !ACTION_ESSENCE.equals(action)) {
            return false;
        }
        if (adapter == null) {
            return true;
        }
        long rmsgId = intent.getLongExtra("rmsgId", 0);
        for (ListItem item : adapter.getData()) {
            if (item instanceof Rmsg) {
                applyChange(intent, action, rmsgId, (Rmsg) item);
            }
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    private void applyChange(Intent intent, String action, long rmsgId, Rmsg rmsg) {
        if (rmsg.getId() != rmsgId) {
            return;
        }
        if (ACTION_LIKE.equals(action)) {
            int delta = intent.getIntExtra("delta", 0);
            if (delta != 0) {
                rmsg.setLikeCount(Math.max(0, rmsg.getLikeCount() + delta));
                rmsg.setLikeFlag(delta > 0);
            }
        } else if (ACTION_TOP.equals(action)) {
            rmsg.setTopFlag(intent.getIntExtra("flag", 0));
        }
    }
}
