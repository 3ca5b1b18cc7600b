package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;

/**
 * The screen area drawn into and its layout, which holds the camera's transform.
 */
public final class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * One layout per viewport; getLayout always returns it, so changes made to it persist between
     * calls.
     */
    private FigureLayout layout = new FigureLayout();

    public Viewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public FigureLayout getLayout() {
        return layout;
    }
}
