package util;

import javax.microedition.lcdui.Graphics;

import unnamed.Painter;
import unnamed.TextFont;

/**
 * A box of wrapped text that the up and down keys scroll a line at a time.
 */
public class MessageBox {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int anchor;
    protected int scroll;
    private String text = "";
    private TextFont font;

    /**
     * Sets the text and the box it is drawn in; the anchor aligns the lines in the box.
     */
    public void setMessage(String text, int x, int y, int width, int height, int anchor, TextFont font, byte type) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.anchor = anchor;
        this.font = font;
        // A new message starts at its top.
        scroll = 0;
    }

    public void paint(Graphics g) {
        Painter.fillRect(g, x - 2, y - 2, width + 4, height + 4, 20, 2431779, false);
        // The clamped scroll is stored back, so pressing down past the end takes no effect and up
        // answers at once. One step is one line.
        scroll = font.drawScrollingText(g, text.toCharArray(), x, y, width, height, anchor, scroll, font.getLineHeight(), 16777215);
    }

    public void keyPressed(int code) {
        // 50 and 56 are the Canvas codes of keys 2 and 8.
        if (code == -1 || code == 50) {
            scroll = Math.max(0, scroll - 1);
        } else if (code == -2 || code == 56) {
            scroll++;
        }
    }
}
