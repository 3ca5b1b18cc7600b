/*
 * Drives the online menu through its own key handler against the score server, covering sign-up,
 * log-in, both rankings, help scrolling, account deletion, network failure and session renewal.
 * Each test first calls Emulator.ranInside, which reruns it inside the emulator's class loader and
 * returns true outside, so the outer copy stops at once. Helpers empty a save slot, seed 25
 * players once, rebuild the menu, type through multi-tap and paint until pending requests finish.
 * Menu state is read by reflection on private fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * The online menu's jobs through its own keys and worker, against the score-server stand-in.
 */
public class LiveMenuTest {
    /**
     * TextInputField uses -8 and -3 as its clear and left keys; the digit codes 50, 56, 52, 54
     * ('2', '8', '4', '6') also go to mapKeys in reopen.
     */
    private static final int OK = -5, SEND = -6, BACK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    // the top 25 of the board: p01 .. p25, p25 first
    private static boolean seeded;
    /**
     * Replaced by each reopen; every helper below acts on this instance.
     */
    private LiveMenu menu;

    /** Opens the menu on an emptied slot, past its welcome dialog. */
    private void open(int slot) throws Exception {
        // The slot is emptied before the menu is built, so a name left by an earlier test does not
        // carry over.
        RecordStorage.save("Live", new String[] { LiveMenu.slotKeys[slot] }, new String[] { "" });
        reopen(slot);
    }

    private void reopen(int slot) throws Exception {
        // The static flag lives in the emulator's copy of this class, so the accounts are made
        // only on the first reopen across all tests.
        if (!seeded) {
            for (int i = 1; i <= 25; i++) {
                String name = (i < 10 ? "p0" : "p") + i;
                LiveService.register(name, "kiwi", "m@x");
                // Each request is exchanged before the next is built, so a player exists before
                // its score is sent.
                exchange();
                // Scores climb with i, from 10010 for p01 to 10000 + 10 * 25 = 10250 for p25, so
                // p25 heads the board and p(26 - r) holds rank r.
                LiveService.sendScore(10000 + 10 * i, 1, 900, "0", name);
                exchange();
            }
            seeded = true;
        }
        // Zeroing the session before a new menu is built drops any session left by a previous step
        // or test.
        LiveService.sessionId = 0;
        menu = new LiveMenu(new SavedProgress(), Screen.font, Screen.font, 0);
        menu.mapKeys(OK, BACK, UP, DOWN, BACK, LEFT, RIGHT, 50, 56, 52, 54);
        // Matches the 128 by 128 device and the image from Emulator.graphics.
        menu.setViewSize(128, 128);
        menu.openMain();
        // DOWN moves one slot per press from the first; the closing OK, OK, BACK follows the
        // menu's current screens, so any change to that flow shifts every test.
        for (int i = 0; i < slot; i++) {
            press(DOWN);
        }
        press(OK, OK, BACK);
    }

    /** Sends the built request to the address the menu sets, which may not be made yet. */
    private static void exchange() {
        // Setting the URL here lets seeding run before any menu exists; requests go through the
        // proxy properties that Emulator points at the score server.
        LiveService.setServerUrl("http://scores.example/status/board.php");
        LiveService.send();
        // Running a worker on this thread makes the exchange synchronous, so the answer is in
        // before the next step.
        new LiveService(147).run();
    }

    /**
     * Keys go straight to the menu, not through Screen.
     */
    private void press(int... codes) {
        for (int code : codes) {
            menu.handleKey(code);
        }
    }

    /** Types on the keypad, waiting out the multi-tap time between letters of one key. */
    private void type(String text) throws Exception {
        // Read from the field itself, so typing follows any change to the keypad table.
        String[] keys = (String[]) Emulator.get(TextInputField.class, "keyLetters");
        int last = -1;
        for (char ch : text.toCharArray()) {
            for (int key = 0; key < 10; key++) {
                // taps is the letter's 1-based place on its key, or 0 when the key lacks it; 'r'
                // on key 7 gives 3.
                int taps = keys[key].indexOf(ch) + 1;
                if (taps > 0) {
                    // The pause outlasts TAP_TIMEOUT; without it "no" would send five taps on key
                    // 6 in one run, cycling m, n, o, 6, m and leaving just 'm'.
                    if (key == last) {
                        Emulator.pause(1100);
                    }
                    for (int i = 0; i < taps; i++) {
                        // 48 plus the key is the digit's character code, e.g. 50 for '2'.
                        menu.handleKey(48 + key);
                    }
                    last = key;
                    break;
                }
            }
        }
    }

