package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
        // A new Actor's frame is the whole image, so frames is 1 and every frame number draws the
        // whole picture.
        int frames = image.width / frameW;
        g.drawRegion(this, frame % frames * frameW, 0, frameW, frameH, transform, x, y, anchor);
    }

    // a figure: anchor 0 puts its feet on (x, y)
    public void drawFigure(Dashboard g, int x, int y, int anim, int frame, int direction, int anchor, int transform) {
        // 33 is HCENTER | BOTTOM.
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

    // ---- a bitmap font: the glyphs of the characters 32..255, drawn from the phone's font ----

    // the colours a font is drawn in: 0 highlight, 1 text, 2 dark, 3 dimmed, 4 good, 5 bad
    static final int[] PALETTE = {0xFFFF00, 0xFFFFFF, 0x000000, 0xA0A0A0, 0x60E060, 0xFF6060};
    int[] glyphX;
    byte[] glyphW;
    int[] mask;
    ImageData[] strips;
    int palette = 1;

    // header: [2] leading, [3] ascent, [4] descent, [5] width of a missing glyph, [6] tracking
    static Actor font(Font f) {
        int h = f.getHeight();
        // x[i] is where glyph i starts in the strip and x[224] is the strip's width: widths 4, 6,
        // 5 give 0, 4, 10, 15.
        int[] x = new int[225];
        byte[] w = new byte[224];
        for (int i = 0; i < 224; i++) {
            w[i] = (byte) f.charWidth((char) (i + 32));
            x[i + 1] = x[i] + w[i];
        }
        Image img = Image.createImage(x[224], h);
        Graphics g = img.getGraphics();
        // White is drawn on black, so a pixel's blue byte tells how much ink it holds.
        g.setColor(0);
        g.fillRect(0, 0, x[224], h);
        g.setColor(0xFFFFFF);
        g.setFont(f);
        for (int i = 0; i < 224; i++) {
            // 20 is TOP | LEFT, so each glyph starts at its own x.
            g.drawChar((char) (i + 32), x[i], 0, 20);
        }
        Actor a = new Actor(new ImageData(img));
        a.mask = new int[x[224] * h];
        img.getRGB(a.mask, 0, x[224], 0, 0, x[224], h);
        a.glyphX = x;
        a.glyphW = w;
        a.strips = new ImageData[PALETTE.length];
        // Descent is what lies below the baseline: a 16-pixel font with baseline 13 has descent 3.
        a.header = new byte[] {0, 0, 2, (byte) f.getBaselinePosition(), (byte) (h - f.getBaselinePosition()), (byte) f.charWidth('?'), 0};
        return a;
    }

    // the glyph strip in the font's colour, made the first time that colour is used
    ImageData strip() {
        // One strip is made per colour and kept; derived fonts share the same cache.
        if (strips[palette] == null) {
            int[] argb = new int[mask.length];
            for (int i = 0; i < argb.length; i++) {
                // The ink byte becomes the alpha: ink is opaque, the background clear, and edges
                // partly see-through, all in the palette's colour.
                argb[i] = (mask[i] & 0xFF) << 24 | PALETTE[palette];
            }
            strips[palette] = new ImageData(Image.createRGBImage(argb, image.width, frameH, true));
        }
        return strips[palette];
    }

    public void usePalette(int palette) {
        this.palette = palette;
        // Choosing a colour also makes this the text engine's font.
        GameEngine.textEngine().font = this;
    }

    public Object derive(int style) {
        Actor a = new Actor(image);
        a.header = header;
        a.glyphX = glyphX;
        a.glyphW = glyphW;
        a.mask = mask;
        // Everything but the colour is shared; style indexes PALETTE, so it must be 0..5.
        a.strips = strips;
        a.palette = style;
        return a;
    }
}
