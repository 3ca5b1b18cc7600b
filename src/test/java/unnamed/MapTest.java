/*
 * Drives the map scene and the level map inside the emulator and checks their drawing by the
 * change in Graphics3D's static call, primitive and vertex totals. Those totals grow over the
 * whole run, so each test reads them before a draw and compares afterwards. Each test returns at
 * once when Emulator.ranInside reports true and makes its checks only on the pass where it reports
 * false.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * The map scene and the 3D parts it draws through, counted by the renderer stand-in.
 */
public class MapTest {
    /**
     * One queue per test instance; only otherMapDrawsItsCellsAndMissingMapIsLogged renders into
     * it.
     */
    private final RenderQueue queue = new RenderQueue();

    /**
     * Makes a LevelMap with a null argument and loads the named resource into it; any load failure
     * is thrown on to the calling test.
     */
    private LevelMap load(String name) throws Exception {
        LevelMap map = new LevelMap(null);
        map.load(name);
        return map;
    }

    @Test
    public void mapSceneFromTitleDrawsCellsFiguresAndBillboards() throws Throwable {
        if (Emulator.ranInside(this, "mapSceneFromTitleDrawsCellsFiguresAndBillboards")) {
            return;
        }
        Screen screen = Emulator.screen();
        // Kept so that leaving the map scene can be checked to return to this same title scene.
        Scene title = Screen.scene;
        screen.keyPressed(-2);
        screen.keyPressed(-5);
        // Keys -2 then -5 on the title are expected to switch the static Screen.scene to a
        // MapScene.
        assertTrue(Screen.scene instanceof MapScene);
        screen.keyPressed(-7);
        assertEquals(title, Screen.scene);
        screen.keyPressed(-1);

        MapScene scene = new MapScene(title, MapScene.MAP);
        Graphics g = Emulator.graphics();
        int primitives = Graphics3D.primitiveTotal;
        int vertices = Graphics3D.vertexTotal;
        scene.paint(g);
        // 19 cell quads, 2 figure parts of 2 triangles, 3 billboard quads
        assertEquals(26, Graphics3D.primitiveTotal - primitives);
        // Worked: 19 + 2 * 2 + 3 = 26 primitives, and 76 + 12 + 12 = 100 vertices, four for each
        // quad and three for each triangle.
        assertEquals(19 * 4 + 4 * 3 + 3 * 4, Graphics3D.vertexTotal - vertices);
    }

    @Test
    public void otherMapDrawsItsCellsAndMissingMapIsLogged() throws Throwable {
        if (Emulator.ranInside(this, "otherMapDrawsItsCellsAndMissingMapIsLogged")) {
            return;
        }
        Graphics g = Emulator.graphics();
        FigureRenderer renderer = new FigureRenderer();
        LevelMap map = load("/res/test.map");
        // 3 rows of 2: two cells have negative types
        assertEquals(4 * 4, map.baseMesh.vertexCount);
        int primitives = Graphics3D.primitiveTotal;
        map.render(queue);
        // The viewport is set after render has filled the queue and before draw, and the clip
        // asserted below shows that draw applies it as x, y, width, height.
        renderer.viewport = new Viewport(10, 20, 50, 40);
        queue.draw(renderer, g);
        // One quad for each of the four cells that the mesh holds.
        assertEquals(4, Graphics3D.primitiveTotal - primitives);
        // drawing is clipped to the viewport
        assertArrayEquals(new int[] { 10, 20, 50, 40 }, new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });

