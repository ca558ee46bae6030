package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MatchTest {
    // the player presses fire whenever the game waits for it
    static void play(GameCanvas game, int frames) {
        for (int i = 0; i < frames && !(GameEngine.state == 4 && GameEngine.menuId == 14); i++) {
            int s = GameEngine.state;
            boolean fire = s == 4 || s >= 25 && s <= 29 && (i & 7) == 0 || s == 5 || s == 32 && (i & 31) == 0 || s == 1 && (i & 15) == 0;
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
        for (int k = 0; k < 200 && !(GameEngine.state == 4 && GameEngine.menuId == 14); k++) {
            play(game, 20);
            seen |= 1 << GameEngine.innings;
        }
        assertEquals(3, seen & 3);
        assertEquals(14, GameEngine.menuId);
    }
}
