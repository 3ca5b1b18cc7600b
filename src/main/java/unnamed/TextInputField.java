package unnamed;

import java.io.DataInput;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One line of text typed on a phone keypad: each digit key steps through its letters when pressed
 * again within a second (multi-tap); the clear and left keys delete the last letter.
 */
public final class TextInputField {
    /**
     * The index is the digit, and each run ends with the digit itself, so "abc2" cycles a, b, c,
     * 2, a.
     */
    private static final String[] keyLetters = { " 0", ".@-_1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
    private static final int KEY_CLEAR = -8;
    private static final int KEY_LEFT = -3;
    private static final int TAP_TIMEOUT = 1000;

    public boolean active;
    public int width;
    public int height;
    private TextFont font;
    private int maxLength;
    private boolean password;
    private StringBuffer text = new StringBuffer();
    private char lastKey;
    private int tapIndex;
    private long lastTapTime;
    private int background;
    private int cursorColor;
    private int activeBackground;
    private int textColor;

    public TextInputField(TextFont font, int maxLength, int visibleChars, boolean password) {
        this.font = font;
        this.maxLength = maxLength;
        this.password = password;
        // Room for visibleChars wide letters, plus 2 px on each side for the border.
        width = visibleChars * font.stringWidth("w") + 4;
        height = font.getHeight() + 4;
    }

    public void setColors(int background, int cursorColor, int activeBackground, int textColor) {
        this.background = background;
        this.cursorColor = cursorColor;
        this.activeBackground = activeBackground;
        this.textColor = textColor;
    }

    public String getText() {
        return text.toString();
    }

    /**
     * Takes a key: a digit adds or cycles a letter, 'z' with the clear or left key deletes one.
     */
    public void typeChar(char key, int keyCode) {
        long now = System.currentTimeMillis();
        // Any non-digit ends a multi-tap run, so the next digit starts a new letter.
        if (key < '0' || key > '9') {
            if ((keyCode == KEY_CLEAR || keyCode == KEY_LEFT) && text.length() > 0) {
                text.setLength(text.length() - 1);
            }
            // 0 matches no digit key.
            lastKey = 0;
            return;
        }
        String letters = keyLetters[key - '0'];
        // A repeat within a second replaces the last letter with the next one on that key.
        if (key == lastKey && now - lastTapTime < TAP_TIMEOUT && text.length() > 0) {
            tapIndex = (tapIndex + 1) % letters.length();
            text.setCharAt(text.length() - 1, letters.charAt(tapIndex));
        } else if (text.length() < maxLength) {
            tapIndex = 0;
            text.append(letters.charAt(0));
        }
        lastKey = key;
        lastTapTime = now;
    }

    /**
     * Draws the field centred on the screen width, its border in the given colour.
     */
    public void paint(Graphics g, int screenW, int y, int borderColor) {
        int x = (screenW - width) / 2;
        Painter.fillRect(g, x, y, width, height, 20, active ? activeBackground : background, false);
        Painter.drawRect(g, x, y, width, height, 20, borderColor, 2);
        String shown = text.toString();
        if (password) {
            // The text must be no longer than the star string, or substring throws.
            shown = "**********************************".substring(0, shown.length());
        }
        int textWidth = font.stringWidth(shown);
        // Text wider than the inside is shifted left so its end and the cursor stay visible.
        // Example: width 50 and text 60 px wide start 16 px left of x + 3.
        int textX = x + 3 + Math.min(0, width - 6 - textWidth);
        g.setClip(x + 2, y, width - 4, height);
        g.setColor(textColor);
        g.drawString(shown, textX, y + 2, 20);
        if (active) {
            g.setColor(cursorColor);
            g.fillRect(textX + textWidth, y + 2, 1, height - 4);
        }
    }

    /**
     * Draws the label in place of the text, as a button.
     */
    public void paintWithLabel(Graphics g, int x, int y, String label) {
        // Anchor 3 is HCENTER|VCENTER, so the label is centred in the field and cut to its inside
        // width.
        font.drawClipped(0, g, label, width - 4, x + width / 2, y + height / 2, 3);
    }

    /**
     * Reads an array written as a type byte (0 boolean, 1 short, 2 int), a length and the items.
     */
    public static Object readArray(DataInput in) throws IOException {
        byte type = in.readByte();
        // A negative length throws NegativeArraySizeException, not IOException.
        int length = in.readInt();
        switch (type) {
        case 0: {
            boolean[] items = new boolean[length];
            for (int i = 0; i < length; ++i) {
                items[i] = in.readBoolean();
            }
            return items;
        }
        case 1: {
            short[] items = new short[length];
            for (int i = 0; i < length; ++i) {
                items[i] = in.readShort();
            }
            return items;
        }
        case 2: {
            int[] items = new int[length];
            for (int i = 0; i < length; ++i) {
                items[i] = in.readInt();
            }
            return items;
        }
        default:
            throw new IOException("array type " + type);
        }
    }
}
