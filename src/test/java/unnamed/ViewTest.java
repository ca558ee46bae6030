/*
 * Checks the drawing side of a match. projectBowlingView and projectFieldView must place points at
 * the expected screen positions and tiles. A delivery's ball path must be recorded into trails and
 * played back by the replay, and rendering in each state of a list must finish with painting
 * false. The replay test bowls with RulesTest.deliver.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ViewTest {
    @Test
    public void theProjectionsPutTheStumpsWhereTheViewsDrawThem() {
        Phone.match(2, 1, 2);
        DrawUtil.projectBowlingView(0, 1006, 0);
        // (0, 1006, 0) lands at x 120, the middle of the 240-wide buffer; (-157, -1006, 0) lands
        // at x 10, y 276.
        assertEquals(120, GameEngine.screenPos[0]);
        assertEquals(158, GameEngine.screenPos[1]);
        DrawUtil.projectBowlingView(-157, -1006, 0);
        assertEquals(120 - 110, GameEngine.screenPos[0]);
        assertEquals(276, GameEngine.screenPos[1]);
        ImageUtil.projectFieldView(0, 1006, 0);
        // The offsets 13 and 78 pick the pixel that is looked up, and >> 4 turns pixels into a
        // column and row of 16-pixel tiles.
        int x = GameEngine.screenPos[0] + 13;
        int y = GameEngine.screenPos[1] + 78;
        assertEquals(2, GameEngine.tileMap[(y >> 4) * GameEngine.mapW + (x >> 4)]);
        ImageUtil.projectFieldView(6400, 0, 0);
        x = GameEngine.screenPos[0] + 13;
        y = GameEngine.screenPos[1] + 78;
        assertEquals(3, GameEngine.tileMap[(y >> 4) * GameEngine.mapW + (x >> 4)]);
    }

    @Test
    public void aReplayDrawsTheRecordedPathOfTheBall() {
        GameCanvas game = Phone.match(2, 1, 2);
        GameEngine.togglePause();
        Dashboard.tick(false);
        RulesTest.deliver(0, 700, -70);
        int[] seen = new int[60];
        int n = 0;
        while (GameEngine.state == 9 && n < 20) {
            Dashboard.tick(false);
            // Shifted right 18, the same scale the trails are recorded in, since the two are
            // compared below.
            seen[n * 3] = GameEngine.ball[0] >> 18;
            seen[n * 3 + 1] = GameEngine.ball[1] >> 18;
            seen[n * 3 + 2] = GameEngine.ball[2] >> 18;
            n++;
        }
        int ball = GameEngine.replayLast;
        assertTrue(GameEngine.trailLens[ball] >= n - 1);
        // The trail lags one tick behind: its point n-1 holds the y seen after tick n-2.
        assertEquals(seen[3 * (n - 2) + 1], GameEngine.trails[ball][3 * (n - 1) + 1]);
        // Starting one below lets entering state 32 advance replayStep to ball and clear trailLen.
        GameEngine.replayStep = ball - 1;
        GameEngine.replayStarted = 1;
        Dashboard.setState(32);
        assertEquals(ball, GameEngine.replayStep);
        assertEquals(0, GameEngine.trailLen);
        // By the time replayPhase reaches 2, trailLen must match the recorded length.
        for (int i = 0; i < 100 && GameEngine.replayPhase < 2; i++) {
            ResourceUtil.replayTick();
        }
        assertEquals(GameEngine.trailLens[ball], GameEngine.trailLen);
        // a ball tracked for longer than the trail holds replays whole
        for (int i = 0; i < 200; i++) {
            ImageUtil.updateBall();
        }
        GameEngine.trailLen = GameEngine.trailLens[ball];
        game.render(ImageUtil.createBuffer(240, 320).getGraphics());
        assertFalse(GameEngine.painting);
        int yaw = GameEngine.replayYaw;
        GameEngine.replayPhase = 6;
        // In phase 6, game key 2 turns replayYaw by exactly one.
        GameEngine.keys = 2;
        Dashboard.tick(false);
        assertEquals(yaw + 1, GameEngine.replayYaw);
    }

    // a paint that throws leaves GameCanvas painting nothing ever again: every panel of a match paints
    @Test
    public void everyPanelOfAMatchPaints() {
        GameCanvas game = Phone.match(2, 1, 2);
        Dashboard d = ImageUtil.createBuffer(240, 320).getGraphics();
        // Dismissal details are filled in so that the wicket panels have a batsman and a fielder
        // to draw.
        GameEngine.dismissalType[GameEngine.battingTeam][0] = 1;
        GameEngine.lastFielder = 3;
        GameEngine.outBatsman = 0;
        GameEngine.batsmen[0] = GameEngine.homeLineup[0];
        int[] states = {4, 5, 8, 9, 12, 19, 21, 22, 23, 25, 27, 29, 32, 35, 37, 38, 1, 2};
        for (int i = 0; i < states.length; i++) {
            GameEngine.state = states[i];
            // followBall is 1 only for states 1 and 2, the two below 3 in the list.
            GameEngine.followBall = states[i] < 3 ? 1 : 0;
            game.render(d);
            assertFalse("state " + states[i], GameEngine.painting);
        }
    }
}
