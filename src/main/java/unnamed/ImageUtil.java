package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A text string of the game (its characters and style); the statics are the image, sound, text
 * channel and match helpers.
 */
public final class ImageUtil {
    public char[] chars;
    public int length;
    public int fontStyle;

    public ImageUtil(String s) {
        chars = s.toCharArray();
        length = chars.length;
    }

    public ImageUtil(char[] src, int len) {
        chars = new char[len];
        System.arraycopy(src, 0, chars, 0, len);
        length = len;
    }

    public char charAt(int i) {
        return chars[i];
    }

    public void setChar(int i, char c) {
        chars[i] = c;
    }

    // ---- images and sound ----

    public static Actor loadImage(String path) {
        try {
            byte[] png = GameEngine.loadResource(path);
            return new Actor(new ImageData(Image.createImage(png, 0, png.length)));
        } catch (Exception e) {
            return null;
        }
    }

    public static Actor createBuffer(int w, int h) {
        return new Actor(new ImageData(Image.createImage(w, h)));
    }

    public static int rgb(int r, int g, int b) {
        return r << 16 | g << 8 | b;
    }

    public static void playSound(int id, int mode) {
        if (GameEngine.sound != null) {
            GameEngine.sound.play(id, mode);
        }
    }

    // ---- text channels ----

    public static boolean isLoaded(int channel) {
        return GameEngine.textEngine().channelState[channel] != 0;
    }

    // channel c of locale l is /t{c}_{l}.txt: one string a line; it replaces the channels sharing its table
    public static void load(int channel) {
        FramesLike te = GameEngine.textEngine();
        int t = te.channelTable[channel];
        byte[] data = ResourceUtil.readFile("/t" + channel + "_" + te.currentLocale + ".txt");
        if (te.tableData[t] == null) {
            te.tableData[t] = new byte[te.tableMaxOffset[t] & 0xFFFF];
            te.tableIndex[t] = new short[te.tableSize[t]];
        }
        int n = 0;
        if (data != null) {
            System.arraycopy(data, 0, te.tableData[t], 0, data.length);
            for (int i = 0; i < data.length; i++) {
                if (data[i] == '\n') {
                    te.tableIndex[t][++n] = (short) (i + 1);
                }
            }
        }
        for (int c = 1; c < te.channelCount; c++) {
            if (te.channelTable[c] == t) {
                te.channelState[c] = 0;
            }
        }
        te.channelState[channel] = 1;
    }

    // ---- layout ----

    // the width of a grid cell: a box's own width, or a sprite's
    public static int cellWidth(int slot) {
        byte[] d = GameEngine.layoutData;
        return d[slot] == 5 ? d[slot + 2] & 0xFF : GameEngine.sprites[d[slot + 2] & 0xFF].width(0);
    }

    // a placeholder picture: `frames` frames of w x h side by side, in one flat colour
    public static Actor blank(int w, int h, int frames, int rgb) {
        Image img = Image.createImage(w * frames, h);
        javax.microedition.lcdui.Graphics g = img.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, w * frames, h);
        Actor a = new Actor(new ImageData(img));
        a.frameW = w;
        return a;
    }

    // ---- the match ----

    // a batsman's place in the batting side's lineup
    public static int playerSlot(int playerId) {
        int[] lineup = GameEngine.battingTeam == 0 ? GameEngine.homeLineup : GameEngine.awayLineup;
        int i = 10;
        while (i > 0 && lineup[i] != playerId) {
            i--;
        }
        return i;
    }

    public static void updateBall() {
        // TODO(match)
    }

    public static void setDelivery(int type) {
        // TODO(match)
    }

    public static void animateBowler() {
        // TODO(match)
    }

    public static void updateAiming() {
        // TODO(match)
    }

    public static void moveBall() {
        // TODO(match)
    }

    public static void checkCatch() {
        // TODO(match)
    }

    public static void updateFieldView() {
        // TODO(match)
    }

    public static void updateFielders() {
        // TODO(match)
    }

    public static void prepareBowling() {
        // TODO(match)
    }

    public static void stopMeter() {
        // TODO(match)
    }

    public static void lookAt(int x, int y, int z) {
        // TODO(view)
    }

    public static void drawBackground(Dashboard g) {
        // TODO(view)
    }

    public static void drawPortrait(Dashboard g, int playerId, int side) {
        // TODO(view)
    }

    public static void drawWorldLayer(Dashboard g, int[] mesh, int offX, int offY, int yaw, int pitch, int depth) {
        // TODO(view)
    }
}
