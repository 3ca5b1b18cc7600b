package unnamed;

/**
 * Vertex positions (x, y, z) and texture coordinates (u, v) of a mesh, filled by appends up to
 * the count it was sized for; normals and colours are not kept.
 */
public abstract class MeshBuffer {
    public int vertexCount;
    public short[] positions;
    public short[] uvs;
    private int capacity;
    private MeshSource source;

    protected MeshBuffer(MeshSource source) {
        this.source = source;
    }

    public MeshSource getSource() {
        return source;
    }

    /**
     * Sizes the buffer for count vertices and empties it.
     */
    public void setVertexCount(int count) {
        // Capacity counts vertices; each takes 3 position shorts and 2 uv shorts.
        capacity = count;
        positions = new short[count * 3];
        uvs = new short[count * 2];
        vertexCount = 0;
    }

    /**
     * Sets up count polygons of perPolygon vertices each, over consecutive vertices.
     */
    public abstract void setPolygons(int count, int perPolygon);

    /**
     * Appends count vertices from index first of the arrays; false, and nothing written, when they
     * do not fit.
     */
    public boolean append(short[] pos, short[] normals, byte[] colors, short[] uvs, int first, int count) {
        if (vertexCount + count > capacity) {
            return false;
        }
        // first and count are in vertices, scaled by 3 and by 2 for the arrays.
        System.arraycopy(pos, first * 3, positions, vertexCount * 3, count * 3);
        // Null uvs leave this range as it was: zeros after setVertexCount, or whatever a later
        // writer such as LevelMap.updateUvs puts there.
        if (uvs != null) {
            System.arraycopy(uvs, first * 2, this.uvs, vertexCount * 2, count * 2);
        }
        vertexCount += count;
        return true;
    }
}
