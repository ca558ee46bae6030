package unnamed;

/** Static helpers: resources, the menus' keys, text drawing, the match's bookkeeping and its pictures. */
public final class ResourceUtil {
    public static byte[] readFile(String path) {
        return GameEngine.loadResource(path);
    }

    // a loading phase starts from nothing: the last screen's fonts and layout go
    public static void clearCache() {
        GameEngine.fonts = null;
        GameEngine.layoutSource = null;
        GameEngine.layoutData = null;
        System.gc();
    }

    /**
     * Big-endian, high byte first: 0x01020304 is stored as 01 02 03 04. It returns the offset
     * after the four bytes, and readInt reads them back the same way.
     */
    public static int writeInt(byte[] data, int off, int value) {
        data[off] = (byte) (value >> 24);
        data[off + 1] = (byte) (value >> 16);
        data[off + 2] = (byte) (value >> 8);
        data[off + 3] = (byte) value;
        return off + 4;
    }

    // ---- menus ----

    // the menus' keys: up/down move, left/right change a value, fire or the left soft key choose,
    // the right soft key goes back. Hiding the game stops the menu music; showing it starts it again.
    public static void processKeys(int keyMask, boolean pauseEvent) {
        // This only happens outside a session. resumeMode 1 records that the pause came on screen
        // 4.
        if (pauseEvent && !GameEngine.sessionOpen) {
            GameEngine.sound.stop();
            GameEngine.resumeMode = GameEngine.screenId == 4 ? 1 : 0;
        }
        // resumeDelay counts calls down. The looping menu music (clip 13) starts again only as it
        // reaches zero, and not while it already stands at zero.
        if (GameEngine.sessionOpen && GameEngine.resumeDelay > 0 && --GameEngine.resumeDelay == 0) {
            ImageUtil.playSound(13, 2);
        }
        // Keys act only on a change of the mask, so a held key moves the cursor once.
        if (keyMask == GameEngine.menuKeys) {
            return;
        }
        GameEngine.menuKeys = keyMask;
        int n = GameEngine.menuCount;
        // A change does one action, in this order of priority. menuCount must be above zero for
        // the modulo.
        if ((keyMask & 4) != 0) {
            // Adding n - 1 instead of subtracting 1 keeps the result non-negative: cursor 0 of 5
            // entries goes to 4.
            GameEngine.menuCursor = (GameEngine.menuCursor + n - 1) % n;
        } else if ((keyMask & 8) != 0) {
            GameEngine.menuCursor = (GameEngine.menuCursor + 1) % n;
        } else if ((keyMask & 3) != 0) {
            // Bit 1 steps the value down, bit 2 steps it up.
            change(GameEngine.menuCursor, (keyMask & 1) != 0 ? -1 : 1);
        } else if ((keyMask & 0x50) != 0) {
            // the match does not read the choosing (or below, the back) key again
            GameEngine.keys = 0;
            choose(GameEngine.menuCursor, GameEngine.menuValues[GameEngine.menuCursor]);
        } else if ((keyMask & 0x20) != 0) {
            GameEngine.keys = 0;
            back();
        }
    }

    static void change(int entry, int step) {
        switch (GameEngine.menuId) {
            case 5:
                // Left or right on the first four entries does what choosing them does.
                if (entry < 4) {
                    choose(entry, 0);
                }
                break;
            case 17:
                if (entry == 0 && !GameEngine.seasonActive) {
                    // Adding 15 first makes a step of -1 from team 0 give 14 rather than -1.
                    GameEngine.teams[0] = (GameEngine.teams[0] + 15 + step) % 15;
                }
                break;
            case 6:
                if (entry < 2) {
                    // The step repeats until the two sides differ: with teams 3 and 4, team 0
                    // stepped up goes past 4 to 5.
                    do {
                        GameEngine.teams[entry] = (GameEngine.teams[entry] + 15 + step) % 15;
                    } while (GameEngine.teams[0] == GameEngine.teams[1]);
                } else if (entry == 2) {
                    // i is the first entry of OVERS not below totalOvers, or the last one: 5 gives
                    // 2, 7 gives 3, 0 gives 0. The step then wraps, so 20 stepped up becomes 1.
                    int i = 0;
                    while (i < OVERS.length - 1 && OVERS[i] < GameEngine.totalOvers) {
                        i++;
                    }
                    GameEngine.totalOvers = OVERS[(i + OVERS.length + step) % OVERS.length];
                } else if (entry == 3) {
                    // difficulty stays in 1..3 and wraps: 3 stepped up is 1, and 1 stepped down is
                    // 3.
                    GameEngine.difficulty = (GameEngine.difficulty + 2 + step) % 3 + 1;
                }
                break;
        }
    }

    /**
     * The lengths a match can have, in rising order, which the search in change relies on.
     */
    static final int[] OVERS = {1, 2, 5, 10, 20};

