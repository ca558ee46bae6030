package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, PAUSE = 64;
    long now;

    void update(GameCanvas game) {
        game.update(now += 50);
    }

    void press(GameCanvas game, int raw) {
        game.keyPressed(raw, now);
        update(game);
        game.keyReleased(raw, now);
        update(game);
    }

    // from the start to the main menu, as the phone runs it
    public GameCanvas toMainMenu() {
        Phone.on();
        GameCanvas game = new GameCanvas(GameEngine.sineTable);
        game.requestFrame();
        for (int i = 0; i < 400 && GameEngine.screenId != 4; i++) {
            if (GameEngine.screenId == 1) {
                press(game, FIRE);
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
        press(game, DOWN);
        assertEquals(1, GameEngine.menuCursor);
        press(game, UP);
        press(game, FIRE);
        assertEquals(6, GameEngine.menuId);
        press(game, RIGHT);
        int mine = GameEngine.teams[0];
        press(game, DOWN);
        press(game, DOWN);
        press(game, RIGHT);
        int overs = GameEngine.totalOvers;
        press(game, DOWN);
        press(game, DOWN);
        press(game, FIRE);
        assertEquals(7, GameEngine.menuId);
        press(game, FIRE);
        for (int i = 0; i < 30 && GameEngine.screenId != 6; i++) {
            update(game);
        }
        assertEquals(6, GameEngine.screenId);
        assertEquals(2, GameEngine.gameMode);
        assertEquals(mine, GameEngine.teams[0]);
        assertEquals(overs, GameEngine.totalOvers);
        assertEquals(4, GameEngine.state);
        assertEquals(GameEngine.playerRole == 0 ? 3 : 4, GameEngine.menuId);
        assertEquals(GameEngine.playerRole == 0 ? 5 : 7, GameEngine.prevState);
        press(game, FIRE);
        assertNotEquals(4, GameEngine.state);
        game.keyPressed(PAUSE, now);
        update(game);
        game.keyReleased(PAUSE, now);
        assertEquals(4, GameEngine.state);
        assertEquals(0, GameEngine.menuId);
        update(game);
        press(game, FIRE);
        assertNotEquals(4, GameEngine.state);
    }

    @Test
    public void settingsAreWrittenToRecord99AndReadBack() {
        GameCanvas game = toMainMenu();
        for (int i = 0; i < 6; i++) {
            press(game, DOWN);
        }
        press(game, FIRE);
        assertEquals(5, GameEngine.menuId);
        int sound = GameEngine.settings[1];
        press(game, FIRE);
        press(game, DOWN);
        press(game, DOWN);
        press(game, RIGHT);
        GameEngine.settings[1] = 7;
        GameEngine.settings[4] = 7;
        assertTrue(Dashboard.loadSettings());
        assertEquals(1 - sound, GameEngine.settings[1]);
        assertEquals(1, GameEngine.settings[4]);
        assertEquals(GameEngine.settings[1] == 0, GameEngine.sound.enabled);
        press(game, PAUSE);
        assertEquals(2, GameEngine.menuId);
    }
}
