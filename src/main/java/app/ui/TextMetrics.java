/*
 * Holds the small plain system font, shared through instance, and measures string widths in it.
 */
package app.ui;

import javax.microedition.lcdui.Font;

/**
 * Measures text for text mode Font.SIZE_SMALL: the small system font.
 */
class TextMetrics {

    static TextMetrics instance = new TextMetrics();

    final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    int stringWidth(String text) {
        return font.stringWidth(text);
    }
}
