/*
 * Guards the headless start with a synchronized flag, so every test class can call start.
 * hasColour reads an area's pixels and compares each with the alpha byte masked off.
 */
package app.ui;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDP host headless, once for all tests (a Canvas, Font or Image needs its device),
 * and reads painted pixels.
 */
class Host {

    private static boolean started = false;

    static synchronized void start() {
        if (!started) {
            Headless.main(new String[] {"--rms", "memory"});
            started = true;
        }
    }

    /**
     * Whether any pixel of the w by h area at x, y has the colour (0xRRGGBB).
     */
    static boolean hasColour(Image img, int x, int y, int w, int h, int colour) {
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, x, y, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops the alpha byte so only the RGB value is compared.
            if ((rgb[i] & 0xFFFFFF) == colour) {
                return true;
            }
        }
        return false;
    }
}
