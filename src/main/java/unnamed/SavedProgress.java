/*
 * Keeps each slot's progress as RMS records keyed by the field name plus the slot number, so slot
 * 2's score is under "score2". Text fields fall back to a default when a record is absent or
 * empty. Clearing writes empty strings rather than deleting records, and the readers treat those
 * as unset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Each account slot's progress in the RMS store "Save": name, score, the name the score is filed
 * under and the achievements (a FlagSet record).
 */
public final class SavedProgress implements GameProgress {
    private static final String STORE = "Save";
    private byte slot;

    private String load(String key, String fallback) {
        // Empty text counts as unset, so the blanks written by clearSlot read back as the
        // defaults.
        String value = RecordStorage.load(STORE, new String[] { key + slot })[0];
        return value == null || value.length() == 0 ? fallback : value;
    }

    public String getPlayerName() {
        return load("name", "Player");
    }

    public void setPlayerName(String name) {
        RecordStorage.save(STORE, new String[] { "name" + slot }, new String[] { name });
    }

    public String getScore() {
        return load("score", "0");
    }

    public boolean[] getAchievements() {
        FlagSet achievements = new FlagSet();
        byte[] data = RecordStorage.load(STORE, "achievements" + slot);
        try {
            if (data != null && data.length > 0) {
                achievements.readFrom(new DataInputStream(new ByteArrayInputStream(data)));
            }
        } catch (IOException e) {
            DebugLog.logError(e, "achievements");
        }
        // Absent or empty data leaves the flags unset, which gives an empty array.
        return achievements.flags == null ? new boolean[0] : achievements.flags;
    }

    public String getGameState() {
        // With no saved state, returns the player's name, or "Player" if that is unset too.
        return load("state", getPlayerName());
    }

    public void selectSlot(byte slot) {
        this.slot = slot;
    }

    public void clearSlot() {
        RecordStorage.save(STORE, new String[] { "name" + slot, "score" + slot, "state" + slot, "achievements" + slot }, new String[] { "", "", "", "" });
    }

    public void exitMenu() {
        Screen.menu = null;
    }
}
