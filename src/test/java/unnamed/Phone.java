package unnamed;

import javax.microedition.midlet.MIDlet;
import org.microemu.app.Headless;

/** Starts MicroEmulator without a window, so that images, fonts and records work in tests. */
public class Phone extends MIDlet {
    static boolean on;
    // sets a property of the game's JAD
    static void jad(String key, String value) throws Exception {
        java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("jad");
        f.setAccessible(true);
        ((java.util.jar.Manifest) f.get(org.microemu.MIDletBridge.getMicroEmulator())).getMainAttributes().putValue(key, value);
        GameEngine.appContext = org.microemu.MIDletBridge.getCurrentMIDlet();
    }

    static synchronized void on() {
        if (!on) {
            on = true;
            Headless.main(new String[] {Phone.class.getName()});
        }
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
