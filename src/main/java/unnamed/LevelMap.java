package unnamed;

import java.io.IOException;

/**
 * A level's map: one textured quad for each cell of a type that is not negative, its tile of the
 * texture moved by the layers that animate the type.
 */
public final class LevelMap extends TileMap {
    // texels per tile side; the tiles of the types run along the texture's rows
    private static final int TILE = 8;

    public LevelMap(Scene owner) {
        super(owner);
    }

    public void load(String name) throws IOException {
        super.load(name);
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                if (cellTypes[row][col] >= 0) {
                    // Four vertices for each drawn cell, in the same row-major order updateUvs
                    // walks, so cell n's uvs start at 8 * n.
                    baseMesh.append(getCellVertices(row, col), null, null, null, 0, 4);
                }
            }
        }
        updateUvs();
    }

    /**
     * Writes the texture corners of each drawn cell.
     */
    public void updateUvs() {
        short[] uvs = baseMesh.uvs;
        int k = 0;
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                int type = cellTypes[row][col];
                if (type < 0) {
                    continue;
                }
                // Tiles run along the texture's rows. With width 64, type 10 starts at u = 80 % 64
                // = 16 and v = 80 / 64 * 8 = 8.
                int u = type * TILE % width;
                int v = type * TILE / width * TILE;
                // Every layer naming the type adds its offset, so two layers on one type add up.
                for (int i = 0; i < layers.length; ++i) {
                    if (layers[i].cellType == type) {
                        u += layers[i].offsetU;
                        v += layers[i].offsetV;
                    }
                }
                // Corners in the order top-left, top-right, bottom-left, bottom-right, eight
                // shorts per cell.
                short[] corners = { (short) u, (short) v, (short) (u + TILE), (short) v, (short) u, (short) (v + TILE), (short) (u + TILE), (short) (v + TILE) };
                System.arraycopy(corners, 0, uvs, k, 8);
                k += 8;
            }
        }
    }
}