        // A missing map must not throw out of paint; instead its path is expected in the debug log
        // record.
        new MapScene(null, "/res/none.map").paint(g);
        assertTrue(new String(RecordStorage.load("log", "debug")).indexOf("/res/none.map") >= 0);
    }

    @Test
    public void compactLayoutTakesGridCorners() throws Throwable {
        if (Emulator.ranInside(this, "compactLayoutTakesGridCorners")) {
            return;
        }
        // compactLayout is static, so it is reset in finally to keep it out of later tests even
        // when the assertion fails.
        TileMap.compactLayout = true;
        try {
            LevelMap map = load("/res/test.map");
            // Cell (1, 1) gives four x, y, z corners: x 0 and 16, y -8 and 8, and z -1 for each.
            assertArrayEquals(new short[] { 0, -8, -1, 16, -8, -1, 0, 8, -1, 16, 8, -1 }, map.getCellVertices(1, 1));
        } finally {
            TileMap.compactLayout = false;
        }
    }

    @Test
    public void layersStepWithElapsedTime() throws Throwable {
        if (Emulator.ranInside(this, "layersStepWithElapsedTime")) {
            return;
        }
        LevelMap map = load("/res/test.map");
        // the first cell's type 5 is moved 8 texels down v by the layer each step
        map.animate(60);
        map.updateUvs();
        assertEquals(0, map.baseMesh.uvs[1]);
        map.animate(60);
        map.updateUvs();
        assertEquals(8, map.baseMesh.uvs[1]);
        assertEquals(40, map.baseMesh.uvs[0]);
    }

    @Test
    public void quadsReachTheRendererAsPolygonsInBatchesOf255() throws Throwable {
        if (Emulator.ranInside(this, "quadsReachTheRendererAsPolygonsInBatchesOf255")) {
            return;
        }
        MeshBuffer mesh = MeshFactory.create(new TexturedSource("/res/map.bmp", 0));
        // 1200 vertices as 300 quads of four; each position's x is set to its vertex index so the
        // drawn batch can be traced.
        mesh.setVertexCount(1200);
        mesh.setPolygons(300, 4);
        short[] positions = new short[1200 * 3];
        for (int i = 0; i < 1200; i++) {
            positions[i * 3] = (short) i;
        }
        assertTrue(mesh.append(positions, null, null, null, 0, 1200));
        // The buffer is full after 1200 vertices, so even one more is refused with false.
        assertFalse(mesh.append(positions, null, null, null, 0, 1));
        FigureRenderer renderer = new FigureRenderer();
        int calls = Graphics3D.calls;
        int primitives = Graphics3D.primitiveTotal;
        renderer.drawFigure(mesh, mesh.getSource(), null);
        // The 300 quads go out in two calls, 255 and then 45.
        assertEquals(2, Graphics3D.calls - calls);
        assertEquals(300, Graphics3D.primitiveTotal - primitives);
        // the last batch starts at quad 255; strip corners 2 and 3 go in polygon order
        int[] drawn = (int[]) Emulator.get(renderer, "vertexBuffer");
        assertArrayEquals(new int[] { 1020, 1021, 1023, 1022 }, new int[] { drawn[0], drawn[3], drawn[6], drawn[9] });
    }

    @Test
    public void billboardsCentreOrStandOnTheirPoint() throws Throwable {
        if (Emulator.ranInside(this, "billboardsCentreOrStandOnTheirPoint")) {
            return;
        }
        Transform camera = new Transform(new Vector3(0, 1, 0), new Vector3(1, 0, 0));
        float[] centre = { 10, 20, 30 };
        short[] uvs = new short[8];
        MeshBuilder centred = new MeshBuilder((byte) 0, new TexturedSource("/res/map.bmp", 1), 4);
        // Centred: the quad spans x 8 to 12 and y 16 to 24 around the point (10, 20), with z left
        // at 30.
        centred.buildQuads(camera, new float[] { 1 }, new float[] { 2 }, centre, new Vector3(0, 0, 0), uvs, null);
        assertArrayEquals(new short[] { 8, 16, 30, 12, 16, 30, 8, 24, 30, 12, 24, 30 }, centred.getVertexBuffer().positions);
        MeshBuilder standing = new MeshBuilder((byte) 1, new TexturedSource("/res/map.bmp", 1), 4);
        standing.buildQuads(camera, new float[] { 1 }, new float[] { 2 }, centre, new Vector3(0, 0, 0), uvs, null);
        // Standing: x 9 to 11, and y from the point's 20 up to 24, so the bottom edge lies on the
        // point.
        assertArrayEquals(new short[] { 9, 20, 30, 11, 20, 30, 9, 24, 30, 11, 24, 30 }, standing.getVertexBuffer().positions);

        // The builder was made for 4 vertices and already holds 4, so adding more returns 4,
        // leaves the count at 4 and logs that the buffer is full.
        assertEquals(4, standing.addVertices(new short[12], uvs));
        assertEquals(4, standing.getVertexBuffer().vertexCount);
        assertTrue(new String(RecordStorage.load("log", "debug")).indexOf("vertex buffer full") >= 0);
    }
}