    static void choose(int entry, int value) {
        switch (GameEngine.menuId) {
            case 0:
                if (entry == 0) {
                    GameEngine.togglePause();
                } else if (entry == 1) {
                    open(5);
                } else {
                    quit();
                }
                break;
            case 1:
                GameEngine.settings[1] = entry;
                Dashboard.setSoundEnabled(entry == 0);
                GameEngine.writeSettings();
                Dashboard.enterScreen(2);
                break;
            case 2:
                // The main menu acts on the entry's value rather than its position in the list.
                switch (value) {
                    case 8:
                        // Menu 6 needs two different teams and a length, so both are put right
                        // before it opens.
                        if (GameEngine.teams[0] == GameEngine.teams[1]) {
                            GameEngine.teams[1] = (GameEngine.teams[0] + 1) % 15;
                        }
                        if (GameEngine.totalOvers == 0) {
                            GameEngine.totalOvers = 2;
                        }
                        open(6);
                        break;
                    case 9:
                        open(17);
                        break;
                    case 10:
                        open(8);
                        break;
                    case 11:
                        open(9);
                        break;
                    case 12:
                        open(13);
                        break;
                    case 13:
                        open(10);
                        break;
                    case 14:
                        open(5);
                        break;
                    case 15:
                        Dashboard.enterScreen(8);
                        break;
                    case 16:
                        ((javax.microedition.midlet.MIDlet) GameEngine.appContext).notifyDestroyed();
                        break;
                    case 17:
                        loadMatch(resumable());
                        GameEngine.loadMode = 2;
                        Dashboard.enterScreen(5);
                        break;
                }
                break;
            case 3:
                if (value < 0) {
                    open(12);
                } else {
                    GameEngine.bowler = value;
                    leaveBowlerMenu();
                    GameEngine.tutorial(5);
                }
                break;
            case 4:
                GameEngine.bowler = GameEngine.teamOrder[1 - GameEngine.battingTeam][GameEngine.nextBowler];
                leaveBowlerMenu();
                break;
            case 5:
                if (entry == 4) {
                    back();
                } else if (entry == 3) {
                    open(16);
                } else {
                    // Entries 0, 1 and 2 flip settings 1, 2 and 4. A value of 0 means on: sound
                    // plays when settings[1] is 0, vibration when settings[2] is 0.
                    int k = entry == 2 ? 4 : entry + 1;
                    GameEngine.settings[k] = 1 - GameEngine.settings[k];
                    if (k == 1) {
                        Dashboard.setSoundEnabled(GameEngine.settings[1] == 0);
                        // Sound switched on during screen 4 restarts the looping menu music at
                        // once.
                        if (GameEngine.settings[1] == 0 && GameEngine.screenId == 4) {
                            ImageUtil.playSound(13, 2);
                        }
                    }
                    GameEngine.vibrationEnabled = GameEngine.settings[2] == 0;
                    GameEngine.writeSettings();
                }
                break;
            case 6:
                if (entry == 4) {
                    // tossWinner is a random bit. When it is 0 the role is 1; otherwise the role
                    // is another random bit.
                    GameEngine.tossWinner = GameEngine.nextRandom() & 1;
                    GameEngine.playerRole = GameEngine.tossWinner == 0 ? 1 : (GameEngine.nextRandom() >> 4) & 1;
                    open(7);
                } else {
                    change(entry, 1);
                }
                break;
            case 7:
                GameEngine.playerRole = value;
                GameEngine.startMatch(2);
                break;
            case 10:
                // The value 6 gives role 1 and any other value role 0. The opponent is the next
                // team round.
                GameEngine.playerRole = value == 6 ? 1 : 0;
                GameEngine.teams[1] = (GameEngine.teams[0] + 1) % 15;
                GameEngine.totalOvers = 1;
                GameEngine.startMatch(value);
                break;
            case 11:
            case 15:
                if (entry == 0) {
                    GameEngine.startMatch(5);
                } else {
                    Dashboard.enterScreen(3);
                }
                break;
            case 8:
            case 9:
                // An entry of colour 3 cannot be chosen, and choosing it does nothing.
                if (GameEngine.menuColours[entry] != 3) {
                    if (GameEngine.menuId == 8) {
                        GameEngine.gameMode = 0;
                        GameEngine.challengeLevel = entry;
                        Dashboard.startLevel(entry);
                    } else {
                        GameEngine.gameMode = 1;
                        GameEngine.scenarioLevel = entry;
                        startScenario(entry);
                    }
                    open(19);
                }
                break;
            case 17:
                if (entry == 0) {
                    change(0, 1);
                } else {
                    nextCupMatch();
                }
                break;
            case 18:
                GameEngine.tutorialNext();
                break;
            case 19:
                GameEngine.loadMode = -1;
                Dashboard.enterScreen(5);
                break;
            case 14:
                Dashboard.enterScreen(3);
                break;
            case 12:
                GameEngine.fieldSetting = value;
                DrawUtil.resetFielders();
                back();
                break;
            case 13:
                GameEngine.playerRole = value;
                GameEngine.teams[1] = (GameEngine.teams[0] + 1) % 15;
                GameEngine.totalOvers = 1;
                GameEngine.startMatch(5);
                break;
            case 16:
                GameEngine.settings[0] = value;
                Dashboard.loadLocale(value);
                GameEngine.writeSettings();
                // On screen 1 the language choice leads on to menu 1. Elsewhere it goes back,
                // which from menu 16 opens menu 5.
                if (GameEngine.screenId == 1) {
                    GameEngine.openMenu(1);
                } else {
                    back();
                }
                break;
        }
    }

    // back to the match from menu 3 or 4; opened by state 11 (an over's end, a wicket, the change of innings),
    // on to where state 11 meant to go, the wicket panel first, without its bookkeeping again
    static void leaveBowlerMenu() {
        GameEngine.togglePause();
        if (GameEngine.state == 11) {
            if (GameEngine.wicketFell) {
                DrawUtil.showWicket();
                Dashboard.setState(22);
            } else {
                Dashboard.setState(GameEngine.nextState);
            }
            // Cleared here so the wicket panel is shown only once.
            GameEngine.wicketFell = false;
        }
    }

    // a match or cup match quit between balls is saved to resume; during a ball it is saved when the ball is
    // over (Dashboard.tick, state 11, then 24); a challenge or scenario quit is given up
    static void quit() {
        int m = GameEngine.gameMode;
        int p = GameEngine.prevState;
        // prevState is the state the pause came from: 5, 6, 7 or 35, or 8 and 29 only while
        // bowlerAnim[0] is 0.
        boolean between = p == 5 || p == 6 || p == 7 || p == 35 || (p == 8 || p == 29) && GameEngine.bowlerAnim[0] == 0;
        if ((m == 2 || m == 3) && !between) {
            // With both flags cleared the match is unpaused, and the save comes when the ball is
            // over.
            GameEngine.saveBlocked = false;
            GameEngine.resumeBlocked = false;
            GameEngine.togglePause();
            return;
        }
        // RECORD covers modes 0 to 3 only. A challenge or scenario (0, 1) is saved closed; a match
        // or cup match is saved resumable.
        if (m < 4) {
            saveMatch(m < 2);
        }
        Dashboard.enterScreen(3);
    }

