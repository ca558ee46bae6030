package unnamed;

import javax.microedition.midlet.MIDlet;
import org.microemu.app.Headless;

/** Starts MicroEmulator without a window, so that images, fonts and records work in tests. */
public class Phone extends MIDlet {
    /**
     * Guards Headless.main so the emulator starts once per JVM, however many tests call on().
     */
    static boolean on;
    // sets a property of the game's JAD
    static void jad(String key, String value) throws Exception {
        // The JAD is a private Manifest field, reached by reflection so tests can set properties
        // at run time.
        java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("jad");
        f.setAccessible(true);
        ((java.util.jar.Manifest) f.get(org.microemu.MIDletBridge.getMicroEmulator())).getMainAttributes().putValue(key, value);
        // Taken again so the game reads properties through the MIDlet now running.
        GameEngine.appContext = org.microemu.MIDletBridge.getCurrentMIDlet();
    }

    static synchronized void on() {
        if (!on) {
            on = true;
            Headless.main(new String[] {Phone.class.getName()});
        }
    }

    /**
     * Shared test clock. Every helper advances it 50 ms per frame.
     */
    static long now;

    // the game started and a match of `mode` set up as its menus do, up to its first ball
    static GameCanvas match(int mode, int role, int overs) {
        on();
        GameCanvas game = new GameCanvas(GameEngine.sineTable);
        game.requestFrame();
        game.update(now);
        GameEngine.teams[0] = 3;
        GameEngine.teams[1] = 5;
        GameEngine.totalOvers = overs;
        GameEngine.playerRole = role;
        GameEngine.startMatch(mode);
        // At most 40 frames (2 s of clock) to reach screen 6, the match itself.
        for (int i = 0; i < 40 && GameEngine.screenId != 6; i++) {
            game.update(now += 50);
        }
        return game;
    }

    // a key pressed and let go, a frame for each
    static void press(GameCanvas game, int raw) {
        game.keyPressed(raw, now);
        game.update(now += 50);
        game.keyReleased(raw, now);
        game.update(now += 50);
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
