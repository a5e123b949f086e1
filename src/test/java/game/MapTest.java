/*
 * On a new game, moves the map cursor and enters a place to hit the closed-hours event (3) and its
 * expiry, opens the money SMS prompt with pound and cancels it. It then drives the clock by
 * backdating and overwriting fields: one half-hour slot, the roll into the next day and the
 * month's end.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: moving on the map, entering a place, opening hours, the money prompt, the clock and the month. */
public class MapTest {

	@Test
	public void mapClockAndMonth() throws Exception {
		Phone phone = new Phone();
		phone.newGame();
		phone.press(DOWN);
		assertEquals(3, phone.num("cursor"));
		phone.press(DOWN, DOWN);
		assertEquals(0, phone.num("cursor"));
		phone.press(UP);
		assertEquals(5, phone.num("cursor"));
		phone.press(SOFT_RIGHT);
		assertEquals(3, phone.num("pendingEvent"));
		phone.press(FIRE);
		Phone.waitFor("the hours to close", () -> phone.num("pendingEvent") == 0);
		phone.press(FIRE);
		assertEquals(6, phone.num("stage"));
		phone.press(POUND);
		assertEquals(27, phone.num("gameMode"));
		assertEquals(1, phone.num("smsMode"));
		phone.press(POUND);
		phone.waitMode(3);
		// Backdating the day stamp by just over 180000 ms makes the game advance one slot, 18 to
		// 19.
		phone.set("lastDayStamp", System.currentTimeMillis() - 180001);
		Phone.waitFor("half an hour to pass", () -> phone.num("timeSlot") == 19);
		// 48 is one past the last slot, 47, so the clock rolls over to day 1, slot 0.
		phone.set("timeSlot", (short) 48);
		Phone.waitFor("the next day", () -> phone.num("dayCount") == 1 && phone.num("timeSlot") == 0);
		// Day 31 ends the month with the ending screen (mode 5, cursor 10), as in EndingsTest.
		phone.set("dayCount", (byte) 31);
		phone.waitMode(5);
		assertEquals(10, phone.num("cursor"));
	}
}
