/*
 * Paints a vertical list of rows on a Canvas and keeps one focused row. A subclass supplies the
 * row count and fills the shared RenderContext for each row, and paint walks the rows from top,
 * highlights cursor rows and hands each row to paintItem. Every cursor change runs beginScroll,
 * the change itself, reset (which clamps the cursor and calls layout to scroll it into view) and
 * then endScroll, which repaints and tells the TreeListener. A lock count holds back repaints
 * until the last unlock.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling list of rows on a Canvas. It paints the rows from the first visible one, keeps a
 * cursor (the focus), moves it with the keys and the pointer, and tells its TreeListener.
 */
public abstract class ItemList extends Canvas {

    /**
     * Inset of row content from the list's left and right edges.
     */
    public static final int PADDING = 2;

    /**
     * Filled for each row by paintItem; one context serves every list.
     */
    static RenderContext renderContext = new RenderContext();

    /**
     * Index of the focused row; a move may push it past either end, and reset brings it back
     * before layout or painting uses it.
     */
    protected int cursor = 0;
    /**
     * First visible row.
     */
    private int top = 0;
    /**
     * Copies of cursor and top taken by beginScroll, compared by endScroll to decide whether a
     * move needs a repaint or a listener call.
     */
    private int scrollCursor, scrollTop;

    /**
     * The list's rectangle on the canvas; a negative width or height means the canvas's own.
     */
    private int x = 0, y = 0, width = -1, height = -1;
    /**
     * Starts at PADDING; setBounds changes it, and paint and getContentWidth take it off both
     * sides.
     */
    private int padding = PADDING;
    /**
     * Fixed row height in pixels; 0 takes it from the text and the icons.
     */
    private int itemHeight = 0;
    private int layoutMode;
    /**
     * Passed to getFont as both mode and style, so Font.SIZE_SMALL selects TextMetrics' font and
     * any other value a medium system font of that style.
     */
    private int textMode = Font.STYLE_PLAIN;
    /**
     * Depth of nested lock calls; while above 0, refresh does not repaint.
     */
    private int lockCount = 0;
    private ImageStrip icons;
    private TreeListener listener;

    public ItemList(String title) {
        setTitle(title);
        layoutMode = 3;
    }

    public ItemList(String title, int width, int height, int itemHeight, int layoutMode) {
        setTitle(title);
        this.width = width;
        this.height = height;
        this.itemHeight = itemHeight;
        this.layoutMode = layoutMode;
    }

    protected abstract int getItemCount();

    protected abstract void renderItem(int index, RenderContext ri);

    protected static Font getFont(int style) {
        return Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
    }

    public int getWidth() {
        return (width < 0) ? super.getWidth() : width;
    }

    public int getHeight() {
        return (height < 0) ? super.getHeight() : height;
    }

