/*
 * Builds a Phone and counts the non-null sprite sheets held by its canvas, requiring each one to
 * be loaded. It then checks that all six sound slots are prefetched and that the game is in mode
 * 12.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the MIDlet's canvas loads every sprite sheet and sound slot, then shows the start screen. */
public class StartTest {

	@Test
	public void loadsEverythingThenShowsTheStartScreen() throws Exception {
		Phone phone = new Phone();
		int sheets = 0;
		// Null entries in the array are skipped, so only the 34 filled slots are counted.
		for (SpriteSheet sheet : phone.canvas.sprites) {
			if (sheet != null) {
				assertTrue(sheet.loaded);
				sheets++;
			}
		}
		assertEquals(34, sheets);
		// Slots are prefetched but none is started at this point.
		for (int slot = 0; slot < 6; slot++)
			assertEquals(Player.PREFETCHED, phone.player(slot).getState());
		assertEquals(12, phone.num("gameMode"));
	}
}
