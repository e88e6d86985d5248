/*
 * Checks TreeView's rows, painting, FIRE handling, selection, structural changes, sorting and
 * locking on a 100 by 100 tree with 20 pixel rows. Only children of expanded nodes become rows, in
 * depth-first order. rows() reads them by moving the focus, which also logs selections to the
 * shared listener.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static app.ui.Host.hasColour;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TreeViewTest {

    @BeforeClass
    public static void startHost() {
        Host.start();
    }

    private ItemListTest.Listener listener = new ItemListTest.Listener();
    private TreeView tree = ItemListTest.newTree(listener, 0);

    /**
     * The rows' names, read back through the selection.
     */
    private String rows() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < tree.getItemCount(); i++) {
            tree.setFocusIndex(i);
            s.append(tree.getSelectedNode().getData());
        }
        return s.toString();
    }

    private void fire() {
        tree.keyPressed(tree.getKeyCode(Canvas.FIRE));
    }

    private static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void onlyNodesUnderExpandedAncestorsAreRowsInDepthFirstOrder() {
        TreeNode a = tree.addChild(null, "a");
        TreeNode b = tree.addChild(a, "b");
        tree.addChild(b, "c");
        tree.addChild(null, "d");
        // New nodes start collapsed, so only the top-level nodes are rows.
        assertEquals("ad", rows());
        tree.setExpanded(a, true);
        tree.setExpanded(b, true);
        assertEquals("abcd", rows());
        tree.setExpanded(a, false);
        assertEquals("ad", rows());
    }

    @Test
    public void paintsIndentedRowsWithBoxIconAndText() throws Exception {
        ImageStrip icons = new ImageStrip();
        icons.loadStrip("/icons.png", 16, 16, 2);
        tree.setIcons(icons);
        TreeNode a = tree.addChild(null, "a");
        tree.addChild(a, "b");
        Image img = Image.createImage(100, 100);

        // Row 0 spans y 0 to 20: the box is centred in it, 2 in (the padding)
        int th = ItemList.getFont(0).getHeight();
        // The box is two thirds of the text height but at least 7, made odd by | 1 so it has a
        // centre pixel; a 14 pixel font gives 9, boxY 5 and mid 6.
        int sz = Math.max(7, th * 2 / 3) | 1;
        int boxY = (20 - sz) / 2;
        int mid = 2 + sz / 2;
        tree.paint(img.getGraphics());
        // These checks hit the left edge of the box, then the vertical and horizontal bars at its
        // centre.
        assertEquals(0x808080, pixel(img, 2, boxY + 1));
        assertEquals(0x808080, pixel(img, mid, boxY + 2));
        assertEquals(0x808080, pixel(img, mid - 1, boxY + sz / 2));
        // The icon follows the box, centred in the row; the text is red
        assertEquals(0x00FF00, pixel(img, 2 + sz + 2, (20 - 16) / 2));
        assertTrue(hasColour(img, 2 + sz + 19, 0, 40, 20, 0xFF0000));

        tree.setExpanded(a, true);
        tree.paint(img.getGraphics());
        // Once a is expanded, the vertical bar is gone and only the horizontal one remains.
        assertFalse(0x808080 == pixel(img, mid, boxY + 2));
        assertEquals(0x808080, pixel(img, mid - 1, boxY + sz / 2));
        // The leaf in row 1 (y 20 to 40) is indented 6 and has no box
        assertEquals(0xFFFFFF, pixel(img, 8, 30));
        // Row 1's icon top is (20 + 40 - 16) / 2 = 22, centred as in paintItem.
        assertEquals(0x00FF00, pixel(img, 8 + sz + 2, 22));

        tree.setShowIcons(false);
        tree.paint(img.getGraphics());
        // With setShowIcons(false) the test expects green at x 3, y 2, just inside the padding at
        // the top of row 0.
        assertEquals(0x00FF00, pixel(img, 3, 2));
    }

    @Test
    public void fireTogglesANodeWithChildrenAndActivatesEveryNode() {
        TreeNode a = tree.addChild(null, "a");
        tree.addChild(a, "b");
        // FIRE on the collapsed parent expands and activates it; rows() then focuses row 1, which
        // logs "selected 1".
        fire();
        assertEquals("ab", rows());
        tree.setFocusIndex(0);
        fire();
        assertEquals("a", rows());
        assertEquals("[activated a, fire, selected 1, selected 0, activated a, fire]",
                listener.calls.toString());

        tree = new TreeView("no toggle", false);
        tree.setListener(listener);
        tree.addChild(tree.addChild(null, "a"), "b");
        // A tree built with false does not toggle, so a stays collapsed; only the NodeComparator
        // is set, so only "activated a" is logged.
        fire();
        assertEquals("a", rows());
        assertEquals("activated a", listener.calls.lastElement());
    }

    @Test
    public void selectingAHiddenNodeExpandsItsAncestors() {
        assertNull(tree.getSelectedNode());
        TreeNode a = tree.addChild(null, "a");
        // Adding the first node gives the cursor a row, so that node becomes the selection.
        assertSame(a, tree.getSelectedNode());
        TreeNode b = tree.addChild(a, "b");
        TreeNode c = tree.addChild(b, "c");
        TreeNode d = tree.addChild(null, "d");
        tree.setSelectedNode(c);
        assertSame(c, tree.getSelectedNode());
        assertTrue(a.isExpanded() && b.isExpanded() && !c.isExpanded());

        tree.setSelectedNode(d);
        // A node of another tree is not found here, so the selection stays on d.
        tree.setSelectedNode(new TreeView("other", true).addChild(null, "x"));
        assertSame(d, tree.getSelectedNode());
    }

    @Test
    public void changesKeepTheSelectedNode() {
        TreeNode a = tree.addChild(null, "a");
        TreeNode b = tree.addChild(a, "b");
        TreeNode c = tree.addChild(a, "c");
        TreeNode d = tree.addChild(null, "d");
        tree.setExpanded(a, true);
        tree.setSelectedNode(c);

        // Removing b shifts c's row and the selection follows c; a second remove finds nothing and
        // returns false.
        assertTrue(tree.removeNode(b));
        assertFalse(tree.removeNode(b));
        assertSame(c, tree.getSelectedNode());
        tree.insertChild(a, b, 0);
        assertSame(c, tree.getSelectedNode());
        assertEquals(1, tree.indexOfChild(a, c));
        assertEquals(-1, tree.indexOfChild(d, c));
        tree.removeChild(a, 0);
        assertSame(c, tree.getSelectedNode());

        // A node cannot move under itself or under its own descendant c, but d is a valid new
        // parent.
        assertFalse(tree.moveNode(c, c));
        assertFalse(tree.moveNode(a, c));
        assertTrue(tree.moveNode(a, d));
        tree.setExpanded(d, true);
        assertEquals("dac", rows());
        tree.clear();
        assertEquals("", rows());
        assertNull(tree.getSelectedNode());
    }

    @Test
    public void sortChildrenOrdersDirectChildrenByTheListener() {
        TreeNode c = tree.addChild(null, "c");
        tree.addChild(c, "z");
        tree.addChild(c, "y");
        tree.addChild(null, "a");
        tree.addChild(null, "b");
        // The top level sorts to a, b, c and c's children to y, z; rows() puts each child after
        // its parent.
        tree.sortChildren(null);
        tree.sortChildren(c);
        tree.setExpanded(c, true);
        assertEquals("abcyz", rows());
    }

    @Test
    public void selectionWaitsForTheLastUnlock() {
        tree.addChild(null, "a");
        TreeNode b = tree.addChild(null, "b");
        tree.lock();
        tree.lock();
        // While locked the selection is held back, and the first unlock still leaves one lock, so
        // a stays selected.
        tree.setSelectedNode(b);
        tree.unlock();
        assertEquals("a", tree.getSelectedNode().getData());
        tree.unlock();
        // The last unlock applies the pending selection.
        assertSame(b, tree.getSelectedNode());
    }
}
