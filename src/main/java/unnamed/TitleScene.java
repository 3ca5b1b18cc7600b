/*
 * Sets up the title scene's sound player, view and controller, with two MIDI tracks under /res.
 * The selection and audio fields start at -1, then take the defaults: item, row and sound 0, music
 * 1, the saved pair copied from sound and row, and the pending pair left at -1.
 */
package unnamed;

public final class TitleScene extends Scene {
    public int selectedItem;
    public int selectedRow;
    public int soundIndex;
    public int musicIndex;
    public int savedItem;
    public int savedRow;
    public int pendingItem;
    public int pendingRow;

    public TitleScene() {
        selectedItem = -1;
        selectedRow = -1;
        soundIndex = -1;
        musicIndex = -1;
        savedItem = -1;
        savedRow = -1;
        pendingItem = -1;
        pendingRow = -1;
        String[] musicPaths = new String[] { "/res/c_menu.mid", "/res/options.mid" };
        // The three arrays go to SoundPlayer together; only the first loop flag is true.
        int[][] soundTable = new int[][] { { 0, 0, 0 }, { 1, 0, 0 } };
        boolean[] loopFlags = new boolean[] { true, false };
        selectedItem = 0;
        selectedRow = 0;
        soundIndex = 0;
        musicIndex = 1;
        pendingItem = -1;
        pendingRow = -1;
        savedItem = soundIndex;
        savedRow = selectedRow;
        soundPlayer = new SoundPlayer(musicPaths, soundTable, loopFlags, true, null);
        view = new SceneView();
        controller = new SceneController(this);
    }
}
