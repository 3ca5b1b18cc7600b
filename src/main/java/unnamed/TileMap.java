/*
 * Loads a tile grid from a binary resource and keeps per-cell geometry, animated map layers and a
 * base mesh with one quad per cell. load reads the header, the layers, the grid size, the per-cell
 * records and then the SceneModel data, all from one stream, and must finish before
 * getCellVertices, animate or render are used. The static compactLayout switch chooses between
 * corners computed on a regular lattice and corners stored per cell from the file. animate steps
 * the layers in 100-unit ticks, and render queues the base mesh, the model's meshes and any extra
 * meshes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Gridded tile map loaded from binary resource data, with animated layers.
 */
public abstract class TileMap extends SceneModel {
    public byte rows;
    public byte cols;
    public byte cellWidth;
    public byte cellHeight;
    private float[][][] cellPositions;
    private short[][][] cellVertices;
    public short[][] cellTypes;
    private boolean[][] cellFlags;
    public MapLayer[] layers;
    private util.CellData[][] cellInfos;
    private int originX;
    private int originY;
    public MeshBuffer baseMesh;
    private int animTick;
    private short[] quadBuffer;

    public TileMap(Scene owner) {
        super(owner);
        // Twelve shorts hold four corners of (x, y, -1); compact-layout calls reuse it, so each
        // call overwrites the last result.
        quadBuffer = new short[12];
    }

    /**
     * Releases tile data and anim layers.
     */
    public void unload() {
        super.unload();
        cellPositions = null;
        cellVertices = null;
        cellTypes = null;
        cellFlags = null;
        int li;
        // The null check lets unload run when load never created layers or after an earlier
        // unload.
        if (layers != null) {
            for (li = 0; li < layers.length; ++li) {
                layers[li].release();
            }
            layers = null;
        }
        cellInfos = null;
        baseMesh = null;
    }

    /**
     * Reads map layers, anim data, and cell mesh data from the named resource.
     */
    public void load(String name) throws IOException {
        DebugLog.print(name);
        // getResourceAsStream returns null for a missing resource, and the first read then throws.
        DataInputStream d = new DataInputStream(System.class.getResourceAsStream(name));

        d.readInt();
        width = d.readShort();
        height = d.readShort();
        // Each layer reads its own block using the map's width and height, and each one advances
        // the load progress.
        layers = new MapLayer[d.readInt()];

        for (int i = 0; i < layers.length; ++i) {
            layers[i] = new MapLayer();
            layers[i].load(d, width, height);
            LoadProgress.step();
        }

        // Signed bytes, so any value above 127 in the file comes out negative.
        rows = d.readByte();
        cols = d.readByte();
        cellWidth = d.readByte();
        cellHeight = d.readByte();
        // Centres the grid on zero: with 10 columns of width 16, 160 >> 1 = 80 gives originX =
        // -80, so columns span -80 to 80.
        originX = -(cols * cellWidth >> 1);
        originY = -(rows * cellHeight >> 1);
        cellTypes = new short[rows][cols];

        int ix;
        int iy;
        int vi;
        if (compactLayout) {
            // The lattice has one more row and column than the grid, so cell (r, c) can read its
            // far corners at r + 1 and c + 1.
            cellVertices = new short[rows + 1][cols + 1][2];

            for (iy = 0; iy <= rows; ++iy) {
                for (ix = 0; ix <= cols; ++ix) {
                    cellVertices[iy][ix][0] = (short) (originX + ix * cellWidth);
                    cellVertices[iy][ix][1] = (short) (originY + iy * cellHeight);
                }
            }

            for (iy = 0; iy < rows; ++iy) {
                for (ix = 0; ix < cols; ++ix) {
                    cellTypes[iy][ix] = d.readShort();
                    // A negative type marks an empty cell whose record is just this short.
                    if (cellTypes[iy][ix] >= 0) {
                        // The position and vertex floats are read and thrown away so the stream
                        // stays in step for the data that follows.
                        if (!d.readBoolean()) {
                            for (vi = 0; vi < 3; ++vi) {
                                d.readFloat();
                            }
                        }

                        for (vi = 0; vi < 12; ++vi) {
                            d.readFloat();
                        }
                    }
                }

                LoadProgress.step();
            }
        } else {
            // Twelve shorts per cell make 4 corners of 3 coordinates; empty cells keep zeros and a
            // default CellData.
            cellVertices = new short[rows][cols][12];
            cellPositions = new float[rows][cols][3];
            cellInfos = new util.CellData[rows][cols];
            cellFlags = new boolean[rows][cols];

            for (iy = 0; iy < rows; ++iy) {
                for (ix = 0; ix < cols; ++ix) {
                    cellInfos[iy][ix] = new util.CellData();
                    cellTypes[iy][ix] = d.readShort();
                    if (cellTypes[iy][ix] >= 0) {
                        cellFlags[iy][ix] = d.readBoolean();
                        // A false flag means a 3-float position follows; a true flag means none
                        // does.
                        if (!cellFlags[iy][ix]) {
                            for (vi = 0; vi < 3; ++vi) {
                                cellPositions[iy][ix][vi] = d.readFloat();
                            }
                        }

                        for (vi = 0; vi < 12; ++vi) {
                            cellVertices[iy][ix][vi] = (short) FixedMath.toInt(d.readFloat());
                        }
                    }
                }

                LoadProgress.step();
            }
        }

        // The SceneModel data follows the grid in the same stream, so it must be read before
        // close.
        super.readFrom(d);
        d.close();
        baseMesh = MeshFactory.create(resources[0]);
        // One quad per cell: 8 rows by 10 columns gives 80 cells, 320 vertices and 80 four-vertex
        // polygons.
        int cells = rows * cols;
        baseMesh.setVertexCount(cells << 2);
        baseMesh.setPolygons(cells, 4);
        LoadProgress.step();
    }

