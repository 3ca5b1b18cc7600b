/*
 * Truncates floats toward zero: 2.7 gives 2, -2.7 gives -2.
 */
package unnamed;

public final class FixedMath {

    /**
     * Drops the fraction.
     */
    public static int toInt(float value) {
        return (int) value;
    }
}
