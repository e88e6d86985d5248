/*
 * Shows a tree of TreeNode objects as a flat item list. A hidden root with no data, always
 * expanded, holds the top nodes, and visibleNodes lists every node whose ancestors are all
 * expanded, in depth-first order; edits set dirty and ensureBuilt rebuilds the list before it is
 * next read. One NodeComparator, held as listener, draws each node, hears activations and sorts
 * children, so it must be set before painting or firing. Structural edits save the focused node,
 * change the tree and reselect it, deferring through savedSelection while the list is locked.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TreeView extends ItemList
{
    protected final TreeNode root = new TreeNode(null);

    private Vector visibleNodes;
    private boolean dirty = false;
    private int indent = 6;
    private boolean showIcons = true;
    private boolean toggleOnFire = true;
    private NodeComparator listener;

    public TreeView(String title, boolean toggleOnFire)
    {
        super(title);
        root.expanded = true;
        savedSelection = null;
        this.toggleOnFire = toggleOnFire;
    }

    public TreeView(String title, int width, int height, int itemHeight, boolean toggleOnFire)
    {
        super(title, width, height, itemHeight, 2);
        root.expanded = true;
        savedSelection = null;
        this.toggleOnFire = toggleOnFire;
    }

    public void setListener(NodeComparator listener) {
        this.listener = listener;
    }

    protected void markDirty() {
        dirty = true;
    }

    private TreeNode nodeAt(int index) {
        return (TreeNode)visibleNodes.elementAt(index);
    }

    private void ensureBuilt() {
        if (dirty || visibleNodes == null) {
            rebuildVisible();
        }
    }

    public void setIndent(int indent) {
        this.indent = indent;
        refresh();
    }

    public void setShowIcons(boolean v)
    {
        if (v == showIcons) {
            return;
        }
        showIcons = v;
        refresh();
    }

    public boolean isShowIcons()
    {
        return showIcons;
    }

    public TreeNode getSelectedNode()
    {
        ensureBuilt();
        if (getFocusIndex() < 0 || getFocusIndex() >= visibleNodes.size()) {
            return null;
        }
        return nodeAt(getFocusIndex());
    }

    /**
     * While locked the node is only stored in savedSelection for restoreSelection. A visible node
     * simply gets focus; a hidden one has its ancestors expanded, the list rebuilt and the call
     * repeated, which then finds it. A node not in the tree changes nothing.
     */
    public void setSelectedNode(TreeNode node) {
        if (isLocked()) {
            savedSelection = node;
            return;
        }
        ensureBuilt();
        if (getSelectedNode() == node) {
            return;
        }
        int count = visibleNodes.size();
        TreeNode testNode;
        for (int i=0; i<count; i++) {
            testNode = nodeAt(i);
            if ( testNode == node) {
                setFocusIndex(i);
                return;
            }
        }
        // The node is hidden: expand every ancestor on its path and try again
        Vector ancestors = new Vector();
        collectPath(ancestors, getRoot(), node);
        count = ancestors.size();
        if (count == 0) {
            return;
        }
        for (int i=0; i<count; i++) {
            TreeNode n = (TreeNode)ancestors.elementAt(i);
            n.expanded = true;
        }
        rebuildVisible();
        setSelectedNode(node);
        markDirty();
        refresh();
    }

    /**
     * True when target lies below origin; on the way back each ancestor is appended, deepest
     * first, leaving out origin and target. For root, A, B, C nested in turn with target C, nodes
     * becomes [B, A].
     */
    private boolean collectPath(Vector nodes, TreeNode origin, TreeNode target) {
        int count = origin.getChildCount();
        for (int i=0; i<count; i++) {
            TreeNode current = origin.getChild(i);
            if (current == target) {
                return true;
            }
            if (collectPath(nodes, current, target)) {
                nodes.addElement(current);
                return true;
            }
        }
        return false;
    }

    public TreeNode getRoot()
    {
        return root;
    }

    /**
     * A node with children flips between expanded and collapsed when toggleOnFire is set, and the
     * list is rebuilt at once; the listener hears of the activation either way.
     */
    protected void onFire() {
        TreeNode node = getSelectedNode();
        if (node == null) {
            return;
        }
        if (toggleOnFire && node.getChildCount()!=0)
        {
            node.expanded = !node.expanded;
            rebuildVisible();
            refresh();
        } 

        listener.nodeActivated(node);
    }

    protected int getItemCount()
    {
        ensureBuilt();
        return visibleNodes.size();
    }

    /**
     * Clears dirty first, then walks the root's children at depth 0, so the root itself never
     * appears.
     */
    private void rebuildVisible()
    {
        dirty = false;
        if (visibleNodes == null) {
            visibleNodes = new Vector();
        }
        visibleNodes.removeAllElements();
        int count = root.getChildCount();
        for (int i=0; i<count; i++)
        {
            addVisible(root.getChild(i), 0);
        }
        layout();
    }

    /**
     * Adds the node, records its depth for indenting in paintItem, and descends only into expanded
     * nodes.
     */
    private void addVisible(TreeNode parent, int depth)
    {
        visibleNodes.addElement(parent);
        parent.depth = depth;

        if (parent.isExpanded())
        {
            int count = parent.getChildCount();

            for (int i = 0; i < count; i++)
            {
                addVisible(parent.getChild(i), depth + 1);
            }
        }
    }

    protected void renderItem(int index, RenderContext ri) {
        ensureBuilt();
        listener.renderNode(nodeAt(index), ri);
    }

    /**
     * Box size is two thirds of the text height, at least 7 and odd so the bars centre on a pixel:
     * th 12 gives 8, then 7; th 15 gives 10, then 9. Childless nodes draw nothing but still return
     * the width so labels line up. A collapsed node gets a plus, an expanded one a minus, and the
     * caller's colour is restored.
     */
    private static int drawExpandIcon(Graphics g, TreeNode node, int x, int y, int h, int th) {
        int sz = (th * 2) / 3;
        if (sz < 7) {
            sz = 7;
        }
        if ((sz % 2) == 0) {
            sz--;
        }

        if (node.getChildCount()==0) {
            return sz+1;
        }
        int mid = (sz / 2);
        int sy = (y+h-sz) / 2;
        int oc = g.getColor();
        g.setColor(0x808080);
        g.drawRect(x, sy, sz-1, sz-1);

        g.drawLine(x+2, sy+mid, x+sz-3, sy+mid);
        if (!node.isExpanded()) {
            g.drawLine(x+mid, sy+2, x+mid, sy+sz-3);
        }
        g.setColor(oc);
        return sz+1;
    }

    /**
     * The listener fills the shared ItemList.renderContext for this node; the text then starts
     * after depth times indent, the expand box and, when iconIndex lies within the icon strip, the
     * icon plus a 3 pixel gap.
     */
    protected void paintItem(Graphics g, boolean enabled, int index, int x, int y, int w, int h, int th) {
        ensureBuilt();
        TreeNode node = nodeAt(index);
        listener.renderNode(node, ItemList.renderContext);

        g.setFont(getFont(ItemList.renderContext.fontIndex));
        g.setColor(ItemList.renderContext.color);
        x += node.depth * indent;

        int iconWidth = 0, boxWidth = 0;

        if (showIcons) {
            boxWidth  = drawExpandIcon(g, node, x, y, h, th);
        }

        ImageStrip icons = getIcons();
        if (icons != null && ItemList.renderContext.iconIndex >= 0 && ItemList.renderContext.iconIndex < icons.getCount() ) {
            iconWidth = icons.getFrameWidth() + 3;

            g.drawImage(icons.getImage(ItemList.renderContext.iconIndex), x + boxWidth + 1,
                    (y + h - icons.getFrameHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        if (ItemList.renderContext.text != null ) {
            g.drawString(ItemList.renderContext.text, x + boxWidth + iconWidth,
                    (y + h - th) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A null parent means the root; the new node is returned for later edits.
     */
    public TreeNode addChild(TreeNode parent, Object data)
    {
        if (parent == null) {
            parent = root;
        }
        TreeNode ret = new TreeNode(data);
        parent.addChild(ret);
        markDirty();
        refresh();
        return ret;
    }

    /**
     * Depth-first search for the node whose direct children include what; null when none does.
     */
    private TreeNode findParent(TreeNode where, final TreeNode what)
    {
        if (where.indexOfChild(what) != -1) {
            return where;
        }
        int count = where.getChildCount();
        for (int i = 0; i < count; i++) {
            TreeNode found = findParent(where.getChild(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns false when the node is not below root. The focused node is saved before and
     * reselected after, so removing another node keeps focus on the same item.
     */
    public boolean removeNode(final TreeNode node) {
        saveSelection();
        final TreeNode parent = findParent(root, node);
        if (parent == null) {
            return false;
        }
        int idx = parent.indexOfChild(node);
        if (idx == -1) {
            return false;
        }

        parent.removeChild(idx);

        layout();
        markDirty();
        refresh();

        restoreSelection();
        return true;
    }

    /**
     * The node becomes the last child of dest, or of root when dest is null. Returns false when
     * node is dest, holds dest below it, or is not in the tree.
     */
    public boolean moveNode(final TreeNode node, TreeNode dest) {
        // findParent(node, dest) succeeds when dest is inside node's subtree, so moving would put
        // node under itself.
        if (node == dest || (dest != null && findParent(node, dest) != null)) {
            return false;
        }
        if (!removeNode(node)) {
            return false;
        }
        if (dest == null) {
            dest = root;
        }
        // removeNode has already detached node from its old parent, so here it is only reattached.
        dest.addChild(node);
        layout();
        markDirty();
        refresh();
        return true;
    }

    protected int compareNodes(TreeNode node1, TreeNode node2) {
        return 0;
    }

    /**
     * Sorts the direct children of node, or of root when null, with listener as comparator. A
     * collapsed node's children are not in the visible list, so only the selection is restored.
     */
    public void sortChildren(TreeNode node)
    {
        saveSelection();
        if (node == null) {
            node = getRoot();
        }
        node.sort(listener);
        if (!node.isExpanded()) {
            restoreSelection();
            return;
        }
        markDirty();
        refresh();

        restoreSelection();
    }

    /**
     * Inserts child at idx among parent's children, the root when null; the visible list is
     * rebuilt only when the parent is expanded.
     */
    public void insertChild(TreeNode parent, TreeNode child, int idx)
    {
        if (parent == null) {
            parent = getRoot();
        }
        saveSelection();
        parent.insertChild(child, idx);
        if (!parent.isExpanded()) {
            restoreSelection();
            return;
        }
        markDirty();
        refresh();
        restoreSelection();
    }

    /**
     * idx must be a valid child index; as with insertChild, only an expanded parent triggers a
     * rebuild.
     */
    public void removeChild(TreeNode parent, int idx)
    {
        if (parent == null) {
            parent = getRoot();
        }
        saveSelection();
        parent.removeChild(idx);
        if (!parent.isExpanded()) {
            restoreSelection();
            return;
        }
        markDirty();
        refresh();
        restoreSelection();
    }

    /**
     * Uses Vector.indexOf, which matches by equals rather than the identity test in
     * TreeNode.indexOfChild.
     */
    public int indexOfChild(TreeNode parent, TreeNode child)
    {
        if (parent.children == null) {
            return -1;
        }
        return parent.children.indexOf(child);
    }

    public void setExpanded(TreeNode node, boolean v)
    {
        node.expanded = v;
        layout();
        markDirty();
        refresh();
    }

    /**
     * Empties the root and rebuilds at once instead of marking dirty.
     */
    public void clear() {
        root.clearChildren();
        rebuildVisible(); 
        layout();
        reset();
        refresh();
    }

    /**
     * Node to reselect once edits finish or the list unlocks; null when nothing is pending.
     */
    TreeNode savedSelection;

    private void saveSelection() {
        // A selection deferred by a lock waits for the unlock, so changes made meanwhile keep it
        if (!isLocked() || savedSelection == null) {
            savedSelection = getSelectedNode();
        }
    }

    /**
     * Reapplies the saved selection when focus leaves, unless the list is still locked.
     */
    protected void onBlur() {
        restoreSelection();
    }

    /**
     * A locked list keeps savedSelection for a later call; otherwise it is selected and cleared.
     */
    private void restoreSelection() {
        if (isLocked()) {
            return;
        }
        setSelectedNode(savedSelection);
        savedSelection = null;
    }
}
