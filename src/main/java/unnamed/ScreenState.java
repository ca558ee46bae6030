package unnamed;

/** The more-games screen that GameCanvas's loader creates. */
public final class ScreenState extends DrawUtil {
}
