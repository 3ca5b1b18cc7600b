package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

/**
 * What a scene draws beside its map: the mesh sources, figures made of parts and camera-facing
 * billboards. width and height are the map texture's size.
 */
public class SceneModel {
    private static final Vector3 ORIGIN = new Vector3(0.0F, 0.0F, 0.0F);

    public int width;
    public int height;
    public MeshSource[] resources;
    public Vector meshes = new Vector();
    public MeshBuffer extraMesh;
    public MeshBuffer extraMesh2;
    protected Scene owner;
    private MeshBuilder billboards;
    private float[] billboardWidths;
    private float[] billboardHeights;
    private float[] billboardCenters;
    private short[] billboardUvs;

    public SceneModel(Scene owner) {
        this.owner = owner;
    }

    public void unload() {
        resources = null;
        meshes.removeAllElements();
        extraMesh = null;
        extraMesh2 = null;
        billboards = null;
    }

    /**
     * Reads the sources (texture name and mode), the figures (source, then parts with their
     * offsets) and the billboards (layout type, source, count, then widths, heights, centres and
     * uvs).
     */
    public void readFrom(DataInput d) throws IOException {
        // Counts are signed bytes, so at most 127 sources, figures or parts.
        resources = new MeshSource[d.readByte()];
        for (int i = 0; i < resources.length; ++i) {
            resources[i] = new TexturedSource(d.readUTF(), d.readByte());
        }

        // A count of zero or less reads no figures.
        for (int figures = d.readByte(); figures > 0; --figures) {
            FigureMesh figure = (FigureMesh) MeshFactory.create(resources[d.readByte()]);
            for (int parts = d.readByte(); parts > 0; --parts) {
                // Each part's offset comes before the part's own arrays.
                figure.partOffsets.addElement(new Vector3(d.readFloat(), d.readFloat(), d.readFloat()));
                figure.parts.addElement(new FigurePart(d));
            }
            meshes.addElement(figure);
        }

        // The billboard header is always read. With count 0 no widths or other arrays follow, and
        // no billboards are built.
        byte type = d.readByte();
        MeshSource source = resources[d.readByte()];
        int count = d.readInt();
        if (count > 0) {
            billboardWidths = readFloats(d, count);
            billboardHeights = readFloats(d, count);
            // The centres are x, y, z per billboard.
            billboardCenters = readFloats(d, count * 3);
            billboardUvs = (short[]) TextInputField.readArray(d);
            // Four vertices per billboard quad.
            billboards = new MeshBuilder(type, source, count * 4);
            extraMesh = billboards.getVertexBuffer();
        }
    }

    private static float[] readFloats(DataInput d, int count) throws IOException {
        float[] values = new float[count];
        for (int i = 0; i < count; ++i) {
            values[i] = d.readFloat();
        }
        return values;
    }

    /**
     * Turns the billboards to face the camera.
     */
    public void buildBillboards(Transform camera) {
        // Without billboards read from the file there is nothing to turn.
        if (billboards != null) {
            billboards.buildQuads(camera, billboardWidths, billboardHeights, billboardCenters, ORIGIN, billboardUvs, null);
        }
    }
}
