/*
 * Follows six sound slots through the Phone harness: slot 0 plays on the menu and slot 1 in talk,
 * both at level 40. Switching screens stops the old slot back to PREFETCHED rather than closing
 * it. Once music is turned off, choosing an option starts no slot at all.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 20: the sound slots follow the screens at the music volume, and stay silent with music off. */
public class SoundTest {

	@Test
	public void slotsFollowTheScreens() throws Exception {
		Phone phone = new Phone();
		phone.toMenu();
		// The menu starts slot 0 at level 40.
		assertEquals(Player.STARTED, phone.player(0).getState());
		assertEquals(40, phone.level(0));
		phone.continueWith(Phone.record(0));
		phone.talk();
		assertEquals(Player.STARTED, phone.player(1).getState());
		// Entering talk stops slot 0 without deallocating it, so it can start again later.
		assertEquals(Player.PREFETCHED, phone.player(0).getState());
		assertEquals(40, phone.level(1));
		phone.press(SOFT_RIGHT);
		phone.waitMode(3);
		// Leaving talk swaps the two slots back.
		assertEquals(Player.STARTED, phone.player(0).getState());
		assertEquals(Player.PREFETCHED, phone.player(1).getState());
		// music off at home, then an option is chosen in silence
		phone.press(DOWN, FIRE, FIRE, SOFT_RIGHT, DOWN, DOWN, DOWN, FIRE, UP, FIRE, FIRE);
		assertEquals(8, phone.num("pendingEvent"));
		// Every slot stays PREFETCHED, because nothing was started once music was off.
		for (int slot = 0; slot < 6; slot++)
			assertEquals(Player.PREFETCHED, phone.player(slot).getState());
	}
}
