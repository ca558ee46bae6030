package unnamed;

/**
 * The text engine (GameEngine.textEngine()): the locales and text channels of /hdr, the tables the
 * channels load into, the current font and the graphics that text is drawn on.
 */
public final class FramesLike {
    public ListModel list;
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
    public Actor fontInfo;

    public void loadFont(int fontId) {
        // TODO(text)
    }

    public int glyphWidth(int glyph) {
        // TODO(text)
        return 0;
    }

    public int glyphIndex(char c, int style) {
        // TODO(text)
        return -1;
    }
}
