package unnamed;

import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Every global of the game as a static field, the static helpers, and, as instances, the graphics
 * backend that a Dashboard draws through (one wrapped Graphics of the phone).
 */
public final class GameEngine {
    // ---- platform ----
    public static Object appContext;
    public static boolean initialized;
    public static boolean painting;
    public static boolean keyBuffer;
    public static int keys;
    public static int heldFlags;
    public static int pressFlags;
    public static int releaseFlags;
    public static long seed;
    public static int frame;
    public static int resumeMode;
    public static int resumeDelay;
    public static boolean sessionOpen;
    public static boolean vibrationEnabled = true;
    public static ListModel sound;
    public static int[] settings;
    public static int[] sineTable;
    public static int[] atanTable;
    public static StringBuffer textBuf;
    public static StringBuffer textBuf2;
    public static int[] slotCounts;

    // ---- screens, loaders and menus ----
    public static int screenId;
    public static int menuScroll;
    public static int menuColumns;
    public static int menuSpeed;
    public static int menuItems;
    public static int menuReturn = -1;
    public static int menuCursor;
    public static int menuItem;
    public static int busy;
    public static int selectedItem;
    public static int logoTime;
    public static Actor pendingText;
    public static Actor pendingTitle;
    public static Actor splash;
    public static Actor backBuffer;
    public static Dashboard frameBuffer;
    public static Dashboard screen;
    public static DrawUtil menu;
    public static boolean hasAction;
    public static int drawLayer;
    public static int hudState;
    public static int worldStep;
    public static int blink;
    public static int softkeyHeight;
    public static int softLeft = 7;
    public static int softRight = 7;
    public static int fontStyle;
    public static Actor[] sprites;
    public static byte[] layoutSource;
    public static byte[] layoutData;
    public static int layoutStart;
    public static int layoutEnd;
    public static int layoutKey;
    public static int[] lineBreaks;
    public static int lineCount;
    public static int visibleLines;
    public static int scrollLine;
    public static int spriteBank;
    public static int spriteFrame;
    public static ImageUtil textBuffer;
    public static ImageUtil digitBuf = new ImageUtil("    ");
    public static char[] digitBuffer = new char[12];
    public static int[] menuFlags;
    // the text id of each team's first player name; a team has 20
    public static int[] defaultMenu = {656, 676, 696, 716, 736, 756, 776, 796, 816, 836, 856, 876, 896, 916, 936};
    public static int[] scoreboard;
    public static int bannerPhase;
    public static int bannerStep;
    public static int bannerPos;
    public static int bannerTarget;
    public static int bannerTimer;
    public static int panelWidth;
    public static int panelLeft;
    public static int panelTop;
    public static int panelHeight;
    public static int panelRight;
    public static int panelY;

    // ---- the match ----
    public static int state;
    public static int prevState;
    public static int nextState;
    public static int returnState;
    public static int stateStart;
    public static int gameMode;
    public static int difficulty = 1;
    public static int totalOvers;
    public static int currentOver;
    public static int ballsLeft;
    public static int innings;
    public static int playerRole;
    public static int battingTeam;
    public static int firstBatting;
    public static int tossWinner;
    public static int facing;
    public static int hitter;
    public static int runnerIndex;
    public static int outBatsman;
    public static int bowler;
    public static int nextBowler;
    public static int bowlSide;
    public static int endSwap;
    public static int fieldSetting;
    public static int matchSeed;
    public static byte pitchType;
    public static boolean extendedPool;
    public static boolean extraDelivery;
    public static boolean wideCalled;
    public static boolean noBallCalled;
    public static boolean wicketFell;
    public static boolean wicketCounted;
    public static boolean ballHit;
    public static boolean reviewPending;
    public static boolean reviewOut;
    public static boolean saveBlocked;
    public static boolean resumeBlocked;
    public static boolean saveResult;
    public static int ballRuns;
    public static int boundaryType;
    public static int boundaryAnim;
    public static int celebrationFrame;
    public static int messageId;
    public static int messageSign;
    public static int dismissalCode;
    public static int lastDismissal;
    public static int[] teams;
    public static int[] teamRuns;
    public static int[] wickets;
    public static int[] oversDone;
    public static int[] ballsInOver;
    public static int[] batsmen;
    public static int[] ballsFaced;
    public static int[] sixes;
    public static int[] fours;
    public static int[] overLog;
    public static int[] oversBowled;
    public static int[] homeLineup;
    public static int[] awayLineup;
    public static int[] homeKit;
    public static int[] awayKit;
    public static int[] resultLabels;
    public static int[] playerOrder;
    public static int[][] teamOrder;
    public static int[] bowlerPool;
    public static int[][] batsmanRuns;
    public static byte[][] notOut;
    public static byte[][] dismissalType;
    public static int[][] partnerships;
    public static int[][] batterStats;
    public static int[][] bowlerStats;
    public static int[][][][] lineTable;
    public static int[] paceSetting;
    public static short[] teamRatings;
    public static byte[] statsData;
    public static byte[] fielderPositions;
    public static byte[] flagBuffer;
    public static int[] selectionBuffer;
    public static int[] selectionList;
    public static int[] roundBuffer;

