/*
 * A tree node holding one data object, an ordered child list created on first insert, an expanded
 * flag and a depth that TreeView assigns while flattening visible nodes. Mutators are protected,
 * so structure changes go through TreeView, which marks its visible list stale afterward. sort
 * reorders the children with a NodeComparator by binary insertion.
 */
package app.ui;

import java.util.Vector;

public class TreeNode
{
    private Object data = null;
    /**
     * Null until the first addChild or insertChild; getChildCount and indexOfChild treat null as
     * no children.
     */
    protected Vector children = null;
    protected boolean expanded = false;
    protected int depth = 0;

    protected TreeNode(Object data)
    {
        this.data = data;
    }

    protected void clearChildren() {
        if (children!=null) {
            children.removeAllElements();
        }
    }

    public Object getData()
    {
        return data;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public int getChildCount()
    {
        if (children==null) {
            return 0;
        }
        return children.size();
    }

    public TreeNode getChild(int index)
    {
        return (TreeNode)children.elementAt(index);
    }

    protected TreeNode addChild(TreeNode child)
    {
        if (children == null) {
            children = new Vector();
        }
        children.addElement(child);
        return child;
    }

    protected void insertChild(TreeNode node, int index) {
        if (children == null) {
            children = new Vector();
        }
        children.insertElementAt(node, index);
    }

    /**
     * index must be a valid child index of an existing child list.
     */
    protected void removeChild(int index) {
        children.removeElementAt(index);
    }

    protected int indexOfChild(TreeNode node) {
        if (children==null) {
            return -1;
        }
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            if (getChild(i) == node) {
                return i;
            }
        }
        return -1;
    }

    // Finds the index at which node can be inserted into the sorted nodes.
    private static int binarySearchPosition(Vector nodes, TreeNode node, NodeComparator c) {
        int sz = nodes.size();
        if (sz==0) {
            return 0;
        }
        int l,u;

        int lc,uc;

        l = 0;
        u = sz-1;
        lc = c.compare(node, (TreeNode)nodes.elementAt(l));
        uc = c.compare(node, (TreeNode)nodes.elementAt(u));

        // Node sorting before the first or after the last element goes straight to an end.
        // Otherwise l and u narrow until adjacent and u is returned unless node sorts before l.
        // For [1,3,5] and node 4: mid 3 compares lower, so l becomes 1, and 2 is returned, giving
        // [1,3,4,5].
        if (lc < 0) {
            return 0;
        }
        if (uc > 0) {
            return sz;
        }
        
        int mid;
        int midResult;
        do {
            mid = (l+u)/2;
            midResult = c.compare(node, (TreeNode)nodes.elementAt(mid));
            if ((midResult<=0 && uc>=0) || (midResult>=0 && uc<=0)) {
                l = mid;
                lc = midResult;
            }else {
                u = mid;
                uc = midResult;
            }
        } while ((u-l)>1);
        return (lc<0) ? l : u;
    }

    /**
     * Inserts each child in turn at its binary-search position in a new vector, then replaces
     * children with it; only direct children are reordered.
     */
    protected void sort(NodeComparator c) {
        Vector sorted = new Vector();
        if (children==null) {
            return;
        }
        int count = children.size();
        TreeNode node;
        for (int i=0; i<count; i++) {
            node = (TreeNode)children.elementAt(i);
            sorted.insertElementAt(node, binarySearchPosition(sorted, node, c));
        }
        children = sorted;
    }
}
