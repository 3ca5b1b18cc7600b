package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class DebugLog {

    private static boolean enabled = true;

    private static LogOverlay overlay = null;
    private static StringBuffer logBuffer = new StringBuffer();

    /**
     * Appends a message to the debug log (only when enabled).
     *
     * @param message Text to log
     */
    public static void log(String message) {
        if (enabled) {
            logBuffer.append(message);
            logBuffer.append('\n');
            // The whole accumulated buffer is rewritten to the "debug" record on every call, so
            // the stored log always holds everything logged since the buffer was last reset.
            RecordStorage.save("log", "debug", logBuffer.toString().getBytes());
        }
    }

    /**
     * Logs an exception to the debug log (only when enabled).
     *
     * @param e Exception that was caught
     * @param context Context string for the log entry
     */
    public static void logError(Exception e, String context) {
        if (enabled) {
            String msg = e.getMessage();
            if (msg == null) {
                // Falls back to toString when there is no message, so the entry shows the
                // exception class instead of "null".
                msg = e.toString();
            }
            logBuffer.append(context);
            logBuffer.append(':');
            logBuffer.append(msg);
            logBuffer.append('\n');
            RecordStorage.save("log", "debug", logBuffer.toString().getBytes());
        }
    }

    /**
     * Toggles and draws the on-screen log overlay.
     *
     * @param g Graphics context
     * @param font Font for drawing
     */
    public static void drawOverlay(Graphics g, TextFont font) {
        // Each time this flag is set the overlay toggles: an open overlay closes, and a closed one
        // opens with the log reloaded from storage.
        if (DebugFlags.isSet(32768)) {
            if (overlay != null) {
                overlay = null;
            } else {
                byte[] data = RecordStorage.load("log", "debug");
                // The stored record replaces the in-memory buffer. A missing record leaves the
                // buffer empty.
                logBuffer.setLength(0);
                if (data != null) {
                    logBuffer.append(new String(data));
                }
                String text = logBuffer.toString();
                StringBuffer shown = new StringBuffer(text.length());
                for (int i = 0; i < text.length(); i++) {
                    char ch = text.charAt(i);
                    // Dots and slashes are shown as spaces in the overlay only; the stored log
                    // keeps them.
                    if (ch == '.' || ch == '/') {
                        ch = ' ';
                    }
                    shown.append(ch);
                }
                overlay = new LogOverlay(font, "log", shown.toString());
                overlay.setBounds(0, 30, 128, 64);
                overlay.prepare();
            }
        } else if (DebugFlags.isSet(16384) && overlay != null) {
            // Clearing works only while the overlay is open. It empties the buffer and deletes the
            // record store, but the text already shown stays until the overlay is reopened.
            logBuffer.setLength(0);
            try {
                RecordStore.deleteRecordStore("log");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (overlay != null) {
            overlay.update();
            // The overlay covers the top 128x64 pixels on a black background, and the clip stays
            // set to that area afterwards.
            g.setClip(0, 0, 128, 64);
            g.setColor(0);
            g.fillRect(0, 0, 128, 64);
            overlay.draw(g, 3);
        }
    }

    /**
     * Prints a message to standard output.
     *
     * @param message Text to print
     */
    public static void print(String message) {
        System.out.println(message);
    }
}
