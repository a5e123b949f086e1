package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {

    DatingCanvas engine;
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
        } catch (IOException _ex) {
        }
        streams[i] = null;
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
        VolumeControl volumecontrol = (VolumeControl) ((Controllable) players[i]).getControl("VolumeControl");
        return volumecontrol.getLevel();
    }

    /**
     * flag picks MIDI over WAV; flag1 loops forever (-1), otherwise the sound plays once. Media
     * and I/O failures are swallowed, so callers get no signal.
     */
    void loadSound(String s, boolean flag, boolean flag1, int i) {
        try {
            streams[i] = getClass().getResourceAsStream(s);
            if (flag) {
                players[i] = Manager.createPlayer(streams[i], "audio/midi");
            } else {
                players[i] = Manager.createPlayer(streams[i], "audio/x-wav");
            }
            players[i].realize();
            if (flag1) {
                players[i].setLoopCount(-1);
            } else {
                players[i].setLoopCount(1);
            }
            players[i].prefetch();
        } catch (MediaException _ex) {
        } catch (IOException _ex) {
        }
    }

    public void setVolume(int i, int j) {
        try {
            players[i].realize();
        } catch (Exception _ex) {
        }
        VolumeControl volumecontrol = (VolumeControl) ((Controllable) players[i]).getControl("VolumeControl");
        volumecontrol.setLevel(j);
    }

    void play(int i, boolean flag) {
        if (!engine.musicOn) {
            return;
        }
        try {
            // Every slot is stopped first so a new sound never mixes with another; all slots must
            // hold a player here.
            for (byte j = 0; j < PLAYER_COUNT; j++) {
                players[j].stop();
            }

            // flag rewinds to the start; otherwise playback resumes where stop left it.
            if (flag) {
                players[i].setMediaTime(0L);
            }
            players[i].start();
        } catch (MediaException _ex) {
        }
    }

    void stop(int i) {
        try {
            players[i].stop();
        } catch (MediaException _ex) {
        }
    }
}
