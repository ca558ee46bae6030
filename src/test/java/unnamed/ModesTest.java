package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ModesTest {
    @Test
    public void aChallengeGoalMetWinsTheLevelAndOpensTheNext() {
        GameCanvas game = Phone.match(2, 1, 1);
        GameEngine.challengeStars[0] = 0;
        ResourceUtil.newMatch();
        GameEngine.gameMode = 0;
        GameEngine.challengeLevel = 3;
        Dashboard.startLevel(3);
        GameEngine.menuReturn = -1;
        Dashboard.enterScreen(5);
        for (int i = 0; i < 40 && GameEngine.screenId != 6; i++) {
            game.update(Phone.now += 50);
        }
        GameEngine.togglePause();
        GameEngine.ballRuns = 4;
        GameEngine.boundaryType = 1;
        Dashboard.setState(11);
        Dashboard.tick(false);
        assertEquals(1, GameEngine.challengeResult);
        assertEquals(14, GameEngine.menuId);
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
        Dashboard.applyAttack(a, b);
        int[][] ra = GameEngine.seasonTable[GameEngine.seasonTeams[a]];
        int[][] rb = GameEngine.seasonTable[GameEngine.seasonTeams[b]];
        assertEquals(1, ra[0][0]);
        assertEquals(1, rb[0][0]);
        assertEquals(2, ra[4][0] + rb[4][0]);
        boolean aWon = ra[4][0] == 2;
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
            ResourceUtil.playCupDay(-1, 0, 0);
        }
        assertEquals(1, GameEngine.seasonStage);
        for (int g = 0; g < 4; g++) {
            int winner = GameEngine.semiTeams[g];
            assertEquals(g, GameEngine.seasonTeams[winner] / 3);
            for (int k = 0; k < 3; k++) {
                assertTrue(ResourceUtil.standing(GameEngine.cupGroups[g][k]) <= ResourceUtil.standing(winner));
                assertEquals(4, GameEngine.seasonTable[GameEngine.seasonTeams[GameEngine.cupGroups[g][k]]][0][0]);
            }
        }
        assertEquals(ResourceUtil.has(GameEngine.semiTeams, 5), GameEngine.seasonActive);
    }

    // the player's team loses to b, then beats b and beats c twice: W 3 and Pts 6; the rematch's result is its own
    @Test
    public void theCupTableCountsEveryWin() {
        Phone.match(2, 1, 1);
        GameEngine.teams[0] = 6;
        ResourceUtil.newCup();
        int b = GameEngine.cupGroups[0][1];
        int[] winners = {b, 6, -1, 6, 6};
        for (int d = 0; d < 5; d++) {
            ResourceUtil.playCupDay(winners[d], 50, 40);
        }
        assertEquals(2, GameEngine.cupResults[0][3]);
        GameEngine.openMenu(17);
        GameEngine.drawScene(ImageUtil.createBuffer(240, 320).getGraphics());
        assertEquals(3, GameEngine.scoreboard[20]);
        assertEquals(6, GameEngine.scoreboard[30]);
    }

    // "Play next match" on the cup menu, every match of the player's lost: the cup ends, says so, and a new one starts
    @Test(timeout = 10000)
    public void aCupLostInTheGroupEndsAndANewOneStarts() {
        Phone.match(2, 1, 1);
        GameEngine.seasonActive = false;
        GameEngine.openMenu(17);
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
        ResourceUtil.choose(1, 0);
        assertTrue(GameEngine.seasonActive);
        assertEquals(3, GameEngine.gameMode);
        assertEquals(5, GameEngine.screenId);
    }

    @Test
    public void eachTutorialRunsFromItsFirstStepToItsLast() {
        for (int mode = 6; mode <= 8; mode++) {
            GameCanvas game = Phone.match(mode, mode == 6 ? 1 : 0, 1);
            int[] steps = GameEngine.TUTORIAL[mode - 6];
            for (int k = 0; k < steps.length / 2; k++) {
                assertEquals(k, GameEngine.worldStep);
                assertEquals(4, GameEngine.state);
                assertEquals(steps[k * 2] < 0 ? 3 : 18, GameEngine.menuId);
                int wait = steps[k * 2 + 1];
                if (wait == 0) {
                    Phone.press(game, 16);
                    continue;
                }
                if (wait != 5) {
                    Phone.press(game, 16);
                    assertTrue(GameEngine.state != 4);
                }
                if (wait == 1) {
                    Phone.press(game, 4);
                } else if (wait == 5) {
                    Phone.press(game, 16);
                } else {
                    GameEngine.tutorial(wait);
                    game.update(Phone.now += 50);
                }
            }
            assertEquals(18, GameEngine.menuId);
            assertEquals(GameEngine.menuText(98), GameEngine.menuMessage);
            Phone.press(game, 16);
            assertEquals(3, GameEngine.screenId);
        }
    }
}
