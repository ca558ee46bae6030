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

    // the length of the layout item at `slot`, its children included
    public static int itemSize(int slot) {
        byte[] d = GameEngine.layoutData;
        int n;
        int p = slot + 2;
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
                n = d[slot + 10];
                p = slot + 11;
                break;
            default:
                return 1;
        }
        for (; n > 0; n--) {
            p += itemSize(p);
        }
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
                GameEngine.bowlerState = new int[10];
                GameEngine.bowlerAnim = new int[8];
                GameEngine.camera = new int[6];
                GameEngine.shotAnims = new int[36];
                GameEngine.segments = new int[16];
                GameEngine.scoreboard = new int[100];
                GameEngine.spriteList = new int[24][4];
                GameEngine.posX = new int[2];
                GameEngine.posY = new int[2];
                GameEngine.directionFrames = new int[] {0, 1, 2, 3, 4, 5, 6, 7};
                GameEngine.menuItem = GameEngine.CARD;
                break;
            case 1:
                GameEngine.stadiumImage = ImageUtil.blank(60, 230, 1, 0xC8B070);
                GameEngine.pitchImage = ImageUtil.blank(10, 4, 3, 0x8A6A40);
                GameEngine.shadowImage = ImageUtil.blank(14, 4, 2, 0x305020);
                GameEngine.bowlerFrames = ImageUtil.blank(14, 34, 1, 0x2050C0);
                GameEngine.windowSprite = ImageUtil.blank(16, 44, 1, 0xF0F0F0);
                GameEngine.arrowImage = ImageUtil.blank(12, 12, 2, 0xFFE000);
                GameEngine.meterImage = ImageUtil.blank(10, 6, 9, 0xE04020);
                GameEngine.barColor = ImageUtil.blank(4, 60, 1, 0x404040);
                GameEngine.portraitSprite = ImageUtil.blank(40, 46, 1, 0xF0D0A0);
                GameEngine.mapSprite = ImageUtil.blank(96, 96, 1, 0x3A7A2A);
                GameEngine.radarSprite = ImageUtil.blank(56, 56, 1, 0x3A7A2A);
                break;
            case 2:
                GameEngine.tileImage = ImageUtil.blank(16, 256, 1, 0x4A8A3A);
                GameEngine.bgImage = ImageUtil.createBuffer(256, 336);
                GameEngine.scratch = GameEngine.bgImage.getGraphics();
                GameEngine.lastCamX = -4096;
                GameEngine.mapW = 110;
                GameEngine.mapH = 110;
                GameEngine.tileMap = new short[GameEngine.mapW * GameEngine.mapH];
                GameEngine.markerImage = ImageUtil.blank(8, 3, 1, 0x204010);
                GameEngine.fielderImage = ImageUtil.blank(8, 14, 1, 0x2050C0);
                GameEngine.runnerImage = ImageUtil.blank(8, 14, 1, 0xF0F0F0);
                GameEngine.umpireImage = ImageUtil.blank(8, 14, 1, 0x202020);
                GameEngine.stumpsImage = ImageUtil.blank(4, 8, 1, 0xE0C890);
                GameEngine.panelSprite = ImageUtil.blank(8, 14, 3, 0x183060);
                break;
            case 3:
                resetFielders();
                break;
        }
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

    // 0 the keeper, 1 the bowler, 2..10 the field setting of /fielderpos.bin, 11 the striker, 12 the other
    // batsman, 13 the next batsman, 14 and 15 the umpires
    public static void resetFielders() {
        if (GameEngine.fielders == null) {
            GameEngine.fielders = new int[16][19];
        }
        int[][] f = GameEngine.fielders;
        place(f[0], 0, 1300);
        place(f[1], 157 * GameEngine.bowlSide, -1300);
        byte[] pos = GameEngine.fielderPositions;
        for (int i = 0; i < 9; i++) {
            int o = (GameEngine.fieldSetting * 9 + i) * 4;
            place(f[2 + i], pos[o] << 8 | pos[o + 1] & 0xFF, pos[o + 2] << 8 | pos[o + 3] & 0xFF);
        }
        place(f[11], -40, 834);
        place(f[12], 60, -834);
        place(f[13], -6000, 834);
        place(f[14], 0, -1250);
        place(f[15], -2200, 834);
    }

    static void place(int[] f, int x, int y) {
        for (int i = 0; i < f.length; i++) {
            f[i] = 0;
        }
        f[0] = x;
        f[1] = y;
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
