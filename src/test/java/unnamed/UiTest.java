/*
 * Checks UI rules inside the emulator: multi-tap text entry, record storage by key, saved progress
 * slots, typed array reading, text wrapping and scroll clamping, language labels, and a scroll
 * list's centring and thumb. Each test returns at once when Emulator.ranInside reports true.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * The rules the UI parts rest on, run inside the emulator.
 */
public class UiTest {
    @Test
    public void multiTapCyclesLettersAndClearDeletes() throws Throwable {
        if (Emulator.ranInside(this, "multiTapCyclesLettersAndClearDeletes")) {
            return;
        }
        TextInputField field = new TextInputField(Screen.font, 3, 12, true);
        // Each char goes with its key code (50 is '2'). Two presses of '2' cycle one letter to b,
        // '3' then starts a new letter, d, and two presses of '1' give @.
        field.typeChar('2', 50);
        field.typeChar('2', 50);
        field.typeChar('3', 51);
        field.typeChar('1', 49);
        field.typeChar('1', 49);
        assertEquals("bd@", field.getText());
        // No fourth letter is added; the text stays at three characters.
        field.typeChar('9', 57);
        assertEquals("bd@", field.getText());
        // After -5 and -8 one character is gone, and -3 then removes one more.
        field.typeChar('z', -5);
        field.typeChar('z', -8);
        assertEquals("bd", field.getText());
        field.typeChar('z', -3);
        assertEquals("b", field.getText());
    }

    @Test
    public void recordStorageKeepsOneValuePerKey() throws Throwable {
        if (Emulator.ranInside(this, "recordStorageKeepsOneValuePerKey")) {
            return;
        }
        RecordStorage.save("ui", "k", new byte[] { 1, 2 });
        // The second save replaces the first, so only { 3 } is read back.
        RecordStorage.save("ui", "k", new byte[] { 3 });
        assertArrayEquals(new byte[] { 3 }, RecordStorage.load("ui", "k"));
        RecordStorage.save("ui", new String[] { "a", "b" }, new String[] { "\u00e9t\u00e9", "" });
        // A key that was never saved reads as null, a saved empty string comes back empty, and the
        // accented text survives the round trip.
        assertArrayEquals(new String[] { "\u00e9t\u00e9", "", null }, RecordStorage.load("ui", new String[] { "a", "b", "c" }));
    }

    @Test
    public void savedProgressReadsAndClearsTheChosenSlot() throws Throwable {
        if (Emulator.ranInside(this, "savedProgressReadsAndClearsTheChosenSlot")) {
            return;
        }
        RecordStorage.save("Save", new String[] { "score2", "score3", "name2" }, new String[] { "70", "80", "axel" });
        RecordStorage.save("Save", "achievements2", new byte[] { 1, 0, 0, 0, 0, 2, 1, 0 });
        SavedProgress progress = new SavedProgress();
        // Slot 2 reads score2, name2 and achievements2; getGameState gives the name2 value.
        progress.selectSlot((byte) 2);
        assertEquals("70", progress.getScore());
        assertEquals("axel", progress.getGameState());
        assertTrue(progress.getAchievements()[0] && !progress.getAchievements()[1]);
        // clearSlot resets the chosen slot to score "0" with no achievements, while slot 3 still
        // reads its own 80.
        progress.clearSlot();
        assertEquals("0", progress.getScore());
        assertEquals(0, progress.getAchievements().length);
        progress.selectSlot((byte) 3);
        assertEquals("80", progress.getScore());
    }

