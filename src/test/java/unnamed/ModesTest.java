/*
 * Exercises the game modes: challenge, cup, scenario, nets and tutorials. Most tests start from
 * Phone.match, set GameEngine statics by hand and call single Dashboard or ResourceUtil steps. The
 * scenario and tutorial tests instead go through the menus with MenuTest.toMainMenu and play with
 * MatchTest.play or frame. All state is static, so each test sets the fields it later reads.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ModesTest {
    // the side's lineup is the batting order loadTeams gives its team
    static void assertLineupIsItsTeamsOrder(int side) {
        // Copied first, so the check still sees the lineup as it was if loadTeams writes into the
        // same array.
        int[] lineup = (int[]) ImageUtil.lineup(side).clone();
        ResourceUtil.loadTeams(side);
        for (int i = 0; i < 11; i++) {
            assertEquals(GameEngine.teamOrder[side][i], lineup[i]);
        }
    }

    @Test
    public void aChallengeGoalMetWinsTheLevelAndOpensTheNext() {
        GameCanvas game = Phone.match(2, 1, 1);
        GameEngine.challengeStars[0] = 0;
        GameEngine.gameMode = 0;
        GameEngine.challengeLevel = 3;
        // The level's stars are cleared first, so the bit checked below can only come from this
        // win.
        Dashboard.startLevel(3);
        assertLineupIsItsTeamsOrder(1);
        GameEngine.loadMode = -1;
        Dashboard.enterScreen(5);
        for (int i = 0; i < 40 && GameEngine.screenId != 6; i++) {
            game.update(Phone.now += 50);
        }
        // The ball's outcome is set by hand and the game goes straight to state 11, so one tick
        // judges the challenge goal.
        GameEngine.togglePause();
        GameEngine.ballRuns = 4;
        GameEngine.boundaryType = 1;
        Dashboard.setState(11);
        Dashboard.tick(false);
        assertEquals(1, GameEngine.challengeResult);
        assertEquals(14, GameEngine.menuId);
        // Level 3 is recorded as bit 3 of the star mask, 1 << 3 = 8.
        assertEquals(1 << 3, GameEngine.challengeStars[0]);
        GameEngine.openMenu(8);
        assertEquals(4, GameEngine.menuColours[3]);
        assertEquals(1, GameEngine.menuColours[4]);
        assertEquals(3, GameEngine.menuColours[5]);
    }

    @Test
    public void aSimulatedMatchGivesOneSideAWinAndThePoints() {
        Phone.match(2, 1, 1);
        GameEngine.teams[0] = 2;
        ResourceUtil.newCup();
        int a = GameEngine.cupGroups[1][0];
        int b = GameEngine.cupGroups[1][1];
        Dashboard.simulateCupMatch(a, b);
        // Each side's row is found through seasonTeams; column 0 counts matches played, and the
        // two sides' column 4 adds up to 2, all to the winner.
        int[][] ra = GameEngine.seasonTable[GameEngine.seasonTeams[a]];
        int[][] rb = GameEngine.seasonTable[GameEngine.seasonTeams[b]];
        assertEquals(1, ra[0][0]);
        assertEquals(1, rb[0][0]);
        assertEquals(2, ra[4][0] + rb[4][0]);
        boolean aWon = ra[4][0] == 2;
        // Columns 1 and 2 hold one bit per opponent row, set in the column for a win or for a
        // loss; for example, if a won, a's column 1 holds b's bit and column 2 stays 0.
        assertEquals(aWon ? 1 << GameEngine.seasonTeams[b] : 0, ra[1][0]);
        assertEquals(aWon ? 0 : 1 << GameEngine.seasonTeams[b], ra[2][0]);
        assertTrue((aWon ? ra[6][0] > rb[6][0] : rb[6][0] > ra[6][0]));
    }

    @Test
    public void theCupGoesFromTheGroupsToTheSemiFinals() {
        Phone.match(2, 1, 1);
        GameEngine.teams[0] = 5;
        ResourceUtil.newCup();
        for (int d = 0; d < 6; d++) {
            assertEquals(0, GameEngine.seasonStage);
            // Six group days leave the stage at 0; only after the last does it move to 1.
            ResourceUtil.playCupDay(-1, 0, 0);
        }
        assertEquals(1, GameEngine.seasonStage);
        for (int g = 0; g < 4; g++) {
            int winner = GameEngine.semiTeams[g];
            // Semi-final slot g holds a team whose table row lies in group g, since rows are laid
            // out three to a group.
            assertEquals(g, GameEngine.seasonTeams[winner] / 3);
            for (int k = 0; k < 3; k++) {
                assertTrue(ResourceUtil.standing(GameEngine.cupGroups[g][k]) <= ResourceUtil.standing(winner));
                // In a group of three, two meetings with each of the other teams make 4 matches
                // per team.
                assertEquals(4, GameEngine.seasonTable[GameEngine.seasonTeams[GameEngine.cupGroups[g][k]]][0][0]);
            }
        }
        // The season stays active only when the player's team 5 reached the semi-finals.
        assertEquals(ResourceUtil.contains(GameEngine.semiTeams, 5), GameEngine.seasonActive);
    }

    // the player's team loses to b, then beats b and beats c twice: W 3 and Pts 6; the rematch's result is its own
    @Test
    public void theCupTableCountsEveryWin() {
        Phone.match(2, 1, 1);
        GameEngine.teams[0] = 6;
        ResourceUtil.newCup();
        int b = GameEngine.cupGroups[0][1];
        // One winner per day, given as team or -1, with 50 and 40 as the scores passed for every
        // day.
        int[] winners = {b, 6, -1, 6, 6};
        for (int d = 0; d < 5; d++) {
            ResourceUtil.playCupDay(winners[d], 50, 40);
        }
        assertEquals(2, GameEngine.cupResults[0][3]);
        GameEngine.openMenu(17);
        // The cup table is drawn into a 240 by 320 buffer so that the scoreboard values below are
        // filled before they are checked.
        GameEngine.drawScene(ImageUtil.createBuffer(240, 320).getGraphics());
        assertEquals(3, GameEngine.scoreboard[20]);
        // Three wins at two points each give 6.
        assertEquals(6, GameEngine.scoreboard[30]);
    }

    // "Play next match" on the cup menu, every match of the player's lost: the cup ends, says so, and a new one starts
    @Test(timeout = 10000)
    public void aCupLostInTheGroupEndsAndANewOneStarts() {
        Phone.match(2, 1, 1);
        GameEngine.seasonActive = false;
        GameEngine.openMenu(17);
        // Each pass picks the first cup-menu entry; while the cup is on, the player's side is
        // given 10 runs against 50 and cupResult records the loss, until the cup is no longer
        // active.
        do {
            ResourceUtil.choose(1, 0);
            if (GameEngine.seasonActive) {
                assertEquals(3, GameEngine.gameMode);
                GameEngine.teamRuns[0] = 10;
                GameEngine.teamRuns[1] = 50;
                ResourceUtil.cupResult();
            }
        } while (GameEngine.seasonActive);
        assertEquals(17, GameEngine.menuId);
        assertEquals(GameEngine.menuText(68), GameEngine.menuMessage);
        // The same entry picked again, once the cup is over, starts a new cup and goes to screen
        // 5.
        ResourceUtil.choose(1, 0);
        assertTrue(GameEngine.seasonActive);
        assertEquals(3, GameEngine.gameMode);
        assertEquals(5, GameEngine.screenId);
    }

    // scenario 1 chosen from its menu: the banner's target less the side's runs is the goal's 24, with the goal's
    // 4 wickets left; played out, it is won when the banner's target is reached
    @Test
    public void aScenarioStartsAtTheScoreItsGoalLeaves() {
        GameCanvas game = new MenuTest().toMainMenu();
        // The cursor moves down until its entry's value is 11, so the test does not depend on
        // where that entry sits in the menu.
        while (GameEngine.menuValues[GameEngine.menuCursor] != 11) {
            Phone.press(game, MenuTest.DOWN);
        }
        Phone.press(game, MenuTest.FIRE);
        Phone.press(game, MenuTest.FIRE);
        assertEquals(19, GameEngine.menuId);
        Phone.press(game, MenuTest.FIRE);
        for (int i = 0; i < 40 && GameEngine.screenId != 6; i++) {
            game.update(Phone.now += 50);
        }
        int[] banner = GameEngine.scoreboard;
        assertEquals(24, banner[4] - banner[0]);
        // The goal's 4 wickets left show as 6 in this slot.
        assertEquals(10 - 4, banner[1]);
        assertLineupIsItsTeamsOrder(0);
        MatchTest.play(game, 20000);
        assertEquals(14, GameEngine.menuId);
        int bat = GameEngine.battingTeam;
        // The result is 1 when the batting side's runs reached the banner's target, else 2.
        assertEquals(GameEngine.teamRuns[bat] >= banner[4] ? 1 : 2, GameEngine.scenarioResult);
        // the scenario's 3 overs are not a quick match's choice: the next step from them is one
        Phone.press(game, MenuTest.FIRE);
        for (int i = 0; i < 40 && (GameEngine.screenId != 4 || GameEngine.menuId != 2); i++) {
            game.update(Phone.now += 50);
        }
        while (GameEngine.menuValues[GameEngine.menuCursor] != 8) {
            Phone.press(game, MenuTest.DOWN);
        }
        Phone.press(game, MenuTest.FIRE);
        assertEquals(6, GameEngine.menuId);
        Phone.press(game, MenuTest.DOWN);
        Phone.press(game, MenuTest.DOWN);
        Phone.press(game, MenuTest.RIGHT);
        // After one RIGHT the overs read 10, so the choice starts from a quick-match value, not
        // from the scenario's 3.
        assertEquals(10, GameEngine.totalOvers);
    }

    // nets: a ball on the pad is no appeal
    @Test
    public void aBallOnThePadInTheNetsIsNoAppeal() {
        Phone.match(5, 1, 1);
        GameEngine.togglePause();
        Dashboard.tick(false);
        // A ball delivered with the game unpaused and ticked once, then ticked through state 9,
        // must not reach state 19 or leave a review pending.
        RulesTest.deliver(0, 700, 0);
        RulesTest.tickWhile(9);
        assertNotEquals(19, GameEngine.state);
        assertFalse(GameEngine.reviewPending);
    }

    // each tutorial chosen from the Tutorials menu and played with the keys, every step done as its text asks; the
    // over's end closes a tutorial whatever its step, so one with no ball hit to a fielder is played again
    @Test
    public void eachTutorialIsPlayedFromTheMenuToItsEnd() {
        for (int t = 0; t < 3; t++) {
            // Steps come in pairs, so a tutorial has steps.length / 2 of them; the second of each
            // pair is the input awaited, 1 for LEFT and 2 for UP while aiming in state 8.
            int[] steps = GameEngine.TUTORIAL[t];
            int step = 0;
            // Up to 20 tries; step is reset on each try, so only a try that passes every step ends
            // the loop early.
            for (int tries = 0; tries < 20 && step < steps.length / 2; tries++) {
                GameCanvas game = new MenuTest().toMainMenu();
                while (GameEngine.menuValues[GameEngine.menuCursor] != 13) {
                    Phone.press(game, MenuTest.DOWN);
                }
                Phone.press(game, MenuTest.FIRE);
                assertEquals(10, GameEngine.menuId);
                for (int k = 0; k < t; k++) {
                    Phone.press(game, MenuTest.DOWN);
                }
                Phone.press(game, MenuTest.FIRE);
                step = 0;
                for (int i = 0; i < 20000 && !(GameEngine.menuId == 18 && GameEngine.tutorialStep * 2 >= steps.length); i++) {
                    int wait = GameEngine.tutorialStep * 2 < steps.length ? steps[GameEngine.tutorialStep * 2 + 1] : 0;
                    boolean aiming = GameEngine.state == 8;
                    MatchTest.frame(game, i, aiming && wait == 1 ? MenuTest.LEFT : aiming && wait == 2 ? MenuTest.UP : 0);
                    // A step is counted only when tutorialStep moves exactly one past it on the
                    // match screen.
                    if (GameEngine.screenId == 6 && GameEngine.tutorialStep == step + 1) {
                        step++;
                    }
                }
                assertEquals(18, GameEngine.menuId);
                // FIRE may still be held from the last frame, so it is let go before the next
                // press goes to screen 3.
                game.keyReleased(MenuTest.FIRE, 0);
                game.update(Phone.now += 50);
                Phone.press(game, MenuTest.FIRE);
                assertEquals(3, GameEngine.screenId);
            }
            assertEquals("tutorial " + t, steps.length / 2, step);
        }
    }
}
