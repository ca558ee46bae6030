package unnamed;

import javax.microedition.lcdui.Image;

/** The pixels of an Actor: the phone's Image and its size. */
public final class ImageData {
    public final Image img;
    public final int width;
    public final int height;

    /**
     * img must not be null: its size is read straight away.
     */
    public ImageData(Image img) {
        this.img = img;
        width = img.getWidth();
        height = img.getHeight();
    }
}