    static void open(int id) {
        GameEngine.menuCursor = 0;
        GameEngine.openMenu(id);
    }

    // the menus that back() leaves
    static final int BACK_MENUS = 1 | 1 << 5 | 1 << 6 | 1 << 7 | 1 << 8 | 1 << 9 | 1 << 10 | 1 << 12 | 1 << 13 | 1 << 16 | 1 << 17 | 1 << 19;

    static void back() {
        switch (GameEngine.menuId) {
            case 0:
                GameEngine.togglePause();
                break;
            case 5:
                // Coming from the pause (screen 6), settings go back to the pause menu 0;
                // otherwise they go to the main menu 2.
                open(GameEngine.screenId == 6 ? 0 : 2);
                break;
            case 12:
                open(3);
                break;
            case 16:
                open(5);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
            case 17:
            case 19:
                open(2);
                break;
        }
    }

    // Dashboard.tick sets them first thing each frame: a tutorial step done in the last frame shows its
    // text from here, before the frame's state work
    public static void setSoftkeys(int left, int right) {
        GameEngine.softLeft = left;
        GameEngine.softRight = right;
        // While the state is 4, the pending tutorial text waits for a later frame.
        if (GameEngine.tutorialPending && GameEngine.state != 4) {
            GameEngine.tutorialPending = false;
            GameEngine.tutorialShow();
        }
    }

    // ---- text ----

