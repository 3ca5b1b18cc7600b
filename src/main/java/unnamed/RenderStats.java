package unnamed;

/**
 * What a renderer draws into, and the count of polygons drawn since the frame began.
 */
public class RenderStats {
    public static int polygonCount;
    /**
     * The viewport takes the screen size when the object is made and does not follow later
     * changes.
     */
    public Viewport viewport = new Viewport(0, 0, Screen.width, Screen.height);
}
