/*
 * Owns six media players, one per slot index, for the game's sounds. Each player is built from a
 * resource stream in loadSound, then realized and prefetched so play can start it at once. players
 * and streams are parallel arrays: slot i's player reads streams[i], and releasePlayer closes both
 * and empties the slot. play does nothing while the engine's musicOn flag is off, and stops every
 * slot before starting one, so a new sound starts only after every slot is stopped. Volume is read
 * and set through each player's VolumeControl.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {

    /**
     * Only its musicOn flag is read, as the gate at the top of play.
     */
    DatingCanvas engine;
    /**
     * Kept beside each player because the player created from it reads from it; releasePlayer
     * closes it.
     */
    InputStream streams[];
    int count = 0;
    /**
     * Fixed number of sound slots; every slot index passed in must be below this.
     */
    static final byte PLAYER_COUNT = 6;
    Player players[];

    public SoundManager(DatingCanvas engine) {
        streams = null;
        players = null;
        this.engine = engine;
        // All slots start empty; loadSound fills them by index and releasePlayer empties them
        // again.
        players = new Player[PLAYER_COUNT];
        streams = new InputStream[PLAYER_COUNT];
    }

    /**
     * Closes the slot's player and its input stream; a slot whose player failed to load may hold
     * none.
     */
    void releasePlayer(int i) {
        if (players[i] != null) {
            players[i].close();
        }
        players[i] = null;
        try {
            if (streams[i] != null) {
                streams[i].close();
            }
        } catch (IOException e) {
        }
        streams[i] = null;
        // A collection is requested after every single release; releaseAll asks for one more after
        // its loop.
        System.gc();
    }

    void releaseAll() {
        for (byte i = 0; i < PLAYER_COUNT; i++) {
            releasePlayer(i);
        }
        System.gc();
    }

    public int getVolume(int i) {
        try {
            players[i].realize();
        } catch (Exception e) {
        }
        // Controls are looked up only after realize; a realize failure is ignored and the lookup
        // still runs.
        VolumeControl volumeControl = (VolumeControl) players[i].getControl("VolumeControl");
        // Levels use VolumeControl's 0 to 100 scale; OptionsTest reads 30 and 100 from slot 0
        // through the same control.
        return volumeControl.getLevel();
    }

    /**
     * midi picks MIDI over WAV; loop loops forever (-1), otherwise the sound plays once. Media
     * and I/O failures are swallowed, so callers get no signal.
     */
    void loadSound(String path, boolean midi, boolean loop, int i) {
        try {
            // The stream is stored before the player is created, so releasePlayer can still close
            // it if creation throws.
            streams[i] = getClass().getResourceAsStream(path);
            if (midi) {
                players[i] = Manager.createPlayer(streams[i], "audio/midi");
            } else {
                players[i] = Manager.createPlayer(streams[i], "audio/x-wav");
            }
            players[i].realize();
            if (loop) {
                // The loop count is set while the player is realized and not yet started, which
                // setLoopCount requires.
                players[i].setLoopCount(-1);
            } else {
                players[i].setLoopCount(1);
            }
            players[i].prefetch();
        } catch (MediaException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Like getVolume, realizes first and ignores failure so the control is looked up on a realized
     * player; EndingsTest expects slot 0 back at 40 after an ending.
     */
    public void setVolume(int i, int level) {
        try {
            players[i].realize();
        } catch (Exception e) {
        }
        VolumeControl volumeControl = (VolumeControl) players[i].getControl("VolumeControl");
        volumeControl.setLevel(level);
    }

    void play(int i, boolean rewind) {
        if (!engine.musicOn) {
            return;
        }
        try {
            // Every slot is stopped first so a new sound never mixes with another; all slots must
            // hold a player here.
            for (byte j = 0; j < PLAYER_COUNT; j++) {
                players[j].stop();
            }

            // rewind starts from the beginning; otherwise playback resumes where stop left it.
            if (rewind) {
                players[i].setMediaTime(0L);
            }
            players[i].start();
        } catch (MediaException e) {
        }
    }

    /**
     * Stops one slot only; unlike play, it is not gated on musicOn.
     */
    void stop(int i) {
        try {
            players[i].stop();
        } catch (MediaException e) {
        }
    }
}
