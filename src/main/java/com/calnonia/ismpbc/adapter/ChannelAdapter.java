package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.CusMeasureSizeFromTailLayout;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.AllChannelListAct;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.LinearMultiLogoView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import compat.ResourcesHelper;

/**
 * Channel list adapter with item types 1200 to 1204. All row binding goes through the static
 * bindItem, which takes keyword, position and size as arguments, so binding does not depend on
 * adapter state.
 */
public class ChannelAdapter extends BaseMultiItemQuickAdapter<Channel, BaseViewHolder> {
    private ChannelClickListener clickListener;//点击item的回调
    private boolean recommendMode = false;

    public interface ChannelClickListener {
        void onItemClick(Channel channel);
    }

    public ChannelAdapter(Context context, List<Channel> data) {
        this(context, data, false);
    }

    /**
     * Type 1204 gets the recommend layout only in recommend mode. Otherwise it uses item_channel
     * and is bound as a plain row, because bindItem sends 1204 to bindRecommendItem only when
     * recommedItemMode is true. The layout and the binder are chosen separately, so the two flags
     * must agree.
     */
    public ChannelAdapter(Context context, List<Channel> data, boolean recommendMode) {
        super(data);
        this.recommendMode = recommendMode;
        addItemType(1200, R.layout.item_channel);
        addItemType(1201, R.layout.item_share_account);
        addItemType(1202, R.layout.item_no_recent_publish_channel_tips);
        addItemType(1203, R.layout.item_channel_list_type_title);
        if (recommendMode)
            addItemType(1204, R.layout.item_recommend_channel);
        else
            addItemType(1204, R.layout.item_channel);
    }

    @Override
    protected void convert(BaseViewHolder helper, Channel item) {
        // Header views are subtracted so the position indexes getData(). A null keyword is passed
        // because plain list rows have no search term.
        bindItem(helper, item, null, helper.getLayoutPosition() - getHeaderLayoutCount(), getData().size(), recommendMode, clickListener);
    }

