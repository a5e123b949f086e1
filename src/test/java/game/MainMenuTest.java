/*
 * Walks the seven-row main menu, its wrapping cursor, the two help pages and the about page, which
 * the right soft key leaves.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: the main menu's seven rows wrap; help has two pages; the right soft key leaves a sub-page. */
public class MainMenuTest {

	@Test
	public void rowsWrapAndSubPagesOpenAndClose() throws Exception {
		Phone phone = new Phone();
		phone.toMenu();
		phone.press(UP);
		// Up from row 0 wraps to row 6.
		assertEquals(6, phone.num("cursor"));
		phone.press(DOWN, DOWN, DOWN, DOWN, DOWN);
		// 6 + 5 = 11, which wraps modulo 7 to row 4.
		assertEquals(4, phone.num("cursor"));
		phone.press(FIRE);
		assertEquals(2, phone.num("menuState"));
		phone.press(FIRE);
		assertEquals(1, phone.num("cursor"));
		phone.press(FIRE);
		assertEquals(0, phone.num("menuState"));
		phone.press(UP, UP, FIRE);
		assertEquals(3, phone.num("menuState"));
		phone.press(SOFT_RIGHT);
		assertEquals(0, phone.num("menuState"));
		assertEquals(2, phone.num("gameMode"));
	}
}