    // ---- ball, players and delivery ----
    public static int[] ball;
    public static int[] ballPreview;
    public static int[][] trajectory;
    public static int[][] fielders;
    public static int[][] fielderOffsets;
    public static int[] fielderAnims;
    public static int[] batter;
    public static int[] bowlerState;
    public static int[] bowlerAnim;
    public static int[] shotAnims;
    public static int[] camera;
    public static int[] screenPos;
    public static int[] pitchTarget;
    public static int[][] ballDrift;
    public static int followBall;
    public static int trackFrame;
    public static int aimStage;
    public static int aimTimer;
    public static int aimZone;
    public static int swingPower;
    public static int swingDelay;
    public static int swingTimer;
    public static int shotType;
    public static int shotZone;
    public static int shotStrength;
    public static int defaultZone;
    public static boolean shotLocked;
    public static int meterState;
    public static int meterValue;
    public static int meterId;
    public static long meterStart;
    public static long meterPeriod;
    public static long meterPaused;
    public static long meterElapsed;
    public static int segmentCount;
    public static int[] segments;
    public static boolean stumpsHit;
    public static int stumpsY;
    public static int bailSide;
    public static int bailFrame;

    // ---- replays ----
    public static int replayStarted;
    public static int replayStep;
    public static int replayLast;
    public static int replayPhase;
    public static int replayYaw;
    public static int replayPitch;
    public static int replayCountdown;
    public static boolean replayHold;
    public static boolean hideTrails;
    public static int lastShot;
    public static int trailLen;
    public static int[] trailLens;
    public static int[][] trails;
    public static int[][] shotStarts;
    public static int[][] bestFigures;
    public static int[] frameMesh;
    public static int[] netMesh;
    public static int[] soloMesh;
    public static int[] postMesh;
    public static int[] projected;
    public static int[] projY;
    public static int viewDepth;
    public static int viewHeight = 320;
    public static int viewScale = 240;

    // ---- game modes and the profile ----
    public static int profileVersion;
    public static int challengeLevel;
    public static int challengeResult;
    public static int challengeMask;
    public static boolean challengePlayed;
    public static int[] challengeGoals;
    public static int[] challengeProgress;
    public static int[] challengeStars;
    public static int scenarioLevel;
    public static int scenarioResult;
    public static int scenarioMask;
    public static boolean scenarioPlayed;
    public static int[] scenarioGoals;
    public static int[] scenarioProgress;
    public static int[] scenarioStars;
    public static boolean cupPlayed;
    public static boolean matchPlayed;
    public static int[] unlockFlags;
    public static int[][][] seasonTable;
    public static int[] seasonTeams;
    public static int seasonSlot;
    public static int seasonRound;
    public static int seasonTeam;
    public static int seasonStage;
    public static int seasonDay;
    public static boolean seasonActive;
    public static boolean seasonLocked;
    public static int[][] cupGroups;
    public static int[] cupSeeds;
    public static int[] cupScores = new int[8];
    public static int[] cupFinalists;
    public static int[][] cupResults = new int[4][6];
    public static int[][] fixtures = new int[24][2];
    public static int[] semiTeams = new int[4];
    public static int[] finalTeams;

