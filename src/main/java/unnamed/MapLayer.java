package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * Scrolls the texture of one cell type (water, lava, ...): each step moves its texture offset,
 * wrapped to the texture's size.
 */
public final class MapLayer {
    public int cellType;
    public int offsetU;
    public int offsetV;
    private float stepU;
    private float stepV;
    private float u;
    private float v;

    /**
     * Reads the cell type and the texels moved per step along u and v.
     */
    public void load(DataInput d, int width, int height) throws IOException {
        cellType = d.readShort();
        // Steps wider than the texture wrap at load: 70 on width 64 gives 6. Float % keeps the
        // sign, so negative steps stay negative.
        stepU = d.readFloat() % width;
        stepV = d.readFloat() % height;
    }

    public void update(float speed, int width, int height) {
        // The position stays within (-width, width) and (-height, height). A negative sum stays
        // negative.
        u = (u + stepU * speed) % width;
        v = (v + stepV * speed) % height;
        // Truncation toward zero gives whole texel offsets.
        offsetU = (int) u;
        offsetV = (int) v;
    }

    /**
     * Stops the layer from moving any cell.
     */
    public void release() {
        cellType = -1;
    }
}
