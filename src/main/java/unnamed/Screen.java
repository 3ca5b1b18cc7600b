package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas and frame loop: paints the current scene or the online menu, the debug log
 * overlay and the frame statistics, and routes keys to what is shown.
 */
public final class Screen extends Canvas implements Runnable {
    public static int width;
    public static int height;
    public static Scene scene;
    public static LiveMenu menu;
    public static TextFont font = new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    private FpsMonitor monitor = new FpsMonitor();

    public Screen() {
        // Full-screen mode is set before the size is read, so width and height cover the whole
        // display.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    /**
     * One repaint per tick; serviceRepaints waits until it is painted, so every frame is drawn
     * before the 40 ms sleep. An interrupt is the only way out.
     */
    public void run() {
        while (true) {
            monitor.tick();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Scenes read the static size, so it must follow every change the device reports.
     */
    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    protected void paint(Graphics g) {
        // With no menu open, scene must be set.
        if (menu != null) {
            menu.paint(g);
        } else {
            scene.paint(g);
        }
        DebugLog.drawOverlay(g, font);
        // the debug keys count for the frame they were pressed in
        DebugFlags.flags = 0;
        monitor.drawStats(g);
    }

    protected void keyPressed(int code) {
        // The pound and star keys only set debug flags and never reach the menu or the scene.
        if (code == KEY_POUND) {
            DebugFlags.flags |= 32768;
        } else if (code == KEY_STAR) {
            DebugFlags.flags |= 16384;
        } else if (menu != null) {
            menu.handleKey(code);
        } else {
            scene.keyPressed(code);
        }
    }

    // the emulator holds a key typed with Shift down, so its later presses come as repeats
    protected void keyRepeated(int code) {
        keyPressed(code);
    }

    protected void hideNotify() {
        monitor.pause();
    }

    protected void showNotify() {
        monitor.resume();
    }
}
