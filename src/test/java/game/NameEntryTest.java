/*
 * Types into the name from the letter grid and checks the 10-letter cap, the backspace key and the
 * right soft key's return to the main menu.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: letters from the 7-column grid, at most 10, backspace, and the right soft key back. */
public class NameEntryTest {

	@Test
	public void lettersBackspaceAndBack() throws Exception {
		Phone phone = new Phone();
		phone.toMenu();
		phone.press(DOWN, FIRE);
		phone.waitMode(25);
		// With 7 columns, two rights and one down reach index 7 + 2 = 9, the letter J.
		phone.press(RIGHT, RIGHT, DOWN, FIRE);
		assertEquals("J", phone.get("playerName"));
		// Ten more presses try for eleven letters; the eleventh is refused at the cap.
		for (int i = 0; i < 10; i++)
			phone.press(FIRE);
		assertEquals("JJJJJJJJJJ", phone.get("playerName"));
		// up from the top row wraps to End; backspace stands left of it
		phone.press(UP, UP);
		assertEquals(27, phone.num("cursor"));
		phone.press(LEFT, FIRE);
		assertEquals("JJJJJJJJJ", phone.get("playerName"));
		phone.press(SOFT_RIGHT);
		phone.waitMode(2);
	}
}
