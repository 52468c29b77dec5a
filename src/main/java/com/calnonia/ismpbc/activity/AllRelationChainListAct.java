/*
 * Shows a list of relation-chain groups handed in through the bundle under "BUNDLE_LIST". Each
 * group is drawn as one CusRelationChainView row, and the screen makes no requests of its own.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.RelationChain;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.CusRelationChainView;

import java.util.ArrayList;

import com.calnonia.util.ToastUtil;

public class AllRelationChainListAct extends BaseActivity {
    /**
     * Starts empty, so a null bundle leaves an empty list. The adapter holds whichever list this
     * field points to when bindViews runs, so a later reassignment does not reach it.
     */
    private ArrayList<ArrayList<RelationChain>> chainGroups = new ArrayList<>();

    private void initTopbar() {
        Topbar topBar = (Topbar) findViewById(R.id.topbar);
        topBar.setTitleAndButtons("人脉关系链", 0, null);
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerview.setLayoutManager(linearLayoutManager);
        ChainListAdapter adapter = new ChainListAdapter(chainGroups);
        recyclerview.setAdapter(adapter);
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        // 传入的是关系链分组的列表，直接显示出来
        if (savedInstanceState != null) {
            // Unchecked cast from Serializable: the sender has to put an ArrayList of ArrayList of
            // RelationChain under this key.
            chainGroups = (ArrayList<ArrayList<RelationChain>>) savedInstanceState.getSerializable("BUNDLE_LIST");
            // A missing or empty list closes the screen and shows a failure toast instead of an
            // empty page.
            if (chainGroups == null || chainGroups.size() == 0) {
                forceFinish();
                ToastUtil.showMessage("获取更多的人脉关系链信息失败");
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_all_relation_chain_list;
    }

    private class ChainListAdapter extends
            BaseQuickAdapter<ArrayList<RelationChain>, BaseViewHolder> {

        public ChainListAdapter(ArrayList<ArrayList<RelationChain>> data) {
            super(R.layout.item_single_relation_chain, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ArrayList<RelationChain> chain) {
            CusRelationChainView chainView = (CusRelationChainView) baseViewHolder.getView(R.id.relationChainView);
            chainView.setData(chain);
        }
    }
}
