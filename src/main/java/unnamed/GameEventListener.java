package unnamed;

/** What the platform layer drives: one start request, then updates, paints, keys, and hide/show. */
public interface GameEventListener {
    void requestFrame();

    void update(long now);

    void render(Dashboard g);

    void pause();

    void resume();

    void keyPressed(int keyFlags, long time);

    void keyReleased(int keyFlags, long time);
}
