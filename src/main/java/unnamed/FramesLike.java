package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The text engine (GameEngine.textEngine()): the locales and text channels of /hdr, the tables the
 * channels load into, the current font and the graphics that text is drawn on.
 */
public final class FramesLike {
    public ListModel sounds;
    public boolean loaded;
    public int version;
    public int checksum;
    public int localeCount;
    public int tableCount;
    public int channelCount;
    public byte[] localeFonts;
    public byte[][] localeNames;
    public byte[] localeFlags;
    public short[] channelBase;
    public byte[] channelFlags;
    public byte[] channelTable;
    public short[][] channelOffsets;
    public short[] tableMaxOffset;
    public short[] tableSize;
    public byte[] channelState;
    public byte[][] tableData;
    public short[][] tableIndex;
    public int currentLocale;
    public boolean switching;
    public Dashboard target;
    public Actor font;

    // the locale's font set: 2 the phone's medium font, 3 its bold one
    public void loadFont(int fontId) {
        font = Actor.font(Font.getFont(Font.FACE_PROPORTIONAL, fontId == 3 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    }

    /**
     * A glyph of -1, one the font lacks, takes the width in header[5]; every glyph, found or not,
     * adds the spacing in header[6].
     */
    public int glyphWidth(int glyph) {
        return (glyph < 0 ? font.header[5] : font.glyphW[glyph]) + font.header[6];
    }

    /**
     * Only characters 32..255 have glyphs, at c - 32, so a space is 0 and 'A' (65) is 33; anything
     * else is -1. The style does not change the index.
     */
    public int glyphIndex(char c, int style) {
        return c >= 32 && c < 256 ? c - 32 : -1;
    }
}
