/*
 * Header for a room list section with a title, a subtitle and a "see all" link, inflated from its
 * own layout into itself. Every constructor inflates the layout and looks up the three text views,
 * so the setters can be called right after construction. The stored room info is only kept for
 * callers to read back and is never shown.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;

public class CusWatchRoomListDecorationView extends RelativeLayout {
    private TextView titleView;
    private TextView subTitleView;
    private TextView seeAllView;
    private AldeRioInfo homeInfo;



    public CusWatchRoomListDecorationView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Passing this as the parent attaches the inflated children to the view itself, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_watch_room_list_decoration, this);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        seeAllView = (TextView) findViewById(R.id.see_all);
    }

    public AldeRioInfo getHomeInfo() {
        return homeInfo;
    }

    public void setHomeInfo(AldeRioInfo homeInfo) {
        this.homeInfo = homeInfo;
    }

    /**
     * The listener goes on the see-all text only, not on the whole header.
     */
    public void setSeeAllClick(OnClickListener listener){
        seeAllView.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setSeeAllViewVisibility(int visibility){
        seeAllView.setVisibility(visibility);
    }

    public void setSubTitle(String subTitle){
        subTitleView.setText(subTitle);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public CusWatchRoomListDecorationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusWatchRoomListDecorationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
