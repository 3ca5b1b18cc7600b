package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws filled and outlined rectangles and lines placed by lcdui anchors; each call sets its own
 * clip.
 */
public final class Painter {

    /**
     * Returns the left edge of a box of the given width placed at x by the anchor.
     */
    public static int alignX(int x, int width, int anchor) {
        // HCENTER wins over RIGHT, and any other anchor counts as left. For x 100 and width 40:
        // centred gives 80, right gives 60.
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - width / 2;
        }
        return (anchor & Graphics.RIGHT) != 0 ? x - width : x;
    }

    /**
     * Returns the top edge of a box of the given height placed at y by the anchor.
     */
    public static int alignY(int y, int height, int anchor) {
        // VCENTER wins over BOTTOM, and any other anchor counts as top.
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - height / 2;
        }
        return (anchor & Graphics.BOTTOM) != 0 ? y - height : y;
    }

    /**
     * Fills a rectangle, or outlines it when outline is set.
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int anchor, int color, boolean outline) {
        x = alignX(x, w, anchor);
        y = alignY(y, h, anchor);
        // drawRect covers w + 1 by h + 1 pixels, so the clip is one larger. It replaces any
        // earlier clip.
        g.setClip(x, y, w + 1, h + 1);
        g.setColor(color);
        if (outline) {
            g.drawRect(x, y, w, h);
        } else {
            g.fillRect(x, y, w, h);
        }
    }

    /**
     * Outlines a rectangle with a border of the given thickness, drawn inwards.
     */
    public static void drawRect(Graphics g, int x, int y, int w, int h, int anchor, int color, int thickness) {
        for (int i = 0; i < thickness; ++i) {
            // Ring i is inset by i pixels for a top-left anchor: thickness 2 draws w by h, then w
            // - 2 by h - 2.
            fillRect(g, x + i, y + i, w - 2 * i, h - 2 * i, anchor, color, true);
        }
    }

    /**
     * Draws a line in one color.
     */
    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        // The clip is the line's bounding box plus one pixel each way, so both end points are
        // drawn.
        g.setClip(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }
}
