/*
 * Runs a game's per-tick logic and its drawing from static GameEngine state, switching on
 * GameEngine.screenId between staged loaders, key-driven menu screens, a logo sequence, the
 * playing view, a game catalogue, a splash and one-time start-up. Key callbacks only record bit
 * masks in GameEngine; update turns them into one key mask, acts on it for the current screen and
 * clears the masks, and render then draws whatever screen and state that tick left. render returns
 * at once until the start-up branch of update, reached through requestFrame, has set
 * GameEngine.initialized. The array-taking constructor fills the mesh and trail buffers that the
 * replay drawing in render reads, and because the class has no fields, every instance shares the
 * same state.
 */
package unnamed;

/**
 * Has no fields of its own; every method reads and writes GameEngine statics, so key and pause
 * callbacks mostly leave flags that the next update call acts on.
 */
public final class GameCanvas implements GameEventListener {
    /**
     * Allocates nothing: the mesh and trail buffers stay as they already are in GameEngine, and
     * the replay drawing in render reads them.
     */
    public GameCanvas() {}

    // Builds the wireframe meshes used by the 3D view: header offsets at [0..3], then counts, vertices, edges and colours.
    public GameCanvas(int[] angleTable) {
        // Six trail slots match the six entries of trailColours in render and the six rows of
        // releasePoints and pitchPoints; each slot has room for 151 points at three ints each, the
        // layout of the crease arrays handed to the same Dashboard.drawPerspective call.
        GameEngine.trails = new int[6][453];
        // Stored length for each trail slot, paired index for index with trails when render
        // redraws finished trails.
        GameEngine.trailLens = new int[6];
        GameEngine.projected = new int[450];
        GameEngine.meshPoints = new int[450];
        (GameEngine.pitchMesh = new int[28])[0] = 4;
        GameEngine.pitchMesh[1] = 6;
        GameEngine.pitchMesh[2] = 18;
        GameEngine.pitchMesh[3] = 26;
        // Four vertices and two faces.
        GameEngine.pitchMesh[GameEngine.pitchMesh[0]] = 4;
        GameEngine.pitchMesh[GameEngine.pitchMesh[0] + 1] = 2;
        // The four corners lie on z = 0 at x = ±39 and y = ±282, a 78 by 564 rectangle in the same
        // units as the crease lines drawn in render.
        GameEngine.pitchMesh[GameEngine.pitchMesh[1]] = -39;
        GameEngine.pitchMesh[GameEngine.pitchMesh[1] + 1] = 282;
        GameEngine.pitchMesh[GameEngine.pitchMesh[1] + 2] = 0;
        GameEngine.pitchMesh[GameEngine.pitchMesh[1] + 3] = 39;
        GameEngine.pitchMesh[GameEngine.pitchMesh[1] + 3 + 1] = 282;
        GameEngine.pitchMesh[GameEngine.pitchMesh[1] + 3 + 2] = 0;
        GameEngine.pitchMesh[GameEngine.pitchMesh[1] + 6] = 39;
        GameEngine.pitchMesh[GameEngine.pitchMesh[1] + 6 + 1] = -282;
        GameEngine.pitchMesh[GameEngine.pitchMesh[1] + 6 + 2] = 0;
        GameEngine.pitchMesh[GameEngine.pitchMesh[1] + 9] = -39;
        GameEngine.pitchMesh[GameEngine.pitchMesh[1] + 9 + 1] = -282;
        GameEngine.pitchMesh[GameEngine.pitchMesh[1] + 9 + 2] = 0;
        // Each face record is a leading 0 followed by three vertex offsets, each a vertex index
        // times three: 6, 3, 0 names vertices 2, 1 and 0, and the next record names 3, 2 and 0, so
        // the two triangles share the diagonal from vertex 0 to vertex 2 and together cover the
        // rectangle.
        GameEngine.pitchMesh[GameEngine.pitchMesh[2]] = 0;
        GameEngine.pitchMesh[GameEngine.pitchMesh[2] + 1] = 6;
        GameEngine.pitchMesh[GameEngine.pitchMesh[2] + 2] = 3;
        GameEngine.pitchMesh[GameEngine.pitchMesh[2] + 3] = 0;
        GameEngine.pitchMesh[GameEngine.pitchMesh[2] + 4] = 0;
        GameEngine.pitchMesh[GameEngine.pitchMesh[2] + 4 + 1] = 9;
        GameEngine.pitchMesh[GameEngine.pitchMesh[2] + 4 + 2] = 6;
        GameEngine.pitchMesh[GameEngine.pitchMesh[2] + 4 + 3] = 0;
        // One colour per face, in face order; both triangles get the same value so the quad is
        // filled as one flat area.
        GameEngine.pitchMesh[GameEngine.pitchMesh[3]] = -4411260;
        GameEngine.pitchMesh[GameEngine.pitchMesh[3] + 1] = -4411260;
        (GameEngine.grassMesh = new int[66])[0] = 4;
        GameEngine.grassMesh[1] = 6;
        GameEngine.grassMesh[2] = 36;
        GameEngine.grassMesh[3] = 60;
        GameEngine.grassMesh[GameEngine.grassMesh[0]] = 10;
        GameEngine.grassMesh[GameEngine.grassMesh[0] + 1] = 6;
        // The first four vertices repeat the pitch outline except that their y = 251 edge sits
        // short of 282; the other six reach out to x = ±312 and to y = 564.
        GameEngine.grassMesh[GameEngine.grassMesh[1]] = -39;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 1] = 251;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 2] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 3] = 39;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 3 + 1] = 251;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 3 + 2] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 6] = 39;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 6 + 1] = -282;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 6 + 2] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 9] = -39;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 9 + 1] = -282;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 9 + 2] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 12] = 312;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 12 + 1] = 251;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 12 + 2] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 15] = 312;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 15 + 1] = -282;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 15 + 2] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 18] = -312;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 18 + 1] = 251;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 18 + 2] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 21] = -312;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 21 + 1] = -282;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 21 + 2] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 24] = -312;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 24 + 1] = 564;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 24 + 2] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 27] = 312;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 27 + 1] = 564;
        GameEngine.grassMesh[GameEngine.grassMesh[1] + 27 + 2] = 0;
        // The faces pair into three quads around that outline: vertices 5, 4, 1 with 2, 5, 1 fill
        // x 39 to 312, vertices 3, 0, 6 with 7, 3, 6 fill x −312 to −39, and 6, 4, 9 with 9, 8, 6
        // join the full width from y 251 to 564.
        GameEngine.grassMesh[GameEngine.grassMesh[2]] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 1] = 15;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 2] = 12;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 3] = 3;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 4] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 4 + 1] = 6;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 4 + 2] = 15;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 4 + 3] = 3;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 8] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 8 + 1] = 9;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 8 + 2] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 8 + 3] = 18;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 12] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 12 + 1] = 21;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 12 + 2] = 9;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 12 + 3] = 18;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 16] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 16 + 1] = 27;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 16 + 2] = 24;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 16 + 3] = 18;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 20] = 0;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 20 + 1] = 18;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 20 + 2] = 12;
        GameEngine.grassMesh[GameEngine.grassMesh[2] + 20 + 3] = 27;
        // The four side triangles share one colour value and the two far triangles another.
        GameEngine.grassMesh[GameEngine.grassMesh[3]] = -8087744;
        GameEngine.grassMesh[GameEngine.grassMesh[3] + 1] = -8087744;
        GameEngine.grassMesh[GameEngine.grassMesh[3] + 2] = -8087744;
        GameEngine.grassMesh[GameEngine.grassMesh[3] + 3] = -8087744;
        GameEngine.grassMesh[GameEngine.grassMesh[3] + 4] = -9932482;
        GameEngine.grassMesh[GameEngine.grassMesh[3] + 5] = -9932482;
        (GameEngine.lbwMesh = new int[28])[0] = 4;
        GameEngine.lbwMesh[1] = 6;
        GameEngine.lbwMesh[2] = 18;
        GameEngine.lbwMesh[3] = 26;
        GameEngine.lbwMesh[GameEngine.lbwMesh[0]] = 4;
        GameEngine.lbwMesh[GameEngine.lbwMesh[0] + 1] = 2;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1]] = -3;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1] + 1] = 282;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1] + 2] = 0;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1] + 3] = 3;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1] + 3 + 1] = 282;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1] + 3 + 2] = 0;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1] + 6] = 3;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1] + 6 + 1] = -282;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1] + 6 + 2] = 0;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1] + 9] = -3;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1] + 9 + 1] = -282;
        GameEngine.lbwMesh[GameEngine.lbwMesh[1] + 9 + 2] = 0;
        GameEngine.lbwMesh[GameEngine.lbwMesh[2]] = 0;
        GameEngine.lbwMesh[GameEngine.lbwMesh[2] + 1] = 6;
        GameEngine.lbwMesh[GameEngine.lbwMesh[2] + 2] = 3;
        GameEngine.lbwMesh[GameEngine.lbwMesh[2] + 3] = 0;
        GameEngine.lbwMesh[GameEngine.lbwMesh[2] + 4] = 0;
        GameEngine.lbwMesh[GameEngine.lbwMesh[2] + 4 + 1] = 9;
        GameEngine.lbwMesh[GameEngine.lbwMesh[2] + 4 + 2] = 6;
        GameEngine.lbwMesh[GameEngine.lbwMesh[2] + 4 + 3] = 0;
        GameEngine.lbwMesh[GameEngine.lbwMesh[3]] = 1727987712;
        GameEngine.lbwMesh[GameEngine.lbwMesh[3] + 1] = 1727987712;
        (GameEngine.stumpMesh = new int[80])[0] = 4;
        GameEngine.stumpMesh[1] = 6;
        GameEngine.stumpMesh[2] = 30;
        GameEngine.stumpMesh[3] = 70;
        GameEngine.stumpMesh[GameEngine.stumpMesh[0]] = 8;
        GameEngine.stumpMesh[GameEngine.stumpMesh[0] + 1] = 10;
        // Vertices 0 to 3 form a square at z = 19 and vertices 4 to 7 repeat it at z = 0, each
        // spanning x and y from −1 to 0, so the solid is a one-by-one column 19 units tall; render
        // places copies of it at x −3, 0 and 3.
        GameEngine.stumpMesh[GameEngine.stumpMesh[1]] = -1;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 1] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 2] = 19;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 3] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 3 + 1] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 3 + 2] = 19;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 6] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 6 + 1] = -1;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 6 + 2] = 19;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 9] = -1;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 9 + 1] = -1;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 9 + 2] = 19;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 12] = -1;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 12 + 1] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 12 + 2] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 15] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 15 + 1] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 15 + 2] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 18] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 18 + 1] = -1;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 18 + 2] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 21] = -1;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 21 + 1] = -1;
        GameEngine.stumpMesh[GameEngine.stumpMesh[1] + 21 + 2] = 0;
        // The first two faces close the top with vertices 2, 1, 0 and 3, 2, 0; the next eight pair
        // up into the four sides, for example 0, 1, 5 with 0, 5, 4. No face covers the bottom.
        GameEngine.stumpMesh[GameEngine.stumpMesh[2]] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 1] = 6;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 2] = 3;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 3] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 4] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 4 + 1] = 9;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 4 + 2] = 6;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 4 + 3] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 8] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 8 + 1] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 8 + 2] = 3;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 8 + 3] = 15;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 12] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 12 + 1] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 12 + 2] = 15;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 12 + 3] = 12;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 16] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 16 + 1] = 3;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 16 + 2] = 6;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 16 + 3] = 18;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 20] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 20 + 1] = 3;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 20 + 2] = 18;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 20 + 3] = 15;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 24] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 24 + 1] = 6;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 24 + 2] = 9;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 24 + 3] = 21;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 28] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 28 + 1] = 6;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 28 + 2] = 21;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 28 + 3] = 18;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 32] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 32 + 1] = 9;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 32 + 2] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 32 + 3] = 12;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 36] = 0;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 36 + 1] = 9;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 36 + 2] = 12;
        GameEngine.stumpMesh[GameEngine.stumpMesh[2] + 36 + 3] = 21;
        // All ten faces get the same colour value.
        GameEngine.stumpMesh[GameEngine.stumpMesh[3]] = -16777216;
        GameEngine.stumpMesh[GameEngine.stumpMesh[3] + 1] = -16777216;
        GameEngine.stumpMesh[GameEngine.stumpMesh[3] + 2] = -16777216;
        GameEngine.stumpMesh[GameEngine.stumpMesh[3] + 3] = -16777216;
        GameEngine.stumpMesh[GameEngine.stumpMesh[3] + 4] = -16777216;
        GameEngine.stumpMesh[GameEngine.stumpMesh[3] + 5] = -16777216;
        GameEngine.stumpMesh[GameEngine.stumpMesh[3] + 6] = -16777216;
        GameEngine.stumpMesh[GameEngine.stumpMesh[3] + 7] = -16777216;
        GameEngine.stumpMesh[GameEngine.stumpMesh[3] + 8] = -16777216;
        GameEngine.stumpMesh[GameEngine.stumpMesh[3] + 9] = -16777216;
        // The passed table serves as the sine lookup for now; the start-up branch of update later
        // replaces GameEngine.sineTable with one built from /sin.bin.
        GameEngine.sineTable = angleTable;
        // Replay counters start at zero, so render's replay branch first shows the pitchPoints
        // dots rather than trails.
        GameEngine.replayLast = 0;
        // Two ints per row, six rows, in the same six-slot scheme as trails; render reads
        // pitchPoints rows 0 up to lastPitchPoint.
        GameEngine.releasePoints = new int[6][2];
        GameEngine.pitchPoints = new int[6][2];
        GameEngine.replayStarted = 0;
    }

    public final void requestFrame() {
        // Switches to screen 10, whose update branch performs start-up and sets
        // GameEngine.initialized; until that has run, render draws nothing.
        Dashboard.enterScreen(10);
    }

    /**
     * Advances one tick for the current screen: key input is reduced to one mask, screen-specific
     * work runs, and pauseRequest is cleared only if the tick completes. Any exception is printed
     * and swallowed, which also leaves pauseRequest set for the next tick because the clear sits
     * inside the try.
     */
    public final void update(long now) {
        try {
            int keyMask;
            // keys holds the mapped flags of the latest press and keyReleased zeroes it, so a
            // press and release that both fall between two ticks survive only as bits present in
            // both pressFlags and releaseFlags; that intersection is mapped instead so a quick tap
            // is not lost.
            if ((keyMask = GameEngine.keys) == 0) {
                keyMask = GameEngine.mapKeyFlags(GameEngine.pressFlags & GameEngine.releaseFlags);
            }

            // Clearing both masks here hands each recorded tap to a single tick.
            GameEngine.releaseFlags = 0;
            GameEngine.pressFlags = 0;

            // Screens 0, 3 and 5 are staged loaders; 1, 4 and 7 pass keys to
            // ResourceUtil.processKeys; 2 shows logos; 6 is the playing view; 8 is the catalogue;
            // 9 is a splash; 10 is one-time start-up.
            switch (GameEngine.screenId) {
                case 0:
                case 3:
                case 5:
                    // Only a tick that moves loadStep from −1 to 0 runs this cleanup, which drops
                    // the resource cache, the catalogue state and Dashboard resources before any
                    // loading work and clears busy.
                    if (++GameEngine.loadStep == 0) {
                        ResourceUtil.clearCache();
                        GameEngine.moreGames = null;
                        Dashboard.releaseResources();
                        GameEngine.busy = 0;
                    }
                    // Setting busy between ticks parks the counter at −1, so the next tick reruns
                    // the cleanup, which clears busy, and loading starts over from step 0.
                    if (GameEngine.busy != 0) {
                        GameEngine.loadStep = -1;
                    } else if (GameEngine.loadStep == GameEngine.loadSteps + 2) {
                        GameEngine.loadMode = -1;
                        Dashboard.enterScreen(GameEngine.loadedScreen);
                        // Only a switch to screen 4 keeps sessionOpen; any other target closes it.
                        if (GameEngine.loadedScreen != 4) {
                            GameEngine.sessionOpen = false;
                        }
                    } else if (GameEngine.loadStep >= 0 && GameEngine.loadStep < GameEngine.loadSteps) {
                        // Work is grouped four steps at a time: loadStep >> 2 picks the group and
                        // loadStep & 3 the sub-step, so step 6 is group 1, sub-step 2. Group 0
                        // runs on all three loader screens, group 1 only on screen 5, and higher
                        // groups do nothing.
                        switch (GameEngine.loadStep >> 2) {
                            case 0:
                                switch (GameEngine.screenId) {
                                    case 0:
                                        GameEngine.runStep(GameEngine.loadSet, GameEngine.loadStep & 3, GameEngine.loadMode);
                                        break;
                                    case 3: {
                                        // Screen 3 runs the same step and then builds a fresh
                                        // catalogue state, on each of the four sub-steps of the
                                        // group.
                                        GameEngine.runStep(GameEngine.loadSet, GameEngine.loadStep & 3, GameEngine.loadMode);
                                        GameEngine.moreGames = new ScreenState();
                                        // A 16-bit little-endian offset from bytes 8 and 9 of
                                        // layoutSource: bytes 0x10 and 0x02 give 0x0210, which is
                                        // 528. The unsigned byte found at that offset selects the
                                        // GameEngine.fonts entry the catalogue uses.
                                        GameEngine.layoutEnd = GameEngine.layoutSource[8] & 0xff | (GameEngine.layoutSource[9] & 0xff) << 8;
                                        Object[] screenFonts = new Object[5];
                                        // Slots 0, 1, 3 and 4 share the font derived with
                                        // fontStyle; slot 2 is derived with style 0, and render's
                                        // list view switches to it for the highlighted row.
                                        screenFonts[0] = GameEngine.fonts[GameEngine.layoutSource[GameEngine.layoutEnd] & 0xff].derive(GameEngine.fontStyle);
                                        screenFonts[1] = screenFonts[0];
                                        screenFonts[2] = GameEngine.fonts[GameEngine.layoutSource[GameEngine.layoutEnd] & 0xff].derive(0);
                                        screenFonts[3] = screenFonts[0];
                                        screenFonts[4] = screenFonts[0];
                                        GameEngine.moreGames.fonts = screenFonts;
                                        // The catalogue font is made current only long enough to
                                        // measure its line height minus leading, which render uses
                                        // as the text indent for rows without an image; the
                                        // previous font is then restored.
                                        Object previous = ResourceUtil.currentFont();
                                        GameEngine.setFont(screenFonts[0]);
                                        GameEngine.moreGames.textIndent = Dashboard.lineHeight() - ResourceUtil.leading();
                                        GameEngine.setFont(previous);

                                        // The state is loaded from the /moregames resource; if
                                        // that leaves items null, or a hidden key sequence has set
                                        // forceReload, init builds it afresh.
                                        GameEngine.moreGames.load(ResourceUtil.readFile("/moregames"));

                                        if (GameEngine.moreGames.items == null || DrawUtil.forceReload) {
                                            GameEngine.moreGames.init();
                                        }

                                        // Any catalogue type other than 0 marks the catalogue as
                                        // available.
                                        GameEngine.hasMoreGames = (GameEngine.moreGames.catalogueType != 0);
                                        // softkeyHeight is measured only on sub-step 3, with
                                        // whichever font is current after the restore above.
                                        if ((GameEngine.loadStep & 3) == 3) {
                                            GameEngine.softkeyHeight = Dashboard.lineHeight();
                                        }
                                        break;
                                    }
                                    case 5:
                                        GameEngine.runStep(GameEngine.loadSet, GameEngine.loadStep & 3, GameEngine.loadMode);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                switch (GameEngine.screenId) {
                                    case 5:
                                        // Screen 5 loads four parts through DrawUtil.loadPart
                                        // during group 1 and resets level state once sub-step 3,
                                        // the fourth part, has run.
                                        DrawUtil.loadPart(GameEngine.loadStep & 3);
                                        if ((GameEngine.loadStep & 3) == 3) {
                                            GameEngine.resetLevelState();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1:
                case 4:
                case 7:
                    // pauseRequest passes along the flag that pause or resume raised since the
                    // last tick; it is cleared when this tick ends.
                    ResourceUtil.processKeys(keyMask, GameEngine.pauseRequest);
                    DrawUtil.repaint();
                    break;
                case 2: {
                    // Stays −1 unless the logo sequence has run out, in which case the switch to
                    // screen 3 happens only after logoTime is reset.
                    int targetState = -1;
                    // Both times are truncated to int before subtracting, so the two's-complement
                    // difference stays correct across a wrap of the low 32 bits as long as the
                    // real gap fits in an int.
                    int elapsed = (int) now - GameEngine.logoTime;
                    // A negative logoIndex marks the first tick on this screen: the cache is
                    // cleared and, through the condition below, the first logo loads without
                    // waiting.
                    if (GameEngine.logoIndex < 0) {
                        ResourceUtil.clearCache();
                    }

                    // A logo stays until elapsed exceeds 3000 in now's units. logoIndex steps −1,
                    // 0, 1, 2, loading /logo0.png and /logo1.png and leaving for screen 3 at 2;
                    // logo is nulled first, so during that last step render shows only the
                    // background fill.
                    if (elapsed > 3000 || GameEngine.logoIndex < 0) {
                        GameEngine.logoIndex++;
                        GameEngine.logo = null;
                        if (GameEngine.logoIndex >= 2) {
                            targetState = 3;
                        } else {
                            GameEngine.logo = ImageUtil.loadImage("/logo" + GameEngine.logoIndex + ".png");
                            if (GameEngine.logoIndex == 0) {
                                GameEngine.firstLogo = GameEngine.logo;
                            }
                        }

                        // logoTime restarts whenever the index advances, so each logo's 3000 is
                        // counted from its own load.
                        GameEngine.logoTime = (int) now;
                    }

                    if (targetState >= 0) {
                        Dashboard.enterScreen(3);
                    }
                    break;
                }
                case 6:
                    // In state 4 the playing view takes keys like a menu screen, through
                    // ResourceUtil.processKeys; every other state advances through Dashboard.tick.
                    if (GameEngine.state == 4) {
                        ResourceUtil.processKeys(keyMask, GameEngine.pauseRequest);
                        DrawUtil.repaint();
                    } else {
                        Dashboard.tick(GameEngine.pauseRequest);
                    }
                    break;
                case 8:
                    // inputMask, filled by keyPressed while the catalogue is visible, is read per
                    // catalogue state and cleared at the end of this branch.
                    if (GameEngine.moreGames.visible) {
                        DrawUtil moreGames = GameEngine.moreGames;
                        // State 0 browses items, state 1 shows labels[4] and launches targetUrl on
                        // the 0x20 key, state 2 shows a message, and state 3 lists sub-entries of
                        // one item.
                        switch (moreGames.state) {
                            case 0:
                                // Previous-item keys wrap from the first item to the last: with
                                // three items, cursor 0 becomes 2.
                                if ((moreGames.inputMask & 0x804) != 0) {
                                    moreGames.cursor--;
                                    if (moreGames.cursor < 0) {
                                        moreGames.cursor = moreGames.items.length - 1;
                                    }
                                    moreGames.select(moreGames.cursor);
                                    break;
                                }
                                if ((moreGames.inputMask & 0x2008) != 0) {
                                    // Next-item keys wrap with a modulo: with three items, cursor
                                    // 2 becomes 0.
                                    moreGames.cursor++;
                                    moreGames.cursor %= moreGames.items.length;
                                    moreGames.select(moreGames.cursor);
                                    break;
                                }
                                // When both options are shown, a 0x201 or 0x8002 key skips this
                                // block and toggles selectMode at the bottom of the case;
                                // otherwise those keys are ignored and the close and select keys
                                // are checked.
                                if ((moreGames.inputMask & 0x201) == 0 && (moreGames.inputMask & 0x8002) == 0 || !moreGames.leftOpt || !moreGames.rightOpt) {
                                    if ((moreGames.inputMask & 0x80040) != 0) {
                                        // Clearing visible makes the next tick on this screen load
                                        // image set 2 if needed and return to screen 4.
                                        moreGames.visible = false;
                                        moreGames.close();
                                        break;
                                    }
                                    if ((moreGames.inputMask & 0x1030) != 0) {
                                        // selectMode 0, the left option, opens the item's own URL;
                                        // prevState records the current state for a later back key
                                        // to restore.
                                        if (moreGames.selectMode == 0) {
                                            moreGames.targetUrl = moreGames.itemUrls[moreGames.cursor];
                                            moreGames.prevState = moreGames.state;
                                            moreGames.openTarget();
                                            break;
                                        }
                                        if (moreGames.selectMode == 1) {
                                            // Catalogue type 1 never opens a buy URL and type 3
                                            // opens one only when it is non-null and non-empty;
                                            // any other type opens buyUrls[cursor] as stored. When
                                            // no URL is opened, state 2 shows a message with only
                                            // the right hint.
                                            if (moreGames.catalogueType != 1 && (moreGames.catalogueType != 3 || moreGames.buyUrls[moreGames.cursor] != null
                                                    && moreGames.buyUrls[moreGames.cursor].compareTo("") != 0)) {
                                                moreGames.targetUrl = moreGames.buyUrls[moreGames.cursor];
                                                moreGames.prevState = moreGames.state;
                                                moreGames.openTarget();
                                                break;
                                            }
                                            moreGames.leftHint = null;
                                            moreGames.rightHint = moreGames.labels[6];
                                            moreGames.prevState = moreGames.state;
                                            moreGames.state = 2;
                                        }
                                    }
                                    break;
                                }
                                // Reached only through the toggle path, where a 0x201 or 0x8002
                                // key flips selectMode between 0 and 1.
                                if (moreGames.selectMode == 1) {
                                    moreGames.selectMode = 0;
                                    break;
                                }
                                moreGames.selectMode = 1;
                                break;
                            case 1:
                                // Back restores both hints from labels 5 and 6 and returns to the
                                // state saved in prevState.
                                if ((moreGames.inputMask & 0x80040) != 0) {
                                    moreGames.leftHint = moreGames.labels[5];
                                    moreGames.rightHint = moreGames.labels[6];
                                    moreGames.state = moreGames.prevState;
                                    break;
                                }
                                if ((moreGames.inputMask & 0x20) != 0) {
                                    // Only the 0x20 bit launches here; the 0x10 and 0x1000 bits
                                    // that select in other states do nothing in this one. The
                                    // resolved URL is copied into a new String before the request
                                    // chain is built.
                                    String url = moreGames.resolveUrl(moreGames.targetUrl);
                                    GameEngine.prepareLaunch();
                                    GameEngine.launch(GameEngine.wrapRequest(GameEngine.buildRequest(GameEngine.toUrl(new String(url)))));
                                }
                                break;
                            case 2:
                                if ((moreGames.inputMask & 0x80040) != 0) {
                                    moreGames.leftHint = moreGames.labels[5];
                                    moreGames.rightHint = moreGames.labels[6];
                                    moreGames.state = moreGames.prevState;
                                }
                                break;
                            case 3:
                                // Unlike state 0, item navigation here first checks that the item
                                // list is non-empty; select then moves to the other item's
                                // sub-list.
                                if ((moreGames.inputMask & 0x804) != 0 && moreGames.items.length > 0) {
                                    moreGames.cursor--;
                                    if (moreGames.cursor < 0) {
                                        moreGames.cursor = moreGames.items.length - 1;
                                    }
                                    moreGames.select(moreGames.cursor);
                                } else if ((moreGames.inputMask & 0x2008) != 0 && moreGames.items.length > 0) {
                                    moreGames.cursor++;
                                    moreGames.cursor %= moreGames.items.length;
                                    moreGames.select(moreGames.cursor);
                                } else if ((moreGames.inputMask & 0x80040) != 0) {
                                    moreGames.visible = false;
                                    moreGames.close();
                                } else if ((moreGames.inputMask & 0x201) != 0) {
                                    // 0x201 and 0x8002 move within the sub-list, wrapping at both
                                    // ends, and zero scrollTimer so the newly highlighted label's
                                    // marquee starts from its left edge.
                                    moreGames.subCursor--;
                                    moreGames.scrollTimer = 0;
                                    if (moreGames.subCursor < 0) {
                                        moreGames.subCursor = moreGames.subCount - 1;
                                    }
                                    moreGames.refreshSub();
                                } else if ((moreGames.inputMask & 0x8002) != 0) {
                                    moreGames.subCursor++;
                                    moreGames.subCursor %= moreGames.subCount;
                                    moreGames.scrollTimer = 0;
                                    moreGames.refreshSub();
                                } else if ((moreGames.inputMask & 0x1030) != 0) {
                                    String url = null;
                                    // Only catalogue types 2 and 3 look up a buy URL, from the
                                    // property MG_BUYURI_ plus the product id for the current item
                                    // (its sign bit masked off) and sub-entry. Without a URL, type
                                    // 2 ignores the key and other types show the message state.
                                    if (moreGames.catalogueType == 2 || moreGames.catalogueType == 3) {
                                        url = DrawUtil.getProperty("MG_BUYURI_"
                                                + moreGames.productIds[moreGames.items[moreGames.cursor] & 0x7fffffff][moreGames.subCursor]);
                                    }
                                    if (url == null) {
                                        if (moreGames.catalogueType == 2) {
                                            break;
                                        }
                                        moreGames.leftHint = null;
                                        moreGames.rightHint = moreGames.labels[6];
                                        moreGames.prevState = moreGames.state;
                                        moreGames.state = 2;
                                    } else {
                                        moreGames.targetUrl = url;
                                        moreGames.prevState = moreGames.state;
                                        moreGames.openTarget();
                                    }
                                }
                                // keep the cursor inside the visible window
                                if (moreGames.subCursor < moreGames.scroll) {
                                    moreGames.scroll = moreGames.subCursor;
                                    moreGames.scrollTimer = 0;
                                }
                                // Example with viewCount 4 and scroll 0: moving subCursor to 5
                                // sets scroll to 5 − 4 + 1 = 2, showing rows 2 to 5; wrapping back
                                // to 0 trips the first check and returns scroll to 0.
                                if (moreGames.subCursor >= moreGames.scroll + moreGames.viewCount) {
                                    moreGames.scroll = moreGames.subCursor - moreGames.viewCount + 1;
                                    moreGames.scrollTimer = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        // Every key collected since the last tick is dropped here, whether or not
                        // a case acted on it, and GameEngine.consumeKeys is called as well.
                        moreGames.inputMask = 0;
                        GameEngine.consumeKeys();
                    } else {
                        // Reached once the catalogue is hidden: image set 2 is loaded first if not
                        // yet loaded, then screen 4 is entered.
                        if (!ImageUtil.isLoaded(2)) {
                            ImageUtil.load(2);
                        }
                        Dashboard.enterScreen(4);
                    }
                    break;
                case 9:
                    if (GameEngine.splash == null) {
                        // The splash image is loaded once, on the first tick of screen 9; render
                        // draws only the background fill until it exists.
                        GameEngine.splash = ImageUtil.loadImage("/lmns.png");
                    }
                    break;
                case 10: {
                    // Set first, so render starts drawing even if a later step of start-up throws.
                    GameEngine.initialized = true;
                    FramesLike textEngine;
                    // The sound list is created only when the text engine has none and reused
                    // otherwise.
                    if ((textEngine = GameEngine.textEngine()).sounds == null) {
                        textEngine.sounds = new ListModel();
                    }

                    GameEngine.sound = textEngine.sounds;
                    GameEngine.resetTiming();
                    // The generator starts from a fixed seed and is then advanced by the low 16
                    // bits of the clock, between 0 and 65535 calls, so the starting point of the
                    // sequence varies between runs.
                    GameEngine.seed = -739132197L;
                    int spins = (int) System.currentTimeMillis() & '\uffff';

                    while (spins > 0) {
                        GameEngine.nextRandom();
                        spins--;
                    }

                    // quarter-wave sine samples are mirrored into a full 256-entry table
                    byte[] sinBytes = GameEngine.loadResource("/sin.bin");
                    // All 256 entries stay zero when /sin.bin is missing, and every lookup then
                    // yields 0.
                    int[] sinTemp = new int[256];
                    if (sinBytes != null) {
                        int idx = 0;
                        for (int part = 0; part < 2; part++) {
                            int step = 2;
                            int angle = 0;

                            // readPos moves forward two bytes per angle for angles 0 to 63,
                            // reading bytes 0 to 127; angle 64 is forced to the peak 65536 without
                            // reading and flips step, so angle 65 rereads bytes 126 and 127 and
                            // angle 127 rereads bytes 2 and 3. The file therefore needs 128 bytes,
                            // 64 little-endian samples, and each half of the table is symmetric
                            // about angle 64.
                            for (int readPos = 0; angle < 128; readPos += step) {
                                int value;
                                if (angle == 64) {
                                    value = 65536;
                                    step = -step;
                                } else {
                                    value = (sinBytes[readPos] & 255) | ((sinBytes[readPos + 1] & 255) << 8);
                                }

                                // The second pass repeats the first with the sign flipped, so
                                // entry 128 + a equals minus entry a; masking an index with 0xff,
                                // as render does, wraps any angle into the table.
                                if (part == 1) {
                                    value = -value;
                                }

                                sinTemp[idx++] = value;
                                angle++;
                            }
                        }
                    }

                    GameEngine.sineTable = sinTemp;
                    // atanTable is built from /atan.bin through GameEngine.convertTable.
                    GameEngine.atanTable = GameEngine.convertTable(GameEngine.loadShortResource("/atan.bin"));
                    GameEngine.textBuf = new StringBuffer(32);
                    GameEngine.textBuf2 = new StringBuffer(32);
                    // A 240 by 20 off-screen image and its graphics context are created once here.
                    GameEngine.backBuffer = ImageUtil.createBuffer(240, 20);
                    GameEngine.frameBuffer = GameEngine.backBuffer.getGraphics();
                    // When Dashboard.loadSettings returns true, settings slot 0 supplies the
                    // language index; otherwise loadLocale receives −1.
                    GameEngine.settings = new int[256];

                    for (int i = 0; i < 256; i++) {
                        GameEngine.settings[i] = 0;
                    }

                    int langIdx;
                    if (Dashboard.loadSettings()) {
                        langIdx = GameEngine.settings[0];
                    } else {
                        langIdx = -1;
                    }

                    Dashboard.loadLocale(langIdx);
                    GameEngine.playerNameIds = GameEngine.defaultPlayerNameIds;
                    Dashboard.initTables();
                    // Start-up ends by entering screen 0, so the following ticks run the staged
                    // loader with the current loadSet and loadSteps.
                    Dashboard.enterScreen(0);
                    GameEngine.slotCounts = new int[30];

                    // Sound entries 0 to 12 are selected in turn, then 13, which is left as the
                    // last selection.
                    for (int pick = 0; pick < 13; pick++) {
                        GameEngine.sound.select(pick);
                    }

                    GameEngine.sound.select(13);
                    break;
                }
                default:
                    break;
            }

            // Reached only when the tick completes without an exception.
            GameEngine.pauseRequest = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the screen the last update left. Nothing is drawn before start-up has run, and a call
     * that arrives while painting is set skips all drawing; the flag is cleared at the end of
     * every call that gets past the initialized check, a skipped one included.
     */
    public final void render(Dashboard g) {
        if (!GameEngine.initialized) {
            return;
        }

        if (!GameEngine.painting) {
            GameEngine.painting = true;
            switch (GameEngine.screenId) {
                case 0:
                case 3:
                case 5:
                    // drawLoading can receive loadStep values of −1 and above loadSteps, from the
                    // cleanup and idle steps of the loader.
                    GameEngine.drawLoading(g, GameEngine.loadStep, GameEngine.loadSteps);
                    break;
                case 1:
                case 4:
                case 7:
                    GameEngine.drawScene(g);
                    break;
                case 2:
                    // The logo screen fills the 240 by 320 area and draws the current logo at
                    // (120, 160) when one is loaded.
                    g.setColor(16777215);
                    g.fillRect(0, 0, 240, 320);
                    if (GameEngine.logo != null) {
                        g.drawImage(GameEngine.logo, 120, 160, 3);
                    }
                    break;
                case 6: {
                    // State 41 draws nothing on this screen, not even the overlays, the blink
                    // counter or the softkeys.
                    if (GameEngine.state != 41) {
                        // followBall 0 selects the perspective view built with
                        // DrawUtil.projectBowlingView; any other value selects the scrolling
                        // tile-map view built with ImageUtil.projectFieldView.
                        if (GameEngine.followBall == 0) {
                            g.setColor(8758609);
                            g.fillRect(0, 0, 240, 320);
                            GameEngine.pitchImage.draw(g, 120, 320, 0, 0, 33, 0);

                            for (int py = 0; py < 2; py++) {
                                // Wear marks appear once wear at the current end exceeds 5, with
                                // three frames by level: 6 to 11 frame 0, 12 to 17 frame 1, 18 and
                                // above frame 2. Example: wear 15 draws frame 1.
                                if (GameEngine.pitchWear[GameEngine.endSwap][py] > 5) {
                                    int f;
                                    if (GameEngine.pitchWear[GameEngine.endSwap][py] < 12) {
                                        f = 0;
                                    } else if (GameEngine.pitchWear[GameEngine.endSwap][py] < 18) {
                                        f = 1;
                                    } else {
                                        f = 2;
                                    }

                                    int x0 = GameEngine.wearX[py];
                                    int y0 = GameEngine.wearY[py];
                                    g.setClip(0, 0, 240, 320);
                                    GameEngine.wearImage.draw(g, x0, y0, f, 0, 3, 0);
                                }
                            }

                            // Mode 5 has no keeper and draws the backdrop instead. Otherwise the
                            // keeper's shadow is drawn here, and the figure too while the ball's y
                            // is at most 1400; beyond that it is drawn after the ball.
                            if (GameEngine.gameMode != 5) {
                                DrawUtil.projectBowlingView(GameEngine.keeper[0], GameEngine.keeper[1], 0);
                                int keeperX = GameEngine.screenPos[0];
                                int keeperY = GameEngine.screenPos[1];
                                g.setClip(0, 0, 240, 320);
                                GameEngine.shadowImage.draw(g, keeperX, keeperY, 1, 0, 3, 0);
                                // ball holds fixed-point values with 16 fractional bits; >> 16
                                // drops the fraction before each comparison with a y threshold.
                                if ((GameEngine.ball[1] >> 16) <= 1400) {
                                    GameEngine.keeperFrames.drawFigure(
                                        g, keeperX, keeperY, GameEngine.keeper[6], GameEngine.keeper[7], GameEngine.keeper[8], 0, 0
                                    );
                                }
                            } else if (GameEngine.backdrop != null) {
                                GameEngine.backdrop.draw(g, 0, 0, 0, 0, 20, 0);
                            }

                            // The batsman's screen position is projected once and reused for both
                            // possible drawing points, before and after the ball.
                            DrawUtil.projectBowlingView(GameEngine.batter[0], GameEngine.batter[1], 0);
                            int batterX = GameEngine.screenPos[0];
                            int batterY = GameEngine.screenPos[1];
                            // The batsman's shadow and figure are drawn only while fielders[11][1]
                            // is exactly 834 or −834.
                            if (GameEngine.fielders[11][1] == 834 || GameEngine.fielders[11][1] == -834) {
                                GameEngine.shadowImage.draw(g, batterX, batterY, 0, 0, 3, 0);
                            }

                            // With playerRole 0 the aim shows in states 29 and 8, or in tutorial
                            // mode 7 step 2 on blinking frames. With role 1 it also covers states
                            // 25, 26 and 9 and mode 6 from step 4, but only while the ball's y
                            // exceeds −1128 minus 20 times the facing batsman's stat 1 (stat 5
                            // gives −1228), a limit mode 6 skips.
                            if (GameEngine.playerRole == 0) {
                                if (GameEngine.state == 29 || GameEngine.state == 8 || GameEngine.gameMode == 7 && GameEngine.tutorialStep == 2 && (GameEngine.blink & 3) != 0) {
                                    ResourceUtil.drawAim(g);
                                }
                            } else if (
                                (
                                    GameEngine.state == 29
                                        || GameEngine.state == 8
                                        || GameEngine.state == 25
                                        || GameEngine.state == 26
                                        || GameEngine.state == 9
                                        || GameEngine.gameMode == 6 && (GameEngine.tutorialStep == 4 && (GameEngine.blink & 3) != 0 || GameEngine.tutorialStep > 4)
                                )
                                    && ((GameEngine.ball[1] >> 16) > -1128 - GameEngine.batterStats[GameEngine.batsmen[GameEngine.facing]][1] * 20 || GameEngine.gameMode == 6)
                            ) {
                                ResourceUtil.drawAim(g);
                            }

                            // Stumps at y 1006 and the batsman at 884 follow the keeper's scheme:
                            // each is drawn before the ball while the ball's y is at or below its
                            // threshold and after it otherwise, and because each pair of checks
                            // uses <= and >, each is drawn exactly once per frame.
                            if ((GameEngine.ball[1] >> 16) <= 1006) {
                                GameEngine.drawStumps(g);
                            }

                            if ((GameEngine.ball[1] >> 16) <= 884 && (GameEngine.fielders[11][1] == 834 || GameEngine.fielders[11][1] == -834)) {
                                int anim = GameEngine.batter[6];
                                int frame = GameEngine.batter[7];
                                Dashboard.drawBatsman(g, anim, frame, GameEngine.batterStats[GameEngine.batsmen[GameEngine.facing]][3] != 1, batterX, batterY);
                            }

                            // The two arrows flank the batsman 40 pixels above him at x 60 and
                            // 180.
                            if (GameEngine.state == 8 || GameEngine.gameMode == 6 && (GameEngine.tutorialStep == 1 && (GameEngine.blink & 3) != 0 || GameEngine.tutorialStep > 1 && GameEngine.tutorialStep < 5)) {
                                g.setClip(0, 0, 240, 320);
                                GameEngine.arrowImage.draw(g, 60, batterY - 40, 0, 0, 3, 0);
                                GameEngine.arrowImage.draw(g, 180, batterY - 40, 1, 0, 3, 0);
                            }

                            // The ball is not drawn in states 32 and 33, at y 0 or below, or while
                            // keeper[9] is nonzero.
                            if (GameEngine.state != 32 && GameEngine.state != 33 && GameEngine.ball[1] > 0 && GameEngine.keeper[9] == 0) {
                                // scale shrinks linearly with distance: a ball at y 1000 gives
                                // 65536 − 29049 = 36487, so ballSize is 36487 × 6 >> 16 = 3 and
                                // the shadow height 1, drawn as a one-pixel line; at y 100 scale
                                // is 62632, ballSize 5 and the shadow a 5 by 2 oval. Sizes below 3
                                // are raised to 3.
                                int scale = 65536 - GameEngine.ball[1] / 2256;
                                int ballSize = scale * 6 >> 16;
                                if (ballSize < 3) {
                                    ballSize = 3;
                                }

                                g.setClip(0, 0, 240, 320);
                                // The shadow is projected at height 0 and the ball at ball[2], so
                                // the screen gap between them shows the ball's height.
                                DrawUtil.projectBowlingView(GameEngine.ball[0] >> 16, GameEngine.ball[1] >> 16, 0);
                                g.setColor(0);
                                int shadowHeight = scale * 3 >> 16;
                                if (shadowHeight <= 1) {
                                    g.fillRect(GameEngine.screenPos[0], GameEngine.screenPos[1], ballSize, 1);
                                } else {
                                    // Shadow and ball are both offset by scale × 2 >> 16, which is
                                    // 1 pixel while the ball's y is up to about 1128 and 0 beyond.
                                    g.fillOval(
                                        GameEngine.screenPos[0] - (scale << 1 >> 16),
                                        GameEngine.screenPos[1] - (scale << 1 >> 16),
                                        ballSize,
                                        shadowHeight
                                    );
                                }

                                DrawUtil.projectBowlingView(GameEngine.ball[0] >> 16, GameEngine.ball[1] >> 16, GameEngine.ball[2] >> 16);
                                // Game mode 1 draws the ball in its own colour; every other mode
                                // shares one.
                                if (GameEngine.gameMode == 1) {
                                    g.setColor(11403264);
                                } else {
                                    g.setColor(16777215);
                                }

                                g.fillOval(
                                    GameEngine.screenPos[0] - (scale << 1 >> 16),
                                    GameEngine.screenPos[1] - (scale << 1 >> 16),
                                    ballSize,
                                    ballSize
                                );
                            }

                            if (GameEngine.gameMode != 5 && (GameEngine.ball[1] >> 16) > 1400) {
                                DrawUtil.projectBowlingView(GameEngine.keeper[0], GameEngine.keeper[1], 0);
                                int keeperX = GameEngine.screenPos[0];
                                int keeperY = GameEngine.screenPos[1];
                                g.setClip(0, 0, 240, 320);
                                GameEngine.keeperFrames.drawFigure(
                                    g, keeperX, keeperY, GameEngine.keeper[6], GameEngine.keeper[7], GameEngine.keeper[8], 0, 0
                                );
                            }

                            if ((GameEngine.ball[1] >> 16) > 1006) {
                                GameEngine.drawStumps(g);
                            }

                            if ((GameEngine.ball[1] >> 16) > 884 && (GameEngine.fielders[11][1] == 834 || GameEngine.fielders[11][1] == -834)) {
                                int anim = GameEngine.batter[6];
                                int frame = GameEngine.batter[7];
                                Dashboard.drawBatsman(g, anim, frame, GameEngine.batterStats[GameEngine.batsmen[GameEngine.facing]][3] != 1, batterX, batterY);
                            }

                            // Effects are limited to game modes below 5, and the HUD additionally
                            // to state 29.
                            if (GameEngine.gameMode < 5 && GameEngine.state == 29) {
                                Dashboard.drawHud(g, false);
                            }

                            if (GameEngine.gameMode < 5) {
                                ResourceUtil.drawEffects(g);
                            }

                            g.setClip(0, 0, 240, 320);
                            // The pace meter shows for playerRole 1 in every mode but 6; in mode 6
                            // it appears from tutorial step 2 on, blinking during step 2.
                            if (GameEngine.playerRole == 1 && (GameEngine.gameMode != 6
                                    || GameEngine.gameMode == 6 && (GameEngine.tutorialStep == 2 && (GameEngine.blink & 3) != 0 || GameEngine.tutorialStep > 2))) {
                                // The meter is right-aligned to panelRight with its top cap one
                                // frame height below panelY, and barImage sits directly to its
                                // left.
                                int meterX = GameEngine.panelRight - GameEngine.meterImage.width(1);
                                int meterY = GameEngine.panelY + GameEngine.meterImage.frameHeight(0);
                                GameEngine.meterImage.draw(g, meterX, meterY, 0, 0, 0, 0);
                                g.drawImage(GameEngine.barImage, meterX - GameEngine.meterImage.width(), meterY, 20);
                                int segmentHeight = GameEngine.meterImage.frameHeight(8);

                                // Segments stack upward from the bottom until the stop line (255 −
                                // pace) × panelHeight >> 8 below the top. Example with panelHeight
                                // 100 and segment height 8: the first segment sits at offset 100 −
                                // 8 + 4 = 96; pace 255 stops at 0, giving 13 segments, while pace
                                // 128 stops at 127 × 100 >> 8 = 49, giving six segments from 96
                                // down to 56.
                                for (int i = meterY + GameEngine.panelHeight - segmentHeight + GameEngine.panelHeight % segmentHeight;
                                     i >= meterY + ((255 - GameEngine.paceSetting[GameEngine.facing]) * GameEngine.panelHeight >> 8);
                                     i -= segmentHeight) {
                                    // The frame index splits the height into five bands of
                                    // (panelHeight + 4) / 5 pixels, frames 3 to 7 from top to
                                    // bottom: with panelHeight 100 each band is 20, so offset 96
                                    // uses frame 7 and offset 0 frame 3.
                                    GameEngine.meterImage.draw(g, meterX, i, 3 + (i - meterY) / ((GameEngine.panelHeight + 4) / 5), 0, 0, 0);
                                }

                                GameEngine.meterImage.draw(g, meterX, meterY + GameEngine.panelHeight, 2, 0, 0, 0);
                            }
                        } else {
                            // Any nonzero followBall is set to 1, and the sprite list is rebuilt
                            // from empty each frame.
                            GameEngine.followBall = 1;
                            GameEngine.spriteCount = 0;
                            g.setColor(6190369);
                            g.setClip(0, 0, 240, 320);
                            g.fillRect(0, 0, 240, 320);

                            // The 240 by 320 window is centred on camera and then clamped. With
                            // mapW 40 (640 pixels) the right clamp is 640 − 240 − 1 = 399, tile
                            // column 399 >> 4 = 24, so the 16 columns read below, 24 to 39, all
                            // lie inside the map; a start of 400 would reach column 40.
                            int centerX = GameEngine.camera[0];
                            int startY = GameEngine.camera[1] - 160;
                            int startX = centerX - 120;
                            int tileMask;
                            // The wide mask keeps 16 bits of each tileMap entry as the tile
                            // number, the narrow one 8.
                            if (GameEngine.useWideMask) {
                                tileMask = 65535;
                            } else {
                                tileMask = 255;
                            }

                            if (startX >= (GameEngine.mapW << 4) - 240) {
                                startX = (GameEngine.mapW << 4) - 240 - 1;
                            }
                            if (startX < 0) {
                                startX = 0;
                            }
                            // The vertical clamp works the same way for the 21 tile rows kept in
                            // the scratch ring: the start row is at most mapH − 21.
                            if (startY >= (GameEngine.mapH << 4) - 320) {
                                startY = (GameEngine.mapH << 4) - 320 - 1;
                            }
                            if (startY < 0) {
                                startY = 0;
                            }

                            // the scratch buffer is a 256x336 ring; only tiles scrolled into view are redrawn
                            Dashboard scratch = GameEngine.scratch;
                            // Offsets of the window inside the 256 by 336 ring, which holds 16
                            // columns and 21 rows of 16-pixel tiles, one more of each than the 240
                            // by 320 screen needs.
                            int startOffsetX = startX % 256;
                            int startOffsetY = startY % 336;
                            // Tiles moved since the previous frame on each axis; lastCamX and
                            // lastCamY are written at the end of this branch.
                            int stepTilesX = (startX >> 4) - (GameEngine.lastCamX >> 4);
                            int stepTilesY = (startY >> 4) - (GameEngine.lastCamY >> 4);
                            if (stepTilesX < 0) {
                                stepTilesX = -stepTilesX;
                            }

                            if (stepTilesY < 0) {
                                stepTilesY = -stepTilesY;
                            }

                            // A jump of more than 8 tiles on either axis repaints the whole ring
                            // instead, 16 columns of 21 tiles with the row pass skipped; moving
                            // right, 240 − 15 × 16 and 15 − 15 are both 0, so the repaint starts
                            // at the window's left edge either way.
                            if (stepTilesX > 8 || stepTilesY > 8) {
                                stepTilesX = 16;
                                stepTilesY = 0;
                            }

                            if (stepTilesX > 0) {
                                // Both the ring position and the map index start at the window's
                                // top-left tile; drawX is rounded down to a tile boundary.
                                int drawX = startOffsetX >> 4 << 4;
                                int drawY = startOffsetY & ~0xf;
                                int mapIndex = (startY >> 4) * GameEngine.mapW + (startX >> 4);
                                // Moving right, the new columns are the last stepTilesX of the 16:
                                // for one column drawX advances 240, wrapping at the ring width,
                                // and mapIndex 15. Moving left they are the first columns, so
                                // nothing is adjusted.
                                if (startX > GameEngine.lastCamX) {
                                    drawX += 240 - ((stepTilesX - 1) << 4);
                                    if (drawX >= 256) {
                                        drawX -= 256;
                                    }

                                    mapIndex += 15 - (stepTilesX - 1);
                                }

                                for (int cx = 0; cx < stepTilesX; cx++) {
                                    int cy = mapIndex - GameEngine.mapW;
                                    for (int r = 21; r > 0; r--) {
                                        cy += GameEngine.mapW;
                                        // Tile n comes from the tile sheet at x = (n >> 4) × 16
                                        // and y = (n & 15) × 16, sixteen tiles down each sheet
                                        // column: tile 37 comes from x 32, y 80. The sheet is
                                        // drawn offset by that amount under a 16 by 16 clip so
                                        // only that one tile lands.
                                        int t = (GameEngine.tileMap[cy] & tileMask) << 4;
                                        scratch.setClip(drawX, drawY, 16, 16);
                                        scratch.drawImage(GameEngine.tileImage, drawX - (t >> 8 << 4), drawY - (t & 255), 20);
                                        drawY += 16;
                                        // Writes wrap to the top of the ring after 336 pixels, the
                                        // same wrap the four-way blit below undoes.
                                        if (drawY >= 336) {
                                            drawY = 0;
                                        }
                                    }

                                    drawX += 16;
                                    if (drawX >= 256) {
                                        drawX = 0;
                                    }

                                    mapIndex++;
                                }
                            }

                            // The row pass mirrors the column pass: moving down, the new rows are
                            // the last stepTilesY of 21, so one row adds 320 to drawY and 20 map
                            // rows to mapIndex; each row covers 16 tiles across.
                            if (stepTilesY > 0) {
                                int drawX = startOffsetX >> 4 << 4;
                                int drawY = startOffsetY & ~0xf;
                                int mapIndex = (startY >> 4) * GameEngine.mapW + (startX >> 4);
                                if (startY > GameEngine.lastCamY) {
                                    drawY += 320 - ((stepTilesY - 1) << 4);
                                    if (drawY >= 336) {
                                        drawY -= 336;
                                    }

                                    mapIndex += (20 - (stepTilesY - 1)) * GameEngine.mapW;
                                }

                                for (int rows4 = 0; rows4 < stepTilesY; rows4++) {
                                    int mapRow = mapIndex - 1;
                                    for (int remainingCols = 16; remainingCols > 0; remainingCols--) {
                                        mapRow++;
                                        int t = (GameEngine.tileMap[mapRow] & tileMask) << 4;
                                        scratch.setClip(drawX, drawY, 16, 16);
                                        scratch.drawImage(GameEngine.tileImage, drawX - (t >> 8 << 4), drawY - (t & 255), 20);
                                        drawX += 16;
                                        if (drawX >= 256) {
                                            drawX = 0;
                                        }
                                    }

                                    drawY += 16;
                                    if (drawY >= 336) {
                                        drawY = 0;
                                    }

                                    mapIndex += GameEngine.mapW;
                                }
                            }

                            // Four copies of the ring at offsets of 256 and 336 stitch its wrapped
                            // parts into one seamless picture starting at the window origin.
                            g.drawImage(GameEngine.bgImage, -startOffsetX, -startOffsetY, 20);
                            g.drawImage(GameEngine.bgImage, -startOffsetX + 256, -startOffsetY, 20);
                            g.drawImage(GameEngine.bgImage, -startOffsetX, -startOffsetY + 336, 20);
                            g.drawImage(GameEngine.bgImage, -startOffsetX + 256, -startOffsetY + 336, 20);
                            // Saved only once the ring is up to date, so the next frame's tile
                            // deltas are measured from what was actually drawn.
                            GameEngine.lastCamX = startX;
                            GameEngine.lastCamY = startY;
                            g.setColor(13434828);
                            // All drawing after this is shifted relative to the camera, so
                            // positions from ImageUtil.projectFieldView are drawn as they come.
                            int dx = 13 - (GameEngine.camera[0] - 120);
                            int dy = 78 - (GameEngine.camera[1] - 160);
                            g.engine.translate(dx, dy);

                            // Sprite entries are screen x, screen y, kind, index: kind 0 for
                            // fielders 0 to 10, 1 for entries 11 and 12 (and 13 in state 22), 2
                            // for 14 and 15, 3 for the stumps at y 1006 and −1006, and 4 for the
                            // ball. Entries with a negative screen y are left out.
                            for (int e = 0; e < 11; e++) {
                                ImageUtil.projectFieldView(GameEngine.fielders[e][0], GameEngine.fielders[e][1], 0);
                                if (GameEngine.screenPos[1] >= 0) {
                                    GameEngine.spriteList[GameEngine.spriteCount][0] = GameEngine.screenPos[0];
                                    GameEngine.spriteList[GameEngine.spriteCount][1] = GameEngine.screenPos[1];
                                    GameEngine.spriteList[GameEngine.spriteCount][2] = 0;
                                    GameEngine.spriteList[GameEngine.spriteCount][3] = e;
                                    GameEngine.spriteCount++;
                                    // Markers are drawn at once, before sorting, so every marker
                                    // lies beneath all the figures.
                                    GameEngine.markerImage.draw(g, GameEngine.screenPos[0], GameEngine.screenPos[1], 0, 0, 3, 0);
                                }
                            }

                            for (int e = 11; e <= 12; e++) {
                                ImageUtil.projectFieldView(GameEngine.fielders[e][0], GameEngine.fielders[e][1], 0);
                                if (GameEngine.screenPos[1] >= 0) {
                                    GameEngine.spriteList[GameEngine.spriteCount][0] = GameEngine.screenPos[0];
                                    GameEngine.spriteList[GameEngine.spriteCount][1] = GameEngine.screenPos[1];
                                    GameEngine.spriteList[GameEngine.spriteCount][2] = 1;
                                    GameEngine.spriteList[GameEngine.spriteCount][3] = e;
                                    GameEngine.spriteCount++;
                                    GameEngine.markerImage.draw(g, GameEngine.screenPos[0], GameEngine.screenPos[1], 0, 0, 3, 0);
                                }
                            }

                            if (GameEngine.state == 22) {
                                ImageUtil.projectFieldView(GameEngine.fielders[13][0], GameEngine.fielders[13][1], 0);
                                if (GameEngine.screenPos[1] >= 0) {
                                    GameEngine.spriteList[GameEngine.spriteCount][0] = GameEngine.screenPos[0];
                                    GameEngine.spriteList[GameEngine.spriteCount][1] = GameEngine.screenPos[1];
                                    GameEngine.spriteList[GameEngine.spriteCount][2] = 1;
                                    GameEngine.spriteList[GameEngine.spriteCount][3] = 13;
                                    GameEngine.spriteCount++;
                                    GameEngine.markerImage.draw(g, GameEngine.screenPos[0], GameEngine.screenPos[1], 0, 0, 3, 0);
                                }
                            }

                            for (int e = 14; e <= 15; e++) {
                                ImageUtil.projectFieldView(GameEngine.fielders[e][0], GameEngine.fielders[e][1], 0);
                                if (GameEngine.screenPos[1] >= 0) {
                                    GameEngine.spriteList[GameEngine.spriteCount][0] = GameEngine.screenPos[0];
                                    GameEngine.spriteList[GameEngine.spriteCount][1] = GameEngine.screenPos[1];
                                    GameEngine.spriteList[GameEngine.spriteCount][2] = 2;
                                    GameEngine.spriteList[GameEngine.spriteCount][3] = e;
                                    GameEngine.spriteCount++;
                                    GameEngine.markerImage.draw(g, GameEngine.screenPos[0], GameEngine.screenPos[1], 0, 0, 3, 0);
                                }
                            }

                            // Stumps at y 1006 store index 1 and those at −1006 index 0; drawing
                            // kind 3 uses only the position.
                            ImageUtil.projectFieldView(0, 1006, 0);
                            if (GameEngine.screenPos[1] >= 0) {
                                GameEngine.spriteList[GameEngine.spriteCount][0] = GameEngine.screenPos[0];
                                GameEngine.spriteList[GameEngine.spriteCount][1] = GameEngine.screenPos[1];
                                GameEngine.spriteList[GameEngine.spriteCount][2] = 3;
                                GameEngine.spriteList[GameEngine.spriteCount][3] = 1;
                                GameEngine.spriteCount++;
                            }

                            ImageUtil.projectFieldView(0, -1006, 0);
                            if (GameEngine.screenPos[1] >= 0) {
                                GameEngine.spriteList[GameEngine.spriteCount][0] = GameEngine.screenPos[0];
                                GameEngine.spriteList[GameEngine.spriteCount][1] = GameEngine.screenPos[1];
                                GameEngine.spriteList[GameEngine.spriteCount][2] = 3;
                                GameEngine.spriteList[GameEngine.spriteCount][3] = 0;
                                GameEngine.spriteCount++;
                            }

                            // The ball gets a sprite only while ball[11] is 0.
                            if (GameEngine.ball[11] == 0) {
                                ImageUtil.projectFieldView(GameEngine.ball[0] >> 16, GameEngine.ball[1] >> 16, 0);
                                if (GameEngine.screenPos[1] >= 0) {
                                    GameEngine.spriteList[GameEngine.spriteCount][0] = GameEngine.screenPos[0];
                                    GameEngine.spriteList[GameEngine.spriteCount][1] = GameEngine.screenPos[1];
                                    GameEngine.spriteList[GameEngine.spriteCount][2] = 4;
                                    GameEngine.spriteList[GameEngine.spriteCount][3] = 0;
                                    GameEngine.spriteCount++;
                                }
                            }

                            // sort by screen y so nearer sprites are drawn last
                            int i = 1;
                            // An exchange sort that steps back after each swap. With y values 30,
                            // 10, 20: at i = 1 they swap to 10, 30, 20, i drops to 0 and resumes
                            // at 2; there they swap to 10, 20, 30, i steps back to 1, finds that
                            // pair ordered and walks to the end. Equal y values are never swapped,
                            // so their order is kept.
                            while (i < GameEngine.spriteCount) {
                                if (GameEngine.spriteList[i][1] < GameEngine.spriteList[i - 1][1]) {
                                    int[] tmp = GameEngine.spriteList[i - 1];
                                    GameEngine.spriteList[i - 1] = GameEngine.spriteList[i];
                                    GameEngine.spriteList[i] = tmp;
                                    if (--i == 0) {
                                        i = 2;
                                    }
                                    continue;
                                }
                                i++;
                            }

                            for (int k = 0; k < GameEngine.spriteCount; k++) {
                                // The index field selects the fielders row whose animation, frame
                                // and facing the figure uses.
                                int j = GameEngine.spriteList[k][3];
                                switch (GameEngine.spriteList[k][2]) {
                                    case 0:
                                        // Fielder facings come from fielders[j][10]: (f + 32) >>
                                        // 6, masked to 0 to 7, picks an entry of directionFrames,
                                        // so f = 100 gives 132 >> 6 = 2. Runner and umpire figures
                                        // take the facing unchanged.
                                        GameEngine.fielderImage.drawFigure(
                                            g,
                                            GameEngine.spriteList[k][0],
                                            GameEngine.spriteList[k][1],
                                            GameEngine.fielders[j][6],
                                            GameEngine.fielders[j][7],
                                            GameEngine.directionFrames[GameEngine.fielders[j][10] + 32 >> 6 & 7],
                                            0,
                                            0
                                        );
                                        break;
                                    case 1:
                                        GameEngine.runnerImage.drawFigure(
                                            g,
                                            GameEngine.spriteList[k][0],
                                            GameEngine.spriteList[k][1],
                                            GameEngine.fielders[j][6],
                                            GameEngine.fielders[j][7],
                                            GameEngine.fielders[j][10],
                                            0,
                                            0
                                        );
                                        break;
                                    case 2:
                                        GameEngine.umpireImage.drawFigure(
                                            g,
                                            GameEngine.spriteList[k][0],
                                            GameEngine.spriteList[k][1],
                                            GameEngine.fielders[j][6],
                                            GameEngine.fielders[j][7],
                                            GameEngine.fielders[j][10],
                                            0,
                                            0
                                        );
                                        break;
                                    case 3:
                                        GameEngine.stumpsImage
                                            .draw(g, GameEngine.spriteList[k][0], GameEngine.spriteList[k][1], 0, 0, 33, 0);
                                        break;
                                    case 4:
                                        // The ball is a 2 by 2 square in colour 0 at its ground
                                        // point, then a second 2 by 2 square projected at its
                                        // height in the ball colour.
                                        g.setColor(0);
                                        g.fillRect(
                                            GameEngine.spriteList[k][0] - 1,
                                            GameEngine.spriteList[k][1] - 1,
                                            2,
                                            2
                                        );
                                        if (GameEngine.gameMode == 1) {
                                            g.setColor(11403264);
                                        } else {
                                            g.setColor(16777215);
                                        }

                                        ImageUtil.projectFieldView(
                                            GameEngine.ball[0] >> 16,
                                            GameEngine.ball[1] >> 16,
                                            GameEngine.ball[2] >> 16
                                        );
                                        g.fillRect(
                                            GameEngine.screenPos[0] - 1,
                                            GameEngine.screenPos[1] - 1,
                                            2,
                                            2
                                        );
                                        break;
                                    default:
                                        break;
                                }
                            }

                            if (GameEngine.gameMode < 5) {
                                ResourceUtil.drawEffects(g);
                            }

                            // The strip with two running figures appears in states 1, 2, 3, 27, 28
                            // and 31 and, blinking, in two tutorial steps.
                            if (GameEngine.state == 1
                                || GameEngine.state == 2
                                || GameEngine.state == 27
                                || GameEngine.state == 28
                                || GameEngine.state == 3
                                || GameEngine.state == 31
                                || GameEngine.gameMode == 6 && GameEngine.tutorialStep == 6 && (GameEngine.blink & 3) != 0
                                || GameEngine.gameMode == 8 && GameEngine.tutorialStep == 3 && (GameEngine.blink & 3) != 0) {
                                g.setClip(0, 0, 240, 320);
                                // The strip has three pieces: a left cap at x 60, middle segments
                                // repeated from 60 under a clip that cuts them at 180, and a right
                                // cap at 180.
                                int barX = 60;
                                int stripY = 320 - GameEngine.softkeyHeight;
                                GameEngine.panelSprite.draw(g, 60, stripY, 0, 0, 36, 0);
                                int segment = GameEngine.panelSprite.width(1);
                                g.setClip(0, 0, 180, 320);

                                for (; barX < 180; barX += segment) {
                                    GameEngine.panelSprite.draw(g, barX, stripY, 1, 0, 36, 0);
                                }

                                g.setClip(0, 0, 240, 320);
                                GameEngine.panelSprite.draw(g, 180, stripY, 2, 0, 36, 0);
                                // The figures are lifted a fifth of the cap's height above the
                                // strip's y.
                                int lift = GameEngine.panelSprite.frameHeight(0) / 5;
                                // Figures face direction 4 by default and 0 when batter[18] is
                                // positive, or zero while fielders[11][1] is positive; the second
                                // figure faces the opposite way, (direction + 4) & 7.
                                int direction = 4;
                                if (
                                    GameEngine.batter[18] > 0
                                        || GameEngine.batter[18] == 0 && GameEngine.fielders[11][1] > 0
                                ) {
                                    direction = 0;
                                }

                                int markerY = 320 - GameEngine.softkeyHeight - lift;
                                // The two figures sit symmetrically about x 120 at plus and minus
                                // fielders[11][1] / 14: a value of 834 puts them at 61 and 179,
                                // just inside the caps.
                                GameEngine.runnerImage.drawFigure(
                                    g,
                                    120 - GameEngine.fielders[11][1] / 14,
                                    markerY,
                                    GameEngine.fielders[11][6],
                                    GameEngine.fielders[11][7],
                                    direction,
                                    0,
                                    0
                                );
                                GameEngine.runnerImage.drawFigure(
                                    g,
                                    120 + GameEngine.fielders[11][1] / 14,
                                    markerY,
                                    GameEngine.fielders[11][6],
                                    GameEngine.fielders[11][7],
                                    direction + 4 & 7,
                                    0,
                                    0
                                );
                            }
                        }

                        // Overlays for the current state are drawn over whichever view was drawn
                        // above.
                        switch (GameEngine.state) {
                            case 4:
                                // State 4 first redraws the overlay belonging to the state kept in
                                // prevState, then the blinking tutorial prompts, then the scene
                                // with drawLayer set to 1.
                                switch (GameEngine.prevState) {
                                    case 5:
                                    case 35:
                                        GameEngine.drawLayoutWindow(g, GameEngine.cardItem);
                                        break;
                                    case 8:
                                    case 29:
                                        ResourceUtil.drawBanner(g);
                                        break;
                                    default:
                                        break;
                                }

                                if (GameEngine.gameMode == 7 && GameEngine.tutorialStep == 1 && (GameEngine.blink & 3) != 0) {
                                    GameEngine.drawLayoutWindow(g, 283);
                                }

                                if (
                                    GameEngine.gameMode == 6
                                        && (GameEngine.tutorialStep == 3 && (GameEngine.blink & 3) != 0 || GameEngine.tutorialStep > 3 && GameEngine.tutorialStep < 5)
                                        || GameEngine.gameMode == 7 && GameEngine.tutorialStep == 2 && (GameEngine.blink & 3) != 0
                                ) {
                                    ResourceUtil.drawBanner(g);
                                }

                                if (
                                    GameEngine.gameMode == 6 && GameEngine.tutorialStep == 5 && (GameEngine.blink & 3) != 0
                                        || GameEngine.gameMode == 7 && GameEngine.tutorialStep == 3 && (GameEngine.blink & 3) != 0
                                        || GameEngine.gameMode == 8 && GameEngine.tutorialStep < 3 && (GameEngine.blink & 3) != 0
                                ) {
                                    ImageUtil.drawMeter(g);
                                }

                                GameEngine.drawLayer = 1;
                                GameEngine.drawScene(g);
                                // Menus 12 and 13 also get the HUD, drawn after the scene.
                                if (GameEngine.menuId == 12 || GameEngine.menuId == 13) {
                                    Dashboard.drawHud(g, true);
                                }
                                break;
                            case 5:
                            case 35:
                                if (GameEngine.screenId == 6) {
                                    ImageUtil.drawPortrait(g, GameEngine.bowler, 1);
                                    GameEngine.drawLayoutWindow(g, GameEngine.cardItem);
                                }
                                break;
                            case 8:
                            case 29:
                                ResourceUtil.drawBanner(g);
                                break;
                            case 9:
                            case 25:
                            case 26:
                                g.setClip(0, 0, 240, 320);
                                ImageUtil.drawMeter(g);
                                break;
                            case 12:
                            case 19: {
                                // messageSign −1 gives one centred line; any other value adds the
                                // fielding team's name above the message. Every y here is measured
                                // from the bottom edge less 160.
                                int labelIdx = GameEngine.messageSign == -1 ? 1 : 2;
                                g.setClip(0, 0, 240, 320);
                                GameEngine.drawMessageBox(g, 10, 320 - (GameEngine.softkeyHeight << 1) - 5 - 160, 220, (GameEngine.softkeyHeight << 1) + 3);
                                g.setClip(0, 0, 240, 320);
                                if (labelIdx == 2) {
                                    ResourceUtil.drawLabel(
                                        g,
                                        120,
                                        320 - (GameEngine.softkeyHeight << 1) - 3 - 160,
                                        16,
                                        GameEngine.teams[1 - GameEngine.battingTeam],
                                        17
                                    );
                                    ResourceUtil.drawLabel(g, 120, 320 - GameEngine.softkeyHeight - 3 - 160, 544, GameEngine.messageId, 17);
                                    break;
                                }
                                ResourceUtil.drawLabel(
                                    g,
                                    120,
                                    320 - GameEngine.softkeyHeight - (GameEngine.softkeyHeight >> 1) - 3 - 160,
                                    544,
                                    GameEngine.messageId,
                                    17
                                );
                                break;
                            }
                            case 21: {
                                // A four-line card, 4 × softkeyHeight + 10 high, centred
                                // vertically on y 160.
                                int h = (GameEngine.softkeyHeight << 2) + 10;
                                int sy = 160 - (h >> 1);
                                GameEngine.drawMessageBox(g, 30, sy, 180, h);
                                g.setClip(0, 0, 240, 320);
                                // While a review is pending and not yet out, the card shows label
                                // 11 with the batsman and runs and stops there; otherwise label 3
                                // and the dismissal lines follow.
                                int labelIdx = GameEngine.reviewPending && !GameEngine.reviewOut ? 11 : 3;
                                ResourceUtil.drawLabel(g, 120, sy, 544, labelIdx, 17);
                                int optLabel = sy + (GameEngine.softkeyHeight + 5);
                                ResourceUtil.drawLabel(g, 35, optLabel, GameEngine.playerNameIds[GameEngine.teams[GameEngine.battingTeam]], GameEngine.batsmen[GameEngine.outBatsman], 20);
                                // Runs are looked up by the out batsman's slot in the batting
                                // team.
                                int value = GameEngine.batsmanRuns[GameEngine.battingTeam][ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.outBatsman])];

                                // Runs are right-aligned in four characters with leading spaces:
                                // 42 becomes "  42" and 0 becomes "   0" because the last digit is
                                // always written; values of 10000 or more keep only their low four
                                // digits.
                                for (int digit = 3; digit >= 0; digit--) {
                                    char d = (char) (48 + value % 10);
                                    if (value > 0 || digit == 3) {
                                        GameEngine.digitBuf.setChar(digit, d);
                                    } else {
                                        GameEngine.digitBuf.setChar(digit, ' ');
                                    }

                                    value /= 10;
                                }

                                DrawUtil.drawText(GameEngine.digitBuf, 205, optLabel, 24);
                                optLabel += GameEngine.softkeyHeight;
                                byte result = GameEngine.dismissalType[GameEngine.battingTeam][ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.outBatsman])];
                                if (GameEngine.reviewPending && !GameEngine.reviewOut) {
                                    break;
                                }

                                byte shown;
                                // Results 1 and 3 take two lines: the first shows result 0 with
                                // the bowler, the second the real result, adding the fielder's
                                // name for result 1 but not 3. Any other result fits on one line
                                // with the bowler.
                                if (result != 1 && result != 3) {
                                    shown = result;
                                } else {
                                    shown = 0;
                                }

                                ResourceUtil.drawLabel(g, 35, optLabel, 565, shown, 20);
                                ResourceUtil.drawLabel(
                                    g, 205, optLabel, GameEngine.playerNameIds[GameEngine.teams[1 - GameEngine.battingTeam]], GameEngine.bowler, 24
                                );
                                if (result != 1 && result != 3) {
                                    break;
                                }

                                int oy = optLabel + GameEngine.softkeyHeight;
                                ResourceUtil.drawLabel(g, 35, oy, 565, result, 20);
                                if (result != 3) {
                                    ResourceUtil.drawLabel(
                                        g,
                                        205,
                                        oy,
                                        GameEngine.playerNameIds[GameEngine.teams[1 - GameEngine.battingTeam]],
                                        GameEngine.fieldingLineup[GameEngine.lastFielder],
                                        24
                                    );
                                }
                                break;
                            }
                            case 22:
                                // State 22 shows the portrait of the batsman at runnerIndex.
                                ImageUtil.drawPortrait(g, GameEngine.batsmen[GameEngine.runnerIndex], 0);
                                break;
                            case 23: {
                                // Label 8 when the facing batsman has faced no balls, else 9; the
                                // box is sized to that label's width plus 6 and centred on the
                                // screen.
                                int labelIdx = GameEngine.ballsFaced[GameEngine.facing] == 0 ? 8 : 9;
                                int optW = DrawUtil.textWidth(544, labelIdx) + 6;
                                GameEngine.drawMessageBox(
                                    g, 120 - (optW >> 1) - 1 - 2, 160 - (GameEngine.softkeyHeight >> 1) - 1, optW + 2, GameEngine.softkeyHeight + 2
                                );
                                ResourceUtil.drawLabel(
                                    g, 120 - (optW >> 1) + 3 - 2, 160 - (GameEngine.softkeyHeight >> 1) - 1, 544, labelIdx, 20
                                );
                                break;
                            }
                            case 27:
                            case 28:
                                g.setClip(0, 0, 240, 320);
                                ImageUtil.drawMeter(g);
                                break;
                            case 32:
                            case 33: {
                                g.setClip(0, 0, 240, 320);
                                g.setColor(6715187);
                                g.fillRect(0, 0, 240, 320);
                                // One colour per trail slot; indexing by replayStep stays within
                                // the six entries because the trail branch below uses it only
                                // while replayStep is under 6.
                                int[] trailColours = new int[]{16777215, 16711680, 16776960, 255, 65280, 16750848};
                                // Each crease line is two x, y, z points drawn with a count of 1,
                                // in the pitch mesh's coordinates: the popping crease spans x ±89
                                // at y 221 and the bowling crease x ±39 at y 251.
                                int[] poppingCrease = new int[]{-89, 221, 0, 89, 221, 0};
                                int[] returnCreaseLeft = new int[]{-39, 221, 0, -39, 282, 0};
                                int[] returnCreaseRight = new int[]{39, 221, 0, 39, 282, 0};
                                int[] bowlingCrease = new int[]{-39, 251, 0, 39, 251, 0};
                                // The pitch is drawn first, then the six-unit strip while
                                // reviewPending is set, then the crease lines, the shot dots or
                                // trails and finally the stumps, each overdrawing the ones before.
                                ImageUtil.drawMesh(
                                    g,
                                    GameEngine.pitchMesh,
                                    0,
                                    0,
                                    GameEngine.replayPitch,
                                    GameEngine.replayYaw,
                                    GameEngine.viewDepth
                                );
                                if (GameEngine.reviewPending) {
                                    ImageUtil.drawMesh(
                                        g,
                                        GameEngine.lbwMesh,
                                        0,
                                        0,
                                        GameEngine.replayPitch,
                                        GameEngine.replayYaw,
                                        GameEngine.viewDepth
                                    );
                                }

                                Dashboard.drawPerspective(g, poppingCrease, 1, 16777215, GameEngine.replayPitch, GameEngine.replayYaw, GameEngine.viewDepth);
                                Dashboard.drawPerspective(g, bowlingCrease, 1, 16777215, GameEngine.replayPitch, GameEngine.replayYaw, GameEngine.viewDepth);
                                Dashboard.drawPerspective(g, returnCreaseLeft, 1, 16777215, GameEngine.replayPitch, GameEngine.replayYaw, GameEngine.viewDepth);
                                Dashboard.drawPerspective(g, returnCreaseRight, 1, 16777215, GameEngine.replayPitch, GameEngine.replayYaw, GameEngine.viewDepth);
                                // Until replayStarted is set, the view shows one dot per recorded
                                // point from 0 to lastPitchPoint instead of trails.
                                if (GameEngine.replayStarted == 0) {
                                    // project each shot point and draw it as a dot scaled by depth
                                    for (int si = 0; si <= GameEngine.lastPitchPoint; si++) {
                                        // A hand-written projection: point coordinates lose 18 low
                                        // bits and y is moved by −202, the point is rotated by
                                        // replayYaw using table entries at yaw and yaw + 64, then
                                        // tilted by replayPitch and divided by dist. The >> 8 and
                                        // >> 2 shifts bring the table's 65536 peak down to 256 and
                                        // 16384.
                                        int mx = GameEngine.pitchPoints[si][0] >> 18;
                                        int pitch = GameEngine.replayPitch;
                                        int pitchSin = GameEngine.sineTable[pitch & 0xff] >> 8;
                                        int yaw = GameEngine.replayYaw;
                                        int yawSin = GameEngine.sineTable[yaw & 0xff] >> 2;
                                        int mxScaled = mx * yawSin;
                                        int my = GameEngine.pitchPoints[si][1];
                                        int color = trailColours[si];
                                        int py = (my >> 18) - 202;
                                        int yawCos = GameEngine.sineTable[yaw + 64 & 0xff] >> 2;
                                        int depth = mxScaled - py * yawCos >> 8;
                                        int screenX = mx * yawCos + py * yawSin;
                                        int screenY = depth * (GameEngine.sineTable[pitch + 64 & 0xff] >> 8);
                                        int dist;
                                        // Points with dist below 524288 are skipped, so each
                                        // division uses a positive divisor of at least 524288; dot
                                        // size is 98304 × viewScale / dist with a 2-pixel minimum,
                                        // so nearer points draw larger.
                                        if ((dist = depth * pitchSin + GameEngine.viewDepth) >= 524288) {
                                            int dotX = screenX * GameEngine.viewScale / dist + GameEngine.viewScale / 2;
                                            int dotY = screenY * GameEngine.viewScale / dist + GameEngine.viewHeight / 2;
                                            int size;
                                            if ((size = 98304 * GameEngine.viewScale / dist) < 2) {
                                                size = 2;
                                            }
                                            g.setColor(color);
                                            g.fillOval(dotX - size / 2, dotY - size / 2, size, size);
                                        }
                                    }
                                } else if (!GameEngine.hideTrails) {
                                    // During the first six steps the earlier trails stay visible
                                    // at their stored lengths while the current one, replayStep,
                                    // is drawn with the growing trailLen; in review the earlier
                                    // trails are left out.
                                    if (GameEngine.replayStep < 6) {
                                        if (GameEngine.replayStep > 0) {
                                            if (GameEngine.reviewPending) {
                                                Dashboard.drawPerspective(
                                                    g,
                                                    GameEngine.trails[GameEngine.replayStep],
                                                    GameEngine.trailLen,
                                                    trailColours[GameEngine.replayStep],
                                                    GameEngine.replayPitch,
                                                    GameEngine.replayYaw,
                                                    GameEngine.viewDepth
                                                );
                                            } else {
                                                for (int idx = 0; idx < GameEngine.replayStep; idx++) {
                                                    Dashboard.drawPerspective(
                                                        g,
                                                        GameEngine.trails[idx],
                                                        GameEngine.trailLens[idx],
                                                        trailColours[idx],
                                                        GameEngine.replayPitch,
                                                        GameEngine.replayYaw,
                                                        GameEngine.viewDepth
                                                    );
                                                }
                                            }
                                        }

                                        Dashboard.drawPerspective(
                                            g,
                                            GameEngine.trails[GameEngine.replayStep],
                                            GameEngine.trailLen,
                                            trailColours[GameEngine.replayStep],
                                            GameEngine.replayPitch,
                                            GameEngine.replayYaw,
                                            GameEngine.viewDepth
                                        );
                                    } else if (GameEngine.reviewPending) {
                                        Dashboard.drawPerspective(
                                            g,
                                            GameEngine.trails[GameEngine.replayLast],
                                            GameEngine.trailLen,
                                            trailColours[GameEngine.replayLast],
                                            GameEngine.replayPitch,
                                            GameEngine.replayYaw,
                                            GameEngine.viewDepth
                                        );
                                    } else {
                                        for (int i = 0; i <= GameEngine.replayLast; i++) {
                                            Dashboard.drawPerspective(
                                                g,
                                                GameEngine.trails[i],
                                                GameEngine.trailLens[i],
                                                trailColours[i],
                                                GameEngine.replayPitch,
                                                GameEngine.replayYaw,
                                                GameEngine.viewDepth
                                            );
                                        }
                                    }
                                }

                                // Three stump columns at x −3, 0 and 3 on y 251, drawn last so
                                // they stay in front of the dots and trails.
                                ImageUtil.drawMesh(g, GameEngine.stumpMesh, -3, 251, GameEngine.replayPitch, GameEngine.replayYaw, GameEngine.viewDepth);
                                ImageUtil.drawMesh(g, GameEngine.stumpMesh, 0, 251, GameEngine.replayPitch, GameEngine.replayYaw, GameEngine.viewDepth);
                                ImageUtil.drawMesh(g, GameEngine.stumpMesh, 3, 251, GameEngine.replayPitch, GameEngine.replayYaw, GameEngine.viewDepth);
                                ResourceUtil.drawLabel(g, 2, 2, 654, 0, 20);
                                g.setClip(0, 0, 240, 320);
                                break;
                            }
                            case 37: {
                                // Label 6 when boundaryType is 1, otherwise 7.
                                int labelIdx = GameEngine.boundaryType == 1 ? 6 : 7;
                                GameEngine.drawMessageBox(g, 10, 80, 80, 102 + GameEngine.softkeyHeight);
                                GameEngine.portraitSprite.drawFigure(
                                    g,
                                    50,
                                    134,
                                    GameEngine.boundaryAnim,
                                    GameEngine.celebrationFrame,
                                    5,
                                    20,
                                    0
                                );
                                g.setClip(0, 0, 240, 320);
                                ResourceUtil.drawLabel(g, 50, 176, 544, labelIdx, 17);
                                break;
                            }
                            case 38:
                            case 39: {
                                // A two-line box, 2 × softkeyHeight + 10 high, whose bottom sits
                                // two softkey heights above the screen bottom.
                                int h = (GameEngine.softkeyHeight << 1) + 10;
                                int sy = 320 - (GameEngine.softkeyHeight << 1) - h;
                                GameEngine.drawMessageBox(g, 30, sy, 180, h);
                                g.setClip(0, 0, 240, 320);
                                // State 38 shows label 19 and state 39 label 20, under the
                                // hitter's name.
                                int labelIdx = GameEngine.state == 38 ? 19 : 20;
                                ResourceUtil.drawLabel(
                                    g,
                                    120,
                                    sy,
                                    GameEngine.playerNameIds[GameEngine.teams[GameEngine.battingTeam]],
                                    GameEngine.batsmen[GameEngine.hitter],
                                    17
                                );
                                ResourceUtil.drawLabel(g, 120, sy + (GameEngine.softkeyHeight + 5), 544, labelIdx, 17);
                                break;
                            }
                            default:
                                break;
                        }

                        // blink advances once per drawn frame of this screen; every (blink & 3) !=
                        // 0 test shows its item on three frames out of four. Softkeys are left out
                        // in state 4.
                        GameEngine.blink++;
                        if (GameEngine.state != 4) {
                            GameEngine.drawSoftkeys(g, 0, 0, 255, 1);
                        }
                    }
                    break;
                }
                case 8:
                    if (GameEngine.moreGames.visible) {
                        DrawUtil moreGames = GameEngine.moreGames;
                        // The catalogue draws through the Dashboard attached here for this frame.
                        moreGames.attach(g);
                        switch (moreGames.state) {
                            case 0:
                                // timer cycles 6, 5, down to 0 and back to 6, seven frames per
                                // cycle, and drives the bobbing of the scroll arrows in state 3.
                                moreGames.timer--;
                                if (moreGames.timer < 0) {
                                    moreGames.timer = 6;
                                }

                                // With hasTitle the whole catalogue area is filled first and
                                // labels[9] is written at the top centre in fonts[4].
                                if (moreGames.hasTitle) {
                                    g.setColor(-16757361);
                                    GameEngine.setFont(moreGames.fonts[4]);
                                    g.fillRect(0, 0, moreGames.width, moreGames.height);
                                    GameEngine.setFont(moreGames.fonts[4]);
                                    DrawUtil.drawText(moreGames.labels[9], moreGames.width >> 1, 1, 17);
                                }

                                if (moreGames.header != null) {
                                    g.drawImage(moreGames.header, moreGames.width >> 1, moreGames.headerY, 17);
                                    // headerSub is placed relative to the header's left edge,
                                    // (width − header width) / 2, plus headerOffX and headerOffY.
                                    if (moreGames.headerSub != null) {
                                        g.drawImage(moreGames.headerSub, (moreGames.width - moreGames.header.image.width
                                            >> 1) + moreGames.headerOffX, moreGames.headerY + moreGames.headerOffY, 20);
                                    }

                                    if (moreGames.items.length > 1) {
                                        // With a header image the arrows sit in the side margins
                                        // around x = (width − header width) / 4: width 240 and a
                                        // 160-pixel header give 40-pixel margins, so the arrows go
                                        // near x 20 and 220, shifted by half an arrow.
                                        moreGames.drawArrowL(g, (moreGames.width - moreGames.header.image.width >> 2) - (DrawUtil.arrowSize >> 1), moreGames.arrowY);
                                        moreGames.drawArrowR(g, moreGames.width - (moreGames.width - moreGames.header.image.width >> 2)
                                            + (DrawUtil.arrowSize >> 1), moreGames.arrowY);
                                    }

                                    GameEngine.setFont(moreGames.fonts[0]);
                                    ResourceUtil.drawLines(
                                        moreGames.titleText,
                                        moreGames.titleLines,
                                        1,
                                        moreGames.titleLines[0],
                                        moreGames.width >> 1,
                                        moreGames.titleY,
                                        17
                                    );
                                    ResourceUtil.drawLines(
                                        moreGames.descText,
                                        moreGames.descLines,
                                        1,
                                        moreGames.descLines[0],
                                        moreGames.width >> 1,
                                        moreGames.descY,
                                        17
                                    );
                                } else {
                                    GameEngine.setFont(moreGames.fonts[0]);
                                    DrawUtil.drawText(moreGames.titleText, moreGames.width >> 1, moreGames.headerY, 17);
                                    ResourceUtil.drawLines(
                                        moreGames.descText,
                                        moreGames.descLines,
                                        1,
                                        moreGames.descLines[0],
                                        moreGames.width >> 1,
                                        moreGames.descY,
                                        17
                                    );
                                    // Without a header image the title is one text line and the
                                    // side arrows hug the edges at x 1 and width − 1.
                                    if (moreGames.items.length > 1) {
                                        moreGames.drawArrowL(g, 1, moreGames.arrowY);
                                        moreGames.drawArrowR(g, moreGames.width - 1, moreGames.arrowY);
                                    }
                                }

                                // The left option is highlighted for selectMode 0 and the right
                                // one for 1, matching the toggle in update.
                                if (moreGames.leftOpt) {
                                    ImageUtil label = moreGames.labels[10];
                                    boolean selected = moreGames.selectMode == 0;
                                    moreGames.drawOption(g, moreGames.leftX, moreGames.optionY, label, selected);
                                }

                                if (moreGames.rightOpt) {
                                    ImageUtil label = moreGames.rightLabel;
                                    boolean selected = moreGames.selectMode == 1;
                                    moreGames.drawOption(g, moreGames.rightX, moreGames.optionY, label, selected);
                                }
                                break;
                            case 1:
                                GameEngine.setFont(moreGames.fonts[0]);
                                // The shift binds after the subtraction, so the message block is
                                // centred at y (bottom − rowHeight) / 2.
                                ResourceUtil.drawLines(
                                    moreGames.labels[4],
                                    moreGames.footerLines,
                                    1,
                                    moreGames.footerLines[0],
                                    moreGames.width >> 1,
                                    moreGames.bottom - moreGames.rowHeight >> 1,
                                    3
                                );
                                break;
                            case 2:
                                // State 2 shows labels[0], the message update switches to when no
                                // buy URL can be opened.
                                GameEngine.setFont(moreGames.fonts[0]);
                                ResourceUtil.drawLines(
                                    moreGames.labels[0],
                                    moreGames.headerLines,
                                    1,
                                    moreGames.headerLines[0],
                                    moreGames.width >> 1,
                                    moreGames.bottom - moreGames.rowHeight >> 1,
                                    3
                                );
                                break;
                            case 3: {
                                moreGames.timer--;
                                if (moreGames.timer < 0) {
                                    moreGames.timer = 6;
                                }

                                if (moreGames.hasTitle) {
                                    g.setColor(-16757361);
                                    g.fillRect(0, 0, moreGames.width, moreGames.height);
                                    GameEngine.setFont(moreGames.fonts[4]);
                                    DrawUtil.drawText(moreGames.versionsTitle, moreGames.width >> 1, 1, 17);
                                }

                                // Rows scroll to scroll + viewCount − 1 are drawn itemHeight apart
                                // from rowStart; the highlighted row switches to fonts[2] and back
                                // to fonts[1] after it.
                                int y = moreGames.rowStart;
                                GameEngine.setFont(moreGames.fonts[1]);

                                for (int i = moreGames.scroll; i < moreGames.scroll + moreGames.viewCount; i++) {
                                    if (i == moreGames.subCursor) {
                                        GameEngine.setFont(moreGames.fonts[2]);
                                    }

                                    // Text starts four pixels after the row's image, or after
                                    // textIndent when the row has no image.
                                    int offset = moreGames.textIndent;
                                    if (moreGames.itemImages[i] != null) {
                                        offset = moreGames.itemImages[i].image.width;
                                        g.drawImage(moreGames.itemImages[i], moreGames.itemX, y + (moreGames.itemHeight >> 1), 6);
                                    }

                                    int textX = moreGames.itemX + offset + 4;
                                    // y0 centres one line of text, line height minus leading,
                                    // within the row.
                                    int y0 = y + (moreGames.itemHeight >> 1) - (Dashboard.lineHeight() - ResourceUtil.leading() >> 1);
                                    // The clip limits each label to one line and to a width of
                                    // width − itemX − textX, so marquee text is cut at its edges.
                                    g.setClip(textX, y0, moreGames.width - moreGames.itemX - textX, Dashboard.lineHeight() - ResourceUtil.leading());
                                    if (i == moreGames.subCursor) {
                                        // the selected label scrolls horizontally and wraps once fully shown
                                        DrawUtil.drawText(moreGames.itemLabels[i], textX - (moreGames.scrollTimer >> 1), y0, 20);
                                        // scrollTimer grows by one per frame and the text moves
                                        // one pixel every two frames; once its right end passes
                                        // inside width − itemX the timer resets. Example: textX
                                        // 30, text width 300, limit 220 resets at scrollTimer 222.
                                        // A label that already fits resets at 1, and 1 >> 1 is 0,
                                        // so it never moves.
                                        moreGames.scrollTimer++;
                                        if (textX - (moreGames.scrollTimer >> 1) + Dashboard.measureAll(moreGames.itemLabels[i])
                                            < moreGames.width - moreGames.itemX) {
                                            moreGames.scrollTimer = 0;
                                        }
                                    } else {
                                        DrawUtil.drawText(moreGames.itemLabels[i], textX, y0, 20);
                                    }

                                    g.setClip(0, 0, moreGames.width, moreGames.bottom);
                                    y += moreGames.itemHeight;
                                    if (i == moreGames.subCursor) {
                                        GameEngine.setFont(moreGames.fonts[1]);
                                    }
                                }

                                // The up triangle shows while rows are hidden above and bobs by
                                // timer / 2, 0 to 3 pixels; the down triangle shows while rows
                                // remain below and bobs by the complementary 6 − timer / 2.
                                if (moreGames.scroll > 0) {
                                    int ax = moreGames.width >> 1;
                                    int ay = moreGames.arrowTopY - (moreGames.timer >> 1);
                                    g.setColor(-16757361);
                                    g.fillTriangle(ax, ay, ax - DrawUtil.arrowSize, ay + DrawUtil.arrowSize, ax + DrawUtil.arrowSize, ay + DrawUtil.arrowSize);
                                }

                                if (moreGames.scroll + moreGames.viewCount < moreGames.subCount) {
                                    int ax = moreGames.width >> 1;
                                    int ay = moreGames.arrowBottomY - (6 - (moreGames.timer >> 1));
                                    g.setColor(-16757361);
                                    g.fillTriangle(ax, ay, ax - DrawUtil.arrowSize, ay - DrawUtil.arrowSize, ax + DrawUtil.arrowSize, ay - DrawUtil.arrowSize);
                                }

                                if (moreGames.items.length > 1) {
                                    // Side arrows are centred in the left margin at (itemX −
                                    // arrowSize) / 2 and mirrored on the right.
                                    moreGames.drawArrowL(g, moreGames.itemX - DrawUtil.arrowSize >> 1, moreGames.bottom >> 1);
                                    moreGames.drawArrowR(g, moreGames.width - (moreGames.itemX - DrawUtil.arrowSize >> 1), moreGames.bottom >> 1);
                                }
                                break;
                            }
                            default:
                                break;
                        }

                        // Softkey hints use fonts[3], the left one at x 2 and the right one at
                        // width − 2, both at y bottom + leading − 2.
                        if (moreGames.showHints) {
                            GameEngine.setFont(moreGames.fonts[3]);
                            if (moreGames.leftHint != null) {
                                DrawUtil.drawText(moreGames.leftHint, 2, moreGames.bottom + ResourceUtil.leading() - 2, 36);
                            }

                            if (moreGames.rightHint != null) {
                                DrawUtil.drawText(moreGames.rightHint, moreGames.width - 2, moreGames.bottom + ResourceUtil.leading() - 2, 40);
                            }
                        }
                    }
                    break;
                case 9:
                    g.setColor(0);
                    // The splash screen clears a 320 by 320 area, unlike the 240 by 320 used
                    // elsewhere, and draws the image at (160, 120).
                    g.setClip(0, 0, 320, 320);
                    g.fillRect(0, 0, 320, 320);
                    if (GameEngine.splash != null) {
                        g.drawImage(GameEngine.splash, 160, 120, 3);
                    }
                    break;
                case 10:
                    // The start-up screen shows only a cleared 240 by 320 area.
                    g.setColor(0);
                    g.setClip(0, 0, 240, 320);
                    g.fillRect(0, 0, 240, 320);
                    break;
                default:
                    break;
            }
        }

        // Runs for every call that passed the initialized check, including one that skipped
        // drawing because painting was already set.
        GameEngine.painting = false;
    }

    /**
     * Pausing closes the session and leaves pauseRequest for the next update to hand to the key
     * handlers; a repaint is requested at once.
     */
    public final void pause() {
        GameEngine.pauseRequest = true;
        DrawUtil.repaint();
        GameEngine.sessionOpen = false;
    }

    /**
     * Resuming also raises pauseRequest for the next tick; with resumeMode 1 it reopens the
     * session and sets resumeDelay to 20.
     */
    public final void resume() {
        GameEngine.pauseRequest = true;
        DrawUtil.repaint();
        if (GameEngine.resumeMode == 1) {
            GameEngine.sessionOpen = true;
            GameEngine.resumeDelay = 20;
        }
    }

    /**
     * Records a press in three masks: heldFlags while down, pressFlags until the next tick, and
     * keys as the mapped value for update, where the latest press replaces any earlier one.
     * Outside screen 8 nothing more happens.
     */
    public final void keyPressed(int keyFlags, long unused) {
        GameEngine.heldFlags |= keyFlags;
        GameEngine.pressFlags |= keyFlags;
        GameEngine.keys = GameEngine.mapKeyFlags(keyFlags);
        if (GameEngine.screenId != 8) {
            return;
        }

        DrawUtil moreGames = GameEngine.moreGames;
        // While the catalogue is visible every press is added to inputMask for update's catalogue
        // branch; the sequences below are read only while it is hidden.
        if (moreGames.visible) {
            moreGames.inputMask |= keyFlags;
            return;
        }

        // index of the first key bit from 128 upward, or -1 when none is set
        int bit = 0;
        byte keyIndex;
        while (true) {
            // Only ten bits are scanned, 128 << 0 up to 128 << 9, giving key indices 0 to 9; the
            // lowest set bit wins when several arrive together.
            if (bit >= 10) {
                keyIndex = -1;
                break;
            }
            if ((keyFlags & 128 << bit) != 0) {
                keyIndex = (byte) bit;
                break;
            }
            bit++;
        }

        // A press with none of those bits cancels any sequence in progress, a pending value entry
        // included.
        if (keyIndex == -1) {
            moreGames.codeKeys = 0;
            moreGames.codeStage = 0;
            return;
        }

        // hidden key sequences: one sets an option directly, the others pick an option to set with the next key
        if (moreGames.codeStage == 0) {
            // Each key adds four bits holding index + 1, from 1 to 10, so every key leaves a
            // nonzero digit and only the last eight keys fit in the 32-bit int; older keys shift
            // out at the top.
            moreGames.codeKeys <<= 4;
            moreGames.codeKeys |= keyIndex + 1;
            // A matched sequence either sets hiddenOptions[4] to 1 at once or records which option
            // the next key will set and moves to stage 1. The direct path sets forceReload now,
            // the others once the value key arrives; forceReload makes the next catalogue load run
            // init even when items were loaded.
            if (moreGames.codeKeys == -26472) {
                moreGames.codeTarget = 3;
                moreGames.codeStage = 1;
                return;
            }

            if (moreGames.codeKeys == -26461) {
                DrawUtil.hiddenOptions[4] = 1;
                DrawUtil.forceReload = true;
                moreGames.codeKeys = 0;
                return;
            }

            if (moreGames.codeKeys == -26475) {
                moreGames.codeTarget = 0;
                moreGames.codeStage = 1;
                return;
            }

            if (moreGames.codeKeys == -26473) {
                moreGames.codeTarget = 1;
                moreGames.codeStage = 1;
                return;
            }

            if (moreGames.codeKeys == -26476) {
                moreGames.codeTarget = 2;
                moreGames.codeStage = 1;
                return;
            }
            // An unmatched key keeps the shifted history, so a sequence can still complete on
            // later keys.
            return;
        }

        // Stage 1 takes one value key: option 0 accepts indices 0 to 3, options 1 and 2 accept 0
        // to 2, and option 3 accepts any index 0 to 9. An accepted key writes
        // hiddenOptions[codeTarget] and sets forceReload; accepted or not, the sequence then
        // resets.
        if (moreGames.codeStage == 1) {
            int rejected = 0;
            if (moreGames.codeTarget == 0) {
                if (keyIndex >= 0 && keyIndex <= 3) {
                    rejected = 0;
                } else {
                    rejected = 1;
                }
            } else if (moreGames.codeTarget == 2 || moreGames.codeTarget == 1) {
                if (keyIndex >= 0 && keyIndex <= 2) {
                    rejected = 0;
                } else {
                    rejected = 1;
                }
            }

            if (rejected == 0) {
                DrawUtil.hiddenOptions[moreGames.codeTarget] = keyIndex;
                DrawUtil.forceReload = true;
            }

            moreGames.codeStage = 0;
            moreGames.codeKeys = 0;
        }
    }

    /**
     * A release clears the key from heldFlags, records it for the next tick and zeroes keys, so
     * update falls back to pressFlags & releaseFlags; keys is zeroed even if another key is still
     * held.
     */
    public final void keyReleased(int keyFlags, long unused) {
        GameEngine.heldFlags &= ~keyFlags;
        GameEngine.releaseFlags |= keyFlags;
        GameEngine.keys = 0;
    }
}
