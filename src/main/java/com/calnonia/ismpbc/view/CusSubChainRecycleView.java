/*
 * Shows a list of comments together with one comment inside an inflated layout. setData stores
 * both and then builds the RecyclerView, giving it a fresh LinearLayoutManager and
 * DiscussDescAllListAdapter each time, so the list stays empty until setData is called.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussDescAllListAdapter;
import com.calnonia.ismpbc.model.Comment;

import java.util.List;

public class CusSubChainRecycleView extends LinearLayout {
    private Comment comment;
    private List<Comment> comments;
    /**
     * Kept from the constructor and handed to both the layout manager and the adapter.
     */
    private Context context;

    public CusSubChainRecycleView(Context context) {
        super(context);
        initView(context);
    }

    public CusSubChainRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusSubChainRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.cus_discuss_sub_chain_view, this);
    }

    //创建RecyclerView
    private void setupRecyclerView() {
        // Looked up on each call rather than cached, so the id must exist in the inflated layout.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // 设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 设置适配器
        recyclerView.setAdapter(new DiscussDescAllListAdapter(context, comment, comments));
    }

    public void setData(Comment comment, List<Comment> comments) {
        this.comment = comment;
        this.comments = comments;
        // Calling this again replaces the adapter, so the list always reflects the latest
        // arguments.
        setupRecyclerView();
    }
}
