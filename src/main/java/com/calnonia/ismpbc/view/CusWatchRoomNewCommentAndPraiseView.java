/*
 * Badge that shows counts of new likes and comments, with a background chosen from two flags.
 * setCounts fills the text, or collapses the whole view when neither count is positive.
 * setBackgroundState picks one of three drawables for the inner root view.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

public class CusWatchRoomNewCommentAndPraiseView extends RelativeLayout {
    private TextView contentView;
    private View rootView;

    public CusWatchRoomNewCommentAndPraiseView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_watch_room_new_comment_and_praise,this);
        contentView = (TextView) findViewById(R.id.new_comment_and_praise_content);
        rootView = findViewById(R.id.new_comment_and_praise_root);
    }

    /**
     * The view must already have layout params, because the width is written on them directly. A
     * zero or negative count is treated as nothing new.
     */
    public void setCounts(int commentCount,int goodCount){
        if (commentCount>0||goodCount>0){
            getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            setVisibility(View.VISIBLE);
            // Each part is left out when its count is not positive, and the comment part carries a
            // leading space. For example, goodCount 0 and commentCount 3 give "新·" followed by a
            // space, the formatted 3 and "评".
            String good = goodCount<=0?"":StringUtil.formatNumber(goodCount)+"赞";
            String comment = commentCount>0?" "+StringUtil.formatNumber(commentCount)+"评":"";
            String text ="新·"+ good + comment ;
            contentView.setText(text);
        }else {
            // Width 0 together with GONE keeps the badge from taking room; the visible branch
            // restores WRAP_CONTENT.
            getLayoutParams().width = 0;
            setVisibility(View.GONE);
        }
        // This is needed because the width was changed on the existing params object rather than
        // through setLayoutParams.
        requestLayout();
    }


    public void setBackgroundState(boolean top,boolean waitDo){
        // waitDo takes priority over top; top only matters when waitDo is false.
        if (waitDo){
            rootView.setBackgroundResource(R.drawable.bg_new_comment_and_praise_wait_to_do);
        }else {
            if (top){
                rootView.setBackgroundResource(R.drawable.bg_new_comment_and_praise_top);
            }else {
                rootView.setBackgroundResource(R.drawable.bg_new_comment_and_praise);
            }
        }
    }

    public CusWatchRoomNewCommentAndPraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusWatchRoomNewCommentAndPraiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
