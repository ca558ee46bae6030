/*
 * Boots a GameCanvas to the main menu, then drives menu choices and checks the GameEngine statics
 * they set. Game state is static and time comes from the static Phone.now, which moves 50 per
 * frame, so each test rebuilds the game with toMainMenu before pressing keys.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    /**
     * Each key code is a single bit, so several can be combined in one keyReleased call, as
     * MatchTest.frame does.
     */
    static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, PAUSE = 64;
    void update(GameCanvas game) {
        game.update(Phone.now += 50);
    }

    // from the start to the main menu, as the phone runs it
    public GameCanvas toMainMenu() {
        Phone.on();
        GameCanvas game = new GameCanvas(GameEngine.sineTable);
        game.requestFrame();
        // Runs at most 400 frames and presses fire only while screen 1 shows; the assertions below
        // fail the test if the main menu is not reached in time.
        for (int i = 0; i < 400 && GameEngine.screenId != 4; i++) {
            if (GameEngine.screenId == 1) {
                Phone.press(game, FIRE);
            }
            update(game);
        }
        assertEquals(4, GameEngine.screenId);
        assertEquals(2, GameEngine.menuId);
        return game;
    }

    @Test
    public void menuChoicesSetUpAQuickMatch() {
        GameCanvas game = toMainMenu();
        Phone.press(game, DOWN);
        assertEquals(1, GameEngine.menuCursor);
        Phone.press(game, UP);
        Phone.press(game, FIRE);
        assertEquals(6, GameEngine.menuId);
        Phone.press(game, RIGHT);
        // Read after RIGHT, so the check after the match starts is against the team that choice
        // moved to.
        int mine = GameEngine.teams[0];
        Phone.press(game, DOWN);
        Phone.press(game, DOWN);
        Phone.press(game, RIGHT);
        int overs = GameEngine.totalOvers;
        Phone.press(game, DOWN);
        Phone.press(game, DOWN);
        Phone.press(game, FIRE);
        assertEquals(7, GameEngine.menuId);
        Phone.press(game, FIRE);
        for (int i = 0; i < 30 && GameEngine.screenId != 6; i++) {
            update(game);
        }
        assertEquals(6, GameEngine.screenId);
        assertEquals(2, GameEngine.gameMode);
        assertEquals(mine, GameEngine.teams[0]);
        assertEquals(overs, GameEngine.totalOvers);
        assertEquals(4, GameEngine.state);
        // The menu and previous state the match opens with both depend on the role the toss gave
        // the player.
        assertEquals(GameEngine.playerRole == 0 ? 3 : 4, GameEngine.menuId);
        assertEquals(GameEngine.playerRole == 0 ? 5 : 7, GameEngine.prevState);
        Phone.press(game, FIRE);
        assertNotEquals(4, GameEngine.state);
        // PAUSE held over one update and then let go opens menu 0 with the game in state 4.
        game.keyPressed(PAUSE, Phone.now);
        update(game);
        game.keyReleased(PAUSE, Phone.now);
        assertEquals(4, GameEngine.state);
        assertEquals(0, GameEngine.menuId);
        update(game);
        Phone.press(game, FIRE);
        assertNotEquals(4, GameEngine.state);
        // paused again, then Back on the right soft key, held three frames, goes back to the match
        Phone.press(game, PAUSE);
        assertEquals(4, GameEngine.state);
        game.keyPressed(PAUSE, Phone.now);
        for (int i = 0; i < 3; i++) {
            update(game);
        }
        game.keyReleased(PAUSE, Phone.now);
        update(game);
        assertNotEquals(4, GameEngine.state);
    }

    @Test
    public void settingsAreWrittenToRecord99AndReadBack() {
        GameCanvas game = toMainMenu();
        for (int i = 0; i < 6; i++) {
            Phone.press(game, DOWN);
        }
        Phone.press(game, FIRE);
        assertEquals(5, GameEngine.menuId);
        int sound = GameEngine.settings[1];
        Phone.press(game, FIRE);
        Phone.press(game, DOWN);
        Phone.press(game, DOWN);
        Phone.press(game, RIGHT);
        // Both values are overwritten with 7, so only a successful loadSettings can bring back the
        // values checked below.
        GameEngine.settings[1] = 7;
        GameEngine.settings[4] = 7;
        assertTrue(Dashboard.loadSettings());
        // The RIGHT press flipped the sound setting, so the record now holds the opposite of the
        // value read earlier.
        assertEquals(1 - sound, GameEngine.settings[1]);
        assertEquals(1, GameEngine.settings[4]);
        assertEquals(GameEngine.settings[1] == 0, GameEngine.sound.enabled);
        Phone.press(game, PAUSE);
        assertEquals(2, GameEngine.menuId);
    }
}
