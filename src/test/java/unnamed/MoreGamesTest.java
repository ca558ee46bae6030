/*
 * Moves the more-games panel (GameEngine.moreGames, held here as m) through a series of key
 * presses and checks its cursor, selectMode, state and targetUrl after each step. A second test
 * sends a sequence of raw codes while the panel is hidden and checks that it writes a value into
 * DrawUtil.hiddenOptions and sets forceReload. Each press goes through key(), which pairs the
 * press with one update and one render, so every assertion sees the state after a whole frame.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {
    /**
     * These are raw key codes, not game flags: mapKeyFlags translates them, so raw LEFT 4 becomes
     * game flag 1 in StartTest.
     */
    static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, LEFT_SOFT = 32, RIGHT_SOFT = 64;
    GameCanvas game;

    // a key, then a paint of the page it leads to
    void key(int raw) {
        game.keyPressed(raw, 0);
        game.update(Phone.now += 50);
        game.keyReleased(raw, 0);
        game.render(ImageUtil.createBuffer(240, 320).getGraphics());
        // If painting is still true after render, the paint did not finish, so every page visited
        // is also checked for a failed paint.
        assertFalse(GameEngine.painting);
    }

    @Test
    public void theScreenMovesBetweenEntriesAndReachesEachPage() throws Exception {
        game = new MenuTest().toMainMenu();
        // The JAD property is set before screen 8 is entered so the panel's items are built with
        // it; the address asserted after the sub-list fire press comes from this property.
        Phone.jad("MG_BUYURI_RUGBY7", "http://localhost:8080/buy/rugby7");
        Dashboard.enterScreen(8);
        DrawUtil m = GameEngine.moreGames;
        assertTrue(m.visible);
        assertEquals(3, m.items.length);
        key(RIGHT);
        assertEquals(1, m.cursor);
        key(DOWN);
        assertEquals(1, m.selectMode);
        key(FIRE);
        assertEquals(1, m.state);
        assertEquals("http://localhost:8080/buy/tennis", m.targetUrl);
        key(RIGHT_SOFT);
        assertEquals(0, m.state);
        key(LEFT);
        key(DOWN);
        key(FIRE);
        assertEquals(3, m.state);
        assertEquals(2, m.subCount);
        key(FIRE);
        assertEquals(1, m.state);
        assertEquals("http://localhost:8080/buy/rugby7", m.targetUrl);
        key(RIGHT_SOFT);
        assertEquals(3, m.state);
        key(DOWN);
        key(FIRE);
        assertEquals(2, m.state);
        key(RIGHT_SOFT);
        key(LEFT);
        key(DOWN);
        key(FIRE);
        assertEquals(2, m.cursor);
        assertEquals(2, m.state);
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        assertFalse(m.visible);
        game.update(Phone.now += 50);
        assertEquals(4, GameEngine.screenId);
        assertTrue(ImageUtil.isLoaded(2));
    }

    @Test
    public void aHiddenCodeSetsItsPaletteEntry() {
        game = new MenuTest().toMainMenu();
        Dashboard.enterScreen(8);
        GameEngine.moreGames.visible = false;
        DrawUtil.hiddenOptions[0] = 0;
        // Each value is sent as raw code 128 << value, with no release and no update in between;
        // the key presses alone set hiddenOptions[0] to 2.
        for (int digit : new int[] {8, 7, 8, 4, 2}) {
            game.keyPressed(128 << digit, 0);
        }
        assertEquals(2, DrawUtil.hiddenOptions[0]);
        assertTrue(DrawUtil.forceReload);
        GameEngine.moreGames.init();
        assertEquals(2, GameEngine.moreGames.catalogueType);
        // hiddenOptions is static, so it is reset here to keep later tests from starting with 2.
        DrawUtil.hiddenOptions[0] = 0;
    }
}
