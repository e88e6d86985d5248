package app.ui;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Frames kept in load order, indexed from 0, with one nominal frame size for the whole strip.
 */
public class ImageStrip {

    private Vector images;
    private int frameWidth, frameHeight;

    public ImageStrip() {
        images = new Vector();
        frameWidth = 0;
        frameHeight = 0;
    }

    public Image getImage(int index) {
        return (Image)images.elementAt(index);
    }

    /**
     * Stores an immutable copy of the image. The index must already exist.
     */
    public void setImage(Image i, int index) {
        images.setElementAt(Image.createImage(i), index);
    }

    public int getCount() {
        return images.size();
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void clear() {
        images.removeAllElements();
    }

    /**
     * Cuts frames row by row, left to right. A 32x16 image with 16x16 frames gives indexes 0 and
     * 1. A width of -1 makes frames square at the image height; a height of -1 uses the full image
     * height. At most imgCount frames are cut, and pixels left over at the right or bottom edge
     * make none.
     */
    public void loadStrip(String path, int imgWidth, int imgHeight, int imgCount)
            throws IOException {
        Image orig = Image.createImage(path);
        int orgHeight = orig.getHeight();
        int orgWidth = orig.getWidth();
        if (imgWidth == -1) {
            imgWidth = orgHeight;
        }
        if (imgHeight == -1) {
            imgHeight = orgHeight;
        }

        frameWidth = imgWidth;
        frameHeight = imgHeight;

        Image img;

        int loaded = 0;
        for (int y = 0; y + imgHeight <= orgHeight && loaded < imgCount; y += imgHeight) {
            for (int x = 0; x + imgWidth <= orgWidth && loaded < imgCount; x += imgWidth) {
                img = Image.createImage(Image.createImage(orig, x, y, imgWidth, imgHeight, 0));
                img = Image.createImage(img);
                images.addElement(img);
                loaded++;
            }
        }
    }

    /**
     * Loads prefix, number, dot and extension for first through last inclusive, so "f", "png", 1,
     * 2 loads f1.png and f2.png. The frame size comes from the last image, or 0 when none was
     * loaded.
     */
    public void loadSequence(String prefix, String extension, int first, int last)
            throws IOException {
        Image img = null;
        for (int i = first; i <= last; i++) {
            img = Image.createImage(prefix + Integer.toString(i) + "." + extension);
            images.addElement(img);
        }
        if (img != null) {
            frameHeight = img.getHeight();
            frameWidth = img.getWidth();
        } else {
            frameHeight = 0;
            frameWidth = 0;
        }
    }
}
