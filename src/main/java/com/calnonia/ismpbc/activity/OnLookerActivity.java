package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.model.AldeRioInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The groups a person follows as an onlooker ("KEY_ID"), shown like the common-groups list and
 * opened on tap. The list comes through the static sharedHomeJson (a JSON array of groups), which
 * callers set just before starting this screen; "count" is the total shown in the title.
 */
public class OnLookerActivity extends CommonGroupListActivity {
    /** Set by the caller before startActivity; read once in readIntentArgs. */
    public static String sharedHomeJson;

    private long accountId;
    private int count;

    @Override
    protected void readIntentArgs(Bundle args) {
        if (args != null) {
            accountId = args.getLong("KEY_ID");
            count = args.getInt("count");
        }
        groupList.clear();
        if (sharedHomeJson != null) {
            try {
                JSONArray array = new JSONArray(sharedHomeJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject group = array.optJSONObject(i);
                    if (group != null) {
                        groupList.add(new AldeRioInfo(group));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initData() {
        hideSearchParent();
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        int total = Math.max(count, groupList.size());
        topbar.setTitleWithButtons(total > 0 ? "围观的群(" + total + ")" : "围观的群", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View topbarView) {
            }

            @Override
            public void onLeftClick(View topbarView) {
                finish();
            }

            @Override
            public void onCenterClick(View topbarView) {
            }
        });
    }
}
