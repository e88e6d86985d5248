/*
 * Callbacks a tree calls into: ordering two sibling nodes, reacting to an activated node and
 * describing a node's row.
 */
package app.ui;

/**
 * The tree's listener, handed in by the library's caller: it orders, activates and describes nodes.
 */
public interface NodeComparator {
    int compare(TreeNode node1, TreeNode node2);
    void nodeActivated(TreeNode node);
    /**
     * Fills ri (text, fontIndex, color, iconIndex) for node.
     */
    void renderNode(TreeNode node, RenderContext ri);
}
