/*
 * Lets the user pick a background image from a three-column grid. The chosen index is stored in
 * the Feeling preferences under FeelingBgImg and returned to the caller as the "index" extra with
 * result code 111, and then the screen closes. The adapter reads the activity's selectedIndex and
 * itemSize fields while binding rows, so initData sets both before it attaches the adapter.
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

public class FeelingBgImgActivity extends BaseActivity {

    /**
     * Result code passed to setResult; callers check for this value rather than RESULT_OK.
     */
    public static int RESULT_CODE = 111;

    private Topbar topBar;

    private RecyclerView recyclerView;
    private BgImageAdapter bgAdapter;
    private List<Integer> bgImageIds = new ArrayList<>();
    private int selectedIndex = 0;
    private int itemSize = 0;

    private void initData() {
        topBar.setTitle("设置背景");
        topBar.setButtonsVisible(true, false, false);
        // Defaults to 0, so the first image is marked when nothing has been saved.
        selectedIndex = SharedPrefUtils.getIntPref(self, "Feeling", "FeelingBgImg", 0);
        // Example: on a 1080 px wide screen where 15 dp is 45 px, each square cell is (1080 - 45)
        // / 3 = 345 px, using integer division.
        itemSize = (ScreenUtil.getScreenWidth(self) - ScreenUtil.dp2px(self, 15.0F)) / 3;

        GridLayoutManager manager = new GridLayoutManager(self, 3);
        // The left padding equals the 15 dp subtracted above, so three cells fill the remaining
        // width.
        recyclerView.setPadding(ScreenUtil.dp2px(self, 15.0F), 0, 0, 0);
        recyclerView.setLayoutManager(manager);


        bgAdapter = new BgImageAdapter(bgImageIds);
        recyclerView.setAdapter(bgAdapter);

        bgAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Ignores out-of-range positions and a tap on the image that is already selected;
                // in those cases no result is set and the screen stays open.
                if (i < 0 || i >= bgImageIds.size() || i == selectedIndex) {
                    return;
                }
                selectedIndex = i;
                // A full refresh lets the old cell hide its check mark and the new cell show one.
                bgAdapter.notifyDataSetChanged();
                SharedPrefUtils.putIntPref(self,"Feeling","FeelingBgImg",i);
                Intent intent = new Intent(FeelingBgImgActivity.this,PostPublistActivity.class);
                intent.putExtra("index",i);
                setResult(RESULT_CODE,intent);
                finish();
            }
        });

    }

    private void initViews() {
        topBar = findView(R.id.topbar);
        recyclerView = findView(R.id.recyclerView_publish);
    }


    @Override
    protected void bindViews(View contentView) {
        initViews();
        initData();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_feeling_bg_img;
    }


    class BgImageAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

        public BgImageAdapter(List<Integer> data) {
            super(R.layout.item_feelingbg_img, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Integer resId) {
            RelativeLayout rlBg = baseViewHolder.getView(R.id.rl_bg);
            RoundRectImage ivBg = baseViewHolder.getView(R.id.iv_bg);
            ImageView ivSelect = baseViewHolder.getView(R.id.iv_select);

            rlBg.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            ImageLoader2.getInstance().loadImageRes(self, ivBg, resId);
            // The check mark follows the row position compared with selectedIndex, not the
            // resource id.
            if (baseViewHolder.getLayoutPosition() == selectedIndex) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
            }
        }
    }

}