    public void setBounds(int x, int y, int width, int height, int padding) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.padding = padding;
        layout();
        refresh();
    }

    protected int getContentWidth() {
        return getWidth() - 2 * padding;
    }

    protected int getLayoutMode() {
        return layoutMode;
    }

    public void setFontStyle(int style) {
        textMode = style;
        refresh();
    }

    protected int getTextMode() {
        return textMode;
    }

    public ImageStrip getIcons() {
        return icons;
    }

    public void setIcons(ImageStrip icons) {
        this.icons = icons;
        refresh();
    }

    public void setItemListener(TreeListener listener) {
        this.listener = listener;
    }

    /**
     * The font text of that style is measured and drawn in: text mode Font.SIZE_SMALL means
     * TextMetrics' font.
     */
    static Font getFont(int mode, int style) {
        return (mode == Font.SIZE_SMALL) ? TextMetrics.instance.font : getFont(style);
    }

    /**
     * Height of one line of the list's text.
     */
    private int getTextHeight() {
        return getFont(textMode, textMode).getHeight();
    }

    /**
     * Every row has the same height here; the index lets subclasses vary it. For example, a 14
     * pixel text line with 16 pixel icon frames gives 16.
     */
    public int getItemHeight(int index) {
        if (itemHeight > 0) {
            return itemHeight;
        }
        int h = getTextHeight();
        if (icons != null && icons.getFrameHeight() > h) {
            h = icons.getFrameHeight();
        }
        return h;
    }

    public int getFocusIndex() {
        return cursor;
    }

    /**
     * An index out of range ends on the nearest row, and the listener hears of it only when the
     * cursor actually changes.
     */
    public void setFocusIndex(int index) {
        beginScroll();
        cursor = index;
        reset();
        endScroll();
    }

    protected boolean isCursorLine(int index) {
        return index == cursor;
    }

    protected boolean isSelectable(int index) {
        return true;
    }

    /**
     * Remembers the cursor and the first visible row before a move.
     */
    protected void beginScroll() {
        scrollCursor = cursor;
        scrollTop = top;
    }

    /**
     * Repaints when the move changed the cursor or scrolled, and tells the listener of a new
     * cursor.
     */
    protected void endScroll() {
        if (scrollCursor != cursor || scrollTop != top) {
            refresh();
        }
        // A scroll that leaves the cursor on the same row repaints but does not tell the listener.
        if (scrollCursor != cursor && listener != null) {
            listener.onItemSelected(this);
        }
    }

    /**
     * Moves the cursor by direction rows, kept in range and on screen.
     */
    protected void moveCursor(int direction, boolean beep) {
        beginScroll();
        cursor += direction;
        reset();
        endScroll();
    }

    /**
     * Scrolls so the cursor row shows. A cursor outside the rows counts as the nearest row.
     */
    protected void layout() {
        int count = getItemCount();
        // c is the cursor clamped into the rows; on an empty list count - 1 is -1 and c becomes 0.
        int c = Math.max(0, Math.min(cursor, count - 1));
        if (c < top) {
            top = c;
        }
        int h = getHeight();
        int used = 0;
        // Walks up from the cursor row adding row heights; the first row that would overflow the
        // height sets top just below it, and the cursor row itself is always kept even when it
        // alone is taller. With height 100, 20 pixel rows, cursor 6 and top 0, rows 6 to 2 use 100
        // and row 1 makes 120, so top becomes 2.
        for (int i = c; i >= top; i--) {
            used += getItemHeight(i);
            if (used > h && i < c) {
                top = i + 1;
                break;
            }
        }
        top = Math.max(0, Math.min(top, count - 1));
    }

    /**
     * Brings the cursor back into the rows (0 on an empty list) and on screen.
     */
    protected void reset() {
        int count = getItemCount();
        if (cursor >= count) {
            cursor = count - 1;
        }
        if (cursor < 0) {
            cursor = 0;
        }
        layout();
    }

    public void refresh() {
        if (!isLocked()) {
            repaint();
        }
    }

    public void lock() {
        lockCount++;
    }

    /**
     * Ending the last lock runs onBlur and repaints.
     */
    public void unlock() {
        // The lockCount > 0 test stops an unbalanced unlock from taking the count below zero; only
        // the call that reaches 0 runs onBlur.
        if (lockCount > 0 && --lockCount == 0) {
            onBlur();
            refresh();
        }
    }

    public boolean isLocked() {
        return lockCount > 0;
    }

    protected void onFire() {
    }

    protected void onBlur() {
    }

    /**
     * Rows that fit from the first visible one, at least 1.
     */
    private int getPageSize() {
        // Counts rows from top whose heights still fit the list height; with height 100 and 20
        // pixel rows it gives 5. A first row taller than the list still yields 1, so paging always
        // moves.
        int count = getItemCount();
        int used = 0, n = 0;
        for (int i = top; i < count; i++) {
            used += getItemHeight(i);
            if (used > getHeight()) {
                break;
            }
            n++;
        }
        return Math.max(1, n);
    }

    protected void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                moveCursor(-1, true);
                break;
            case DOWN:
                moveCursor(1, true);
                break;
            case LEFT:
                moveCursor(-getPageSize(), true);
                break;
            case RIGHT:
                moveCursor(getPageSize(), true);
                break;
            case FIRE:
                onFire();
                if (listener != null) {
                    listener.onItemActivated(this);
                }
                break;
        }
    }

    /**
     * Focuses the row under the pointer, then tells the listener of the press.
     */
    protected void pointerPressed(int px, int py) {
        // Rows are stacked downward from y, starting at the first visible row, and the loop stops
        // at the first row whose bottom lies below py. With top 2 and 20 pixel rows, py 25 falls
        // in the second visible row, index 3. A press below the last row changes no focus but is
        // still reported.
        int count = getItemCount();
        int ry = y;
        for (int i = top; i < count && ry <= py; i++) {
            ry += getItemHeight(i);
            if (py < ry) {
                setFocusIndex(i);
                break;
            }
        }
        if (listener != null) {
            listener.onItemPressed(this, px, py);
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        // The clip keeps rows from painting outside the list's rectangle, and the fill clears it
        // before rows are drawn.
        g.setClip(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        int th = getTextHeight();
        int count = getItemCount();
        int ry = y;
        for (int i = top; i < count && ry < y + h; i++) {
            int rh = getItemHeight(i);
            if (isCursorLine(i)) {
                g.setColor(0xC0D8FF);
                g.fillRect(x, ry, w, rh);
            }
            paintItem(g, isSelectable(i), i, x + padding, ry, x + w - padding, ry + rh, th);
            ry += rh;
        }
    }

    /**
     * Draws the item's icon, then its text, centred in the row. w and h are the row's right and
     * bottom edges.
     */
    protected void paintItem(Graphics g, boolean enabled, int index, int x, int y, int w, int h, int th) {
        // The shared renderContext is overwritten for each row, so it holds only the row painted
        // last.
        renderItem(index, renderContext);
        g.setFont(getFont(renderContext.fontIndex));
        g.setColor(renderContext.color);
        if (icons != null && renderContext.iconIndex >= 0 && renderContext.iconIndex < icons.getCount()) {
            // Since h is the row's bottom edge, (y + h - frame height) / 2 centres the icon: a row
            // from 20 to 40 with 16 pixel frames puts it at 22.
            g.drawImage(icons.getImage(renderContext.iconIndex), x,
                    (y + h - icons.getFrameHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            x += icons.getFrameWidth() + 3;
        }
        if (renderContext.text != null) {
            g.drawString(renderContext.text, x, (y + h - th) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
