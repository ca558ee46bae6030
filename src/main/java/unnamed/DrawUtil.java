/*
 * Serves two roles. As an instance it is the more-games screen: load parses /moregames into arrays
 * indexed by entry, init filters the entries through hiddenOptions and lays out the page from the
 * font's line height, and select, openTarget and refreshSub move between the entry page, the link
 * page (state 1) and the versions page (state 3). load must come before init, and init before
 * select, which reads items and labelIds. The static side wraps the MIDlet held in
 * GameEngine.appContext, draws and wraps bitmap text through GameEngine.textEngine(), and runs the
 * match on GameEngine's shared static arrays: loading its parts, the scoreboard, the ball in the
 * field, the running, the meters, the delivery and the field placings.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers of the match, the text and the platform; as instances, the more-games screen
 * (GameEngine.moreGames, made by GameCanvas's loader as a ScreenState).
 */
public class DrawUtil {
    public static boolean forceReload;
    /**
     * All zero by default: the file's catalogue type, both options, the title bar shown, 6-pixel
     * arrows and test entries hidden.
     */
    public static int[] hiddenOptions = new int[5];
    /**
     * The arrow triangles are arrowSize wide and twice arrowSize tall, so 6 gives 6 by 12 pixels.
     */
    public static int arrowSize = 6;

    // ---- the more-games screen ----
    public boolean visible;
    /**
     * 0 after close, 1 on the page asking to open a link, 3 on the versions page.
     */
    public int state;
    public int prevState;
    public int inputMask;
    /**
     * Each value holds an entry index in its low 31 bits, with the top bit set for a test entry;
     * readers mask with 0x7fffffff.
     */
    public int[] items;
    public int cursor;
    public int scroll;
    public boolean leftOpt;
    public boolean rightOpt;
    public int selectMode;
    public String targetUrl;
    public String[] itemUrls;
    public String[] buyUrls;
    public String[][] productIds;
    public int catalogueType;
    public ImageUtil leftHint;
    public ImageUtil rightHint;
    public ImageUtil[] labels;
    public int[] labelIds;
    public String prefix;
    public Object[] fonts;
    public int width = 240;
    public int height;
    public int[] headerLines;
    public int[] footerLines;
    public int[] titleLines;
    public int[] descLines;
    public ImageUtil titleText;
    public ImageUtil descText;
    public ImageUtil versionsTitle;
    public ImageUtil rightLabel;
    public Actor header;
    public Actor headerSub;
    public Actor[] itemImages;
    public ImageUtil[] itemLabels;
    public boolean hasTitle;
    public boolean showHints;
    public int timer;
    public int scrollTimer;
    public int subCursor;
    public int subCount;
    public int viewCount;
    public short codeKeys;
    public int codeStage;
    public int codeTarget;
    public int bottom;
    public int headerY;
    public int headerOffX;
    public int headerOffY;
    public int arrowY;
    public int descY;
    public int optionY;
    public int titleY;
    public int leftX;
    public int rightX;
    public int rowHeight;
    public int rowStart;
    public int itemX;
    public int itemHeight;
    public int textIndent;
    public int arrowTopY;
    public int arrowBottomY;

    // ---- the screen's catalogue, from /moregames ----
    int catalogue;
    /**
     * These arrays run in parallel with itemUrls, buyUrls and productIds, indexed by the entry's
     * line in the file minus one.
     */
    int[] titleIds;
    int[] descIds;
    int[][] variantIds;
    boolean[] test;

    // /moregames: the catalogue type, then an entry a line: title|description|info link|buy link|product ids|
    // version names (text numbers are lines of text channel 5; "!" marks a test entry; buy "*" picks a version)
    public void load(byte[] data) {
        // split drops one trailing newline, so a file ending in "\n" gains no empty entry.
        String[] lines = split(new String(data), '\n');
        // trim lets the type line end in "\r" or spaces.
        catalogue = Integer.parseInt(lines[0].trim());
        // A file holding only the type line yields zero entries.
        int n = lines.length - 1;
        titleIds = new int[n];
        descIds = new int[n];
        variantIds = new int[n][];
        test = new boolean[n];
        itemUrls = new String[n];
        buyUrls = new String[n];
        productIds = new String[n][];
        for (int k = 0; k < n; k++) {
            String[] f = split(lines[k + 1], '|');
            // For example, "!12" marks a test entry whose title is text 12.
            test[k] = f[0].startsWith("!");
            titleIds[k] = Integer.parseInt(test[k] ? f[0].substring(1) : f[0]);
            descIds[k] = Integer.parseInt(f[1]);
            itemUrls[k] = f[2];
            buyUrls[k] = f[3];
            // Each line needs at least six fields, or f[5] is out of range; split keeps empty
            // fields, so "a|b|c|d|e|" has six.
            productIds[k] = split(f[4], ',');
            String[] v = split(f[5], ',');
            // An empty version field splits to one empty string, which is counted as zero
            // versions; "3,7" gives {3, 7}.
            variantIds[k] = new int[v[0].length() == 0 ? 0 : v.length];
            for (int i = 0; i < variantIds[k].length; i++) {
                variantIds[k][i] = Integer.parseInt(v[i]);
            }
        }
    }

