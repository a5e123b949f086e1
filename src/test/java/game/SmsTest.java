/*
 * Continues saved record 0, then answers both SMS prompts with STAR. It checks the money after the
 * first prompt, and the saved bytes after the week prompt, which ends in mode 2.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 18: an SMS sent here is never paid: no money is granted, and next week's prompt saves and quits. */
public class SmsTest {

	@Test
	public void unpaidMoneyAndNextWeek() throws Exception {
		Phone phone = new Phone();
		phone.toMenu();
		phone.continueWith(Phone.record(0));
		phone.waitMode(3);
		phone.press(POUND);
		// POUND opens the first prompt, read as smsMode 1.
		assertEquals(1, phone.num("smsMode"));
		phone.press(STAR);
		phone.waitMode(3);
		assertEquals(50, phone.num("money"));
		phone.set("dayCount", (byte) 5); // day 20
		phone.waitMode(27);
		// With dayCount at 5 the week prompt appears by itself, as smsMode 2 in mode 27.
		assertEquals(2, phone.num("smsMode"));
		phone.press(STAR);
		phone.waitMode(2);
		// Byte 20 of the stored record equals the dayCount of 5 set above, so the prompt saved
		// before quitting.
		assertEquals(5, Phone.stored()[20]);
	}
}