    /**
     * Returns cell poly vertex list, honoring compact layout flag.
     */
    public final short[] getCellVertices(int row, int col) {
        // Corners come out top-left, top-right, bottom-left, bottom-right, each with -1 in its
        // third slot, the same 12-short shape the full layout stores.
        if (compactLayout) {
            quadBuffer[0] = cellVertices[row][col][0];
            quadBuffer[1] = cellVertices[row][col][1];
            quadBuffer[2] = -1;
            quadBuffer[3] = cellVertices[row][col + 1][0];
            quadBuffer[4] = cellVertices[row][col + 1][1];
            quadBuffer[5] = -1;
            quadBuffer[6] = cellVertices[row + 1][col][0];
            quadBuffer[7] = cellVertices[row + 1][col][1];
            quadBuffer[8] = -1;
            quadBuffer[9] = cellVertices[row + 1][col + 1][0];
            quadBuffer[10] = cellVertices[row + 1][col + 1][1];
            quadBuffer[11] = -1;
            return quadBuffer;
        } else {
            // Returns the stored array itself, so writes by the caller change the map's data.
            return cellVertices[row][col];
        }
    }

    /**
     * Returns X position for a column index.
     */
    public final float columnX(int col) {
        // Matches the lattice formula: with originX -80 and width 16, column 3 gives -32 and
        // column cols gives the right edge.
        return originX + col * cellWidth;
    }

    /**
     * Returns Y position for a row index.
     */
    public final float rowY(int row) {
        return originY + row * cellHeight;
    }

    /**
     * Steps tile layer animation.
     */
    public final void animate(int time) {
        // At most one step per call: from 95, adding 30 gives one step and 25 left over; from 0,
        // adding 250 gives one step and 150 left.
        animTick += time;
        if (animTick > 100) {
            animTick -= 100;

            for (int i = 0; i < layers.length; ++i) {
                layers[i].update(1.0F, width, height);
            }
        }
    }

    /**
     * Queues the base mesh and the model's meshes for rendering.
     */
    public final void render(RenderQueue queue) {
        // The base mesh goes in with 1, model meshes with 2 when their source mode is 0 and
        // otherwise 3, and extra meshes with 6.
        queue.add(1, baseMesh, baseMesh.getSource(), null);


        for (int li = 0; li < meshes.size(); ++li) {
            MeshBuffer mesh = (MeshBuffer) meshes.elementAt(li);
            MeshSource source = mesh.getSource();
            queue.add(source.getMode() == 0 ? 2 : 3, mesh, source, null);
        }

        if (extraMesh != null) {
            queue.add(6, extraMesh, extraMesh.getSource(), null);
        }

        if (extraMesh2 != null) {
            queue.add(6, extraMesh2, extraMesh2.getSource(), null);
        }
    }

    /**
     * Static and shared by every TileMap; load and getCellVertices both branch on it, so it must
     * not change between load and use, because the two layouts size cellVertices differently.
     */
    protected static boolean compactLayout = false;
}
