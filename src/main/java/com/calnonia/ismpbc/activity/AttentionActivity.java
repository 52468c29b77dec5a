/*
 * Shows the people followed by the id passed as KEY_ID, in a person list built on the searchable
 * list base class with its search area hidden. initData hides the search area and, only in mode 1,
 * requests the list from AldeRioApi. Each returned entry becomes a CloudContact appended to the
 * shared contacts list, and the view is refreshed once. createAdapter hands that same list to
 * AttentionAdapter, whose rows allow swiping only in mode 0. Mode and id come from the intent
 * bundle in readIntentArgs.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.InterceptAllWhenOnSwipeLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注的人列表
 */

public class AttentionActivity extends AbsSearchablePersonListActivity<CloudContact> {
    private long targetId;
    private int mode;

    /**
     * 加载关注的人列表，仅在 mode 为 1 时请求。
     */
    private void loadAttentionList() {
        // Any mode other than 1 returns without a request, leaving contacts as it is.
        if (mode != 1) return;
        AldeRioApi.requestAttentionList(targetId, 0, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object extra, JSONObject response) {
                // Each element of "list" is converted using the "profile" key and appended, then
                // refreshData runs once after the loop. A missing or empty array refreshes
                // nothing. An exception part way through keeps the items already added but skips
                // the refresh.
                try {
                    JSONArray list = response.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            CloudContact item = CloudContact.toCloudContact(list.optJSONObject(i), "profile");
                            contacts.add(item);
                        }
                        refreshData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the list keeps whatever it showed before.
            @Override
            public void onFailure(Object extra, String msg) {
            }
        });
    }

    @Override
    protected void initData() {
        hideSearchParent();
        loadAttentionList();
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        onSortData(contacts);
        return contacts;
    }

    @Override
    protected void hideSearchParent() {
        findViewById(R.id.search_action_parent).setVisibility(View.GONE);
    }

    @Override
    protected void setupTopbar(Topbar tb) {
        tb.setTitleWithButtons("关注的人", true, false, false);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
    }

    /**
     * Filled by the attention request callback and returned by getDataList, so createAdapter
     * passes this same list object to the adapter.
     */
    protected ArrayList<CloudContact> contacts = new ArrayList<>();

    @Override
    protected void onItemClicked(CloudContact item) {
    }

    @Override
    protected NormalPersonAdapter<CloudContact> createAdapter() {
        ArrayList<CloudContact> listData = getDataList();
        if (listData == null) {
            listData = new ArrayList<>();
        }
        return new AttentionAdapter(self, listData);
    }

    class AttentionAdapter extends NormalPersonAdapter<CloudContact> {

        public AttentionAdapter(Context act, ArrayList<CloudContact> listData) {
            super(act, R.layout.item_attention_list, listData);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final CloudContact item) {
            super.convert(helper, item);
            helper.getLayoutPosition();
            getHeaderLayoutCount();
            helper.getView(R.id.btn_delete);
            // The row's swipe view is an InterceptAllWhenOnSwipeLayout used through its
            // SwipeLayout type. Tapping closes an open row, and swiping is enabled only when mode
            // is 0, so mode 1 rows cannot be swiped.
            final SwipeLayout swipeLayout = (InterceptAllWhenOnSwipeLayout) helper.getView(R.id.swipe_layout);
            swipeLayout.setClickToClose(true);
            if (mode == 0) {
                swipeLayout.setSwipeEnabled(true);
            } else {
                swipeLayout.setSwipeEnabled(false);
            }
        }
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact item, CheckBox checkBoxView) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact item, ImageView logoImgView) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact item, TextView nameTextView) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder sectionHeadViewHolder, CloudContact item, CloudContact sectionItem, TextView indexView) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact item, ImageView iconView) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact item, ImageView iconView) {
        return false;
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> items) {
        return false;
    }


    @Override
    protected void readIntentArgs(Bundle b) {
        if (b != null) {
            targetId = b.getLong("KEY_ID", 0L);
            mode = b.getInt("KEY_MODE", 0);
        }
    }
}
