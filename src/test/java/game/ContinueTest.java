/*
 * Checks Continue from the main menu: with no record store it shows a message and stays on the
 * menu (gameMode 2); with a crafted record it reaches the map (gameMode 3) with day, time slot,
 * money and name taken from the record's bytes.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17: Continue says there is no saved game, or loads the saved one onto the map. */
public class ContinueTest {

	@Test
	public void noSaveThenSavedGame() throws Exception {
		Phone phone = new Phone();
		phone.toMenu();
		phone.press(DOWN, DOWN, FIRE);
		assertTrue(phone.num("messageTimer") > 0);
		assertEquals(2, phone.num("gameMode"));
		byte[] save = Phone.record(0);
		save[20] = 3;
		save[18] = 30;
		// setStat stores 123 as 0 and 123, read back as money 0 * 128 + 123.
		Phone.setStat(save, 16, 123);
		save[140] = 1;
		// The name bytes 1, 14, 1 followed by the -1 filler read back as BOB.
		save[141] = 14;
		save[142] = 1;
		phone.press(UP, UP);
		phone.continueWith(save);
		phone.waitMode(3);
		assertEquals(3, phone.num("dayCount"));
		assertEquals(30, phone.num("timeSlot"));
		assertEquals(123, phone.num("money"));
		assertEquals("BOB", phone.get("playerName"));
	}
}
