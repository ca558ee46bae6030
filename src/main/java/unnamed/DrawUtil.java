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

    public static int detectLocale(String[] codes) {
        // TODO(text)
        return -1;
    }

    // ---- text ----

    public static void drawText(int x, int y, int font, ImageUtil text, int len, int colour, int anchor) {
        // TODO(text)
    }

    public static void drawText(ImageUtil text, int x, int y, int anchor) {
        // TODO(text)
    }

    public static int[] breakLines(ImageUtil text, int len, int[] reuse, int maxWidth) {
        // TODO(text)
        return new int[] {0};
    }

    public static int frameWidth(int group, int index) {
        // TODO(text)
        return 0;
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
