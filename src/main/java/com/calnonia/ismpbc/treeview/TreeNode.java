/*
 * Holds one organization in the picker tree. It keeps the name, an id of the form orgId#index, the
 * parent's id, the server data, and the expand and check flags. The level is derived by walking
 * parent links, and the item type the adapter uses follows from the children and the level.
 * Collapsing a node collapses all of its descendants.
 */
package com.calnonia.ismpbc.treeview;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calnonia.ismpbc.model.AldeRioInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeNode implements MultiItemEntity, Serializable{
    private static final String TAG = TreeNode.class.getSimpleName();
    /** 组织名称 */
    private String name;    
    /** 组织id(关联节点)#位置 */
    private String id;
    /** 父组织id */
    private String parentId;
    private AldeRioInfo homeInfo=null;
    /** //子组织节点的集合 */
    private List<TreeNode> children = new ArrayList<TreeNode>();
    /** 是否展开 */
    private boolean isExpand;
    /** 是否勾选 */
    private boolean isChecked;
    /**
     * Upper bound for getItemType; TreeActivity passes 1.
     */
    private  int maxViewType;
    /** 当前节点的父亲 */
    private TreeNode parent;
    /** 当前节点的等级 */
    private int level;
    private static final long serialVersionUID = 0L;

    /**
     * 功    能：创建根节点
     *
     * 参    数：name-组织名称 id-组织id parentId-父组织id homeInfo-组织信息 maxViewType-最大视图类型
     *
     * 返    回：
     *
     */
    public TreeNode(String name, String id, String parentId, AldeRioInfo homeInfo,int maxViewType) {
        this.name = name;
        this.id=id;
        this.parentId=parentId;
        this.homeInfo = homeInfo;
        this.maxViewType=maxViewType;
    }

    /**
     * Copies the name, both ids, the same homeInfo object and both flags. Children start empty and
     * parent is unset, so the copy is a level 0 leaf until they are set.
     */
    public TreeNode(TreeNode node,int maxViewType) {
        this.name=node.name;
        this.id=node.id;
        this.parentId=node.parentId;
        this.homeInfo = node.homeInfo;
        this.isExpand=node.isExpand;
        this.isChecked=node.isChecked;
        this.maxViewType=maxViewType;
    }

    /**
     * 返回该节点的子节点集合
     *
     * @return
     */
    public List<TreeNode> getChildren() {
        return children;
    }

    public AldeRioInfo getHomeInfo() {
        return homeInfo;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getItemType() {
        if (isLeaf()) {
            return -1;
        }
        int level = getLevel();
        int type;
        if (level>=maxViewType){
            type = maxViewType;
        }else {
            type = level;
        }
        return type;
    }

    /**
     * 返回当前节点的等级
     *
     * @return
     */
    public int getLevel() {
        // Counts parent links up to the root: a root is 0, its child is 1 and a grandchild is 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public String getName() {
        return name;
    }

    /**
     * 得到该节点的父亲
     *
     * @return
     */
    public TreeNode getParent() {
        return parent;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 判断当前节点是否是叶子节点
     *
     * @return
     */
    public boolean isLeaf() {
        // A node with an empty or null children list counts as a leaf, whatever sonCount its
        // homeInfo reports.
        return children == null || children.size() == 0;
    }
    /**
     * 判断父亲节点是否处于展开状态
     *
     * @return
     */
    public boolean isParentExpand() {
        // A root has no parent and reports false.
        if (parent == null) {
            return false;
        }
        return parent.isExpand();
    }

    /**
     * 判断该节点是否根节点
     *
     * @return
     */
    public boolean isRoot() {
        return parent == null;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
        // Only collapsing walks down. Each child is collapsed in turn, which recurses through the
        // whole subtree, while expanding changes this node alone.
        if (!isExpand){
            for (TreeNode child:children){
                child.setExpand(isExpand);
            }
        }
    }

    public void setHomeInfo(AldeRioInfo homeInfo) {
        this.homeInfo = homeInfo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
