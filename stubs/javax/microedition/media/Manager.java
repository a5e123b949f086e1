/*
 * Stand-in for the phone's media Manager, not the game's code. MicroEmulator serves its own Manager,
 * whose WAV players have no VolumeControl and whose MIDI player closes itself at the end of a tune
 * that does not loop, and which needs a sound device. This one goes ahead of it on the classpath of
 * the emulator runs and the tests, and stays out of the game's jar. Its players play nothing: they
 * keep what a phone's player keeps (state, loop count, media time, level and mute) and are their own
 * VolumeControl.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

public final class Manager {

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null)
			throw new IllegalArgumentException("stream is null");
		// Any content type is accepted here, and the stream is never read; the real Manager throws
		// MediaException when it cannot make a player for the given stream and type.
		return new SilentPlayer(type);
	}

	static final class SilentPlayer implements Player, VolumeControl {

		private final String type;
		private int state = UNREALIZED;
		private int loopCount = 1;
		private long mediaTime = 0;
		private int level = 100;
		private boolean muted = false;

		SilentPlayer(String type) {
			this.type = type;
		}

		private void checkOpen() {
			if (state == CLOSED)
				throw new IllegalStateException("player is closed");
		}

		public void realize() {
			checkOpen();
			if (state == UNREALIZED)
				state = REALIZED;
		}

		public void prefetch() {
			realize();
			if (state == REALIZED)
				state = PREFETCHED;
		}

		public void start() {
			prefetch();
			state = STARTED;
		}

		public void stop() {
			checkOpen();
			if (state == STARTED)
				state = PREFETCHED;
		}

		public void deallocate() {
			stop();
			if (state == PREFETCHED)
				state = REALIZED;
		}

		public void close() {
			state = CLOSED;
		}

		public long setMediaTime(long now) {
			checkOpen();
			if (state == UNREALIZED)
				throw new IllegalStateException("player is not realized");
			mediaTime = now < 0 ? 0 : now;
			return mediaTime;
		}

		public long getMediaTime() {
			checkOpen();
			return mediaTime;
		}

		public int getState() {
			return state;
		}

		/**
		 * This stub always returns TIME_UNKNOWN, where a real player reports the clip's length
		 * when it knows it.
		 */
		public long getDuration() {
			checkOpen();
			return TIME_UNKNOWN;
		}

		public String getContentType() {
			checkOpen();
			return type;
		}

		public void setLoopCount(int count) {
			checkOpen();
			if (state == STARTED)
				throw new IllegalStateException("player is started");
			if (count == 0)
				throw new IllegalArgumentException("loop count is 0");
			loopCount = count;
		}

		/**
		 * The listener is dropped, so no events such as END_OF_MEDIA ever reach it, unlike a real
		 * Player.
		 */
		public void addPlayerListener(PlayerListener listener) {
			checkOpen();
		}

		public void removePlayerListener(PlayerListener listener) {
			checkOpen();
		}

		public Control[] getControls() {
			checkOpen();
			return new Control[] { this };
		}

		public Control getControl(String name) {
			checkOpen();
			if (name.equals("VolumeControl") || name.equals("javax.microedition.media.control.VolumeControl"))
				return this;
			return null;
		}

		public int setLevel(int newLevel) {
			level = newLevel < 0 ? 0 : newLevel > 100 ? 100 : newLevel;
			return level;
		}

		public int getLevel() {
			return level;
		}

		public void setMute(boolean mute) {
			muted = mute;
		}

		public boolean isMuted() {
			return muted;
		}
	}
}
