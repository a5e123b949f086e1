/*
 * Opens the gift screen (gameMode 9) from the talk, with one gift each of kinds 1 and 2. A row
 * with no gift held leaves the response and affection (girlTable[0][7]) unchanged. The favourite
 * answers 196 and brings affection to 6; the other kind answers 198 and brings it to 8. Both held
 * gifts are used up.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: only gifts held are given; her favourite and the others answer and add affection apart. */
public class GiftTest {

	@Test
	public void favouriteAndOtherGifts() throws Exception {
		Phone phone = new Phone();
		byte[] save = Phone.record(4000);
		save[22] = 1; // one gift of kind 1, her favourite
		save[23] = 1; // and one of kind 2
		phone.toMenu();
		phone.continueWith(save);
		phone.talk();
		phone.press(RIGHT, FIRE);
		phone.waitMode(9);
		int greeting = phone.num("responseCode");
		phone.press(FIRE);
		assertEquals(9, phone.num("gameMode"));
		// An unchanged response shows the first row, whose kind is not held, was refused.
		assertEquals(greeting, phone.num("responseCode"));
		phone.press(RIGHT, FIRE);
		assertEquals(196, phone.num("responseCode"));
		assertEquals(6, ((byte[][]) phone.get("girlTable"))[0][7]);
		phone.press(RIGHT, FIRE, FIRE);
		assertEquals("no gift held, no affection", 6, ((byte[][]) phone.get("girlTable"))[0][7]);
		phone.press(RIGHT, RIGHT, FIRE);
		assertEquals(198, phone.num("responseCode"));
		assertEquals(8, ((byte[][]) phone.get("girlTable"))[0][7]);
		assertEquals(0, ((byte[]) phone.get("giftsHeld"))[1] + ((byte[]) phone.get("giftsHeld"))[2]);
	}
}
