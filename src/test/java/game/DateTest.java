/*
 * From a save with every stat at 6000, accepts an invitation at the talk (response 200, gameMode
 * 10), checks that the right soft key returns to the talk (mode 4), then invites again and takes a
 * date action, checking the event, affection, wit, energy and money it leaves.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: an accepted invitation opens the six date actions; back returns to the talk. */
public class DateTest {

	@Test
	public void inviteBackAndAct() throws Exception {
		Phone phone = new Phone();
		byte[] save = Phone.record(6000);
		phone.toMenu();
		phone.continueWith(save);
		phone.talk();
		phone.press(RIGHT, RIGHT, FIRE);
		phone.waitMode(10);
		assertEquals(200, phone.num("responseCode"));
		phone.press(FIRE, SOFT_RIGHT);
		phone.waitMode(4);
		phone.press(RIGHT, RIGHT, FIRE);
		phone.waitMode(10);
		phone.press(FIRE, RIGHT, RIGHT, RIGHT);
		assertEquals(5, phone.num("cursor"));
		phone.press(LEFT, FIRE);
		phone.waitMode(3);
		assertEquals(8, phone.num("pendingEvent"));
		assertEquals(10, ((byte[][]) phone.get("girlTable"))[0][7]);
		// Two deductions of 20 * 7: 6000 - 140 - 140 = 5720.
		assertEquals(6000 - 20 * 7 - 20 * 7, phone.num("statWit"));
		assertEquals(5, phone.num("energy"));
		assertEquals(35, phone.num("money"));
	}
}
