package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level map seen from above: each frame the map is animated, its billboards turned to the
 * camera and all of it drawn through the figure renderer; back returns to the title.
 */
public final class MapScene extends Scene {
    public static final String MAP = "/res/level.map";

    private Scene title;
    private LevelMap map;
    private FigureRenderer renderer = new FigureRenderer();
    private RenderQueue queue = new RenderQueue();
    private Transform camera = new Transform(new Vector3(0.0F, 1.0F, 0.0F), new Vector3(1.0F, 0.0F, 0.0F));
    private long lastFrame;

    public MapScene(Scene title, String path) {
        this.title = title;
        map = new LevelMap(this);
        try {
            map.load(path);
        } catch (Exception e) {
            DebugLog.logError(e, path);
            // A failed load leaves no map, so paint draws only the cleared background.
            map = null;
        }
    }

    public void paint(Graphics g) {
        // 20 is Graphics.TOP | Graphics.LEFT. Colour 0 fills the whole screen black each frame.
        Painter.fillRect(g, 0, 0, Screen.width, Screen.height, 20, 0, false);
        if (map == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // The first frame animates by 0 ms, because there is no earlier frame time.
        map.animate(lastFrame == 0 ? 0 : (int) (now - lastFrame));
        lastFrame = now;
        // The uvs are rewritten after animate so this frame shows the moved offsets.
        map.updateUvs();
        map.buildBillboards(camera);
        map.render(queue);
        queue.draw(renderer, g);
    }

    public void keyPressed(int code) {
        // -7 is the back key here.
        if (code == -7) {
            Screen.scene = title;
        }
    }
}
