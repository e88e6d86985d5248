/*
 * Drives an ItemList through a TreeView with keys and the pointer, and checks the focus and the
 * order of listener calls. The shared Listener serves both as the tree's NodeComparator and as its
 * TreeListener, logging each callback as a string.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class ItemListTest {

    @BeforeClass
    public static void startHost() {
        Host.start();
    }

    /**
     * Names each node by its data and records the callbacks it gets.
     */
    static class Listener implements NodeComparator, TreeListener {
        Vector calls = new Vector();

        public int compare(TreeNode node1, TreeNode node2) {
            return ((String)node1.getData()).compareTo((String)node2.getData());
        }

        public void nodeActivated(TreeNode node) {
            calls.addElement("activated " + node.getData());
        }

        public void renderNode(TreeNode node, RenderContext ri) {
            ri.text = (String)node.getData();
            ri.fontIndex = Font.STYLE_BOLD;
            ri.color = 0xFF0000;
            ri.iconIndex = 0;
        }

        public void onItemPressed(ItemList where, int x, int y) {
            calls.addElement("pressed " + y);
        }

        public void onItemActivated(ItemList where) {
            calls.addElement("fire");
        }

        public void onItemSelected(ItemList where) {
            calls.addElement("selected " + where.getFocusIndex());
        }
    }

    /**
     * Five 20 pixel rows fit the 100 pixel height, so a page is 5 rows.
     */
    static TreeView newTree(Listener listener, int rows) {
        // 100 wide, 100 high, rows 20 high
        TreeView tree = new TreeView("tree", 100, 100, 20, true);
        tree.setListener(listener);
        tree.setItemListener(listener);
        for (int i = 0; i < rows; i++) {
            tree.addChild(null, "n" + i);
        }
        return tree;
    }

    @Test
    public void keysAndPointerMoveTheCursorAndTellTheListener() {
        Listener listener = new Listener();
        TreeView tree = newTree(listener, 20);

        tree.keyPressed(tree.getKeyCode(Canvas.DOWN));
        tree.keyPressed(tree.getKeyCode(Canvas.DOWN));
        tree.keyPressed(tree.getKeyCode(Canvas.UP));
        assertEquals(1, tree.getFocusIndex());
        // From row 1 a page of 5 lands on 6, and layout scrolls top to 2 so rows 2 to 6 show.
        tree.keyPressed(tree.getKeyCode(Canvas.RIGHT));
        assertEquals(6, tree.getFocusIndex());
        tree.keyPressed(tree.getKeyCode(Canvas.FIRE));
        assertSame(tree.getRoot().getChild(6), tree.getSelectedNode());

        // With top 2, y 25 falls in the second visible row, which is row 3; the press is reported
        // after the focus change.
        tree.pointerPressed(5, 25);
        // Each UP or DOWN that moves the cursor logs a selection, and FIRE logs the node
        // activation before the item activation.
        assertEquals("[selected 1, selected 2, selected 1, selected 6, activated n6, fire, selected 3, pressed 25]",
                listener.calls.toString());
    }
}