    /** Paints until the queued requests are answered, past the network notice. */
    private void settle() throws Exception {
        Graphics g = Emulator.graphics();
        // Capped at 500 rounds of at least 10 ms, so a request that never ends makes the following
        // assertions fail rather than hang the test.
        for (int i = 0; i < 500 && (screen() == -1 || LiveService.getStatus() == 1 || (Boolean) Emulator.get(menu, "running")); i++) {
            // Screen -1 with a dialog up is the network notice, confirmed with OK so the request
            // can go on.
            if (screen() == -1 && dialog() != null) {
                press(OK);
            }
            menu.paint(g);
            Emulator.pause(10);
        }
    }

    /**
     * The tests expect 8 right after open, 9 once logged in, 10 for player info, 4 and 11 for the
     * rankings, 13 for help and 2 for the network error.
     */
    private byte screen() throws Exception {
        return (Byte) Emulator.get(menu, "_currentMenu");
    }

    /**
     * null means no dialog is showing; otherwise the text comes from the static googleMessage
     * field.
     */
    private String dialog() throws Exception {
        return (Boolean) Emulator.get(menu, "dialogVisible") ? (String) Emulator.get(LiveMenu.class, "googleMessage") : null;
    }

    private String[] slotNames() throws Exception {
        return (String[]) Emulator.get(menu, "slotNames");
    }

    /**
     * OK, DOWN, OK opens the sign-up form; its fields are name, password and e-mail in that order,
     * DOWN moving between them and SEND submitting.
     */
    private void signUp(String name, String pass, String mail) throws Exception {
        press(OK, DOWN, OK);
        type(name);
        press(DOWN);
        type(pass);
        press(DOWN);
        type(mail);
        press(SEND);
        settle();
    }

    /**
     * OK, OK opens the log-in form, with a name then a password field.
     */
    private void logIn(String name, String pass) throws Exception {
        press(OK, OK);
        type(name);
        press(DOWN);
        type(pass);
        press(SEND);
        settle();
    }

