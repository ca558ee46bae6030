package unnamed;

import javax.microedition.midlet.MIDlet;
import org.microemu.app.Headless;

/** Starts MicroEmulator without a window, so that images, fonts and records work in tests. */
public class Phone extends MIDlet {
    static boolean on;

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
