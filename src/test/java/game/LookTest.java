/*
 * Reaches the look screen (gameMode 26) through name entry and the gender choice. Fire on an
 * unpaid avatar opens the SMS prompt (mode 27, smsMode 3), and star cancels it without changing
 * head, hair or extraAvatars. The right soft key goes back to name entry (25) and the left goes on
 * to points (7) with gender 1.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: the look switches gender and asks for the unpaid avatars; the soft keys go on or back. */
public class LookTest {

	@Test
	public void genderAvatarPromptAndSoftKeys() throws Exception {
		Phone phone = new Phone();
		phone.toMenu();
		phone.press(DOWN, FIRE, FIRE, LEFT, FIRE);
		phone.waitMode(26);
		int head = phone.num("headIndex"), hair = phone.num("hairIndex");
		phone.press(FIRE);
		assertEquals(27, phone.num("gameMode"));
		assertEquals(3, phone.num("smsMode"));
		phone.press(STAR);
		phone.waitMode(26);
		assertEquals(0, phone.num("extraAvatars"));
		assertEquals(head, phone.num("headIndex"));
		assertEquals(hair, phone.num("hairIndex"));
		phone.press(SOFT_RIGHT);
		phone.waitMode(25);
		// The first FIRE in name entry typed A; going back clears it.
		assertEquals("", phone.get("playerName"));
		phone.press(LEFT, FIRE, DOWN);
		assertEquals(27, phone.num("gameMode"));
		phone.press(POUND);
		phone.waitMode(26);
		phone.press(SOFT_LEFT);
		phone.waitMode(7);
		assertEquals(1, phone.num("genderChoice"));
	}
}