    // ---- art ----
    public static Actor stadiumImage;
    public static Actor pitchImage;
    public static Actor crowdImage;
    public static Actor skyImage;
    public static Actor boardImage;
    public static Actor stumpsImage;
    public static Actor bailsImage;
    public static Actor shadowImage;
    public static Actor batImage;
    public static Actor padImage;
    public static Actor helmetImage;
    public static Actor umpireImage;
    public static Actor scoreImage;
    public static Actor meterImage;
    public static Actor arrowImage;
    public static Actor fielderImage;
    public static Actor keeperImage;
    public static Actor runnerImage;
    public static Actor ballImage;
    public static Actor markerImage;
    public static Actor trailImage;
    public static Actor bowlerFrames;
    public static Actor windowSprite;
    public static Actor iconSprite;
    public static Actor logoSprite;
    public static Actor hudSprite;
    public static Actor digitSprite;
    public static Actor badgeSprite;
    public static Actor buttonSprite;
    public static Actor mapSprite;
    public static Actor radarSprite;
    public static Actor flagSprite;
    public static Actor cursorSprite;
    public static Actor panelSprite;
    public static Actor frameSprite;
    public static Actor portraitSprite;
    public static Actor backdrop;
    public static Actor barColor;
    public static Actor tileImage;
    public static Actor bgImage;
    public static Actor crowdAnim;
    public static Actor[] teamSprites;
    public static Dashboard scratch;
    public static short[] tileMap;
    public static int mapW;
    public static int mapH;
    public static boolean useWideMask;
    public static int lastCamX;
    public static int lastCamY;
    public static int[] posX;
    public static int[] posY;
    public static int[] directionFrames;
    public static int[][] spriteList;
    public static int spriteCount;

    static final FramesLike TEXT = new FramesLike();

    // ================= the graphics backend (instances) =================

    final Graphics g;
    final short[] clip = new short[4];

