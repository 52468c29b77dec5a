package tree;

import com.calnonia.ismpbc.treeview.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a flat list of tree nodes, linked only by id and parentId, into the rows a tree list
 * shows: parents before their children, depth first, and only the nodes whose parents are
 * expanded.
 */
public class TreeFlattener {

    /**
     * Links the nodes, expands every node down to defaultExpandLevel (roots are level 1) and
     * returns the visible nodes in display order. A node whose parentId matches no node counts as
     * a root.
     */
    public static List<TreeNode> flatten(List<TreeNode> nodes, int defaultExpandLevel) {
        for (TreeNode node : nodes) {
            node.setChildren(new ArrayList<TreeNode>());
            node.setParent(null);
        }
        fixParents(nodes);
        List<TreeNode> ordered = new ArrayList<TreeNode>();
        for (TreeNode node : nodes) {
            if (node.getParent() == null) {
                addInOrder(ordered, node, defaultExpandLevel, 1);
            }
        }
        List<TreeNode> visible = new ArrayList<TreeNode>();
        for (TreeNode node : ordered) {
            if (node.isRoot() || isShown(node)) {
                visible.add(node);
            }
        }
        return visible;
    }

    /**
     * Points every node at the node of the list whose id is its parentId and adds it to that
     * node's children; nodes without such a parent are left as they are.
     */
    public static void fixParents(List<TreeNode> nodes) {
        Map<String, TreeNode> byId = new HashMap<String, TreeNode>();
        for (TreeNode node : nodes) {
            byId.put(node.getId(), node);
        }
        for (TreeNode node : nodes) {
            TreeNode parent = node.getParentId() == null ? null : byId.get(node.getParentId());
            if (parent != null && parent != node) {
                node.setParent(parent);
                if (parent.getChildren() == null) {
                    parent.setChildren(new ArrayList<TreeNode>());
                }
                if (!parent.getChildren().contains(node)) {
                    parent.getChildren().add(node);
                }
            }
        }
    }

    private static void addInOrder(List<TreeNode> out, TreeNode node, int expandLevel, int level) {
        if (level <= expandLevel) {
            node.setExpand(true);
        }
        out.add(node);
        for (TreeNode child : node.getChildren()) {
            addInOrder(out, child, expandLevel, level + 1);
        }
    }

    /**
     * A node shows when every ancestor is expanded.
     */
    private static boolean isShown(TreeNode node) {
        for (TreeNode p = node.getParent(); p != null; p = p.getParent()) {
            if (!p.isExpand()) {
                return false;
            }
        }
        return true;
    }
}
