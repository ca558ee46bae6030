package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MatchTest {
    // whether the player presses fire in state s at frame i: menus and the side choice, the meters now and then,
    // a replay skipped, a run
    static boolean fires(int s, int i) {
        // State 4 and state 5 fire on every frame. States 25 to 29 fire every 8th frame, state 1
        // every 16th, and state 32 every 32nd.
        return s == 4 || s >= 25 && s <= 29 && (i & 7) == 0 || s == 5 || s == 32 && (i & 31) == 0 || s == 1 && (i & 15) == 0;
    }

    static boolean held;

    // one frame of that player, a frame a key: a held key is let go, else `key` (or fire where he fires) is pressed
    static void frame(GameCanvas game, int i, int key) {
        // On the frame after a press, FIRE, LEFT and UP are all released at once, so no key stays
        // down for two frames running.
        if (held) {
            game.keyReleased(MenuTest.FIRE | MenuTest.LEFT | MenuTest.UP, 0);
        } else if (GameEngine.screenId == 6 && (key != 0 || fires(GameEngine.state, i))) {
            game.keyPressed(key != 0 ? key : MenuTest.FIRE, 0);
        }
        // This is set only when a key is still down after this frame's input, so press and release
        // frames alternate.
        held = !held && GameEngine.keys != 0;
        // Each frame advances the phone clock by 50 ms.
        game.update(Phone.now += 50);
    }

    // the player presses fire whenever the game waits for it
    static void play(GameCanvas game, int frames) {
        // The loop stops once state 4 shows menu 14, the menu the tests expect when a match has
        // ended.
        for (int i = 0; i < frames && !(GameEngine.state == 4 && GameEngine.menuId == 14); i++) {
            boolean fire = fires(GameEngine.state, i);
            if (fire) {
                game.keyPressed(16, 0);
            }
            game.update(Phone.now += 50);
            if (fire) {
                game.keyReleased(16, 0);
                game.update(Phone.now += 50);
            }
        }
    }

    @Test
    public void aMatchIsPlayedToItsResult() {
        GameCanvas game = Phone.match(2, 1, 1);
        assertEquals(6, GameEngine.screenId);
        int seen = 0;
        // This allows at most 200 × 20 = 4000 frames before the asserts below decide the result.
        for (int k = 0; k < 200 && !(GameEngine.state == 4 && GameEngine.menuId == 14); k++) {
            play(game, 20);
            seen |= 1 << GameEngine.innings;
        }
        // Bits 0 and 1 are both set only if both innings were seen while the match was played.
        assertEquals(3, seen & 3);
        assertEquals(14, GameEngine.menuId);
    }

    // a 2-over quick match set up and played with the keys: every legal ball of the second over is bowled,
    // the balls counted at each delivery (states 6 and 7) run 6..11 with none skipped
    @Test
    public void theSecondOverHasSixBalls() {
        GameCanvas game = new MenuTest().toMainMenu();
        Phone.press(game, MenuTest.FIRE);
        Phone.press(game, MenuTest.DOWN);
        Phone.press(game, MenuTest.DOWN);
        // RIGHT steps the overs choice until it reads 2.
        while (GameEngine.totalOvers != 2) {
            Phone.press(game, MenuTest.RIGHT);
        }
        Phone.press(game, MenuTest.DOWN);
        Phone.press(game, MenuTest.DOWN);
        Phone.press(game, MenuTest.FIRE);
        Phone.press(game, MenuTest.FIRE);
        boolean[] bowled = new boolean[12];
        for (int i = 0; i < 20000 && GameEngine.innings == 0 && GameEngine.screenId != 4; i++) {
            int s = GameEngine.state;
            int bat = GameEngine.battingTeam;
            if (GameEngine.screenId == 6 && (s == 6 || s == 7)) {
                // Index = overs done × 6 + balls in the over; 1 over and 3 balls gives 9. Clamping
                // at 11 keeps later counts inside the array.
                bowled[Math.min(11, GameEngine.oversDone[bat] * 6 + GameEngine.ballsInOver[bat])] = true;
            }
            frame(game, i, 0);
        }
        assertEquals(1, GameEngine.innings);
        for (int b = 6; b < 12; b++) {
            assertTrue("ball " + b, bowled[b]);
        }
    }

    // a 1-over quick match set up from the main menu, the toss played again until the player bowls first;
    // his first ball, bowled with the ring untouched, pitches within the ring's range of lengths
    @Test
    public void theFirstBallBowledWithTheRingUntouchedPitchesOnALength() {
        GameCanvas game = null;
        // The toss is random, so the setup is repeated up to 30 times until menu 3 is shown;
        // MenuTest ties that menu to playerRole 0.
        for (int k = 0; k < 30 && GameEngine.menuId != 3; k++) {
            game = new MenuTest().toMainMenu();
            Phone.press(game, MenuTest.FIRE);
            for (int i = 0; i < 4; i++) {
                Phone.press(game, MenuTest.DOWN);
            }
            Phone.press(game, MenuTest.FIRE);
            // The presses that follow depend on whether the toss was won.
            if (GameEngine.tossWinner == 0) {
                Phone.press(game, MenuTest.DOWN);
            }
            if (GameEngine.tossWinner == 0 || GameEngine.playerRole == 0) {
                Phone.press(game, MenuTest.FIRE);
            }
            for (int i = 0; i < 30 && GameEngine.screenId != 6; i++) {
                game.update(Phone.now += 50);
            }
        }
        assertEquals(0, GameEngine.playerRole);
        for (int i = 0; i < 2000 && GameEngine.state != 9; i++) {
            frame(game, i, 0);
        }
        assertEquals(9, GameEngine.state);
        // The length is the high 16 bits of the pitch point's second coordinate, taken for the
        // last ball in the replay.
        int length = GameEngine.pitchPoints[GameEngine.replayLast][1] >> 16;
        assertTrue("pitched at " + length, length >= 528 && length <= 884);
    }
}
