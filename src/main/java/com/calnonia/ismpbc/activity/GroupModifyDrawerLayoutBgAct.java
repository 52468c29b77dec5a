/*
 * Shows a three-column grid of six background thumbnails and lets the user pick one, marking the
 * current pick with a check image. The saved pick is read from shared preferences when the screen
 * is built. Each new tap updates the selection, redraws the grid, stores the index under the same
 * preference key and posts an Intent with the index on the event bus. Subclasses can hook in
 * through onPreInit, which runs before the saved index is read, and onSelectionChanged, which runs
 * before the redraw and save.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.RoundRectImage;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupModifyDrawerLayoutBgAct extends BaseActivity {
    protected Topbar topbar;
    private RecyclerView recyclerView;
    private List<Integer> backgroundIds = new ArrayList<>();
    private BgThumbAdapter thumbAdapter;
    /**
     * Grid position of the thumbnail that shows the check mark; the adapter compares each row's
     * layout position against it.
     */
    protected int selectedIndex = 0;
    protected int savedIndex = 0;
    /**
     * Side length in pixels of each square thumbnail, worked out in initData before the adapter is
     * created.
     */
    private int thumbSize = 0;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_publish;
    }

    private void initViews() {
        topbar = (Topbar) findView(R.id.topbar);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    private void initData() {
        topbar.setTitle("设置背景");
        topbar.setButtonVisibility(true, false, false);
        onPreInit();
        selectedIndex = savedIndex = loadSavedIndex();
        // Screen width minus the 15dp left padding, split across three columns: on a 1080px screen
        // where 15dp is 45px this gives (1080 - 45) / 3 = 345px.
        thumbSize = (ScreenUtil.getScreenWidth(self) - ScreenUtil.dp2px(self, 15))
                / 3;
        // List order sets the index that is saved and broadcast, so index 0 is always
        // bg_myrecord_small_0.
        backgroundIds.add(R.drawable.bg_myrecord_small_0);
        backgroundIds.add(R.drawable.bg_myrecord_small_1);
        backgroundIds.add(R.drawable.bg_myrecord_small_2);
        backgroundIds.add(R.drawable.bg_myrecord_small_3);
        backgroundIds.add(R.drawable.bg_myrecord_small_4);
        backgroundIds.add(R.drawable.bg_myrecord_small_5);
        GridLayoutManager layoutManager = new GridLayoutManager(self, 3);
        recyclerView.setPadding(ScreenUtil.dp2px(self, 15), 0, 0, 0);
        recyclerView.setLayoutManager(layoutManager);
        thumbAdapter = new BgThumbAdapter(backgroundIds);
        recyclerView.setAdapter(thumbAdapter);
        thumbAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Ignores taps outside the list, so no out-of-range index is stored.
            if (position < 0 || position >= backgroundIds.size()) {
                return;
            }
            // Tapping the current pick does nothing, so no save or broadcast happens.
            if (position == selectedIndex) {
                return;
            }
            selectedIndex = position;
            onSelectionChanged();
            // A full refresh rebinds every row, which hides the check mark on the old pick and
            // shows it on the new one.
            thumbAdapter.notifyDataSetChanged();
            saveAndBroadcastIndex(position);
        });
    }
 /**
  * Falls back to 0, the first thumbnail, when nothing has been saved.
  */
 protected int loadSavedIndex() {
        return SharedPrefUtils.getIntPref(self, "DrawerLayout",
                "ModifyDrawerLayoutBg", 0);
    }

    /**
     * Writes the index first and then posts the Intent, so a receiver that reads the preference
     * sees the new value.
     */
    protected void saveAndBroadcastIndex(int index) {

        SharedPrefUtils.putIntPref(self, "DrawerLayout",
                "ModifyDrawerLayoutBg", index);

        Intent intent = new Intent(
                "com.calnonia.action.ACTION_MODIFY_DRAWERLAYOUT_BG");
        intent.putExtra("index", index);
        eventBus.post(intent);
    }

    protected void onPreInit() {
    }

    protected void onSelectionChanged() {
    }


    @Override
    protected void bindViews(View view) {
        initViews();
        initData();

    }

    private class BgThumbAdapter extends BaseQuickAdapter<Integer,BaseViewHolder> {

        public BgThumbAdapter(List<Integer> data) {
            super(R.layout.item_modify_drawerlayout_bg, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Integer item) {
            RelativeLayout item_rl_bg = helper.getView(R.id.rl_bg);
            RoundRectImage iv_bg = helper.getView(R.id.iv_bg);
            ImageView iv_select = helper.getView(R.id.iv_select);
            // Replaces the row's layout params on every bind so each cell is a thumbSize square.
            item_rl_bg.setLayoutParams(new RecyclerView.LayoutParams(thumbSize,thumbSize));
            ImageLoader2.getInstance().loadResource(self, iv_bg, item);
            if (helper.getLayoutPosition() == selectedIndex) {
                iv_select.setVisibility(View.VISIBLE);
            } else {
                iv_select.setVisibility(View.GONE);
            }
        }
    }
}
