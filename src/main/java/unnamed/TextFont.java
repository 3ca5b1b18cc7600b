package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing over an lcdui Font: lcdui anchors (vertical centre included), two colours, clipped
 * text, wrapped text boxes and scrolled text.
 */
public final class TextFont {
    // colour index 0 is the highlighted colour, 1 the normal one
    private static final int[] colors = { 16776960, 16777215 };
    private Font font;

    public TextFont(Font font) {
        this.font = font;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int getLineHeight() {
        // Lines in text boxes are spaced one pixel more than the font height.
        return font.getHeight() + 1;
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public int charsWidth(char[] text) {
        return font.charsWidth(text, 0, text.length);
    }

    /**
     * Switches to another lcdui style (bold, italic, ...) of the same face and size.
     */
    public void setStyle(int style) {
        font = Font.getFont(font.getFace(), style, font.getSize());
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        draw(g, text, x, y, anchor, colors[1], font.stringWidth(text));
    }

    public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        drawString(g, new String(text), x, y, anchor);
    }

    public void drawCharsColored(Graphics g, int color, char[] text, int x, int y, int anchor) {
        draw(g, new String(text), x, y, anchor, colors[color], charsWidth(text));
    }

    /**
     * Draws the text of one row cut to the given width.
     */
    public void drawClipped(int row, Graphics g, String text, int width, int x, int y, int anchor) {
        // The width is at most the text's own, so text that fits is placed as drawString would
        // place it.
        draw(g, text, x, y, anchor, colors[1], Math.min(width, font.stringWidth(text)));
    }

    private void draw(Graphics g, String text, int x, int y, int anchor, int color, int width) {
        // The anchor is resolved here and lcdui gets TOP|LEFT, since its drawString refuses
        // VCENTER. The clip is left set after drawing.
        x = Painter.alignX(x, width, anchor);
        y = Painter.alignY(y, font.getHeight(), anchor);
        g.setClip(x, y, width, font.getHeight());
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Splits the text at line breaks and between words so that each line fits the width.
     */
    public String[] wrapLines(char[] text, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lastSpace = -1;
        // Running to text.length flushes the last line: empty text gives one empty line, and a
        // trailing newline gives an empty last one.
        for (int i = 0; i <= text.length; ++i) {
            if (i == text.length || text[i] == '\n') {
                lines.addElement(new String(text, start, i - start));
                start = i + 1;
                lastSpace = -1;
                continue;
            }
            if (text[i] == ' ') {
                lastSpace = i;
            }
            // i > start keeps at least one character on each line, even a character wider than
            // width alone. Example: "ab cd" with room for four characters overflows at 'd' and
            // splits into "ab" and "cd", and the space is dropped.
            if (i > start && font.charsWidth(text, start, i - start + 1) > width) {
                // A space at the line's start is no break point, so a word too long for the line
                // is cut at i, which then begins the next line.
                int end = lastSpace > start ? lastSpace : i;
                lines.addElement(new String(text, start, end - start));
                start = end == lastSpace ? end + 1 : end;
                lastSpace = -1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws wrapped text inside a box; the anchor's horizontal part aligns each line in the box.
     */
    public void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int anchor) {
        drawScrollingText(g, text.toCharArray(), x, y, w, h, anchor, 0, 1, colors[1]);
    }

    /**
     * Draws wrapped text inside a box moved up by scroll steps of the given pixels; returns the
     * scroll clamped so that the text's end stays at the box's bottom.
     */
    public int drawScrollingText(Graphics g, char[] text, int x, int y, int w, int h, int anchor, int scroll, int step, int color) {
        String[] lines = wrapLines(text, w);
        int lineHeight = getLineHeight();
        // Steps needed to bring the last line into the box, rounded up; step must be positive.
        // Example: 5 lines of 12 px in a 40 px box with step 12 gives (60 - 40 + 11) / 12 = 2.
        int maxScroll = Math.max(0, (lines.length * lineHeight - h + step - 1) / step);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        int lineX = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : (anchor & Graphics.RIGHT) != 0 ? x + w : x;
        int lineY = y - scroll * step;
        for (int i = 0; i < lines.length; ++i, lineY += lineHeight) {
            // Lines partly inside the box are drawn too, clipped to its rows.
            if (lineY + lineHeight > y && lineY < y + h) {
                int width = font.stringWidth(lines[i]);
                int left = Painter.alignX(lineX, width, anchor);
                int top = Math.max(y, lineY);
                g.setClip(left, top, width, Math.min(lineY + lineHeight, y + h) - top);
                g.setFont(font);
                g.setColor(color);
                g.drawString(lines[i], left, lineY, Graphics.TOP | Graphics.LEFT);
            }
        }
        return scroll;
    }
}
