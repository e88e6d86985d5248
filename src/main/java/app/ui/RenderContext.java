/*
 * Carries what one row or text item shows: text, a Font style, a colour, an icon index into an
 * ImageStrip or an image, and the width that picture takes. ItemList fills one shared instance per
 * row, while TextRow keeps one per item and measures and draws from it.
 */
package app.ui;

import javax.microedition.lcdui.Image;

/**
 * What one row or one text item shows. A NodeComparator fills one for each tree row.
 */
public class RenderContext {

    public String text;
    /**
     * A Font style, such as Font.STYLE_BOLD.
     */
    public int fontIndex;
    /**
     * 0xRRGGBB.
     */
    public int color;
    /**
     * Index into the list's ImageStrip, -1 for none.
     */
    public int iconIndex;
    Image image;
    /**
     * Room the item's image takes; counted only when it has an image or an icon.
     */
    int imageWidth;

    RenderContext() {
        drawEmpty();
    }

    RenderContext(String text, int imageWidth, int imageIndex, int style) {
        this.text = text;
        this.imageWidth = imageWidth;
        this.iconIndex = imageIndex;
        this.fontIndex = style;
    }

    /**
     * An image item: iconIndex is -1, so only the image counts.
     */
    RenderContext(Image img, String text, int width, int style) {
        this(text, width, -1, style);
        this.image = img;
    }

    /**
     * Copies this item into ri.
     */
    void render(RenderContext ri) {
        ri.text = text;
        ri.fontIndex = fontIndex;
        ri.color = color;
        ri.iconIndex = iconIndex;
        ri.image = image;
        ri.imageWidth = imageWidth;
    }

    /**
     * Shows nothing.
     */
    void drawEmpty() {
        text = null;
        fontIndex = 0;
        color = 0;
        iconIndex = -1;
        image = null;
        imageWidth = 0;
    }

    /**
     * True with either an image or an icon index, and that decides whether imageWidth is counted.
     */
    boolean hasImage() {
        return image != null || iconIndex >= 0;
    }
}
