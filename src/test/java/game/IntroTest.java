/*
 * Opens the scripted scene (gameMode 13) from the first menu row and forces its last phase to
 * check that it returns to the menu, then reopens it and skips it with the right soft key.
 */
package game;

import static game.Phone.*;

import org.junit.Test;

/** Job 4: the special indications run their scripted steps back to the main menu; a key skips them. */
public class IntroTest {

	@Test
	public void runsToTheMenuOrIsSkipped() throws Exception {
		Phone phone = new Phone();
		phone.toMenu();
		phone.press(FIRE);
		phone.waitMode(13);
		// The script must be running before its step and timer are overwritten.
		Phone.waitFor("the script to run", () -> phone.num("sceneTimer") > 5);
		// the last phase of the fourth step ends the script
		phone.set("sceneStep", (short) 3);
		phone.set("sceneTimer", 715);
		phone.waitMode(2);
		phone.press(FIRE);
		phone.waitMode(13);
		phone.press(SOFT_RIGHT);
		phone.waitMode(2);
	}
}
