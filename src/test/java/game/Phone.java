/*
 * Test harness for the game: the constructor starts the MIDlet headless and waits for its canvas
 * on the start screen (gameMode 12). Keys go through the emulator's display access, each press and
 * release followed by frame, which waits for the canvas to paint past it. State is read and
 * written by reflection on the canvas's private fields and methods. waitFor underpins every wait,
 * failing after 10 seconds. record and continueWith build and load save records; toMenu, newGame
 * and talk are fixed key sequences from known screens.
 */
package game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real GameMidlet in MicroEmulator's headless mode (one per test JVM) and plays it
 * through its canvas: keys are pressed and released with a frame between them, and the outcome is
 * read from the game's own fields.
 */
class Phone {
	/**
	 * Game-action key codes as the emulator's keypad sends them; STAR and POUND are the character
	 * codes of * and #.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int STAR = 42, POUND = 35;

	final DatingCanvas canvas;

	Phone() {
		// An in-memory record store starts empty each run, and the system class loader lets the
		// canvas be cast to the test's own DatingCanvas class.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "game.GameMidlet" });
		waitFor("the canvas", () -> MIDletBridge.getCurrentMIDlet() != null
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof DatingCanvas);
		canvas = (DatingCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		// Mode 12 is the start screen that toMenu and newGame begin from.
		waitMode(12);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// A busy wait: the game runs on other threads, so yielding lets them make progress.
			Thread.yield();
		}
	}

	/**
	 * Waits until a frame that began after everything posted before this call has been painted:
	 * one paint may already be queued ahead of a posted key.
	 */
	void frame() {
		int start = canvas.frameCounter;
		waitFor("a frame", () -> canvas.frameCounter > start + 2);
	}

	void waitMode(int mode) {
		waitFor("gameMode " + mode, () -> num("gameMode") == mode);
	}

	/** Presses and releases keys as the emulator's keypad does: on the thread that paints. */
	void press(int... keys) {
		DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
		for (int key : keys) {
			display.keyPressed(key);
			frame();
			display.keyReleased(key);
			frame();
		}
	}

	/** From the start screen: French texts, music on, through the intro to the main menu. */
	void toMenu() {
		press(FIRE, FIRE, FIRE);
		waitMode(2);
	}

	/** From the start screen: a new game named A, random points, on the map. */
	void newGame() {
		toMenu();
		// Name entry typing A, the gender, a random deal of points with the right soft key, then
		// fire to start.
		press(DOWN, FIRE, FIRE, LEFT, FIRE, SOFT_LEFT, SOFT_RIGHT, FIRE);
		waitMode(3);
	}

	/** A save record of a game on day 1 at 9:00 with every stat at the value, as saveRecord lays it out. */
	static byte[] record(int stats) {
		byte[] r = new byte[150];
		// Six stats at 3, 5, ..., 13, two bytes each.
		for (int stat = 3; stat < 15; stat += 2)
			setStat(r, stat, stats);
		r[0] = 7; // wit, kind and charm points
		r[1] = 7;
		r[2] = 6;
		r[15] = 20; // energy
		r[17] = 50; // money
		r[18] = 18; // 9:00
		for (int i = 0; i < 12; i++) {
			// Twelve girl entries of 9 bytes each from byte 25, the last ending at byte 25 + 99 +
			// 8 = 132.
			r[25 + 9 * i] = (byte) (i / 6); // group
			r[29 + 9 * i] = (byte) (i % 6); // name
			r[30 + 9 * i] = 7; // every preference bit
			r[31 + 9 * i] = 1; // favourite gift
		}
		r[134] = 4; // music on at 40
		// Name bytes 140 to 149; -1 marks an empty letter.
		for (int i = 0; i < 10; i++)
			r[140 + i] = -1;
		return r;
	}

	static void setStat(byte[] r, int at, int value) {
		// Base 128: 10000 becomes 78 and 16, since 78 * 128 + 16 = 10000, and each byte stays
		// below 128.
		r[at] = (byte) (value / 128);
		r[at + 1] = (byte) (value % 128);
	}

	static byte[] stored() throws Exception {
		// false makes the open fail if no save exists; the save is always record 1.
		RecordStore store = RecordStore.openRecordStore("DatingValRecord", false);
		byte[] r = store.getRecord(1);
		store.closeRecordStore();
		return r;
	}

	/** Writes the record as the saved game and continues it from the main menu's first row. */
	void continueWith(byte[] r) throws Exception {
		RecordStore store = RecordStore.openRecordStore("DatingValRecord", true);
		// Appends; in a store that holds no records yet this becomes record 1, which stored reads.
		store.addRecord(r, 0, r.length);
		store.closeRecordStore();
		// Rows down to Continue, assuming the cursor is on the first row.
		press(DOWN, DOWN, FIRE);
	}

	/** From the map on a school morning: the school, its help, the first character, the talk. */
	void talk() {
		// Assumes the map and an hour when the school is open, as in the records' 9:00.
		press(DOWN, RIGHT, FIRE, FIRE, FIRE, FIRE);
		waitMode(4);
	}

	Player player(int slot) throws Exception {
		// The canvas's soundPlayer field, then that object's players array, by reflection.
		return ((Player[]) get(get("soundPlayer"), "players"))[slot];
	}

	int level(int slot) throws Exception {
		return ((VolumeControl) player(slot).getControl("VolumeControl")).getLevel();
	}

	static Field field(Object o, String name) throws NoSuchFieldException {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	Object get(String name) throws Exception {
		return get(canvas, name);
	}

	int num(String name) {
		try {
			Object v = get(name);
			// Booleans read as 1 or 0, so flags such as musicOn compare like numbers.
			return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
		} catch (Exception e) {
			// Unchecked, so num can be called inside waitFor's lambdas.
			throw new AssertionError(e);
		}
	}

	void set(String name, Object value) throws Exception {
		field(canvas, name).set(canvas, value);
	}

	/** Calls one of the canvas's own private methods. */
	Object call(String name, Object... args) throws Exception {
		// Takes the first method of that name; arguments must already have the parameter types,
		// hence the (byte) and (short) casts in callers.
		for (Method m : DatingCanvas.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(canvas, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
