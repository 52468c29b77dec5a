/*
 * Binds one row of a friend timeline whose rows form a date-grouped vertical line. For each item,
 * convert compares its create time with the previous row's to decide whether to show the year
 * header, the day/month label and the lower connector line. It defers drawing the dashed connector
 * images until the row has been laid out, and briefly highlights the row whose friend id equals
 * the id given to the constructor. The context and the list passed to the constructor are also
 * kept in fields; the list is read when comparing days and the context is used for colours and
 * navigation.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.FriendTimeLineModel;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ScreenUtil;

import java.util.List;

public class FriendTimeLineAdapter extends BaseQuickAdapter<FriendTimeLineModel, BaseViewHolder> {
    private Context context;
    private List<FriendTimeLineModel> models;
    private long currentUserId;

    public FriendTimeLineAdapter(Context context, List<FriendTimeLineModel> models, long currentUserId,
                                 int width) {
        super(R.layout.item_friendtimeline, models);
        this.context = context;
        this.models = models;
        this.currentUserId = currentUserId;
    }

    /**
     * Fills iv with the dashed-line bitmap repeated vertically. On Lollipop and later a tiling
     * BitmapDrawable becomes the background and length is not used. On older versions it draws a
     * 2px-wide bitmap length pixels tall (20 if length <= 0) by stacking copies of the tile. The
     * count is the rounded-up ceiling of length / tile height; for example length 45 with a 10px
     * tile gives (45 + 9) / 10 = 5 copies, the last one clipped. A length of 0 gives 0 copies and
     * a blank 20px bitmap.
     */
    private void tileBackground(int length, ImageView iv) {
        Bitmap b1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_broken_short_line);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), b1);
            bd.setTileModeY(Shader.TileMode.REPEAT);
            iv.setBackground(bd);
        } else {
            int  verticleCount = (length + b1.getHeight() - 1) / b1.getHeight();
            Bitmap bg = Bitmap.createBitmap(2, length <= 0 ? 20 : length, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bg);
            for (int i = 0; i < verticleCount; i++) {
                canvas.drawBitmap(b1, 0f, b1.getHeight() * i, null);
            }
            iv.setImageBitmap(bg);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendTimeLineModel item) {
        // Subtracting the header count turns the holder position into an index into the data list,
        // so position 0 is the first timeline item.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        LinearLayout friendItemYearLl = helper.getView(R.id.friend_item_year_ll);
        LinearLayout rlSymbol = helper.getView(R.id.friend_item_left);
        TextView tvYear = helper.getView(R.id.friend_item_tv_year);
        TextView tvTime = helper.getView(R.id.friend_item_tv_time);
        LinearLayout llDay = helper.getView(R.id.friend_item_same_ll);
        ImageView ivGender = helper.getView(R.id.friend_item_gender);
        TextView tvDay = helper.getView(R.id.friend_item_same_day);
        TextView tvMonth = helper.getView(R.id.friend_item_save_month);
        final ImageView imgTop = helper.getView(R.id.friend_item_img_top);
        final ImageView imgBottom = helper.getView(R.id.friend_item_img_bottom);
        CusPersonLogoView ivHead = helper.getView(R.id.friend_item_img_head);
        TextView tvName = helper.getView(R.id.friend_item_tv_name);
        TextView name2 = helper.getView(R.id.friend_item_tv_signature);
        Long currentTime=item.getCreateTime();
        final LinearLayout llBgMy=helper.getView(R.id.ll_bg_my);
        final TextView tvTimeContext=helper.getView(R.id.tv_time);
        LinearLayout llBg=helper.getView(R.id.ll_time_bg);
        boolean d1eqd2 =false;
        // Views are recycled, so both year views are reset to visible before the rules below hide
        // whichever one does not apply.
        tvYear.setVisibility(View.VISIBLE);
        friendItemYearLl.setVisibility(View.VISIBLE);
        // Posted so that it runs after layout, when rlSymbol has a real height. The space left
        // after 50dp is split between the top and bottom lines. For example, 300px tall at 2x
        // density gives (300 - 100) / 2 = 100px each.
        rlSymbol.post(new Runnable() {
            @Override
            public void run() {
                int height=rlSymbol.getHeight();
                int mleng=(height-ScreenUtil.dip2px(mContext,50))/2;
                tileBackground(mleng,imgTop);
                tileBackground(mleng,imgBottom);
            }
        });
        // The first item shows no year text if it falls in the current year; otherwise it shows
        // the year with its suffix.
        if (position == 0) {
            if (DateUtil.isSameYear(currentTime, System.currentTimeMillis())) {
                tvYear.setVisibility(View.GONE);
            } else {
                tvYear.setText(DateUtil.formatTime(currentTime,"yyyy")+"年");
            }
            // With a single item there is nothing below it, so the lower connector is hidden.
            if (mData.size() == 1) {
                imgBottom.setVisibility(View.INVISIBLE);
            } else {
                imgBottom.setVisibility(View.VISIBLE);
            }

        } else {
            // A later item hides the whole year row when it shares the previous item's year, so a
            // year header appears only where the year changes.
            if (DateUtil.isSameYear(mData.get(position - 1).getCreateTime(), currentTime)) {
                friendItemYearLl.setVisibility(View.GONE);
            } else {
                tvYear.setText(DateUtil.formatTime(currentTime,"yyyy")+"年");
            }
            // d1eqd2 is true when this item falls on the same calendar day as the previous one. It
            // is used below to hide the repeated day label. It stays false for position 0.
            d1eqd2 = DateUtil.isSameDay(models.get(position - 1).getCreateTime(),models.get(position).getCreateTime());
            // Middle rows show the lower line only if they are in the same year as the previous
            // row. The last row always hides it.
            if (position < mData.size() - 1) {
                if (DateUtil.isSameYear(mData.get(position - 1).getCreateTime(), currentTime)) {
                    imgBottom.setVisibility(View.VISIBLE);
                } else {
                    imgBottom.setVisibility(View.INVISIBLE);
                }

            } else {
                imgBottom.setVisibility(View.INVISIBLE);

            }
        }
        // An item 0 days old is labelled "today" and one 1 day old "yesterday", with the month
        // hidden. Older items show the two-digit day plus the month with its suffix. In every case
        // the day block is hidden when d1eqd2 is true.
        if (DateUtil.getDaysAgo(currentTime) == 0) {
            tvDay.setText("今天");
            llDay.setVisibility(View.VISIBLE);
            tvMonth.setVisibility(View.GONE);
            if (d1eqd2) {
                llDay.setVisibility(View.GONE);
            } else {
                llDay.setVisibility(View.VISIBLE);
            }

        } else if (DateUtil.getDaysAgo(currentTime) == 1) {
            tvDay.setText("昨天");
            llDay.setVisibility(View.VISIBLE);
            tvMonth.setVisibility(View.GONE);
            if (d1eqd2) {
                llDay.setVisibility(View.GONE);
            } else {
                llDay.setVisibility(View.VISIBLE);
            }

        } else {
            if (d1eqd2) {
                llDay.setVisibility(View.GONE);
            } else {
                llDay.setVisibility(View.VISIBLE);
            }
            tvDay.setText(DateUtil.formatTime(currentTime,"dd"));
            tvMonth.setVisibility(View.VISIBLE);
            tvMonth.setText(DateUtil.formatTime(currentTime,"M")+ "月");
        }
        tvTime.setText(DateUtil.formatTime(Long.valueOf(item.getCreateTime()),"HH:mm"));
        tvName.setText(item.getName());
        ivHead.showLogo(item.getFriendAid(),null,item.getLogo(),1);
        final Long aid=item.getFriendAid();
        // The background is reset to white on every bind, so a recycled row does not keep a
        // previous highlight.
        int color=this.context.getResources().getColor(R.color.white);
        llBgMy.setBackgroundColor(color);
        // Both ids are compared as primitive longs after aid is unboxed.
        if(aid == currentUserId){
            // Highlight the matching entry for three seconds
            CountDownTimer timer=new CountDownTimer(3000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    llBgMy.setBackgroundResource(R.drawable.bg_friend_time);
                }

                @Override
                public void onFinish() {
                    int color=context.getResources().getColor(R.color.white);
                    llBgMy.setBackgroundColor(color);
                }
            };
            timer.start();
        }
        int gender = item.getGender();
        // Gender 1 shows the boy icon and 2 shows the girl icon. Any other value hides the icon.
        if (gender == 1) {
            ivGender.setVisibility(View.VISIBLE);
            ivGender.setImageResource(R.drawable.icon_friendtime_gender_boy);
        } else if (gender == 2) {
            ivGender.setVisibility(View.VISIBLE);
            ivGender.setImageResource(R.drawable.icon_friendtime_gender_girl);
        } else {
            ivGender.setVisibility(View.GONE);
        }
        llBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Friend type 1 opens the friend page with arguments "0" and 2; every other type
                // uses "1" and 1.
                if (item.getFriendType() == 1) {
                    ActivityNavigator.openFriendPage(context,aid, 0, "0", 2);
                } else {
                    ActivityNavigator.openFriendPage(context,aid, 0, "1", 1);
                }
            }
        });
    }
}
