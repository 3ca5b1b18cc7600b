/*
 * Paints the title screen: a full-screen fill, the title at a quarter of the height in the
 * highlight colour, then one bar per menu item from mid-screen down, the TitleScene's selected
 * item in the blink colour with highlighted text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the title and its menu, the selected item highlighted.
 */
public final class SceneView {
    public static final String[] items = { "Online", "Map" };

    public void paint(Graphics g, Scene scene) {
        int selected = ((TitleScene) scene).selectedItem;
        Painter.fillRect(g, 0, 0, Screen.width, Screen.height, 20, LiveMenu.palette[0], false);
        TextFont font = Screen.font;
        font.drawCharsColored(g, 0, "TITLE".toCharArray(), Screen.width / 2, Screen.height / 4, 3);
        int y = Screen.height / 2;
        for (int i = 0; i < items.length; ++i) {
            Painter.fillRect(g, 8, y, Screen.width - 16, font.getHeight() + 2, 20, i == selected ? LiveMenu.blinkColors[0] : LiveMenu.palette[5], false);
            font.drawCharsColored(g, i == selected ? 0 : 1, items[i].toUpperCase().toCharArray(), Screen.width / 2, y + 1, 17);
            // Each row takes the font height plus 4, so the bar, 2 pixels taller than the text,
            // leaves a 2-pixel gap.
            y += font.getHeight() + 4;
        }
    }
}
