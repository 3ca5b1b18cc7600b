package unnamed;

/**
 * The saved progress of the chosen account slot, as the online menu reads and changes it.
 */
public interface GameProgress {
    String getPlayerName();

    void setPlayerName(String name);

    String getScore();

    boolean[] getAchievements();

    String getGameState();

    /**
     * The chosen slot applies to every later read, write and clear.
     */
    void selectSlot(byte slot);

    void clearSlot();

    void exitMenu();
}