    /**
     * @param helper           holder
     * @param item             频道
     * @param keyword          关键字（为高亮显示使用）
     * @param position         position
     * @param size             列表项总数
     * @param recommedItemMode 是否为频道推荐列表项模式(有些细节需要区分处理)
     * @param clickListener    列表项点击监听
     */
    public static void bindItem(BaseViewHolder helper, Channel item, String keyword, int position, int size, boolean recommedItemMode, ChannelClickListener clickListener) {
        // The order of checks matters. 1202 returns before any view lookup, and only 1204 in
        // recommend mode gets the card binder. Type 1200, and 1204 outside recommend mode, fall
        // through to the plain channel binding below.
        Context context = helper.itemView.getContext();
        if (item.getItemType() == 1202) {
            //无最近发布频道提示项不做任何处理
            return;
        }
        if (item.getItemType() == 1203) {
            bindTitleItem(helper, item);
            return;
        }
        if (item.getItemType() == 1204 && recommedItemMode) {
            bindRecommendItem(helper, item, keyword, clickListener);
            return;
        }
        if (item.getItemType() == 1201) {
            bindFollowItem(helper, item, keyword, position, size, clickListener);
            return;
        }
        ImageView logo = helper.getView(R.id.logo);
        ImageLoader2.getInstance().loadImage(context, logo, ImageUrlUtil.getImageUrl(item.getLogo()));
        TextView name = helper.getView(R.id.channel_name);
        // Keyword matches are tinted with the opaque ARGB colour 0xfffc962c.
        name.setText(WidgetUtil.highlightKeyword(item.getName(), keyword, 0xfffc962c));
        if (item.getPlatformFlag() == 1) {
            //官方频道，名字后显示官方标识图标
            Drawable drawable = ResourcesHelper.getDrawable(context, R.drawable.icon_official_channel_flag);
            // 设置图片大小
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // 这里的参考点是组件 ，效果就是X轴方向“向右”移动   Drawable[0]：左边 ；Drawable[1]：上边 ；Drawable[2] ：右边；Drawable[3] ：下边
            name.setCompoundDrawables(null, null, drawable, null);
            name.setCompoundDrawablePadding(ScreenUtil.dip2px(context, 5.0F));
        } else {
            // Holders are recycled, so the icon must be cleared. Otherwise a row last bound to an
            // official channel keeps the flag.
            name.setCompoundDrawables(null, null, null, null);
        }
        HighLightKeyWordMultiLinesTextView des = helper.getView(R.id.channel_des);
        // Plain rows show one line of description. The follow row sets two.
        des.setMaxLines(1);
        des.setKeywordText(item.getDes(), keyword);
        View root = helper.getView(R.id.channel_root);
        // The gray ripple marks channels without message content. It is set on every bind so
        // recycled rows don't keep the previous state.
        root.setBackgroundResource(item.hasRmsgContent() ? R.drawable.default_ripple : R.drawable.default_ripple_mark_as_gray);
        // The listener is replaced on each bind so it captures the current item. A supplied
        // listener takes priority over opening the channel detail.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                } else {
                    WidgetUtil.openChannelDetail(context, item);
                }
            }
        });
        View divider_line = helper.getView(R.id.divider_line);
        // Only the last data row hides its divider. This matches only if position excludes
        // headers.
        divider_line.setVisibility(position == size - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds the recommend card. The layout depends on official or user channel, then the creator,
     * the stats and the latest messages are filled in.
     */
    private static void bindRecommendItem(BaseViewHolder helper, Channel item, String keyword, ChannelClickListener clickListener) {
        Context context = helper.itemView.getContext();

        //根据不同的频道类型，调整界面的相关布局
        helper.getView(R.id.channel_creator_frame).setVisibility(item.getPlatformFlag() == 1 ? View.GONE : View.VISIBLE);
        View statMeasureFrame = helper.getView(R.id.channel_stat_frame);
        // The stat frame is anchored left for official channels, whose creator frame is hidden,
        // and right otherwise. Both rules are removed first because a recycled holder may carry
        // the opposite rule. requestLayout applies the changed params.
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) statMeasureFrame.getLayoutParams();
        lp1.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp1.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (item.getPlatformFlag() == 1) {
            lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        statMeasureFrame.requestLayout();

        ImageView logo = helper.getView(R.id.logo);
        ImageLoader2.getInstance().loadImage(context, logo, ImageUrlUtil.getImageUrl(item.getLogo()));
        View frameLayout = helper.getView(R.id.measure_frame);
        // The refresh runs only when the layout uses this custom view for the id.
        if (frameLayout instanceof CusMeasureSizeFromTailLayout)
            ((CusMeasureSizeFromTailLayout) frameLayout).refreshTail(true);

        TextView name = helper.getView(R.id.channel_name);
        name.setText(item.getName());
        if (item.getPlatformFlag() == 1) {
            //官方频道，名字后显示官方标识图标
            Drawable drawable = ResourcesHelper.getDrawable(context, R.drawable.icon_official_channel_flag);
            // 设置图片大小
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // 这里的参考点是组件 ，效果就是X轴方向“向右”移动  Drawable[0]：左边 ；Drawable[1]：上边 ；Drawable[2] ：右边；Drawable[3] ：下边
            name.setCompoundDrawables(null, null, drawable, null);
            name.setCompoundDrawablePadding(ScreenUtil.dip2px(context, 5.0F));
        } else {
            name.setCompoundDrawables(null, null, null, null);
        }
        TextView des = helper.getView(R.id.channel_des);
        des.setText(item.getDes());
        View root = helper.getView(R.id.channel_root);
        root.setBackgroundResource(item.hasRmsgContent() ? R.drawable.default_ripple : R.drawable.default_ripple_mark_as_gray);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                } else {
                    WidgetUtil.openChannelDetail(context, item);
                }
            }
        });

        //填充创建者的信息
        CusPersonLogoView personLogoView = helper.getView(R.id.channel_creator_logo);
        // getSender() must not be null here, since its name is read on the next lines.
        personLogoView.bindContact(item.getSender());
        TextView personName = helper.getView(R.id.channel_creator_name);
        personName.setText(item.getSender().getName());

        //填充统计信息
        ((TextView) helper.getView(R.id.rmsg_count)).setText(item.getRmsgCount() + "");
        ((TextView) helper.getView(R.id.follow_count)).setText(item.getFollowerNum() + "");

        //填充最新消息列表
        View rmsg_1_frame = helper.getView(R.id.rmsg_1_frame);
        // Both message frames start hidden on every bind, so a channel with fewer messages shows
        // no stale rows. A null list leaves both hidden.
        rmsg_1_frame.setVisibility(View.GONE);
        View rmsg_2_frame = helper.getView(R.id.rmsg_2_frame);
        rmsg_2_frame.setVisibility(View.GONE);
        CusPersonLogoView rmsg_1_sender_logo = helper.getView(R.id.rmsg_1_sender_logo);
        CusPersonLogoView rmsg_2_sender_logo = helper.getView(R.id.rmsg_2_sender_logo);
        TextView rmsg_1_content = helper.getView(R.id.rmsg_1_content);
        TextView rmsg_2_content = helper.getView(R.id.rmsg_2_content);
        ArrayList<Rmsg> subRmsgList = item.getSubRmsgList();
        if (subRmsgList != null) {
            for (int i = 0; i < subRmsgList.size(); i++) {
                Rmsg rmsg = subRmsgList.get(i);
                // Index 0 fills the first frame and any other index fills the second.
                View curFrame = i == 0 ? rmsg_1_frame : rmsg_2_frame;
                CusPersonLogoView curLogo = i == 0 ? rmsg_1_sender_logo : rmsg_2_sender_logo;
                TextView curContent = i == 0 ? rmsg_1_content : rmsg_2_content;

                curFrame.setVisibility(View.VISIBLE);
                curLogo.bindContact(rmsg.getSender());
                String content = rmsg.getContent();
                // Null or empty content becomes "" so the concatenation below never prints "null".
                if (TextUtils.isEmpty(content)) {
                    content = "";
                }
                String identify = "";
                // The first media item's fileType sets the prefix: 1 or 2 gives [图片], 4 or 5 gives
                // [视频]. Only messages without media fall back to templateId: 2 gives [分享链接], 3
                // gives [投票]. Example: a message with a picture and text "hi" shows
                // "<sender>：[图片]hi".
                if (rmsg.getMediaList() != null && rmsg.getMediaList().size() > 0) {
                    MediaResource mediaResource = rmsg.getMediaList().get(0);
                    if (mediaResource.getFileType() == 1 || mediaResource.getFileType() == 2) {
                        identify = "[" + "图片" + "]";
                    } else if (mediaResource.getFileType() == 5 || mediaResource.getFileType() == 4) {
                        identify = "[" + "视频" + "]";
                    }
                } else if (rmsg.getTemplateId() == 2) {
                    identify = "[" + "分享链接" + "]";
                } else if (rmsg.getTemplateId() == 3) {
                    identify = "[" + "投票" + "]";
                }
                curContent.setText(rmsg.getSender().getName() + "：" + identify + content);

                // The frame's listener is rebound to the message it now shows.
                curFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WidgetUtil.openRmsgDetail(context, rmsg);
                    }
                });
            }
        }
    }

    /**
     * Binds the follow row (type 1201): description on two lines plus a follower summary.
     */
    private static void bindFollowItem(BaseViewHolder helper, Channel item, String keyword, int position, int size, ChannelClickListener clickListener) {
        Context context = helper.itemView.getContext();

        ImageView logo = helper.getView(R.id.logo);
        ImageLoader2.getInstance().loadImage(context, logo, ImageUrlUtil.getImageUrl(item.getLogo()));

        TextView name = helper.getView(R.id.channel_name);
        name.setText(WidgetUtil.highlightKeyword(item.getName(), keyword, 0xfffc962c));

        HighLightKeyWordMultiLinesTextView des = helper.getView(R.id.channel_des);
        des.setMaxLines(2);
        des.setKeywordText(item.getDes(), keyword);

        TextView channel_follow_des = helper.getView(R.id.channel_follow_des);
        LinearMultiLogoView appMultiMemberLogoView = helper.getView(R.id.follow_person_logos);
        // Example: with 0 related followers the logos are hidden and the text is only "共N人关注".
        // With 3 it reads "有3个人脉朋友关注 · 共N人关注". From 5 up it reads "等…", since the threshold is >
        // 4. setLogos is passed 3.
        int relationFollowerNum = item.getRelationFollowerNum();
        String followDes = "";
        if (relationFollowerNum == 0) {
            appMultiMemberLogoView.setVisibility(View.GONE);
        } else {
            appMultiMemberLogoView.setVisibility(View.VISIBLE);
            appMultiMemberLogoView.setLogos(item.getRelationFollowerList(), 3);
            //5个人以上显示等N个人脉朋友关注。            4个以下，显示有N个人脉朋友关注。
            followDes += (relationFollowerNum > 4 ? "等" : "有") + relationFollowerNum + "个人脉朋友关注 · ";
        }
        // The total is passed through StringUtil.formatCount and is always appended, even when no
        // related followers are shown.
        followDes += "共" + StringUtil.formatCount(item.getFollowerNum()) + "人关注";
        channel_follow_des.setText(followDes);

        View root = helper.getView(R.id.channel_root);
        root.setBackgroundResource(item.hasRmsgContent() ? R.drawable.default_ripple : R.drawable.default_ripple_mark_as_gray);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                } else {
                    WidgetUtil.openChannelDetail(context, item);
                }
            }
        });
        View divider_line = helper.getView(R.id.divider_line);
        divider_line.setVisibility(position == size - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Title rows are keyed on the displayed name. "大家都在看" is not clickable and hides the count and
     * arrow. "关注" and "自建" open AllChannelListAct with BUNDLE_KEY_CHANNEL_TYPE 1 and 2. Any other
     * name shows the count and arrow, but its click does nothing. Renaming a title changes its
     * behaviour.
     */
    private static void bindTitleItem(BaseViewHolder helper, Channel item) {
        Context context = helper.itemView.getContext();

        View root = helper.getView(R.id.root);
        TextView nameTv = helper.getView(R.id.title_name);
        TextView countTv = helper.getView(R.id.count);
        ImageView arrow = helper.getView(R.id.right_arrow);

        nameTv.setText(item.getName());
        countTv.setText(item.getRmsgCount() + "");

        if ("大家都在看".equals(item.getName())) {
            // setOnClickListener makes a view clickable even when given null. So
            // setClickable(false) must come after it to leave a recycled title row inert.
            root.setOnClickListener(null);
            root.setClickable(false);
            countTv.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        } else {
            countTv.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("关注".equals(item.getName())) {//打开'关注频道号'列表界面
                        Intent intent = new Intent(context, AllChannelListAct.class);
                        intent.putExtra("BUNDLE_KEY_CHANNEL_TYPE", 1);
                        ActivityNavigator.startActivity(context, intent);
                    } else if ("自建".equals(item.getName())) {//打开'自建频道号'列表界面
                        Intent intent = new Intent(context, AllChannelListAct.class);
                        intent.putExtra("BUNDLE_KEY_CHANNEL_TYPE", 2);
                        ActivityNavigator.startActivity(context, intent);
                    }
                }
            });
        }
    }

    public void setClickListener(ChannelClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
