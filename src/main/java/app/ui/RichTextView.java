/*
 * Lays out text and images as display rows for an item list. Each TextRow holds items, a logical
 * line id and a terminator, and rows share an id when one line wraps over several. Text enters
 * through wrapText and addRow, which append to the last, open row and close it when asked, so the
 * vector always ends with the row the next addition continues. In layout mode 3 the view measures
 * and paints these rows itself; otherwise it defers to ItemList. Cursor movement, current-line
 * tests and getRowText group rows by logical id, and the static helpers wrap into a throwaway view
 * to measure or draw text.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RichTextView extends ItemList
{
    /**
     * Display rows in order; the last element is the open row that addRow, addImageItem and
     * wrapText extend.
     */
    private Vector rows = new Vector();

    public int getItemCount()
    {
        if (rows.isEmpty())
        {
            return 0;
        }

        // A trailing row with no items is the open row left by a closing addRow, so it is not
        // counted: rows [A, B, empty] report 2.
        int ret = rows.size();
        if (((TextRow)rows.lastElement()).items.isEmpty())
        {
            ret--;
        }

        return ret;
    }

    private TextRow getRow(int row)
    {
        return (TextRow)rows.elementAt(row);
    }

    /**
     * True when the row at index has the same logical line id as the focused row, so every wrapped
     * piece of the cursor's line matches; false when the focus is past the last row.
     */
    protected boolean isCursorLine(int index)
    {
        int fi = getFocusIndex();
        int line = (fi>=rows.size()) ? -1 : getRow(fi).row;

        if (line == -1)
        {
            return false;
        }

        return (getRow(index).row == line);
    }

    protected void renderItem(int index, RenderContext ri)
    {
        TextRow trow = getRow(index);

        // Empty rows, such as the open trailing row, get drawEmpty; otherwise only the first item
        // is handed to the render context.
        if (trow.items.isEmpty())
        {
            ri.drawEmpty();
        } else
        {
            trow.getItem(0).render(ri);
        }
    }

    /**
     * Focus goes back to index 0 because the removed rows' indexes no longer exist.
     */
    public void clearRows()
    {
        rows.removeAllElements();
        setFocusIndex(0);
        refresh();
    }

    /**
     * Adds the text as one item and closes its row, with no wrapping and logical id -1, then
     * repaints.
     */
    public void appendText(String text, int imageWidth, int imageIndex)
    {
        addRow(text, imageWidth, imageIndex, Font.STYLE_PLAIN, -1, true, '\0');
        refresh();
    }

    public void appendStyledText(String text, int imageWidth, int imageIndex, int style) { 
        addRow(text, imageWidth, imageIndex, style, -1, true, '\0');
        refresh();
    }

    public void appendFlowText(String text) {
        appendText(text, getContentWidth(), -1);
    }

    public RichTextView(String title)
    {
        super(title);
    }

    /**
     * Only layout mode 3 sizes items per row, using the row's own height for the current text
     * mode; an index past the rows gives 1 instead of failing.
     */
    public int getItemHeight(int index)
    {
        if (getLayoutMode()!=3) {
            return super.getItemHeight(index);
        }
        if (index>=rows.size())
        {
            return 1;
        }
        return getRow(index).getHeight(getTextMode());
    }

    /**
     * In mode 3 the row is drawn at x 1 from its top y; the width, height and enabled flag are not
     * used there.
     */
    protected void paintItem(Graphics g, boolean enabled, int index, int x, int y, int w, int h, int th)
    {
        if (getLayoutMode()!=3) {
            super.paintItem(g, enabled, index, x, y, w, h, th);
            return;
        }
        getRow(index).drawRow(1, y, g, getTextMode(), this);
    }

    protected void moveCursor(int direction, boolean beep)
    {
        int lineChanges = 0;
        int added = 0;
        int halfScreen = getHeight() / 2;
        TextRow trow;
        int row;
        int max;
        switch (direction)
        {
            case 1:
            case -1:
                row = getCursorLine();
                max = rows.size();
                beginScroll();
                // Move by up to half a screen, stopping at the second change of logical line
                while (added < halfScreen)
                {
                    cursor += direction;
                    if (cursor < 0 || cursor >= max)
                    {
                        break;
                    }

                    trow = getRow(cursor);
                    if (row != trow.row)
                    {
                        row = trow.row;
                        lineChanges++;
                        // Stop before a second new line, or before an unselectable new line once
                        // some rows were counted, undoing the last step.
                        if (lineChanges == 2 || (!isSelectable(cursor) && added > 0))
                        {
                            cursor -= direction;
                            break;
                        }
                    }

                    if (!isSelectable(cursor) || lineChanges != 0)
                        added++;
                }
                // The cursor has settled, so layout and reset run before endScroll closes the
                // beginScroll above.
                layout();
                reset();
                endScroll();
                break;
            default:
                super.moveCursor(direction, beep);
        }
    }

    /**
     * row counts matching rows from 0. With current false, only rows of the cursor's logical line
     * match, so row picks the wrapped piece of it to start from; with current true, every row
     * matches. That row and every later matching one are joined: items with spaces, each row
     * followed by its terminator, so row 0 gives back the whole line, or all the text. Returns
     * null when nothing matched, otherwise the trimmed text.
     */
    public String getRowText(int row, boolean current)
    {
        TextRow trow;
        int matched = 0;
        RenderContext item;
        int curLn = getCursorLine();
        StringBuffer str = new StringBuffer();

        for (int i = 0, max = rows.size(); i < max; i++)
        {
            trow = getRow(i);
            if (current || (trow.row == curLn))
            {
                // Matching rows before the requested one are skipped; once matched reaches row it
                // stops growing, so every later match is appended.
                if (row != matched)
                {
                    matched++;
                    continue;
                }

                for (int j = 0, maxj = trow.items.size(); j < maxj; j++)
                {
                    if (j != 0)
                    {
                        str.append(' ');
                    }
                    item = trow.getItem(j);
                    str.append(item.text);
                }

                // A '\0' terminator marks a row left open and adds nothing; a space terminator
                // from wrapping restores the break between words.
                if (trow.terminator != '\0')
                {
                    if (trow.terminator == '\n')
                    {
                        str.append("\n");
                    } else
                    {
                        str.append(trow.terminator);
                    }
                }
            }
        }

        // trim drops the trailing space or newline that the last terminator leaves.
        return (str.length() == 0) ? null : str.toString().trim();
    }

    /**
     * Logical line id of the focused row, or -1 when focus is outside the rows; rows added with
     * appendText also carry -1, so -1 alone does not mean no focus.
     */
    public int getCursorLine() {
        int fi = getFocusIndex();
        return (fi < 0 || fi >= rows.size()) ? -1 : getRow(fi).row;
    }

    public RichTextView(String title, int width, int height, int itemHeight, int layoutMode)
    {
        super(title, width, height, itemHeight, layoutMode);
    }

    /**
     * Each existing row takes the new padding before ItemList applies the bounds.
     */
    public void setBounds(int x, int y, int width, int height, int padding) {
        Enumeration e = rows.elements();
        TextRow trow;
        while(e.hasMoreElements()) {
            trow = (TextRow)e.nextElement();
            trow.setPadding(padding);
        }
        super.setBounds(x, y, width, height, padding);
    }

    /**
     * Marks the current last row as ended by a newline and opens an empty row with the given
     * logical id; returns this so calls chain.
     */
    public RichTextView newRow(int row)
    {
        if (rows.size() != 0)
        {
            ((TextRow)rows.lastElement()).terminator = '\n';
        }
        TextRow c = new TextRow();
        c.row = row;
        rows.addElement(c);
        return this;
    }

    /**
     * Appends an image item to the open row, giving that row the logical id first. If the row's
     * width plus the item width would pass getTextWidth, a new row is opened and takes the item
     * instead: with 100 available, a row 80 wide and an item 30 wide sum to 110, so the item
     * starts a new row. Returns this for chaining.
     */
    public RichTextView addImageItem(Image img, String text, int width, int style, int row)
    {

        if (rows.isEmpty())
        {
            rows.addElement(new TextRow());
        }

        TextRow trow = (TextRow)rows.lastElement();
        
        trow.row = row;

        int total = trow.getWidth(getTextMode());
        total += width;

        if (total > getTextWidth())
        {
            newRow(row);
            trow = (TextRow)rows.lastElement();
        }

        RenderContext item = new RenderContext(img, text, width, style);
        trow.items.addElement(item);

        return this;
    }

    /**
     * Usable row width: the view width less PADDING and 3 more pixels.
     */
    private int getTextWidth() {
        return getWidth() - PADDING - 3;
    }

    /**
     * Rebuilds the string around each match, searching again from the start after every
     * replacement.
     */
    private static String replaceAll(String str, String find, String replace)
    {
        int idx;
        int fl = find.length();
        while (true)
        {
            idx = str.indexOf(find);
            if (idx == -1)
            {
                break;
            }
            str = new StringBuffer()
                    .append(str.substring(0, idx)).append(replace)
                    .append(str.substring(idx + fl, str.length()))
                    .toString();
        }

        return str;
    }

    // Splits the text into rows that fit the given width, breaking at spaces where possible.
    private void wrapText(String wtext, int imageWidth, int style, int rowId, int rowWidth) {
        int total = 0;
        String piece = null;
        boolean last, isSpace, eol, limited;
        // CRLF is turned into one newline before lone CR is, so a CRLF pair does not become two
        // line breaks.
        wtext = replaceAll(wtext, "\r\n", "\n");
        wtext = replaceAll(wtext, "\r", "\n");
        Font f = getFont(style);
        // width is the space left in the current row, so the first piece can continue text
        // already in the open row.
        int width = rows.isEmpty() ? rowWidth : rowWidth - ((TextRow)rows.lastElement()).getWidth(getTextMode());
        // start opens the piece being measured and lastSpace is the absolute index of the last
        // space seen in it, -1 when none.
        int start = 0, lastSpace = -1;
        int len = wtext.length();
        int i = 0;
        char c;
        while (i < len)
        {
            c = wtext.charAt(i);
            isSpace = (c == ' ');
            eol = (c == '\n');
            last = (i == len-1);
            limited = false;
            // At the last character i moves past it so that substring includes it.
            if (last && !eol) {
                i++;
            }
            // Pieces are measured only at spaces, newlines and the end of text; total keeps its
            // last value between them.
            if (eol || last || isSpace) {
                piece = wtext.substring(start, i);
                if (getTextMode()!=Font.SIZE_SMALL) {
                    total = f.stringWidth(piece);
                } else {
                    total = TextMetrics.instance.stringWidth(piece);
                }
            }
            // Other characters, and spaces whose piece still fits, only extend the piece, and a
            // fitting space is remembered in lastSpace; newline or end pieces that fit drop to the
            // addRow below.
            if ((!eol && !last) || total > width) {
                if ((eol || last || isSpace) && total > width) {
                    // An overflowing piece shorter than a full row with an earlier space breaks at
                    // that space; otherwise, if the open row already held text, the piece restarts
                    // from start on a new empty row with the full width.
                    if (total < rowWidth && lastSpace!=-1) {
                        limited = true;
                    } else if (rowWidth != width) {
                        newRow(rowId);
                        i = start;
                        width = rowWidth;
                        lastSpace = -1;
                        continue;
                    }
                }
                // A piece wider than a whole row breaks at its last space when it has one.
                if ((eol || last || isSpace) && total>rowWidth && !limited) {
                    if (lastSpace==-1) {
                        // A single word wider than the row: cut it where it still fits
                        for (; i>=1; i--) {
                            piece = wtext.substring(start, i);
                            int sw;
                            if (getTextMode()!=Font.SIZE_SMALL) {
                                sw = f.stringWidth(piece);
                            } else {
                                sw = TextMetrics.instance.stringWidth(piece);
                            }
                            // Stops at the longest prefix that fits the remaining width; that
                            // prefix closes a row and scanning resumes at i.
                            if (sw<=width) {
                                break;
                            }
                        }
                        addRow(piece, imageWidth, -1, style, rowId, true, '\0');
                        width = rowWidth;
                        start = i;
                        lastSpace = -1;
                        continue;
                    }
                    limited = true;
                }
                // Breaks at lastSpace: the text before it closes a row with a space terminator,
                // and scanning resumes after the space. Example with every character 10 wide and
                // rowWidth 50 on empty rows: for "aa bb cc" the space at 5 fits ("aa bb" is 50)
                // and is remembered; at the end "aa bb cc" is 80, so "aa bb" becomes a row and
                // "cc" is left in the open row.
                if (limited) {
                    addRow(wtext.substring(start, lastSpace), imageWidth, -1, style, rowId, true, ' ');
                    i = lastSpace + 1;
                    start = i;
                    width = rowWidth;
                    lastSpace = -1;
                    continue;
                }
                if (isSpace) {
                    lastSpace = i;
                }
                i++;
                continue;
            }

            // A fitting piece ending in a newline closes its row with '\n'; at the end of text it
            // is added without closing, so later text continues the same row.
            addRow(piece, imageWidth, -1, style, rowId, eol, eol ? '\n' : ' ');
            width = rowWidth;
            i++;
            start = i;
            lastSpace = -1;
        }
    }

    /**
     * Wraps to the view's text width under the given logical id and repaints; returns this.
     */
    public RichTextView addWrappedText(String text, int imageWidth, int style, int rowId)
    {
        wrapText(text, imageWidth, style, rowId, getTextWidth());
        refresh();
        return this;
    }

    /**
     * Returns the number of wrapped rows, not pixels: it wraps into a throwaway view using style
     * as its font style and reads its item count, which leaves out the open trailing row.
     */
    public static int measureWrappedHeight( String text
                                    , final int width
                                    , int style
                                    , int textStyle
                                    , int imageWidth
                                    ) {
        RichTextView tempView = new RichTextView(null);
        tempView.setFontStyle(style);
        tempView.wrapText(text, imageWidth, textStyle, -1, width);
        return tempView.getItemCount();
    }
    
    /**
     * Wraps into a throwaway view, sums the row heights using style as the text mode, and draws
     * the rows one under another, centred vertically: with height 60 and rows totalling 40,
     * drawing starts 10 below y. Text taller than height starts above y.
     */
    public static void drawWrappedText( Graphics g
                                  , String text
                                  , final int x
                                  , final int y
                                  , final int width
                                  , final int height
                                  , int style
                                  , int textStyle
                                  , int imageWidth
                                  ) {
        RichTextView tempView = new RichTextView(null);
        tempView.setFontStyle(style);
        tempView.wrapText(text, imageWidth, textStyle, -1, width);
        int totalHeight = 0;
        int n = tempView.getItemCount();
        for (int i=0; i<n; i++) {
            totalHeight += tempView.getRow(i).getHeight(style);
        }
        int pos = y + (height - totalHeight) / 2;
        for (int i = 0; i < n; i++) {
            tempView.getRow(i).drawRow(x, pos, g, style, tempView);
            pos += tempView.getRow(i).getHeight(style);
        }
    }

    /**
     * Puts one item in the last row, creating the first row if needed, and stamps that row with
     * rowId. With newRow the row is closed with suffix as terminator and a fresh empty row with
     * the same id is opened; that empty row is what getItemCount leaves out.
     */
    private void addRow(String text, int imageWidth, int imageIndex, int style, int rowId, boolean newRow, char suffix)
    {
        RenderContext item = new RenderContext(text, imageWidth, imageIndex, style);
        TextRow row;
        if (rows.isEmpty())
        {
            rows.addElement(new TextRow());
        }

        row = (TextRow)rows.lastElement();

        row.items.addElement(item);
        row.row = rowId;

        if (newRow) {
            row.terminator = suffix;
            row = new TextRow();
            row.row = rowId;
            rows.addElement(row);
        }
    }
}
