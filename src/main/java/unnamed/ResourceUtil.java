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

    // the menus' keys: up/down move, left/right change a value, fire or the left soft key choose,
    // the right soft key goes back. Hiding the game stops the menu music; showing it starts it again.
    public static void processKeys(int keyMask, boolean pauseEvent) {
        if (pauseEvent && !GameEngine.sessionOpen) {
            GameEngine.sound.stop();
            GameEngine.resumeMode = GameEngine.screenId == 4 ? 1 : 0;
        }
        if (GameEngine.sessionOpen && GameEngine.resumeDelay > 0 && --GameEngine.resumeDelay == 0) {
            ImageUtil.playSound(13, 2);
        }
        if (keyMask == GameEngine.menuKeys) {
            return;
        }
        GameEngine.menuKeys = keyMask;
        int n = GameEngine.menuCount;
        if ((keyMask & 4) != 0) {
            GameEngine.menuCursor = (GameEngine.menuCursor + n - 1) % n;
        } else if ((keyMask & 8) != 0) {
            GameEngine.menuCursor = (GameEngine.menuCursor + 1) % n;
        } else if ((keyMask & 3) != 0) {
            change(GameEngine.menuCursor, (keyMask & 1) != 0 ? -1 : 1);
        } else if ((keyMask & 0x50) != 0) {
            choose(GameEngine.menuCursor, GameEngine.menuValues[GameEngine.menuCursor]);
        } else if ((keyMask & 0x20) != 0) {
            back();
        }
    }

    static void change(int entry, int step) {
        switch (GameEngine.menuId) {
            case 5:
                if (entry < 4) {
                    choose(entry, 0);
                }
                break;
            case 6:
                if (entry < 2) {
                    do {
                        GameEngine.teams[entry] = (GameEngine.teams[entry] + 15 + step) % 15;
                    } while (GameEngine.teams[0] == GameEngine.teams[1]);
                } else if (entry == 2) {
                    int i = 0;
                    while (OVERS[i] != GameEngine.totalOvers) {
                        i++;
                    }
                    GameEngine.totalOvers = OVERS[(i + OVERS.length + step) % OVERS.length];
                } else if (entry == 3) {
                    GameEngine.difficulty = (GameEngine.difficulty + 2 + step) % 3 + 1;
                }
                break;
        }
    }

    static final int[] OVERS = {1, 2, 5, 10, 20};

    static void choose(int entry, int value) {
        switch (GameEngine.menuId) {
            case 0:
                if (entry == 0) {
                    GameEngine.togglePause();
                } else if (entry == 1) {
                    open(5);
                } else {
                    Dashboard.enterScreen(3);
                }
                break;
            case 1:
                GameEngine.settings[1] = entry;
                Dashboard.setSoundEnabled(entry == 0);
                GameEngine.writeSettings();
                Dashboard.enterScreen(2);
                break;
            case 2:
                switch (value) {
                    case 8:
                        if (GameEngine.teams[0] == GameEngine.teams[1]) {
                            GameEngine.teams[1] = (GameEngine.teams[0] + 1) % 15;
                        }
                        if (GameEngine.totalOvers == 0) {
                            GameEngine.totalOvers = 2;
                        }
                        open(6);
                        break;
                    case 9:
                    case 10:
                    case 11:
                        // TODO(modes): the cup, the challenge levels and the scenarios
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
                }
                break;
            case 3:
                if (value < 0) {
                    open(12);
                } else {
                    GameEngine.bowler = value;
                    GameEngine.togglePause();
                }
                break;
            case 4:
                GameEngine.bowler = GameEngine.teamOrder[1 - GameEngine.battingTeam][GameEngine.nextBowler];
                GameEngine.togglePause();
                break;
            case 5:
                if (entry == 4) {
                    back();
                } else if (entry == 3) {
                    open(16);
                } else {
                    int k = entry == 2 ? 4 : entry + 1;
                    GameEngine.settings[k] = 1 - GameEngine.settings[k];
                    if (k == 1) {
                        Dashboard.setSoundEnabled(GameEngine.settings[1] == 0);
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
                GameEngine.playerRole = value == 7 ? 0 : 1;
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
                if (GameEngine.screenId == 1) {
                    GameEngine.openMenu(1);
                } else {
                    back();
                }
                break;
        }
    }

    static void open(int id) {
        GameEngine.menuCursor = 0;
        GameEngine.openMenu(id);
    }

    static void back() {
        switch (GameEngine.menuId) {
            case 0:
                GameEngine.togglePause();
                break;
            case 5:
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
            case 10:
            case 13:
                open(2);
                break;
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
        byte[] d = GameEngine.layoutData;
        return d[slot] == 5 ? d[slot + 3] & 0xFF : GameEngine.sprites[d[slot + 2] & 0xFF].frameHeight(0);
    }

    // ---- the match ----

    // the end: a save-and-quit (state 24) goes to the main menu; else the result, in a menu over the field
    public static void endMatch() {
        if (GameEngine.state == 24) {
            Dashboard.enterScreen(3);
            return;
        }
        // TODO(modes): what a challenge, a scenario, the cup and the nets keep from the result
        int[] r = GameEngine.teamRuns;
        int first = GameEngine.firstBatting;
        StringBuffer s = new StringBuffer();
        if (r[0] == r[1]) {
            s.append(text(GameEngine.menuText(52)));
        } else {
            int won = r[0] > r[1] ? 0 : 1;
            s.append(text(16 + GameEngine.teams[won])).append(' ').append(text(GameEngine.menuText(49))).append(' ');
            if (won == first) {
                s.append(r[first] - r[1 - first]).append(' ').append(text(GameEngine.menuText(50)));
            } else {
                s.append(10 - GameEngine.wickets[won]).append(' ').append(text(GameEngine.menuText(51)));
            }
        }
        GameEngine.menuNote = new ImageUtil(s.toString());
        GameEngine.menuCursor = 0;
        GameEngine.openMenu(14);
        Dashboard.setState(4);
    }

    static String text(int id) {
        ImageUtil t = GameEngine.resolveText(id, null);
        return new String(t.chars, 0, t.length);
    }

    // the next batsman in the lineup who is not out and not in takes the place at `end`
    public static void replaceBatsman(int end) {
        int bat = GameEngine.battingTeam;
        int[] lineup = bat == 0 ? GameEngine.homeLineup : GameEngine.awayLineup;
        for (int i = 0; i < 11; i++) {
            if (GameEngine.notOut[bat][i] != 0 && lineup[i] != GameEngine.batsmen[1 - end] && lineup[i] != GameEngine.batsmen[end]) {
                GameEngine.batsmen[end] = lineup[i];
                GameEngine.ballsFaced[end] = 0;
                return;
            }
        }
    }

    public static boolean saveMatch(boolean b) {
        // TODO(saves)
        return false;
    }

    // the bowler's swing, more of it for a better-timed ball, one way or the other
    public static void applySwing(int power) {
        int swing = GameEngine.bowlerStats[GameEngine.bowler][2] * GameEngine.max(power, 0) >> 8;
        GameEngine.ball[12] = (GameEngine.nextRandom() & 1) == 0 ? swing * 150 : -swing * 150;
    }

    // a frame of the replay: after replayCountdown frames' wait the ball's path grows three points a frame;
    // drawn whole, the segment is done (phase 2, and ballPreview[4] stops); 4, all done, leaves the camera free
    public static void replayTick() {
        switch (GameEngine.replayPhase) {
            case 0:
            case 1:
                if (GameEngine.replayCountdown > 0) {
                    GameEngine.replayCountdown--;
                    return;
                }
                GameEngine.replayPhase = 1;
                GameEngine.trailLen += 3;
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
        int base = GameEngine.teams[which] * 140;
        for (int i = 0; i < 13; i++) {
            order[i] = i;
        }
        for (int i = 1; i < 13; i++) {
            for (int j = i; j > 0 && bat(base, order[j]) > bat(base, order[j - 1]); j--) {
                int t = order[j];
                order[j] = order[j - 1];
                order[j - 1] = t;
            }
        }
    }

    static int bat(int base, int p) {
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
        GameEngine.matchSeed = GameEngine.nextRandom();
    }

    // the batting side's first two batsmen still in; its players' stats
    public static void startInnings() {
        GameEngine.initPlayers();
        int[] lineup = GameEngine.battingTeam == 0 ? GameEngine.homeLineup : GameEngine.awayLineup;
        int k = 0;
        for (int i = 0; i < 11 && k < 2; i++) {
            if (GameEngine.notOut[GameEngine.battingTeam][i] != 0) {
                GameEngine.batsmen[k++] = lineup[i];
            }
        }
        GameEngine.facing = 0;
    }

    // the aim: where the ball is to pitch (the player bowling) or will pitch (batting), a ring on the pitch
    public static void drawOverlay(Dashboard g) {
        int[] t = GameEngine.state == 29 ? GameEngine.pitchTarget : null;
        int x = t != null ? t[0] : GameEngine.bestFigures[GameEngine.replayLast][0] >> 16;
        int y = t != null ? t[1] : GameEngine.bestFigures[GameEngine.replayLast][1] >> 16;
        DrawUtil.trackBall(x, y, 0);
        g.drawBar(0, 0, 240, 320);
        g.setColor(0xFFE000);
        g.drawBoxOffset(GameEngine.screenPos[0] - 6, GameEngine.screenPos[1] - 3, 11, 5);
    }

    // the stumps broken: bails flying in the bowling view, a flash on the field view's stumps
    public static void drawEffects(Dashboard g) {
        if (!GameEngine.stumpsHit) {
            return;
        }
        GameEngine.bailFrame++;
        if (GameEngine.followBall == 1) {
            ImageUtil.lookAt(0, 1006, 0);
            g.setColor(0xFFE000);
            g.drawPanel(GameEngine.screenPos[0] - 4, GameEngine.screenPos[1] - 4, 8, 8);
        }
    }

    // the score banner sliding down from the top: the batting side's score and overs, then the striker's
    // runs, then (second innings) the target
    public static void drawBanner(Dashboard g) {
        int[] s = GameEngine.scoreboard;
        int h = GameEngine.softkeyHeight + 4;
        int y = GameEngine.bannerPos - GameEngine.bannerTarget;
        GameEngine.drawPanel(g, 0, y, 240, h);
        StringBuffer t = new StringBuffer();
        switch (GameEngine.bannerStep) {
            case 1:
                t.append(text(GameEngine.menuFlags[GameEngine.teams[GameEngine.battingTeam]] + GameEngine.batsmen[GameEngine.facing])).append(' ')
                    .append(GameEngine.batsmanRuns[GameEngine.battingTeam][ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.facing])]);
                break;
            case 2:
                t.append(text(GameEngine.menuText(61))).append(' ').append(s[4]);
                break;
            default:
                t.append(text(16 + GameEngine.teams[GameEngine.battingTeam])).append(' ').append(s[0]).append('/').append(s[1])
                    .append(" (").append(s[2]).append('.').append(s[3]).append(')');
        }
        GameEngine.textEngine().target = g;
        DrawUtil.drawText(new ImageUtil(t.toString()), 120, y + 2, 17);
    }
}
