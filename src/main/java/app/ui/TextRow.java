/*
 * Holds the items of one physical row and measures and draws them left to right. Widths and
 * heights depend on the text mode through ItemList.getFont, so the same row measures differently
 * in the small mode. drawRow takes the icon strip from the view and advances x past each item's
 * picture and text.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One physical row of a RichTextView: its items left to right.
 */
class TextRow {

    Vector items = new Vector();
    /**
     * Id of the logical line this row belongs to.
     */
    int row = 0;
    /**
     * What ended the row: '\0', ' ' or '\n'.
     */
    char terminator = '\0';
    /**
     * Set by setPadding and added to x before drawRow places the first item.
     */
    private int padding = 0;

    RenderContext getItem(int index) {
        return (RenderContext)items.elementAt(index);
    }

    int getWidth(int mode) {
        int w = 0;
        for (int i = 0; i < items.size(); i++) {
            RenderContext item = getItem(i);
            if (item.text != null) {
                // Text and picture widths add up, so an item with both counts both.
                w += ItemList.getFont(mode, item.fontIndex).stringWidth(item.text);
            }
            if (item.hasImage()) {
                w += item.imageWidth;
            }
        }
        return w;
    }

    /**
     * The tallest item; one line of text when the row is empty.
     */
    int getHeight(int mode) {
        int h = ItemList.getFont(mode, Font.STYLE_PLAIN).getHeight();
        for (int i = 0; i < items.size(); i++) {
            RenderContext item = getItem(i);
            h = Math.max(h, ItemList.getFont(mode, item.fontIndex).getHeight());
            // Only an image raises the height; an icon index alone does not, though drawRow may
            // still draw its frame.
            if (item.image != null) {
                h = Math.max(h, item.image.getHeight());
            }
        }
        return h;
    }

    void setPadding(int padding) {
        this.padding = padding;
    }

    void drawRow(int x, int y, Graphics g, int mode, RichTextView view) {
        x += padding;
        ImageStrip icons = view.getIcons();
        for (int i = 0; i < items.size(); i++) {
            RenderContext item = getItem(i);
            if (item.image != null) {
                g.drawImage(item.image, x, y, Graphics.TOP | Graphics.LEFT);
            } else if (icons != null && item.iconIndex >= 0 && item.iconIndex < icons.getCount()) {
                g.drawImage(icons.getImage(item.iconIndex), x, y, Graphics.TOP | Graphics.LEFT);
            }
            if (item.hasImage()) {
                // x moves by imageWidth whenever hasImage is true, even when the icon index lies
                // outside the strip and nothing was drawn.
                x += item.imageWidth;
            }
            if (item.text != null) {
                Font f = ItemList.getFont(mode, item.fontIndex);
                g.setFont(f);
                g.setColor(item.color);
                g.drawString(item.text, x, y, Graphics.TOP | Graphics.LEFT);
                x += f.stringWidth(item.text);
            }
        }
    }
}