    // lines first.. of a breakLines table, one under the other; VCENTER centres the block on y
    public static void drawLines(ImageUtil text, int[] breaks, int first, int count, int x, int y, int anchor) {
        int lh = Dashboard.lineHeight();
        if ((anchor & 2) != 0) {
            // The block moves up by half its height (3 lines of 12 pixels move 18), and VCENTER
            // (2) gives way to TOP (16).
            y -= count * lh >> 1;
            anchor = anchor & ~2 | 16;
        }
        // breaks[0] bounds the line index, and line k runs from breaks[k] to breaks[k + 1]. A
        // count beyond the table stops early.
        for (int k = first; k < first + count && k <= breaks[0]; k++) {
            int end = breaks[k + 1];
            // Trailing spaces and control characters are dropped, so they do not shift right- or
            // centre-anchored lines.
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

    public static Object currentFont() {
        return GameEngine.textEngine().font;
    }

    // the gap between lines of the current font
    public static int leading() {
        return GameEngine.textEngine().font.header[2];
    }

    public static void drawLabel(Dashboard g, int x, int y, int group, int index, int anchor) {
        GameEngine.textEngine().target = g;
        DrawUtil.drawText(GameEngine.textBuffer = GameEngine.loadText(GameEngine.textBuffer, group, index), x, y, anchor);
    }

    public static int cellHeight(int slot) {
        byte[] d = GameEngine.layoutData;
        // A slot of type 5 holds its own height in byte slot + 3. Any other slot takes the first
        // frame height of the font numbered in byte slot + 2.
        return d[slot] == 5 ? d[slot + 3] & 0xFF : GameEngine.fonts[d[slot + 2] & 0xFF].frameHeight(0);
    }

    // ---- the match ----

    // the end: a save-and-quit (state 24) goes to the main menu; else the result, in a menu over the field
    public static void endMatch() {
        if (GameEngine.state == 24) {
            Dashboard.enterScreen(3);
            return;
        }
        // Modes 0 to 3 have a record. It is saved closed here, so an ended match is not offered to
        // resume.
        if (GameEngine.gameMode < 4) {
            saveMatch(true);
        }
        int[] r = GameEngine.teamRuns;
        int first = GameEngine.firstBatting;
        StringBuffer s = GameEngine.textBuf2;
        s.setLength(0);
        GameEngine.menuCursor = 0;
        switch (GameEngine.gameMode) {
            case 0:
            case 1:
                // a goal not reached by the end: lost where there was a target, won where there were only limits
                int mode = GameEngine.gameMode;
                int result = mode == 0 ? GameEngine.challengeResult : GameEngine.scenarioResult;
                int mask = mode == 0 ? GameEngine.challengeMask : GameEngine.scenarioMask;
                if (result == 0) {
                    result = (mask & 0x7FFF) != 0 ? 2 : 1;
                }
                if (mode == 0) {
                    GameEngine.challengeResult = result;
                    if (result == 1) {
                        int l = GameEngine.challengeLevel;
                        // Six levels share an int of stars: level 8 sets bit 2 of
                        // challengeStars[1]. When all six are set (63), that group is unlocked.
                        GameEngine.challengeStars[l / 6] |= 1 << l % 6;
                        if (GameEngine.challengeStars[l / 6] == 63) {
                            GameEngine.unlockFlags[l / 6] = 1;
                        }
                    }
                } else {
                    GameEngine.scenarioResult = result;
                    if (result == 1) {
                        GameEngine.scenarioStars[0] |= 1 << GameEngine.scenarioLevel;
                    }
                }
                // Texts 63 and 64 are the challenge's won and lost, 65 and 66 the scenario's.
                s.append(text(GameEngine.menuText(63 + 2 * mode + result - 1)));
                break;
            case 3:
                s.append(cupResult()).append(' ');
                break;
            case 5:
                GameEngine.openMenu(15);
                Dashboard.setState(4);
                return;
            case 6:
            case 7:
            case 8:
                GameEngine.tutorialStep = GameEngine.TUTORIAL[GameEngine.gameMode - 6].length / 2;
                GameEngine.tutorialShow();
                return;
        }
        if (GameEngine.gameMode == 0 || GameEngine.gameMode == 1) {
            // the goal message stands alone
        } else if (r[0] == r[1]) {
            s.append(text(GameEngine.menuText(52)));
        } else {
            int won = r[0] > r[1] ? 0 : 1;
            s.append(text(16 + GameEngine.teams[won])).append(' ').append(text(GameEngine.menuText(49))).append(' ');
            // A side batting first wins by the run margin. A side chasing wins by the wickets in
            // hand, 10 less those fallen, so 3 down gives 7.
            if (won == first) {
                s.append(r[first] - r[1 - first]).append(' ').append(text(GameEngine.menuText(50)));
            } else {
                s.append(10 - GameEngine.wickets[won]).append(' ').append(text(GameEngine.menuText(51)));
            }
        }
        GameEngine.menuNote = new ImageUtil(s.toString());
        GameEngine.openMenu(14);
        Dashboard.setState(4);
    }

    static String text(int id) {
        ImageUtil t = GameEngine.resolveText(id, null);
        return new String(t.chars, 0, t.length);
    }

    // the next batsman in the lineup who is not out and not in takes the place at `end`
    public static void replaceBatsman(int end) {
        DrawUtil.count(1);
        int bat = GameEngine.battingTeam;
        int[] lineup = ImageUtil.lineup(bat);
        for (int i = 0; i < 11; i++) {
            // Neither batsman at the crease is taken. When no one is left, batsmen[end] stays as
            // it was.
            if (GameEngine.notOut[bat][i] != 0 && lineup[i] != GameEngine.batsmen[1 - end] && lineup[i] != GameEngine.batsmen[end]) {
                GameEngine.batsmen[end] = lineup[i];
                GameEngine.ballsFaced[end] = 0;
                return;
            }
        }
    }



    // the bowler's swing, more of it for a better-timed ball, one way or the other
    public static void applySwing(int power) {
        // The bowler's stat is scaled by power / 256, with a negative power counting as 0. Stat
        // 128 at power 128 gives 64, and ball[12] becomes 9600 or -9600.
        int swing = GameEngine.bowlerStats[GameEngine.bowler][2] * GameEngine.max(power, 0) >> 8;
        GameEngine.ball[12] = (GameEngine.nextRandom() & 1) == 0 ? swing * 150 : -swing * 150;
    }

    // a frame of the replay: after replayCountdown frames' wait the ball's path grows three points a frame;
    // drawn whole, the segment is done (phase 2, and ballPreview[4] stops); 4, all done, leaves the camera free
    public static void replayTick() {
        // Phases 2, 3 and those above 4 are left as they are here.
        switch (GameEngine.replayPhase) {
            case 0:
            case 1:
                if (GameEngine.replayCountdown > 0) {
                    GameEngine.replayCountdown--;
                    return;
                }
                GameEngine.replayPhase = 1;
                GameEngine.trailLen += 3;
                // The path stops at the segment's length, never past it.
                if (GameEngine.trailLen >= GameEngine.trailLens[GameEngine.replayStep]) {
                    GameEngine.trailLen = GameEngine.trailLens[GameEngine.replayStep];
                    GameEngine.replayPhase = 2;
                    GameEngine.ballPreview[4] = 0;
                }
                break;
            case 4:
                GameEngine.replayPhase = 6;
                GameEngine.trailLen = 0;
                GameEngine.ballPreview[4] = 1 << 16;
                break;
        }
    }

    // a challenge starts from a score: the first `wickets` of the lineup are out, the runs are theirs
    public static void presetScore(int team, int runs, int wickets) {
        GameEngine.teamRuns[team] = runs;
        GameEngine.wickets[team] = wickets;
        // The runs are shared among the batsmen out and the two in, wickets + 2 of them, and the
        // remainder goes to the last. So 130 for 7 gives 14 each and 18 to batsman 8.
        int share = runs / (wickets + 2);
        for (int i = 0; i < 11; i++) {
            GameEngine.notOut[team][i] = (byte) (i < wickets ? 0 : 1);
            GameEngine.batsmanRuns[team][i] = i < wickets + 2 ? share : 0;
        }
        GameEngine.batsmanRuns[team][wickets + 1] += runs - share * (wickets + 2);
    }

    // side `which`'s batting order: its 13 players by batting (the sum of the batting bytes of /stats.bin)
    public static void loadTeams(int which) {
        int[] order = GameEngine.teamOrder[which];
        // Each team takes 140 bytes of statsData, 7 per player. A player's rating adds his bytes 0
        // and 2.
        int base = GameEngine.teams[which] * 140;
        for (int i = 0; i < 13; i++) {
            order[i] = i;
        }
        // An insertion sort, best first, in which equal ratings keep their earlier order.
        for (int i = 1; i < 13; i++) {
            for (int j = i; j > 0 && battingRating(base, order[j]) > battingRating(base, order[j - 1]); j--) {
                int t = order[j];
                order[j] = order[j - 1];
                order[j - 1] = t;
            }
        }
    }

    static int battingRating(int base, int p) {
        return (GameEngine.statsData[base + p * 7] & 0xFF) + (GameEngine.statsData[base + p * 7 + 2] & 0xFF);
    }

    // a new match: both lineups, every batsman in, no runs, no overs
    public static void newMatch() {
        loadTeams(0);
        loadTeams(1);
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 11; i++) {
                GameEngine.notOut[s][i] = 1;
                GameEngine.dismissalType[s][i] = 0;
            }
            for (int i = 0; i < 12; i++) {
                GameEngine.batsmanRuns[s][i] = 0;
            }
            GameEngine.ballsFaced[s] = 0;
        }
        for (int i = 0; i < 11; i++) {
            GameEngine.homeLineup[i] = GameEngine.teamOrder[0][i];
            GameEngine.awayLineup[i] = GameEngine.teamOrder[1][i];
        }
        for (int i = 0; i < 20; i++) {
            GameEngine.oversBowled[i] = 0;
        }
        GameEngine.currentOver = 1;
        GameEngine.ballsLeft = 6;
        GameEngine.extraDelivery = false;
        GameEngine.wicketFell = false;
        GameEngine.saveBlocked = true;
        GameEngine.resumeBlocked = false;
        // Each match gets a fresh seed, which is kept in the saved record.
        GameEngine.matchSeed = GameEngine.nextRandom();
    }

