/*
 * Plays both endings. A confession accepted at stats of 10000 (response 201, mode 5) starts slot
 * 2's sound, then lands on the main menu's about page (menuState 3) with the save deleted and slot
 * 0 playing at the saved volume. A save on day 31 goes straight to the month-end ending (cursor
 * 10) on slot 3 and ends the same way.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 16: an accepted confession and the month's end play their endings, delete the save, show about. */
public class EndingsTest {

	@Test
	public void romanceThenMonthEnd() throws Exception {
		Phone phone = new Phone();
		byte[] save = Phone.record(10000);
		phone.toMenu();
		phone.continueWith(save);
		phone.talk();
		phone.press(LEFT, FIRE);
		phone.waitMode(5);
		assertEquals(201, phone.num("responseCode"));
		phone.press(FIRE);
		assertEquals(Player.STARTED, phone.player(2).getState());
		phone.press(FIRE);
		phone.waitMode(2);
		assertEquals(3, phone.num("menuState"));
		// listRecordStores returns null when no record store exists, so this proves the save was
		// deleted.
		assertNull(RecordStore.listRecordStores());
		assertEquals(Player.STARTED, phone.player(0).getState());
		// 40 comes from save byte 134 = 4, the music-on-at-40 setting laid down by Phone.record.
		assertEquals(40, phone.level(0));

		save = Phone.record(0);
		save[20] = 31;
		phone.press(FIRE);
		phone.continueWith(save);
		phone.waitMode(5);
		assertEquals(10, phone.num("cursor"));
		assertEquals(Player.STARTED, phone.player(3).getState());
		phone.press(FIRE);
		phone.waitMode(2);
		assertEquals(3, phone.num("menuState"));
		assertNull(RecordStore.listRecordStores());
	}
}