    @Test
    public void typedArraysAreReadByType() throws Throwable {
        if (Emulator.ranInside(this, "typedArraysAreReadByType")) {
            return;
        }
        FlagSet flags = new FlagSet();
        flags.readFrom(new DataInputStream(new ByteArrayInputStream(new byte[] { 9, 0, 0, 0, 0, 2, 0, 1 })));
        assertTrue(!flags.flags[0] && flags.flags[1]);
        byte[] shorts = { 1, 0, 0, 0, 1, -1, -2 };
        // The same reader gives a short[] for this input, an int[] for the next, and an
        // IOException for the third.
        assertArrayEquals(new short[] { -2 }, (short[]) TextInputField.readArray(new DataInputStream(new ByteArrayInputStream(shorts))));
        byte[] ints = { 2, 0, 0, 0, 1, 0, 0, 1, 0 };
        assertArrayEquals(new int[] { 256 }, (int[]) TextInputField.readArray(new DataInputStream(new ByteArrayInputStream(ints))));
        try {
            TextInputField.readArray(new DataInputStream(new ByteArrayInputStream(new byte[] { 7, 0, 0, 0, 0 })));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void textWrapsToWidthAndScrollIsClamped() throws Throwable {
        if (Emulator.ranInside(this, "textWrapsToWidthAndScrollIsClamped")) {
            return;
        }
        TextFont font = Screen.font;
        // The width is exactly that of "one two", so those two words share a line and "three"
        // wraps; the blank between the two newlines gives an empty line.
        int width = font.stringWidth("one two");
        assertArrayEquals(new String[] { "one two", "three", "", "x" }, font.wrapLines("one two three\n\nx".toCharArray(), width));
        // A word wider than the width is split inside the word, four letters to a line.
        assertArrayEquals(new String[] { "abcd", "efgh" }, font.wrapLines("abcdefgh".toCharArray(), font.stringWidth("abcd")));
        char[] text = "1\n2\n3\n4\n5\n6".toCharArray();
        int lineHeight = font.getLineHeight();
        Graphics g = Emulator.graphics();
        // Six lines in a box two lines high can scroll at most 6 - 2 = 4 lines, so 99 is clamped
        // to 4 and -3 to 0, and the clamped value is returned.
        assertEquals(4, font.drawScrollingText(g, text, 0, 0, 100, lineHeight * 2, 20, 99, lineHeight, 0));
        assertEquals(0, font.drawScrollingText(g, text, 0, 0, 100, lineHeight * 2, 20, -3, lineHeight, 0));
    }

    @Test
    public void labelsLoadOneALine() throws Throwable {
        if (Emulator.ranInside(this, "labelsLoadOneALine")) {
            return;
        }
        String[] labels = ResourceLoader.loadStrings("/res/TxtLemonLive.lang");
        // One label per line: 105 of them, looked up by index.
        assertEquals(105, labels.length);
        assertEquals("OK", labels[30]);
        assertEquals("No", labels[102]);
        try {
            ResourceLoader.loadStrings("/res/none.lang");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void pageOpenedOnAMiddleRowCentresItAndOneRowPaints() throws Throwable {
        if (Emulator.ranInside(this, "pageOpenedOnAMiddleRowCentresItAndOneRowPaints")) {
            return;
        }
        ScrollMenu list = new ScrollMenu(0, 0, 128, 128, Screen.font);
        // The list's top is at y 20 and it is 60 high; the last argument of setItems makes each
        // row 10 high.
        list.setOriginY(0, 20);
        list.setSize(128, 60);
        String[] rows = new String[20];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = String.valueOf(i + 1);
        }
        list.setItems(rows, rows, rows, new int[3], 10);
        // as the around-me page opens on the player's row
        list.selected = 12;
        list.paint(Emulator.graphics());
        int targetY = (Integer) Emulator.get(list, "targetY");
        // Worked: row 12's centre must sit at the list's middle, 20 + (60 - 10) / 2 = 45, so
        // targetY + 120 + 5 = 45 and targetY = -80.
        assertEquals(20 + (60 - 10) / 2, targetY + 12 * 10 + 10 / 2);

        // the scrollbar's thumb of a one-row list stays at the top
        list.setItems(new String[] { "1" }, new String[] { "a" }, new String[] { "2" }, new int[3], 10);
        list.selected = 0;
        list.paint(Emulator.graphics());
        assertEquals(0, Emulator.get(list, "thumbY"));
    }
}
