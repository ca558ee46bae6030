/*
 * Checks startup and key mapping. One update of a new GameCanvas must fill the lookup tables and
 * team ratings, and further updates, one key press and timed logo changes step the screen from 0
 * to 3. A second test checks how mapKeyFlags turns raw codes into game key flags.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void initLoadsTheTablesAndReachesTheLogos() {
        Phone.on();
        GameCanvas game = new GameCanvas(GameEngine.sineTable);
        game.requestFrame();
        game.update(0);
        // Index 64 gives 65536 and index 192 gives -65536, consistent with 256 steps per turn and
        // 16 fractional bits.
        assertEquals(65536, GameEngine.sineTable[64]);
        assertEquals(-65536, GameEngine.sineTable[192]);
        assertEquals(64, GameEngine.atanTable[64]);
        assertEquals(15 * 3, GameEngine.teamRatings.length);
        assertTrue(GameEngine.teamRatings[0] > 0);
        assertEquals(0, GameEngine.screenId);
        for (int i = 0; i < 20 && GameEngine.screenId == 0; i++) {
            game.update(i);
        }
        assertEquals(1, GameEngine.screenId);
        // Fire pressed and released moves the screen from 1 to 2.
        game.keyPressed(16, 0);
        game.update(0);
        game.keyReleased(16, 0);
        assertEquals(2, GameEngine.screenId);
        game.update(10);
        assertNotNull(GameEngine.logo);
        Actor first = GameEngine.logo;
        // At 3100 a new logo replaces the first, which stays in firstLogo, and by 6200 screen 3 is
        // reached.
        game.update(3100);
        assertNotSame(first, GameEngine.logo);
        assertSame(first, GameEngine.firstLogo);
        game.update(6200);
        assertEquals(3, GameEngine.screenId);
    }

    @Test
    public void keysMapToTheGameKeys() {
        assertEquals(1, GameEngine.mapKeyFlags(4));
        assertEquals(2, GameEngine.mapKeyFlags(8));
        assertEquals(4, GameEngine.mapKeyFlags(1));
        assertEquals(8, GameEngine.mapKeyFlags(2));
        assertEquals(16, GameEngine.mapKeyFlags(16));
        // Raw 32 and 64 come out swapped, and raw 1|16 maps bit by bit to 4|16.
        assertEquals(64, GameEngine.mapKeyFlags(32));
        assertEquals(32, GameEngine.mapKeyFlags(64));
        assertEquals(1, GameEngine.mapKeyFlags(128 << 4));
        assertEquals(16, GameEngine.mapKeyFlags(128 << 5));
        assertEquals(4 | 16, GameEngine.mapKeyFlags(1 | 16));
        GameCanvas game = new GameCanvas();
        // keys holds the mapped flag only while the key is down.
        game.keyPressed(128 << 6, 0);
        assertEquals(2, GameEngine.keys);
        game.keyReleased(128 << 6, 0);
        assertEquals(0, GameEngine.keys);
    }
}
