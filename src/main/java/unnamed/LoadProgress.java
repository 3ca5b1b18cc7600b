package unnamed;

/**
 * Counts the steps of loading done.
 */
public final class LoadProgress {
    public static int steps;

    public static void step() {
        steps++;
    }
}
