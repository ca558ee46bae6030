/*
 * Holds the game's global state as static fields and the static routines that act on it. An
 * instance wraps one MIDP Graphics as a drawing backend and keeps the last clip it set. The
 * routines cover key mapping, a 48-bit random generator, resource and record loading, 16.16 ball
 * physics, the chasing fielder and throws, and text lookup through the single FramesLike text
 * engine. Menus are built by openMenu into the menuEntries, menuValues and menuColours arrays,
 * which drawScene then renders through items of the /layout data that runStep loads. The tutorial
 * routines step through the TUTORIAL tables, driven by events from play.
 */
package unnamed;

import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
    public static boolean pauseRequest;
    public static int keys;
    public static int heldFlags;
    public static int pressFlags;
    public static int releaseFlags;
    /**
     * The 48-bit state of nextRandom; each step keeps only its low 48 bits.
     */
    public static long seed;
    /**
     * The frame counter that resetTiming and resetLevelState set back to 0; syncTracking copies it
     * into trackFrame.
     */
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
    public static int loadStep;
    public static int loadSet;
    public static int loadSteps;
    public static int loadedScreen;
    /**
     * startMatch sets this to -1, and resetLevelState treats every value other than 1 (next
     * innings) and 2 (saved match) as a new match.
     */
    public static int loadMode = -1;
    public static int menuCursor;
    public static int cardItem;
    public static int busy;
    public static int logoIndex;
    public static int logoTime;
    public static Actor logo;
    public static Actor firstLogo;
    public static Actor splash;
    public static Actor backBuffer;
    /**
     * drawScene, drawMessageBox and drawLayoutWindow point screen at their Dashboard before they
     * draw any layout item.
     */
    public static Dashboard frameBuffer;
    public static Dashboard screen;
    public static DrawUtil moreGames;
    public static boolean hasMoreGames;
    public static int drawLayer;
    public static int tutorialStep;
    public static int blink;
    /**
     * runStep's step 3 sets this to one text line's height; drawSoftkeys paints the black bar this
     * tall at the bottom, and drawScene leaves the same space free.
     */
    public static int softkeyHeight;
    /**
     * The text ids that drawSoftkeys draws bottom left and bottom right; 7 is also the right key's
     * value that drawScene passes when a menu's bit in BACK_MENUS is clear.
     */
    public static int softLeft = 7;
    public static int softRight = 7;
    public static int fontStyle = 1;
    public static Actor[] fonts;
    public static byte[] layoutSource;
    public static byte[] layoutData;
    public static int layoutStart;
    public static int layoutEnd;
    public static int layoutKey;
    public static int[] lineBreaks;
    public static int lineCount;
    public static int visibleLines;
    public static int scrollLine;
    public static int fontBank;
    public static int fontColour;
    public static ImageUtil textBuffer;
    public static ImageUtil digitBuf = new ImageUtil("    ");
    public static char[] digitBuffer = new char[12];
    public static int[] playerNameIds;
    // the text id of each team's first player name; a team has 20
    public static int[] defaultPlayerNameIds = {656, 676, 696, 716, 736, 756, 776, 796, 816, 836, 856, 876, 896, 916, 936};
    /**
     * drawTable creates this array with 100 ints if it is still null, then fills slots 10+k, 20+k,
     * 30+k, 70 and 80+k for the cup group's rows.
     */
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
    /**
     * togglePause sets state back to this value when it leaves the pause menu (state 4).
     */
    public static int prevState;
    public static int nextState;
    public static int returnState;
    public static int stateStart;
    public static int gameMode;
    /**
     * Starts at 1: lineTable is indexed by difficulty - 1, and menuValue shows menuText(31 +
     * difficulty) as the current level.
     */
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
    public static int catcher;
    public static int lastFielder;
    /**
     * teams[0] and teams[1] hold the two sides' team ids; battingTeam and 1 - battingTeam select
     * the batting and fielding ones.
     */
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
    public static int[] fieldingLineup;
    public static int[] playerOrder;
    public static int[][] teamOrder;
    // lineup positions the bowlers come from: [0]..[1] the bowlers, [3]..[4] (to [5] with extendedPool) the others
    public static int[] bowlerPool = {6, 10, 0, 4, 5, 6};
    public static int[][] batsmanRuns;
    public static byte[][] notOut;
    public static byte[][] dismissalType;
    public static int[][] partnerships;
    public static int[][] batterStats;
    public static int[][] bowlerStats;
    // where the computer pitches the ball, in cm: [difficulty - 1][batsman's hand][line][x, y]
    public static int[][][][] lineTable = {
        {{{-60, 560}, {10, 700}, {70, 820}}, {{60, 560}, {-10, 700}, {-70, 820}}},
        {{{-35, 600}, {12, 680}, {45, 780}}, {{35, 600}, {-12, 680}, {-45, 780}}},
        {{{-22, 640}, {14, 690}, {30, 760}}, {{22, 640}, {-14, 690}, {-30, 760}}}};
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
    /**
     * While the ball is above 200 cm, syncTracking sends the chasing fielder to trajectory[0][0],
     * trajectory[0][1] instead of to the ball itself.
     */
    public static int[][] trajectory;
    /**
     * Eleven fielders; syncTracking reads [0],[1] as position, writes [4],[5] as target, and uses
     * bit 0 of [11] to mark the one fielder chasing the ball.
     */
    public static int[][] fielders;
    public static int[][] fielderOffsets;
    public static int[] fielderAnims;
    public static int[] batter;
    public static int[] keeper;
    public static int[] bowlerAnim;
    public static int[] shotAnims;
    public static int[] camera;
    public static int[] screenPos;
    public static int[] pitchTarget;
    public static int[][] pitchWear;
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
    /**
     * togglePause records the time the pause began here (meterElapsed) and adds each finished
     * pause's length to meterPaused, so the meter can leave paused time out.
     */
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
    public static int lastPitchPoint;
    public static int trailLen;
    public static int[] trailLens;
    public static int[][] trails;
    public static int[][] releasePoints;
    public static int[][] pitchPoints;
    public static int[] pitchMesh;
    public static int[] grassMesh;
    public static int[] lbwMesh;
    public static int[] stumpMesh;
    public static int[] projected;
    public static int[] meshPoints;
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
    public static Actor pitchImage;
    public static Actor wearImage;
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
    public static Actor keeperFrames;
    public static Actor batsmanSprite;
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
    public static Actor barImage;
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
    public static int[] wearX;
    public static int[] wearY;
    public static int[] directionFrames;
    public static int[][] spriteList;
    public static int spriteCount;

    /**
     * The one text engine that textEngine() hands out; resolveText, menuText, drawSoftkeys and
     * drawScene all read and change this same instance.
     */
    static final FramesLike TEXT_ENGINE = new FramesLike();
    /**
     * Downward acceleration in 16.16, subtracted from the vertical speed once a frame: 160000 /
     * 65536 is about 2.44 cm a frame per frame.
     */
    static final int GRAVITY = 160000;
    // the fielder holding the ball (-1 none), the end it is thrown to, the batsmen's run
    public static int holder = -1;
    /**
     * postEvent sets this to 1006 or -1006, the y where drawStumps draws the batsman's stumps, or
     * its mirror at the other end.
     */
    public static int throwEnd;
    public static boolean running;
    public static boolean runOn;
    public static int runPos;
    public static int hitFrame;
    public static int hitRunsBefore;
    public static boolean pitched;
    public static int deliveryType;

    // ================= the graphics backend (instances) =================

    final Graphics g;
    /**
     * The last clip given to setClip as x, y, w, h; a new backend holds zeros here until setClip
     * or resetClip fills it.
     */
    final short[] clip = new short[4];

    public GameEngine(Graphics g) {
        this.g = g;
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    // outlines exactly w x h pixels
    public void drawRect(int x, int y, int w, int h) {
        // MIDP's drawRect covers width + 1 by height + 1 pixels, so one is taken off each side to
        // outline exactly w by h.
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
        // Translating by the negated current translation puts the origin back at the screen's
        // corner, so both the clip and the stored copy are in screen coordinates; a caller that
        // needs a translate must apply it again after setClip.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(x, y, w, h);
        clip[0] = (short) x;
        clip[1] = (short) y;
        clip[2] = (short) w;
        clip[3] = (short) h;
    }

    public void setColor(int rgb) {
        // Only the low 24 bits, red, green and blue, reach the Graphics.
        g.setColor(rgb & 0xFFFFFF);
    }

    public void fillOval(int x, int y, int w, int h) {
        // An arc from 0 through 360 degrees fills the whole oval that fits in the w by h box.
        g.fillArc(x, y, w, h, 0, 360);
    }

    public void drawRegion(Image image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor);
    }

    public void translate(int dx, int dy) {
        g.translate(dx, dy);
    }

    /**
     * Returns the live array itself, so a caller that keeps it sees the values of every later
     * setClip.
     */
    public short[] getClip() {
        return clip;
    }

    public static GameEngine forImage(ImageData img) {
        // img.img must be a mutable image, as Image.getGraphics throws IllegalStateException for
        // an immutable one.
        return new GameEngine(img.img.getGraphics());
    }

    // a new backend starts with the whole screen as its clip
    public static void resetClip(short[] state) {
        // 240 by 320 is the screen size that every full-screen clip in this class also uses.
        state[0] = 0;
        state[1] = 0;
        state[2] = 240;
        state[3] = 320;
    }

    // ================= platform helpers =================

    // raw key bits -> game keys: 1 left, 2 right, 4 up, 8 down, 16 fire, 32 pause, 64 back/view
    public static int mapKeyFlags(int raw) {
        // Each game key is set by either of two raw bits: left by 4 or 2048, right by 8 or 8192,
        // up by 1 or 512, down by 2 or 32768, fire by 16 or 4096, back by 32 or 524288; pause only
        // by 64. For example raw 1 | 4096 gives up and fire, 4 | 16 = 20.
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
        return TEXT_ENGINE;
    }

    /**
     * This is java.util.Random's linear congruential step (multiplier 0x5DEECE66D, addend 11,
     * 48-bit mask); the result is the top 32 of the 48 bits, so it can be negative. + binds before
     * &, so the mask applies to the whole sum.
     */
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

    /**
     * Big-endian and signed: bytes 0x12, 0x34 give 0x1234, and 0xFF, 0xFE give -2.
     */
    public static short readShort(byte[] data, int off) {
        return (short) ((data[off] & 0xFF) << 8 | data[off + 1] & 0xFF);
    }

    /**
     * Always writes from dst[0]; dst must hold at least len bytes and src at least srcOff + len.
     */
    public static void copyBytes(byte[] dst, byte[] src, int srcOff, int len) {
        System.arraycopy(src, srcOff, dst, 0, len);
    }

    /**
     * Gives null when the resource is absent or any read step throws.
     */
    public static byte[] loadResource(String path) {
        try {
            InputStream in = GameEngine.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[4096];
            int n = 0;
            // The buffer doubles whenever a read fills it, so there is always room for the next
            // read; the loop ends when read returns -1. A 5000-byte resource fills 4096, grows to
            // 8192, then reads 904 more.
            for (int r; (r = in.read(buf, n, buf.length - n)) > 0; ) {
                n += r;
                if (n == buf.length) {
                    byte[] more = new byte[n * 2];
                    System.arraycopy(buf, 0, more, 0, n);
                    buf = more;
                }
            }
            in.close();
            // The result is trimmed to exactly the bytes read.
            byte[] out = new byte[n];
            System.arraycopy(buf, 0, out, 0, n);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    // little-endian 16-bit values
    public static short[] loadShortResource(String path) {
        // The resource must exist, since a null from loadResource makes b.length throw; an odd
        // last byte is dropped by the shift.
        byte[] b = loadResource(path);
        short[] s = new short[b.length >> 1];
        for (int i = 0; i < s.length; i++) {
            // Little-endian, unlike readShort: bytes 0x34, 0x12 give 0x1234.
            s[i] = (short) (b[2 * i] & 0xFF | (b[2 * i + 1] & 0xFF) << 8);
        }
        return s;
    }

    // /atan.bin: atan(i/64) for i = 0..64 in 512ths of a circle
    public static int[] convertTable(short[] raw) {
        int[] t = new int[raw.length];
        for (int i = 0; i < raw.length; i++) {
            // The 16-bit values are read as unsigned, so 0xFFFF becomes 65535, not -1.
            t[i] = raw[i] & 0xFFFF;
        }
        return t;
    }

    public static byte[] readRecord(int recordId) {
        try {
            // The store is opened with createIfNecessary false, so a store that was never written
            // gives null through the catch; the finally closes it whether or not getRecord
            // succeeds.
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
        // A missing property comes back as the string "NULL", never as null, so callers can use
        // string methods on the result.
        return v == null ? "NULL" : v;
    }

    public static void releaseAudio() {
        if (sound != null) {
            sound.release();
        }
    }

    // ================= the match, text and the more-games links =================

    // one frame of a 16.16 ball: swing until it pitches, gravity, the bounce ([10] counts them, and a bounce
    // ends [9], in the air since the bat), then the roll; a held ball ([11]) stays where it is
    public static void stepBall(int[] b) {
        // A held ball changes nothing, not even the copy of its previous position.
        if (b[11] != 0) {
            return;
        }
        // The old position is saved into [6..8] before the velocity is added.
        for (int i = 0; i < 3; i++) {
            b[6 + i] = b[i];
            b[i] += b[3 + i];
        }
        // Swing only bends the path until the first bounce.
        if (b[10] == 0) {
            b[3] += b[12];
        }
        // Gravity is applied before the ground test, so a ball resting at 0 reaches it at -GRAVITY
        // each frame and is set back to 0 below.
        b[5] -= GRAVITY;
        if (b[2] <= 0) {
            b[2] = 0;
            // Landing faster than 3 * GRAVITY (480000) is a bounce: the vertical speed flips to
            // 55% and the ground speed drops to 85%, so -1000000 becomes 550000; slower landings
            // roll, losing 4% of ground speed each frame.
            if (b[5] < -GRAVITY * 3) {
                b[5] = -b[5] * 11 / 20;
                b[3] = b[3] * 17 / 20;
                b[4] = b[4] * 17 / 20;
                b[10]++;
                b[9] = 0;
            } else {
                b[5] = 0;
                b[3] = b[3] * 24 / 25;
                b[4] = b[4] * 24 / 25;
            }
        }
    }

    public static ImageUtil loadText(ImageUtil reuse, int group, int index) {
        // group and index are simply added into one text id.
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
        // A channel whose state is 0 leaves n at 0, so the result is an empty text.
        if (te.channelState[c] != 0) {
            short[] idx = te.tableIndex[te.channelTable[c]];
            start = idx[id] & 0xFFFF;
            // Entry id runs from idx[id] to one byte short of idx[id + 1]: with idx[30] = 400 and
            // idx[31] = 412 the text is the 11 bytes 400..410.
            n = (idx[id + 1] & 0xFFFF) - 1 - start;
        }
        // reuse is filled in place only when its char array can hold n; otherwise a new one of
        // exactly n chars is made.
        ImageUtil s = reuse != null && reuse.chars.length >= n ? reuse : new ImageUtil(new char[n], n);
        for (int i = 0; i < n; i++) {
            // Each byte becomes the char of the same value, 0..255.
            s.chars[i] = (char) (data[start + i] & 0xFF);
        }
        s.length = n;
        return s;
    }

    // the fielder nearest where the ball comes down, or to the ball once it is on the ground, chases it
    public static void syncTracking() {
        // Above 200 cm the target is where the ball will land; lower, it is the ball's own ground
        // position, taken out of 16.16.
        int tx = ball[2] > 200 << 16 ? trajectory[0][0] : ball[0] >> 16;
        int ty = ball[2] > 200 << 16 ? trajectory[0][1] : ball[1] >> 16;
        // best starts at 2 and fielder 1 is never compared, so fielder 1 is never sent; fielder 0
        // can be.
        int best = 2;
        for (int i = 0; i < 11; i++) {
            // & -2 clears bit 0 of every fielder, so at most one is marked as chasing afterwards.
            fielders[i][11] &= -2;
            if (i != 1 && dist(fielders[i], tx, ty) < dist(fielders[best], tx, ty)) {
                best = i;
            }
        }
        // While a fielder holds the ball nobody is sent, but the marks are still cleared.
        if (holder < 0) {
            fielders[best][11] |= 1;
            fielders[best][4] = tx;
            fielders[best][5] = ty;
        }
        trackFrame = frame;
    }

    static int dist(int[] f, int x, int y) {
        int dx = f[0] - x;
        int dy = f[1] - y;
        // The squares are taken in double so large distances do not overflow int; the root is
        // truncated, e.g. 300 and 400 give 500.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    // the scene for the next ball: the ball in the bowler's hand, the batsman in his stance, everyone back
    public static void resetDelivery() {
        // All 13 ball slots are cleared, including the held and bounce counters, then the ball is
        // put 1300 cm back and 200 cm up in 16.16.
        for (int i = 0; i < 13; i++) {
            ball[i] = 0;
        }
        ball[1] = -1300 << 16;
        ball[2] = 200 << 16;
        ballHit = false;
        stumpsHit = false;
        noBallCalled = false;
        reviewPending = false;
        reviewOut = false;
        wicketCounted = false;
        boundaryType = 0;
        ballRuns = 0;
        holder = -1;
        running = false;
        runOn = false;
        pitched = false;
        shotType = 0;
        swingDelay = 99;
        catcher = -1;
        replayStarted = 0;
        // The six trails are cleared only when ballsLeft is 6, so the paths of the over's earlier
        // balls are kept until the next over begins.
        if (ballsLeft == 6) {
            for (int i = 0; i < 6; i++) {
                trailLens[i] = 0;
            }
        }
        for (int i = 0; i < 20; i++) {
            batter[i] = 0;
        }
        batter[1] = 834;
        batter[6] = 20;
        batter[18] = 1;
        bowlerAnim[0] = 0;
        bowlerAnim[1] = -2600;
        bowlerAnim[4] = -1123;
        for (int i = 0; i < 10; i++) {
            keeper[i] = 0;
        }
        keeper[1] = 1300;
        DrawUtil.resetFielders();
        camera[0] = 868;
        camera[1] = 700;
    }

    // segment replayStep of the replay: that ball's path drawn again from its start; past the last ball the
    // camera is the player's (phase 6)
    public static void beginReplayStep() {
        trailLen = 0;
        ballPreview[4] = 1 << 16;
        // Once replayStep passes replayLast the phase becomes 6 rather than 0.
        replayPhase = replayStep > replayLast ? 6 : 0;
    }

    // the replay's title: the camera turned to its starting place
    public static void resumeReplay() {
        replayPhase = 0;
        replayYaw = 0;
        replayPitch = -24;
        viewDepth = 2400 << 10;
        trailLen = 0;
    }

    // action 4: fielder `actor` throws the ball to the end of shotZone (0 the keeper's, else the bowler's)
    // at shotStrength cm a frame
    public static void postEvent(int actor, int action) {
        // Every action other than 4, and any negative actor, is ignored.
        if (action != 4 || actor < 0) {
            return;
        }
        throwEnd = shotZone == 0 ? 1006 : -1006;
        int[] f = fielders[actor];
        // The distance from the fielder to the target point (0, throwEnd), at least 1.
        int d = max(dist(f, 0, throwEnd), 1);
        // The flight lasts d / shotStrength frames, at least 1, so shotStrength must not be 0. A
        // fielder at (300, 606) throwing to 1006 is 500 away; at 50 a frame that is 10 frames.
        int n = max(d / shotStrength, 1);
        ball[0] = f[0] << 16;
        ball[1] = f[1] << 16;
        ball[2] = 150 << 16;
        // The ground speeds cover the remaining x and y in n frames: for the example above -30 and
        // 40 cm a frame in 16.16.
        ball[3] = (-f[0] << 16) / n;
        ball[4] = ((throwEnd - f[1]) << 16) / n;
        // Starting 150 cm up, this vertical speed brings the ball back to about ground level after
        // n of stepBall's frames: the height after n frames is GRAVITY * n / 2 in 16.16.
        ball[5] = GRAVITY * n / 2 - (150 << 16) / n;
        // The ball is loose again and no longer counted as in the air since the bat.
        ball[9] = 0;
        ball[11] = 0;
        holder = -1;
    }

    // the 20 rows of both sides' players from /stats.bin: batterStats for the batting side, bowlerStats for
    // the fielding side; [0] timing / pace, [1] reach / accuracy, [2] power / swing, [3] hand (1 right)
    public static void initPlayers() {
        // /stats.bin has 7 bytes a player and 20 players a team: bytes 0..2 are batting values,
        // 3..5 bowling values and 6 the hand. Team 2's player 5 starts at (2 * 20 + 5) * 7 = 315.
        for (int p = 0; p < 20; p++) {
            int bat = (teams[battingTeam] * 20 + p) * 7;
            int bowl = (teams[1 - battingTeam] * 20 + p) * 7;
            for (int k = 0; k < 3; k++) {
                batterStats[p][k] = statsData[bat + k] & 0xFF;
                bowlerStats[p][k] = statsData[bowl + 3 + k] & 0xFF;
            }
            // The hand byte is kept signed, unlike the other six, which are read as 0..255.
            batterStats[p][3] = statsData[bat + 6];
            bowlerStats[p][3] = statsData[bowl + 6];
        }
    }

    public static void setFont(Object font) {
        // fontBank is set to -1 whenever the font changes, as runStep and drawSoftkeys also do.
        textEngine().font = (Actor) font;
        fontBank = -1;
    }

    // the more-games screen has taken this frame's keys
    public static void consumeKeys() {
        keys = 0;
        pressFlags = 0;
    }

    public static void prepareLaunch() {
        sound.stop();
    }

    public static String toUrl(String url) {
        return url.trim();
    }

    // a link without its scheme is a web link
    public static String buildRequest(String url) {
        return url.indexOf("://") < 0 ? "http://" + url : url;
    }

    // spaces are not sent as they are
    public static String wrapRequest(String url) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < url.length(); i++) {
            // Each space becomes %20; every other character is copied as it is.
            if (url.charAt(i) == ' ') {
                s.append("%20");
            } else {
                s.append(url.charAt(i));
            }
        }
        return s.toString();
    }

    // the phone opens the link; when it must close the game first, the game ends; a link it cannot open
    // gets the "not available" page
    public static void launch(String url) {
        MIDlet m = (MIDlet) appContext;
        try {
            // MIDP's platformRequest returns true when the MIDlet must exit before the phone can
            // handle the request, so the game ends itself then.
            if (m.platformRequest(url)) {
                m.notifyDestroyed();
            }
        } catch (Exception e) {
            // A request the phone rejects by throwing leaves the more-games screen in state 2 with
            // no left hint.
            moreGames.leftHint = null;
            moreGames.state = 2;
        }
    }

    // the batsman's stumps in the bowling view; hit, their bails fly off to bailSide
    public static void drawStumps(Dashboard g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0xF0E0B0);
        // Three stumps, at x -16, 0 and 16 cm: each is projected at its top (71 cm) and base (0)
        // and drawn one pixel wide between them.
        for (int x = -16; x <= 16; x += 16) {
            DrawUtil.projectBowlingView(x, 1006, 71);
            int top = screenPos[1];
            DrawUtil.projectBowlingView(x, 1006, 0);
            g.fillRect(screenPos[0], top, 1, screenPos[1] - top);
        }
        DrawUtil.projectBowlingView(0, 1006, 71);
        // The bail bar rises bailFrame squared / 4 pixels and moves as far sideways, right for
        // bailSide 2 and left otherwise: bailFrame 6 lifts it 9 pixels.
        int lift = stumpsHit ? bailFrame * bailFrame / 4 : 0;
        g.fillRect(screenPos[0] - 6 + (bailSide == 2 ? lift : -lift) * (stumpsHit ? 1 : 0), screenPos[1] - lift, 12, 1);
    }

    // a message box: the layout's panel
    public static void drawMessageBox(Dashboard g, int x, int y, int w, int h) {
        screen = g;
        // The full-screen clip is set before and again after the panel is drawn.
        g.setClip(0, 0, 240, 320);
        Dashboard.drawItem(PANEL, true, x, y, w, h, 0, 0);
        g.setClip(0, 0, 240, 320);
    }

    // the soft key bar: the labels that ResourceUtil.setSoftkeys chose
    public static void drawSoftkeys(Dashboard g, int a, int b, int c, int d) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        // The bar runs the whole width at the bottom, softkeyHeight pixels tall.
        g.fillRect(0, 320 - softkeyHeight, 240, softkeyHeight);
        // Palette 1 of the current font is used for both labels.
        TEXT_ENGINE.font.palette = 1;
        fontBank = -1;
        ResourceUtil.drawLabel(g, 2, 319, softLeft, 0, 36);
        ResourceUtil.drawLabel(g, 238, 319, softRight, 0, 40);
    }

    // ================= loading, menus and the way into a match =================

    // slots of the items of /layout (tools/gendata.py writes them)
    static final int PANEL = 0;
    /**
     * TEXT, NUMBER and TABLE are single items whose bytes are overwritten before each draw, so one
     * slot serves every text, number and table row drawn.
     */
    static final int TEXT = 128;
    static final int WRAP = 137;
    static final int NUMBER = 146;
    static final int TABLE = 156;
    static final int BAR = 177;
    static final int CARD = 191;
    public static int menuId;
    public static int menuTitle;
    public static int menuMessage;
    public static ImageUtil menuNote;
    public static int menuCount;
    /**
     * Each menu may have at most 24 entries; entry writes past menuCount without a check.
     */
    public static int[] menuEntries = new int[24];
    public static int[] menuValues = new int[24];
    // an entry's colour: 1 open, 3 locked, 4 won
    public static int[] menuColours = new int[24];
    public static boolean tutorialPending;
    /**
     * The keys held when the menu opened.
     */
    static int menuKeys;

    // line k of the menus' text channel (2)
    static int menuText(int k) {
        return TEXT_ENGINE.channelBase[0] + TEXT_ENGINE.channelBase[1] + k;
    }

    /**
     * Every entry starts with colour 1; openMenu changes it afterwards for level menus.
     */
    static void entry(int textId, int value) {
        menuColours[menuCount] = 1;
        menuEntries[menuCount] = textId;
        menuValues[menuCount++] = value;
    }

    // the loaders: set 2 before the first menu, 1 before the main menu, 3 before a match
    public static void runStep(int set, int step, int sub) {
        // Only steps 0, 1 and 3 do anything; other steps pass through.
        switch (step) {
            case 0:
                layoutSource = ResourceUtil.readFile("/layout");
                // The items start two bytes after the "IT" chunk found by findChunk; the end
                // offset is the little-endian 16-bit value at bytes 8 and 9.
                layoutStart = Dashboard.findChunk(layoutSource, 'I', 'T') + 2;
                layoutEnd = layoutSource[8] & 0xFF | (layoutSource[9] & 0xFF) << 8;
                layoutData = new byte[layoutEnd - layoutStart];
                Dashboard.copyLayout();
                // The chunk's little-endian length, less 2 and less the item bytes, is the size of
                // the font bank records after the items: a length of 1202 with 1080 item bytes
                // leaves 120, so 20 banks.
                int banks = (layoutSource[layoutStart - 4] & 0xFF | (layoutSource[layoutStart - 3] & 0xFF) << 8) - 2 - (layoutEnd - layoutStart);
                fonts = new Actor[banks / 6];
                // Each 6-byte record gives the bank's index, then face, style and size for
                // Font.getFont; the index must be below the bank count.
                for (int b = layoutEnd; b < layoutEnd + banks; b += 6) {
                    fonts[layoutSource[b]] = Actor.font(javax.microedition.lcdui.Font.getFont(layoutSource[b + 1], layoutSource[b + 2], layoutSource[b + 3]));
                }
                fontBank = -1;
                break;
            case 1:
                if (!ImageUtil.isLoaded(2)) {
                    ImageUtil.load(2);
                }
                break;
            case 3:
                // The default font is the bank named by the first record's index byte, at
                // layoutEnd.
                setFont(fonts[layoutSource[layoutEnd]]);
                softkeyHeight = Dashboard.lineHeight();
                if (set == 2) {
                    String forced = Dashboard.getAppProperty("Force-Locale");
                    // The "Force-Locale" property set to "menu" (in any case, with spaces trimmed)
                    // opens the language menu 16 first; otherwise menu 1 opens.
                    openMenu(forced != null && forced.toLowerCase().trim().equals("menu") ? 16 : 1);
                } else if (set == 1) {
                    menuCursor = 0;
                    openMenu(2);
                }
                break;
        }
    }

    // the last loading step of a match: a new match, the next innings (loadMode 1) or a saved match (2)
    public static void resetLevelState() {
        // the banner starts again from the score, a saved or a preset one too
        bannerStep = 0;
        DrawUtil.refreshScoreboard(true);
        // the player's aim starts at a good length, inside the ring's range 528..884
        pitchTarget[0] = 0;
        pitchTarget[1] = 688;
        // A saved match only rebuilds the players and the delivery and goes straight to state 41,
        // skipping the innings start.
        if (loadMode == 2) {
            initPlayers();
            resetDelivery();
            state = 41;
            return;
        }
        // A new innings starts at over 1 with six balls left.
        if (loadMode == 1) {
            currentOver = 1;
            ballsLeft = 6;
        }
        ResourceUtil.startInnings();
        resetDelivery();
        // Game modes 6 and up are the tutorials, TUTORIAL[gameMode - 6]; their bowler is the one
        // at the pool's first position.
        if (loadMode != 1) {
            frame = 0;
            if (gameMode >= 6) {
                tutorialStep = 0;
                bowler = teamOrder[1 - battingTeam][bowlerPool[0]];
                // The match state, 5 for batting or 7 for bowling, is set before the tutorial or
                // menu is shown; tutorialShow then sets state 4, the state in which togglePause
                // treats a menu as open.
                Dashboard.setState(playerRole == 0 ? 5 : 7);
                tutorialShow();
                return;
            }
            if (playerRole == 0) {
                DrawUtil.prepareBatting();
                Dashboard.setState(5);
                menuCursor = 0;
                openMenu(3);
            } else {
                ImageUtil.prepareBowling();
                // The computer's bowler is drawn from the pool positions bowlerPool[0] to
                // bowlerPool[1]; menuCursor -1 is then reset to 0 by openMenu.
                nextBowler = Dashboard.randomRange(bowlerPool[0], bowlerPool[1]);
                Dashboard.setState(7);
                menuCursor = -1;
                openMenu(4);
            }
            Dashboard.setState(4);
        }
    }

    public static void drawLoading(Dashboard g, int tick, int limit) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x3060C0);
        // The bar's width is 160 * tick / (limit + 2): tick 3 of limit 8 gives 48 pixels, and tick
        // 8 gives 128, so it never reaches the full 160; a negative tick draws nothing.
        g.fillRect(40, 200, 160 * max(tick, 0) / (limit + 2), 6);
        // The label waits until both the font and image set 2 are loaded.
        if (TEXT_ENGINE.font != null && ImageUtil.isLoaded(2)) {
            ResourceUtil.drawLabel(g, 120, 170, menuText(45), 0, 17);
        }
    }

    // a key still held from the last menu does not act in this one
    public static void openMenu(int id) {
        menuKeys = keys;
        menuId = id;
        menuCount = 0;
        menuMessage = -1;
        // Menus 14 and 19 keep menuNote, so a note set before opening them is shown; menu 19 sets
        // its own.
        if (id != 14 && id != 19) {
            menuNote = null;
        }
        // Each listed case picks its own title line; an id not listed keeps title = id.
        int title = id;
        switch (id) {
            case 0:
                title = 0;
                entry(menuText(1), 0);
                entry(menuText(2), 0);
                entry(menuText(3), 0);
                break;
            case 1:
                title = 4;
                entry(menuText(5), 0);
                entry(menuText(6), 0);
                break;
            case 2:
                title = 7;
                // When a saved match can be resumed, its entry (value 17) comes first.
                if (ResourceUtil.resumable() != 0) {
                    entry(menuText(58), 17);
                }
                for (int k = 8; k <= 15; k++) {
                    if (k != 15 || hasMoreGames) {
                        entry(menuText(k == 14 ? 2 : k == 15 ? 14 : k), k);
                    }
                }
                entry(menuText(15), 16);
                break;
            case 3:
                title = 16;
                for (int i = bowlerPool[3]; i <= bowlerPool[1]; i++) {
                    int p = teamOrder[1 - battingTeam][i];
                    entry(playerNameIds[teams[1 - battingTeam]] + p, p);
                }
                entry(menuText(55), -1);
                break;
            case 4:
                title = 17;
                menuMessage = playerNameIds[teams[1 - battingTeam]] + teamOrder[1 - battingTeam][nextBowler];
                entry(menuText(18), 0);
                break;
            case 5:
                title = 2;
                for (int k = 19; k <= 23; k++) {
                    entry(menuText(k), k);
                }
                break;
            case 6:
                title = 26;
                for (int k = 27; k <= 31; k++) {
                    entry(menuText(k), k);
                }
                break;
            case 7:
                title = 35;
                if (tossWinner == 0) {
                    menuMessage = menuText(36);
                    entry(menuText(37), 1);
                    entry(menuText(38), 0);
                } else {
                    menuMessage = menuText(39 + playerRole);
                    entry(menuText(18), playerRole);
                }
                break;
            case 10:
                title = 13;
                entry(menuText(41), 6);
                entry(menuText(42), 7);
                entry(menuText(43), 8);
                break;
            case 11:
            case 15:
                title = 54;
                if (id == 11) {
                    menuMessage = settings[15] + settings[16];
                }
                entry(menuText(53), 0);
                entry(menuText(3), 0);
                break;
            case 12:
                title = 55;
                entry(menuText(33), 0);
                entry(menuText(56), 1);
                entry(menuText(57), 2);
                break;
            case 14:
                title = 48;
                entry(menuText(18), 0);
                break;
            case 8:
            case 9:
                title = id == 8 ? 10 : 11;
                int[] won = id == 8 ? challengeStars : scenarioStars;
                int levels = id == 8 ? 18 : ResourceUtil.SCENARIOS.length;
                for (int i = 0; i < levels; i++) {
                    entry(menuText(id == 8 ? 62 : 84), i);
                    // Six level bits per int: level i is bit i % 6 of won[i / 6]. A won level gets
                    // colour 4; level 0, or one whose previous level is won, gets 1; the rest get
                    // 3. For level 7 the tests are won[1] bit 1, then won[1] bit 0. Entry index
                    // equals i because menuCount started at 0.
                    menuColours[i] = (won[i / 6] >> i % 6 & 1) != 0 ? 4 : i == 0 || (won[(i - 1) / 6] >> (i - 1) % 6 & 1) != 0 ? 1 : 3;
                }
                break;
            case 17:
                title = 9;
                menuMessage = ResourceUtil.cupStatus();
                entry(menuText(27), 0);
                entry(menuText(69), 0);
                break;
            case 18:
                title = 99;
                entry(menuText(18), 0);
                break;
            case 19:
                title = gameMode == 0 ? 10 : 11;
                menuNote = gameMode == 0 ? ResourceUtil.goals(challengeGoals, challengeMask) : ResourceUtil.goals(scenarioGoals, scenarioMask);
                entry(menuText(31), 0);
                break;
            case 13:
                title = 12;
                entry(menuText(41), 1);
                entry(menuText(42), 0);
                break;
            case 16:
                title = 22;
                // One entry per locale, its value the locale's index.
                for (int l = 0; l < TEXT_ENGINE.localeCount; l++) {
                    entry(menuText(46 + l), l);
                }
                break;
        }
        menuTitle = menuText(title);
        // The cursor is kept across reopening when it still falls on an entry, otherwise it goes
        // to the first.
        if (menuCursor < 0 || menuCursor >= menuCount) {
            menuCursor = 0;
        }
    }

    // the value shown right of an entry: a text id, or -1
    static int menuValue(int i) {
        switch (menuId) {
            case 5:
                switch (i) {
                    case 0:
                    case 1:
                    case 2:
                        return menuText(settings[i == 2 ? 4 : i + 1] == 0 ? 24 : 25);
                    case 3:
                        return menuText(46 + TEXT_ENGINE.currentLocale);
                }
                break;
            case 6:
                switch (i) {
                    case 0:
                    case 1:
                        // Team names are the text ids 16 + team, read without menuText.
                        return 16 + teams[i];
                    case 3:
                        return menuText(31 + difficulty);
                }
                break;
            case 17:
                return i == 0 ? 16 + (seasonActive ? seasonTeam : teams[0]) : -1;
        }
        return -1;
    }

    // the number shown right of an entry, or -1
    static int menuNumber(int i) {
        // Menu 6's entry 2 shows the overs; menus 8 and 9 number their levels from 1.
        return menuId == 6 && i == 2 ? totalOvers : menuId == 8 || menuId == 9 ? i + 1 : -1;
    }

    static void setText(int slot, int id, int bank, int colour) {
        // The id is stored as a big-endian 16-bit value, so ids above 65535 lose their high bits;
        // byte 6 is always cleared.
        layoutData[slot + 4] = (byte) (id >> 8);
        layoutData[slot + 5] = (byte) id;
        layoutData[slot + 6] = 0;
        layoutData[slot + 7] = (byte) bank;
        layoutData[slot + 8] = (byte) colour;
    }

    static void drawText(int id, int bank, int colour, int x, int y, int w, int align) {
        setText(TEXT, id, bank, colour);
        Dashboard.drawItem(TEXT, true, x, y, w, Dashboard.lineHeight(), align, 0);
    }

    // the open menu; over the match when drawLayer is 1
    public static void drawScene(Dashboard g) {
        screen = g;
        g.setClip(0, 0, 240, 320);
        // Only layer 0 paints the green background; drawLayer is set back to 0 on every draw, so
        // the overlay needs drawLayer set to 1 again for each frame.
        if (drawLayer == 0) {
            g.setColor(0x0A3A1A);
            g.fillRect(0, 0, 240, 320);
        }
        drawLayer = 0;
        setFont(fonts[layoutSource[layoutEnd]]);
        int lh = Dashboard.lineHeight() + 4;
        int[] note = null;
        if (menuNote != null) {
            note = ResourceUtil.wrapText(menuNote, 200);
        } else if (menuId == 18) {
            note = ResourceUtil.wrapText(menuNote = loadText(null, menuMessage, 0), 200);
            menuMessage = -1;
        }
        // Four extra rows for the cup group table of drawTable: its header and three teams.
        int rows = menuId == 17 && seasonActive ? 4 : 0;
        // a long menu shows the entries around the cursor
        int shown = DrawUtil.min(menuCount, (300 - softkeyHeight) / lh - 1);
        int first = max(0, DrawUtil.min(menuCursor - shown / 2, menuCount - shown));
        int lines = shown + 1 + (menuMessage >= 0 ? 1 : 0) + (note != null ? note[0] : 0) + rows;
        // Each line is lh tall, plus 16 pixels of margin.
        int h = lines * lh + 16;
        // the field-setting menu stands above its preview map (Dashboard.drawHud from y 144)
        int y = menuId == 12 ? 140 - h : (320 - softkeyHeight - h) / 2;
        Dashboard.drawItem(PANEL, true, 10, y, 220, h, 0, 0);
        y += 6;
        drawText(menuTitle, 1, 0, 16, y, 208, 2);
        y += lh;
        if (menuMessage >= 0) {
            drawText(menuMessage, 0, 1, 16, y, 208, 2);
            y += lh;
        }
        if (note != null) {
            g.setClip(0, 0, 240, 320);
            setFont(fonts[layoutSource[layoutEnd]]);
            TEXT_ENGINE.font.palette = 1;
            TEXT_ENGINE.target = g;
            for (int k = 1; k <= note[0]; k++) {
                ResourceUtil.drawLines(menuNote, note, k, 1, 120, y, 17);
                y += lh;
            }
        }
        if (rows > 0) {
            y = drawTable(g, y, lh);
        }
        for (int i = first; i < first + shown; i++) {
            if (i == menuCursor) {
                // The cursor bar is drawn first so the entry's text lies over it, and the selected
                // entry uses colour 0.
                Dashboard.drawItem(BAR, true, 14, y - 2, 212, lh, 0, 0);
            }
            int value = menuValue(i);
            int number = menuNumber(i);
            int colour = i == menuCursor ? 0 : menuColours[i];
            // An entry with neither a value nor a number is centred; otherwise it is left aligned
            // and the value or number is drawn right aligned in the same width.
            drawText(menuEntries[i], 0, colour, 20, y, 200, value < 0 && number < 0 ? 2 : 0);
            if (value >= 0) {
                drawText(value, 0, i == menuCursor ? 0 : 3, 20, y, 200, 1);
            } else if (number >= 0) {
                // The number is written into the NUMBER item's bytes from 6, and its colour into
                // byte 5, before it is drawn.
                ResourceUtil.writeInt(layoutData, NUMBER + 6, number);
                layoutData[NUMBER + 5] = (byte) colour;
                Dashboard.drawItem(NUMBER, true, 20, y, 200, lh, 1, 0);
            }
            y += lh;
        }
        if (menuId == 12) {
            Dashboard.drawHud(g, true);
        }
        setFont(fonts[layoutSource[layoutEnd]]);
        ResourceUtil.setSoftkeys(menuText(44), (ResourceUtil.BACK_MENUS >> menuId & 1) == 0 ? 7 : menuText(23));
        drawSoftkeys(g, 0, 0, 255, 1);
    }

    // a window of the layout (kind 20): its children drawn in its rectangle
    public static void drawLayoutWindow(Dashboard g, int id) {
        screen = g;
        // The window's x, y, w and h are little-endian 16-bit values at bytes 2..9.
        int x = layoutData[id + 2] & 0xFF | (layoutData[id + 3] & 0xFF) << 8;
        int y = layoutData[id + 4] & 0xFF | (layoutData[id + 5] & 0xFF) << 8;
        int w = layoutData[id + 6] & 0xFF | (layoutData[id + 7] & 0xFF) << 8;
        int h = layoutData[id + 8] & 0xFF | (layoutData[id + 9] & 0xFF) << 8;
        int slot = id + 11;
        // Byte 10 holds the child count and the children follow from byte 11, each stepped over by
        // itemSize; the count is read as a signed byte, so a value above 127 draws nothing.
        for (int i = layoutData[id + 10]; i > 0; i--) {
            // a box fills the window; text is centred in it
            Dashboard.drawItem(slot, true, x, y, w, h, (layoutData[slot] & 0xFF) == 5 ? 0 : 2, 0);
            slot += DrawUtil.itemSize(slot);
        }
    }

    // the pause menu; the time spent in it does not run the meter
    public static void togglePause() {
        long now = System.currentTimeMillis();
        // Leaving the pause menu adds its length to meterPaused: paused at 10000 ms and resumed at
        // 13500 adds 3500.
        if (state == 4) {
            state = prevState;
            meterPaused += now - meterElapsed;
        } else {
            // Opening it records the time and shows menu 0 from its first entry.
            meterElapsed = now;
            menuCursor = 0;
            openMenu(0);
            Dashboard.setState(4);
        }
    }

    // settings record 99: the language in use, sound, vibration, (unused), replays; 0 is on
    static void writeSettings() {
        // The locale is stored in slot 0 before writing.
        settings[0] = TEXT_ENGINE.currentLocale;
        byte[] data = new byte[5];
        for (int i = 0; i < 5; i++) {
            // Each value is cut to a byte, so it must lie in -128..127.
            data[i] = (byte) settings[i];
        }
        DrawUtil.writeRecord(99, data);
    }

    // a match of game mode `mode` with the teams, overs and roles already chosen
    static void startMatch(int mode) {
        gameMode = mode;
        ResourceUtil.newMatch();
        Dashboard.resetRound();
        // loadMode -1 makes resetLevelState set up a new match, not a next innings or a saved one.
        loadMode = -1;
        Dashboard.enterScreen(5);
    }

    // the player's cup group: its teams by name, then played, won and points through the layout's table item
    static int drawTable(Dashboard g, int y, int lh) {
        // Groups hold three teams each, so the player's team's index divided by 3 gives its group.
        int group = seasonTeams[seasonTeam] / 3;
        scoreboard = scoreboard == null ? new int[100] : scoreboard;
        scoreboard[70] = 0;
        // Kind 50 draws the header row; each team row below is drawn as kind 51 with its row
        // number k.
        layoutData[TABLE + 4] = 50;
        Dashboard.drawItem(TABLE, true, 96, y, 130, lh, 0, 0);
        for (int k = 0; k < 3; k++) {
            int team = cupGroups[group][k];
            // A team with a negative index reads row 0 of the season table.
            int[][] row = seasonTable[seasonTeams[team] < 0 ? 0 : seasonTeams[team]];
            y += lh;
            scoreboard[80 + k] = 1;
            scoreboard[10 + k] = row[0][0];
            // Won is half the points, so a win is worth 2: 6 points show 3 won.
            scoreboard[20 + k] = row[4][0] / 2;
            scoreboard[30 + k] = row[4][0];
            drawText(16 + team, 0, team == seasonTeam ? 0 : 1, 16, y, 90, 0);
            layoutData[TABLE + 4] = 51;
            ResourceUtil.writeInt(layoutData, TABLE + 5, k);
            Dashboard.drawItem(TABLE, true, 96, y, 130, lh, 0, 0);
        }
        return y + lh;
    }

    // the tutorials, [game mode - 6]: a step's text (-1: the bowler menu) and what ends it: 0 fire on the
    // text, 1 left or right, 2 up or down, 3 a stopped meter, 4 the ball's end, 5 a bowler chosen, 6 the ball
    // bowled, 7 a fielding meter stopped
    static final int[][] TUTORIAL = {
        {85, 0, 86, 1, 87, 2, 88, 0, 89, 0, 90, 3, 91, 4},
        {92, 0, -1, 5, 93, 6, 94, 3},
        {95, 0, 96, 7, 97, 4}};

    // the step's text over the match; after the last step, the end
    static void tutorialShow() {
        // Step s's text is t[2s] and the event it waits for is t[2s + 1].
        int[] t = TUTORIAL[gameMode - 6];
        menuCursor = 0;
        if (tutorialStep * 2 < t.length && t[tutorialStep * 2] < 0) {
            openMenu(3);
        } else {
            openMenu(18);
            menuMessage = tutorialStep * 2 < t.length ? menuText(t[tutorialStep * 2]) : menuText(98);
        }
        // State 4 is set only when the match is not already in it.
        if (state != 4) {
            Dashboard.setState(4);
        }
    }

    // fire on a step's text: the next text, or back to the match to do what the step asks
    public static void tutorialNext() {
        int[] t = TUTORIAL[gameMode - 6];
        // Past the last step, fire leaves the tutorial through screen 3.
        if (tutorialStep * 2 >= t.length) {
            Dashboard.enterScreen(3);
        } else if (t[tutorialStep * 2 + 1] == 0) {
            tutorialStep++;
            tutorialShow();
        } else {
            togglePause();
        }
    }

    // the player did `event`: the step that waits for it is done; its text shows at the next frame's start
    static void tutorial(int event) {
        // Event 0 never counts here, and only the event the current step waits for moves it on;
        // tutorialPending lets the next frame show the new step's text.
        if (event != 0 && gameMode >= 6 && tutorialStep * 2 < TUTORIAL[gameMode - 6].length && TUTORIAL[gameMode - 6][tutorialStep * 2 + 1] == event) {
            tutorialStep++;
            tutorialPending = true;
        }
    }
}
