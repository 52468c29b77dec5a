/*
 * Lets the user pick organizations from a tree that is loaded from the server one level at a time,
 * then returns the picks to the caller. allNodes gathers every loaded node, while nodes is shared
 * with TreeAdapter and holds the rows shown. showVisibleNodes rebuilds nodes from allNodes after
 * each load or toggle. A click on a node with sub-organizations loads its children once and
 * records the node in checkedIds; later clicks only rebuild the rows. The Done button gathers
 * checked rows into the result intent.
 */
package com.calnonia.ismpbc.treeview;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.ToastHelper;
import com.calnonia.util.ToastUtil;
import tree.TreeFlattener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreeActivity extends BaseActivity {
    private static final String TAG=TreeActivity.class.getSimpleName();
    private List<TreeNode> nodes=new ArrayList<>();
    /** Every loaded node, shown or hidden; nodes holds the visible ones. */
    private List<TreeNode> allNodes=new ArrayList<>();
    private TreeAdapter adapter;
    private long organizationId;
    /**
     * Filled by the Done button from the rows checked at that moment. The list is sent back as the
     * selectList extra.
     */
    private List<TreeNode> selectedNodes=new ArrayList<>();
    /**
     * Each non-leaf click appends "id#index," here, e.g. "12#0,". A node already listed is not
     * appended or loaded again.
     */
    private String checkedIds="";    /*点击过的节点id(不包含叶子节点)*/
    
    @Override
    protected int getLayoutId2() {
        return R.layout.act_main_treeview;
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        // organizationId is read only from a saved state. With none, it keeps 0, and the first
        // load in bindViews asks for the children of 0.
        if(savedInstanceState!=null){
            organizationId=savedInstanceState.getLong("BUNDLE_KEY_ORGANIZATION_ID",0);
            if (organizationId == 0)
                forceFinish();
        }
    }

    @Override
    protected void bindViews(View view) {
        initTopbar(view);
        initRecyclerView();
        // The root level is loaded under the plain organization id, which has no #index suffix.
        loadChildNodes(String.valueOf(organizationId));
    }

    private void initRecyclerView() {
        RecyclerView recyclerView=findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter=new TreeAdapter(this,nodes);
        recyclerView.setAdapter(adapter);
        adapter.setOnTreeNodeClickListener(new TreeAdapter.TreeNodeClickListener() {
            @Override
            public void onNodeExpanded(View view, TreeNode node, int position) {
                onNodeClicked(view,node,position);
            }

            @Override
            public void onLeafClicked(View view, TreeNode node, int position) {
                onNodeClicked(view,node,position);
            }
        });
    }


    private void initTopbar(View view){
        Topbar topbar=view.findViewById(R.id.topbar);
        topbar.setBarVisibility(true, false, false);
        topbar.setTitle("部分组织可见");
        RelativeLayout rightArea=topbar.getRightArea(Topbar.POSITION_RIGHT);
        rightArea.removeAllViews();
        RelativeLayout.LayoutParams tvLP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView textView=new TextView(this);
        textView.setText("完成");
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        textView.setHeight(ScreenUtil.dp2px(this,25));
        textView.setWidth(ScreenUtil.dp2px(this,52));
        tvLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvLP.setMargins(0,0,ScreenUtil.dp2px(this,15),0);
        textView.setLayoutParams(tvLP);
        rightArea.addView(textView);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
              // Only the rows in nodes are scanned, not allNodes.
              for (TreeNode temp:nodes){
                  if (temp.isChecked()){
                      selectedNodes.add(temp);
                  }
              }
              if (selectedNodes.size()==0){
                  ToastHelper.showToast("请先选择组织!");
                  return;
              }
                Intent intent=new Intent();
                // ArrayList implements Serializable and so does TreeNode, so the whole list can
                // travel as one extra.
                intent.putExtra("selectList",(Serializable) selectedNodes);
                intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID",organizationId);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }
    /**
    *
    * 功    能：节点点击事件
    *
    * 参    数：view-点击的条目视图; node-点击的节点; position-位置
    *
    * 返    回：void
    *          
    */
    private void onNodeClicked(View view,TreeNode node,int position) {
        ToastUtil.logDebug(TAG,"onNodeClicked: "+node.getName());
        // The adapter has already flipped isExpand before this callback runs, so the arrow on the
        // clicked row is set here from the new state.
        ImageView imageView=view.findViewById(R.id.disclosureImg);
        if (node.isExpand()){
            imageView.setImageResource(R.drawable.treeview_down_icon);
        }else {
            imageView.setImageResource(R.drawable.bg_right_arrow);
        }
        // Children are requested only on the first click of such a node; later clicks show or
        // hide the children already loaded.
        if (node.getHomeInfo().getSonCount()>0){//非叶子节点
            // Commas wrap the lookup so one id cannot match inside another. With checkedIds
            // "12#0,5#3,", the text ",12#0,5#3," contains ",5#3," but not ",2#0,".
            if (!(","+checkedIds).contains(","+node.getId()+",")){
                checkedIds=checkedIds+node.getId()+",";
                loadChildNodes(node.getId());
            }else {
                showVisibleNodes();
            }
        }
    }

    private void showVisibleNodes() {
        // nodes is the same list the adapter holds, so it is refilled in place rather than
        // replaced.
        List<TreeNode> allVisibleNodes=TreeFlattener.flatten(allNodes,1);
        nodes.clear();
        nodes.addAll(allVisibleNodes);
        // TreeNode.getLevel walks parent links, so each row's indent and item type depend on the
        // parents the listed nodes hold when the adapter binds them.
        TreeFlattener.fixParents(nodes);
        adapter.notifyDataSetChanged();
    }

    /**
    *
    * 功    能：加载子节点
    *
    * 返    回：void
    *          
    */
    private void loadChildNodes(String parentId) {
        // Only the organization id before # is sent: "12#0" asks for the children of 12, and the
        // root id "7" is used as is. A part that is not a number makes Long.valueOf throw.
        AldeRioApi.requestChildHomes(Long.valueOf(parentId.split("#")[0]), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                // A failed load may be retried by clicking the node again.
                checkedIds=(","+checkedIds).replace(","+parentId+",",",").substring(1);
                ToastUtil.showMessage(errMsg);
            }
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                JSONArray jsonArray=json.optJSONArray("list");
                // A missing or empty list adds nothing and leaves the rows as they were. The node
                // stays in checkedIds, so later clicks only rebuild the rows.
                if (jsonArray!=null&&jsonArray.length()>0){
                    // Index suffixes continue from the count of loaded nodes, so ids stay unique.
                    // With 4 nodes and 3 children the new ids end in #4, #5 and #6.
                    int id=allNodes.size();
                    for (int i=0;i<jsonArray.length();i++){
                        AldeRioInfo homeInfo=new AldeRioInfo(jsonArray.optJSONObject(i));
                        // Each child keeps the full id#index of the clicked node as its parentId,
                        // or the plain organization id at the root level. maxViewType is 1.
                        TreeNode node=new TreeNode(homeInfo.getName(),homeInfo.getId()+"#"+id,parentId
                                ,homeInfo,1);
                        id=id+1;
                        allNodes.add(node);
                    }
                    showVisibleNodes();
                }

            }
        });
    }
}
