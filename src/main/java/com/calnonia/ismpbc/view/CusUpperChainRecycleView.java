/*
 * Shows a list of comments in a RecyclerView above an article header. setComment stores the list
 * and calls bindList, which builds a fresh layout manager and DiscussDescAllListAdapter each time.
 * The header takes its article from the first comment.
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

public class CusUpperChainRecycleView extends LinearLayout {
    private Context context;
    private List<Comment> comments;

    public CusUpperChainRecycleView(Context context) {
        super(context);
        init(context);
    }

    public CusUpperChainRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusUpperChainRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Relies on init having inflated cus_discuss_upper_chain_view; otherwise the findViewById
     * lookups return views that do not exist. Every call replaces the adapter rather than updating
     * the existing one.
     */
    private void bindList() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        DiscussDescAllListAdapter adapter = new DiscussDescAllListAdapter(this.context, this.comments);
        recyclerView.setAdapter(adapter);
        CusArticleProgressScoreView articleProgressScoreView = findViewById(R.id.article_infox);

        // The header is shown only when there is at least one comment. With a null or empty list
        // it is hidden and no article is read.
        if (this.comments != null && this.comments.size() > 0) {
            articleProgressScoreView.setArticle(this.comments.get(0).getArticle());
            articleProgressScoreView.setVisibility(VISIBLE);
        } else {
            articleProgressScoreView.setVisibility(GONE);
        }

    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.cus_discuss_upper_chain_view, this);
    }

    /**
     * Null is accepted here. The adapter receives it as is, and the header is hidden.
     */
    public void setComment(List<Comment> comments) {
        this.comments = comments;
        bindList();
    }
}
