package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The debug log's text box: a message box that keeps scrolling to the newest lines.
 */
public final class LogOverlay extends util.MessageBox {
    private TextFont font;
    private String title;
    private String text;

    public LogOverlay(TextFont font, String title, String text) {
        this.font = font;
        this.title = title;
        this.text = text;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Lays the title and the log text out in the bounds.
     */
    public void prepare() {
        // The title takes the first line. 20 is Graphics.TOP | Graphics.LEFT.
        setMessage(title + "\n" + text, x, y, width, height, 20, font, (byte) 0);
    }

    /**
     * Scrolls one line further; drawing stops it at the last line.
     */
    public void update() {
        // The count keeps growing and painting clamps it, so the newest lines stay in view.
        scroll++;
    }

    public void draw(Graphics g, int anchor) {
        this.anchor = anchor;
        paint(g);
    }
}
