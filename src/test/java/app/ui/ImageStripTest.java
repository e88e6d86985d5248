/*
 * Checks how ImageStrip cuts a strip image into frames, loads numbered sequences, stores replaced
 * frames and clears. The host starts first, since Images need a device.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static app.ui.Host.hasColour;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageStripTest {

    @BeforeClass
    public static void startHost() {
        Host.start();
    }

    private ImageStrip strip = new ImageStrip();

    /**
     * icons.png is 32 by 16: a green square, then a blue one.
     */
    @Test
    public void loadStripCutsFramesLeftToRight() throws IOException {
        // With -1 for both sizes the 32 by 16 image yields two 16 by 16 frames.
        strip.loadStrip("/icons.png", -1, -1, 2);
        assertEquals(2, strip.getCount());
        assertEquals(16, strip.getFrameWidth());
        assertEquals(16, strip.getFrameHeight());
        assertTrue(hasColour(strip.getImage(0), 15, 15, 1, 1, 0x00FF00));
        assertTrue(hasColour(strip.getImage(1), 0, 0, 1, 1, 0x0000FF));

        strip.clear();
        // 8 by 8 frames are taken left to right along the top, so frame 2 starts at x 16, inside
        // the blue square.
        strip.loadStrip("/icons.png", 8, 8, 3);
        assertEquals(3, strip.getCount());
        assertTrue(hasColour(strip.getImage(2), 0, 0, 1, 1, 0x0000FF));

        // 10 pixel frames leave 2 pixels over, too few for a frame
        strip.clear();
        strip.loadStrip("/icons.png", 10, -1, 9);
        assertEquals(3, strip.getCount());
    }

    /**
     * seq1.png is 8 by 8, seq2.png 6 by 10.
     */
    @Test
    public void loadSequenceTakesTheFrameSizeFromTheLastImage() throws IOException {
        // Numbers 1 to 2 load seq1.png and seq2.png, and the asserted size is seq2's 6 by 10.
        strip.loadSequence("/seq", "png", 1, 2);
        assertEquals(2, strip.getCount());
        assertEquals(6, strip.getFrameWidth());
        assertEquals(10, strip.getFrameHeight());
        // A start after the end loads nothing and leaves the frame width 0.
        strip.loadSequence("/seq", "png", 2, 1);
        assertEquals(0, strip.getFrameWidth());
        try {
            // seq3.png does not exist, so a sequence through 3 throws IOException, as does a
            // missing strip.
            strip.loadSequence("/seq", "png", 1, 3);
            fail();
        } catch (IOException e) {
        }
        try {
            strip.loadStrip("/missing.png", -1, -1, 1);
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    public void setImageStoresAnImmutableCopy() throws IOException {
        strip.loadSequence("/seq", "png", 1, 1);
        Image img = Image.createImage(2, 2);
        Graphics g = img.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 2, 2);
        // The mutable 2 by 2 image replaces frame 0; the stored frame is immutable but keeps the
        // red fill.
        strip.setImage(img, 0);
        assertTrue(!strip.getImage(0).isMutable());
        assertTrue(hasColour(strip.getImage(0), 1, 1, 1, 1, 0xFF0000));
        strip.clear();
        assertEquals(0, strip.getCount());
    }
}
