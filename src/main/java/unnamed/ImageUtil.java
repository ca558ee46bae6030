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

    /**
     * Copies only the first len chars, so len must not exceed src.length.
     */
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
            // Any failure, including a missing resource or a PNG that won't decode, gives null, so
            // callers must check.
            return new Actor(new ImageData(Image.createImage(png, 0, png.length)));
        } catch (Exception e) {
            return null;
        }
    }

    public static Actor createBuffer(int w, int h) {
        return new Actor(new ImageData(Image.createImage(w, h)));
    }

    public static int rgb(int r, int g, int b) {
        // Each part should be 0..255, or it spills into its neighbour: rgb(255, 128, 0) is
        // 0xFF8000.
        return r << 16 | g << 8 | b;
    }

    public static void playSound(int id, int mode) {
        // With no sound player set, the call does nothing.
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
        // A table's buffers are made once, sized by tableMaxOffset (read unsigned) and tableSize,
        // and reused by later loads.
        if (te.tableData[t] == null) {
            te.tableData[t] = new byte[te.tableMaxOffset[t] & 0xFFFF];
            te.tableIndex[t] = new short[te.tableSize[t]];
        }
        int n = 0;
        if (data != null) {
            // The file must fit in tableMaxOffset bytes, or arraycopy throws.
            System.arraycopy(data, 0, te.tableData[t], 0, data.length);
            for (int i = 0; i < data.length; i++) {
                if (data[i] == '\n') {
                    // Entry 0 stays 0 and each newline records where the next string starts:
                    // "ab\ncd\n" gives 0, 3, 6.
                    te.tableIndex[t][++n] = (short) (i + 1);
                }
            }
        }
        // Strings of other channels on this table were overwritten, so they count as unloaded; the
        // loop never clears channel 0.
        for (int c = 1; c < te.channelCount; c++) {
            if (te.channelTable[c] == t) {
                te.channelState[c] = 0;
            }
        }
        // Set after the loop, which also clears this channel.
        te.channelState[channel] = 1;
    }

    // ---- layout ----

    // the width of a grid cell: a box's own width, or a sprite's
    public static int cellWidth(int slot) {
        byte[] d = GameEngine.layoutData;
        // Type 5 keeps its width in the byte at slot + 2; any other type keeps a font index there.
        return d[slot] == 5 ? d[slot + 2] & 0xFF : GameEngine.fonts[d[slot + 2] & 0xFF].width(0);
    }

    // a placeholder picture: `frames` frames of w x h side by side, in one flat colour
    public static Actor blank(int w, int h, int frames, int rgb) {
        // w, h and frames must be positive, or createImage throws.
        Image img = Image.createImage(w * frames, h);
        javax.microedition.lcdui.Graphics g = img.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, w * frames, h);
        Actor a = new Actor(new ImageData(img));
        a.frameW = w;
        return a;
    }

    // ---- the match ----

    // side 0's lineup is homeLineup, side 1's awayLineup
    static int[] lineup(int side) {
        return side == 0 ? GameEngine.homeLineup : GameEngine.awayLineup;
    }

    // a batsman's place in the batting side's lineup
    public static int playerSlot(int playerId) {
        int[] lineup = lineup(GameEngine.battingTeam);
        // Only slots 10 down to 1 are checked; an id that isn't found also gives 0.
        int i = 10;
        while (i > 0 && lineup[i] != playerId) {
            i--;
        }
        return i;
    }

    // the ball's path is recorded for the replays, 1/4 scale, after its release point (DrawUtil.setPitchPoint);
    // trailLen is the last point's index: drawPerspective draws points 0..trailLen, at most projected's 150
    public static void updateBall() {
        int n = GameEngine.trailLen;
        // Point 0 is the release point, so new points go at n + 1; the cap keeps trailLen at 149
        // at most.
        if (n < 149) {
            int[] t = GameEngine.trails[GameEngine.replayLast];
            for (int k = 0; k < 3; k++) {
                // Positions are 16.16 cm: >> 16 gives cm and >> 2 more the quarter scale, so 800
                // cm becomes 200.
                t[n * 3 + 3 + k] = GameEngine.ball[k] >> 18;
            }
            GameEngine.trailLens[GameEngine.replayLast] = GameEngine.trailLen = n + 1;
        }
    }

    // 0 slower, 1 stock, 2 quicker: the ball's speed in cm a frame; after a slower ball the bowler stays back
    public static void setDelivery(int type) {
        GameEngine.deliveryType = type;
        // A bowler stat of 40 bowling stock gives 90 + 20 + 18 = 128.
        GameEngine.bowlerAnim[5] = 90 + GameEngine.bowlerStats[GameEngine.bowler][0] / 2 + type * 18;
        GameEngine.bowlerAnim[3] = type == 0 ? 1 : 0;
    }

    // the run-up: at the trigger point (bowlerAnim[4]) the ball is let go; a front foot past the crease is a
    // no-ball, worth a run. The player bowling then stops the bowling meter; batting, the timing meter.
    public static void animateBowler() {
        int[] a = GameEngine.bowlerAnim;
        int[] f = GameEngine.fielders[1];
        // A nonzero [0] means the ball is gone and the run-up is over.
        if (a[0] != 0) {
            return;
        }
        a[1] += 45;
        f[0] = 157 * GameEngine.bowlSide;
        f[1] = a[1];
        f[7]++;
        // The ball is let go at the trigger or at -760, whichever comes first.
        if (a[1] < a[4] && a[1] < -760) {
            return;
        }
        a[0] = 1;
        // A release at -760 is always past -834, so a trigger above -834 is always a no-ball.
        if (a[1] > -834 || GameEngine.playerRole == 1 && (GameEngine.nextRandom() & 63) == 0) {
            GameEngine.noBallCalled = true;
            GameEngine.teamRuns[GameEngine.battingTeam]++;
            // Slot 11, after the eleven players' slots, takes the no-ball run.
            GameEngine.batsmanRuns[GameEngine.battingTeam][11]++;
        }
        // Only states 29 and 8 start a meter.
        if (GameEngine.state == 29) {
            DrawUtil.startMeter(1);
            Dashboard.setState(26);
        } else if (GameEngine.state == 8) {
            DrawUtil.setPitchPoint(GameEngine.pitchTarget[0], GameEngine.pitchTarget[1]);
            DrawUtil.startMeter(0);
            Dashboard.setState(25);
        }
    }

    // the batsman shuffles while a direction key is held, and settles when it is let go
    public static void updateAiming() {
        int k = GameEngine.keys;
        GameEngine.tutorial((k & 3) != 0 ? 1 : (k & 12) != 0 ? 2 : 0);
        GameEngine.batter[7]++;
        // When neither of the low two key bits is held, [6] goes back to 20.
        if ((GameEngine.keys & 3) == 0) {
            GameEngine.batter[6] = 20;
        }
    }

    // the delivery: where it pitches it wears the pitch; at the batsman the bat meets it, or the pad (an lbw
    // appeal), or it goes by (a wide when out of his reach); a hit ball on screen goes to the field view
    public static void moveBall() {
        int[] b = GameEngine.ball;
        int x = b[0] >> 16;
        int y = b[1] >> 16;
        int z = b[2] >> 16;
        int[] bat = GameEngine.batter;
        // The pitched flag makes the bounce count once a delivery.
        if (!GameEngine.ballHit && b[10] == 1 && !GameEngine.pitched) {
            GameEngine.pitched = true;
            int side = x > 0 ? 1 : 0;
            GameEngine.pitchWear[GameEngine.endSwap][side]++;
            DrawUtil.projectBowlingView(x, y, 0);
            GameEngine.wearX[side] = GameEngine.screenPos[0];
            GameEngine.wearY[side] = GameEngine.screenPos[1];
            // After it pitches, the ball's sideways speed gets a random multiple of 9000.
            b[3] += (GameEngine.nextRandom() % 3) * 9000;
        }
        // Fires only in the frame when the ball crosses 50 cm before the batsman, since [7] holds
        // its last y.
        if (!GameEngine.ballHit && y >= bat[1] - 50 && (b[7] >> 16) < bat[1] - 50) {
            int dx = x - bat[0];
            int q = bat[12];
            int t = GameEngine.shotType * 6;
            // A hit needs state 10, the shot's reach (shotAnims[t + 4]), a height of 120 at most
            // and a quality of 40 or more.
            if (GameEngine.state == 10 && Math.abs(dx) <= GameEngine.shotAnims[t + 4] && z <= 120 && q >= 40) {
                hit(q, t);
            } else if (Math.abs(dx) < 30 && z < 70 && GameEngine.gameMode != 5) {
                // The max stops a division by zero when the ball has no forward speed.
                int steps = ((1006 - y) << 16) / GameEngine.max(b[4], 1);
                GameEngine.reviewOut = Math.abs(x + (b[3] >> 16) * steps) <= 20 && !GameEngine.noBallCalled;
                GameEngine.reviewPending = true;
                for (int k = 3; k < 6; k++) {
                    // Off the pad the ball keeps a sixth of its speed.
                    b[k] /= 6;
                }
                GameEngine.messageSign = -1;
                GameEngine.messageId = 10;
                GameEngine.stateStart = GameEngine.frame;
                GameEngine.hitter = GameEngine.facing;
                Dashboard.setState(19);
            } else if (Math.abs(x) > 120 && !GameEngine.noBallCalled) {
                Dashboard.setState(14);
            }
        }
        // The hit plays for 12 frames before the field view takes over.
        if (GameEngine.ballHit && GameEngine.state == 10 && GameEngine.frame - GameEngine.hitFrame > 12) {
            Dashboard.updateCamera();
            GameEngine.syncTracking();
            Dashboard.setState(1);
        }
    }

    // the shot: its direction from the timing (early to leg, late to off), its pace from the quality;
    // a poor one only edges it, in the air, towards the keeper
    static void hit(int q, int t) {
        int[] b = GameEngine.ball;
        // A meter value of 180 gives timing 50 and so angle 100; the angle is held to ±200.
        int angle = GameEngine.max(-200, DrawUtil.min(200, GameEngine.batter[13] * 2));
        // Quality 255 gives the full shot speed and 128 about two thirds.
        int speed = GameEngine.shotAnims[t + 1] * (q + 128) / 383;
        int lift = GameEngine.shotAnims[t + 2];
        if (q < 90) {
            angle = 256 + (GameEngine.nextRandom() % 40);
            speed = 70;
            lift = 5;
        }
        GameEngine.ballHit = true;
        GameEngine.hitter = GameEngine.facing;
        GameEngine.hitFrame = GameEngine.frame;
        GameEngine.hitRunsBefore = GameEngine.batsmanRuns[GameEngine.battingTeam][playerSlot(GameEngine.batsmen[GameEngine.facing])];
        b[3] = speed * DrawUtil.sin(angle);
        b[4] = -speed * DrawUtil.cos(angle);
        b[5] = lift << 16;
        b[9] = 1;
        b[10] = 0;
        b[12] = 0;
    }

    // the keeper takes a ball that gets past the bat, or an edge; one that beats him too is dead
    public static void checkCatch() {
        int[] b = GameEngine.ball;
        int[] k = GameEngine.keeper;
        int y = b[1] >> 16;
        // A ball beyond y 1700 is taken whatever its line or height.
        if (y >= k[1] - 60 && (Math.abs((b[0] >> 16) - k[0]) < 90 && (b[2] >> 16) < 200 || y > 1700)) {
            for (int i = 3; i < 6; i++) {
                b[i] = 0;
            }
            if (!GameEngine.ballHit && !GameEngine.noBallCalled) {
                DrawUtil.count(6);
            }
            k[9] = 1;
            k[6] = 1;
            k[7] = 0;
            GameEngine.stateStart = GameEngine.frame;
            Dashboard.setState(15);
        }
    }

    // while a message shows, the fielders walk back to their places
    public static void updateFieldView() {
        for (int i = 2; i < 11; i++) {
            int[] f = GameEngine.fielders[i];
            walk(f, f[2], f[3], 12);
        }
    }

    // one step of at most `speed` cm towards (x, y); [7] is the walk frame, [10] the heading in 512ths
    static void walk(int[] f, int x, int y, int speed) {
        int dx = x - f[0];
        int dy = y - f[1];
        int d = GameEngine.dist(f, x, y);
        // Returning here also keeps d out of the division below.
        if (d == 0) {
            return;
        }
        // Within one step it snaps onto the target, so integer steps don't overshoot.
        if (d <= speed) {
            f[0] = x;
            f[1] = y;
        } else {
            f[0] += dx * speed / d;
            f[1] += dy * speed / d;
        }
        f[7]++;
        // The larger axis wins, and a tie goes to y: +x is 128, -x 384, +y 256 and -y 0.
        f[10] = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 128 : 384) : (dy > 0 ? 256 : 0);
    }

    // the chaser runs to the ball (or where it comes down), the others go back; the ball stays in a holder's hand
    public static void updateFielders() {
        int[] b = GameEngine.ball;
        for (int i = 0; i < 11; i++) {
            int[] f = GameEngine.fielders[i];
            if (i == GameEngine.holder) {
                b[0] = f[0] << 16;
                b[1] = f[1] << 16;
            } else if ((f[11] & 1) != 0) {
                // Only while the ball is below 200 cm does the chaser follow it; above that he
                // keeps his last target.
                if (b[2] <= 200 << 16) {
                    f[4] = b[0] >> 16;
                    f[5] = b[1] >> 16;
                }
                walk(f, f[4], f[5], 30 + GameEngine.difficulty * 4);
            } else if (i > 1) {
                walk(f, f[2], f[3], 8);
            }
        }
    }

    // an over the computer bowls: a field for the bowler; attacking when the batting side is in trouble
    public static void prepareBowling() {
        // More than 5 wickets down gives field 2; otherwise difficulty 3 gives 0 and any other 1.
        GameEngine.fieldSetting = GameEngine.wickets[GameEngine.battingTeam] > 5 ? 2 : GameEngine.difficulty == 3 ? 0 : 1;
        DrawUtil.resetFielders();
    }

    // the meter stops where it is; batting, the stop also aims the shot (early to leg, late to off) and the
    // aggression picks it: a block, a drive, a lofted drive
    public static void stopMeter() {
        GameEngine.meterState = 0;
        GameEngine.tutorial(GameEngine.state == 27 || GameEngine.state == 28 ? 7 : 3);
        if (GameEngine.state == 25) {
            // 130 is the centre: lower values are early and higher ones late.
            GameEngine.batter[13] = GameEngine.meterValue - 130;
            GameEngine.batter[15] = 0;
            GameEngine.batter[16] = 0;
            // Maps 0..255 to 0..2; 200 gives 600 >> 8 = 2.
            GameEngine.shotType = GameEngine.paceSetting[GameEngine.facing] * 3 >> 8;
        }
    }

    // the field view: 8 cm a pixel, the batsman's end down the screen, height lifting the ball up; the tile
    // map's own origin is 13 and 78 pixels further on (GameCanvas translates by them)
    public static void projectFieldView(int x, int y, int z) {
        // x 800 gives column 968; >> 3 rounds towards minus infinity.
        GameEngine.screenPos[0] = 868 + (x >> 3);
        GameEngine.screenPos[1] = 803 + ((y - z) >> 3);
    }

    // the meter: its good stretches green, the needle where it runs or stopped
    public static void drawMeter(Dashboard g) {
        int y = 292 - GameEngine.softkeyHeight;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x101010);
        g.fillRect(38, y - 2, 164, 14);
        g.setColor(0xB03020);
        g.fillRect(40, y, 160, 10);
        g.setColor(0x40C040);
        int[] s = GameEngine.segments;
        // Segments are (position 0..256, flag) pairs; a stretch is green only if both its ends are
        // flagged 1.
        for (int i = 0; i + 1 < GameEngine.segmentCount; i++) {
            if (s[i * 2 + 1] == 1 && s[i * 2 + 3] == 1) {
                g.fillRect(40 + s[i * 2] * 160 / 256, y, (s[i * 2 + 2] - s[i * 2]) * 160 / 256 + 1, 10);
            }
        }
        g.setColor(0xFFFFFF);
        // The 3-pixel needle is centred on the value: 128 puts it at 79..81.
        g.fillRect(39 + GameEngine.meterValue * 160 / 256, y - 4, 3, 18);
    }

    // a player's card at the top: his picture, his name and his side's colour (1 the fielding side)
    public static void drawPortrait(Dashboard g, int playerId, int side) {
        int team = side == 1 ? 1 - GameEngine.battingTeam : GameEngine.battingTeam;
        GameEngine.drawMessageBox(g, 20, 20, 200, 58);
        GameEngine.portraitSprite.draw(g, 26, 26, 0, 0, 20, 0);
        ResourceUtil.drawLabel(g, 74, 28, GameEngine.playerNameIds[GameEngine.teams[team]], playerId, 20);
        ResourceUtil.drawLabel(g, 74, 28 + GameEngine.softkeyHeight, 16, GameEngine.teams[team], 20);
    }

    // a mesh of the replay (1/4 scale, moved by offX, offY) in filled triangles, seen as drawPerspective sees
    public static void drawMesh(Dashboard g, int[] mesh, int offX, int offY, int yaw, int pitch, int depth) {
        int[] s = GameEngine.meshPoints;
        int[] pts = new int[3];
        // mesh[1], mesh[2] and mesh[3] are the offsets of the vertices, faces and colours;
        // mesh[mesh[0]] and the int after it hold the vertex and face counts.
        for (int v = 0; v < mesh[mesh[0]]; v++) {
            int p = mesh[1] + v * 3;
            pts[0] = mesh[p] + offX;
            pts[1] = mesh[p + 1] + offY;
            pts[2] = mesh[p + 2];
            Dashboard.drawPerspective(g, pts, 0, 0, yaw, pitch, depth);
            s[v * 2] = GameEngine.projected[0];
            s[v * 2 + 1] = GameEngine.projected[1];
        }
        for (int f = 0; f < mesh[mesh[0] + 1]; f++) {
            int p = mesh[2] + f * 4;
            // Faces give vertices as int offsets, multiples of 3: 9 is vertex 3, at meshPoints[6].
            int a = mesh[p + 1] / 3 * 2;
            int b = mesh[p + 2] / 3 * 2;
            int c = mesh[p + 3] / 3 * 2;
            // A face with any corner at Integer.MIN_VALUE is not drawn.
            if (s[a] != Integer.MIN_VALUE && s[b] != Integer.MIN_VALUE && s[c] != Integer.MIN_VALUE) {
                g.setColor(mesh[mesh[3] + f]);
                g.fillTriangle(s[a], s[a + 1], s[b], s[b + 1], s[c], s[c + 1]);
            }
        }
    }
}
