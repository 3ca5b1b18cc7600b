package unnamed;

public final class MathUtil {

    /**
     * Rounds to the nearest whole number, halves up.
     */
    public static int round(float value) {
        // floor keeps halves going up for negatives too: 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.floor(value + 0.5F);
    }
}
