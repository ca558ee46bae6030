/*
 * Runs the game: startApp registers this MIDlet as GameEngine.appContext, shows a full-screen
 * Canvas and, on the first start only, asks the game for a frame and starts a loop thread. Each
 * pass of the loop calls update with the pass's start time, then repaint and serviceRepaints, so
 * the paint finishes before the thread sleeps out the rest of the frame. Key presses and releases
 * reach the game as bit flags with a timestamp, and visibility changes become pause and resume.
 * destroyApp clears the loop field, and the loop ends at its next check.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** The start: the class the phone calls. It owns the Canvas and the frame loop and drives GameCanvas. */
public final class CricketMIDlet extends MIDlet implements Runnable {
    /**
     * A frame budget of 50 ms allows at most 20 updates a second; slower frames still sleep a
     * little, as run shows.
     */
    static final int FRAME_MS = 50;

    final GameEventListener game = new GameCanvas(GameEngine.sineTable);
    final Screen canvas = new Screen();
    volatile Thread loop;
    int uprightScreen;

    final class Screen extends Canvas {
        Screen() {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            Dashboard d = new Dashboard();
            // Each paint wraps the Graphics given to this call, so nothing holds a Graphics
            // between paints.
            d.engine = new GameEngine(g);
            game.render(d);
        }

        // raw flags: bit 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left soft, 6 right soft, 7..16 digits, 17 *, 18 #, 19 clear
        int flags(int keyCode) {
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                // Digits take consecutive bits from bit 7: KEY_NUM3 gives 128 << 3, which is bit
                // 10.
                return 128 << (keyCode - KEY_NUM0);
            }
            switch (keyCode) {
                case KEY_STAR:
                    return 1 << 17;
                case KEY_POUND:
                    return 1 << 18;
                // These raw codes are matched before getGameAction, so the soft keys and clear
                // never become game actions.
                case -6:
                    return 1 << 5;
                case -7:
                    return 1 << 6;
                case -8:
                    return 1 << 19;
            }
            // getGameAction throws IllegalArgumentException for a code that is not valid on this
            // phone.
            try {
                switch (getGameAction(keyCode)) {
                    case UP:
                        return 1;
                    case DOWN:
                        return 2;
                    case LEFT:
                        return 4;
                    case RIGHT:
                        return 8;
                    case FIRE:
                        return 16;
                }
            } catch (IllegalArgumentException e) {
                // not a key of this phone
            }
            // A key that maps to nothing reaches the game with no flag bits set.
            return 0;
        }

        protected void keyPressed(int keyCode) {
            game.keyPressed(flags(keyCode), System.currentTimeMillis());
        }

        protected void keyReleased(int keyCode) {
            game.keyReleased(flags(keyCode), System.currentTimeMillis());
        }

        protected void showNotify() {
            game.resume();
        }

        protected void hideNotify() {
            game.pause();
        }

        // mode 9 asks the player to turn the phone upright while the screen is wider than tall
        protected void sizeChanged(int w, int h) {
            // The screen is saved only on entering mode 9, so repeated wide size changes cannot
            // overwrite uprightScreen with 9.
            if (w > h && GameEngine.screenId != 9) {
                uprightScreen = GameEngine.screenId;
                Dashboard.enterScreen(9);
            } else if (w <= h && GameEngine.screenId == 9) {
                Dashboard.enterScreen(uprightScreen);
            }
        }
    }

    protected void startApp() {
        GameEngine.appContext = this;
        Display.getDisplay(this).setCurrent(canvas);
        // A startApp after pauseApp finds the thread already set and starts no second loop.
        if (loop == null) {
            game.requestFrame();
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
        game.pause();
    }

    protected void destroyApp(boolean unconditional) {
        // Because loop is volatile, the loop thread sees this null and leaves run.
        loop = null;
    }

    public void run() {
        while (loop != null) {
            long start = System.currentTimeMillis();
            game.update(start);
            canvas.repaint();
            canvas.serviceRepaints();
            // For example, a pass taking 30 ms sleeps 20 ms, and one taking 48 ms sleeps the 5 ms
            // minimum.
            long left = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 5 ? left : 5);
            } catch (InterruptedException e) {
                // An interrupt ends run at once, with no further update or paint.
                return;
            }
        }
    }
}
