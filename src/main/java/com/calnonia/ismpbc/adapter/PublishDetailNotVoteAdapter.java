/*
 * Multi-type adapter over Comment items that fills only type-4 rows, by handing the comment and
 * its shown child comments to an embedded sub-chain view.
 */
package com.calnonia.ismpbc.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.view.CusSubChainRecycleView;

public class PublishDetailNotVoteAdapter extends BaseMultiItemQuickAdapter<Comment, BaseViewHolder> {

    @Override
    protected void convert(final BaseViewHolder helper, final Comment item) {
        // Rows of any other type are left as the layout inflates them.
        switch(item.getItemType()){
            case 4:
                CusSubChainRecycleView subView = helper.getView(R.id.subView);
                subView.setData(item,item.getShowSonCommentList());
                break;
            default:
                break;
        }
    }

    /**
     * Starts with no data and registers no item types here.
     */
    protected PublishDetailNotVoteAdapter() {
        super(null);
    }
}
