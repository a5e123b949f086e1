/*
 * Picks the main menu's last row and waits for the game loop to end with sprites and sounds
 * released and the MIDlet destroyed.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 19: the main menu's last row ends the game loop, releases sprites and sounds, destroys the MIDlet. */
public class QuitTest {

	@Test
	public void quitReleasesAndDestroys() throws Exception {
		Phone phone = new Phone();
		phone.toMenu();
		phone.press(UP);
		MIDletAccess midlet = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		// Pressed without press(), whose frame wait would time out once the loop stops painting.
		midlet.getDisplayAccess().keyPressed(FIRE);
		// sprites[20] set to null is taken as the sign that sprites were released.
		Phone.waitFor("the game to end", () -> phone.num("gameMode") == 6 && phone.canvas.sprites[20] == null);
		Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() == null);
		assertNull(phone.get("soundPlayer"));
	}
}
