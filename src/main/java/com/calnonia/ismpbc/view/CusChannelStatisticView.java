/*
 * Displays a summary tile for one channel: initView inflates layout_channel_statistic and keeps
 * its five child views, and bindData fills them from a channel id and its counters. The channel id
 * picks the icon and the name. It also decides which counters appear in the two description lines
 * and where a tap leads. updateVisibility shows or hides the count and descriptions according to
 * login state, and bindData does not call it.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.fragment.AllMyChatRoomListAct;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.ActivityLauncher;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;

public class CusChannelStatisticView extends RelativeLayout {

    private TextView countView;
    private ImageView logoView;
    private TextView channelName;
    private TextView desc1;
    private TextView desc2;

    public CusChannelStatisticView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_channel_statistic, this);
        countView = findViewById(R.id.count_view);
        logoView = findViewById(R.id.channel_logo);
        channelName = findViewById(R.id.channel_name);
        desc1 = findViewById(R.id.desc_1);
        desc2 = findViewById(R.id.desc_2);
    }

    public void updateVisibility(){
        boolean isLogined = BaseApplication.getInstance().isLoggedIn();
        // INVISIBLE rather than GONE keeps the hidden views' space, so the tile keeps its size
        // when logged out.
        countView.setVisibility(isLogined?VISIBLE:INVISIBLE);
        desc1.setVisibility(isLogined?VISIBLE:INVISIBLE);
        desc2.setVisibility(isLogined?VISIBLE:INVISIBLE);
    }

    /**
     * Which counters are read depends on the channel; count always fills the count line and also
     * serves as the chat room total for id -9999.
     */
    public void bindData(long channelId, long questionNum, long uialarmnum, long count, long goodNum) {
        // The formatted count is followed by two spaces and a ">" marker.
        countView.setText(StringUtil.formatCount(count)+"  >");
        logoView.setImageResource(WidgetUtil.getChannelIcon(channelId));
        channelName.setText(WidgetUtil.getChannelName(channelId));
        // Channels 2, 3 and 9998 and channel 9999 show goodNum as likes and questionNum with
        // different second-line labels; 20 shows only uialarmnum as votes; -9999 shows count as
        // the number of chat rooms. Any other id leaves both description lines as they were.
        if (channelId == 2L
                ||channelId == 3L
                ||channelId == 9998L){
            desc1.setText("获赞"+StringUtil.formatCount(goodNum));
            desc2.setText("获得"+StringUtil.formatCount(questionNum)+"条评价");
        }else if (channelId == 9999L) {
            desc1.setText("获赞"+StringUtil.formatCount(goodNum));
            desc2.setText("获得"+StringUtil.formatCount(questionNum)+"次解答");
        }else if (channelId == 20L) {
            desc1.setText("收到"+StringUtil.formatCount(uialarmnum)+"人次投票");
            desc2.setText("");
        }else if (channelId == -9999L) {
            desc1.setText("共有"+StringUtil.formatCount(count)+"个聊天室");
            desc2.setText("");
        }
        // Each bindData call replaces the tile's click listener, and the anonymous class captures
        // the channelId passed in.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() must be an Activity or this cast throws; when checkLoggedIn returns
                // true the tap stops here.
                if (WidgetUtil.checkLoggedIn((Activity) getContext()))
                    return;
                // Id -9999 opens the chat room list; every other id opens that channel's message
                // list for the current user id.
                if(channelId == -9999L){
                    Intent intent = new Intent(getContext(), AllMyChatRoomListAct.class);
                    ActivityLauncher.startActivity(getContext(),intent);
                }else{
                    WidgetUtil.openChannelRmsgList(getContext(),
                            channelId,
                            BaseApplication.getInstance().getUserId());
                }
            }
        });
    }

    public CusChannelStatisticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusChannelStatisticView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
