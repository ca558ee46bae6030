/*
 * Caches one MMAPI Player per clip id, loading /s{i}.wav on the first select(i) and reusing it
 * afterwards. play sounds only a clip that select has already loaded, and it stops every other
 * clip first, so only one plays at a time. release stops all clips and frees their resources but
 * keeps the players in the array.
 */
package unnamed;

import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** The sound clips: select(i) readies clip /s{i}.wav; ids without a file stay silent. */
public final class ListModel {
    public boolean enabled = true;
    /**
     * Indexed by clip id, so ids outside 0..13 throw.
     */
    final Player[] players = new Player[14];

    public void select(int i) {
        if (players[i] != null) {
            return;
        }
        InputStream in = getClass().getResourceAsStream("/s" + i + ".wav");
        try {
            if (in != null) {
                players[i] = Manager.createPlayer(in, "audio/x-wav");
                players[i].realize();
            }
        } catch (Exception e) {
            if (players[i] != null) {
                players[i].close();
            }
            // The slot is cleared, so a later select for this id tries the load again.
            players[i] = null;
            try {
                in.close();
            } catch (Exception x) {
                // already closed with its player
            }
        }
    }

    // mode 0 plays once, mode 2 loops until stopped
    void play(int id, int mode) {
        if (!enabled || players[id] == null) {
            return;
        }
        try {
            stop();
            // Rewinding makes a replayed clip start from its beginning.
            players[id].setMediaTime(0);
            players[id].setLoopCount(mode == 2 ? -1 : 1);
            players[id].start();
        } catch (Exception e) {
            // a busy audio device drops the clip
        }
    }

    public void stop() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                try {
                    players[i].stop();
                } catch (Exception e) {
                    // already stopped
                }
            }
        }
    }

    void release() {
        stop();
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                // The player stays in its slot, so select does not load it again.
                players[i].deallocate();
            }
        }
    }
}
