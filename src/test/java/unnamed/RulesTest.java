/*
 * Checks the match rules by putting GameEngine into a chosen state with hand-set ball, batsman and
 * fielder values, then calling Dashboard.tick and asserting the resulting state, dismissal and
 * score fields. Before each test, batting() starts a match with Phone.match(2, 1, 2), calls
 * togglePause and ticks once. All of this state is static in GameEngine, so each test relies on
 * that setup rather than on an object of its own. deliver and tickWhile are also used by ViewTest
 * to bowl a ball.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class RulesTest {
    @Before
    public void batting() {
        Phone.match(2, 1, 2);
        GameEngine.togglePause();
        Dashboard.tick(false);
    }

    // the computer bowls from over the stumps at (x, y) and the batsman, standing at batX, does not swing
    static void deliver(int x, int y, int batX) {
        // Fixed bowler animation, ball and fielder values make the delivery independent of
        // whatever the previous tick left in these fields.
        GameEngine.bowlerAnim[0] = 1;
        GameEngine.bowlerAnim[1] = -1200;
        GameEngine.bowlerAnim[5] = 120;
        GameEngine.ball[12] = 0;
        GameEngine.fielders[1][0] = 0;
        // In these tests, x 0 with y 700 reaches the stumps or the pad, while x 220 leads to the
        // wide.
        DrawUtil.setPitchPoint(x, y);
        GameEngine.batter[0] = batX;
        // A delay of 999 means the outcome turns on the pitch point and batX alone.
        GameEngine.swingDelay = 999;
        Dashboard.setState(9);
    }

    static void tickWhile(int... states) {
        // Capped at 400 ticks, so a state that never changes fails with its number instead of
        // hanging the run.
        for (int i = 0; i < 400; i++) {
            boolean in = false;
            for (int s : states) {
                in |= GameEngine.state == s;
            }
            if (!in) {
                return;
            }
            Dashboard.tick(false);
        }
        fail("stuck in state " + GameEngine.state);
    }

    int slotOfFacing() {
        // The striker's index into the per-team arrays notOut and dismissalType.
        return ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.facing]);
    }

    @Test
    public void aBallThatHitsTheStumpsBowlsTheBatsman() {
        int bat = GameEngine.battingTeam;
        int slot = slotOfFacing();
        // batX -70, unlike the 0 used in the lbw test, leads to state 21 with dismissalType 0
        // directly, without a review.
        deliver(0, 700, -70);
        tickWhile(9);
        assertEquals(21, GameEngine.state);
        assertEquals(0, GameEngine.notOut[bat][slot]);
        assertEquals(0, GameEngine.dismissalType[bat][slot]);
        // The wicket is only counted one tick after state 21 is reached, hence the extra tick
        // before wickets[bat] is checked.
        Dashboard.tick(false);
        assertEquals(1, GameEngine.wickets[bat]);
    }

    @Test
    public void aBallOnThePadInLineIsOutLbwOnReview() {
        int bat = GameEngine.battingTeam;
        int slot = slotOfFacing();
        deliver(0, 700, 0);
        tickWhile(9);
        assertEquals(19, GameEngine.state);
        // With batX 0 the wicket is not given at once; state 19 and reviewPending come first, and
        // ticking through 19 and 20 settles it with reviewOut and dismissalType 2.
        assertTrue(GameEngine.reviewPending);
        tickWhile(19, 20);
        assertEquals(21, GameEngine.state);
        assertTrue(GameEngine.reviewOut);
        assertEquals(2, GameEngine.dismissalType[bat][slot]);
    }

    @Test
    public void aBoundaryScoresFourAlongTheGroundAndSixInTheAir() {
        int bat = GameEngine.battingTeam;
        for (int air = 0; air < 2; air++) {
            int runs = GameEngine.teamRuns[bat];
            Dashboard.setState(1);
            GameEngine.ballRuns = 0;
            GameEngine.ball[0] = 0;
            // Positions are shifted left 16 like the other ball coordinates; ball[9] takes the
            // loop variable, and the runs expected are 4 for 0 and 6 for 1.
            GameEngine.ball[1] = -6390 << 16;
            GameEngine.ball[2] = 0;
            GameEngine.ball[4] = -40 << 16;
            GameEngine.ball[9] = air;
            Dashboard.tick(false);
            assertEquals(37, GameEngine.state);
            assertEquals(runs + (air == 1 ? 6 : 4), GameEngine.teamRuns[bat]);
        }
        // One pass of each kind, so fours and sixes each end at exactly 1.
        assertEquals(1, GameEngine.fours[bat]);
        assertEquals(1, GameEngine.sixes[bat]);
    }

    @Test
    public void aWideAddsARunAndIsBowledAgain() {
        int bat = GameEngine.battingTeam;
        int balls = GameEngine.ballsLeft;
        deliver(220, 700, 0);
        // The wide ends in state 12, where one run has been added both to teamRuns and to
        // batsmanRuns slot 11.
        tickWhile(9, 10, 14);
        assertEquals(12, GameEngine.state);
        assertEquals(1, GameEngine.teamRuns[bat]);
        assertEquals(1, GameEngine.batsmanRuns[bat][11]);
        // Game flag 16, which raw 16 maps to, lets play leave state 12; ballsLeft is unchanged and
        // extraDelivery is set, so the ball is bowled again.
        GameEngine.keys = 16;
        tickWhile(12, 11);
        assertEquals(balls, GameEngine.ballsLeft);
        assertTrue(GameEngine.extraDelivery);
    }

    @Test
    public void sixLegalBallsEndTheOverAndTheEndsChange() {
        int facing = GameEngine.facing;
        int ends = GameEngine.endSwap;
        // With one ball left and five in the over, one tick of state 11 resets ballsLeft to 6,
        // advances currentOver to 2 and oversDone to 1, and flips endSwap and facing.
        GameEngine.ballsLeft = 1;
        GameEngine.ballsInOver[GameEngine.battingTeam] = 5;
        Dashboard.setState(11);
        Dashboard.tick(false);
        assertEquals(6, GameEngine.ballsLeft);
        assertEquals(2, GameEngine.currentOver);
        assertEquals(1, GameEngine.oversDone[GameEngine.battingTeam]);
        assertEquals(1 - ends, GameEngine.endSwap);
        assertEquals(1 - facing, GameEngine.facing);
        assertEquals(4, GameEngine.state);
        assertEquals(4, GameEngine.menuId);
    }

    @Test
    public void theSecondInningsEndsWhenTheTargetIsPassed() {
        GameEngine.innings = 1;
        int bat = GameEngine.battingTeam;
        // With innings 1, a score of 31 against 30 makes a single tick of state 11 go to menu 14
        // with a note.
        GameEngine.teamRuns[1 - bat] = 30;
        GameEngine.teamRuns[bat] = 31;
        Dashboard.setState(11);
        Dashboard.tick(false);
        assertEquals(4, GameEngine.state);
        assertEquals(14, GameEngine.menuId);
        assertNotNull(GameEngine.menuNote);
    }

    @Test
    public void aCatchHeldOnTheMeterIsOutAndADropIsNot() {
        // Replaces the @Before match with one of role 0, for which this catch reaches state 27.
        Phone.match(2, 0, 2);
        GameEngine.togglePause();
        int bat = GameEngine.battingTeam;
        for (int held = 0; held < 2; held++) {
            int[] f = GameEngine.fielders[5];
            Dashboard.setState(1);
            GameEngine.ballHit = true;
            // The ball is placed over fielder 5's position at height 120 (shifted 16), so fielder
            // 5 becomes the catcher.
            GameEngine.ball[0] = f[0] << 16;
            GameEngine.ball[1] = f[1] << 16;
            GameEngine.ball[2] = 120 << 16;
            GameEngine.ball[9] = 1;
            GameEngine.ball[11] = 0;
            Dashboard.tick(false);
            assertEquals(27, GameEngine.state);
            assertEquals(5, GameEngine.catcher);
            // the player stops the meter: in its green stretch, or not
            GameEngine.meterStart = System.currentTimeMillis() - (held == 1 ? 600 : 100);
            DrawUtil.updateMeter();
            GameEngine.keys = 16;
            Dashboard.tick(false);
            assertEquals(held == 1 ? 30 : 1, GameEngine.state);
        }
        // The catch held in the second pass becomes the wicket on the next tick, with
        // dismissalType 1 and lastFielder 5.
        Dashboard.tick(false);
        assertEquals(21, GameEngine.state);
        int slot = ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.outBatsman]);
        assertEquals(1, GameEngine.dismissalType[bat][slot]);
        assertEquals(5, GameEngine.lastFielder);
    }

    @Test
    public void aThrowThatBeatsTheRunnerRunsHimOut() {
        int bat = GameEngine.battingTeam;
        int runner = GameEngine.batsmen[1 - GameEngine.facing];
        Dashboard.setState(2);
        GameEngine.ballHit = true;
        GameEngine.running = true;
        GameEngine.runPos = 400;
        // The ball sits at y 1000 (shifted 16), near throwEnd 1006, while runPos is only 400, so
        // the runner is given out with no runs added.
        GameEngine.throwEnd = 1006;
        GameEngine.ball[0] = 0;
        GameEngine.ball[1] = 1000 << 16;
        GameEngine.ball[2] = 0;
        Dashboard.tick(false);
        assertEquals(21, GameEngine.state);
        assertEquals(4, GameEngine.dismissalType[bat][ImageUtil.playerSlot(runner)]);
        assertEquals(0, GameEngine.teamRuns[bat]);
    }
}
