/*
 * Pages a list of official channel nodes into a banner of grids, eight nodes per page shown four
 * per row. setChannelNodes splits the nodes into ChannelPage objects, passes them to setImages,
 * and sets up the banner with auto-play off before starting it. setImageList inflates descEdit + 2
 * page views: the first repeats the page at index descEdit - 1, the last repeats page 0, and the
 * rest map to page i - 1 in order. Each grid cell loads a node's logo and name and opens
 * ChannelListForSpecificTypeAct with that node when tapped.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calnonia.core.widget.adapter.AbsBaseAdapter;
import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.ChannelListForSpecificTypeAct;
import com.calnonia.ismpbc.model.OfficialChannelNode;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道Banner
 *
 */
public class MyChannelBanner extends CusBanner {
    @Override
    protected void setImageList(List<?> imageList) {
        // A null or empty list returns before any view is touched.
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        hasChanges.setVisibility(View.GONE);
        initImages();
        // With descEdit 3 and pages P0, P1, P2, the views come out as P2, P0, P1, P2, P0.
        for (int i = 0; i <= descEdit + 1; i++) {
            // labelLayout serves as the inflater's context and the adapter's; inflating with a
            // null root drops the layout params of the page layout's root.
            View lv = LayoutInflater.from(labelLayout).inflate(R.layout.layout_official_channel_node_page, null);
            ChannelPage channel;
            if (i == 0) {
                //循环判断第一个
                channel = (ChannelPage) imageList.get(descEdit - 1);
            } else if (i == descEdit + 1) {
                //循环判断最后一个
                channel = (ChannelPage) imageList.get(0);
            } else {
                channel = (ChannelPage) imageList.get(i - 1);
            }
            AbsBaseAdapter channelNodeAdapter = new ChannelNodeAdapter(labelLayout);
            channelNodeAdapter.setData(channel.nodes);
            GridView recyclerView = (GridView) lv.findViewById(R.id.official_channel_recycler_view);
            recyclerView.setNumColumns(4);
            recyclerView.setAdapter(channelNodeAdapter);
            firstPhoneEdit.add(lv);
        }

        // The adapter is notified once, after every page view has been added to firstPhoneEdit.
        if (topbar.getAdapter() != null) {
            topbar.getAdapter().notifyDataSetChanged();
        }
    }

    public void setChannelNodes(List<OfficialChannelNode> nodes) {
        int pageSize = 8;
        // Clearing the pages and the banner first makes each call replace the previous pages
        // instead of adding to them.
        pageList.clear();
        clearBanner();
        int totalSize = nodes.size();
        // Rounds up: 17 nodes give 17/8 = 2 plus 1, so 3 pages holding 8, 8 and 1 nodes; no nodes
        // give no pages.
        int pageCount = totalSize / pageSize + (totalSize % pageSize == 0 ? 0 : 1);
        for (int i = 0; i < pageCount; i++) {
            ChannelPage channelPage = new ChannelPage();
            for (int j = i * pageSize; j < Math.min((i + 1) * pageSize, totalSize); j++) {
                OfficialChannelNode node = nodes.get(j);
                channelPage.nodes.add(node);
            }
            pageList.add(channelPage);
        }
        setImages(pageList);
        setAutoPlay(false);
        setIndicatorGravity(6);
        setBannerStyle(1);
        // With no nodes the banner is configured but never started, and no page-change listener is
        // set.
        if (nodes.isEmpty()) {
            return;
        }
        start();
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });

    }

    private class ChannelNodeAdapter extends AbsViewHolderAdapter<OfficialChannelNode> {

        public ChannelNodeAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public void convert(BaseViewHodler holder, final OfficialChannelNode node) {
            ImageView picIv = (ImageView) holder.getView(R.id.logo);
            // context here comes from the adapter base class.
            ImageLoader2.getInstance().loadImage(context, picIv, ImageUrlUtil.getLogoUrl(node.getLogo()));
            TextView nameTv = (TextView) holder.getView(R.id.name);
            nameTv.setText(node.getName());
            holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChannelListForSpecificTypeAct.class);
                    intent.putExtra("BUNDLE_KEY_CHANNEL_NODE", node);
                    ActivityNavigator.startActivity(context, intent);
                }
            });
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_official_channel_node;
        }
    }

    public MyChannelBanner(Context context) {
        super(context);
    }

    public MyChannelBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChannelBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ArrayList<ChannelPage> pageList = new ArrayList<>();

    public static class ChannelPage {
        /**
         * Private, but readable by the enclosing class because Java lets an outer class reach its
         * nested class's private members.
         */
        private ArrayList<OfficialChannelNode> nodes = new ArrayList<>();
    }
}
