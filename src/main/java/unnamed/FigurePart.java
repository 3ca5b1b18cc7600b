package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * A part of a figure: triangle strips over its own vertices.
 */
public final class FigurePart {
    public short[] positions;
    public short[] uvs;
    public int[] stripLengths;
    public int[] indices;
    public int polygonCount;

    /**
     * Reads positions, uvs, strip lengths and indices, each a typed array.
     */
    public FigurePart(DataInput d) throws IOException {
        // The casts need the four arrays in this order and of these types; another type throws
        // ClassCastException.
        positions = (short[]) TextInputField.readArray(d);
        uvs = (short[]) TextInputField.readArray(d);
        stripLengths = (int[]) TextInputField.readArray(d);
        indices = (int[]) TextInputField.readArray(d);
        for (int i = 0; i < stripLengths.length; ++i) {
            // A strip of n indices makes n - 2 triangles: lengths 4 and 5 give 2 + 3 = 5.
            polygonCount += stripLengths[i] - 2;
        }
    }
}
