/*
 * Binds map-post items (FindMap) into rows of a quick list adapter, with either a card style or a
 * full-width style chosen by displayMode. convert reads the sender, the first appointment, the
 * keyword and the site-type flag, and writes them into the row's views. The card style shows a
 * time line and a head-image border that depend on where the current time falls against the first
 * appointment; the full-width style hides the time line. The setters only store state, so they
 * must be called before the list binds, or be followed by a refresh, to affect rows.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.ismpbc.util.ChatSearchHelper;
import com.calnonia.ismpbc.view.CusEngagementTypeView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.List;

import itemtouch.HighlightableHolder;

import app.location.LocationHelper;

public class FindMapAdapter extends BaseQuickAdapter<FindMap, FindMapAdapter.ItemViewHolder> {
    private Context context;
    private boolean showSiteType;
    private String keyword;
    private OnItemLongClickListener longClickListener;
    /**
     * Only the values 1 and 3 switch convert to the card branch; any other value, including the
     * default 0, gives the full-width row.
     */
    private int displayMode = 0;// 显示模式，为 1 或 3 时使用卡片样式


    /**
     * The context is kept for resources, image loading, distance text and navigation in every
     * bind.
     */
    public FindMapAdapter(Context context, List<FindMap> data) {
        super(R.layout.item_find_map, data);
        this.context = context;
    }

    @Override
    protected void convert(ItemViewHolder helper, final FindMap item) {
        ConstraintLayout mMainRl = helper.getView(R.id.rl_rl);
        RelativeLayout mRlroot = (RelativeLayout) helper.getView(R.id.rl);
        CircularImage mHeadIv = (CircularImage) helper.getView(R.id.iv_head);
        TextView mNameTv = (TextView) helper.getView(R.id.tv_name);
        TextView mTimeTv = (TextView) helper.getView(R.id.tv_time);
        TextView mTitleTv = (TextView) helper.getView(R.id.tv_content);
        CusEngagementTypeView mCusEngageType = helper.getView(R.id.cus_engagement_type);
        TextView mAddressTv = (TextView) helper.getView(R.id.tv_address);
        TextView mDistanceTv = (TextView) helper.getView(R.id.tv_distance);
        TextView mGotoDetail = (TextView) helper.getView(R.id.tv_goto_detail);
        TextView mFindmapType = (TextView) helper.getView(R.id.tv_findmap_type);

        CusPersonLogoView cusPersonLogoView = helper.getView(R.id.cus_person_logo);
        if (item.getSender() != null && cusPersonLogoView != null) {
            cusPersonLogoView.bindContact(item.getSender());
        }

        if (displayMode == 3 || displayMode == 1) {
            // The card's outer width is the screen width plus 20 dp in pixels, minus 200 px; for
            // example, 1080 px at 3x density gives 1080 + 60 - 200 = 940 px.
            FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(context)
                    + ScreenUtil.dp2px(context, 20) - 200, ViewGroup.LayoutParams.WRAP_CONTENT);
            mMainRl.setLayoutParams(rllp);

            // The inner root is 20 dp narrower than the outer card, for example 880 px on the same
            // screen, which leaves a margin around the white background.
            ConstraintLayout.LayoutParams llp = new ConstraintLayout.LayoutParams(ScreenUtil.getScreenWidth
                    (context) - 200, ViewGroup.LayoutParams.WRAP_CONTENT);
            mRlroot.setLayoutParams(llp);
            mRlroot.setBackgroundResource(R.drawable.cus_white_white_oval);
            // The second argument is false here and true in the full-width branch, so the
            // engagement view is told which style it is drawn in.
            mCusEngageType.showAppointments(item.getAppointmentList(), false);
            mTimeTv.setVisibility(View.VISIBLE);
            //设置时间
            if (item.getAppointmentList() != null && item.getAppointmentList().size() > 0) {
                long beginTime = item.getAppointmentList().get(0).getBeginTime();
                long endTime = item.getAppointmentList().get(0).getEndTime();
                long currentTime = System.currentTimeMillis();
                mHeadIv.setBorderWidth(context.getResources().getDimensionPixelSize(R.dimen.image_border_size));
                // Both ends are inclusive. With begin 14:00, end 16:00 and now 15:00, the row
                // shows 14:00-16:00 and a highlight border.
                if (currentTime >= beginTime && currentTime <= endTime) {
                    mTimeTv.setVisibility(View.VISIBLE);
                    mTimeTv.setText(DateUtil.formatTimestamp(beginTime, "HH:mm") + "-" + DateUtil.formatTimestamp(endTime, "HH:mm"));
                    mHeadIv.setBorderColor(Color.parseColor("#f8ce47"));
                } else if (currentTime < beginTime) {
                    mTimeTv.setVisibility(View.VISIBLE);
                    mTimeTv.setText(DateUtil.formatElapsed(beginTime, currentTime) + "后");
                    mHeadIv.setBorderColor(context.getResources().getColor(R.color.transparent));
                } else {
                    mTimeTv.setVisibility(View.GONE);
                }
            }

            if (displayMode == 1) {
                mTitleTv.setMaxLines(1);
            }
        } else {
            // The full-width style stretches the root to the parent width and uses a plain white
            // background instead of the rounded card.
            mRlroot.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            mRlroot.setBackgroundResource(R.color.white);
            mCusEngageType.showAppointments(item.getAppointmentList(), true);
            mTimeTv.setVisibility(View.GONE);
        }
        // The site-type label replaces the go-to-detail text. INVISIBLE, not GONE, keeps the
        // detail text's space in the layout.
        if (isShowSiteType()) {
            mGotoDetail.setVisibility(View.INVISIBLE);
            mFindmapType.setVisibility(View.VISIBLE);
            // Only mtype 2 gets the fixed-site label; every other value, including 0, gets the
            // temporary-site label.
            if (item.getMtype() == 2) {
                mFindmapType.setText("地盘类型:固定地盘");
            } else {
                mFindmapType.setText("地盘类型:临时地盘");
            }
        } else {
            mFindmapType.setVisibility(View.GONE);
            mGotoDetail.setVisibility(View.VISIBLE);
        }


        if (item.getSender() != null) {
            ImageLoader2.getInstance().loadImage(context, mHeadIv, item.getSender().getLogo());
            mNameTv.setText(item.getSender().getName());
        }
        String content;
        // The same mtype test picks the prefix placed before the post content. Only mtype 2 gets
        // the first prefix.
        if (item.getMtype() == 2) {
            content = "地盘宣言：" + item.getContent();
        } else {
            content = "造访本地：" + item.getContent();
        }

        // With a keyword set, each match in the content is colored by ChatSearchHelper; otherwise
        // the plain text is shown.
        if (StringUtil.isEmpty(keyword)) {
            mTitleTv.setText(content);
        } else {
            int color = context.getResources().getColor(R.color.public_txt_color_6a70f8);
            mTitleTv.setText(ChatSearchHelper.highlightKeyword(color, content,
                    getKeyword()));
        }
        mAddressTv.setText(item.getAddress());
        // The leading space separates the distance from the text before it; the range text is
        // computed from the item's coordinates.
        mDistanceTv.setText(" " + LocationHelper.getDistanceRangeText(context, item.getLat(), item.getLng()));

        mHeadIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener set, the long press is still consumed, so no click follows it.
                if (longClickListener != null) {
                    // Passes the post id, the sender id and mtype, in that order, matching
                    // OnItemLongClickListener.
                    longClickListener.onItemLongClick(item.getId(), item.getSender().getId(), item.getMtype());
                }
                return true;
            }
        });

        mHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the head image opens the sender's personal page.
                ActivityNavigator.openPersonPage(context, item.getSender().getId());
            }
        });
    }


    @Override
    protected ItemViewHolder createBaseViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isShowSiteType() {
        return showSiteType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setShowSiteType(boolean showSiteType) {
        this.showSiteType = showSiteType;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }


    /**
     * Row holder that the item-touch code can switch between a white and a light gray background,
     * applied to the whole row view.
     */
    public static class ItemViewHolder extends BaseViewHolder implements HighlightableHolder {

        public ItemViewHolder(View view) {
            super(view);
        }

        @Override
        public void setWhiteBackground() {

            this.itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void setGrayBackground() {
            this.itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * Receives a long press on a row's head image with the post id, the sender id and the post
     * type.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(long eid, long senderId, int mtype);
    }
}
