/*
 * Calls the canvas's private rules directly on one running game: opening hours and prices, the
 * refusal events of validateChoice, the caps of clampStats, the saveRecord and loadRecord byte
 * layout, the answer bands of pickResponse, the preference weights of recomputeScores,
 * BitmapFont's language sections and SpriteSheet's frame grid. Each test sets the fields it
 * depends on, since the Phone and its state carry over between tests.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, called on the running game's own canvas. */
public class RulesTest {

	/**
	 * One game shared by all tests, so fields one test changes stay changed for the next.
	 */
	static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = new Phone();
		// Fills girlTable, which the later rules read.
		phone.call("initGirls");
	}

	boolean open(int option, int slot) throws Exception {
		phone.set("timeSlot", (short) slot);
		return (Boolean) phone.call("isInTimeWindow", (byte) option);
	}

	boolean affordable(int option, int money) throws Exception {
		phone.set("money", (short) money);
		return (Boolean) phone.call("isActionAvailable", (byte) option);
	}

	@Test
	public void openingHoursAndPrices() throws Exception {
		// Each triple is option, time slot, expected open; option 20, for one, is open from slot
		// 18 to 43.
		int[][] hours = { { 20, 17, 0 }, { 20, 18, 1 }, { 20, 43, 1 }, { 20, 44, 0 }, { 40, 23, 0 }, { 40, 24, 1 },
				{ 40, 31, 1 }, { 40, 32, 0 }, { 40, 38, 0 }, { 40, 39, 1 }, { 40, 45, 1 }, { 40, 46, 0 },
				{ 50, 24, 0 }, { 50, 28, 1 }, { 81, 25, 0 }, { 81, 26, 1 }, { 70, 47, 1 }, { 10, 3, 1 } };
		for (int[] h : hours)
			assertEquals("option " + h[0] + " at slot " + h[1], h[2] == 1, open(h[0], h[1]));
		// Each triple is option, money, expected affordable; option 20 needs 6 and option 40 needs
		// 11.
		int[][] prices = { { 20, 5, 0 }, { 20, 6, 1 }, { 30, 7, 0 }, { 30, 8, 1 }, { 40, 10, 0 }, { 40, 11, 1 },
				{ 12, 0, 1 } };
		for (int[] p : prices)
			assertEquals("option " + p[0] + " with " + p[1], p[2] == 1, affordable(p[0], p[1]));
	}

	/**
	 * Sets the screen and resources a choice is judged on and returns the event the choice raised.
	 */
	int choose(int stage, int cursor, int slot, int money, int energy, boolean accepted) throws Exception {
		phone.set("stage", (byte) stage);
		phone.set("cursor", (byte) cursor);
		phone.set("timeSlot", (short) slot);
		phone.set("money", (short) money);
		phone.set("energy", (byte) energy);
		assertEquals(accepted, phone.call("validateChoice"));
		return phone.num("pendingEvent");
	}

	@Test
	public void refusalsOverruleEachOther() throws Exception {
		// At slot 17 with 5 money, the closed event 2 wins over the money refusal, with slot 4's
		// sound.
		assertEquals("closed over no money", 2, choose(2, 0, 17, 5, 20, false));
		assertEquals(Player.STARTED, phone.player(4).getState());
		// Event 16 at slot 46 wins even over the closed event; no energy raises 16 as well.
		assertEquals("too late over closed", 16, choose(2, 0, 46, 50, 20, false));
		assertEquals("no energy", 16, choose(2, 0, 20, 50, 0, false));
		assertEquals("no money", 4, choose(2, 0, 20, 5, 20, false));
		// Stage 1, option 0 is accepted at slot 46 with nothing, raising the applied event 8 and
		// slot 5's sound.
		assertEquals("sleeping is never too late", 8, choose(1, 0, 46, 0, 0, true));
		assertEquals(Player.STARTED, phone.player(5).getState());
		assertEquals("eating needs no energy", 8, choose(1, 1, 20, 0, 0, true));
		assertEquals("the school opens its own screen", 0, choose(5, 0, 20, 0, 20, true));
		// On stage 2 the third option is the last, which returns to the map, stage 0.
		choose(2, 2, 3, 0, 0, true);
		assertEquals("the last option leaves", 0, phone.num("stage"));
	}

	@Test
	public void statsMoneyAndEnergyAreCapped() throws Exception {
		byte[][] table = (byte[][]) phone.get("girlTable");
		phone.set("selectedGirl", (byte) 0);
		// A negative affection of -3 comes out as 110 after clampStats.
		table[0][7] = -3;
		phone.set("statCharm", (short) 12000);
		phone.set("statWit", (short) -5);
		phone.set("money", (short) 17000);
		phone.set("energy", (byte) 50);
		phone.call("clampStats");
		assertEquals(10000, phone.num("statCharm"));
		assertEquals(0, phone.num("statWit"));
		// Caps: stats 0 to 10000, money at most 16300, energy at most 40, with negatives set to 0.
		assertEquals(16300, phone.num("money"));
		assertEquals(40, phone.num("energy"));
		assertEquals(110, table[0][7]);
		phone.set("money", (short) -1);
		phone.set("energy", (byte) -1);
		phone.call("clampStats");
		assertEquals(0, phone.num("money"));
		assertEquals(0, phone.num("energy"));
	}

	@Test
	public void saveRecordRoundTrips() throws Exception {
		for (String stat : new String[] { "statCharm", "statWit", "statKind", "statHumor", "statWarmth", "statSincerity" })
			phone.set(stat, (short) 10000);
		phone.set("money", (short) 16300);
		phone.set("playerName", "ABCDEFGHIJ");
		phone.set("dayCount", (byte) 30);
		phone.set("timeSlot", (short) 47);
		phone.set("musicVolume", 70);
		phone.set("selectedGirl", (byte) 11);
		phone.call("saveRecord");
		byte[] r = Phone.stored();
		// 10000 stored as 78 and 16 in stats 0 and 5.
		assertArrayEquals(new byte[] { 78, 16, 78, 16 }, new byte[] { r[3], r[4], r[13], r[14] });
		// Money 16300 = 127 * 128 + 44, then slot 47, byte 19 as 0, and day 30.
		assertArrayEquals(new byte[] { 127, 44, 47, 0, 30 }, new byte[] { r[16], r[17], r[18], r[19], r[20] });
		// Girl 11 at 133, volume 70 stored as 7 at 134, and name letters A and J as 0 and 9 at 140
		// and 149.
		assertArrayEquals(new byte[] { 11, 7, 0, 9 }, new byte[] { r[133], r[134], r[140], r[149] });
		byte[][] table = (byte[][]) phone.get("girlTable");
		phone.set("statSincerity", (short) 0);
		phone.set("money", (short) 0);
		phone.set("playerName", "");
		phone.set("dayCount", (byte) 0);
		phone.set("musicVolume", 40);
		// Cleared so the equality below shows loadRecord rebuilds the table.
		phone.set("girlTable", null);
		assertEquals(true, phone.call("loadRecord"));
		assertEquals(10000, phone.num("statSincerity"));
		assertEquals(16300, phone.num("money"));
		assertEquals("ABCDEFGHIJ", phone.get("playerName"));
		assertEquals(30, phone.num("dayCount"));
		assertEquals(70, phone.num("musicVolume"));
		assertArrayEquals(table, (byte[][]) phone.get("girlTable"));
	}

	int answer(int score, int mode, int arg) throws Exception {
		((int[]) phone.get("girlScores"))[0] = score;
		return (Short) phone.call("pickResponse", (byte) 0, (byte) mode, (byte) arg);
	}

	void between(int low, int high, int answer) {
		// Answers in a band are chosen among its even codes.
		assertEquals(answer + " in " + low + ".." + high, true, answer >= low && answer <= high && answer % 2 == 0);
	}

	@Test
	public void answersFollowTheScoreBands() throws Exception {
		// Mode 4 bands: up to 1500 gives 122 to 132, up to 3500 gives 134 to 144, up to 5000 gives
		// 146 to 154, and higher 156 to 164.
		between(122, 132, answer(1500, 4, 0));
		between(134, 144, answer(1501, 4, 0));
		between(146, 154, answer(3501, 4, 0));
		between(146, 154, answer(5000, 4, 0));
		between(156, 164, answer(5001, 4, 0));
		between(134, 144, answer(3500, 0, 0));
		assertEquals(138, answer(3500, 2, 0));
		assertEquals(142, answer(3501, 2, 0));
		assertEquals(142, answer(5000, 2, 0));
		// In mode 2 the invitation is accepted (200) only above 5000.
		assertEquals(200, answer(5001, 2, 0));
		assertEquals(142, answer(7499, 3, 0));
		// In mode 3 the confession is accepted (201) from 7500.
		assertEquals(201, answer(7500, 3, 0));
		((byte[][]) phone.get("girlTable"))[0][6] = 2;
		assertEquals(138, answer(3500, 1, 2));
		assertEquals(196, answer(3501, 1, 2));
		// A second time, the favourite only answers 198.
		assertEquals("the favourite works once", 198, answer(3501, 1, 2));
	}

	@Test
	public void scoresWeighThePreferences() throws Exception {
		byte[][] table = (byte[][]) phone.get("girlTable");
		table[0][5] = 7;
		table[0][7] = 120;
		table[1][5] = 0;
		table[1][7] = 0;
		short[] stats = { 3500, 3500, 700, 0, 0, 700 };
		String[] names = { "statCharm", "statWit", "statKind", "statHumor", "statWarmth", "statSincerity" };
		for (int i = 0; i < 6; i++)
			phone.set(names[i], stats[i]);
		phone.call("recomputeScores");
		int[] scores = (int[]) phone.get("girlScores");
		// Girl 0 with every preference bit and affection 120 scores 1400 + 120 + 110 + 2200 =
		// 3830, and her table affection is capped to 110; girl 1 with none and affection 0 scores
		// 1200.
		assertEquals(1400 + 120 + 110 + 110 * 20, scores[0]);
		assertEquals(110, table[0][7]);
		assertEquals(1000 + 100 + 100, scores[1]);
	}

	@Test(timeout = 10000)
	public void textsComeFromTheLanguageSection() {
		GameMidlet.language = "en";
		// The font loads only the section for GameMidlet.language from sections.txt.
		BitmapFont font = new BitmapFont(176, 208, 1, 1, "/sections.txt");
		assertEquals(2, font.count);
		assertEquals("world wide", font.texts[1]);
		// Expected widths count 11 per letter and 6 per space, less 1: world wide gives 9 * 11 + 6
		// - 1 = 104.
		assertEquals(5 * 11 - 1, font.widths[0]);
		assertEquals(9 * 11 + 6 - 1, font.widths[1]);
		GameMidlet.language = "fr";
		font = new BitmapFont(176, 208, 1, 1, "/sections.txt");
		assertEquals("the last section ends with the file", 1, font.count);
		assertEquals("bonjour", font.texts[0]);
		GameMidlet.language = "de";
		// A language without a section yields no texts.
		assertEquals("no section", 0, new BitmapFont(176, 208, 1, 1, "/sections.txt").count);
	}

	@Test
	public void framesAreCutFromTheGrid() {
		// A 4 by 2 grid of 16-pixel tiles, tile f filled with 0x102030 * (f + 1).
		Image tiles = Image.createImage(64, 32);
		Graphics g = tiles.getGraphics();
		for (int f = 0; f < 8; f++) {
			g.setColor(0x102030 * (f + 1));
			g.fillRect(f % 4 * 16, f / 4 * 16, 16, 16);
		}
		SpriteSheet sheet = new SpriteSheet("/gfx/buildings.png", 4, 2, true);
		// The grid replaces the loaded image, so frames are cut from it.
		sheet.image = tiles;
		Image screen = Image.createImage(32, 32);
		int[] pixel = new int[1];
		// Frame 6 drawn at (8, 8) covers 8 to 23, so (20, 20) takes colour 0x102030 * 7 and (4, 4)
		// stays white.
		sheet.drawFrame(screen.getGraphics(), 8, 8, 6);
		screen.getRGB(pixel, 0, 1, 20, 20, 1, 1);
		assertEquals(0x102030 * 7, pixel[0] & 0xFFFFFF);
		screen.getRGB(pixel, 0, 1, 4, 4, 1, 1);
		assertEquals("outside the tile", 0xFFFFFF, pixel[0] & 0xFFFFFF);
		// Frame -1 draws the colour of frame 1, 0x102030 * 2.
		sheet.drawFrame(screen.getGraphics(), 8, 8, -1);
		screen.getRGB(pixel, 0, 1, 20, 20, 1, 1);
		assertEquals(0x102030 * 2, pixel[0] & 0xFFFFFF);
	}
}
