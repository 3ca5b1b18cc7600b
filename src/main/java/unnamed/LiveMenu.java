/*
 * Runs an online scores and account menu on a fixed 128 by 128 canvas, with one screen chosen by
 * _currentMenu and dialog and popup overlays drawn on top. handleKey moves the shared cursor and
 * turns a confirmed choice into numeric request codes, which go into a static circular queue.
 * dispatchAction takes one code, prepares the matching LiveService call and switches to the
 * waiting screen. Painting that screen, or the loading popup, starts run on a new thread; run
 * performs the request, reacts to the server's result code and often dispatches the next queued
 * code, so a multi-step flow such as login then score upload advances one reply at a time. Four
 * account slots keep a name and password in record storage under "Live" and decide which main menu
 * confirmSlot opens.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import util.MessageBox;

public final class LiveMenu implements Runnable {

    /**
     * Loaded once, on the first construction, and shared by every instance afterwards. Because of
     * the null guard, the three-way join into entry 17 runs only once, so the description text is
     * not extended again when another menu is built.
     */
    public static String[] labels = null;
    /**
     * Both heights are replaced in the constructor by the awtFont height plus 2, so these starting
     * values only matter before construction.
     */
    private static int headerHeight = 20;
    private static int rowHeight = 16;
    public static final int[] palette = { 0, 2431779, 1253927, 2438201, 9588225, 3883330, 6311773 };
    /**
     * Selection highlights take the entry at frameCounter modulo 11, so a focused row or button
     * changes colour on every paint and repeats every eleven frames.
     */
    public static final int[] blinkColors = { 13277957, 12882436, 12421379, 12025603, 11630082, 11234561, 10773504, 11234561, 11630082, 12025603, 12882436 };
    private static int maxItems = 10;
    /**
     * All key fields start at -1 and are compared against incoming codes in handleKey; until
     * mapKeys runs, only a code of -1 would match any of them.
     */
    private int keyActionA = -1;
    private int keyActionB = -1;
    private int keyBack = -1;
    private int keyUp = -1;
    private int keyDown = -1;
    private int keyLeft = -1;
    private int keyRight = -1;
    private int keyUpAlt = -1;
    private int keyDownAlt = -1;
    private int keyLeftAlt = -1;
    private int keyRightAlt = -1;

    private static final byte DIALOG_OK = 0;
    private static final byte DIALOG_YES_NO = 1;

    private static final byte POPUP_LOADING = 0;
    private static final byte POPUP_RANK = 1;
    private GameProgress _gameState;
    private int screenW;
    private int screenH;
    /**
     * Screen id that paint and handleKey switch on: -1 waiting for the server, 0 slot list, 1 mode
     * choice, 2 error, 4 ranking page, 5 and 7 the two forms, 8 and 9 the main menus, 10 profile,
     * 11 own ranking, 12 score panel, 13 scrolling description, 14 message.
     */
    private byte _currentMenu;
    private byte lastMenu;
    /**
     * Three text inputs indexed by the cursor on screens 5 and 7, holding name, password and the
     * third value that screen 7 requires.
     */
    private TextInputField[] fields;
    /**
     * Length of the four rank arrays, matching the twenty rows that every page request asks for.
     */
    private static byte listLength = 20;
    private static String[] rankIds;
    private static String[] rankNames;
    private static String[] rankTimes;
    private static String[] rankExtras;
    private String userName = "";
    private String password = "";
    /**
     * A slot whose name still begins with labels[2] counts as unused. slotUsers holds the password
     * entered for that slot, saved under passKeys.
     */
    private String[] slotNames;
    private String[] slotUsers;
    public byte currentSlot = 0;
    private TextFont _normalFont;
    public static TextFont _awtFont;
    /**
     * Incremented once per paint; every blinking highlight is driven from it.
     */
    public static int frameCounter = 0;
    private Image _planeImage;
    private Image coinImage;
    public static ScrollMenu scrollMenu;
    private LiveService browser;
    private String[] modeOptions;
    private String[] fieldLabels;
    private String[] subChoices;
    private String[] mainChoices;
    private String[] profileLabels;
    /**
     * Maps each row of subChoices both to its label index and to the branch handleKey takes on
     * menu 8, so the two stay in step by sharing this array.
     */
    private int[] mainOptionCodes;
    public static String[] slotKeys = { "p1", "p2", "p3", "p4" };
    private static String[] passKeys = { "u1", "u2", "u3", "u4" };
    /**
     * Set by openMain. While true, the slot list hides its right soft-key label and ignores the
     * back key, so a slot has to be picked.
     */
    private boolean loading;
    private boolean manualReg;
    private String[] playerInfo;
    private Image playerImage;
    private boolean popupVisible = false;
    private static String googleMessage = "";
    private boolean messageSet;
    private MessageBox lightPop = new MessageBox();
    /**
     * Dot strings for the waiting animation; dotIndex moves one step per painted frame and wraps
     * to 0 after the third.
     */
    private String[] puntitos = { "...", ".....", "......." };
    private int dotIndex = 0;
    /**
     * Cleared at the start of each paint and set again only by the waiting screen and the loading
     * popup, so canRun lets a request thread start only after a waiting frame has been painted.
     */
    private boolean runPending;
    /**
     * Static and shared by every screen; setScreen resets it, and syncSelectionState uses it to
     * choose the active text field.
     */
    public static byte cursor;
    /**
     * Menu id string to option-count string. handleKey gives menus listed here generic up and down
     * wrapping; menus not listed (1, 4, 11 and others) do their own navigation.
     */
    private Hashtable menuOptionsMap;
    /**
     * When true, request code 1 logs in with the stored slot name and password instead of the form
     * fields, and saveCredentials leaves the slot untouched.
     */
    private boolean autoLogin;
    private boolean newAccount;
    private boolean syncRequested;
    /**
     * Chooses the screen after a ranking page arrives: true shows it inside screen 11 with the
     * list focused, false shows screen 4.
     */
    private static boolean runOnce;
    public static int lastSelectedRow;
    /**
     * First rank number on the current page, starting at 1 and moved in steps of 20; with
     * totalCount it decides whether the pager arrows are drawn.
     */
    public static int pageStart = 1;
    public static int totalCount = 1;
    // circular queue of pending server requests
    private static int eventQueueHead = 0;
    /**
     * The queue is empty when head equals tail; enqueueAction advances the tail and dispatchAction
     * advances the head, each wrapping to 0 at eventQueueSize.
     */
    private static int eventQueueTail;
    private static int eventQueueSize = 10;
    private static int[] eventQueue = new int[eventQueueSize];
    /**
     * Inclusive rank range read by request codes 2 and 10; handleKey always sets requestTo to
     * requestFrom plus 19.
     */
    private static int requestFrom = 0;
    private static int requestTo = 0;
    /**
     * False until the first request thread finishes browser.run; until then every dispatch also
     * shows the labels[87] message dialog.
     */
    private static boolean isConnected = false;
    private byte currentPopup;
    private boolean running = false;
    /**
     * One-shot flags for drawHeader: skipAllTitles drops the top bar and is cleared there,
     * skipNavTitle drops the title bar and is cleared by drawTitle, so each affects only the frame
     * that sets it.
     */
    private static boolean skipNavTitle;
    private static boolean skipAllTitles;
    private static int rankScore = 666;
    private static int descriptionScroll = 0;
    private boolean dialogVisible;
    private byte dialogType;

    public LiveMenu(GameProgress _gameState, TextFont awtFont, TextFont normalFont, int menuIdx) {
        browser = new LiveService(147);
        LiveService.setServerUrl("http://scores.example/status/board.php");

        try {
            // Entry 17 becomes entries 17, 18 and 20 joined by newlines; screen 13 scrolls this
            // combined text.
            if (labels == null) {
                labels = ResourceLoader.loadStrings("/res/TxtLemonLive.lang");
                StringBuffer sBuf = new StringBuffer();
                sBuf.append(labels[17]);
                sBuf.append("\n").append(labels[18]);
                sBuf.append("\n").append(labels[20]);
                labels[17] = sBuf.toString();
            }
            // Eight labels, one for each playerInfo entry, listed in the order that the profile
            // screen draws its rows.
            profileLabels = new String[] { labels[43], labels[44], labels[45], labels[46], labels[47], labels[49], labels[50], labels[52] };
            mainChoices = new String[] { labels[4], labels[7], labels[9], labels[59], labels[16], labels[104] };
            modeOptions = new String[] { labels[10], labels[11] };
            fieldLabels = new String[] { labels[13], labels[14], labels[15] };
            // Codes 6, 8, 9 and 16 give the labels of the four menu 8 rows and also select the
            // action handleKey runs for each row.
            mainOptionCodes = new int[] { 6, 8, 9, 16 };
            subChoices = new String[mainOptionCodes.length];
            for (int i = 0; i < mainOptionCodes.length; ++i) {
                subChoices[i] = labels[mainOptionCodes[i]];
            }
            _planeImage = Image.createImage("/res/alpha.png");
            coinImage = Image.createImage("/res/cion.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After these three assignments both _awtFont and _normalFont refer to normalFont; the
        // awtFont argument is used only for the two height measurements below.
        _awtFont = awtFont;
        this._normalFont = normalFont;
        _awtFont = normalFont;
        headerHeight = awtFont.getHeight() + 2;
        rowHeight = awtFont.getHeight() + 2;

        scrollMenu = new ScrollMenu(0, 74, 128, 128, this._normalFont);
        // The ranking list starts with twenty rows of three columns; handleKey reads the second
        // column of the selected row when asking for a player's details.
        scrollMenu.setItems(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" }, new String[] { "Nova", "Rex", "Kira", "Milo", "Zed", "Luna", "Orion", "Pixel Rider", "Ivo", "Tara", "Hugo", "Vera", "Bruno", "Elsa", "Otto", "Byte777", "Leo", "Nina", "Sam", "Pablo" }, new String[] { "18932", "18332", "17423", "16978", "16515", "15900", "15217", "14008", "13549", "11285", "10721", "9812", "5513", "3114", "2215", "666", "517", "429", "341", "220" }, new int[] { 25, 160, 60 }, 16);
        rankNames = new String[listLength];
        rankTimes = new String[listLength];
        rankExtras = new String[listLength];
        rankIds = new String[listLength];
        // Every rank entry starts as "-", the same marker handleKey checks on a selected row
        // before it requests that player.
        initLists();

        this._gameState = _gameState;
        fields = new TextInputField[3];
        fields[0] = new TextInputField(this._normalFont, 10, 12, false);
        // The name field starts active with the cursor on it, so the first form opens with typing
        // going into field 0.
        fields[0].active = true;
        cursor = 0;
        fields[1] = new TextInputField(this._normalFont, 10, 12, true);
        fields[2] = new TextInputField(this._normalFont, 32, 12, false);
        fields[0].setColors(palette[3], 16711680, palette[3], palette[6]);
        fields[1].setColors(palette[3], 16711680, palette[3], palette[6]);
        fields[2].setColors(palette[3], 16711680, palette[3], palette[6]);
        // Registers option counts for generic navigation: menu 8 has four rows, 9 has six, the
        // slot list 0 has four, and the forms 7 and 5 have three fields each.
        putOption(8, subChoices.length);
        putOption(9, mainChoices.length);
        putOption(0, 4);
        putOption(7, 3);
        putOption(5, 3);
        // Default slot names are labels[2] followed by 1 to 4; loadSlots then puts in any name
        // that was saved.
        slotNames = new String[] { labels[2] + "1", labels[2] + "2", labels[2] + "3", labels[2] + "4" };
        slotUsers = new String[4];
        loadSlots();
    }

    private void loadSlots() {
        // An empty or missing stored name keeps the default labels[2] plus slot number, so
        // confirmSlot still treats that slot as unused; a missing password becomes an empty
        // string.
        String[] stored = RecordStorage.load("Live", slotKeys);

        for (int i = 0; i < stored.length; ++i) {
            slotNames[i] = stored[i] != null && !stored[i].equals("") ? stored[i] : labels[2] + (i + 1);
        }

        String[] storedUsers = RecordStorage.load("Live", passKeys);

        for (int i = 0; i < storedUsers.length; ++i) {
            slotUsers[i] = storedUsers[i] == null ? "" : storedUsers[i];
        }
    }

    private void saveSlot() {
        // Writes only the current slot, name and password in two separate saves under the same
        // "Live" store.
        RecordStorage.save("Live", new String[] { slotKeys[currentSlot] }, new String[] { slotNames[currentSlot] });
        RecordStorage.save("Live", new String[] { passKeys[currentSlot] }, new String[] { slotUsers[currentSlot] });
    }

    public final void openMain() {
        loading = true;
        setScreen(0);
    }

    /**
     * Opens menu 8 while the slot name still has the default prefix and menu 9 once a real name
     * was saved. For example, an untouched third slot named labels[2] plus "3" leads to menu 8.
     */
    public final void confirmSlot() {
        manualReg = false;
        boolean named = !slotNames[currentSlot].startsWith(labels[2]);
        if (!named) {
            setScreen(8);
        } else {
            setScreen(9);
        }
    }

    private void setScreen(int screen) {
        // The cursor is kept while a popup is open, so closing the rank popup returns to the row
        // that was selected.
        if (!popupVisible) {
            cursor = 0;
        }

        if (screen == 2) {
            popupVisible = false;
        }

        // lastMenu is what the back key on screen 3 restores; entering the slot list also reloads
        // the slots from storage so names saved elsewhere show up.
        lastMenu = _currentMenu;
        _currentMenu = (byte) screen;
        if (screen != 5 && screen == 0) {
            cursor = 0;
            loadSlots();
        }

        // Moves the active text field to match the cursor that was possibly just reset.
        syncSelectionState();
    }

    public final void mapKeys(int activate, int back, int up, int down, int backAlt, int left, int right, int upAlt, int downAlt, int leftAlt, int rightAlt) {
        // Fixed codes are assigned. 50, 52, 54 and 56 are the character codes of the keypad digits
        // 2, 4, 6 and 8, used as alternate up, left, right and down; handleKey also treats 53, the
        // digit 5, as select.
        keyActionA = -5;
        keyActionB = -6;
        keyBack = -7;
        keyRight = -4;
        keyUp = -1;
        keyDown = -2;
        keyLeft = -3;
        keyRight = -4;
        keyUpAlt = 50;
        keyLeftAlt = 52;
        keyRightAlt = 54;
        keyDownAlt = 56;
    }

    public final void paint(Graphics g) {
        // runPending is cleared before drawing so a thread can only be started by a screen that
        // sets it again during this same frame.
        ++frameCounter;
        runPending = false;
        // Clears the whole screen with palette[0]; the cases below paint over it.
        Painter.fillRect(g, 0, 0, 128, 128, 20, palette[0], false);

        switch (_currentMenu) {
        case -1: {
            // Centres the waiting text in the space left below the title bars, then draws the
            // changing dots one line lower.
            int top = (128 - drawTitle(g, labels[21], null)) / 2;
            _awtFont.drawString(g, labels[21].toUpperCase() + puntitos[0], 64, top, 17);
            drawFooter(g, null, labels[100]);
            _awtFont.drawString(g, puntitos[dotIndex], 64, top + _awtFont.getLineHeight(), 17);
            dotIndex++;
            if (dotIndex >= puntitos.length) {
                dotIndex = 0;
            }
            runPending = true;
            // running is set before the thread starts, so the frames painted while the request is
            // in progress do not start a second thread; run clears it at the end.
            if (canRun()) {
                running = true;
                new Thread(this).start();
            }
            break;
        }
        case 0: {
            int top = drawTitle(g, labels[1].toUpperCase(), labels[73]);
            drawList(g, slotNames, cursor, top);
            if (loading) {
                drawFooter(g, labels[32], null);
            } else {
                drawFooter(g, labels[32], labels[100]);
            }
            break;
        }
        case 1: {
            int top = drawTitle(g, labels[6], labels[75]);
            drawList(g, modeOptions, cursor, top);
            drawFooter(g, labels[32], labels[31]);
            break;
        }
        case 2: {
            drawTitle(g, "ERROR", null);
            // The box height follows the wrapped error text: three lines of a 12-pixel font give
            // 3*12+30 = 66, centred at (128-66)/2 = 31.
            int lineCount = _normalFont.wrapLines(LiveService.errorMessage.toCharArray(), 108).length;
            int boxHeight = lineCount * _normalFont.getHeight() + 30;
            int top = (128 - boxHeight) / 2;
            _normalFont.drawTextBox(g, LiveService.errorMessage, 10, top, 108, boxHeight, 17);
            drawFooter(g, null, labels[31]);
            break;
        }
        case 4: {
            int top = drawTitle(g, subChoices[1], null);
            // With both fonts 10 pixels high, rowHeight is 12, lineSpacing is 14 and two bars give
            // top 24, so the list gets 128-24-24-2-14 = 64 pixels between the name bar and the
            // pager row.
            scrollMenu.setSize(128, 128 - top - (rowHeight << 1) - 2 - lineSpacing());
            scrollMenu.setOriginY(0, top + rowHeight);
            scrollMenu.paint(g);
            // The title bars are painted again after the list so they appear over it.
            drawHeader(g, subChoices[1]);
            Painter.fillRect(g, 0, top, 128, rowHeight, 20, palette[5], false);
            _awtFont.drawChars(g, _gameState.getPlayerName().toUpperCase().toCharArray(), 64, top + (rowHeight >> 1), 3);
            int pagerY = top + (rowHeight + scrollMenu.height);
            // The pager row blinks when the cursor is 1, meaning focus has left the list.
            Painter.fillRect(g, 0, pagerY, 128, rowHeight + 2, 20, cursor == 1 ? blinkColors[frameCounter % blinkColors.length] : palette[5], false);
            if (pageStart > 1) {
                _normalFont.drawCharsColored(g, 0, "<<".toCharArray(), 4, pagerY + (rowHeight >> 1), 6);
            }

            // For example pageStart 21 with totalCount 45 shows both arrows (21 > 1 and 41 < 45)
            // and the text "21-40 of 45".
            if (pageStart + 20 < totalCount) {
                _normalFont.drawCharsColored(g, 0, ">>".toCharArray(), 124, pagerY + (rowHeight >> 1), 10);
            }

            _normalFont.drawCharsColored(g, 0, (pageStart + "-" + (pageStart + 19) + " of " + totalCount).toCharArray(), 64, pagerY + (rowHeight >> 1), 3);
            if (cursor == 0) {
                drawFooter(g, labels[99], labels[31]);
            } else {
                drawFooter(g, null, labels[31]);
            }
            break;
        }
        case 5:
        case 7: {
            // Set just before drawTitle so these forms get only the top bar and keep more room for
            // three fields.
            skipNavTitle = true;
            int top = drawTitle(g, modeOptions[_currentMenu == 7 ? 1 : 0], null);
            int fontHeight = _awtFont.getHeight();
            // The step works out to twice the font height plus 10, so with a 10-pixel font each
            // field with its caption takes 30 pixels.
            int step = (fontHeight + 5 << 1) + 10;
            step -= 10;
            int y = top + 2;

            for (int i = 0; i < 3; ++i) {
                String label = fieldLabels[i];
                int x = (screenW - fields[i].width) / 2;
                // On screen 5 the third row is a labelled box the width of the password field,
                // with its own border that blinks while the cursor is on it, instead of a caption
                // over a text field.
                if (_currentMenu == 5 && i == 2) {
                    _normalFont.drawString(g, labels[41], x, y, 20);
                    y += _awtFont.getHeight() + 5;
                    Painter.fillRect(g, 128 - fields[1].width >> 1, y, fields[1].width, fields[i].height, 20, palette[6], false);
                    if (i == cursor) {
                        Painter.drawRect(g, 128 - fields[1].width >> 1, y, fields[1].width, fields[i].height, 20, blinkColors[frameCounter % blinkColors.length], 2);
                    } else {
                        Painter.drawRect(g, 128 - fields[1].width >> 1, y, fields[1].width, fields[i].height, 20, palette[5], 2);
                    }

                    fields[i].paintWithLabel(g, x, y, labels[42]);
                } else {
                    _normalFont.drawChars(g, label.toCharArray(), x, y, 20);
                    if (i == cursor) {
                        fields[i].paint(g, screenW, y + fontHeight + 1, blinkColors[frameCounter % blinkColors.length]);
                    } else {
                        fields[i].paint(g, screenW, y + fontHeight + 1, blinkColors[5]);
                    }
                }

                y += step;
            }

            // Screen 5's left soft-key label changes when the cursor reaches the third row,
            // because confirming there sends the single-field request instead of the login.
            if (_currentMenu == 7) {
                drawFooter(g, labels[103], labels[31]);
            } else if (cursor != 2) {
                drawFooter(g, labels[33], labels[31]);
            } else {
                drawFooter(g, labels[32], labels[31]);
            }
            break;
        }
        case 6:
            drawFooter(g, labels[30], null);
            break;
        case 8:
        case 9: {
            // Overwrites label 93, which is the hint shown when the cursor is on row 5 of menu 9,
            // since that menu's hint is labels[88 + cursor].
            labels[93] = labels[96];
            int top = drawTitle(g, labels[40], _currentMenu == 9 ? labels[88 + cursor] : labels[74]);
            drawList(g, _currentMenu == 9 ? mainChoices : subChoices, cursor, top);
            drawFooter(g, labels[32], labels[37]);
            break;
        }
        case 10: {
            String[] info = playerInfo;
            // Drops the top bar so the title bar plus all eight profile rows fit; playerInfo has
            // to be loaded by a profile reply before this screen is entered.
            skipAllTitles = true;
            int y = drawTitle(g, mainChoices[0], null);

            for (int i = 0; i < info.length; ++i) {
                drawRow(g, profileLabels[i], info[i], 128, 0, y, i);
                y += rowHeight + 1;
            }

            drawFooter(g, null, labels[31]);
            break;
        }
        case 11: {
            int top = drawTitle(g, mainChoices[1], null);
            scrollMenu.setSize(128, 128 - top - rowHeight * 3 - 3 - lineSpacing());
            scrollMenu.setOriginY(0, top + (rowHeight << 1) + 1);
            scrollMenu.paint(g);
            Painter.fillRect(g, 0, top, 128, rowHeight, 20, palette[5], false);
            _awtFont.drawChars(g, _gameState.getPlayerName().toUpperCase().toCharArray(), 64, top + (rowHeight >> 1), 3);
            // Cursor 0 and 1 are the two tabs, 2 is the list and 3 the pager row, and each of them
            // blinks when it is focused.
            int tabY = top + (rowHeight + 1);
            Painter.fillRect(g, 0, tabY, 64, rowHeight, 20, cursor == 0 ? blinkColors[frameCounter % blinkColors.length] : palette[5], false);
            Painter.fillRect(g, 128, tabY, 63, rowHeight, 24, cursor == 1 ? blinkColors[frameCounter % blinkColors.length] : palette[5], false);
            _awtFont.drawClipped(0, g, subChoices[1].toUpperCase(), 64, 32, tabY + (rowHeight >> 1), 3);
            _awtFont.drawClipped(1, g, mainChoices[1].toUpperCase(), 59, 96, tabY + (rowHeight >> 1), 3);
            int pagerY = tabY + (rowHeight + scrollMenu.height);
            Painter.fillRect(g, 0, pagerY, 128, rowHeight + 2, 20, cursor == 3 ? blinkColors[frameCounter % blinkColors.length] : palette[5], false);
            if (pageStart > 1) {
                _normalFont.drawCharsColored(g, 0, "<<".toCharArray(), 4, pagerY + (rowHeight >> 1), 6);
            }

            // Shows the next-page arrow while a full page of twenty still fits: with pageStart 1
            // it needs totalCount of at least 21.
            if (pageStart < totalCount && pageStart + rankNames.length < totalCount + 1) {
                _normalFont.drawCharsColored(g, 0, ">>".toCharArray(), 124, pagerY + (rowHeight >> 1), 10);
            }

            _normalFont.drawCharsColored(g, 0, (pageStart + "-" + (pageStart + 19) + " of " + totalCount).toCharArray(), 64, pagerY + (rowHeight >> 1), 3);
            // The left soft key names the select action only when a row is focused, and is hidden
            // on the pager row.
            if (cursor == 2) {
                drawFooter(g, labels[99], labels[31]);
            } else if (cursor != 3) {
                drawFooter(g, labels[32], labels[31]);
            } else {
                drawFooter(g, null, labels[31]);
            }
            break;
        }
        case 12: {
            int top = drawTitle(g, mainChoices[3], null);
            Painter.fillRect(g, 0, top, 128, 10 + (rowHeight << 1), 20, palette[2], false);
            int buttonColor = 3162176;
            if (cursor == 0) {
                buttonColor = blinkColors[frameCounter % blinkColors.length];
            }

            // The button below the score line blinks only while the cursor is 0, otherwise it
            // keeps the fixed colour.
            Painter.fillRect(g, 64, top + 10 + (rowHeight << 1) - 5, 64, rowHeight, 33, buttonColor, false);
            // The label is right-aligned at x 56 by subtracting the width of the score text, so
            // label and number meet at that point whatever the score's length.
            _normalFont.drawString(g, labels[57], 56 - _awtFont.charsWidth((" " + rankScore).toCharArray()), top + 6, 24);
            _awtFont.drawChars(g, (" " + rankScore).toCharArray(), 56, top + 6, 24);
            g.setClip(0, 0, 128, 128);
            g.drawImage(coinImage, 64, top + 5, 17);
            _awtFont.drawString(g, labels[50].toUpperCase(), 72, top + 6, 20);
            if (rankScore == 0) {
                _awtFont.drawChars(g, labels[59].toUpperCase().toCharArray(), 64, top + 10 + (rowHeight << 1) - 5 - (rowHeight >> 1), 3);
            } else {
                _awtFont.drawChars(g, labels[59].toUpperCase().toCharArray(), 64, top + 10 + (rowHeight << 1) - 5 - (rowHeight >> 1), 3);
            }

            // Sections are stacked downwards from the score panel: a heading bar, a two-row price
            // box with the coin image centred on the price text, then an information panel.
            int sectionY = top + (10 + (rowHeight << 1) + 1);
            Painter.fillRect(g, 0, sectionY, 128, headerHeight, 20, palette[1], false);
            Painter.drawLine(g, 0, sectionY, 128, sectionY, palette[6]);
            _awtFont.drawChars(g, labels[61].toUpperCase().toCharArray(), 8, sectionY + (headerHeight >> 1), 6);
            int priceY = sectionY + (headerHeight + 1);
            Painter.fillRect(g, 0, priceY, 128, rowHeight << 1, 20, 1186332, false);
            Painter.drawLine(g, 0, priceY, 128, priceY, palette[3]);
            _normalFont.drawChars(g, labels[63].toCharArray(), 64, priceY + 5, 17);
            _normalFont.drawChars(g, labels[62].toCharArray(), 72, priceY + 20, 17);
            g.setClip(0, 0, 128, 128);
            g.drawImage(coinImage, 128 - _normalFont.charsWidth(labels[62].toCharArray()) >> 1, priceY + 19, 17);
            int infoY = priceY + ((rowHeight << 1) + 1);
            Painter.fillRect(g, 0, infoY, 128, (rowHeight << 3) - rowHeight, 20, palette[2], false);
            infoY += 8;
            // A zero score adds an extra line with a fixed amount and a wrapped text box below the
            // information panel.
            if (rankScore == 0) {
                infoY += 8;
                _normalFont.drawChars(g, (labels[57] + "$" + 5000).toCharArray(), 64, infoY, 17);
                infoY += 16;
                _normalFont.drawTextBox(g, labels[64], 40, infoY, 48, 50, 17);
            }

            drawFooter(g, labels[32], labels[31]);
            break;
        }
        case 13: {
            int top = drawTitle(g, mainChoices[4], null);
            _normalFont.setStyle(2);
            Painter.fillRect(g, 0, top, 128, 128, 20, palette[0], false);
            int textY = top + rowHeight + (rowHeight >> 1);
            int textHeight = 128 - textY - lineSpacing();
            // The returned value replaces descriptionScroll, so the next up or down key in
            // handleKey starts from the offset the text drawer reports.
            descriptionScroll = _normalFont.drawScrollingText(g, labels[17].toCharArray(), 8, textY, 112, textHeight, 20, descriptionScroll, 7, 16777215);
            drawFooter(g, null, labels[31]);
            break;
        }
        case 14:
            drawMessage(g);
            drawFooter(g, labels[30], null);
            break;
        default:
            break;
        }

        // The dialog is drawn over whatever screen is current; an OK dialog shows one soft-key
        // label and a yes/no dialog shows two.
        if (dialogVisible) {
            drawMessage(g);
            switch (dialogType) {
            case DIALOG_OK:
                drawFooter(g, labels[30], null);
                break;
            case DIALOG_YES_NO:
                drawFooter(g, labels[101], labels[102]);
                break;
            default:
                break;
            }
        }

        if (popupVisible) {
            // The popup fills the screen with tiles of _planeImage before drawing its box, so it
            // covers both the screen and any open dialog.
            drawImageTiled(g, _planeImage, 0, 0, 128, 128);
            drawPopup(g);
        }
    }

    private void drawPopup(Graphics g) {
        switch (currentPopup) {
        case POPUP_LOADING: {
            // With header and rows 12 pixels high the box is 13 + 6*14 = 97 pixels tall, starting
            // at (128-97)/2+1 = 16.
            int boxHeight = headerHeight + 1 + (rowHeight + 2) * 6;
            int topY = (128 - boxHeight) / 2 + 1;
            Painter.fillRect(g, 10, topY, 108, boxHeight, 20, palette[0], false);
            topY++;
            Painter.fillRect(g, 1, topY, 126, headerHeight, 20, palette[4], false);
            _normalFont.drawClipped(0, g, labels[69], 103, 14, topY + (headerHeight >> 1), 6);
            int textY = topY + (headerHeight + 1) + (boxHeight - (_awtFont.getHeight() << 1)) / 2;
            textY -= 10;
            _normalFont.drawChars(g, labels[70].toCharArray(), 64, textY, 3);
            _normalFont.drawChars(g, labels[71].toCharArray(), 64, textY + _normalFont.getHeight(), 3);
            _normalFont.drawString(g, puntitos[dotIndex], 64, textY + (_normalFont.getLineHeight() << 1), 3);
            dotIndex++;
            if (dotIndex >= puntitos.length) {
                dotIndex = 0;
            }
            // Requests sent while this popup is open run from here, because dispatchAction does
            // not switch to the waiting screen when a popup is visible.
            runPending = true;
            if (canRun()) {
                running = true;
                new Thread(this).start();
            }
            break;
        }
        case POPUP_RANK: {
            // Row 1 passes an empty label, which drawRow turns into a value spanning the whole
            // row; entry 6 of playerInfo is not shown here.
            String[] info = playerInfo;
            int boxHeight = headerHeight + 1 + (rowHeight + 2) * 6;
            int topY = (128 - boxHeight) / 2 + 1;
            Painter.fillRect(g, 10, topY, 108, boxHeight, 20, palette[0], false);
            topY++;
            Painter.fillRect(g, 11, topY, 106, headerHeight, 20, palette[4], false);
            _awtFont.drawChars(g, info[0].toUpperCase().toCharArray(), 14, topY + (headerHeight >> 1), 6);
            topY += headerHeight + 1;
            drawRow(g, "", info[1], 106, 0, topY, 1);
            topY += rowHeight + 1;
            drawRow(g, profileLabels[2], info[2], 106, 11, topY, 2);
            topY += rowHeight + 1;
            drawRow(g, profileLabels[3], info[3], 106, 11, topY, 3);
            topY += rowHeight + 1;
            drawRow(g, profileLabels[4], info[4], 106, 11, topY, 4);
            topY += rowHeight + 1;
            drawRow(g, profileLabels[5], info[5], 106, 11, topY, 5);
            topY += rowHeight + 1;
            drawRow(g, profileLabels[7], info[7], 106, 11, topY, 7);
            drawFooter(g, null, labels[36]);
            break;
        }
        default:
            break;
        }
    }

    private void showGoogleMessage(String message, int prevMenu) {
        // Puts the text in the shared message string and opens it as an OK dialog.
        googleMessage = message;
        showDialog(googleMessage, DIALOG_OK);
    }

    private void drawMessage(Graphics g) {
        drawTitle(g, labels[25], null);
        int top = 64 - (rowHeight << 1);
        // lightPop is given the message only once per dialog, because showDialog clears
        // messageSet; this keeps lightPop's own state across frames.
        if (!messageSet) {
            lightPop.setMessage(googleMessage, 10, top, 108, 80, 17, _normalFont, (byte) 0);
            messageSet = true;
        }
        lightPop.paint(g);
    }

    private static void drawFooter(Graphics g, String left, String right) {
        int fontHeight = _awtFont.getHeight();
        // The footer band sits at the bottom of the screen; the left label starts at x 1 and the
        // right one ends one pixel from the right edge.
        int y = 128 - fontHeight - 2;
        Painter.fillRect(g, 0, 128, 128, fontHeight + 4, 36, palette[0], false);
        if (left != null) {
            left = left.toUpperCase();
            _awtFont.drawString(g, left, 1, y, 20);
        }

        if (right != null) {
            right = right.toUpperCase();
            int width = _awtFont.stringWidth(right);
            _awtFont.drawString(g, right, 128 - width - 1, y, 20);
        }
    }

    private static int lineSpacing() {
        return _awtFont.getHeight() + 4;
    }

    private void typeKey(int code) {
        // Codes 48 to 57 are the characters 0 to 9 and are typed as digits; any other code reaches
        // the field as 'z' together with the raw code for the field to interpret. The cursor must
        // point at one of the three fields here.
        if (code >= 48 && code <= 57) {
            char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
            fields[cursor].typeChar(digits[code - 48], code);
            return;
        }
        fields[cursor].typeChar('z', code);
    }

    private void moveCursor(int code, int count) {
        // Moving up from row 0 wraps to the last row and returns at once, so the down test is
        // skipped; with four rows, down from row 3 wraps to row 0.
        if (code == keyUp || code == keyUpAlt) {
            --cursor;
            if (cursor < 0) {
                cursor = (byte) (count - 1);
                return;
            }
        }

        if ((code == keyDown || code == keyDownAlt) && ++cursor >= count) {
            cursor = 0;
        }
    }

    private void putOption(int menu, int count) {
        if (menuOptionsMap == null) {
            menuOptionsMap = new Hashtable(15);
        }

        // Both menu and count are stored as strings; handleKey reads the count back with
        // Integer.parseInt.
        menuOptionsMap.put("" + menu, "" + count);
    }

    private void syncSelectionState() {
        // All fields are turned off first, so a cursor of 3 or more, as in the six-row menu 9,
        // leaves no field active.
        for (int i = 0; i < fields.length; ++i) {
            fields[i].active = false;
        }

        if (cursor < fields.length && cursor >= 0) {
            fields[cursor].active = true;
        }
    }

    public final void handleKey(int code) {
        System.out.println(code);
        // A visible dialog takes every key. Closing the OK dialog while on the slot list is what
        // makes that slot current in the game state and ends the loading lock.
        if (dialogVisible) {
            switch (dialogType) {
            case DIALOG_OK:
                if (code == keyActionB || code == keyActionA || code == 53) {
                    if (_currentMenu == 0) {
                        loading = false;
                        _gameState.selectSlot(currentSlot);
                    }
                    dialogVisible = false;
                    runPending = false;
                }
                // Every key, including the one that closed the dialog, is also passed to lightPop.
                lightPop.keyPressed(code);
                return;
            case DIALOG_YES_NO:
                // Confirming the yes/no dialog resets the current slot to its default name, saves
                // it, clears the game slot and reopens the menu, which confirmSlot now chooses as
                // menu 8.
                if (code == keyActionB) {
                    dialogVisible = false;
                    slotNames[currentSlot] = labels[2] + (currentSlot + 1);
                    saveSlot();
                    _gameState.clearSlot();
                    confirmSlot();
                    return;
                }
                if (code == keyBack) {
                    dialogVisible = false;
                }
                break;
            default:
                break;
            }
            return;
        }

        // A popup swallows all keys; only the rank popup can be closed, and the loading popup
        // stays until the thread replaces it.
        if (popupVisible) {
            if ((code == keyActionA || code == keyBack) && currentPopup == POPUP_RANK) {
                popupVisible = false;
            }
            return;
        }

        byte menu = _currentMenu;
        String optionCount;
        boolean moved;
        if ((optionCount = (String) menuOptionsMap.get("" + menu)) != null) {
            // The two forms react only to the primary arrow codes, because the alternate codes are
            // keypad digits that typeKey has to put into the text fields.
            if (menu != 7 && menu != 5) {
                if (code == keyUp || code == keyUpAlt || code == keyDown || code == keyDownAlt) {
                    moveCursor(code, Integer.parseInt(optionCount));
                    moved = true;
                } else {
                    moved = false;
                }
            } else if (code != keyUp && code != keyDown) {
                moved = false;
            } else {
                moveCursor(code, Integer.parseInt(optionCount));
                moved = true;
            }
        } else {
            moved = false;
        }

        // A handled cursor move ends the key after the active field has been updated.
        if (moved) {
            syncSelectionState();
            return;
        }

        switch (_currentMenu) {
        case -1:
            if (code == keyBack) {
                LiveService.cancel();
                confirmSlot();
            }
            break;
        case 0:
            if (code == keyActionB || code == keyActionA || code == 53) {
                // Picking a different slot clears the service's user and session ids so the next
                // request does not reuse the earlier account's session.
                if (currentSlot != cursor) {
                    LiveService.userId = 0;
                    LiveService.sessionId = 0;
                }

                currentSlot = cursor;
                showDialog(labels[98] + " " + slotNames[currentSlot] + "!", DIALOG_OK);
            } else if (code == keyBack && !loading) {
                confirmSlot();
            }
            break;
        case 1:
            if (code == keyUp || code == keyUpAlt || code == keyDown || code == keyDownAlt) {
                // The mode screen is not in menuOptionsMap, so its two rows are toggled here and
                // any vertical key flips between them.
                cursor = (byte) (cursor == 0 ? 1 : 0);
                break;
            }

            if (code == keyActionB || code == keyActionA || code == 53) {
                if (cursor == 0) {
                    setScreen(5);
                } else {
                    setScreen(7);
                }

                cursor = 0;
            } else if (code == keyBack) {
                confirmSlot();
            }
            break;
        case 2:
            if (code == keyBack) {
                confirmSlot();
            }
            break;
        case 3:
            if (code == keyActionB || code == keyActionA) {
                setScreen(0);
            } else if (code == keyBack) {
                // Restores the previous screen directly, without setScreen, so the cursor and the
                // active field stay unchanged.
                _currentMenu = lastMenu;
            }
            break;
        case 4:
            if (code == keyActionB || code == keyActionA || code == 53) {
                if (cursor == 0) {
                    // The selected rank number is pageStart + selected - 1, for example 21 + 3 - 1
                    // = 23; a "-" name means an empty row, which gets a message instead of a
                    // player request.
                    if (scrollMenu.getSelectedItem(pageStart + scrollMenu.selected - 1)[1].equals("-")) {
                        showDialog(labels[97], DIALOG_OK);
                    } else {
                        showPopup(POPUP_LOADING);
                        enqueueAction(9);
                        dispatchAction();
                    }
                }
            } else if (code == keyBack) {
                confirmSlot();
            } else if (code == keyUp || code == keyUpAlt) {
                if (cursor == 0) {
                    scrollMenu.moveUp();
                } else {
                    cursor = 0;
                }
            } else if (code == keyDown || code == keyDownAlt) {
                // Moving down past the end of the list hands focus to the pager row only when
                // another page exists in either direction.
                if (cursor == 0 && scrollMenu.moveDown() && (pageStart > 1 || pageStart + 20 < totalCount)) {
                    cursor = 1;
                }
            } else if (code == keyLeft || code == keyLeftAlt) {
                if (pageStart > 1) {
                    // Goes back one page: from pageStart 21 the new range is 1 to 20.
                    int from = pageStart - Math.min(20, pageStart);
                    requestFrom = from;
                    pageStart = from;
                    requestTo = from + 19;
                    enqueueAction(2);
                    dispatchAction();
                }
            } else if ((code == keyRight || code == keyRightAlt) && pageStart + 20 < totalCount) {
                int from = pageStart + 20;
                requestFrom = from;
                pageStart = from;
                requestTo = from + 19;
                enqueueAction(2);
                dispatchAction();
            }

            scrollMenu.focused = false;
            if (cursor == 0) {
                scrollMenu.focused = true;
            }
            break;
        case 5:
            if (code == keyBack) {
                setScreen(1);
                cursor = 0;
            } else if (code == keyActionB) {
                String name = fields[0].getText();
                String pass = fields[1].getText();
                if (cursor != 2) {
                    // Login needs both name and password, and the name must not match any slot
                    // name ignoring case; a valid entry queues login and then score upload.
                    if (!name.equals("") && !pass.equals("")) {
                        boolean taken = false;

                        for (int i = 0; i < slotNames.length; ++i) {
                            if (slotNames[i].equalsIgnoreCase(name)) {
                                taken = true;
                                break;
                            }
                        }

                        if (taken) {
                            showGoogleMessage(labels[26], 5);
                        } else {
                            syncRequested = true;
                            enqueueAction(1);
                            enqueueAction(5);
                            dispatchAction();
                        }
                    } else {
                        showGoogleMessage(labels[38], 5);
                    }
                } else if (name.equals("")) {
                    showGoogleMessage(labels[27], 5);
                } else {
                    enqueueAction(11);
                    dispatchAction();
                }
            } else {
                typeKey(code);
            }
            break;
        case 6:
            return;
        case 7:
            if (code == keyBack) {
                setScreen(1);
                cursor = 0;
            } else if (code == keyActionB) {
                String name = fields[0].getText();
                String pass = fields[1].getText();
                String mail = fields[2].getText();
                if (!name.equals("") && !pass.equals("") && !mail.equals("")) {
                    // Registration needs all three fields and a name of 4 to 10 characters, then
                    // queues register and score upload.
                    if (name.length() >= 4 && name.length() <= 10) {
                        newAccount = true;
                        enqueueAction(4);
                        enqueueAction(5);
                        dispatchAction();
                    } else {
                        showGoogleMessage(labels[72], 5);
                    }
                } else {
                    showGoogleMessage(labels[38], 5);
                }
            } else {
                typeKey(code);
            }
            break;
        case 8:
            if (code == keyActionB || code == keyActionA || code == 53) {
                // The row is resolved through mainOptionCodes, so changing that array also changes
                // what each row does here.
                switch (mainOptionCodes[cursor]) {
                case 6:
                    setScreen(1);
                    break;
                case 8:
                    requestFrom = 1;
                    requestTo = 20;
                    enqueueAction(2);
                    dispatchAction();
                    pageStart = 1;
                    break;
                case 9:
                    setScreen(0);
                    break;
                case 16:
                    setScreen(13);
                    descriptionScroll = 0;
                    break;
                default:
                    break;
                }
            } else if (code == keyBack) {
                _gameState.exitMenu();
            }
            break;
        case 9:
            if (code == keyActionB || code == keyActionA || code == 53) {
                switch (cursor) {
                case 0:
                    // When no session exists, login with the stored slot credentials is queued in
                    // front of the score upload and the profile request, and autoLogin makes code
                    // 1 use those credentials.
                    if (LiveService.isLoggedIn()) {
                        enqueueAction(5);
                        enqueueAction(7);
                    } else {
                        autoLogin = true;
                        enqueueAction(1);
                        enqueueAction(5);
                        enqueueAction(7);
                    }
                    dispatchAction();
                    break;
                case 1:
                    if (LiveService.isLoggedIn()) {
                        enqueueAction(5);
                        enqueueAction(3);
                    } else {
                        autoLogin = true;
                        enqueueAction(1);
                        enqueueAction(5);
                        enqueueAction(3);
                    }
                    dispatchAction();
                    break;
                case 2:
                    setScreen(0);
                    break;
                case 3:
                    // Row 3 has no action.
                    break;
                case 4:
                    setScreen(13);
                    descriptionScroll = 0;
                    break;
                case 5:
                    showDialog(labels[95], DIALOG_YES_NO);
                    break;
                default:
                    break;
                }
            } else if (code == keyBack) {
                _gameState.exitMenu();
            }
            break;
        case 10:
            if (code == keyBack) {
                confirmSlot();
            }
            break;
        case 11:
            // Keys other than select handle navigation on the four-position grid and always return
            // here.
            if (code != keyActionB && code != keyActionA && code != 53) {
                if (code == keyBack) {
                    confirmSlot();
                    runOnce = false;
                    return;
                }
                if (code == keyLeft || code == keyLeftAlt) {
                    if (cursor == 1) {
                        cursor = 0;
                        return;
                    }
                    // Left and right page only while the list or pager is focused; on the tabs
                    // they move between tab 0 and tab 1.
                    if ((cursor == 3 || cursor == 2) && pageStart > 1) {
                        int from = pageStart - Math.min(20, pageStart);
                        requestFrom = from;
                        pageStart = from;
                        requestTo = from + 19;
                        enqueueAction(10);
                        dispatchAction();
                    }
                    return;
                }
                if (code == keyRight || code == keyRightAlt) {
                    if (cursor == 0) {
                        cursor = 1;
                        return;
                    }
                    if ((cursor == 3 || cursor == 2) && pageStart + 20 < totalCount) {
                        int from = pageStart + 20;
                        requestFrom = from;
                        pageStart = from;
                        requestTo = from + 19;
                        enqueueAction(10);
                        dispatchAction();
                    }
                    return;
                }
                if (code == keyUp || code == keyUpAlt) {
                    if (cursor == 2) {
                        // Moving up out of the top of the list lands on tab 1; focus is given to
                        // the list only when the cursor is 2.
                        if (scrollMenu.moveUp()) {
                            cursor = 1;
                        }
                    } else if (cursor > 0) {
                        cursor--;
                    }
                    scrollMenu.focused = false;
                    if (cursor == 2) {
                        scrollMenu.focused = true;
                    }
                    return;
                }
                if (code == keyDown || code == keyDownAlt) {
                    if (cursor == 2) {
                        if (scrollMenu.moveDown() && (pageStart > 1 || pageStart + 20 < totalCount)) {
                            cursor = 3;
                        }
                    } else if (cursor < 3) {
                        cursor++;
                    }
                    scrollMenu.focused = false;
                    if (cursor == 2) {
                        scrollMenu.focused = true;
                    }
                }
                return;
            }

            if (cursor == 2) {
                if (scrollMenu.getSelectedItem(pageStart + scrollMenu.selected - 1)[1].equals("-")) {
                    showDialog(labels[97], DIALOG_OK);
                } else {
                    showPopup(POPUP_LOADING);
                    enqueueAction(9);
                    dispatchAction();
                }
                return;
            }

            // Tab 0 loads the global page 1 to 20 with runOnce set, so the reply stays on this
            // screen; tab 1 uploads the score and asks for the player's own ranking.
            switch (cursor) {
            case 0:
                requestFrom = 1;
                pageStart = 1;
                requestTo = 20;
                runOnce = true;
                enqueueAction(2);
                dispatchAction();
                break;
            case 1:
                runOnce = false;
                enqueueAction(5);
                enqueueAction(3);
                dispatchAction();
                break;
            default:
                break;
            }
            break;
        case 12:
            if (code == keyBack) {
                confirmSlot();
                return;
            }
            if ((code == keyActionB || code == keyActionA) && cursor == 2) {
                return;
            }
            break;
        case 13:
            if (code == keyBack) {
                confirmSlot();
            }

            // descriptionScroll is not lowered below zero here; the upper bound comes from the
            // value the painter returns.
            if (code == keyUp || code == keyUpAlt) {
                if (descriptionScroll > 0) {
                    --descriptionScroll;
                    return;
                }
            } else if (code == keyDown || code == keyDownAlt) {
                ++descriptionScroll;
                return;
            }
            break;
        default:
            break;
        }
    }

    public final void setViewSize(int width, int height) {
        // Width and height are fixed at 128, the size every drawing call here assumes.
        screenW = 128;
        screenH = 128;
    }

    private void loadPlayerInfo() {
        if (playerInfo == null) {
            playerInfo = new String[8];
        }
        // Entry 7 is built into a sentence from two parameters, rank and total players; entries 1
        // to 6 are shown as they come.
        playerInfo[0] = "" + NetworkSession.getParam(56);
        playerInfo[2] = "" + NetworkSession.getParam(66);
        playerInfo[1] = "" + NetworkSession.getParam(62);
        playerInfo[3] = "" + NetworkSession.getParam(60);
        playerInfo[4] = "" + NetworkSession.getParam(61);
        playerInfo[6] = "" + NetworkSession.getParam(63);
        playerInfo[5] = "" + NetworkSession.getParam(64);
        playerInfo[7] = "You are " + NetworkSession.getParam(67) + " of " + NetworkSession.getParam(69) + " players.";
    }

    private static void initLists() {
        // Every rank array is filled with "-", the marker for an empty row.
        for (int i = 0; i < listLength; ++i) {
            rankIds[i] = "-";
        }

        for (int i = 0; i < listLength; ++i) {
            rankExtras[i] = "-";
        }

        for (int i = 0; i < listLength; ++i) {
            rankNames[i] = "-";
        }

        for (int i = 0; i < listLength; ++i) {
            rankTimes[i] = "-";
        }
    }

    private static void enqueueAction(int action) {
        // Writes at the tail and wraps it back to 0 when it reaches eventQueueSize.
        eventQueue[eventQueueTail] = action;
        if (++eventQueueTail == eventQueueSize) {
            eventQueueTail = 0;
        }
    }

    // Sends the next queued request; returns false when the queue is empty.
    private boolean dispatchAction() {
        // Action 8 clears this flag because requestImage is not followed by LiveService.send.
        boolean sendRequest = true;
        int action;
        if (eventQueueHead == eventQueueTail) {
            action = -1;
        } else {
            action = eventQueue[eventQueueHead];
            if (++eventQueueHead == eventQueueSize) {
                eventQueueHead = 0;
            }
        }

        // The waiting screen is set even when the queue is empty; callers that get false back then
        // choose the next screen themselves.
        if (!popupVisible) {
            setScreen(-1);
        }

        if (action != -1) {
            switch (action) {
            case 1:
                if (autoLogin) {
                    LiveService.sendLogin(slotNames[currentSlot], slotUsers[currentSlot]);
                } else {
                    LiveService.sendLogin(fields[0].getText(), fields[1].getText());
                }
                break;
            case 2:
                LiveService.sendPage(requestFrom, requestTo);
                break;
            case 3:
                LiveService.requestMyRanking();
                break;
            case 4:
                LiveService.register(fields[0].getText(), fields[1].getText(), fields[2].getText());
                break;
            case 5: {
                String score = _gameState.getScore();
                StringBuffer achievements = new StringBuffer();
                boolean[] unlocked = _gameState.getAchievements();

                for (int i = 0; i < unlocked.length; ++i) {
                    // Each unlocked flag becomes "1" and each locked one "0", and thirty zeros are
                    // appended before upload. A score string that is not a number makes
                    // Integer.parseInt throw NumberFormatException.
                    achievements.append(unlocked[i] ? "1" : "0");
                }

                System.out.println("achiv = " + achievements.toString() + " end");
                System.out.println("getGameState = " + _gameState.getGameState() + " end");
                LiveService.sendScore(Integer.parseInt(score), 9999000, 900, achievements.toString() + "000000000000000000000000000000", _gameState.getGameState());
                break;
            }
            case 6:
                LiveService.sendReset();
                break;
            case 7:
                playerImage = null;
                LiveService.requestProfile();
                break;
            case 8:
                sendRequest = false;
                LiveService.requestImage();
                break;
            case 9:
                // Uses the same pageStart + selected - 1 row index as handleKey, so the row must
                // not change between the key press and this dispatch.
                LiveService.requestPlayer(scrollMenu.getSelectedItem(pageStart + scrollMenu.selected - 1)[1]);
                break;
            case 10:
                LiveService.requestMyRankingPage(requestFrom, requestTo);
                break;
            case 11:
                LiveService.requestAccount(fields[0].getText());
                break;
            case 12:
                LiveService.sendLogout();
                break;
            default:
                break;
            }

            if (sendRequest) {
                LiveService.send();
            }
            // Before the first thread run has finished, every dispatch also opens a message
            // dialog.
            if (!isConnected) {
                showGoogleMessage(labels[87], 0);
            }
            return true;
        }
        // An empty queue resets the network session state and reports false.
        NetworkSession.setState((byte) 0);
        return false;
    }

    private void saveCredentials() {
        // Only a manual login copies the form fields into the current slot; after an automatic
        // login the slot already holds these values.
        if (!autoLogin) {
            userName = fields[0].getText();
            password = fields[1].getText();
            slotNames[currentSlot] = userName;
            slotUsers[currentSlot] = password;
        }

        autoLogin = false;
        saveSlot();
        // The last credentials are also stored under "user" and "pass" next to the per-slot keys.
        RecordStorage.save("Live", new String[] { "user", "pass" }, new String[] { userName, password });
    }

    private void showPopup(int type) {
        currentPopup = (byte) type;
        popupVisible = true;
    }

    private boolean canRun() {
        // A thread may start only when no dialog is open, none is running, and this frame painted
        // a waiting screen.
        if (!dialogVisible && !running) {
            return runPending;
        }
        return false;
    }

    public final void run() {
        System.out.println("enter thread onlinemenu");
        running = true;

        try {
            // The check is repeated because a dialog may have opened between the paint that
            // started this thread and the thread getting to run.
            if (!dialogVisible && runPending) {
                browser.run();
                isConnected = true;
                // Status 2 means a reply arrived; an expired session queues and sends a fresh
                // login in place of handling the result.
                if (NetworkSession.getStatus() == 2) {
                    if (NetworkSession.sessionExpired) {
                        enqueueAction(1);
                        dispatchAction();
                    } else {
                        switch (Integer.parseInt(NetworkSession.resultCode)) {
                        case 0:
                            // Login reply: on success credentials are saved and the next queued
                            // step is sent, or the menu opens if none is left; on failure the rest
                            // of the queue is dropped by moving the head onto the tail.
                            if (LiveService.hasValue(5)) {
                                saveCredentials();
                                if (!dispatchAction()) {
                                    confirmSlot();
                                }
                                break;
                            }
                            eventQueueHead = eventQueueTail;
                            confirmSlot();
                            break;
                        case 1:
                            LiveService.parseRanking();
                            // A global page reply; runOnce decides whether it shows inside screen
                            // 11 with the list focused or on screen 4, and the first row is
                            // selected either way.
                            if (runOnce) {
                                setScreen(11);
                                cursor = 2;
                            } else {
                                setScreen(4);
                            }
                            scrollMenu.selectItem(0);
                            scrollMenu.focused = true;
                            break;
                        case 2:
                            runOnce = false;
                            LiveService.parseRanking();
                            setScreen(11);
                            // An own-ranking reply reselects lastSelectedRow when it is positive
                            // and focuses the list.
                            if (lastSelectedRow > 0) {
                                cursor = 2;
                                scrollMenu.selectItem(lastSelectedRow);
                                scrollMenu.focused = true;
                            }
                            break;
                        case 3:
                            if (LiveService.hasValue(5)) {
                                saveCredentials();
                                if (!dispatchAction()) {
                                    // Shown only when this account step was the last queued
                                    // action; a failure drops the queue and returns to the
                                    // registration form.
                                    showDialog(fieldLabels[0] + " (" + fields[0].getText() + ") " + labels[29], DIALOG_OK);
                                    confirmSlot();
                                }
                                break;
                            }
                            eventQueueHead = eventQueueTail;
                            setScreen(7);
                            break;
                        case 4:
                            // A parameter value of "2" makes the reply's name replace the player
                            // name in the game state.
                            if (LiveService.getParam(5).equals("2")) {
                                String name = LiveService.getParam(55);
                                _gameState.setPlayerName(name);
                            }

                            if (!dispatchAction()) {
                                confirmSlot();
                                // Which dialog appears after the final upload depends on the flow
                                // flags, and both flags are cleared only once the queue is empty.
                                if (newAccount) {
                                    showDialog(fieldLabels[0] + " (" + fields[0].getText() + ") " + labels[29], DIALOG_OK);
                                } else if (!syncRequested) {
                                    showDialog("Synchor succeed!!!", DIALOG_OK);
                                }

                                syncRequested = false;
                                newAccount = false;
                            }
                            break;
                        case 5:
                            loadPlayerInfo();
                            // A reply that has a picture fetches it first; the picture reply, code
                            // 9, then opens the profile screen or the rank popup.
                            if (LiveService.hasImage()) {
                                enqueueAction(8);
                                dispatchAction();
                                break;
                            }
                            setScreen(10);
                            break;
                        case 6:
                            loadPlayerInfo();
                            if (LiveService.hasImage()) {
                                enqueueAction(8);
                                dispatchAction();
                                break;
                            }
                            showPopup(POPUP_RANK);
                            break;
                        case 7:
                            confirmSlot();
                            break;
                        case 9:
                            playerImage = LiveService.getImage();
                            // A visible popup means the request came from a ranking list, so
                            // screen 11 is set and the rank popup opened over it.
                            if (popupVisible) {
                                setScreen(11);
                                showPopup(POPUP_RANK);
                                break;
                            }
                            setScreen(10);
                            break;
                        case 10:
                            // Non-numeric values throw NumberFormatException, which the catch
                            // below turns into the error screen.
                            rankScore = Integer.parseInt(LiveService.getParam(63));
                            Integer.parseInt(LiveService.getParam(74));
                            Integer.parseInt(LiveService.getParam(52));
                            setScreen(12);
                            break;
                        default:
                            break;
                        }
                    }
                    // A message sent by the server is shown as an OK dialog after any result has
                    // been handled.
                    if (LiveService.hasMessage()) {
                        showDialog(LiveService.message, DIALOG_OK);
                    }
                } else if (NetworkSession.getStatus() == -1) {
                    // Status -1 empties the queue, resets both indexes to 0 and opens the error
                    // screen with LiveService.errorMessage.
                    eventQueueHead = eventQueueTail;
                    eventQueueHead = 0;
                    eventQueueTail = 0;
                    System.out.println(LiveService.errorMessage);
                    setScreen(2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes the error text, the queue is dropped and the error screen
            // opens.
            LiveService.errorMessage = e.toString();
            eventQueueHead = eventQueueTail;
            setScreen(2);
        }

        // Cleared last, so canRun allows the next request thread only after this one has fully
        // finished.
        running = false;
    }

    private int drawHeader(Graphics g, String title) {
        int top = 0;
        // Returns the y just below the bars drawn: both bars with a 12-pixel header give 24, one
        // bar gives 12, none gives 0.
        if (!skipAllTitles) {
            Painter.fillRect(g, 0, 0, 128, headerHeight, 20, palette[0], false);
            _awtFont.drawCharsColored(g, 0, labels[0].toUpperCase().toCharArray(), 64, headerHeight / 2, 3);
            top = 0 + headerHeight;
        }

        skipAllTitles = false;
        if (!skipNavTitle) {
            Painter.fillRect(g, 0, top, 128, headerHeight, 20, palette[1], false);
            Painter.drawLine(g, 0, top, 128, top, palette[6]);
            String upper = title.toUpperCase();
            _awtFont.drawCharsColored(g, 0, upper.toCharArray(), 8, top + headerHeight / 2, 6);
            top += headerHeight;
        }

        return top;
    }

    private int drawTitle(Graphics g, String title, String subtitle) {
        int top = drawHeader(g, title);
        // skipNavTitle is cleared after drawHeader has read it, and the area below the bars is
        // cleared to black with the clip set to it.
        skipNavTitle = false;
        drawImageTiled(g, null, 0, top, 128, 128 - top);
        return top;
    }

    private void drawRow(Graphics g, String label, String value, int width, int padding, int y, int rowId) {
        int x = (128 - width) / 2;
        int labelWidth;
        // An empty label measures 0 + 2 = 2 and is dropped to 0, so the value fills the row; a
        // 30-pixel label gets 32 pixels.
        if ((labelWidth = _normalFont.stringWidth(label) + 2) == 2) {
            labelWidth = 0;
        }

        Painter.fillRect(g, x, y, labelWidth, rowHeight, 20, palette[2], false);
        Painter.fillRect(g, x + labelWidth, y, width - labelWidth, rowHeight, 20, palette[3], false);
        _normalFont.drawCharsColored(g, 1, label.toCharArray(), x + 1, y + (rowHeight >> 1), 6);
        _normalFont.drawClipped(rowId, g, value, width - labelWidth - padding - 5, x + labelWidth + 5, y + (rowHeight >> 1), 6);
    }

    private void drawList(Graphics g, String[] items, int selected, int top) {
        // The clip is widened first because drawTitle left it limited to the area below the bars.
        g.setClip(0, 0, 400, 400);
        int count = items.length;
        int fontHeight = _awtFont.getHeight();
        int step = fontHeight + 3;
        int y = top;

        for (int i = 0; i < count; i++) {
            if (i == selected) {
                // The selected row is two pixels taller and blinks; rows are spaced by the font
                // height plus 3.
                Painter.fillRect(g, 0, y, 128, fontHeight + 2, 20, blinkColors[frameCounter % blinkColors.length], false);
            } else {
                Painter.fillRect(g, 0, y, 128, fontHeight, 20, palette[5], false);
            }

            _awtFont.drawChars(g, items[i].toUpperCase().toCharArray(), 8, y, 20);
            y += step;
        }
    }

    private void showDialog(String message, byte type) {
        dialogType = type;
        dialogVisible = true;
        googleMessage = message;
        // Clearing messageSet makes the next drawMessage load the new text into lightPop.
        messageSet = false;
    }

    private static void drawImageTiled(Graphics g, Image image, int x, int y, int width, int height) {
        // Drawing is limited to the given band; a null image fills it with black.
        g.setClip(0, y, 128, height);
        if (image == null) {
            g.setColor(0);
            g.fillRect(0, y, 128, height);
        } else {
            int tileWidth = image.getWidth();
            int tileHeight = image.getHeight();

            // One extra row and column of tiles covers any remainder: a 128-pixel band with
            // 20-pixel tiles draws 7 rows, and the clip trims the overflow.
            for (int row = 0; row < height / tileHeight + 1; ++row) {
                for (int col = 0; col < 128 / tileWidth + 1; ++col) {
                    g.drawImage(image, x + col * tileWidth, y + row * tileHeight, 20);
                }
            }
        }
    }
}
