/*
 * Reads the game's language from the gamelet-Language application property, falling back to "en",
 * and shows a DatingCanvas built with this MIDlet before startApp runs.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	/**
	 * Static and shared; RulesTest sets it directly before building a BitmapFont, which then reads
	 * the matching text section.
	 */
	public static String language = null;

	public GameMidlet()
	{
		// Ensure that the language property is set.
		language = getAppProperty("gamelet-Language");
		if (language == null)
			language = "en";


		Display.getDisplay(this).getCurrent();
		DatingCanvas screen = new DatingCanvas(this);
		Display.getDisplay(this).setCurrent(screen);
	}

	public void startApp()
	{
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean destroy)
	{
		// Reports the destroyed state to the application manager.
		notifyDestroyed();
	}
}// fin classe
