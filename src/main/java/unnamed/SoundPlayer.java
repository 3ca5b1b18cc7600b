package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays MIDI resources through MMAPI; a media error is logged and the game goes on.
 */
public final class SoundPlayer {
    private String[] paths;
    // row i: the path index of sound i
    private int[][] table;
    private boolean[] loops;
    private boolean enabled;
    private PlayerListener listener;
    private Player player;

    public SoundPlayer(String[] paths, int[][] table, boolean[] loops, boolean enabled, PlayerListener listener) {
        this.paths = paths;
        this.table = table;
        this.loops = loops;
        this.enabled = enabled;
        this.listener = listener;
    }

    /**
     * Stops what plays and starts sound i, looping where its flag says.
     */
    public void play(int i) {
        // When disabled, the call does nothing and whatever is playing keeps playing.
        if (!enabled) {
            return;
        }
        // Closing first keeps at most one player at a time.
        if (player != null) {
            player.close();
        }
        try {
            // Only the first column of the sound's table row is used.
            player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(paths[table[i][0]]), "audio/midi");
            // A loop count of -1 repeats without end; MMAPI refuses it once started, so it is set
            // before start.
            if (loops[i]) {
                player.setLoopCount(-1);
            }
            if (listener != null) {
                player.addPlayerListener(listener);
            }
            player.start();
        } catch (Exception e) {
            DebugLog.logError(e, "sound");
        }
    }
}
