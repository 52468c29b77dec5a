/*
 * Binds a person's posts as a timeline list. Each row gets a date column, an optional year label,
 * and either a post preview or an "add photo" entry. Whether the date and year show depends on
 * comparing the row's creation time with the previous item in mData. The list is therefore
 * expected in time order, with same-day items next to each other. Items whose id is zero or less
 * are the add entry, and a tap on it reaches OnCircleActionListener with code 1001 and the row's
 * data index.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.view.CusImageCircleFriendPerson;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtil;

import java.util.List;

public class CircleOfFriendPersonAdapter extends BaseQuickAdapter<AldeRioPostInfo, BaseViewHolder> {
    protected Context context;
    /**
     * May be null; the add-entry tap checks it before dispatching.
     */
    protected OnCircleActionListener listener;

    public interface OnCircleActionListener {
        void onAction(int type, int position);
    }

    public CircleOfFriendPersonAdapter(Context ctx, List<AldeRioPostInfo> list) {
        super(R.layout.item_list_circle_of_friend_person, list);
        this.context = ctx;
    }

    @Override
    protected void convert(BaseViewHolder holder, final AldeRioPostInfo item) {
        // Data index with header rows excluded. It is also used to read the previous item from
        // mData and is captured by the add-entry listener.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        View topSpaceTv = holder.getView(R.id.topSpace);
        TextView timeYearTv = (TextView) holder.getView(R.id.timeYear);
        View viewTime = holder.getView(R.id.view_time);
        TextView timeDayTv = (TextView) holder.getView(R.id.timeDay);
        TextView timeMonthTv = (TextView) holder.getView(R.id.timeMonth);

        ImageView ivAdd = (ImageView) holder.getView(R.id.iv_add);
        TextView tvSingletContent = (TextView) holder.getView(R.id.tv_singlet_content);
        View viewConcent = holder.getView(R.id.view_concent);
        CusImageCircleFriendPerson cover = (CusImageCircleFriendPerson) holder.getView(R.id.cover);
        TextView textContent = (TextView) holder.getView(R.id.textContent);
        TextView photoCount = (TextView) holder.getView(R.id.photoCount);
        if (item != null) {
            // The first row always shows its date. A later row hides the date when it falls on the
            // same day as the row above. The date reads "today", "yesterday", or the day number
            // with its month.
            if (position == 0) {
                viewTime.setVisibility(View.VISIBLE);
                topSpaceTv.setVisibility(View.VISIBLE);

                if (DateUtil.isToday(item.getCtime())) {
                    timeDayTv.setText("今天");
                    timeMonthTv.setVisibility(View.GONE);
                } else {
                    if (DateUtil.isYesterday(item.getCtime())) {
                        timeDayTv.setText("昨天");
                        timeMonthTv.setVisibility(View.GONE);
                    } else {
                        timeDayTv.setText(DateUtil.formatTimestamp(item.getCtime(), "dd"));
                        timeMonthTv.setVisibility(View.VISIBLE);
                        timeMonthTv.setText(DateUtil.formatTimestamp(item.getCtime(), "MM") + "月");
                    }
                }
            } else if (DateUtil.isSameDay(mData.get(position - 1).getCtime(), item.getCtime())) {
                // INVISIBLE rather than GONE keeps the column's width, so same-day rows stay
                // aligned with the row above that shows the date.
                viewTime.setVisibility(View.INVISIBLE);
                topSpaceTv.setVisibility(View.GONE);
            } else {
                viewTime.setVisibility(View.VISIBLE);
                topSpaceTv.setVisibility(View.VISIBLE);
                if (DateUtil.isToday(item.getCtime())) {
                    timeDayTv.setText("今天");
                    timeMonthTv.setVisibility(View.GONE);
                } else {
                    if (DateUtil.isYesterday(item.getCtime())) {
                        timeDayTv.setText("昨天");
                        timeMonthTv.setVisibility(View.GONE);
                    } else {
                        timeDayTv.setText(DateUtil.formatTimestamp(item.getCtime(), "dd"));
                        timeMonthTv.setVisibility(View.VISIBLE);
                        timeMonthTv.setText(DateUtil.formatTimestamp(item.getCtime(), "MM") + "月");
                    }
                }
            }

            // The year is compared with the previous item, or with the current time for the first
            // row. A first post from an earlier year shows "yyyy年". A later row shows its year
            // only when its year differs from the row above.
            long compareTime;
            if (position == 0) {
                compareTime = System.currentTimeMillis();
            } else {
                compareTime = mData.get(position - 1).getCtime();
            }

            if (DateUtil.isSameYear(compareTime, item.getCtime())) {
                timeYearTv.setVisibility(View.GONE);
            } else {
                timeYearTv.setVisibility(View.VISIBLE);
                timeYearTv.setText(DateUtil.formatTimestamp(item.getCtime(), "yyyy") + "年");
            }

            // A positive id is a real post and hides the add entry.
            if (item.getId() > 0) {
                ivAdd.setVisibility(View.GONE);

                tvSingletContent.setVisibility(View.GONE);
                viewConcent.setVisibility(View.VISIBLE);

                // With media, cover.setData receives the whole item. More than one resource shows
                // a count text and leaves three lines for text; one resource clears the count and
                // allows four. The text falls back to the title when the content is empty.
                if (item.getMediaList() != null && item.getMediaList().size() > 0) {
                    MediaResource mediaResource = item.getMediaList().get(0);
                    photoCount.setVisibility(View.VISIBLE);
                    if (item.getMediaList().size() > 1) {
                        photoCount.setText(String.format("共%d张", item.getMediaList().size()));
                        textContent.setMaxLines(3);
                    } else {
                        photoCount.setText("");
                        textContent.setMaxLines(4);
                    }
                    tvSingletContent.setVisibility(View.GONE);
                    viewConcent.setVisibility(View.VISIBLE);
                    cover.setData(item);
                    textContent.setText(StringUtil.isNotEmpty(item.getContent()) ? item.getContent() : item.getTitle());
                } else {
                    textContent.setMaxLines(4);
                    photoCount.setVisibility(View.GONE);
                    textContent.setText("");
                    // Without media, a "feelings" post still uses the cover block. Other posts
                    // show their text in tvSingletContent and hide the cover block.
                    if (item.isFeelings()) {
                        tvSingletContent.setVisibility(View.GONE);
                        viewConcent.setVisibility(View.VISIBLE);
                        cover.setData(item);
                    } else {
                        tvSingletContent.setVisibility(View.VISIBLE);
                        viewConcent.setVisibility(View.GONE);
                        cover.setData(item);
                        tvSingletContent.setText(StringUtil.isNotEmpty(item.getContent()) ? item.getContent() : item.getTitle());
                    }
                }
            } else {
                // The add entry hides both content views and shows a fixed drawable. Its listener
                // is attached only in this branch.
                ivAdd.setVisibility(View.VISIBLE);

                tvSingletContent.setVisibility(View.GONE);
                viewConcent.setVisibility(View.GONE);
                ImageLoader2.getInstance().loadResource(context, ivAdd, R.drawable.icon_circle_friend_add_photo_pic);

                ivAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAction(1001, position);
                        }
                    }
                });
            }
        }
    }

    public void setListener(OnCircleActionListener listener) {
        this.listener = listener;
    }
}
