package unnamed;

/**
 * An image and the frames cut from it, side by side: a whole picture, a sprite bank
 * (animations of frames), or a bitmap font whose frames are glyphs.
 */
public final class Actor {
    public ImageData image;
    int frameW;
    int frameH;
    int[] anims;
    public byte[] header;

    public Actor(ImageData image) {
        this.image = image;
        frameW = image.width;
        frameH = image.height;
    }

    public Dashboard getGraphics() {
        return new Dashboard(this);
    }

    public void draw(Dashboard g, int x, int y, int frame, int palette, int anchor, int transform) {
        int frames = image.width / frameW;
        g.drawSprite(this, frame % frames * frameW, 0, frameW, frameH, transform, x, y, anchor);
    }

    // a figure: anchor 0 puts its feet on (x, y)
    public void drawWindow(Dashboard g, int x, int y, int anim, int frame, int direction, int anchor, int transform) {
        draw(g, x, y, 0, 0, anchor == 0 ? 33 : anchor, transform);
    }

    public int frameCount(int anim) {
        return anims == null || anim >= anims.length ? 1 : anims[anim];
    }

    public int width(int frame) {
        return frameW;
    }

    public int width() {
        return frameW;
    }

    public int frameHeight(int frame) {
        return frameH;
    }

    public void setFrame(int palette) {
        // TODO(text): select the font's colour
    }

    public Object derive(int style) {
        // TODO(text): the font in another colour
        return this;
    }
}
