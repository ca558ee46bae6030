/*
 * Checks that Dashboard.saveState writes, and StartupTask or ResourceUtil.loadMatch reads back,
 * the profile and match fields, and that missing or too short records leave the defaults in place.
 * Each test sets static GameEngine fields to known values, saves them, clears them, reloads, and
 * compares the result with copies taken before saving. v() gives a different value on each call,
 * so a field read back into the wrong place shows up as a mismatch.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest {
    static int n;

    // a different small value for every field
    static int v() {
        // Cycles through 1 to 100 on the shared counter n and never returns 0, so a cleared field
        // cannot match by chance; values repeat after 100 calls.
        return ++n % 100 + 1;
    }

    static void fill(int[] a) {
        for (int i = 0; i < a.length; i++) {
            a[i] = v();
        }
    }

    static int[] copy(int[] a) {
        // Taken before saving, so the clearing done later cannot change the expected values.
        return (int[]) a.clone();
    }

    @Test
    public void theProfileReadsBackFieldForField() {
        Phone.match(2, 1, 1);
        for (int t = 0; t < 12; t++) {
            for (int p = 0; p < 20; p++) {
                fill(GameEngine.seasonTable[t][p]);
            }
        }
        int[][] groups = new int[4][];
        for (int g = 0; g < 4; g++) {
            for (int k = 0; k < 3; k++) {
                // Group g gets entries 3g to 3g+2, so cupGroups[2][1] is 7, the index used by the
                // final assertion.
                GameEngine.cupGroups[g][k] = g * 3 + k;
            }
            fill(GameEngine.cupResults[g]);
            groups[g] = copy(GameEngine.cupResults[g]);
        }
        fill(GameEngine.cupSeeds);
        fill(GameEngine.challengeStars);
        fill(GameEngine.unlockFlags);
        fill(GameEngine.semiTeams);
        GameEngine.fixtures[23][1] = 14;
        GameEngine.seasonDay = 5;
        GameEngine.seasonStage = 2;
        GameEngine.seasonActive = true;
        GameEngine.challengeLevel = 17;
        GameEngine.scenarioStars[0] = 9;
        int table = GameEngine.seasonTable[11][19][3];
        int[] stars = copy(GameEngine.challengeStars);
        int[] seeds = copy(GameEngine.cupSeeds);
        int[] unlock = copy(GameEngine.unlockFlags);
        int[] semis = copy(GameEngine.semiTeams);
        Dashboard.saveState(0);
        // Only this one cell of seasonTable is cleared and checked afterwards.
        GameEngine.seasonTable[11][19][3] = 0;
        GameEngine.seasonDay = GameEngine.seasonStage = GameEngine.challengeLevel = GameEngine.scenarioStars[0] = 0;
        GameEngine.seasonActive = false;
        GameEngine.fixtures[23][1] = 0;
        java.util.Arrays.fill(GameEngine.challengeStars, 0);
        java.util.Arrays.fill(GameEngine.cupSeeds, 0);
        java.util.Arrays.fill(GameEngine.unlockFlags, 0);
        java.util.Arrays.fill(GameEngine.semiTeams, 0);
        java.util.Arrays.fill(GameEngine.cupResults[2], 0);
        // Constructing StartupTask is what restores the fields here; the test calls nothing else
        // on it.
        new StartupTask(null);
        assertEquals(table, GameEngine.seasonTable[11][19][3]);
        assertEquals(5, GameEngine.seasonDay);
        assertEquals(2, GameEngine.seasonStage);
        assertTrue(GameEngine.seasonActive);
        assertEquals(17, GameEngine.challengeLevel);
        assertEquals(9, GameEngine.scenarioStars[0]);
        assertEquals(14, GameEngine.fixtures[23][1]);
        assertArrayEquals(stars, GameEngine.challengeStars);
        assertArrayEquals(seeds, GameEngine.cupSeeds);
        assertArrayEquals(unlock, GameEngine.unlockFlags);
        assertArrayEquals(semis, GameEngine.semiTeams);
        assertArrayEquals(groups[2], GameEngine.cupResults[2]);
        // seasonTeams is rebuilt from the restored cupGroups: entry [2][1] is 7, so seasonTeams[7]
        // must be 7.
        assertEquals(7, GameEngine.seasonTeams[GameEngine.cupGroups[2][1]]);
    }

    @Test
    public void aMatchInProgressReadsBackAndIsOfferedForResuming() {
        Phone.match(2, 1, 2);
        GameEngine.teamRuns[0] = 87;
        GameEngine.wickets[0] = 3;
        GameEngine.currentOver = 2;
        GameEngine.ballsLeft = 4;
        GameEngine.batsmen[0] = 7;
        GameEngine.batsmen[1] = 9;
        GameEngine.facing = 1;
        GameEngine.bowlSide = -1;
        GameEngine.batsmanRuns[0][3] = 41;
        GameEngine.notOut[0][2] = 0;
        GameEngine.dismissalType[0][2] = 4;
        GameEngine.pitchPoints[5][1] = 700 << 16;
        GameEngine.scenarioGoals[10] = 1234;
        int[] away = copy(GameEngine.awayLineup);
        // Saving into slot 1 makes resumable report 1.
        Dashboard.saveState(1);
        assertEquals(1, ResourceUtil.resumable());
        // newMatch and the zeroing below clear the fields, so loadMatch(1) must restore every
        // asserted value, including the negative bowlSide and 700 << 16.
        ResourceUtil.newMatch();
        GameEngine.teamRuns[0] = GameEngine.wickets[0] = GameEngine.currentOver = GameEngine.facing = GameEngine.bowlSide = 0;
        GameEngine.pitchPoints[5][1] = GameEngine.scenarioGoals[10] = 0;
        java.util.Arrays.fill(GameEngine.awayLineup, 0);
        ResourceUtil.loadMatch(1);
        assertEquals(2, GameEngine.gameMode);
        assertEquals(87, GameEngine.teamRuns[0]);
        assertEquals(3, GameEngine.wickets[0]);
        assertEquals(2, GameEngine.currentOver);
        assertEquals(4, GameEngine.ballsLeft);
        assertEquals(7, GameEngine.batsmen[0]);
        assertEquals(9, GameEngine.batsmen[1]);
        assertEquals(1, GameEngine.facing);
        assertEquals(-1, GameEngine.bowlSide);
        assertEquals(41, GameEngine.batsmanRuns[0][3]);
        assertEquals(0, GameEngine.notOut[0][2]);
        assertEquals(4, GameEngine.dismissalType[0][2]);
        assertEquals(700 << 16, GameEngine.pitchPoints[5][1]);
        assertEquals(1234, GameEngine.scenarioGoals[10]);
        assertArrayEquals(away, GameEngine.awayLineup);
        // After saveMatch(true), resumable reports 0.
        ResourceUtil.saveMatch(true);
        assertEquals(0, ResourceUtil.resumable());
    }

    @Test
    public void missingAndShortRecordsFallBackToTheDefaults() {
        Phone.match(2, 1, 1);
        // loadSettings returns false for this two-byte record in slot 99.
        DrawUtil.writeRecord(99, new byte[] {1, 0});
        assertFalse(Dashboard.loadSettings());
        // Record 0 holds only two bytes, so StartupTask must keep the challengeLevel of 3 set just
        // below instead of reading one from the record.
        DrawUtil.writeRecord(0, new byte[] {30, 4});
        GameEngine.challengeLevel = 3;
        new StartupTask(null);
        assertEquals(3, GameEngine.challengeLevel);
        for (int r = 1; r <= 4; r++) {
            // Records of one byte each are too short, so resumable reports 0 and menu 2's first
            // entry is not menuText(58).
            DrawUtil.writeRecord(r, new byte[] {25});
        }
        assertEquals(0, ResourceUtil.resumable());
        GameEngine.openMenu(2);
        assertNotEquals(GameEngine.menuText(58), GameEngine.menuEntries[0]);
    }
}
