/*
 * Deals the 20 points by hand up to each trait's cap of 10, checks fire is refused for that split,
 * then takes the right soft key's random deal and starts. The assertions cover the derived stats,
 * the twelve girls, the starting money, energy and clock, and a day count reset from a leftover 3.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: 20 points over three traits of 0 to 10; fire starts the game only when they are dealt. */
public class PointsTest {

	@Test
	public void pointsLimitsRandomDealAndStart() throws Exception {
		Phone phone = new Phone();
		phone.toMenu();
		phone.set("dayCount", (byte) 3); // left from an earlier game
		phone.press(DOWN, FIRE, FIRE, LEFT, FIRE, SOFT_LEFT);
		phone.waitMode(7);
		for (int i = 0; i < 11; i++)
			phone.press(RIGHT);
		// Eleven rights stop at 10.
		assertEquals(10, phone.num("witPoints"));
		phone.press(DOWN);
		for (int i = 0; i < 11; i++)
			phone.press(RIGHT);
		assertEquals(10, phone.num("kindPoints"));
		assertEquals(0, phone.num("pointsLeft"));
		phone.press(DOWN, RIGHT);
		// Charm stays 0 because 10 + 10 used all 20 points.
		assertEquals(0, phone.num("charmPoints"));
		phone.press(FIRE);
		// Fire is refused for this split, so the screen stays on points.
		assertEquals(7, phone.num("gameMode"));
		phone.press(SOFT_RIGHT);
		int wit = phone.num("witPoints"), kind = phone.num("kindPoints"), charm = phone.num("charmPoints");
		assertEquals(20, wit + kind + charm);
		// The random deal always leaves charm between 2 and 10 and the other two at least 1.
		assertTrue(wit >= 1 && kind >= 1 && charm >= 2 && charm <= 10);
		phone.press(FIRE);
		phone.waitMode(3);
		// (wit - 1) * 200 floored at 0: a wit of 7 gives statCharm 1200.
		assertEquals(Math.max(0, (wit - 1) * 200), phone.num("statCharm"));
		// A kind of 3 or less gives statWarmth 0.
		assertEquals(Math.max(0, (kind - 3) * 200), phone.num("statWarmth"));
		assertEquals(12, ((byte[][]) phone.get("girlTable")).length);
		assertEquals(50, phone.num("money"));
		assertEquals(20, phone.num("energy"));
		assertEquals(0, phone.num("dayCount"));
		assertEquals(18, phone.num("timeSlot"));
	}
}