    public GameEngine(Graphics g) {
        this.g = g;
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    // outlines exactly w x h pixels
    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w - 1, h - 1);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    // a clip is given in screen coordinates: it also takes back any translate
    public void setClip(int x, int y, int w, int h) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(x, y, w, h);
        clip[0] = (short) x;
        clip[1] = (short) y;
        clip[2] = (short) w;
        clip[3] = (short) h;
    }

    public void setColor(int rgb) {
        g.setColor(rgb & 0xFFFFFF);
    }

    public void drawFrame(int x, int y, int w, int h) {
        g.fillArc(x, y, w, h, 0, 360);
    }

    public void drawRegion(Object image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion((javax.microedition.lcdui.Image) image, srcX, srcY, w, h, transform, x, y, anchor);
    }

    public void translate(int dx, int dy) {
        g.translate(dx, dy);
    }

    public short[] getShortBuffer() {
        return clip;
    }

    public static GameEngine forImage(ImageData img) {
        return new GameEngine(img.img.getGraphics());
    }

    // a new backend starts with the whole screen as its clip
    public static void copyShortArray4(short[] state) {
        state[0] = 0;
        state[1] = 0;
        state[2] = 240;
        state[3] = 320;
    }

    // the game's transforms are the phone's Sprite.TRANS_* codes
    public static int toTransform(int t) {
        return t;
    }

    // ================= platform helpers =================

    // raw key bits -> game keys: 1 left, 2 right, 4 up, 8 down, 16 fire, 32 pause, 64 back/view
    public static int mapKeyFlags(int raw) {
        int k = 0;
        if ((raw & (4 | 128 << 4)) != 0) {
            k |= 1;
        }
        if ((raw & (8 | 128 << 6)) != 0) {
            k |= 2;
        }
        if ((raw & (1 | 128 << 2)) != 0) {
            k |= 4;
        }
        if ((raw & (2 | 128 << 8)) != 0) {
            k |= 8;
        }
        if ((raw & (16 | 128 << 5)) != 0) {
            k |= 16;
        }
        if ((raw & 64) != 0) {
            k |= 32;
        }
        if ((raw & (32 | 1 << 19)) != 0) {
            k |= 64;
        }
        return k;
    }

    public static FramesLike textEngine() {
        return TEXT;
    }

    public static int nextRandom() {
        seed = seed * 0x5DEECE66DL + 11 & 0xFFFFFFFFFFFFL;
        return (int) (seed >>> 16);
    }

    public static void resetTiming() {
        frame = 0;
        stateStart = 0;
        trackFrame = 0;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static short readShort(byte[] data, int off) {
        return (short) ((data[off] & 0xFF) << 8 | data[off + 1] & 0xFF);
    }

    public static void copyBytes(byte[] dst, byte[] src, int srcOff, int len) {
        System.arraycopy(src, srcOff, dst, 0, len);
    }

    public static byte[] loadResource(String path) {
        try {
            InputStream in = GameEngine.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[4096];
            int n = 0;
            for (int r; (r = in.read(buf, n, buf.length - n)) > 0; ) {
                n += r;
                if (n == buf.length) {
                    byte[] more = new byte[n * 2];
                    System.arraycopy(buf, 0, more, 0, n);
                    buf = more;
                }
            }
            in.close();
            byte[] out = new byte[n];
            System.arraycopy(buf, 0, out, 0, n);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    // little-endian 16-bit values
    public static short[] loadShortResource(String path) {
        byte[] b = loadResource(path);
        short[] s = new short[b.length >> 1];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) (b[2 * i] & 0xFF | (b[2 * i + 1] & 0xFF) << 8);
        }
        return s;
    }

    // /atan.bin: atan(i/64) for i = 0..64 in 512ths of a circle
    public static int[] convertTable(short[] raw) {
        int[] t = new int[raw.length];
        for (int i = 0; i < raw.length; i++) {
            t[i] = raw[i] & 0xFFFF;
        }
        return t;
    }

    public static byte[] readRecord(int recordId) {
        try {
            RecordStore rs = RecordStore.openRecordStore("cricket" + recordId, false);
            try {
                return rs.getRecord(1);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String getProperty(String key) {
        String v = DrawUtil.getProperty(key);
        return v == null ? "NULL" : v;
    }

    public static void releaseAudio() {
        if (sound != null) {
            sound.release();
        }
    }

    // ================= later issues =================

    public static void stepBall(int[] b) {
        // TODO(match)
    }

    public static void openMenu(int id) {
        // TODO(menus)
    }

    public static ImageUtil loadText(ImageUtil reuse, int group, int index) {
        return resolveText(group + index, reuse);
    }

    // ids run on over the channels in order; a channel that is not loaded gives an empty text
    public static ImageUtil resolveText(int id, ImageUtil reuse) {
        FramesLike te = textEngine();
        int c = 0;
        while (id >= te.channelBase[c]) {
            id -= te.channelBase[c++];
        }
        int n = 0;
        int start = 0;
        byte[] data = te.tableData[te.channelTable[c]];
        if (te.channelState[c] != 0) {
            short[] idx = te.tableIndex[te.channelTable[c]];
            start = idx[id] & 0xFFFF;
            n = (idx[id + 1] & 0xFFFF) - 1 - start;
        }
        ImageUtil s = reuse != null && reuse.chars.length >= n ? reuse : new ImageUtil(new char[n], n);
        for (int i = 0; i < n; i++) {
            s.chars[i] = (char) (data[start + i] & 0xFF);
        }
        s.length = n;
        return s;
    }

    public static void togglePause() {
        // TODO(menus)
    }

    public static void syncTracking() {
        // TODO(match)
    }

    public static void clearEffects() {
        // TODO(match)
    }

    public static void beginReplayStep() {
        // TODO(view)
    }

    public static void resumeReplay() {
        // TODO(view)
    }

    public static void postEvent(int actor, int action) {
        // TODO(match)
    }

    public static void initPlayers() {
        // TODO(match)
    }

    public static void applyLayout(Object font) {
        saveState(font);
    }

    public static void saveState(Object font) {
        textEngine().fontInfo = (Actor) font;
        spriteBank = -1;
    }

    public static void runStep(int set, int step, int sub) {
        // TODO(menus)
    }

    // the height of a line of text and of the soft key bar
    public static int readKeyState() {
        return Dashboard.sumPalette();
    }

    public static void resetLevelState() {
        // TODO(menus)
    }

    public static void updateFlags() {
        // TODO(moregames)
    }

    public static void prepareLaunch() {
        // TODO(moregames)
    }

    public static String toUrl(String url) {
        // TODO(moregames)
        return url;
    }

    public static String buildRequest(String url) {
        // TODO(moregames)
        return url;
    }

    public static String wrapRequest(String url) {
        // TODO(moregames)
        return url;
    }

    public static void launch(String url) {
        // TODO(moregames)
    }

    public static void drawLoading(Dashboard g, int tick, int limit) {
        // TODO(menus)
    }

    public static void drawScene(Dashboard g) {
        // TODO(menus)
    }

    public static void drawHudLayer(Dashboard g) {
        // TODO(view)
    }

    public static void drawMenuItem(Dashboard g, int id) {
        // TODO(menus)
    }

    public static void drawPanel(Dashboard g, int x, int y, int w, int h) {
        // TODO(view)
    }

    // the soft key bar: the labels that ResourceUtil.setSoftkeys chose
    public static void drawFrame(Dashboard g, int a, int b, int c, int d) {
        g.drawBar(0, 0, 240, 320);
        g.setColor(0);
        g.drawPanel(0, 320 - softkeyHeight, 240, softkeyHeight);
        ResourceUtil.drawLabel(g, 2, 319, softLeft, 0, 36);
        ResourceUtil.drawLabel(g, 238, 319, softRight, 0, 40);
    }
}
