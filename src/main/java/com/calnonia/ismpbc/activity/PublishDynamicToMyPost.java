/*
 * Shows a four-row picker for where a post also appears under my posts (not published, public,
 * friends only, secret) and returns the chosen row to the caller. Tapping a row stores its
 * position in selectedIndex and shows the "opposite" marker only on that row. The custom confirm
 * button sends selectedIndex back under the "publishMyPost" extra with RESULT_OK, while cancel
 * just closes the screen.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ScreenUtil;

import app.adapter2.MyPostAdapter;

public class PublishDynamicToMyPost extends BaseActivity {

    /**
     * Position in the subjects array of the chosen row; starts at 0, the "not published" row,
     * because nothing here reads a previous choice from the intent.
     */
    private int selectedIndex = 0;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_publishdynamic_mypost;
    }

    @Override
    protected void bindViews(View view) {
        Topbar tb = (Topbar) findViewById(R.id.topbar);
        tb.setButtonText("完成", Topbar.POSITION_RIGHT);
        tb.setButtonText("取消", Topbar.POSITION_LEFT);

        // Replace the default confirm button with a styled one
        RelativeLayout rl = tb.getButtonLayout(Topbar.POSITION_RIGHT);
        // Clears that layout so the styled TextView below is its only child.
        rl.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView confirm = new TextView(this);
        confirm.setText("完成");
        confirm.setTextColor(self.getResources().getColor(R.color.white));
        confirm.setBackgroundResource(R.drawable.cus_rect_9b69fd_to_6a70f8_radius25_right_area);
        confirm.setGravity(Gravity.CENTER);
        confirm.setHeight(ScreenUtil.dp2px(this, 25));
        confirm.setWidth(ScreenUtil.dp2px(this, 52));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The 15dp right margin keeps the 25x52dp pill off the screen edge while CENTER_IN_PARENT
        // centres it vertically.
        layoutParams.setMargins(0, 0, ScreenUtil.dp2px(this, 15), 0);
        confirm.setLayoutParams(layoutParams);
        rl.addView(confirm);

        tb.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onConfirm(View v) {
                Intent data = new Intent();
                // The caller must read the same "publishMyPost" key; the value ranges 0 to 3,
                // matching the subjects order.
                data.putExtra("publishMyPost", selectedIndex);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onMore(View v) {
            }

            @Override
            public void onCancel(View v) {
                // Finishing without setResult leaves the caller with the Activity default,
                // RESULT_CANCELED.
                finish();
            }
        });

        String[] subjects = new String[]{"不发布", "公开", "仅好友可见", "秘密"};
        String[] descriptions = new String[]{"不发布到我的帖子", "所有人可见", "仅自己的好友可见", "仅自己可见"};
        list = (ListView) findViewById(R.id.list);
        // The adapter also receives selectedIndex so the initially chosen row (row 0) starts out
        // marked.
        list.setAdapter(new MyPostAdapter(this, subjects, descriptions, selectedIndex));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Child index i is compared with the adapter position, so the two line up while
                // the list shows its rows starting from position 0; each child must be a
                // LinearLayout holding an R.id.opposite view.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    LinearLayout linearLayout = (LinearLayout) parent.getChildAt(i);
                    if (i == position) {
                        linearLayout.findViewById(R.id.opposite).setVisibility(View.VISIBLE);
                    } else {
                        linearLayout.findViewById(R.id.opposite).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private ListView list;
}
