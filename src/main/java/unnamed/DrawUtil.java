package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers of the match, the text and the platform; as instances, the more-games screen
 * (GameEngine.menu, made by GameCanvas's loader as a ScreenState).
 */
public class DrawUtil {
    public static boolean forceReload;
    public static int[] palette = new int[5];
    public static int gap = 6;

    // ---- the more-games screen ----
    public boolean visible;
    public int state;
    public int prevState;
    public int inputMask;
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
    public int itemCount;
    public ImageUtil leftHint;
    public ImageUtil rightHint;
    public ImageUtil[] labels;
    public int[] labelIds;
    public String prefix;
    public Object[] layouts;
    public int width = 240;
    public int height;
    public int[] headerLines;
    public int[] footerLines;
    public int[] titleWidths;
    public int[] labelWidths;
    public ImageUtil titleIcon;
    public ImageUtil labelIcon;
    public ImageUtil titleImage;
    public ImageUtil rightIcon;
    public Actor header;
    public Actor headerSub;
    public Actor[] itemImages;
    public ImageUtil[] itemLabels;
    public boolean hasTitle;
    public boolean showExtra;
    public int timer;
    public int scrollTimer;
    public int subCursor;
    public int subCount;
    public int viewCount;
    public short escOp;
    public int codeStage;
    public int codeTarget;
    public int bottom;
    public int headerY;
    public int headerOffX;
    public int headerOffY;
    public int rowY;
    public int rowY2;
    public int rowYPos;
    public int titleY;
    public int leftX;
    public int rightX;
    public int rowHeight;
    public int rowStart;
    public int itemX;
    public int itemHeight;
    public int itemLeft;
    public int arrowTopY;
    public int arrowBottomY;

    public void init() {
        // TODO(moregames)
    }

    public void load(byte[] data) {
        // TODO(moregames)
    }

    public void select(int index) {
        // TODO(moregames)
    }

    public void close() {
        // TODO(moregames)
    }

    public void openTarget() {
        // TODO(moregames)
    }

    public void refreshSub() {
        // TODO(moregames)
    }

    public String resolveUrl(String url) {
        // TODO(moregames)
        return url;
    }

    public void attach(Dashboard g) {
        // TODO(moregames)
    }

    public void drawArrowL(Dashboard g, int x, int y) {
        // TODO(moregames)
    }

    public void drawArrowR(Dashboard g, int x, int y) {
        // TODO(moregames)
    }

    public void drawOption(Dashboard g, int x, int y, ImageUtil label, boolean selected) {
        // TODO(moregames)
    }

    // ---- platform ----

    public static String getProperty(String key) {
        return appContext() == null ? null : appContext().getAppProperty(key);
    }

    static MIDlet appContext() {
        return (MIDlet) GameEngine.appContext;
    }

    public static void repaint() {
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
            RecordStore rs = RecordStore.openRecordStore("cricket" + recordId, true);
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } finally {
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
        loc = loc.toLowerCase().replace('_', '-');
        for (int i = 0; i < codes.length; i++) {
            if (loc.startsWith(codes[i].toLowerCase())) {
                return i;
            }
        }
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
        Dashboard.setCurrentSprite(font, colour);
        GameEngine.textEngine().fontInfo = GameEngine.sprites[GameEngine.layoutSource[GameEngine.layoutEnd + font * 6] & 0xFF];
        GameEngine.textEngine().target = GameEngine.screen;
        drawChars(text, 0, len, x, y, anchor);
    }

    // in the current font, on the current text target
    public static void drawText(ImageUtil text, int x, int y, int anchor) {
        drawChars(text, 0, text.length, x, y, anchor);
    }

    static void drawChars(ImageUtil text, int off, int len, int x, int y, int anchor) {
        FramesLike te = GameEngine.textEngine();
        Actor f = te.fontInfo;
        if ((anchor & 1) != 0) {
            x -= Dashboard.measureText(text, off, len) >> 1;
        } else if ((anchor & 8) != 0) {
            x -= Dashboard.measureText(text, off, len);
        }
        if ((anchor & 32) != 0) {
            y -= f.frameH;
        } else if ((anchor & 2) != 0) {
            y -= f.frameH >> 1;
        } else if ((anchor & 64) != 0) {
            y -= f.header[3];
        }
        Object strip = f.strip().handle();
        for (int i = off; i < off + len; i++) {
            int o = te.glyphIndex(text.charAt(i), text.fontStyle & 0x3F);
            if (o >= 0) {
                te.target.engine.drawRegion(strip, f.glyphX[o], 0, f.glyphW[o], f.frameH, 0, x, y, 20);
            }
            x += te.glyphWidth(o);
        }
    }

    // word wrap in the current font: [0] the line count n, [k] where line k starts, [n + 1] the end
    public static int[] breakLines(ImageUtil text, int len, int[] reuse, int maxWidth) {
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
                if (w > maxWidth && i > start) {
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
            start = i < len && text.charAt(i) == '\n' ? i + 1 : i;
        }
        b[0] = n;
        b[n + 1] = len;
        return b;
    }

    public static int frameWidth(int group, int index) {
        return Dashboard.measureAll(GameEngine.loadText(null, group, index));
    }

    public static int itemSize(int slot) {
        // TODO(menus)
        return 1;
    }

    public static void loadPart(int part) {
        // TODO(menus)
    }

    // ---- the match ----

    public static void refreshScoreboard(boolean restart) {
        // TODO(match)
    }

    public static int nextViewState(int state) {
        // TODO(match)
        return state;
    }

    public static boolean reachedBoundary(int[] ball) {
        // TODO(match)
        return false;
    }

    public static void updateMeter() {
        // TODO(match)
    }

    public static int meterZone() {
        // TODO(match)
        return 0;
    }

    public static int cos(int angle) {
        // TODO(match)
        return 0;
    }

    public static int sin(int angle) {
        // TODO(match)
        return 0;
    }

    public static void setPitchPoint(int x, int y) {
        // TODO(match)
    }

    public static void resetFielders() {
        // TODO(match)
    }

    public static void prepareBatting() {
        // TODO(match)
    }

    public static void showWicket() {
        // TODO(match)
    }

    public static boolean checkOverEnd(boolean b) {
        // TODO(match)
        return false;
    }

    public static void trackBall(int x, int y, int z) {
        // TODO(view)
    }

    public static void finishCelebration() {
        // TODO(match)
    }
}
