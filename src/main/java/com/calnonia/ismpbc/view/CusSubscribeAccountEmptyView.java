/*
 * Empty-state view for the subscribed-accounts list: it inflates a fixed layout and turns its
 * search link into a shortcut to SearchSubscribeAccountAct. Navigation uses the context captured
 * in the constructor, so the view must be built with a context that ActivityNavigator can start
 * activities from.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.SearchSubscribeAccountAct;
import com.calnonia.ismpbc.helper.ActivityNavigator;

public class CusSubscribeAccountEmptyView extends RelativeLayout {
    /**
     * Held separately from getContext() so openSearch launches with exactly the context the caller
     * passed in.
     */
    private Context context;

    public CusSubscribeAccountEmptyView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CusSubscribeAccountEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CusSubscribeAccountEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_empty_subscribeaccount, this);
        findViewById(R.id.tv_search).setOnClickListener(v->{
            openSearch(v);
        });
    }

    /**
     * The view argument is unused; the intent only names the search activity and carries no
     * extras.
     */
    private void openSearch(View view){
        Intent intent=new Intent(context, SearchSubscribeAccountAct.class);
        ActivityNavigator.startActivity(context,intent);
    }
}
