/*
 * Checks RichTextView's wrapping, rows, painting, moves by logical line and text read-back against
 * real fonts on the headless host. The view width is chosen so "aaaa bbbb" exactly fills one row,
 * which fixes where every wrap falls. Each test starts from a fresh view in layout mode 3.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.ui.Host.hasColour;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RichTextViewTest {

    private static Font font;
    /**
     * A view this wide wraps "aaaa bbbb" into one row and no more: the text width is the view
     * width less PADDING and 3.
     */
    private static int width;

    @BeforeClass
    public static void startHost() {
        Host.start();
        font = ItemList.getFont(Font.STYLE_PLAIN);
        width = font.stringWidth("aaaa bbbb") + ItemList.PADDING + 3;
    }

    /**
     * Item height 0 lets each row take its own height; in mode 3 the view paints its rows itself
     * rather than through the base list.
     */
    private RichTextView view = new RichTextView("text", width, 100, 0, 3);

    /**
     * The first item's text of each counted row, as the base list renders it.
     */
    private static String rows(RichTextView v) {
        StringBuffer s = new StringBuffer();
        RenderContext ri = new RenderContext();
        for (int i = 0; i < v.getItemCount(); i++) {
            v.renderItem(i, ri);
            s.append('[').append(ri.text).append(']');
        }
        return s.toString();
    }

    private static Image paint(RichTextView v) {
        Image img = Image.createImage(width + 20, 100);
        v.paint(img.getGraphics());
        return img;
    }

    @Test
    public void wrapsAtSpacesCutsLongWordsEndsAtNewlinesAndContinues() {
        // "aaaa bbbb" fills the first row, "cccc" wraps to the second, and the newline ends the
        // line before "one".
        view.addWrappedText("aaaa bbbb cccc\none", 0, Font.STYLE_PLAIN, 1);
        assertEquals("[aaaa bbbb][cccc][one]", rows(view));
        // The added text continues the last row rather than starting a new one, so the first items
        // stay the same while the full text grows.
        view.addWrappedText("two", 0, Font.STYLE_PLAIN, 1);
        assertEquals("[aaaa bbbb][cccc][one]", rows(view));
        assertEquals("aaaa bbbb cccc\none two", view.getRowText(0, true));

        view.clearRows();
        String word = "mmmmmmmmmmmmmmmmmmmmmmmmm";
        // A word wider than the view is cut into several rows, each no wider than the text width,
        // and getRowText joins the pieces back without spaces.
        view.addWrappedText(word, 0, Font.STYLE_PLAIN, 1);
        assertTrue(view.getItemCount() > 2);
        RenderContext ri = new RenderContext();
        for (int i = 0; i < view.getItemCount(); i++) {
            view.renderItem(i, ri);
            assertTrue(font.stringWidth(ri.text) <= width - ItemList.PADDING - 3);
        }
        assertEquals(word, view.getRowText(0, true));
    }

    @Test
    public void appendsItemsAndPaintsEachRowAtItsOwnHeight() {
        Image tall = Image.createImage(10, 30);
        // The image item and the bold "x" share the first row, which the 30 pixel image makes 30
        // high; "text" and "flow" each begin a row.
        view.addImageItem(tall, null, 10, Font.STYLE_PLAIN, 0);
        view.appendStyledText("x", 0, -1, Font.STYLE_BOLD);
        view.appendText("text", 0, -1);
        view.appendFlowText("flow");
        assertEquals("[null][text][flow]", rows(view));
        // The first row holds the 30 pixel image and its text
        Image img = paint(view);
        // Black may lie only above y 14 in the first row; the second row starts at y 30, where its
        // text shows.
        assertFalse(hasColour(img, 0, 14, width, 16, 0));
        assertTrue(hasColour(img, 0, 30, width, 14, 0));

        // Other layout modes draw through the base list, here in rows 40 high with centred text
        RichTextView plain = new RichTextView("plain", width, 100, 40, 2);
        plain.appendText("one", 0, -1);
        plain.appendText("two", 0, -1);
        img = paint(plain);
        assertFalse(hasColour(img, 0, 0, width, 12, 0));
        assertTrue(hasColour(img, 0, 40, width, 40, 0));
    }

    @Test
    public void upAndDownMoveByLogicalLines() {
        view.addWrappedText("aaaa bbbb cccc", 0, Font.STYLE_PLAIN, 0);
        view.newRow(1).addWrappedText("one", 0, Font.STYLE_PLAIN, 1);
        view.newRow(2).addWrappedText("two", 0, Font.STYLE_PLAIN, 2);
        view.keyPressed(view.getKeyCode(Canvas.DOWN));
        assertEquals(2, view.getFocusIndex());
        view.keyPressed(view.getKeyCode(Canvas.DOWN));
        view.keyPressed(view.getKeyCode(Canvas.DOWN));
        assertEquals(3, view.getFocusIndex());
        view.keyPressed(view.getKeyCode(Canvas.UP));
        assertEquals(1, view.getCursorLine());
        view.keyPressed(view.getKeyCode(Canvas.UP));
        assertEquals(0, view.getCursorLine());
        assertTrue(view.isCursorLine(0) && view.isCursorLine(1) && !view.isCursorLine(2));
        view.keyPressed(view.getKeyCode(Canvas.RIGHT));
        assertEquals(3, view.getFocusIndex());
    }

    @Test
    public void rowTextIsTheFocusedLineOrEveryRow() {
        assertNull(view.getRowText(0, true));
        view.addWrappedText("aaaa bbbb cccc", 0, Font.STYLE_PLAIN, 0);
        view.newRow(1).addWrappedText("one", 0, Font.STYLE_PLAIN, 1);
        view.setFocusIndex(1);
        // With false the text stays within the focused line: row 0 gives the whole line, row 1
        // only its remainder, and row 2, on another line, gives null.
        assertEquals("aaaa bbbb cccc", view.getRowText(0, false));
        assertEquals("cccc", view.getRowText(1, false));
        assertNull(view.getRowText(2, false));
        assertEquals("cccc\none", view.getRowText(1, true));
        view.clearRows();
        assertEquals(0, view.getItemCount());
        assertNull(view.getRowText(0, true));
    }

    @Test
    public void wrappedTextIsMeasuredAndDrawnCentred() {
        String text = "aaaa bbbb cccc";
        int inner = width - ItemList.PADDING - 3;
        // The measured height is in lines: "aaaa bbbb" fills the inner width and "cccc" makes the
        // second.
        assertEquals(2, RichTextView.measureWrappedHeight(text, inner, Font.STYLE_PLAIN, Font.STYLE_PLAIN, 0));
        Image img = Image.createImage(width, 100);
        Graphics g = img.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, 100);
        RichTextView.drawWrappedText(g, text, 0, 0, inner, 100, Font.STYLE_PLAIN, Font.STYLE_PLAIN, 0);
        // Two lines centred in 100 pixels start at top; the checks find no ink above or below the
        // block and ink in both halves.
        int top = (100 - 2 * font.getHeight()) / 2;
        assertFalse(hasColour(img, 0, 0, width, top, 0));
        assertTrue(hasColour(img, 0, top, width, 50 - top, 0));
        assertTrue(hasColour(img, 0, 50, width, 50 - top, 0));
        assertFalse(hasColour(img, 0, 100 - top, width, top, 0));
    }

    @Test
    public void setBoundsMovesRowContentByThePadding() {
        view.appendText("text", 0, -1);
        assertTrue(hasColour(paint(view), 0, 0, 4, 14, 0));
        view.setBounds(0, 0, width, 100, 10);
        Image img = paint(view);
        assertFalse(hasColour(img, 0, 0, 11, 14, 0));
        assertTrue(hasColour(img, 11, 0, width - 11, 14, 0));
    }

    @Test
    public void smallTextModeMeasuresInTheSmallFont() {
        String text = "abc abc";
        // One pixel more than the small font needs: the medium font wraps to two lines, while the
        // small mode fits one.
        int w = TextMetrics.instance.stringWidth(text) + 1;
        assertEquals(2, RichTextView.measureWrappedHeight(text, w, Font.STYLE_PLAIN, Font.STYLE_PLAIN, 0));
        assertEquals(1, RichTextView.measureWrappedHeight(text, w, Font.SIZE_SMALL, Font.STYLE_PLAIN, 0));
        view.setFontStyle(Font.SIZE_SMALL);
        view.appendText(text, 0, -1);
        view.appendText(text, 0, -1);
        int small = TextMetrics.instance.font.getHeight();
        assertTrue(small < font.getHeight());
        Image img = paint(view);
        // In small mode each row is one small line high, so both rows end by 2 * small and nothing
        // lies below.
        assertTrue(hasColour(img, 0, small, width, small, 0));
        assertFalse(hasColour(img, 0, 2 * small, width, 100 - 2 * small, 0));
    }
}
