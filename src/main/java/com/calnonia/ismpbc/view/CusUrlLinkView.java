/*
 * Renders a one-line web link for an Rmsg and opens the article detail screen when it is tapped.
 * setData hides the whole view when there is no message, no ext text or no parsed article, so
 * callers can bind any message and let the view collapse itself.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.ArticleDescActivity;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.helper.ActivityNavigator;

/**
 * 网页链接
 *
 */
public class CusUrlLinkView extends FrameLayout
{
	private TextView				nameView;

	public CusUrlLinkView(Context context) {
		super(context);
		initViews();
	}
	
	public CusUrlLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public CusUrlLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_url_link, this);
		nameView = (TextView) findViewById(R.id.url_link_name);
	}
	
	/**
	 * Visibility is reset on every call, so a view reused for a message without a link is hidden
	 * again.
	 */
	public void setData(Rmsg rmsg) {
		if (rmsg == null || TextUtils.isEmpty(rmsg.getExt())) {
			setVisibility(GONE);
			return;
		}

		setVisibility(VISIBLE);

		Article article = rmsg.getExtArticle();

		if (article == null) {
			setVisibility(GONE);
			return;
		}
		// The label falls back from content to title to the fixed text; for example, an article
		// with an empty content and a non-empty title shows the title.
		String name = article.getContent();
		if(TextUtils.isEmpty(name)) {
			name = article.getTitle();
		}
		if (TextUtils.isEmpty(name)) {
			name = "网页链接";
		}
		nameView.setText(name);

		// The listener is replaced on every bind and captures this bind's article, which is put
		// into the intent as a Serializable under the key "article".
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ArticleDescActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("article", article);
				intent.putExtras(bundle);
				ActivityNavigator.startActivity(getContext(), intent);
			}
		});
	}
}
