/*
 * Picker screen that hosts one InviteContactFragment in a view pager and returns the contacts
 * chosen in it. The top bar's right area gets a hand-built confirm label. Pressing it reads the
 * fragment's selection and refuses an empty one with a toast. Otherwise it returns the list as the
 * serializable "addmanager" extra with RESULT_OK and finishes, which is the key
 * ShareAccountAddManagerControlAct reads.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter2.FragmentListAdapter;
import app.fragment2.InviteContactFragment;
import com.calnonia.util.TipsUtil;

import com.calnonia.core.model.Contact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

public class ShareAccountSelectManagerAct extends BaseActivity {
    /**
     * Created in bindViews and read by the confirm handler, so the handler relies on bindViews
     * having run first.
     */
    private InviteContactFragment contactFragment;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_shareaccount_select_manager;
    }

    @Override
    protected void bindViews(View rootView) {
        Topbar topbar = findViewById(R.id.topbar);

        topbar.showAreas(true, false, true);
        topbar.setTitle("添加管理员");
        RelativeLayout rightBtnView = topbar.getArea(Topbar.POSITION_RIGHT);
        rightBtnView.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(this);
        textView.setText("确定");
        textView.setTextColor(self.getResources().getColor(R.color.white));
        textView.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setHeight(ScreenUtil.dp2px(this, 25));
        textView.setWidth(ScreenUtil.dp2px(this, 52));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, 0, ScreenUtil.dp2px(this, 15), 0);
        textView.setLayoutParams(layoutParams);
        rightBtnView.addView(textView);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                ArrayList<Contact> list = contactFragment.getSelectedContacts();

                // With nothing selected a toast is shown and the screen stays open with no result
                // set.
                if (list.size() == 0) {
                    ToastUtil.showToast("请先选择管理员");
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    Contact contact = list.get(i);

                    // The log reads each contact's cloud contact name, so each selected Contact is
                    // expected to carry one.
                    TipsUtil.log("aaaaaaaaaaaaaa", "name: " +
                            contact.getName() + "---" + contact.getMobile() + "=========" + contact.getCloudContact().getName());
                }

                Bundle b = new Bundle();
                // The key and the ArrayList type must match what the launching screen reads and
                // casts in its onActivityResult.
                b.putSerializable("addmanager", list);
                setResult(Activity.RESULT_OK, new Intent().putExtras(b));
                finish();


            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });

        ViewPager viewPager = (CusViewPager) findViewById(R.id.view_pager);
        // Keeps one page on each side of the current page alive when offscreen.
        viewPager.setOffscreenPageLimit(1);
        ArrayList<Fragment> fragments = new ArrayList<>();

        // The pager holds only this one fragment, and the reference is kept for the confirm
        // handler.
        fragments.add(contactFragment = new InviteContactFragment());


        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(),
                fragments));
    }
}
