/*
 * Lists the contacts who liked an item, each with a follow button. The contacts are passed in as a
 * Serializable List<CloudContact> under "list". readIntentArgs stores the list, and initList
 * builds the adapter over it and writes the total into the header. A missing list becomes empty
 * and the header then reads "共0人点赞". Each row caches its contact through CommonRmsgAdapter, and a
 * follow change caches the updated contact if it is newer.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.view.CusFollowStateButton;

import java.util.ArrayList;
import java.util.List;

public class RmsgDescPraiseListAct extends BaseActivity {
    /**
     * Null until readIntentArgs sets it; initList replaces null with an empty list before the
     * adapter uses it.
     */
    private List<CloudContact> praiseList = null;

    @Override
    protected void bindViews(View rootView) {
        initTopbar();
        initList();
    }

    private void initTopbar() {
        Topbar topbar = findViewById(R.id.topbar);
        topbar.setTitleAndButtonsVisible("赞", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }

    private void initList() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        if (praiseList == null) {
            praiseList = new ArrayList<>();
        }
        recyclerView.setAdapter(new PraiseListAdapter2(praiseList));
        TextView titleTV = findViewById(R.id.title);
        // The header count is read once from the list size, so three likers give "共3人点赞". Nothing
        // here updates it afterwards.
        titleTV.setText(String.format("共%d人点赞", praiseList.size()));
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            // The unchecked cast expects the extra to hold CloudContact items. A missing key
            // yields null, which initList handles.
            praiseList = (List<CloudContact>) bundle.getSerializable("list");
        }
    }

    private class PraiseListAdapter2 extends BaseQuickAdapter<CloudContact, BaseViewHolder> {
        public PraiseListAdapter2(List<CloudContact> rmsgDescList) {
            super(R.layout.item_rmsg_desc_praise, rmsgDescList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact praiser) {
            CusPersonLogoView personLogoView = helper.getView(R.id.logo);
            personLogoView.bindContact(praiser);
            CusAutoSizeNameAndRelationDegreeView name = helper.getView(R.id.name);
            name.bindContactWithLayout(praiser, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, true);

            CusFollowStateButton followBtn = helper.getView(R.id.follow_btn);
            // Caching runs on every bind, so a row that scrolls back into view caches its contact
            // again.
            CommonRmsgAdapter.cacheContact(praiser);
            followBtn.bindContact(praiser, new CusFollowStateButton.FollowChangeListener() {
                @Override
                public void onFollowChanged(CloudContact contact, int changeType) {
                    CommonRmsgAdapter.cacheContactIfNewer(contact);
                }
            });
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_desc_praise_list;
    }
}