    /**
     * After a leading byte 1, the bytes follow TextInputField.readArray's layout: type 0 for
     * booleans, an int length, then one boolean each; the score is a separate string record.
     */
    private static void saveProgress(int slot, String score, boolean[] achievements) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeByte(0);
        out.writeInt(achievements.length);
        for (boolean achievement : achievements) {
            out.writeBoolean(achievement);
        }
        RecordStorage.save("Save", "achievements" + slot, bytes.toByteArray());
        RecordStorage.save("Save", new String[] { "score" + slot }, new String[] { score });
    }

    @Test
    public void signUpChecksFieldsThenCreatesLogsInAndSubmits() throws Throwable {
        if (Emulator.ranInside(this, "signUpChecksFieldsThenCreatesLogsInAndSubmits")) {
            return;
        }
        // Two of three achievements are set, later expected as info[5] "2", and score "1234" as
        // info[2].
        saveProgress(1, "1234", new boolean[] { true, false, true });
        open(1);
        assertEquals(8, screen());
        // SEND on an empty form must show labels[38] before any request is made.
        press(OK, DOWN, OK, SEND);
        assertEquals(LiveMenu.labels[38], dialog());
        press(OK);
        type("rob");
        press(DOWN);
        type("kiwi");
        press(DOWN);
        type("n@x");
        press(SEND);
        assertEquals(LiveMenu.labels[72], dialog());
        // UP twice returns from the e-mail to the name field, and three clears (-8) delete "rob"
        // letter by letter; password and e-mail stay.
        press(OK, UP, UP, -8, -8, -8);
        type("neko");
        press(SEND);
        settle();
        assertEquals(9, screen());
        assertEquals("Name (neko) is ready!", dialog());
        assertEquals("neko", slotNames()[1]);

        press(OK, OK);
        settle();
        assertEquals(10, screen());
        String[] info = (String[]) Emulator.get(menu, "playerInfo");
        assertEquals("neko", info[0]);
        assertEquals("1234", info[2]);
        assertEquals("2", info[5]);
        // The 25 seeded players all score at least 10010, so neko with 1234 is 26th; the total
        // comes from the message itself since other tests may add accounts.
        assertEquals("You are 26 of " + info[7].split(" ")[4] + " players.", info[7]);

        // A fresh LiveMenu with sessionId zeroed still shows the slot's name and screen 9.
        reopen(1);
        assertEquals("neko", slotNames()[1]);
        assertEquals(9, screen());
    }

    @Test
    public void logInRefusesEmptyAndWrongThenSubmits() throws Throwable {
        if (Emulator.ranInside(this, "logInRefusesEmptyAndWrongThenSubmits")) {
            return;
        }
        // Registered through LiveService directly, so only the log-in form is exercised.
        LiveService.register("rita", "kiwi", "r@x");
        exchange();
        open(2);
        press(OK, OK, SEND);
        assertEquals(LiveMenu.labels[38], dialog());
        press(OK, DOWN, DOWN, SEND);
        assertEquals(LiveMenu.labels[27], dialog());
        press(OK, UP, UP, BACK, BACK);
        logIn("rita", "dave");
        assertEquals(8, screen());
        assertEquals("Wrong name or password.", dialog());
        press(OK, OK, OK, DOWN, DOWN, SEND);
        settle();
        assertEquals("A reminder was sent to the e-mail of rita.", dialog());
        // -3 is TextInputField's left key, so four presses delete "dave" from the password field
        // before "kiwi" is typed.
        press(OK, OK, OK, DOWN, -3, -3, -3, -3);
        type("kiwi");
        press(SEND);
        settle();
        assertEquals(9, screen());
        // A successful log-in leaves no dialog.
        assertNull(dialog());
        assertEquals("rita", slotNames()[2]);
        assertTrue(LiveService.isLoggedIn());
        // the stand-in counted the score submitted after the log-in as rita's one game
        LiveService.requestPlayer("rita");
        // The exchange is synchronous, so getParam reads this answer.
        exchange();
        assertEquals("1", LiveService.getParam(61));
    }

    @Test
    public void myRankingOpensOnPlayerAndPagesByTwenty() throws Throwable {
        if (Emulator.ranInside(this, "myRankingOpensOnPlayerAndPagesByTwenty")) {
            return;
        }
        // Score "5" puts ruby below every seeded player, so her row falls on the page starting at
        // 21.
        saveProgress(3, "5", new boolean[0]);
        open(3);
        signUp("ruby", "kiwi", "r@x");
        press(OK, DOWN, OK);
        settle();
        assertEquals(11, screen());
        assertEquals(21, LiveMenu.pageStart);
        assertEquals("ruby", LiveMenu.scrollMenu.getSelectedItem(0)[1]);
        // The selected row's rank column equals lastSelectedRow, so My ranking opens with the
        // cursor on the player.
        assertEquals(String.valueOf(LiveMenu.lastSelectedRow), LiveMenu.scrollMenu.getSelectedItem(0)[0]);

        press(LEFT);
        settle();
        assertEquals(1, LiveMenu.pageStart);
        // The cursor is moved directly to read the page's first row.
        LiveMenu.scrollMenu.selected = 0;
        assertEquals("p25", LiveMenu.scrollMenu.getSelectedItem(0)[1]);
        assertEquals("10250", LiveMenu.scrollMenu.getSelectedItem(0)[2]);
        press(LEFT);
        // LEFT on the first page makes no request and stays on screen 11.
        assertEquals(11, screen());

        press(RIGHT);
        settle();
        assertEquals(21, LiveMenu.pageStart);
        LiveMenu.scrollMenu.selected = 0;
        assertEquals("21", LiveMenu.scrollMenu.getSelectedItem(0)[0]);
        // Ranks 1 to 20 hold p25 down to p06, so rank 21 is p05.
        assertEquals("p05", LiveMenu.scrollMenu.getSelectedItem(0)[1]);

        press(OK);
        settle();
        // OK on a row fetches that player and shows the info as a popup.
        assertTrue((Boolean) Emulator.get(menu, "popupVisible"));
        assertEquals("p05", ((String[]) Emulator.get(menu, "playerInfo"))[0]);
        press(OK);
        assertFalse((Boolean) Emulator.get(menu, "popupVisible"));
        // Row 19, rank 40, lies beyond the players these tests create, and OK there shows
        // labels[97] instead of a popup.
        LiveMenu.scrollMenu.selected = 19;
        press(OK);
        assertEquals(LiveMenu.labels[97], dialog());
    }

    @Test
    public void globalRankingWithoutLogInPagesWithinBounds() throws Throwable {
        if (Emulator.ranInside(this, "globalRankingWithoutLogInPagesWithinBounds")) {
            return;
        }
        open(0);
        press(DOWN, OK);
        settle();
        assertEquals(4, screen());
        assertEquals("p25", LiveMenu.scrollMenu.getSelectedItem(0)[1]);
        // LEFT on the first page and RIGHT on the last change nothing and send nothing, so no
        // settle is needed.
        press(LEFT);
        assertEquals(4, screen());
        press(RIGHT);
        settle();
        assertEquals(21, LiveMenu.pageStart);
        assertEquals("p05", LiveMenu.scrollMenu.getSelectedItem(0)[1]);
        // The page from 21 is the last one, so RIGHT stays put.
        press(RIGHT);
        assertEquals(4, screen());
        press(OK);
        settle();
        assertEquals("p05", ((String[]) Emulator.get(menu, "playerInfo"))[0]);
        // Two BACK presses close the player info, then the ranking, ending on screen 8.
        press(BACK, BACK);
        assertEquals(8, screen());
    }

    @Test
    public void helpScrollsWithinItsText() throws Throwable {
        if (Emulator.ranInside(this, "helpScrollsWithinItsText")) {
            return;
        }
        open(0);
        press(UP, OK);
        assertEquals(13, screen());
        Graphics g = Emulator.graphics();
        // One hundred DOWN presses overshoot the text; the end value must fall between 0 and 100,
        // so the scroll is held at the text's end rather than counting each press.
        for (int i = 0; i < 100; i++) {
            press(DOWN);
            menu.paint(g);
        }
        int end = (Integer) Emulator.get(LiveMenu.class, "descriptionScroll");
        assertTrue(end > 0 && end < 100);
        press(UP);
        // One UP steps back exactly one from that end.
        assertEquals(end - 1, Emulator.get(LiveMenu.class, "descriptionScroll"));
    }

    @Test
    public void deleteAccountAsksThenEmptiesSlot() throws Throwable {
        if (Emulator.ranInside(this, "deleteAccountAsksThenEmptiesSlot")) {
            return;
        }
        LiveService.register("mila", "kiwi", "m@x");
        exchange();
        open(0);
        logIn("mila", "kiwi");
        press(UP, OK);
        // Deleting first asks with labels[95]; BACK declines and keeps the name.
        assertEquals(LiveMenu.labels[95], dialog());
        press(BACK);
        assertEquals("mila", slotNames()[0]);
        // OK then SEND confirm, back on screen 8 with the slot renamed to the empty-slot label.
        press(OK, SEND);
        assertEquals(8, screen());
        assertTrue(slotNames()[0].startsWith(LiveMenu.labels[2]));
        // The stored value is labels[2] followed by 1, the slot counted from one.
        assertEquals(LiveMenu.labels[2] + "1", RecordStorage.load("Live", LiveMenu.slotKeys)[0]);
    }

    @Test
    public void networkErrorShowsErrorScreenAndBackCancels() throws Throwable {
        if (Emulator.ranInside(this, "networkErrorShowsErrorScreenAndBackCancels")) {
            return;
        }
        open(0);
        String port = System.getProperty("http.proxyPort");
        // A socket bound and closed leaves a port with no listener, so the next request fails to
        // connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            press(DOWN, OK);
            settle();
        } finally {
            // Restored in finally so later tests reach the score server even if settle throws.
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(2, screen());
        assertTrue(LiveService.errorMessage.length() > 0);
        press(BACK);
        assertEquals(8, screen());

        press(DOWN, OK);
        // Without settle, screen -1 is the network notice shown before the request; BACK there
        // cancels it and leaves status 0.
        assertEquals(-1, screen());
        press(BACK);
        assertEquals(8, screen());
        assertEquals(0, LiveService.getStatus());
    }

    @Test
    public void expiredSessionLogsInAgain() throws Throwable {
        if (Emulator.ranInside(this, "expiredSessionLogsInAgain")) {
            return;
        }
        LiveService.register("lena", "kiwi", "l@x");
        exchange();
        open(0);
        logIn("lena", "kiwi");
        // An unknown session makes the next request fail; the menu must log in again on its own,
        // ending on screen 9 with a new id.
        LiveService.sessionId = 77;
        press(DOWN, OK);
        settle();
        assertEquals(9, screen());
        assertTrue(LiveService.isLoggedIn() && LiveService.sessionId != 77);
    }
}
