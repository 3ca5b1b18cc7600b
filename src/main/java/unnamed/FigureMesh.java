package unnamed;

import java.util.Vector;

/**
 * A mesh as the figure renderer draws it: polygons over the buffer's vertices, or parts placed
 * at offsets.
 */
public final class FigureMesh extends MeshBuffer {
    public boolean ready;
    public int polygonCount;
    public int verticesPerPrimitive;
    public IntArrayList stripLengths = new IntArrayList();
    public IntArrayList indices = new IntArrayList();
    public short[] normals;
    public int[] primitiveAttrs;
    public Vector parts = new Vector();
    public Vector partOffsets = new Vector();

    public FigureMesh(MeshSource source) {
        super(source);
    }

    /**
     * Polygon i uses the next perPolygon vertices: corners 0..perPolygon-1 are appended offset by
     * i * perPolygon, so with 3 per polygon the second gets 3, 4, 5.
     */
    public void setPolygons(int count, int perPolygon) {
        verticesPerPrimitive = perPolygon;
        int[] corners = new int[perPolygon];
        for (int i = 0; i < perPolygon; ++i) {
            corners[i] = i;
        }
        indices.clear();
        for (int i = 0; i < count; ++i) {
            indices.appendWithOffset(corners, i * perPolygon);
        }
    }

    /**
     * Takes one polygon for each full group of vertices appended so far.
     */
    public void update() {
        // A zero group size gives no polygons rather than a division by zero. Vertices short of a
        // full group are not counted: 10 vertices at 4 per polygon make 2.
        int count = verticesPerPrimitive > 0 ? vertexCount / verticesPerPrimitive : 0;
        // The strip list is rebuilt only when the polygon count changes.
        if (stripLengths.size() != count) {
            stripLengths.clear();
            for (int i = 0; i < count; ++i) {
                stripLengths.append(new int[] { verticesPerPrimitive });
            }
        }
        polygonCount = count;
        // A figure made only of parts is ready even with no polygons of its own.
        ready = count > 0 || parts.size() > 0;
    }
}
