package unnamed;

/**
 * Debug requests made by keys in the current frame: 32768 shows or hides the log, 16384 clears it.
 */
public final class DebugFlags {
    public static int flags;

    /**
     * Tests whether any bit of the mask was requested by keys this frame.
     */
    public static boolean isSet(int bit) {
        return (flags & bit) != 0;
    }
}
