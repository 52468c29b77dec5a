/*
 * Shows the contacts picked as managers for a share account and lets the user open a picker to add
 * them. bindViews builds the top bar with a custom confirm label, sets up a vertical list backed
 * by the contacts field, and routes taps on the addMgr view to onClick. onClick starts
 * ShareAccountSelectManagerAct with request code 1000. When that picker returns RESULT_OK for code
 * 1000, onActivityResult replaces the list contents with its "addmanager" extra and redraws the
 * rows.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.Contact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ScreenUtil;

import com.calnonia.util.TipsUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareAccountAddManagerControlAct extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to the adapter in bindViews; onActivityResult clears and refills this same instance
     * rather than assigning a new list, so the adapter keeps working on the object it was given.
     */
    private List<Contact> contacts = new ArrayList<>();
    private ContactAdapter adapter;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_shareaccount_add_manager;
    }

    @Override
    protected void bindViews(View rootView) {
        Topbar topbar = findViewById(R.id.topbar);

        topbar.showAreas(true, false, false);
        topbar.setTitle("添加管理员");
        // The right area is emptied first so the hand-built label below is the only child it
        // holds.
        RelativeLayout rightBtnView = topbar.getArea(Topbar.POSITION_RIGHT);
        rightBtnView.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(this);
        textView.setText("确定");
        textView.setTextColor(self.getResources().getColor(R.color.white));
        textView.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // Height and width are converted from dp so the label keeps a 25 by 52 dp size on any
        // screen density.
        textView.setHeight(ScreenUtil.dp2px(this, 25));
        textView.setWidth(ScreenUtil.dp2px(this, 52));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Only a right margin of 15 dp is set, keeping the label off the bar's right edge while it
        // stays centred in its area.
        layoutParams.setMargins(0, 0, ScreenUtil.dp2px(this, 15), 0);
        textView.setLayoutParams(layoutParams);
        rightBtnView.addView(textView);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is stored in the field in the same step so onActivityResult can notify it
        // later.
        recyclerView.setAdapter(adapter = new ContactAdapter(contacts));


        findViewById(R.id.addMgr).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 1000, the code used in onClick, is handled; any
        // other result leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                // The picker stores an ArrayList of Contact under "addmanager", so this unchecked
                // cast relies on that key and type matching.
                final ArrayList<Contact> list = (ArrayList<Contact>) data.getSerializableExtra("addmanager");
                // Clearing before adding makes the list show exactly the latest picker selection
                // instead of appending to earlier picks.
                contacts.clear();
                contacts.addAll(list);

                adapter.notifyDataSetChanged();

                // The log line reads each contact's cloud contact name, so every returned Contact
                // is expected to carry a cloud contact.
                for (int i = 0; i < list.size(); i++) {
                    Contact contact = list.get(i);
                    TipsUtil.log("bbbbbbbbbb", "name: " +
                            contact.getName() + "---" + contact.getMobile() + "=========" + contact.getCloudContact().getName());

                }
            }
        }
    }

    /**
     * Inflates one item_shareaccount_add_manager row per Contact in the list it was built with.
     */
    private class ContactAdapter extends BaseQuickAdapter<Contact, BaseViewHolder> {
        public ContactAdapter(List<Contact> data) {
            super(R.layout.item_shareaccount_add_manager, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Contact model) {
            CusPersonLogoView logoView = (CusPersonLogoView) helper.getView(R.id.logo);
            TextView tvName = helper.getView(R.id.name);
            helper.getView(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The logo comes from the contact's cloud contact, while the name shown comes from the
            // Contact itself.
            logoView.bindContact(model.getCloudContact());
            tvName.setText(model.getName());

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.addMgr) {
            // Request code 1000 must match the check in onActivityResult, or the returned
            // selection is ignored.
            ActivityNavigator.startForResult(self, new Intent(self, ShareAccountSelectManagerAct.class), 1000);
        }
    }
}
