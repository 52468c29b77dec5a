/*
 * Binds map-post items into a compact row that always uses the card-like look, without the keyword
 * highlighting or the site-type label. convert fills the sender, the time line from the first
 * appointment, the content prefix, the address and the distance, and wires a long-press callback
 * on the head image. Its time rules differ from the full adapter's: during an appointment it shows
 * the time until the end, and before the appointment it shows the time range with a highlight
 * border.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.ismpbc.view.CusEngagementTypeView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;

import java.util.List;

import app.location.LocationHelper;

import itemtouch.HighlightableHolder;

public class FindMapShortAdapter extends BaseQuickAdapter<FindMap, FindMapShortAdapter.ItemViewHolder> {
    private Context context;
    private OnShortItemLongClickListener longClickListener;
    /**
     * Only the value 1 changes binding, limiting the content to one line; other values leave the
     * line count as the layout defines it.
     */
    private int displayMode = 0;// 显示模式，为 1 时内容只显示一行

    public FindMapShortAdapter(Context context, List<FindMap> data) {
        super(R.layout.item_find_map_short, data);
        this.context = context;
    }

    /**
     * The views are looked up in the compact layout; the outer container and the root are fetched
     * but their size is left as the layout sets it.
     */
    @Override
    protected void convert(ItemViewHolder helper, final FindMap item) {
        ConstraintLayout mMainRl = helper.getView(R.id.rl_rl);
        RelativeLayout mRlroot = helper.getView(R.id.cv_root);
        CircularImage mHeadIv = (CircularImage) helper.getView(R.id.iv_head);
        TextView mNameTv = (TextView) helper.getView(R.id.tv_name);
        TextView mTimeTv = (TextView) helper.getView(R.id.tv_time);
        TextView mTitleTv = (TextView) helper.getView(R.id.tv_content);
        CusEngagementTypeView mCusEngageType = helper.getView(R.id.cus_engagement_type);
        TextView mAddressTv = (TextView) helper.getView(R.id.tv_address);
        TextView mDistanceTv = (TextView) helper.getView(R.id.tv_distance);

        // Always passes false, so the engagement view uses the same style as the card branch of
        // the full adapter.
        mCusEngageType.showAppointments(item.getAppointmentList(), false);
        CusPersonLogoView cusPersonLogoView = helper.getView(R.id.cus_person_logo);
        if (item.getSender() != null && cusPersonLogoView != null) {
            cusPersonLogoView.bindContact(item.getSender());
        }
        //设置时间
        if (item.getAppointmentList() != null && item.getAppointmentList().size() > 0) {
            long beginTime = item.getAppointmentList().get(0).getBeginTime();
            long endTime = item.getAppointmentList().get(0).getEndTime();
            long currentTime = System.currentTimeMillis();
            mHeadIv.setBorderWidth(context.getResources().getDimensionPixelSize(R.dimen.image_border_size));
            // Inclusive window. With begin 14:00, end 16:00 and now 15:30, the row shows the time
            // left until the end, 30 minutes, followed by a suffix, and the border stays
            // transparent.
            if (currentTime >= beginTime && currentTime <= endTime) {
                mTimeTv.setVisibility(View.VISIBLE);
                mTimeTv.setText(DateUtil.formatElapsed(endTime, currentTime) + "后结束");
                mHeadIv.setBorderColor(context.getResources().getColor(R.color.transparent));
            } else if (currentTime < beginTime) {
                mTimeTv.setVisibility(View.VISIBLE);
                mTimeTv.setText(DateUtil.formatTimestamp(beginTime, "HH:mm") + "-" + DateUtil.formatTimestamp(endTime, "HH:mm"));
                mHeadIv.setBorderColor(Color.parseColor("#f8ce47"));
            } else {
                mTimeTv.setVisibility(View.GONE);
            }
        }

        if (displayMode == 1) {
            mTitleTv.setMaxLines(1);
        }

        if (item.getSender() != null) {
            ImageLoader2.getInstance().loadImage(context, mHeadIv, item.getSender().getLogo());
            mNameTv.setText(item.getSender().getName());
        }
        String content = "地盘宣言：" + item.getContent();
        // Only mtype 2 keeps the first prefix; any other value switches to the visit prefix.
        if (item.getMtype() == 2) {
            content = "地盘宣言：" + item.getContent();
        } else {
            content = "造访本地：" + item.getContent();
        }

        mTitleTv.setText(content);
        mAddressTv.setText(item.getAddress());
        mDistanceTv.setText(" " + LocationHelper.getDistanceRangeText(context, item.getLat(), item.getLng()));

        mHeadIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener set, the long press is still consumed; it reports the post id,
                // the sender id and mtype.
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(item.getId(), item.getSender().getId(), item.getMtype());
                }
                return true;
            }
        });
    }


    @Override
    protected ItemViewHolder createBaseViewHolder(View view) {
        return new ItemViewHolder(view);
    }


    public void setLongClickListener(OnShortItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }


    /**
     * Same highlight behaviour as the full adapter's holder: white or light gray on the whole row.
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
     * Long-press callback for compact rows, with the same arguments as the full adapter's
     * listener.
     */
    public interface OnShortItemLongClickListener {
        void onItemLongClick(long eid, long senderId, int mtype);
    }
}
