/*
 * Buys a gift from a new game and checks stage, money and gift count. It then forces the money
 * down and checks that a second purchase is refused on the shop screen. Each wait on a mode number
 * lets the checks read the screen that the keys reached.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: the gift shop sells four gifts when the money is there, then returns to the place. */
public class ShopTest {

	@Test
	public void buyThenRefuseWithoutMoney() throws Exception {
		Phone phone = new Phone();
		phone.newGame();
		phone.press(DOWN, DOWN, FIRE, RIGHT, FIRE);
		phone.waitMode(8);
		phone.press(LEFT, FIRE);
		phone.waitMode(3);
		assertEquals(6, phone.num("stage"));
		assertEquals(45, phone.num("money"));
		// Gift slot 3 holds exactly one after the purchase.
		assertEquals(1, ((byte[]) phone.get("giftsHeld"))[3]);
		// Money is forced to 9 so that the next gift cannot be paid.
		phone.set("money", (short) 9);
		phone.press(RIGHT, FIRE);
		phone.waitMode(8);
		phone.press(FIRE);
		// The refused buy leaves the game in mode 8 with the money unchanged at 9.
		assertEquals(8, phone.num("gameMode"));
		assertEquals(9, phone.num("money"));
		phone.press(SOFT_RIGHT);
		phone.waitMode(3);
	}
}
