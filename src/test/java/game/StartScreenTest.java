/*
 * Presses fire on the start screen and checks the loaded French text table. It then moves the
 * music question's cursor, answers it, and follows the transition that comes after.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: fire loads the French texts, the music question follows, then the intro transition. */
public class StartScreenTest {

	@Test
	public void fireLoadsTheTextsAndAsksForMusic() throws Exception {
		Phone phone = new Phone();
		phone.press(FIRE);
		phone.waitMode(20);
		BitmapFont font = (BitmapFont) phone.get("textRenderer");
		assertEquals("fr", BitmapFont.language);
		// 278 texts are loaded, with index 217 and the empty index 12 checked as samples.
		assertEquals(278, font.count);
		assertEquals("Musique", font.texts[217]);
		assertEquals("an empty line is an empty text", "", font.texts[12]);
		phone.press(DOWN);
		// DOWN moves the cursor from 0 to 1.
		assertEquals(1, phone.num("cursor"));
		phone.press(FIRE);
		phone.waitMode(14);
		// Choosing cursor 1 sets musicOn to 0, so the second entry is the off answer.
		assertEquals(0, phone.num("musicOn"));
		phone.press(SOFT_RIGHT);
		// SOFT_RIGHT then leads on to mode 2.
		phone.waitMode(2);
	}
}
