/*
 * Shows the first long-term (mtype 2) and first short-term (mtype 3) friend maps fetched from the
 * server, each in its own card, or an empty-state text when there is none. bindViews reads the
 * "aid" target id, shows a waiting tip and starts the fetch, and initData fills the cards only
 * after a successful response. Listening for the delete broadcast on the event bus clears both
 * maps and fetches again, so the cards are rebuilt from fresh data.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.ismpbc.view.CusFindMapItemView;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMyFindMapAct extends BaseActivity {
    private Topbar topbar;
    private ConstraintLayout longLayout;
    private CusFindMapItemView longView;
    private ConstraintLayout shortLayout;
    private CusFindMapItemView shortView;
    private TextView longEmptyText;
    private TextView shortEmptyText;
    /**
     * Filled only while it is null, so each fetch keeps the first mtype 2 map in the response.
     */
    private FindMap longMap;
    private FindMap shortMap;

    private long targetId;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_findmap;
    }

    /**
     * Runs after every successful fetch, so the click listeners are attached again each time and
     * the latest ones replace the earlier ones.
     */
    private void initData() {
        if (longMap != null) {
            longView.setData(longMap, false, false, false, true, true, false, -1);
            longEmptyText.setVisibility(View.GONE);
        } else {
            longEmptyText.setVisibility(View.VISIBLE);
        }

        if (shortMap != null) {
            shortView.setData(shortMap, false, false, false, true, true, false, -1);
            shortEmptyText.setVisibility(View.GONE);
        } else {
            shortEmptyText.setVisibility(View.VISIBLE);
        }
        // The number passed to the inner screen matches the card's mtype: 2 for the long card, 3
        // for the short card, along with the target id.
        longLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openMyFindMapInside(self, 2,targetId);
            }
        });
        shortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openMyFindMapInside(self, 3,targetId);

            }
        });
    }

    private void loadFindMaps() {
        // On failure initData is not called, so the cards get no data and no click listeners.
        AldeRioApi.getFindMaps(0, "", new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String explain) {
                dismissTip();
                showToast(explain);
            }

            @Override
            public void onSuccess(Object tag, JSONObject rt) {
                dismissTip();
                JSONArray list = rt.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        FindMap findMap = new FindMap(list.optJSONObject(i));
                        if (findMap.getMtype() == 2 && longMap == null) {
                            longMap = findMap;
                        }
                        if (findMap.getMtype() == 3 && shortMap == null) {
                            shortMap = findMap;
                        }
                        // Stops the scan once both types have been found, since later entries
                        // could not replace them.
                        if(longMap != null && shortMap != null)
                            break;
                    }
                }
                initData();
            }
        });
    }

    @Override
    public void afterContentSet() {
        // Registers here and unregisters in onActivityDestroyed so onEventMainThread receives bus
        // posts only while the screen exists.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        longLayout = (ConstraintLayout) findView(R.id.cons_layout_long);
        longView = (CusFindMapItemView) findView(R.id.cusview_long);
        shortLayout = (ConstraintLayout) findView(R.id.cons_layout_short);
        shortView = (CusFindMapItemView) findView(R.id.cusview_short);
        RelativeLayout emptyLayout = (RelativeLayout) findView(R.id.rl_empty);
        longEmptyText = (TextView) findView(R.id.tv_long_empty);
        shortEmptyText = (TextView) findView(R.id.tv_short_empty);

        topbar.setTitle("朋友地图");
        topbar.setButtonVisibility(true, false, false);

        targetId = getIntent().getLongExtra("aid",-1);

        showWaiting();
        loadFindMaps();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent it) {
        if(it == null)
            return;
        // Both maps are set to null first because loadFindMaps only fills fields that are still
        // null; without this the old maps would stay on screen.
        if ("com.calnonia.action.ACTION_DELETE_MY_FINDMAP".equals(it.getAction())){
            longMap = null;
            shortMap = null;
            loadFindMaps();
        }
    }
}
