/*
 * Inflates a praise row and, once given a comment, shows that comment's praise users as a
 * horizontal strip of avatars. A "more" label appears only when there are more than five users.
 * Tapping the row root opens a full-list activity that receives the same list as a Serializable
 * extra. No views are bound until setComment is called, and each call builds a new layout manager,
 * adapter and click listener.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.RmsgDescPraiseListAct;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import java.io.Serializable;
import java.util.List;

public class CusRmsgDescPraiseListView extends LinearLayout {
    private RmsgComment comment;
    private Context context;

    public CusRmsgDescPraiseListView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.item_rmsg_desc_praise_list, this);
    }

    /**
     * The list goes into the intent under the key "list", so the list instance must implement
     * Serializable or the cast throws ClassCastException.
     */
    private void openPraiseList(List list, View view) {
        Intent intent = new Intent(context, RmsgDescPraiseListAct.class);
        intent.putExtra("list", (Serializable) list);
        ActivityNavigator.startActivity(context, intent);
    }

    private void bindPraiseViews() {
        View view = findViewById(R.id.praise_root);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        List praiseList = comment.getPraiseList();
        PraiseAvatarAdapter adapter = new PraiseAvatarAdapter(praiseList);
        recyclerView.setAdapter(adapter);
        TextView tv = (TextView) findViewById(R.id.more);
        // The null check runs first, so size() is never called on null. Six users shows the label;
        // five or fewer, null or empty hides it.
        if (praiseList == null || praiseList.isEmpty() || praiseList.size() <= 5) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
        // The lambda captures this call's list, so a later setComment replaces the listener and
        // the list it opens.
        view.setOnClickListener(v -> openPraiseList(praiseList, v));
    }

    public void setComment(RmsgComment rmsgComment) {
        this.comment = rmsgComment;
        bindPraiseViews();
    }

    public CusRmsgDescPraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusRmsgDescPraiseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Binds each CloudContact to the logo view of one avatar item; convert runs once per bound
     * item.
     */
    private class PraiseAvatarAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {
        public PraiseAvatarAdapter(List<CloudContact> list) {
            super(R.layout.item_rmsg_desc_praise_comment_user_img, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact contact) {
            CusPersonLogoView logo = (CusPersonLogoView) helper.getView(R.id.logo);
            logo.bindContact(contact);
        }
    }
}
