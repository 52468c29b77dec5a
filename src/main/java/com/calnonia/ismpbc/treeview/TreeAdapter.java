/*
 * Binds TreeNode rows for the organization tree in a BaseMultiItemQuickAdapter and turns row
 * clicks into tree callbacks. A row click first flips the node's expand flag, then calls
 * onNodeExpanded for nodes with children or onLeafClicked otherwise, so the listener sees the new
 * state. Each bind indents the row by its level and fills in the name, logo, counts and creator
 * badge. It also keeps the checkbox and the node's isChecked in step.
 */
package com.calnonia.ismpbc.treeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import com.calnonia.util.DensityUtil;

import java.util.List;

public class TreeAdapter extends BaseMultiItemQuickAdapter<TreeNode,BaseViewHolder>{
    private Context context;
    private TreeNodeClickListener listener;

    public TreeAdapter(Context context, List<TreeNode> data) {
        super(data);
        this.context=context;

        // Registered in the constructor because BaseMultiItemQuickAdapter needs a layout for each
        // type that getItemType can return.
        addItemTypes();

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // data is the list passed in, which TreeActivity refills in place, so position
                // indexes the rows on screen.
                TreeNode node = data.get(position);
                // Collapsing also collapses every descendant, through TreeNode.setExpand.
                node.setExpand(!node.isExpand());
                // isLeaf looks at the node's children list, not at the sonCount that bindNode uses
                // for the arrow.
                if (!node.isLeaf()){//非叶子节点
                    if (listener!=null){
                        listener.onNodeExpanded(view,node,position);
                    }
                }else {//叶子节点
                    if (listener!=null){
                        listener.onLeafClicked(view,node,position);
                    }
                }
            }
        });
    }

    protected void addItemTypes() {
        // TreeNode.getItemType returns -1 for a leaf and otherwise its level capped at
        // maxViewType. With maxViewType 1, these three types cover every value, and all three
        // share one layout.
        addItemType(-1, R.layout.item_treeview_member);
        addItemType(0, R.layout.item_treeview_member);
        addItemType(1,R.layout.item_treeview_member);
    }

    @Override
    protected void convert(BaseViewHolder helper, TreeNode item) {
        TreeNode node = item;
        final int level = node.getLevel();

        // indent view
        View itemView = helper.itemView;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // Each level adds 30dp of left margin: a level 2 node starts 60dp in, and a root at level
        // 0 has none.
        lp.leftMargin = level * getIndentWidth();
        // bind data
        bindNode(helper, node);
    }

    protected int getIndentWidth() {
        return DensityUtil.dp2px(mContext, 30);
    }

    /**
     * bind node
     *
     * @param helper
     * @param node
     */
    private void bindNode(BaseViewHolder helper, final TreeNode node) {
        CheckBox cbSelectedState = helper.getView(R.id.checkBox);
        ImageView ivNodeType=helper.getView(R.id.disclosureImg);
        TextView tvName = helper.getView(R.id.name);
        LinearLayout llHasSubLeaf=helper.getView(R.id.ll_hasSubLeaf);
        ImageView ivLogo=helper.getView(R.id.channelLogo);
        ImageLoader2.getInstance().loadImage(context, ivLogo, ImageUrlUtil.toFullUrl(node.getHomeInfo().getLogo()));
        TextView tvSuperior=helper.getView(R.id.lowerLevelNum);
        tvSuperior.setText(String.format("下级组织%d个",node.getHomeInfo().getSonCount()));
        TextView tvMemberNum=helper.getView(R.id.memberNum);
        tvMemberNum.setText(String.format("成员 %d人",node.getHomeInfo().getGuestNum()));
        ImageView ivRequestNewData=helper.getView(R.id.requestNewData);
        RelativeLayout rc_bg=helper.getView(R.id.rl_cm_bg);
        TextView tvRole=helper.getView(R.id.creator_or_mgr);
        // The badge shows only when the organization creator's account id equals the logged-in
        // user's id. Otherwise its area is GONE.
        if (node.getHomeInfo().getCreator().getAccountId()==GroupApplication.getInstance2().getUserId()){
            rc_bg.setVisibility(View.VISIBLE);
            tvRole.setText("创建");
            rc_bg.setBackgroundResource(R.drawable.cus_rect_157efb_radius25_right_area);
        }else{
            rc_bg.setVisibility(View.GONE);
        }
        tvName.setText(node.getHomeInfo().getName());
        // Set on every bind because recycled views carry the previous row's check state.
        if (node.isChecked()){
            cbSelectedState.setChecked(true);
        }else {
            cbSelectedState.setChecked(false);
        }

        // The listener is replaced on each bind so it writes to the node now shown. The stored
        // flag is what the Done button reads.
        cbSelectedState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                node.setChecked(cbSelectedState.isChecked());
            }
        });

        // INVISIBLE keeps the space of the arrow and the count area, so names stay aligned on rows
        // without sub-organizations.
        if (node.getHomeInfo().getSonCount()>0){
            ivNodeType.setVisibility(View.VISIBLE);
            llHasSubLeaf.setVisibility(View.VISIBLE);
        }else {
            ivNodeType.setVisibility(View.INVISIBLE);
            llHasSubLeaf.setVisibility(View.INVISIBLE);
        }
        // set icon state
        if (node.isExpand()) {
            helper.setImageResource(R.id.disclosureImg,
                    R.drawable.treeview_down_icon);
        } else {
            helper.setImageResource(R.id.disclosureImg,
                    R.drawable.bg_right_arrow);
        }
    }

    /**
     * 点击事件监听
     */
    public interface TreeNodeClickListener {
        /**
         * 点击展开组织回调
         * @param node  点击的组织节点(id为id#position)
         */
        void onNodeExpanded(View view,TreeNode node,int position);
        /**
         * 点击叶子节点(级联的最后一个组织节点)回调
         * @param node  点击的组织节点(id为id#position)
         */
        void onLeafClicked(View view,TreeNode node,int position);
    }

    public void setOnTreeNodeClickListener(TreeNodeClickListener listener){
        this.listener=listener;
    }

}
