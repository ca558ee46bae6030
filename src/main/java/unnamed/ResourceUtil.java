package unnamed;

/** Static helpers: resources, the menus' keys, text drawing, the match's bookkeeping and its pictures. */
public final class ResourceUtil {
    public static byte[] readFile(String path) {
        return GameEngine.loadResource(path);
    }

    // a loading phase starts from nothing: the last screen's sprites and layout go
    public static void clearCache() {
        GameEngine.sprites = null;
        GameEngine.layoutSource = null;
        GameEngine.layoutData = null;
        System.gc();
    }

    public static int writeInt(byte[] data, int off, int value) {
        data[off] = (byte) (value >> 24);
        data[off + 1] = (byte) (value >> 16);
        data[off + 2] = (byte) (value >> 8);
        data[off + 3] = (byte) value;
        return off + 4;
    }

    // ---- menus ----

    public static void processKeys(int keyMask, boolean pauseEvent) {
        // TODO(menus): the first menu, then the logos
        if (GameEngine.screenId == 1) {
            Dashboard.enterScreen(2);
        }
    }

    public static void setSoftkeys(int left, int right) {
        GameEngine.softLeft = left;
        GameEngine.softRight = right;
    }

    // ---- text ----

    // lines first.. of a breakLines table, one under the other; VCENTER centres the block on y
    public static void drawLines(ImageUtil text, int[] breaks, int first, int count, int x, int y, int anchor) {
        int lh = Dashboard.sumPalette();
        if ((anchor & 2) != 0) {
            y -= count * lh >> 1;
            anchor = anchor & ~2 | 16;
        }
        for (int k = first; k < first + count && k <= breaks[0]; k++) {
            int end = breaks[k + 1];
            while (end > breaks[k] && text.charAt(end - 1) <= ' ') {
                end--;
            }
            DrawUtil.drawChars(text, breaks[k], end - breaks[k], x, y, anchor);
            y += lh;
        }
    }

    public static int[] wrapText(ImageUtil text, int maxWidth) {
        return DrawUtil.breakLines(text, text.length, null, maxWidth);
    }

    public static Object currentState() {
        return GameEngine.textEngine().fontInfo;
    }

    // the gap between lines of the current font
    public static int fontHeight() {
        return GameEngine.textEngine().fontInfo.header[2];
    }

    public static void drawLabel(Dashboard g, int x, int y, int group, int index, int anchor) {
        GameEngine.textEngine().target = g;
        DrawUtil.drawText(GameEngine.textBuffer = GameEngine.loadText(GameEngine.textBuffer, group, index), x, y, anchor);
    }

    public static int cellHeight(int slot) {
        // TODO(menus)
        return 1;
    }

    // ---- the match ----

    public static void endMatch() {
        // TODO(match)
    }

    public static void replaceBatsman(int end) {
        // TODO(match)
    }

    public static boolean saveMatch(boolean b) {
        // TODO(saves)
        return false;
    }

    public static void applySwing(int power) {
        // TODO(match)
    }

    public static void replayTick() {
        // TODO(view)
    }

    public static void presetScore(int team, int runs, int wickets) {
        // TODO(match)
    }

    public static void loadTeams(int which) {
        // TODO(match)
    }

    public static void drawOverlay(Dashboard g) {
        // TODO(view)
    }

    public static void drawEffects(Dashboard g) {
        // TODO(view)
    }

    public static void drawBanner(Dashboard g) {
        // TODO(view)
    }
}
