/*
 * On a new game, enters the first place and applies its first option, then opens the profile,
 * leaves the place and tries the cinema before its opening hour. It checks the event, sound,
 * energy, clock and money each outcome leaves, and that the map cursor moves after the refusal.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 10: an option is applied with its overlay and sound, or refused with its message and sound. */
public class PlacesTest {

	@Test
	public void appliedRefusedLeaveAndProfile() throws Exception {
		Phone phone = new Phone();
		phone.newGame();
		phone.press(FIRE, FIRE);
		// Event 8 is the applied-option overlay, and slot 5 plays its sound.
		assertEquals(8, phone.num("pendingEvent"));
		assertEquals(Player.STARTED, phone.player(5).getState());
		assertEquals(25, phone.num("energy"));
		// The option added 5 energy and moved the clock 3 slots from 18.
		assertEquals(21, phone.num("timeSlot"));
		phone.press(FIRE);
		Phone.waitFor("the overlay to close", () -> phone.num("pendingEvent") == 0);
		phone.press(SOFT_RIGHT);
		// Event 1 is the profile, as in ProfileTest.
		assertEquals(1, phone.num("pendingEvent"));
		phone.press(SOFT_RIGHT, DOWN, FIRE);
		assertEquals(0, phone.num("stage"));
		// the cinema opens at 15:00
		phone.press(DOWN, DOWN, RIGHT, FIRE, FIRE);
		assertEquals(7, phone.num("stage"));
		// Event 2 is the closed message with slot 4's sound; money stays at the starting 50.
		assertEquals(2, phone.num("pendingEvent"));
		assertEquals(Player.STARTED, phone.player(4).getState());
		assertEquals(50, phone.num("money"));
		phone.press(FIRE);
		Phone.waitFor("the message to close", () -> phone.num("pendingEvent") == 0);
		phone.press(RIGHT);
		assertEquals(1, phone.num("cursor"));
	}
}