    /**
     * Counts the separators to size the array and then cuts between them, keeping empty fields and
     * always returning at least one string. split("a,,b", ',') gives {"a", "", "b"}, and
     * split("x\ny\n", '\n') gives {"x", "y"}.
     */
    static String[] split(String s, char sep) {
        int n = 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == sep) {
                n++;
            }
        }
        if (sep == '\n' && s.endsWith("\n")) {
            n--;
        }
        String[] out = new String[n];
        int from = 0;
        for (int k = 0; k < n; k++) {
            int to = s.indexOf(sep, from);
            // With no separator left, the rest of the string is the last field.
            out[k] = to < 0 ? s.substring(from) : s.substring(from, to);
            from = to + 1;
        }
        return out;
    }

    // the entries shown and the page's layout; the hidden codes' options: [0] the catalogue type (0 the
    // file's), [1] the options (0 both, 1 info only, 2 buy only), [2] 1 hides the title bar, [3] bigger
    // arrows, [4] 1 shows the test entries
    public void init() {
        catalogueType = hiddenOptions[0] != 0 ? hiddenOptions[0] : catalogue;
        // Two passes, one counting and one filling, so items has exactly one slot per shown entry.
        int n = 0;
        for (int k = 0; k < test.length; k++) {
            if (!test[k] || hiddenOptions[4] == 1) {
                n++;
            }
        }
        items = new int[n];
        n = 0;
        for (int k = 0; k < test.length; k++) {
            if (!test[k] || hiddenOptions[4] == 1) {
                items[n++] = k | (test[k] ? 0x80000000 : 0);
            }
        }
        labelIds = new int[11];
        labels = new ImageUtil[11];
        FramesLike te = GameEngine.textEngine();
        for (int i = 0; i < 11; i++) {
            // labelIds[i] is the sum of the first five channel bases plus i; select adds
            // labelIds[0] to the file's text numbers, so those numbers count from the same base.
            labelIds[i] = te.channelBase[0] + te.channelBase[1] + te.channelBase[2] + te.channelBase[3] + te.channelBase[4] + i;
        }
        // For example, a line height of 16 gives height 18, bottom 302, headerY 26, titleY 92,
        // optionY 262, rowStart 30 and itemHeight 22.
        int lh = Dashboard.lineHeight();
        hasTitle = hiddenOptions[2] == 0;
        showHints = true;
        arrowSize = 6 + hiddenOptions[3];
        height = lh + 2;
        bottom = 318 - lh;
        headerY = height + 8;
        arrowY = headerY + 30;
        titleY = headerY + 66;
        optionY = bottom - 2 * lh - 8;
        leftX = 64;
        rightX = 176;
        rowHeight = lh;
        rowStart = height + 12;
        itemX = 22;
        itemHeight = lh + 6;
        arrowTopY = rowStart - 10;
        arrowBottomY = bottom - 2;
        forceReload = false;
    }

    // entry i on the page (or its versions, on the versions page)
    public void select(int index) {
        cursor = index;
        // index is a position in items, not an entry number; the mask drops the test flag.
        int e = items[index] & 0x7fffffff;
        titleText = GameEngine.resolveText(labelIds[0] + titleIds[e], null);
        descText = GameEngine.resolveText(labelIds[0] + descIds[e], null);
        GameEngine.setFont(fonts[0]);
        titleLines = ResourceUtil.wrapText(titleText, width - 10);
        descLines = ResourceUtil.wrapText(descText, width - 20);
        // The description starts 4 pixels below titleLines[0] lines of title.
        descY = titleY + titleLines[0] * Dashboard.lineHeight() + 4;
        // The header colour steps with the entry: entry 2 gives 0x305080 + 0x604020 = 0x9090A0.
        header = ImageUtil.blank(120, 60, 1, 0x305080 + e * 0x302010);
        // The info option is hidden only by option 2, and the buy option by option 1 or by
        // catalogue type 1; the selection starts on the left option when that is shown.
        leftOpt = hiddenOptions[1] != 2;
        rightOpt = hiddenOptions[1] != 1 && catalogueType != 1;
        rightLabel = labels[1];
        selectMode = leftOpt ? 0 : 1;
        leftHint = labels[5];
        rightHint = labels[6];
        // On the versions page, a new entry rebuilds the version rows at once.
        if (state == 3) {
            refreshSub();
        }
    }

    public void close() {
        header = null;
        itemImages = null;
        state = 0;
    }

    // a link: the versions page for "*", else the page asking to open it
    public void openTarget() {
        // Comparing from the literal means a null targetUrl takes the link-page branch.
        if ("*".equals(targetUrl)) {
            state = 3;
            subCursor = 0;
            scroll = 0;
            scrollTimer = 0;
            refreshSub();
        } else {
            state = 1;
            leftHint = labels[5];
            rightHint = labels[6];
        }
    }

    // the versions of the current entry
    public void refreshSub() {
        int e = items[cursor] & 0x7fffffff;
        versionsTitle = titleText;
        // An entry without versions still shows one row, labelled with its title.
        subCount = GameEngine.max(variantIds[e].length, 1);
        itemLabels = new ImageUtil[subCount];
        itemImages = new Actor[subCount];
        for (int i = 0; i < subCount; i++) {
            itemLabels[i] = i < variantIds[e].length ? GameEngine.resolveText(labelIds[0] + variantIds[e][i], null) : titleText;
        }
        // Keeps the cursor on the last row when the list is shorter than before.
        subCursor = min(subCursor, subCount - 1);
        // With a line height of 16, (302 - 30) / 22 gives 12 visible rows.
        viewCount = min(subCount, (bottom - rowStart) / itemHeight);
    }

    // "%L" in a link is the game's language
    public String resolveUrl(String url) {
        // Only the first "%L" is replaced: "x?l=%L" becomes "x?l=" followed by the first two
        // characters of the current locale's name.
        int at = url.indexOf("%L");
        if (at < 0) {
            return url;
        }
        String lang = new String(GameEngine.textEngine().localeNames[GameEngine.textEngine().currentLocale], 0, 2);
        return url.substring(0, at) + lang + url.substring(at + 2);
    }

    // this paint's graphics, the screen cleared
    public void attach(Dashboard g) {
        // drawText(label, ...) and drawOption draw on this target, so attach must run first in
        // each paint.
        GameEngine.textEngine().target = g;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x000820);
        g.fillRect(0, 0, 240, 320);
    }

    public void drawArrowL(Dashboard g, int x, int y) {
        // As timer grows, the left arrow moves left and the right one moves right, by half of
        // timer each.
        int b = timer >> 1;
        g.setColor(0xFFE000);
        g.fillTriangle(x - (arrowSize >> 1) - b, y, x + (arrowSize >> 1) - b, y - arrowSize, x + (arrowSize >> 1) - b, y + arrowSize);
    }

    public void drawArrowR(Dashboard g, int x, int y) {
        int b = timer >> 1;
        g.setColor(0xFFE000);
        g.fillTriangle(x + (arrowSize >> 1) + b, y, x - (arrowSize >> 1) + b, y - arrowSize, x - (arrowSize >> 1) + b, y + arrowSize);
    }

    // a button centred on x, lit when selected
    public void drawOption(Dashboard g, int x, int y, ImageUtil label, boolean selected) {
        // The font is chosen before measuring, so the box fits the font the label is drawn in.
        GameEngine.setFont(fonts[selected ? 2 : 0]);
        // The box is 12 pixels wider than the label and 4 taller than a line; the outline uses w -
        // 1 and h - 1 to stay inside the fill.
        int w = Dashboard.measureAll(label) + 12;
        int h = Dashboard.lineHeight() + 4;
        g.setColor(selected ? 0x3060C0 : 0x102040);
        g.fillRect(x - (w >> 1), y, w, h);
        g.setColor(0x80A0FF);
        g.drawRect(x - (w >> 1), y, w - 1, h - 1);
        // Anchor 17 is HCENTER | TOP, so drawChars moves x left by half the label's width.
        DrawUtil.drawText(label, x, y + 2, 17);
    }

    // ---- platform ----

    public static String getProperty(String key) {
        // Null until a MIDlet is stored in GameEngine.appContext.
        return appContext() == null ? null : appContext().getAppProperty(key);
    }

    static MIDlet appContext() {
        return (MIDlet) GameEngine.appContext;
    }

    public static void repaint() {
        // Does nothing when the context is not a CricketMIDlet.
        if (GameEngine.appContext instanceof CricketMIDlet) {
            ((CricketMIDlet) GameEngine.appContext).canvas.repaint();
        }
    }

    public static void vibrate(int ms) {
        if (GameEngine.vibrationEnabled && appContext() != null) {
            Display.getDisplay(appContext()).vibrate(ms);
        }
    }

    public static void writeRecord(int recordId, byte[] data) {
        try {
            // One store per record id, created when missing and holding a single record: the first
            // write adds it, which in a fresh store is record 1, and later writes replace record
            // 1.
            RecordStore rs = RecordStore.openRecordStore("cricket" + recordId, true);
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } finally {
                // The store is closed even when the write throws, before the outer catch swallows
                // the exception, so callers never learn of a failure.
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // a full store keeps the old record
        }
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    // the phone's locale against the codes: a code it starts with, else the same language
    public static int detectLocale(String[] codes) {
        String loc = System.getProperty("microedition.locale");
        if (loc == null) {
            return -1;
        }
        // Normalising turns "en_GB" into "en-gb", so codes written as "en-GB" still match.
        loc = loc.toLowerCase().replace('_', '-');
        // The first code that the locale starts with wins, so order matters: "en-gb" matches "en"
        // before any "en-GB" listed after it.
        for (int i = 0; i < codes.length; i++) {
            if (loc.startsWith(codes[i].toLowerCase())) {
                return i;
            }
        }
        // For example, "pt-br" against {"en", "pt-PT"} misses the first pass, but "pt-pt" starts
        // with "pt", giving 1.
        for (int i = 0; i < codes.length; i++) {
            if (loc.length() >= 2 && codes[i].toLowerCase().startsWith(loc.substring(0, 2))) {
                return i;
            }
        }
        return -1;
    }

    // ---- text ----

    // with font bank `font` of the layout in colour `colour`, on the screen
    public static void drawText(int x, int y, int font, ImageUtil text, int len, int colour, int anchor) {
        Dashboard.selectFont(font, colour);
        // The font index selects a 6-byte record after layoutEnd; its first byte picks the font in
        // GameEngine.fonts.
        GameEngine.textEngine().font = GameEngine.fonts[GameEngine.layoutSource[GameEngine.layoutEnd + font * 6] & 0xFF];
        // This overload always draws on the screen, whatever attach last set.
        GameEngine.textEngine().target = GameEngine.screen;
        drawChars(text, 0, len, x, y, anchor);
    }

    // in the current font, on the current text target
    public static void drawText(ImageUtil text, int x, int y, int anchor) {
        drawChars(text, 0, text.length, x, y, anchor);
    }

    static void drawChars(ImageUtil text, int off, int len, int x, int y, int anchor) {
        FramesLike te = GameEngine.textEngine();
        Actor f = te.font;
        // Anchor bits follow Graphics: 1 HCENTER and 8 RIGHT, else left; a 60-pixel text at x 120
        // centred starts at 90.
        if ((anchor & 1) != 0) {
            x -= Dashboard.measureText(text, off, len) >> 1;
        } else if ((anchor & 8) != 0) {
            x -= Dashboard.measureText(text, off, len);
        }
        // 32 BOTTOM lifts by the glyph height, 2 VCENTER by half of it, and 64 BASELINE by
        // header[3], the ascent that Actor.font stores; otherwise the text is top-aligned.
        if ((anchor & 32) != 0) {
            y -= f.frameH;
        } else if ((anchor & 2) != 0) {
            y -= f.frameH >> 1;
        } else if ((anchor & 64) != 0) {
            y -= f.header[3];
        }
        // The strip in the font's current palette, built on its first use.
        javax.microedition.lcdui.Image strip = f.strip().img;
        for (int i = off; i < off + len; i++) {
            // A negative index draws nothing, but x still advances by glyphWidth of that index.
            int o = te.glyphIndex(text.charAt(i), text.fontStyle & 0x3F);
            if (o >= 0) {
                // Anchor 20 (TOP | LEFT), because x and y are already adjusted.
                te.target.engine.drawRegion(strip, f.glyphX[o], 0, f.glyphW[o], f.frameH, 0, x, y, 20);
            }
            x += te.glyphWidth(o);
        }
    }

    // word wrap in the current font: [0] the line count n, [k] where line k starts, [n + 1] the end
    public static int[] breakLines(ImageUtil text, int len, int[] reuse, int maxWidth) {
        // Reuses the array when it holds at least len + 2 ints, enough for one line per character
        // plus the count and the end.
        int[] b = reuse != null && reuse.length >= len + 2 ? reuse : new int[len + 2];
        FramesLike te = GameEngine.textEngine();
        int n = 0;
        int start = 0;
        while (start < len) {
            int w = 0;
            int space = -1;
            int i = start;
            for (; i < len && text.charAt(i) != '\n'; i++) {
                w += te.glyphWidth(te.glyphIndex(text.charAt(i), text.fontStyle & 0x3F));
                // i > start keeps at least one character on a line, so a glyph wider than maxWidth
                // cannot stall the loop.
                if (w > maxWidth && i > start) {
                    // The line breaks after its last space, if there is one past the line's first
                    // character, else at the character that overflowed. With 10-pixel glyphs and
                    // maxWidth 35, "ab cd" breaks into lines at 0 and 3, giving [2, 0, 3, 5].
                    if (space > start) {
                        i = space + 1;
                    }
                    break;
                }
                if (text.charAt(i) == ' ') {
                    space = i;
                }
            }
            b[++n] = start;
            // A newline is skipped, not put on either line; "a\n\nb" records an empty middle line,
            // while a final "\n" adds no line.
            start = i < len && text.charAt(i) == '\n' ? i + 1 : i;
        }
        b[0] = n;
        // The end sentinel lets line k run up to b[k + 1], any trailing space or newline included.
        b[n + 1] = len;
        return b;
    }

    public static int textWidth(int group, int index) {
        return Dashboard.measureAll(GameEngine.loadText(null, group, index));
    }

    // the length of the layout item at `slot`, its children included
    public static int itemSize(int slot) {
        byte[] d = GameEngine.layoutData;
        int n;
        int p = slot + 2;
        // Fixed-size item types return their length; types 4, 10, 11 and 20 are containers whose
        // children follow a header and are sized by recursion, and an unknown type counts as 1
        // byte.
        switch (d[slot]) {
            case 1:
                return 5;
            case 3:
                return 4;
            case 5:
                return 14;
            case 6:
            case 12:
                return 10;
            case 7:
            case 8:
                return 9;
            case 16:
                return 21;
            case 4:
                n = 9;
                break;
            case 10:
            case 11:
                n = 3;
                break;
            case 20:
                // Type 20 keeps its child count at offset 10 and its children from offset 11.
                n = d[slot + 10];
                p = slot + 11;
                break;
            default:
                return 1;
        }
        for (; n > 0; n--) {
            p += itemSize(p);
        }
        // For example, a type-10 item whose children are types 1, 3 and 1 spans 2 + 5 + 4 + 5 = 16
        // bytes.
        return p - slot;
    }

    // the match's parts: 0 its tables, 1 the pictures of the bowling view, 2 the field view, 3 the players
    public static void loadPart(int part) {
        switch (part) {
            case 0:
                GameEngine.ball = new int[13];
                GameEngine.ballPreview = new int[13];
                GameEngine.trajectory = new int[2][2];
                GameEngine.batter = new int[20];
                GameEngine.keeper = new int[10];
                GameEngine.bowlerAnim = new int[8];
                GameEngine.camera = new int[6];
                GameEngine.shotAnims = new int[] {0, 45, 2, 21, 60, 0, 0, 185, 9, 22, 60, 0, 0, 205, 40, 23, 60, 0};
                GameEngine.segments = new int[24];
                GameEngine.scoreboard = new int[100];
                GameEngine.spriteList = new int[24][4];
                GameEngine.wearX = new int[2];
                GameEngine.wearY = new int[2];
                GameEngine.directionFrames = new int[] {0, 1, 2, 3, 4, 5, 6, 7};
                GameEngine.cardItem = GameEngine.CARD;
                GameEngine.setText(GameEngine.CARD + 25, GameEngine.menuText(59), 1, 0);
                GameEngine.camera[2] = 120;
                GameEngine.camera[3] = 160;
                GameEngine.camera[4] = 1639;
                GameEngine.camera[5] = 1599;
                break;
            case 1:
                GameEngine.pitchImage = pitch();
                GameEngine.wearImage = ImageUtil.blank(10, 4, 3, 0x8A6A40);
                GameEngine.shadowImage = ImageUtil.blank(14, 4, 2, 0x305020);
                GameEngine.keeperFrames = ImageUtil.blank(14, 34, 1, 0x2050C0);
                GameEngine.batsmanSprite = ImageUtil.blank(16, 44, 1, 0xF0F0F0);
                GameEngine.arrowImage = ImageUtil.blank(12, 12, 2, 0xFFE000);
                GameEngine.meterImage = ImageUtil.blank(10, 6, 9, 0xE04020);
                GameEngine.barImage = ImageUtil.blank(4, 60, 1, 0x404040);
                GameEngine.portraitSprite = ImageUtil.blank(40, 46, 1, 0xF0D0A0);
                GameEngine.mapSprite = ImageUtil.blank(96, 96, 1, 0x3A7A2A);
                GameEngine.radarSprite = ImageUtil.blank(56, 56, 1, 0x3A7A2A);
                break;
            case 2:
                GameEngine.tileImage = tiles();
                GameEngine.bgImage = ImageUtil.createBuffer(256, 336);
                GameEngine.scratch = GameEngine.bgImage.getGraphics();
                GameEngine.lastCamX = -4096;
                GameEngine.mapW = 110;
                GameEngine.mapH = 110;
                // 110 tiles of 16 pixels span 1760 pixels, so pixel 881 is the field's centre.
                GameEngine.tileMap = new short[GameEngine.mapW * GameEngine.mapH];
                // tile (tx, ty) is at 8 cm a pixel around the field's centre (881, 881): outside, the rope,
                // the pitch, or the grass mown in stripes
                for (int ty = 0; ty < GameEngine.mapH; ty++) {
                    for (int tx = 0; tx < GameEngine.mapW; tx++) {
                        int x = (tx * 16 + 8 - 881) * 8;
                        int y = (ty * 16 + 8 - 881) * 8;
                        int r = (int) Math.sqrt((double) x * x + (double) y * y);
                        // Tile values match the rows of tiles(): 4 outside beyond 6500, 3 the rope
                        // from 6340, 2 the pitch within 160 by 1100, else 0 or 1 in stripes 4
                        // tiles deep. Tile (55, 55) is at (56, 56) and is pitch; tile (0, 0) is
                        // about 9877 out and is outside.
                        GameEngine.tileMap[ty * GameEngine.mapW + tx] = (short) (r > 6500 ? 4 : r > 6340 ? 3 : Math.abs(x) < 160 && Math.abs(y) < 1100 ? 2 : ty >> 2 & 1);
                    }
                }
                GameEngine.markerImage = ImageUtil.blank(8, 3, 1, 0x204010);
                GameEngine.fielderImage = ImageUtil.blank(8, 14, 1, 0x2050C0);
                GameEngine.runnerImage = ImageUtil.blank(8, 14, 1, 0xF0F0F0);
                GameEngine.umpireImage = ImageUtil.blank(8, 14, 1, 0x202020);
                GameEngine.stumpsImage = ImageUtil.blank(4, 8, 1, 0xE0C890);
                GameEngine.panelSprite = ImageUtil.blank(8, 14, 3, 0x183060);
                break;
            case 3:
                // Part 3 places all 16 figures afresh.
                resetFielders();
                break;
        }
    }

    // ---- the match ----

    // the banner's figures: [0] runs, [1] wickets, [2] overs, [3] balls, [4] the target (0 in the first innings);
    // a new over (states 5, 35) starts its cycle again
    public static void refreshScoreboard(boolean restart) {
        int[] s = GameEngine.scoreboard;
        int bat = GameEngine.battingTeam;
        s[0] = GameEngine.teamRuns[bat];
        s[1] = GameEngine.wickets[bat];
        s[2] = GameEngine.oversDone[bat];
        s[3] = GameEngine.ballsInOver[bat];
        // In the second innings the target is the other side's total plus one.
        s[4] = GameEngine.innings > 0 ? GameEngine.teamRuns[1 - bat] + 1 : 0;
        if (restart) {
            GameEngine.bannerPhase = 0;
            GameEngine.bannerPos = 0;
            GameEngine.bannerTarget = 22;
            if (GameEngine.state == 5 || GameEngine.state == 35) {
                // bannerStep is reset only for a new over; other restarts keep it.
                GameEngine.bannerStep = 0;
            }
        }
    }

    // the ball in the field: the batsmen run, a fielder catches, picks up or throws it, it comes back to an end
    public static int nextViewState(int state) {
        int[] b = GameEngine.ball;
        // Ball values are 16.16 fixed point: [0..2] position and [3..5] velocity, as setPitchPoint
        // sets them.
        int bx = b[0] >> 16;
        int by = b[1] >> 16;
        int bz = b[2] >> 16;
        // The running advances on every call, even when a fielder holds the ball.
        runBetweenWickets();
        if (GameEngine.holder >= 0) {
            return state;
        }
        if (state == 1) {
            for (int i = 0; i < 11; i++) {
                // Only fielders that GameEngine.dist puts within 70 of the ball can catch or
                // gather it.
                if (GameEngine.dist(GameEngine.fielders[i], bx, by) >= 70) {
                    continue;
                }
                // Clearing b[9] allows one catch attempt per ball. The computer catches when a
                // random byte is under 140 + 30 * difficulty, so at difficulty 2 with about
                // 200/256 odds.
                if (b[9] == 1 && bz > 20 && bz < 260) {
                    b[9] = 0;
                    GameEngine.catcher = i;
                    GameEngine.returnState = state;
                    if (GameEngine.playerRole == 0) {
                        startMeter(2);
                        return 27;
                    }
                    if ((GameEngine.nextRandom() & 0xFF) < 140 + 30 * GameEngine.difficulty) {
                        return 30;
                    }
                    // A drop sends the ball back across the ground at a third of its speed.
                    b[3] = -b[3] / 3;
                    b[4] = -b[4] / 3;
                } else if (bz < 60) {
                    GameEngine.holder = i;
                    GameEngine.lastFielder = i;
                    for (int k = 3; k < 6; k++) {
                        b[k] = 0;
                    }
                    // the end a batsman is running to is the one to throw at
                    GameEngine.defaultZone = GameEngine.runPos > 834 || !GameEngine.running ? 0 : 2;
                    if (GameEngine.playerRole == 0) {
                        GameEngine.returnState = 2;
                        startMeter(3);
                        return 28;
                    }
                    GameEngine.shotZone = GameEngine.defaultZone;
                    // A computer fielder throws at once, harder at higher difficulty.
                    GameEngine.shotStrength = 100 + 12 * GameEngine.difficulty;
                    GameEngine.postEvent(i, 4);
                    return 2;
                }
            }
            return 1;
        }
        // The play ends when the ball comes within 150 along and 200 across of the end it was
        // thrown at, or when a throw in state 2 has stopped.
        if (Math.abs(by - GameEngine.throwEnd) < 150 && Math.abs(bx) < 200 || state == 2 && b[3] == 0 && b[4] == 0) {
            b[3] = 0;
            b[4] = 0;
            if (GameEngine.running) {
                GameEngine.running = false;
                // the batsman running to this end is out if he has not made his ground
                int out = GameEngine.throwEnd > 0 ? 1 - GameEngine.facing : GameEngine.facing;
                int slot = ImageUtil.playerSlot(GameEngine.batsmen[out]);
                GameEngine.notOut[GameEngine.battingTeam][slot] = 0;
                GameEngine.dismissalType[GameEngine.battingTeam][slot] = 4;
                GameEngine.outBatsman = out;
                GameEngine.wicketFell = true;
                GameEngine.messageSign = -1;
                GameEngine.messageId = 3;
                GameEngine.stateStart = GameEngine.frame;
                GameEngine.nextState = 16;
                // State 21 shows the wicket, and nextState 16 follows it.
                return 21;
            }
            return milestone();
        }
        return state;
    }

    // 38 when the hitter passes fifty with this ball, 39 a hundred, else 40
    // the challenges' and scenarios' counts too: [2] singles, [3] twos, [4] threes, [6] dot balls, [9] fifties
    static int milestone() {
        GameEngine.tutorial(4);
        // Passing fifty or a hundred is found by comparing the hitter's runs before and after the
        // ball: 48 to 52 gives 38, 97 to 101 gives 39, and 45 to 104 gives 39 while counting goal
        // 9 once.
        int runs = GameEngine.batsmanRuns[GameEngine.battingTeam][ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.hitter])];
        int before = GameEngine.hitRunsBefore;
        GameEngine.stateStart = GameEngine.frame;
        GameEngine.fielders[11][14] = 40;
        GameEngine.fielders[11][11] = 0;
        int r = GameEngine.ballRuns;
        // A dot ball counts goal 6, and 1 to 3 runs count goals 2 to 4; four or more counts none
        // here.
        if (r == 0) {
            count(6);
        } else if (r < 4) {
            count(1 + r);
        }
        if (before < 50 && runs >= 50 || before < 100 && runs >= 100) {
            count(9);
            return runs >= 100 ? 39 : 38;
        }
        return 40;
    }

    static void count(int goal) {
        GameEngine.challengeProgress[goal]++;
        GameEngine.scenarioProgress[goal]++;
    }

    // a run takes the batsmen 1668 cm; a made run counts for the hitter, and they have changed ends.
    // The player batting runs again with fire; the computer while the ball is far from both ends.
    static void runBetweenWickets() {
        int[][] f = GameEngine.fielders;
        if ((GameEngine.keys & 16) != 0 && GameEngine.playerRole == 1) {
            GameEngine.runOn = true;
        }
        if (!GameEngine.running) {
            // The computer runs once the unheld ball is farther than 2200 + 400 * (3 - difficulty)
            // from the middle: 3400 at difficulty 0, 2200 at 3.
            boolean far = GameEngine.holder < 0 && Math.abs(GameEngine.ball[1] >> 16) > 2200 + 400 * (3 - GameEngine.difficulty);
            if (GameEngine.state == 1 && (GameEngine.playerRole == 1 ? GameEngine.runOn : far && GameEngine.ballHit)) {
                GameEngine.running = true;
                GameEngine.runOn = false;
                GameEngine.runPos = 0;
            }
            // A run starts only in state 1, and runPos starts from 0 each time.
            return;
        }
        // At 55 a call, a run of 1668 takes 31 calls.
        GameEngine.runPos += 55;
        // Row 11 moves from +834 toward -834 and row 12 the other way, passing at halfway.
        f[11][1] = 834 - GameEngine.runPos;
        f[12][1] = -834 + GameEngine.runPos;
        // Any overshoot is dropped, because the next run starts runPos from 0 again.
        if (GameEngine.runPos >= 1668) {
            int bat = GameEngine.battingTeam;
            GameEngine.ballRuns++;
            GameEngine.teamRuns[bat]++;
            GameEngine.batsmanRuns[bat][ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.hitter])]++;
            GameEngine.facing = 1 - GameEngine.facing;
            // Swapping the rows puts the batsman now at +834 back in row 11, so the positions set
            // below match who stands where.
            int[] t = f[11];
            f[11] = f[12];
            f[12] = t;
            f[11][1] = 834;
            f[12][1] = -834;
            // Each run stops the batsmen; another run needs runOn for the player, or a far ball
            // for the computer.
            GameEngine.running = false;
            refreshScoreboard(false);
        }
    }

    // the meters: 0 the bat's timing, 1 the bowler's (three zones: slow, medium, fast), 2 a catch, 3 a throw;
    // the flagged stretches of `segments` are where findSegment gives its best
    static void startMeter(int kind) {
        Dashboard.resetMeter(kind);
        int[] zones = METERS[kind];
        GameEngine.segmentCount = zones.length >> 1;
        // The zones are (position, flag) pairs: meter 0 has 4 pairs with 110..150 flagged, and
        // meter 1 has 10.
        System.arraycopy(zones, 0, GameEngine.segments, 0, zones.length);
        // The catch meter runs in 1200 ms and the others in 1600.
        GameEngine.meterPeriod = kind == 2 ? 1200 : 1600;
    }

    static final int[][] METERS = {
        {0, 0, 110, 1, 150, 1, 255, 0},
        {0, 0, 35, 1, 55, 1, 100, 0, 118, 1, 138, 1, 183, 0, 200, 1, 220, 1, 255, 0},
        {0, 0, 100, 1, 155, 1, 255, 0},
        {0, 0, 170, 1, 225, 1, 255, 0}};

    public static boolean reachedBoundary(int[] ball) {
        int x = ball[0] >> 16;
        int y = ball[1] >> 16;
        // A radius of 6400 lies inside the rope band that the tile map draws from 6340 to 6500;
        // 6400 squared fits easily in an int.
        return x * x + y * y >= 6400 * 6400;
    }

    // the meter runs through 0..255 in meterPeriod ms, time in the pause menu left out; then it has timed out (2)
    public static void updateMeter() {
        if (GameEngine.meterState == 1) {
            long t = System.currentTimeMillis() - GameEngine.meterStart - GameEngine.meterPaused;
            // The product is taken in long, so it cannot overflow; 800 ms into a 1600 ms meter
            // gives 127.
            GameEngine.meterValue = (int) (t * 255 / GameEngine.meterPeriod);
            if (t >= GameEngine.meterPeriod) {
                GameEngine.meterValue = 255;
                GameEngine.meterState = 2;
            }
        }
    }

    public static int meterZone() {
        // Values 0..85 give zone 0, 86..170 zone 1 and 171..255 zone 2.
        return GameEngine.meterValue * 3 >> 8;
    }

    // angles in 512ths of a circle, results 16.16
    public static int cos(int angle) {
        // A quarter turn is 128 units, so cos is sin shifted by 128.
        return sin(angle + 128);
    }

    public static int sin(int angle) {
        // The table holds 256 entries at 2 units each, and & 0xFF wraps any angle, negative ones
        // too; angle 128 reads entry 64.
        return GameEngine.sineTable[angle >> 1 & 0xFF];
    }

    // the delivery leaves the bowler's hand for the pitch point (x, y); the batsman's swing is timed for when
    // it reaches him, and the computer batting plans its shot now
    public static void setPitchPoint(int x, int y) {
        int[] b = GameEngine.ball;
        int x0 = GameEngine.fielders[1][0];
        int y0 = GameEngine.bowlerAnim[1];
        int speed = GameEngine.bowlerAnim[5];
        // n is the steps from release to the pitch point at speed per step, at least 1.
        int n = GameEngine.max((y - y0) / speed, 1);
        b[0] = x0 << 16;
        b[1] = y0 << 16;
        b[2] = 210 << 16;
        b[3] = ((x - x0) << 16) / n;
        b[4] = speed << 16;
        // With GRAVITY taken off the vertical speed before each step, this start speed brings the
        // height from 210 to about 0 after n steps, since 210 + n*v - GRAVITY*n*(n+1)/2 = 0.
        b[5] = GameEngine.GRAVITY * (n + 1) / 2 - (210 << 16) / n;
        for (int i = 9; i < 12; i++) {
            b[i] = 0;
        }
        // The swing waits the steps to the batsman's line, less 2.
        GameEngine.swingDelay = (GameEngine.batter[1] - y0) / speed - 2;
        // The ball's slot in the over is 6 - ballsLeft, capped at 5: with 6 balls left the slot is
        // 0.
        int i = GameEngine.replayLast = GameEngine.lastPitchPoint = min(6 - GameEngine.ballsLeft, 5);
        GameEngine.pitchPoints[i][0] = x << 16;
        GameEngine.pitchPoints[i][1] = y << 16;
        GameEngine.releasePoints[i][0] = x0;
        GameEngine.releasePoints[i][1] = y0;
        GameEngine.trailLens[i] = 0;
        GameEngine.trailLen = 0;
        // The trail keeps positions at a quarter scale.
        GameEngine.trails[i][0] = x0 >> 2;
        GameEngine.trails[i][1] = y0 >> 2;
        GameEngine.trails[i][2] = 210 >> 2;
        if (GameEngine.playerRole == 0) {
            int[] stats = GameEngine.batterStats[GameEngine.batsmen[GameEngine.facing]];
            // Shot quality for the computer is a random byte plus the batsman's stat, less 25 per
            // difficulty level, plus (255 - swingPower) / 4, kept within 0..255.
            int q = (GameEngine.nextRandom() & 0xFF) + stats[0] - 25 * GameEngine.difficulty + (255 - GameEngine.swingPower) / 4;
            GameEngine.batter[12] = GameEngine.max(0, min(255, q));
            GameEngine.batter[13] = (GameEngine.nextRandom() & 0xFF) - 128;
            GameEngine.shotType = GameEngine.paceSetting[GameEngine.facing] * 3 >> 8;
            // The aim offset is held to ±40 and cut to tens toward zero: 27 gives 20 and [16] = 2,
            // while -33 gives -30 and 3.
            GameEngine.batter[15] = GameEngine.max(-40, min(40, x - GameEngine.batter[0])) / 10 * 10;
            GameEngine.batter[16] = Math.abs(GameEngine.batter[15]) / 10;
        }
    }

    // 0 the keeper, 1 the bowler, 2..10 the field setting of /fielderpos.bin, 11 the striker, 12 the other
    // batsman, 13 the next batsman, 14 and 15 the umpires
    public static void resetFielders() {
        if (GameEngine.fielders == null) {
            // Allocated once; later calls reuse the same rows.
            GameEngine.fielders = new int[16][19];
        }
        int[][] f = GameEngine.fielders;
        // fielder i is player fieldingLineup[i] of the fielding side
        GameEngine.fieldingLineup = ImageUtil.lineup(1 - GameEngine.battingTeam);
        place(f[0], 0, 1300);
        place(f[1], 157 * GameEngine.bowlSide, -1300);
        byte[] pos = GameEngine.fielderPositions;
        for (int i = 0; i < 9; i++) {
            int o = (GameEngine.fieldSetting * 9 + i) * 4;
            // Each fielder takes 4 bytes, signed big-endian 16-bit x then y, with 36 bytes per
            // setting: bytes FF 38 give -200.
            place(f[2 + i], pos[o] << 8 | pos[o + 1] & 0xFF, pos[o + 2] << 8 | pos[o + 3] & 0xFF);
        }
        place(f[11], -40, 834);
        place(f[12], 60, -834);
        // The next batsman waits far off the field, at x -6000.
        place(f[13], -6000, 834);
        place(f[14], 0, -1250);
        place(f[15], -2200, 834);
    }

    // the pitch seen from the bowling view's camera, a flat strip narrowing into the distance
    static Actor pitch() {
        int[] argb = new int[222 * 162];
        for (int row = 0; row < 162; row++) {
            // The half-width grows from 36 at row 0 to 137 at row 161, with the same 700 scale
            // that projectBowlingView uses.
            int half = 157 * 700 / (250 * 700 / (row + 58));
            for (int x = 111 - half; x <= 111 + half; x++) {
                if (x >= 0 && x < 222) {
                    // Opaque pitch pixels; the rest stay 0, fully transparent, because the image
                    // is made with alpha.
                    argb[row * 222 + x] = 0xFFC8B070;
                }
            }
        }
        return new Actor(new ImageData(javax.microedition.lcdui.Image.createRGBImage(argb, 222, 162, true)));
    }

    // the field view's tiles, 16 to a column: grass, lighter grass, pitch, rope, outside
    static Actor tiles() {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(16, 256);
        javax.microedition.lcdui.Graphics g = img.getGraphics();
        int[] colours = {0x3F7F30, 0x4A8A3A, 0xC8B070, 0xF0F0F0, 0x505A64};
        for (int i = 0; i < colours.length; i++) {
            g.setColor(colours[i]);
            g.fillRect(0, i * 16, 16, 16);
        }
        return new Actor(new ImageData(img));
    }

    static void place(int[] f, int x, int y) {
        for (int i = 0; i < f.length; i++) {
            f[i] = 0;
        }
        // Every field of the figure is cleared first; both [0, 1] and [2, 3] get the position.
        f[0] = f[2] = x;
        f[1] = f[3] = y;
    }

    // an over the computer bats: how hard it goes at the bowling
    public static void prepareBatting() {
        for (int i = 0; i < 2; i++) {
            // Each batsman gets its own aggression between 40 and 200 + 15 * difficulty.
            GameEngine.paceSetting[i] = Dashboard.randomRange(40, 200 + 15 * GameEngine.difficulty);
        }
    }

    // the out batsman (runnerIndex) walks off and the new one (row 13) walks in to his end
    public static void showWicket() {
        GameEngine.runnerIndex = GameEngine.outBatsman;
        // The out batsman's row is 11 if he was facing, else 12; the new one starts at x 1200,
        // level with that end.
        int[] out = GameEngine.fielders[GameEngine.runnerIndex == GameEngine.facing ? 11 : 12];
        place(GameEngine.fielders[13], 1200, out[1]);
    }

    // after the end-of-over message: with no ball of the over recorded there is nothing to replay
    public static boolean checkOverEnd(boolean b) {
        // When an end-of-over message leads to state 32 and slot 0 of the over has no trail, the
        // game goes to state 11 instead.
        if (GameEngine.nextState == 32 && GameEngine.trailLens[0] == 0) {
            Dashboard.setState(11);
            return true;
        }
        return false;
    }

    // the bowling view: a camera 20 m behind the batsman's stumps and 2.5 m up, looking down the pitch
    public static void projectBowlingView(int x, int y, int z) {
        // The depth is kept at 60 or more, so points behind the camera never divide by zero; the
        // ground point (0, 0, 0) lands at (120, 187).
        int d = GameEngine.max(y + 2000, 60);
        GameEngine.screenPos[0] = 120 + x * 700 / d;
        GameEngine.screenPos[1] = 100 + (250 - z) * 700 / d;
    }

    public static void finishCelebration() {
        GameEngine.running = false;
        // Stopping the running first means milestone's state follows with no run in progress.
        Dashboard.setState(milestone());
    }
}