    // the batting side's first two batsmen still in; its players' stats
    public static void startInnings() {
        GameEngine.initPlayers();
        int[] lineup = ImageUtil.lineup(GameEngine.battingTeam);
        int k = 0;
        // The first two not out are taken in lineup order, and the first one found is on strike
        // (facing 0).
        for (int i = 0; i < 11 && k < 2; i++) {
            if (GameEngine.notOut[GameEngine.battingTeam][i] != 0) {
                GameEngine.batsmen[k++] = lineup[i];
            }
        }
        GameEngine.facing = 0;
    }

    // the aim: where the ball is to pitch (the player bowling) or will pitch (batting), a ring on the pitch
    public static void drawAim(Dashboard g) {
        int[] t = GameEngine.state == 29 ? GameEngine.pitchTarget : null;
        // pitchPoints are 16.16 fixed point, so shifting by 16 gives whole units.
        int x = t != null ? t[0] : GameEngine.pitchPoints[GameEngine.replayLast][0] >> 16;
        int y = t != null ? t[1] : GameEngine.pitchPoints[GameEngine.replayLast][1] >> 16;
        DrawUtil.projectBowlingView(x, y, 0);
        // The clip is reset to the whole 240 by 320 screen before drawing.
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFFE000);
        g.drawRect(GameEngine.screenPos[0] - 6, GameEngine.screenPos[1] - 3, 11, 5);
    }

    // the bowler running in, in the bowling view; the stumps broken: a flash on the field view's stumps
    public static void drawEffects(Dashboard g) {
        int[] b = GameEngine.fielders[1];
        if (GameEngine.followBall == 0 && GameEngine.bowlerAnim[0] == 0 && b[1] > -1900) {
            // Two points 50 apart at the bowler's place give the box's corners, so its size
            // follows the projection.
            DrawUtil.projectBowlingView(b[0] - 25, b[1], 180);
            int x = GameEngine.screenPos[0];
            int y = GameEngine.screenPos[1];
            DrawUtil.projectBowlingView(b[0] + 25, b[1], 0);
            g.setClip(0, 0, 240, 320);
            g.setColor(0x2050C0);
            g.fillRect(x, y, GameEngine.screenPos[0] - x, GameEngine.screenPos[1] - y);
        }
        if (!GameEngine.stumpsHit) {
            return;
        }
        // bailFrame counts every frame drawn after the stumps are hit, in either view.
        GameEngine.bailFrame++;
        if (GameEngine.followBall == 1) {
            ImageUtil.projectFieldView(0, 1006, 0);
            g.setColor(0xFFE000);
            g.fillRect(GameEngine.screenPos[0] - 4, GameEngine.screenPos[1] - 4, 8, 8);
        }
    }

    // the score banner sliding down from the top: the batting side's score and overs, then the striker's
    // runs, then (second innings) the target
    public static void drawBanner(Dashboard g) {
        int[] s = GameEngine.scoreboard;
        int h = GameEngine.softkeyHeight + 4;
        // While bannerPos is below bannerTarget, y is negative and the box sits partly above the
        // screen.
        int y = GameEngine.bannerPos - GameEngine.bannerTarget;
        GameEngine.drawMessageBox(g, 0, y, 240, h);
        StringBuffer t = GameEngine.textBuf;
        t.setLength(0);
        switch (GameEngine.bannerStep) {
            case 1:
                t.append(text(GameEngine.playerNameIds[GameEngine.teams[GameEngine.battingTeam]] + GameEngine.batsmen[GameEngine.facing])).append(' ')
                    .append(GameEngine.batsmanRuns[GameEngine.battingTeam][ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.facing])]);
                break;
            case 2:
                t.append(text(GameEngine.menuText(61))).append(' ').append(s[4]);
                break;
            default:
                // This default reads like "120/3 (14.2)": runs and wickets, then overs and balls,
                // from scoreboard 0 to 3.
                t.append(text(16 + GameEngine.teams[GameEngine.battingTeam])).append(' ').append(s[0]).append('/').append(s[1])
                    .append(" (").append(s[2]).append('.').append(s[3]).append(')');
        }
        GameEngine.textEngine().target = g;
        DrawUtil.drawText(new ImageUtil(t.toString()), 120, y + 2, 17);
    }

    // ---- game modes ----

    // the goals of a challenge or scenario, in words: the ones to reach, then the limits
    static ImageUtil goals(int[] goals, int mask) {
        StringBuffer s = new StringBuffer();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 11; i++) {
                // Pass 0 lists the goals whose mask bit is set, under text 61. Pass 1 lists those
                // with the bit clear, under text 73. A goal of 0 is not listed.
                if (goals[i] > 0 && ((mask >> i & 1) == 0) == (pass == 1)) {
                    s.append(text(GameEngine.menuText(pass == 0 ? 61 : 73))).append(": ").append(text(GameEngine.menuText(74 + i)))
                        .append(' ').append(goals[i]).append(". ");
                }
            }
        }
        return new ImageUtil(s.toString());
    }

    // the scenarios: the teams, the player's role, the overs, the first innings (runs, wickets), then the runs
    // the side batting second is to get and the wickets that may fall
    static final int[][] SCENARIOS = {
        {2, 1, 1, 3, 160, 6, 24, 4},
        {0, 6, 1, 5, 212, 8, 41, 3},
        {4, 7, 0, 2, 130, 7, 14, 2},
        {9, 3, 1, 10, 98, 10, 99, 9}};

    static void startScenario(int n) {
        int[] sc = SCENARIOS[n];
        GameEngine.teams[0] = sc[0];
        GameEngine.teams[1] = sc[1];
        newMatch();
        GameEngine.playerRole = sc[2];
        GameEngine.totalOvers = sc[3];
        Dashboard.resetRound();
        for (int i = 0; i < 11; i++) {
            GameEngine.scenarioGoals[i] = 0;
            GameEngine.scenarioProgress[i] = 0;
        }
        GameEngine.scenarioResult = 0;
        // the side batting second chases the first innings; it starts at the target less the runs to get, with
        // the wickets down that leave those that may fall. The player batting wins with the runs, bowling with
        // the wickets
        int bat = GameEngine.battingTeam;
        presetScore(1 - bat, sc[4], sc[5]);
        // In scenario 0 the first innings is 160 for 6. The chase starts at 160 + 1 - 24 = 137 for
        // 10 - 4 = 6, so 24 runs win it and 4 more wickets end it.
        presetScore(bat, sc[4] + 1 - sc[6], 10 - sc[7]);
        GameEngine.innings = 1;
        // The side that batted first has its overs used up.
        GameEngine.oversDone[1 - bat] = sc[3];
        GameEngine.scenarioGoals[0] = sc[6];
        GameEngine.scenarioGoals[1] = sc[7];
        // For role 1, bit 0 makes the runs (goal 0) the one to reach; for any other role, bit 1
        // makes it the wickets (goal 1).
        GameEngine.scenarioMask = sc[2] == 1 ? 1 : 2;
    }

    // the cup: 12 teams, the player's and 11 drawn, in 4 groups of 3 that play each other twice (a day a
    // round, one match a group); the group winners meet in the semi-finals, then the final
    static void newCup() {
        int me = GameEngine.teams[0];
        GameEngine.seasonTeam = me;
        GameEngine.seasonActive = true;
        GameEngine.seasonStage = 0;
        GameEngine.seasonDay = 0;
        GameEngine.seasonSlot = 0;
        int[] pool = new int[15];
        for (int i = 0; i < 15; i++) {
            // Slot 0 holds the player's team. j is never 0, so the shuffle leaves it there and it
            // always lands in group 0.
            pool[i] = (me + i) % 15;
            GameEngine.seasonTeams[i] = -1;
        }
        for (int i = 14; i > 1; i--) {
            // Masking to 16 bits keeps j positive whatever nextRandom returns.
            int j = 1 + (GameEngine.nextRandom() & 0xFFFF) % i;
            int t = pool[i];
            pool[i] = pool[j];
            pool[j] = t;
        }
        // Only the first 12 of the 15 teams play; the three left out keep -1 in seasonTeams.
        for (int row = 0; row < 12; row++) {
            GameEngine.cupGroups[row / 3][row % 3] = pool[row];
            GameEngine.seasonTeams[pool[row]] = row;
            for (int f = 0; f < 20; f++) {
                GameEngine.seasonTable[row][f][0] = 0;
            }
        }
        for (int d = 0; d < 6; d++) {
            for (int g = 0; g < 4; g++) {
                // Each PAIRS entry packs two places in a group, 2 bits each: 6 is place 1 against
                // place 2.
                GameEngine.fixtures[d * 4 + g][0] = GameEngine.cupGroups[g][PAIRS[d] >> 2];
                GameEngine.fixtures[d * 4 + g][1] = GameEngine.cupGroups[g][PAIRS[d] & 3];
                GameEngine.cupResults[g][d] = 0;
            }
        }
    }

    /**
     * Six days: 0-1, 0-2 and 1-2, then the same pairs the other way round.
     */
    static final int[] PAIRS = {1, 2, 6, 4, 8, 9};

    // the player's next cup match: the days on which his team does not play are played out first
    static void nextCupMatch() {
        if (!GameEngine.seasonActive) {
            newCup();
        }
        int me = GameEngine.seasonTeam;
        while (true) {
            int opp = -1;
            if (GameEngine.seasonStage == 0) {
                // The player's team is always in group 0, so only the day's first fixture can be
                // his.
                int[] f = GameEngine.fixtures[GameEngine.seasonDay * 4];
                opp = f[0] == me ? f[1] : f[1] == me ? f[0] : -1;
            } else {
                int[] teams = GameEngine.seasonStage == 1 ? GameEngine.semiTeams : GameEngine.finalTeams;
                for (int i = 0; i < teams.length; i++) {
                    if (teams[i] == me) {
                        // i ^ 1 pairs place 0 with 1 and place 2 with 3.
                        opp = teams[i ^ 1];
                    }
                }
            }
            if (opp >= 0) {
                GameEngine.teams[0] = me;
                GameEngine.teams[1] = opp;
                GameEngine.totalOvers = 2;
                GameEngine.playerRole = GameEngine.nextRandom() & 1;
                GameEngine.startMatch(3);
                return;
            }
            // A day he sits out is played without him. If that puts him out of the cup, the cup is
            // saved and menu 17 is shown.
            playCupDay(-1, 0, 0);
            if (!GameEngine.seasonActive) {
                Dashboard.saveState(0);
                open(17);
                return;
            }
        }
    }

    // the rest of the day's matches, with the player's result (winner, his score, the loser's) if he played;
    // then the day moves on, and the groups or the knockouts are settled
    static void playCupDay(int winner, int winScore, int loseScore) {
        int stage = GameEngine.seasonStage;
        if (stage == 0) {
            for (int g = 0; g < 4; g++) {
                int[] f = GameEngine.fixtures[GameEngine.seasonDay * 4 + g];
                // These are the points of the fixture's first team before its match. If they rise
                // it won (1); otherwise the second team did (2).
                int points = GameEngine.seasonTable[GameEngine.seasonTeams[f[0]]][4][0];
                if (winner >= 0 && (f[0] == winner || f[1] == winner)) {
                    int loser = f[0] == winner ? f[1] : f[0];
                    record(winner, loser, winScore, loseScore);
                } else {
                    Dashboard.simulateCupMatch(f[0], f[1]);
                }
                GameEngine.cupResults[g][GameEngine.seasonDay] = GameEngine.seasonTable[GameEngine.seasonTeams[f[0]]][4][0] > points ? 1 : 2;
            }
            // After the sixth day each group's winner goes on to the semi-finals. A tie on
            // standing goes to the earlier place.
            if (++GameEngine.seasonDay == 6) {
                for (int g = 0; g < 4; g++) {
                    int best = GameEngine.cupGroups[g][0];
                    for (int k = 1; k < 3; k++) {
                        int t = GameEngine.cupGroups[g][k];
                        if (standing(t) > standing(best)) {
                            best = t;
                        }
                    }
                    GameEngine.semiTeams[g] = best;
                }
                GameEngine.seasonStage = 1;
            }
        } else {
            int[] teams = stage == 1 ? GameEngine.semiTeams : GameEngine.finalTeams;
            for (int i = 0; i < teams.length; i += 2) {
                boolean mine = teams[i] == winner || teams[i + 1] == winner;
                // The other pairing's winner is drawn at random.
                int w = mine ? winner : teams[i + (GameEngine.nextRandom() & 1)];
                // cupFinalists holds the two semi-final winners in 0 and 1, then the cup's winner
                // in 2.
                GameEngine.cupFinalists[stage == 1 ? i >> 1 : 2] = w;
                if (stage == 1) {
                    GameEngine.finalTeams[i >> 1] = w;
                }
            }
            GameEngine.seasonStage++;
        }
        int me = GameEngine.seasonTeam;
        // Stage 3 follows the final, so after the final the cup always ends.
        boolean in = GameEngine.seasonStage == 0 || GameEngine.seasonStage == 1 && contains(GameEngine.semiTeams, me)
            || GameEngine.seasonStage == 2 && contains(GameEngine.finalTeams, me);
        if (!in) {
            GameEngine.seasonActive = false;
        }
    }

    static boolean contains(int[] teams, int t) {
        for (int i = 0; i < teams.length; i++) {
            if (teams[i] == t) {
                return true;
            }
        }
        return false;
    }

    // points, then runs, for the group table
    static int standing(int team) {
        int[][] row = GameEngine.seasonTable[GameEngine.seasonTeams[team]];
        // Points count above any runs total under 65536: 4 points and 300 runs give 262444.
        return row[4][0] << 16 | row[6][0];
    }

    // a played match in the table, as Dashboard.simulateCupMatch writes a simulated one
    static void record(int winner, int loser, int winScore, int loseScore) {
        int w = GameEngine.seasonTeams[winner];
        int l = GameEngine.seasonTeams[loser];
        int day = GameEngine.seasonDay & 0xFF;
        int[][][] t = GameEngine.seasonTable;
        // Table entries: 0 played, 1 teams beaten and 2 teams lost to as bits of their rows, 4
        // points, 6 runs, 7 days, and 8 + row the score against that row above bit 17 with the
        // day.
        t[w][0][0]++;
        t[l][0][0]++;
        t[w][7][0] += day << 8;
        t[l][7][0] += day << 8;
        t[w][1][0] |= 1 << l;
        t[w][4][0] += 2;
        t[l][2][0] |= 1 << w;
        t[w][6][0] += winScore;
        t[l][6][0] += loseScore;
        t[w][l + 8][0] = winScore << 17 | day << 8;
        t[l][w + 8][0] = loseScore << 17 | day << 8;
    }

    // the player's cup match is over: the day is played out; the words for how the cup stands
    static String cupResult() {
        int[] r = GameEngine.teamRuns;
        // A tie counts as the opponent's win.
        boolean won = r[0] > r[1];
        int me = GameEngine.seasonTeam;
        int opp = GameEngine.teams[1];
        playCupDay(won ? me : opp, won ? r[0] : r[1], won ? r[1] : r[0]);
        return text(cupStatus());
    }

    // how the cup stands: an ended one won with the final or knocked out, else its stage
    static int cupStatus() {
        if (!GameEngine.seasonActive && GameEngine.seasonStage > 0) {
            // Only a finished stage 3 with the player's team as winner is a cup won (67); any
            // other end gives 68.
            return GameEngine.menuText(GameEngine.seasonStage == 3 && GameEngine.cupFinalists[2] == GameEngine.seasonTeam ? 67 : 68);
        }
        return GameEngine.menuText(GameEngine.seasonStage == 0 ? 72 : GameEngine.seasonStage == 1 ? 70 : 71);
    }

    // ---- reading records back ----

    static byte[] rec;
    static int recPos;

    // record `id` when it is there, at least `length` long and starts with `marker`
    static boolean openRecord(int id, int length, int marker) {
        rec = GameEngine.readRecord(id);
        // recPos starts just past the marker in byte 0.
        recPos = 1;
        return rec != null && rec.length >= length && rec[0] == marker;
    }

    static int readByte() {
        // Bytes come back signed, -128..127. readBytes masks them to 0..255.
        return rec[recPos++];
    }

    static int readInt() {
        recPos += 4;
        return (rec[recPos - 4] & 0xFF) << 24 | (rec[recPos - 3] & 0xFF) << 16 | (rec[recPos - 2] & 0xFF) << 8 | rec[recPos - 1] & 0xFF;
    }

    static void readBytes(int[] a) {
        for (int k = 0; k < a.length; k++) {
            a[k] = rec[recPos++] & 0xFF;
        }
    }

    static void readBytes(int[][] a) {
        for (int k = 0; k < a.length; k++) {
            readBytes(a[k]);
        }
    }

    // the record of a match in progress for each game mode, and the mode of each record
    static final int[] RECORD = {3, 4, 1, 2};
    /**
     * RECORD maps modes 0..3 to records 3, 4, 1, 2, and MODE maps records 1..4 back, so the two
     * must change together.
     */
    static final int[] MODE = {0, 2, 3, 0, 1};

    // a match that can be resumed: its record (1..4), or 0
    static int resumable() {
        for (int r = 1; r <= 4; r++) {
            // rec[265] is the resumeBlocked byte, with the marker and 264 bytes of match before
            // it.
            if (openRecord(r, 634, 25) && rec[265] == 0) {
                return r;
            }
        }
        return 0;
    }

    // a match in progress back from record `r`, in the layout Dashboard.saveState writes
    static void loadMatch(int r) {
        openRecord(r, 634, 25);
        GameEngine.gameMode = MODE[r];
        GameEngine.facing = readByte();
        GameEngine.batsmen[0] = readByte();
        GameEngine.batsmen[1] = readByte();
        for (int s = 0; s < 2; s++) {
            for (int p = 0; p < 11; p++) {
                GameEngine.notOut[s][p] = (byte) readByte();
                GameEngine.dismissalType[s][p] = (byte) readByte();
            }
            for (int t = 0; t < 12; t++) {
                GameEngine.batsmanRuns[s][t] = readInt();
            }
        }
        GameEngine.ballsFaced[0] = readInt();
        GameEngine.ballsFaced[1] = readInt();
        GameEngine.bowlSide = readByte();
        GameEngine.bowler = readByte();
        for (int d = 0; d < 2; d++) {
            GameEngine.pitchWear[d][0] = readInt();
            GameEngine.pitchWear[d][1] = readInt();
        }
        for (int p = 0; p < 4; p++) {
            GameEngine.fielderOffsets[p][0] = readInt();
            GameEngine.fielderOffsets[p][1] = readInt();
        }
        readBytes(GameEngine.oversBowled);
        GameEngine.nextBowler = readByte();
        GameEngine.fieldSetting = readByte();
        for (int d = 0; d < 11; d++) {
            GameEngine.homeLineup[d] = readByte();
            GameEngine.awayLineup[d] = readByte();
        }
        GameEngine.playerRole = readByte();
        GameEngine.innings = readByte();
        GameEngine.totalOvers = readByte();
        GameEngine.currentOver = readByte();
        GameEngine.ballsLeft = readByte();
        GameEngine.battingTeam = readByte();
        for (int s = 0; s < 2; s++) {
            GameEngine.teams[s] = readByte();
            GameEngine.wickets[s] = readByte();
            GameEngine.teamRuns[s] = readInt();
        }
        GameEngine.extraDelivery = readByte() != 0;
        GameEngine.resumeBlocked = readByte() != 0;
        // The byte after resumeBlocked is passed over. saveBlocked is set rather than read.
        readByte();
        GameEngine.saveBlocked = true;
        GameEngine.endSwap = readByte();
        for (int s = 0; s < 2; s++) {
            GameEngine.sixes[s] = readInt();
            GameEngine.fours[s] = readInt();
        }
        GameEngine.pitchType = (byte) readByte();
        GameEngine.matchSeed = readInt();
        GameEngine.extendedPool = readByte() != 0;
        GameEngine.tossWinner = readByte();
        for (int s = 0; s < 2; s++) {
            GameEngine.oversDone[s] = readByte();
            GameEngine.ballsInOver[s] = readByte();
        }
        GameEngine.firstBatting = readByte();
        for (int p = 0; p < 6; p++) {
            GameEngine.overLog[p] = readInt();
        }
        GameEngine.challengeLevel = readByte();
        GameEngine.challengeResult = readByte();
        GameEngine.challengeMask = readInt();
        for (int t = 0; t < 11; t++) {
            // readByte is signed, hence the mask.
            GameEngine.challengeGoals[t] = readByte() & 0xFF;
            GameEngine.challengeProgress[t] = readByte() & 0xFF;
        }
        GameEngine.scenarioLevel = readByte();
        GameEngine.scenarioResult = readByte();
        GameEngine.scenarioMask = readInt();
        for (int s = 0; s < 11; s++) {
            GameEngine.scenarioGoals[s] = readInt();
            GameEngine.scenarioProgress[s] = readInt();
        }
        for (int d = 0; d < 6; d++) {
            for (int s = 0; s < 6; s++) {
                GameEngine.partnerships[d][s] = readInt();
            }
        }
        for (int s = 0; s < 6; s++) {
            GameEngine.pitchPoints[s][0] = readInt();
            GameEngine.pitchPoints[s][1] = readInt();
        }
        // The batting orders are rebuilt from the saved lineups, in the first 11 places only.
        for (int k = 0; k < 11; k++) {
            GameEngine.teamOrder[0][k] = GameEngine.homeLineup[k];
            GameEngine.teamOrder[1][k] = GameEngine.awayLineup[k];
        }
    }

    // the mode's record is kept (resumable) or closed (no resume offer); false when the phone would not store it
    public static boolean saveMatch(boolean closed) {
        GameEngine.saveBlocked = true;
        GameEngine.resumeBlocked = closed;
        int r = RECORD[GameEngine.gameMode];
        Dashboard.saveState(r);
        // The record is read back: the result is true only when it is there and its byte 265
        // matches `closed`.
        return openRecord(r, 634, 25) && (rec[265] != 0) == closed;
    }
}
