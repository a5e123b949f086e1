/*
 * Opens the options (menuState 1) and checks that left and right move musicVolume and slot 0's
 * level together within 0 to 100, that fire on the next row turns music off, and that the first
 * row leaves.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 5: the options set the volume of the playing track in steps of 10, toggle music, and return. */
public class OptionsTest {

	@Test
	public void volumeMusicAndReturn() throws Exception {
		Phone phone = new Phone();
		phone.toMenu();
		phone.press(DOWN, DOWN, DOWN, FIRE);
		assertEquals(1, phone.num("menuState"));
		phone.press(LEFT);
		// The volume starts at 40; one step left takes 10 off.
		assertEquals(30, phone.num("musicVolume"));
		assertEquals(30, phone.level(0));
		phone.press(LEFT, LEFT, LEFT, LEFT);
		assertEquals(0, phone.num("musicVolume"));
		// Eleven rights from 0 stop at 100.
		for (int i = 0; i < 11; i++)
			phone.press(RIGHT);
		assertEquals(100, phone.num("musicVolume"));
		assertEquals(100, phone.level(0));
		phone.press(DOWN, FIRE);
		assertEquals(0, phone.num("musicOn"));
		// Music off stops the track; it stays prefetched rather than released.
		assertEquals(Player.PREFETCHED, phone.player(0).getState());
		phone.press(LEFT);
		// With music off, left leaves the volume as it is.
		assertEquals(100, phone.num("musicVolume"));
		phone.press(UP, FIRE);
		phone.waitMode(12);
	}
}
