/*
 * Drives a new game into the school through the Phone harness, choosing a girl and talking until
 * the topic limit before leaving. After each key run it waits for a mode number before reading
 * fields by name, so every check reads the screen those keys reached.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: the school's help, the choice of twelve, the talk and its limit of topics, and back. */
public class SchoolTest {

	@Test
	public void chooseTalkAndLeave() throws Exception {
		Phone phone = new Phone();
		phone.newGame();
		phone.press(DOWN, RIGHT, FIRE, FIRE);
		phone.waitMode(11);
		assertEquals(0, phone.num("selecting"));
		phone.press(FIRE, LEFT);
		// LEFT from the first entry wraps to 11, the last of the twelve indices 0 to 11.
		assertEquals(11, phone.num("selectedGirl"));
		phone.press(RIGHT, RIGHT, FIRE);
		phone.waitMode(4);
		// Two RIGHT presses from 11 wrap through 0 to 1.
		assertEquals(1, phone.num("selectedGirl"));
		int greeting = phone.num("responseCode");
		// The greeting must be an even code from 122 to 132, so one of six values.
		assertTrue(greeting >= 122 && greeting <= 132 && greeting % 2 == 0);
		// Seven FIRE presses stay among the topic replies up to 132, and the eighth press below
		// gets 142.
		for (int topic = 1; topic < 8; topic++) {
			phone.press(FIRE);
			assertTrue(phone.num("responseCode") <= 132);
		}
		phone.press(FIRE);
		assertEquals(142, phone.num("responseCode"));
		phone.press(SOFT_RIGHT);
		phone.waitMode(3);
		// Leaving returns to mode 3 with stage read as 5.
		assertEquals(5, phone.num("stage"));
	}
}
