/*
 * Binds each card style to a card row that shows the title of its first article, and lets a caller
 * attach an ItemTouchHelper to the list the adapter reports, so the cards can be swiped.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import androidx.recyclerview.widget.ItemTouchHelper;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.ArticleCardStyle;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Swipeable cards of articles, one style per card.
 */
public class ArticleCardStyleAdapter extends BaseQuickAdapter<ArticleCardStyle, BaseViewHolder> {

    protected final Context context;

    public ArticleCardStyleAdapter(Context context, List<ArticleCardStyle> data) {
        super(R.layout.item_article_card_style, data);
        this.context = context;
    }

    // Cards are swiped away through the touch helper.
    public void attachItemTouchHelper(ItemTouchHelper helper) {
        // The helper works on the RecyclerView the adapter reports, so it is attached to that
        // list.
        helper.attachToRecyclerView(getRecyclerView());
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ArticleCardStyle item) {
        java.util.List<Article> articles = item.getArticles();
        // A missing or empty article list leaves the title blank; only the first article's title
        // is shown.
        helper.setText(R.id.card_title, articles == null || articles.isEmpty() ? "" : articles.get(0).getTitle());
    }
}
