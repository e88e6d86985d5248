/*
 * Builds a small sorted tree with icons and shows it; FIRE on a leaf fills a text view with the
 * leaf's name and a wrapped description. The MIDlet is also the tree's NodeComparator, deciding
 * the order and look of each row, and the text view's CommandListener, whose Back returns to the
 * tree.
 */
package app.example;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import app.ui.ImageStrip;
import app.ui.NodeComparator;
import app.ui.RenderContext;
import app.ui.RichTextView;
import app.ui.TreeNode;
import app.ui.TreeView;

/**
 * An example, not a test: a tree of a few nodes with icons; FIRE on a leaf shows its text, and
 * Back returns to the tree.
 */
public class ExampleMIDlet extends MIDlet implements NodeComparator, CommandListener {

    private TreeView tree;
    private RichTextView text;
    private final Command back = new Command("Back", Command.BACK, 1);

    protected void startApp() {
        // startApp runs again after a pause, so the views are built only the first time and later
        // calls just show the tree.
        if (tree == null) {
            tree = new TreeView("app.ui example", true);
            tree.setListener(this);
            ImageStrip icons = new ImageStrip();
            try {
                // Frame 0 (green) for nodes with children, frame 1 (blue) for leaves
                icons.loadStrip("/icons.png", -1, -1, 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            tree.setIcons(icons);
            TreeNode fruit = tree.addChild(null, "Fruit");
            tree.addChild(fruit, "Pear");
            tree.addChild(fruit, "Apple");
            TreeNode vegetables = tree.addChild(null, "Vegetables");
            TreeNode roots = tree.addChild(vegetables, "Roots");
            tree.addChild(roots, "Parsnip");
            tree.addChild(roots, "Carrot");
            tree.addChild(vegetables, "Leek");
            tree.addChild(null, "Bread");
            // Each sortChildren call orders only the direct children of one parent, null being the
            // top level, so every parent is sorted on its own.
            tree.sortChildren(null);
            tree.sortChildren(fruit);
            tree.sortChildren(vegetables);
            tree.sortChildren(roots);

            text = new RichTextView("Node");
            text.addCommand(back);
            text.setCommandListener(this);
        }
        Display.getDisplay(this).setCurrent(tree);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public int compare(TreeNode node1, TreeNode node2) {
        return ((String)node1.getData()).compareTo((String)node2.getData());
    }

    /**
     * Parents show bold in 0x000080 with icon frame 0, and leaves plain black with frame 1.
     */
    public void renderNode(TreeNode node, RenderContext ri) {
        boolean leaf = node.getChildCount() == 0;
        ri.text = (String)node.getData();
        ri.fontIndex = leaf ? Font.STYLE_PLAIN : Font.STYLE_BOLD;
        ri.color = leaf ? 0x000000 : 0x000080;
        ri.iconIndex = leaf ? 1 : 0;
    }

    public void nodeActivated(TreeNode node) {
        // Nodes with children return here, so FIRE on them only toggles them in the tree.
        if (node.getChildCount() != 0) {
            return;
        }
        // Clearing first drops the rows of the leaf shown before.
        text.clearRows();
        text.addWrappedText((String)node.getData(), 0, Font.STYLE_BOLD, 0);
        // newRow starts the description on its own row under the bold title and returns the view,
        // so the calls chain.
        text.newRow(1).addWrappedText("This leaf of the example tree sits at depth "
                + node.getDepth() + ". Its text is wrapped to the width of the screen, "
                + "breaking at spaces. Press Back to return to the tree.", 0, Font.STYLE_PLAIN, 1);
        Display.getDisplay(this).setCurrent(text);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == back) {
            Display.getDisplay(this).setCurrent(tree);
        }
    }
}
