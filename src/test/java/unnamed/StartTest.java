/*
 * Walks the title screen into the online menu and back out, drives the debug keys that show and
 * hide the log overlay and clear the log record, and times frames with FpsMonitor across a pause.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTitleThenOnlineMenuAndBack() throws Throwable {
        if (Emulator.ranInside(this, "startShowsTitleThenOnlineMenuAndBack")) {
            return;
        }
        Screen screen = Emulator.screen();
        assertTrue(Screen.scene instanceof TitleScene);
        // The table scale is expected to be exactly 0.001 once the title shows.
        assertEquals(0.001F, TableLoader.scale, 0.0F);
        screen.keyPressed(-5);
        LiveMenu menu = Screen.menu;
        assertNotNull(menu);
        // The expected value is cast to byte so that it boxes to a Byte like the field read here;
        // an int would box to Integer and never be equal.
        assertEquals((byte) 0, Emulator.get(menu, "_currentMenu"));
        screen.keyPressed(-5);
        assertEquals(Boolean.TRUE, Emulator.get(menu, "dialogVisible"));
        screen.keyPressed(-5);
        // After the dialog is confirmed, -7 is expected to leave menu 8 open, and a second -7
        // closes the menu so that Screen.menu becomes null.
        screen.keyPressed(-7);
        assertEquals((byte) 8, Emulator.get(menu, "_currentMenu"));
        screen.keyPressed(-7);
        assertNull(Screen.menu);
    }

    @Test
    public void debugKeysShowHideAndClearTheLog() throws Throwable {
        if (Emulator.ranInside(this, "debugKeysShowHideAndClearTheLog")) {
            return;
        }
        Screen screen = Emulator.screen();
        screen.keyPressed(Screen.KEY_POUND);
        // Each key is given 200 ms before its effect is read.
        Emulator.pause(200);
        Object overlay = Emulator.get(DebugLog.class, "overlay");
        assertTrue(((String) Emulator.get(overlay, "text")).indexOf(" res sx lang") >= 0);
        screen.keyPressed(Screen.KEY_STAR);
        Emulator.pause(200);
        // Star clears the debug record, so loading it gives null.
        assertNull(RecordStorage.load("log", "debug"));
        // the emulator sends later presses of a key typed with Shift as repeats
        screen.keyRepeated(Screen.KEY_POUND);
        Emulator.pause(200);
        // The first repeated pound hides the overlay that the press above showed, and the next one
        // shows it again.
        assertNull(Emulator.get(DebugLog.class, "overlay"));
        screen.keyRepeated(Screen.KEY_POUND);
        Emulator.pause(200);
        assertNotNull(Emulator.get(DebugLog.class, "overlay"));
        DebugLog.log("again");
        screen.keyRepeated(Screen.KEY_STAR);
        Emulator.pause(200);
        // A new line was logged first, so this null shows that the repeated star clears the record
        // too.
        assertNull(RecordStorage.load("log", "debug"));
    }

    @Test
    public void fpsAverageSkipsEmptySlotsAndPauseIsNotAFrame() throws Throwable {
        if (Emulator.ranInside(this, "fpsAverageSkipsEmptySlotsAndPauseIsNotAFrame")) {
            return;
        }
        // the first frame is timed from the monitor's making, whether or not the canvas was shown
        FpsMonitor monitor = new FpsMonitor();
        Emulator.pause(20);
        monitor.tick();
        // About 20 ms passed, so frameTime must lie between 0 and 200.
        assertTrue(monitor.frameTime > 0 && monitor.frameTime < 200);
        assertTrue(monitor.getAverageFps() > 0);
        monitor.pause();
        Emulator.pause(400);
        monitor.resume();
        monitor.tick();
        // The 400 ms between pause and resume must not be counted into this frame.
        assertTrue(monitor.frameTime < 200);
    }
}
