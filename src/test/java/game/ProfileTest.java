/*
 * From a new game, opens the profile, pages its stats and the girls' cards, turns music off,
 * resumes play, then saves and quits to the main menu, reading the stored record.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 11: the profile at home shows the stats and the cards, turns music off, resumes, saves and quits. */
public class ProfileTest {

	@Test
	public void statsCardsMusicResumeSave() throws Exception {
		Phone phone = new Phone();
		phone.newGame();
		phone.press(FIRE, SOFT_RIGHT);
		assertEquals(1, phone.num("pendingEvent"));
		phone.press(FIRE);
		assertEquals(1, phone.num("profileState"));
		phone.press(FIRE, DOWN, FIRE);
		assertEquals(2, phone.num("profileState"));
		phone.press(LEFT);
		// Left from card 0 wraps to 11, the last of the twelve girls.
		assertEquals(11, phone.num("selectedGirl"));
		phone.press(RIGHT);
		assertEquals(0, phone.num("selectedGirl"));
		phone.press(FIRE, DOWN, DOWN, FIRE);
		assertEquals(0, phone.num("musicOn"));
		assertNotEquals(Player.STARTED, phone.player(0).getState());
		phone.press(UP, FIRE);
		Phone.waitFor("the profile to close", () -> phone.num("pendingEvent") == 0);
		phone.press(SOFT_RIGHT, UP, FIRE);
		phone.waitMode(2);
		// Byte 18 is the time slot, still 18; byte 140, the name's first letter, is 0 for A.
		assertEquals(18, Phone.stored()[18]);
		assertEquals(0, Phone.stored()[140]);
	}
}
