/*
 * Runs a whole phone dating game on one canvas. The constructor starts a thread that repaints at
 * about 25 frames per second. On each paint, the handler for the current gameMode first reads and
 * consumes the key flags set by keyPressed and keyReleased, then that mode's screen is drawn. The
 * modes lead from loading and language choice through the menus, name, avatar and point set-up to
 * the town map. On the map, options coded as stage times ten plus cursor pass through
 * validateChoice and applyAction to change the player's stats, money, energy and clock, while
 * talks and dates compare those stats with a randomly built table of twelve characters through
 * recomputeScores and pickResponse. Progress is saved to and loaded from one 150-byte record, and
 * some screens switch to a text-message purchase prompt.
 */
package game;

import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Main game canvas: runs the game loop, handles the keys and draws every screen.
 */
class DatingCanvas extends GameCanvas implements Runnable {

	/**
	 * Number of options of each place; the last option leaves the place
	 */
	private static final byte[] STAGE_OPTIONS = new byte[] { 8, 4, 3, 3, 3, 3, 3, 4, 4 };

	/**
	 * Index in keyState of the left soft key
	 */
	static final byte KEY_SOFT_LEFT = 0;
	/**
	 * Index in keyState of the right soft key
	 */
	static final byte KEY_SOFT_RIGHT = 1;
	/**
	 * Index in keyState of the up direction key
	 */
	static final byte KEY_UP = 2;
	/**
	 * Index in keyState of the down direction key
	 */
	static final byte KEY_DOWN = 3;
	/**
	 * Index in keyState of the left direction key
	 */
	static final byte KEY_LEFT = 4;
	/**
	 * Index in keyState of the right direction key
	 */
	static final byte KEY_RIGHT = 5;
	/**
	 * Index in keyState of the 0 key on a numeric keyboard
	 */
	static final byte KEY_NUM0 = 6;
	/**
	 * Index in keyState of the 1 key on a numeric keyboard
	 */
	static final byte KEY_NUM1 = 7;
	/**
	 * Index in keyState of the 2 key on a numeric keyboard
	 */
	static final byte KEY_NUM2 = 8;
	/**
	 * Index in keyState of the 3 key on a numeric keyboard
	 */
	static final byte KEY_NUM3 = 9;
	/**
	 * Index in keyState of the 4 key on a numeric keyboard
	 */
	static final byte KEY_NUM4 = 10;
	/**
	 * Index in keyState of the 5 key on a numeric keyboard
	 */
	static final byte KEY_NUM5 = 11;
	/**
	 * Index in keyState of the 6 key on a numeric keyboard
	 */
	static final byte KEY_NUM6 = 12;
	/**
	 * Index in keyState of the 7 key on a numeric keyboard
	 */
	static final byte KEY_NUM7 = 13;
	/**
	 * Index in keyState of the 8 key on a numeric keyboard
	 */
	static final byte KEY_NUM8 = 14;
	/**
	 * Index in keyState of the 9 key on a numeric keyboard
	 */
	static final byte KEY_NUM9 = 15;
	/**
	 * Index in keyState of the '*' key
	 */
	static final byte KEY_STAR = 16;
	/**
	 * Index in keyState of the '#' key
	 */
	static final byte KEY_POUND = 17;
	/**
	 * Index in keyState of the fire (select) key
	 */
	static final byte KEY_FIRE = 18;

	public static final boolean DISABLED = false;
	public static final boolean ENABLED = true;

	/**
	 * Counts the number of painted frames
	 */
	public int frameCounter;
	/**
	 * Counts the loops of the game thread. Used mainly for blinking animations
	 */
	int frameTick;
	/**
	 * Counts down in drawOverlay only while waitingInput is false. On the main menu it is set to
	 * 30 after a failed load and drops by one per frame, which shows the no-save notice.
	 */
	private byte messageTimer; //used for the text pauses
	/**
	 * It is 0 before the greeting and set to 1 by it. Each chat answer then raises it, and once it
	 * passes 8 the answer becomes text 142.
	 */
	private byte choiceCounter; //used to count the number of turns in a dating scene
	/**
	 * 0 is the town map and 1 to 8 are the places entered from building cursor 0 to 7. It indexes
	 * STAGE_OPTIONS and is the tens digit of every option code.
	 */
	private byte stage;
	/**
	 * Selection index shared by every mode, each with its own range: 0..7 on the map, 0..27 in
	 * name entry, 1..7 on the date screen. Mode 1 uses it as the loading step and mode 5 as the
	 * ending page.
	 */
	private byte cursor;
	/**
	 * Row 0 to 4 of the home menu opened by the back key at stage 1.
	 */
	private byte profileCursor;
	private byte musicTrack; //track currently playing
	/**
	 * witPoints, kindPoints and charmPoints are the set-up points, each 0..10 with 20 in total.
	 * Every formula in applyAction, handleDateInput and pickSpecialty scales with them.
	 */
	private byte witPoints;
	private byte kindPoints;
	private byte charmPoints;
	/**
	 * Row of girlTable in use, 0 to 11. The talk, gift and date code and clampStats read and write
	 * column 7 of this row.
	 */
	private byte selectedGirl;
	/**
	 * Shared with drawTransition, which uses it as a scroll offset and as the height of the black
	 * bands. That is why handleIntroInput zeroes it when leaving the title.
	 */
	private int bounceOffset; //offset for the bouncing animation
	/**
	 * Either +1 or -1. Menus flip it when the absolute offset passes 2, so the selected line moves
	 * between -3 and +3 pixels.
	 */
	private byte bounceStep;
	/**
	 * Raised by one each frame in handleIntroInput. The intro and title scenes change page every
	 * 80 frames, which is about 3.2 seconds at 25 frames per second.
	 */
	private int sceneTimer; //how many frames in the scene
	/**
	 * Chapter of the intro story or title sequence. It advances when sceneTimer runs past the last
	 * page of a chapter, and sceneTimer then restarts at 0.
	 */
	private short sceneStep;
	/**
	 * paint sleeps until 40 ms after this stamp.
	 */
	private long frameStart;//timestamp at the beginning of each new loop
	/**
	 * Page of the main menu: 0 is the list, 1 the sound and language options, 2 two text pages,
	 * and 3 three pairs of text.
	 */
	private byte menuState;
	/**
	 * Selects what paint handles and draws: 1 loading, 2 menu, 3 map, 4 talk, 5 ending, 7 points,
	 * 8 shop, 9 gifts, 10 date actions, 11 partner list, 12 language, 13 intro, 14 title, 20 music
	 * choice, 25 name, 26 avatar, 27 purchase prompt. The value 6 ends the run loop.
	 */
	private byte gameMode;
	/**
	 * Created at loading step 2, so it must not be used before mode 1 has passed that step. Slots
	 * 0 to 5 are then loaded from main.mid, dialog.mid, romance.mid, triste.mid, buzzer.wav and
	 * fx.wav.
	 */
	private SoundManager soundPlayer = null;
	private Random random;
	/**
	 * handleDayInput adds one half hour each time more than 180000 ms have passed since this
	 * stamp. It is reset on entering the map, so time spent in the menus does not count.
	 */
	private long lastDayStamp; //used to increment the time
	byte selecting; //0 while the help text is shown, 1 while a girl is picked
	/**
	 * Values are 1 home menu, 2 closed, 3 opening hours, 4 no money, 8 stat changes and 16 too
	 * late or too tired. drawOverlay draws them on top of the map.
	 */
	private byte pendingEvent; //what overlay is shown (0 by default)
	/**
	 * Percent from 0 to 100 in steps of 10. It is saved as volume/10, so a volume of 0 is loaded
	 * back as music off.
	 */
	private int musicVolume;
	/**
	 * Normally 0..47: 18 is 09:00 and 37 is 18:30. It can pass 47 between frames, and drawClock
	 * then folds it back and counts a day.
	 */
	private short timeSlot; //half hours of the current day
	/**
	 * Days since the start, where 0 shows day 15 of the first month. paint switches to the ending
	 * once it reaches 31.
	 */
	private byte dayCount;
	/**
	 * Thirty-six slots filled by the loading steps of paint. For example, 19 holds the arrows, 22
	 * the action icons and 25 the hearts. Slots 2 to 5 and 6 to 9 are the two sets of body parts.
	 */
	public SpriteSheet[] sprites;
	/**
	 * genderChoice 0 draws the avatar from sprite set 2..5 and any other value from set 6..9. The
	 * four indexes below are frames within that set.
	 */
	int genderChoice;
	int clothesIndex;
	int headIndex;
	int eyesIndex;
	int hairIndex;
	/**
	 * 0 is the home menu list, 1 the stats panel and 2 the card browser.
	 */
	private byte profileState;
	/**
	 * True while an overlay waits for a key. handleDayInput then serves only the overlay, and
	 * drawOverlay stops counting messageTimer down.
	 */
	private boolean waitingInput;

	/**
	 * False means the background track must be restarted. Handlers that find musicOn true and this
	 * false start track 0 and set it true.
	 */
	private boolean musicLoaded;
	/**
	 * clampStats keeps it within 0..16300, so saveRecord can split it into two parts of seven
	 * bits.
	 */
	private short money;
	/**
	 * The six stats are kept within 0..10000. Bars show stat/100 as a percentage.
	 */
	private short statCharm;
	private short statWit;
	private short statKind;
	private short statHumor;
	private short statWarmth;
	private short statSincerity;
	/**
	 * Within 0..40 after clampStats. Options 10, 11, 40 and 81 stay allowed at 0 energy.
	 */
	private byte energy;
	//the table describing each girl of the game
	private byte[][] girlTable;
	/**
	 * Score of each girlTable row, from recomputeScores. pickResponse compares it with 1500, 3500,
	 * 5000 and 7500.
	 */
	private int[] girlScores;
	/**
	 * Text id of the current answer. Most answers take two lines, id and id+1. Id 200 opens the
	 * date actions and id 201 opens the ending.
	 */
	private short responseCode;
	/**
	 * Thirty-six names. Entries 0 to 17 serve group 0 rows and entries 18 to 35 serve group 1
	 * rows, picked by column 4 of girlTable.
	 */
	private static final String[] GIRL_NAMES = new String[] { " \u5b89\u59ae\u7d22\u83f2\u5a05 ", " \u51ef\u745f\u7433 ",
			" \u666e\u91cc\u897f\u62c9 ", " \u65af\u6c40\u5a1c", " \u5b89\u5409\u8389\u5a1c ", " \u52b3\u62c9 ",
			" \u51ef\u7433\u5a1c", " \u52a0\u5e03\u91cc\u57c3\u5c14 ", " \u739b\u4e3d\u4e9a ", " \u59ae\u5a1c ", " \u53f2\u9edb\u62c9 ",
			" \u5854\u8482\u963f\u5a1c ", " \u6851\u8fea ", " \u57c3\u6d1b\u8482", " \u7f57\u6bd4 ", " \u745e\u742a\u513f ",
			" \u9732\u5a1c ", " \u739b\u8482\u5c14\u8fbe ", " \u9ea6\u53ef ", " \u4f5b\u70c8\u5fb7 ", " \u73cd ",
			" \u67e5\u5a01\u5c14 ", " \u9ea6\u514b\u5c14", " \u5a01\u5ec9 ", " \u5b89\u4e1c ", " \u4f50\u5b89\u5c3c",
			" \u5927\u536b ", " \u6731\u5229\u5b89 ", " \u6d77\u6069", " \u7f57\u4f2f\u6258", " \u6258\u7c73 ", " \u4fdd\u7f57 ",
			" \u53f2\u8482\u82ac", " \u67e5\u5c14\u65af ", " \u7ef4\u68ee\u4f50", " \u7231\u4f26 " };

	//the pressed keys: 1 pressed, -1 released
	private byte[] keyState = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	//the points still to assign to the player at the start
	private byte pointsLeft;
	//player's name
	String playerName;
	/**
	 * Values from before the last action. applyAction and handleDateInput set them, and
	 * drawStatDiff compares them with the current fields.
	 */
	private short prevCharm;
	private short prevWit;
	private short prevWarmth;
	private short prevHumor;
	private short prevKind;
	private short prevMoney;
	private short prevSincerity;
	private short prevEnergy;
	private short prevAffection;
	//true once more avatars were bought
	private boolean extraAvatars;
	//reference to the MIDlet
	GameMidlet midlet;
	//number of gifts bought of each kind
	private byte[] giftsHeld = new byte[] { 0, 0, 0, 0 };
	/**
	 * Created when a language is confirmed in mode 12. Every text on screen is looked up in it by
	 * id.
	 */
	BitmapFont textRenderer = null;
	/**
	 * Guards paint against re-entry. It stays set for the whole body and is cleared only after the
	 * frame sleep.
	 */
	private boolean painting;
	//the current SMS prompt: 0 none, 1 money, 2 next week, 3 more avatars
	public byte smsMode;
	/**
	 * Toggled from the home menu and from the options page. Handlers start track 0 only while it
	 * is true.
	 */
	public boolean musicOn;

	/**
	 * Sets every field to its start value, loads any saved game through initGame, and only then
	 * starts the thread. Pictures and sounds are not loaded here; mode 1 of paint loads them one
	 * step per frame.
	 */
	public DatingCanvas(GameMidlet midlet) {
		super(false);
		playerName = "";
		musicOn = true;
		musicLoaded = false;
		musicVolume = 40;
		musicTrack = 0;
		frameStart = 0L;
		sceneStep = 0;
		sceneTimer = 0;
		lastDayStamp = 0L;
		painting = false;
		random = null;
		waitingInput = false;
		pendingEvent = 0;
		messageTimer = 0;
		profileState = 0;
		profileCursor = 0;
		bounceOffset = 0;
		bounceStep = 1;
		choiceCounter = 0;
		responseCode = 0;
		selectedGirl = 0;
		gameMode = 0;
		menuState = 0;
		stage = 0;
		cursor = 0;
		witPoints = 0;
		kindPoints = 0;
		charmPoints = 0;
		pointsLeft = 20;
		statCharm = 0;
		statWit = 0;
		statKind = 0;
		statHumor = 0;
		statWarmth = 0;
		statSincerity = 0;
		prevCharm = 0;
		prevWit = 0;
		prevHumor = 0;
		prevKind = 0;
		prevSincerity = 0;
		prevWarmth = 0;
		prevEnergy = 0;
		prevMoney = 0;
		prevAffection = 0;
		energy = 0;
		money = 0;
		girlTable = null;
		girlScores = null;
		timeSlot = 0;
		dayCount = 0;
		extraAvatars = false;

		// Every draw call below assumes a 176 by 208 area.
		setFullScreenMode(true);
		this.midlet = midlet;
		initGame();

		// The loop runs on its own thread. Each pass calls repaint and serviceRepaints, so all
		// game logic runs inside paint.
		new Thread(this).start();
	}

	public int abs(int a) {
		return a < 0 ? -a : a;
	}

	/**
	 * Checks the option at the current place before applyAction runs, chooses the overlay and
	 * sound, and returns whether handleDayInput should apply the option.
	 */
	private boolean validateChoice() {

		// Option code: stage 3 with cursor 1 gives 31.
		byte option = (byte) (stage * 10 + cursor);
		pendingEvent = 0;
		//the last option leaves the place
		if (option == (byte) (stage * 10 + STAGE_OPTIONS[stage] - 1)) {
			cursor = 0;
			stage = 0;
			return true;
		}
		// From here the option waits for a key. The overlay chosen below stays until
		// handleDayInput sees a key and clears this flag.
		waitingInput = true;
		// Later checks overwrite earlier ones. Too late or too tired (16) therefore wins over
		// closed (2), which wins over no money (4).
		if (!isActionAvailable(option))
			pendingEvent = 4;
		if (!isInTimeWindow(option))
			pendingEvent = 2;
		// From slot 46 (23:00), only option 10 remains.
		if (timeSlot >= 46 && option != 10)
			pendingEvent = 16;
		// Options 10, 11, 40 and 81 add energy in applyAction for any points, so they stay allowed
		// at zero energy.
		if (energy <= 0 && option != 10 && option != 11 && option != 81 && option != 40)
			pendingEvent = 16;
		if (pendingEvent == 0) {
			// Options 50 and 61 switch to the partner list and the shop inside applyAction. They
			// show no change overlay and clear waitingInput at once.
			if (option != 50 && option != 61) {
				//apply the action and show the changes
				pendingEvent = 8;
				messageTimer = 1;
				soundPlayer.stop(musicTrack);
				soundPlayer.setVolume(5, musicVolume - 8);
				soundPlayer.play(5, true);
				musicLoaded = false;
				return true;
			}
			waitingInput = false;
			return true;
		}
		//no money, closed or no energy
		soundPlayer.stop(musicTrack);
		soundPlayer.setVolume(4, musicVolume - 4);
		soundPlayer.play(4, true);
		musicLoaded = false;
		messageTimer = 1;
		return false;
	}

	/**
	 * Re-rolls one girl of the group of six starting at the given index when she
	 * looks like or is named like another one.
	 */
	private boolean ensureUniqueEntries(int first) {
		// Returns false after the first change, so the caller's while loop scans again from the
		// start. It returns true only after a full pass over every pair finds no clash. A face
		// clash is tested before a name clash, and the row compared against (other) is the one
		// re-rolled.
		for (int girl = first; girl < first + 6; girl++) {
			byte head = girlTable[girl][1];
			byte hair = girlTable[girl][2];
			byte eyes = girlTable[girl][3];
			byte name = girlTable[girl][4];
			for (int other = first; other < first + 6; other++) {
				if (other == girl)
					continue;
				if (head == girlTable[other][1] && hair == girlTable[other][2]
						&& eyes == girlTable[other][3]) {
					girlTable[other][1] = (byte) randomInt(3);
					girlTable[other][2] = (byte) randomInt(5);
					girlTable[other][3] = (byte) randomInt(3);
					return false;
				}
				if (name == girlTable[other][4]) {
					girlTable[other][4] = (byte) randomInt(18);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Pulls every value back into the range that saving and drawing rely on, then refreshes all
	 * scores. applyAction and handleDateInput call it after each change.
	 */
	private void clampStats() {
		if (statCharm < 0) {
			statCharm = 0;
		}
		if (statWit < 0) {
			statWit = 0;
		}
		if (statKind < 0) {
			statKind = 0;
		}
		if (statHumor < 0) {
			statHumor = 0;
		}
		if (statWarmth < 0) {
			statWarmth = 0;
		}
		if (statSincerity < 0) {
			statSincerity = 0;
		}
		if (energy < 0) {
			energy = 0;
		}
		if (money < 0) {
			money = 0;
		}
		if (statCharm > 10000) {
			statCharm = 10000;
		}
		if (statWit > 10000) {
			statWit = 10000;
		}
		if (statKind > 10000) {
			statKind = 10000;
		}
		if (statHumor > 10000) {
			statHumor = 10000;
		}
		if (statSincerity > 10000) {
			statSincerity = 10000;
		}
		if (statWarmth > 10000) {
			statWarmth = 10000;
		}
		if (money > 16300) {
			money = 16300;
		}
		if (energy > 40) {
			energy = 40;
		}
		// Affection is a byte, so adding 10 past 127 wraps to a negative value: 120 + 10 gives
		// -126. That case and values above 125 become 125, and recomputeScores then lowers
		// anything above 110 to 110.
		if (girlTable[selectedGirl][7] > 125 || girlTable[selectedGirl][7] < 0) {
			girlTable[selectedGirl][7] = 125;
		}
		// Scores must be computed from the clamped values, so this call comes last.
		recomputeScores();
	}

	/**
	 * Builds the twelve rows for a new game. Column 0 is the group (rows 0-5 get 0, rows 6-11 get
	 * 1). Columns 1, 2, 3 and 8 are the head, hair, eyes and clothes frames, and column 4 is the
	 * name index 0..17. Column 5 holds the trait bits read by recomputeScores, column 6 the prized
	 * gift kind 0..3, and column 7 the affection, starting at 0.
	 */
	private void initGirls() {
		// 0 gives row 0 a fixed look; 1 to 3 give row 6 one of three fixed looks.
		byte special = (byte) randomInt(4);
		girlTable = new byte[12][9];
		for (byte i = 0; i < 12; i++) {
			girlTable[i][0] = (byte) (i / 6);
			girlTable[i][1] = (byte) randomInt(3);
			girlTable[i][2] = (byte) randomInt(5);
			girlTable[i][3] = (byte) randomInt(3);
			girlTable[i][4] = (byte) randomInt(18);
			girlTable[i][8] = (byte) randomInt(3);
			// pickSpecialty reads the assigned points, so they must already be set when initGirls
			// runs.
			girlTable[i][5] = pickSpecialty(i);
			girlTable[i][6] = (byte) randomInt(4);
			girlTable[i][7] = 0;
		}

		if (special == 0) {
			girlTable[0][1] = 2;
			girlTable[0][2] = 2;
			girlTable[0][3] = 0;
			girlTable[0][4] = 0;
			girlTable[0][8] = 0;
		}
		if (special == 1) {
			girlTable[6][1] = 0;
			girlTable[6][2] = 2;
			girlTable[6][3] = 1;
			girlTable[6][4] = 2;
			girlTable[6][8] = 0;
		}
		if (special == 2) {
			girlTable[6][1] = 2;
			girlTable[6][2] = 4;
			girlTable[6][3] = 0;
			girlTable[6][4] = 1;
			girlTable[6][8] = 2;
		}
		if (special == 3) {
			girlTable[6][1] = 2;
			girlTable[6][2] = 5;
			girlTable[6][3] = 1;
			girlTable[6][4] = 0;
			girlTable[6][8] = 1;
		}

		// Repeats until neither group of six (rows 0-5, then rows 6-11) has a shared face or a
		// shared name.
		while (!ensureUniqueEntries(0))
			;
		while (!ensureUniqueEntries(6))
			;

		girlScores = new int[12];

		// Starting money and energy of a new game; loadRecord sets its own values instead.
		money = 50;
		energy = 20;
	}

	/**
	 * Returns the trait bits of a row: random 0..7 for most rows, but rows 5 and 11 take 3, 5 or 6
	 * from the player's points. For example, wit 5, kind 8, charm 7 gives 3; wit 8, kind 5, charm
	 * 7 gives 5; wit 8, kind 8, charm 4 gives 6.
	 */
	private byte pickSpecialty(byte index) {
		byte favTraits;
		if (index % 6 != 5) {
			favTraits = (byte) randomInt(8);
		} else {
			byte traits = witPoints > kindPoints ? (byte) 0 : (byte) (witPoints > charmPoints ? 0 : 3);
			if (traits == 0)
				traits = kindPoints > witPoints ? (byte) 0 : (byte) (kindPoints > charmPoints ? 0 : 5);
			favTraits = traits != 0 ? traits : (byte) 6;
		}
		return favTraits;
	}

	/**
	 * Removes the whole store after an ending. Deleting a store that does not exist throws, and
	 * the exception is ignored.
	 */
	private void deleteSaveRecord() {
		try {
			RecordStore.deleteRecordStore("DatingValRecord");
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the arrow over the selected option of a place. positions[stage-1][cursor] holds the x,
	 * y and frame of the arrow sprite.
	 */
	private void drawStageSprite(Graphics g) {
		short[][][] positions = new short[][][] {
				{ { 87, 57, 6 }, { 30, 124, 0 }, { 56, 164, 7 }, { 136, 173, 6 } },
				{ { 133, 115, 2 }, { 69, 166, 4 }, { 89, 38, 3 }, { 0, 0, 0 } },
				{ { 134, 20, 7 }, { 53, 112, 7 }, { 88, 170, 2 }, { 0, 0, 0 } },
				{ { 46, 111, 7 }, { 144, 70, 2 }, { 97, 181, 6 }, { 0, 0, 0 } },
				{ { 110, 133, 0 }, { 8, 101, 3 }, { 105, 176, 6 }, { 0, 0, 0 } },
				{ { 123, 85, 2 }, { 54, 20, 5 }, { 133, 180, 6 }, { 0, 0, 0 } },
				{ { 144, 34, 1 }, { 46, 34, 1 }, { 94, 34, 1 }, { 100, 179, 7 } },
				{ { 39, 151, 0 }, { 21, 112, 4 }, { 52, 67, 3 }, { 86, 177, 6 } } };

		if (stage > 0) {
			//the arrow blinks while the option is open
			if (isInTimeWindow((byte) (stage * 10 + cursor)))
				sprites[19].drawFrame(g, positions[stage - 1][cursor][0], positions[stage - 1][cursor][1],
						positions[stage - 1][cursor][2] + 8 * (frameTick % 10 / 5));
			else
				sprites[19].drawFrame(g, positions[stage - 1][cursor][0], positions[stage - 1][cursor][1],
						positions[stage - 1][cursor][2]);
		}
	}

	/**
	 * Draws a white box with a black outline for one text id. The box is 32 pixels wider than
	 * width and starts 12 pixels left of x; callers centre it with x = (176 - width) / 2. The clip
	 * is left set to the box, so callers reset it before drawing elsewhere.
	 */
	private void drawPanel(Graphics g, int x, int y, int width, int height, int textId) {
		g.setClip(x - 12, y - 1, width + 32, height);
		g.setColor(0xFFFFFF);
		g.fillRect(x - 12, y, width + 32, height);
		g.setColor(0x000000);
		g.drawRect(x - 12, y - 1, width + 32, height);
		textRenderer.drawItem(g, x - 80, y - 4, textId);
	}

	/**
	 * Same box as drawPanel but 30 pixels wider, with the text placed differently. The menu uses
	 * it for the no-save notice.
	 */
	private void drawWidePanel(Graphics g, int x, int y, int width, int height, int textId) {
		g.setClip(x - 12, y - 1, width + 30, height);
		g.setColor(0xFFFFFF);
		g.fillRect(x - 12, y, width + 30, height);
		g.setColor(0x000000);
		g.drawRect(x - 12, y - 1, width + 30, height);
		textRenderer.drawItem(g, x - 35, y - 3, textId);
	}

	/**
	 * Gift shop: four icons using frame i when selected and 8+i otherwise, the price labels under
	 * them, and the current money.
	 */
	private void drawShop(Graphics g) {
		sprites[16].drawAt(g, 0, 0);
		drawBar(g, 30, 80, 120, 40, 0xFFFFFF, 100);
		for (byte i = 0; i < 4; i++) {
			if (cursor == i) {
				sprites[22].drawFrame(g, 42 + 20 * i, 82, i);
			} else {
				sprites[22].drawFrame(g, 42 + 20 * i, 82, 8 + i);
			}
		}
		textRenderer.drawLabel(g, -38, 104, "10");
		textRenderer.drawLabel(g, -18, 104, "15");
		textRenderer.drawLabel(g, 2, 104, "25");
		textRenderer.drawLabel(g, 22, 104, "5");
		textRenderer.drawItem(g, 41, 87, 207);
		textRenderer.drawLabel(g, 41, 104, "" + money);
		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);
		g.drawString(textRenderer.messages[2], 20, 203, 33);
		g.drawString(textRenderer.messages[5], 156, 203, 33);
	}

	/**
	 * Card of the selected row in the home menu browser. Hearts are affection/20, at most five:
	 * affection 110 gives 5 and 45 gives 2.
	 */
	void drawGirlCard(Graphics g) {
		g.setClip(0, 0, 176, 208);
		sprites[35].drawAligned(g, 7, 21, 20);
		drawGirlPortrait(g, 55, 55, selectedGirl);
		sprites[19].drawFrame(g, 10, 95, 0);
		sprites[19].drawFrame(g, 141, 95, 3);

		int nbHearts = girlTable[selectedGirl][7] / 20;
		if (nbHearts > 5)
			nbHearts = 5;
		for (byte k = 0; k < 5; k++) {
			if (k < nbHearts)
				sprites[25].drawFrame(g, 35 + 21 * k, 35, 0);
			else
				sprites[25].drawFrame(g, 35 + 21 * k, 35, 1);
		}
	}

	/**
	 * Shows the date counted from day 15 of the first month. dayCount 0 is day 15, 16 is day 31,
	 * and 17 is day 1 of the second month. Drawing it can also switch gameMode to the purchase
	 * prompt.
	 */
	private void drawDayBadge(Graphics g, int x1, int y1) {
		byte dayNo;
		int month = 1;
		// 31 - 15 = 16 is the last dayCount still in the first month.
		if (dayCount <= 31 - 15) {
			dayNo = (byte) (15 + dayCount);
		} else {
			dayNo = (byte) (dayCount - 31 + 15);
			month = 2;
		}

		g.setClip(x1 + 12, y1, 51, 18);
		g.setColor(0xFFFFFF);
		g.fillRect(x1 + 12, y1, 50, 17);
		g.setColor(0x000000);
		g.drawRect(x1 + 12, y1, 51, 17);
		textRenderer.drawLabel(g, x1 - 40, y1, "" + dayNo + "日");
		if (month == 1) {
			textRenderer.drawItem(g, x1 - 65, y1, 204);
			// On days 20, 25 and 30 of the first month (dayCount 5, 10 and 15), the map switches
			// to the next-week prompt.
			if (dayNo > 15 && dayNo % 5 == 0) {
				waitingInput = false;
				gameMode = 27;
				smsMode = 2;
			}
		}
		if (month == 2) {
			textRenderer.drawItem(g, x1 - 65, y1, 205);
			if ((month + 1) % 5 == 0) {
				waitingInput = false;
				gameMode = 27;
				smsMode = 2;
			}
		}
	}

	/**
	 * Date action screen of mode 10. With responseCode 200 it shows her answer in a bubble until
	 * the first confirm. Otherwise it shows the map picture with the selected icon and its label,
	 * plus the date and clock.
	 */
	private void drawActionScreen(Graphics g) {
		byte[][] iconPositions = new byte[][] { { -5, -15 }, { 45, -13 }, { 102, 10 }, { -7, 28 }, { 53, 41 },
				{ 7, 79 }, { 51, 120 }, { 104, 82 } };

		if (responseCode == 200) {
			sprites[21].drawAt(g, 0, 0);
			g.setColor(0xFFFFFF);
			g.fillRect(5, 10, 166, 37);
			g.setColor(0x000000);
			g.drawLine(5, 10, 171, 10);
			g.drawLine(5, 10, 5, 47);
			g.drawLine(171, 10, 171, 47);
			g.drawLine(5, 47, 123, 47);
			g.drawLine(171, 47, 128, 47);
			g.setColor(0xFFFFFF);
			g.drawLine(123, 47, 100, 70);
			g.drawLine(124, 47, 100, 70);
			g.drawLine(125, 47, 100, 70);
			g.drawLine(126, 47, 100, 70);
			g.drawLine(127, 47, 100, 70);
			g.drawLine(128, 47, 100, 70);
			g.setColor(0x000000);
			g.drawLine(123, 47, 100, 70);
			g.drawLine(128, 47, 100, 70);
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.drawString(textRenderer.messages[2], 20, 203, 33);

			drawGirlPortrait(g, 10, 55, selectedGirl);
			textRenderer.drawItem(g, 10, 22, responseCode);
			return;
		}
		sprites[10].drawAt(g, 0, 0);
		sprites[20].drawFrame(g, iconPositions[cursor][0], iconPositions[cursor][1], cursor);
		// The label is 5 pixels wide per character plus 2, or 2 less for cursors 1 and 7. A
		// 4-character label gives a width of 22 and x = (176 - 22) / 2 = 77.
		int width = textRenderer.messages[38 + cursor].length() * 5 + 2 + (cursor != 1 && cursor != 7 ? 0 : -2);
		drawPanel(g, (176 - width) / 2, 191, width, 12, 38 + cursor);

		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);
		g.drawString(textRenderer.messages[2], 20, 203, 33);
		g.drawString(textRenderer.messages[3], 156, 203, 33);
		drawDayBadge(g, 119, 0);
		drawClock(g, 0, 0);
	}

	/**
	 * Talk screen of modes 4 and 9: a bubble with the current answer, the portrait and four icons.
	 * In gift mode the count held of each kind is shown under its icon.
	 */
	private void drawTalkScreen(Graphics g, boolean choosingGift) {
		sprites[21].drawAt(g, 0, 0);
		// Speech bubble: a white box with black edges, then a tail from the bottom edge near x
		// 123-128 down to (100, 70), first filled white and then outlined on its two sides.
		g.setColor(0xFFFFFF);
		g.fillRect(5, 10, 166, 37);
		g.setColor(0x000000);
		g.drawLine(5, 10, 171, 10);
		g.drawLine(5, 10, 5, 47);
		g.drawLine(171, 10, 171, 47);
		g.drawLine(5, 47, 123, 47);
		g.drawLine(171, 47, 128, 47);
		g.setColor(0xFFFFFF);
		g.drawLine(123, 47, 100, 70);
		g.drawLine(124, 47, 100, 70);
		g.drawLine(125, 47, 100, 70);
		g.drawLine(126, 47, 100, 70);
		g.drawLine(127, 47, 100, 70);
		g.drawLine(128, 47, 100, 70);
		g.setColor(0x000000);
		g.drawLine(123, 47, 100, 70);
		g.drawLine(128, 47, 100, 70);
		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);
		g.drawString(textRenderer.messages[2], 20, 203, 33);
		g.drawString(textRenderer.messages[5], 156, 203, 33);

		if (choosingGift) {
			drawBar(g, 81, 120, 80, 11, 0xFFFFFF, 100);
			for (byte i = 0; i < 4; i++) {
				textRenderer.drawLabel(g, 87 + 20 * i, 121, "" + giftsHeld[i]);
			}
			for (byte i = 0; i < 4; i++) {
				if (cursor == i) {
					sprites[22].drawFrame(g, 81 + 20 * i, 100, i);
				} else {
					sprites[22].drawFrame(g, 81 + 20 * i, 100, 8 + i);
				}
			}
		} else {
			for (byte i = 0; i < 4; i++) {
				if (cursor == i) {
					sprites[22].drawFrame(g, 81 + 20 * i, 100, 4 + i);
				} else {
					sprites[22].drawFrame(g, 81 + 20 * i, 100, 12 + i);
				}
				// The label of the selected icon, ids 118 to 121. It is drawn inside the loop, so
				// the same label is drawn once per icon.
				drawPanel(g, 82, 87, textRenderer.messages[118 + cursor].length() * 5 + 4, 12, 118 + cursor);
			}
		}

		drawGirlPortrait(g, 10, 55, selectedGirl);

		// The answer takes two lines, id and id+1; 200 and 201 use a single line.
		textRenderer.drawItem(g, 10, 17, responseCode);
		if (responseCode != 200 && responseCode != 201)
			textRenderer.drawItem(g, 10, 32, responseCode + 1);
	}

	/**
	 * Ending pages chosen by cursor: 0 her last answer, 1 the ending card with her portrait and
	 * track 2, 10 the end-of-month card with track 3. handleEndingInput turns the pages.
	 */
	private void drawEnding(Graphics g) {
		if (cursor == 0) {
			sprites[21].drawAt(g, 0, 0);
			g.setColor(0xFFFFFF);
			g.fillRect(5, 10, 166, 37);
			g.setColor(0x000000);
			g.drawLine(5, 10, 171, 10);
			g.drawLine(5, 10, 5, 47);
			g.drawLine(171, 10, 171, 47);
			g.drawLine(5, 47, 123, 47);
			g.drawLine(171, 47, 128, 47);
			g.setColor(0xFFFFFF);
			g.drawLine(123, 47, 100, 70);
			g.drawLine(124, 47, 100, 70);
			g.drawLine(125, 47, 100, 70);
			g.drawLine(126, 47, 100, 70);
			g.drawLine(127, 47, 100, 70);
			g.drawLine(128, 47, 100, 70);
			g.setColor(0x000000);
			g.drawLine(123, 47, 100, 70);
			g.drawLine(128, 47, 100, 70);
			drawGirlPortrait(g, 10, 55, selectedGirl);
			textRenderer.drawItem(g, 10, 22, responseCode);
		}
		if (cursor == 1) {
			sprites[24].drawAt(g, 0, 0);
			drawBar(g, 20, 20, 140, 160, 0xFFFFFF, 100);

			textRenderer.drawAlignedItem(g, 0, 25, 202, 2);
			textRenderer.drawAlignedItem(g, 0, 37, 203, 2);
			textRenderer.drawAlignedItem(g, 0, 170, 215, 2);
			drawGirlPortrait(g, 30, 50, selectedGirl);
			// musicLoaded keeps the track from being restarted on every frame of this page.
			if (musicOn && !musicLoaded) {
				musicLoaded = true;
				soundPlayer.stop(musicTrack);
				soundPlayer.setVolume(2, musicVolume);
				soundPlayer.play(2, true);
			}
		}

		if (cursor == 10) {
			sprites[24].drawAt(g, 0, 0);
			drawBar(g, 20, 20, 140, 150, 0xFFFFFF, 100);

			textRenderer.drawAlignedItem(g, 0, 69, 211, 2);
			textRenderer.drawAlignedItem(g, 0, 84, 212, 2);
			textRenderer.drawAlignedItem(g, 0, 99, 213, 2);
			textRenderer.drawAlignedItem(g, 0, 114, 214, 2);
			textRenderer.drawAlignedItem(g, 0, 150, 215, 2);
			if (musicOn && !musicLoaded) {
				musicLoaded = true;
				soundPlayer.stop(musicTrack);
				soundPlayer.setVolume(3, musicVolume);
				soundPlayer.play(3, true);
			}
		}
	}

	/**
	 * Fills width*percentage/100 pixels from the left, then outlines the full width, so 100 gives
	 * a plain box. For example, width 100 with statCharm 5725 passed as 57 fills 57 pixels.
	 */
	private void drawBar(Graphics g, int x, int y, int width, int height, int color, int percentage) {
		g.setClip(x + 2, y - 1, width + 2, height + 2);
		g.setColor(color);
		g.fillRect(x + 2, y, width * percentage / 100, height);
		g.setColor(0x000000);
		g.drawRect(x + 2, y, width, height);
	}

	/**
	 * Map and place screen of mode 3: background, arrow and option label, soft key labels, date,
	 * clock and any overlay.
	 */
	private void drawEventScreen(Graphics g) {
		int width;
		byte[][] iconPositions = new byte[][] { { -5, -16 }, { 45, -13 }, { 102, 10 }, { -7, 28 }, { 52, 41 },
				{ 7, 79 }, { 51, 120 }, { 104, 82 } };
		// Text ids of each place's options, read as [stage-1][cursor]. The leave option uses 277
		// and stage 1 cursor 2 uses 266, both chosen below.
		short[][] optionStrings = new short[][] { { 46, 46 + 1, 0 }, { 46 + 2, 46 + 3, 0 },
				{ 46 + 4, 46 + 5, 0 },
				{ 46 + 1, 46 + 8, 0 }, { 46 + 6, 46 + 7, 0 },
				{ 46 + 8, 46 + 9, 0 },
				{ 46 + 10, 46 + 11, 46 + 12 },
				{ 46 + 8, 46 + 1, 46 + 13 } };

		if (stage == 0) {
			sprites[10].drawAt(g, 0, 0);
			sprites[20].drawFrame(g, iconPositions[cursor][0], iconPositions[cursor][1], cursor);
			width = textRenderer.messages[38 + cursor].length() * 5 + 4;
			drawPanel(g, (176 - width) / 2, 191, width, 12, 38 + cursor);
		} else {
			// Places use backgrounds 11 to 18, and several add a second picture on top.
			sprites[10 + stage].drawAt(g, 0, 0);
			if (stage == 2) {
				sprites[29].drawAt(g, 26, 46);
			} else if (stage == 3) {
				sprites[30].drawAt(g, 0, 0);
			} else if (stage == 4) {
				sprites[31].drawAt(g, 22, 35);
			} else if (stage == 6) {
				sprites[32].drawAt(g, 0, 0);
			} else if (stage == 7) {
				sprites[33].drawAt(g, 115, 72);
			} else if (stage == 8) {
				sprites[34].drawAt(g, 110, 60);
			}

			drawStageSprite(g);
			if (cursor == STAGE_OPTIONS[stage] - 1) {
				width = textRenderer.messages[5].length() * 5 + 3;
				drawPanel(g, (176 - width) / 2, 191, width, 12, 277);
			} else if (stage == 1 && cursor == 2) {
				width = textRenderer.messages[266].length() * 5 + 2;
				drawPanel(g, (176 - width) / 2, 191, width, 12, 266);
			} else {
				width = textRenderer.messages[optionStrings[stage - 1][cursor]].length() * 5 + 2;
				drawPanel(g, (176 - width) / 2, 191, width, 12, optionStrings[stage - 1][cursor]);
			}
		}

		g.setClip(0, 0, 176, 208);
		g.setColor(0xFF0000);
		g.drawString(textRenderer.messages[2], 20, 203, 33);
		if (stage == 1)
			g.drawString(textRenderer.messages[4], 156, 203, 33);
		else
			g.drawString(textRenderer.messages[3], 156, 203, 33);
		drawDayBadge(g, 111, 0);
		drawClock(g, 1, 0);
		drawOverlay(g);

		// A hint about the '#' key shows on 9 of every 10 frames; in mode 3 that key opens the
		// money prompt.
		if (frameCounter % 10 != 0) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0xFF0000);
			g.drawString("按#键让你变成大款！", 88, 190, 33);
		}
	}

	/**
	 * Home menu overlay: state 0 shows the avatar and five entries, 1 the stats panel, and 2 the
	 * card browser.
	 */
	private void drawProfileScreen(Graphics g) {
		g.setClip(0, 0, 176, 208);
		sprites[35].drawAligned(g, 7, 21, 20);
		if (profileState == 0) {
			textRenderer.drawLabel(g, 88 - playerName.length() * 5 / 2, 25, playerName);
			int x = 55;
			int y = 35;
			if (genderChoice == 0) {
				sprites[2].drawFrame(g, x + 2, y + 56, clothesIndex);
				sprites[3].drawFrame(g, x + 8, y + 17, headIndex);
				sprites[4].drawFrame(g, x + 10, y + 28, eyesIndex);
				sprites[5].drawFrame(g, x, y, hairIndex);
			} else {
				sprites[6].drawFrame(g, x - 3, y + 54, clothesIndex);
				sprites[7].drawFrame(g, x + 8, y + 16, headIndex);
				sprites[8].drawFrame(g, x + 11, y + 36, eyesIndex);
				if (hairIndex != 5) {
					sprites[9].drawFrame(g, x, y + 10, hairIndex);
				}
			}
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.drawString(textRenderer.messages[2], 20, 203, 33);
			textRenderer.drawItem(g, -5, 130, 263);
			textRenderer.drawItem(g, -5, 140, 264);
			textRenderer.drawItem(g, -5, 150, 5);
			textRenderer.drawItem(g, -5, 160, 217);
			// Text id 0 or 1 after the sound label shows the current music setting.
			if (musicOn)
				textRenderer.drawItem(g, -10 + textRenderer.textLength(217) * 5, 160, 0);
			else
				textRenderer.drawItem(g, 0 + textRenderer.textLength(217) * 5, 160, 1);
			textRenderer.drawItem(g, -5, 170, 11);
			sprites[19].drawFrame(g, 30, 120 + 10 * profileCursor, 3);
		} else if (profileState == 1) {
			g.setColor(0xFFFFFF);
			g.fillRect(3, 41, 170, 125);
			g.setColor(0xC82F36);
			g.drawRect(3, 41, 170, 125);
			g.drawRect(5, 43, 166, 121);
			g.setColor(0xFEC8FA);
			g.drawRect(4, 42, 168, 123);
			sprites[26].drawAt(g, 111, 139);
			for (byte i = 0; i < 6; i++) {
				textRenderer.drawItem(g, -60, 10 * i + 46, 32 + i);
			}
			textRenderer.drawItem(g, -60, 108, 206);
			// Stats from 0..10000 divided by 100 give percent. energy/4*10 turns 0..40 into 0..100
			// in steps of 10, so 23 gives 50.
			drawBar(g, 50, 50, 100, 5, 0xE5050E, statCharm / 100);
			drawBar(g, 50, 60, 100, 5, 0xE5050E, statWit / 100);
			drawBar(g, 50, 70, 100, 5, 0xE5050E, statKind / 100);
			drawBar(g, 50, 80, 100, 5, 0xE5050E, statHumor / 100);
			drawBar(g, 50, 90, 100, 5, 0xE5050E, statSincerity / 100);
			drawBar(g, 50, 100, 100, 5, 0xE5050E, statWarmth / 100);
			drawBar(g, 50, 110, 100, 5, 0xE5050E, energy / 4 * 10);
			textRenderer.drawItem(g, 30, 123, 207);
			textRenderer.drawLabel(g, 60, 138, "" + money);
			for (byte i = 0; i < 4; i++) {
				sprites[22].drawFrame(g, 15 + 20 * i, 128, i);
			}
			textRenderer.drawLabel(g, -67, 150, "" + giftsHeld[0]);
			textRenderer.drawLabel(g, -47, 150, "" + giftsHeld[1]);
			textRenderer.drawLabel(g, -27, 150, "" + giftsHeld[2]);
			textRenderer.drawLabel(g, -7, 150, "" + giftsHeld[3]);
		} else if (profileState == 2) {
			drawGirlCard(g);
		}
	}

	/**
	 * Overlay of pendingEvent 3. On the map it shows the description of the selected building, ids
	 * 60 + 2*cursor and the next one. At a place it shows the text of the option and its opening
	 * hours.
	 */
	private void drawOpeningHours(Graphics g) {
		int firstBuildingText = 60;
		short[][] optionTexts = new short[][] { { 92, 93, 77 }, { 94, 96, 77 }, { 98, 100, 77 }, { 93, 67, 77 },
				{ 102, 104, 77 }, { 106, 107, 77 }, { 108, 110, 112 }, { 114, 115, 116 } };
		if (stage == 0) {
			drawBar(g, 10, 65, 156, 60, 0xFFFFFF, 100);
			textRenderer.drawAlignedItem(g, 0, 70, firstBuildingText + cursor * 2, 2);
			textRenderer.drawAlignedItem(g, 0, 82, firstBuildingText + cursor * 2 + 1, 2);
		} else {
			// Rows whose first two ids differ by 2 hold two-line texts (id and id+1); other rows
			// hold one-line texts drawn with style 3.
			int gap = optionTexts[stage - 1][1] - optionTexts[stage - 1][0];

			drawBar(g, 10, 65, 156, 60, 0xFFFFFF, 100);
			if (gap == 2) {
				if (cursor == STAGE_OPTIONS[stage] - 1) {
					textRenderer.drawAlignedItem(g, 0, -18, 77, 3);
				} else {
					textRenderer.drawAlignedItem(g, 0, 70, optionTexts[stage - 1][cursor], 2);
					textRenderer.drawAlignedItem(g, 0, 82, optionTexts[stage - 1][cursor] + 1, 2);
				}
			} else if (cursor == STAGE_OPTIONS[stage] - 1) {
				textRenderer.drawAlignedItem(g, 0, -18, 77, 3);
			} else {
				textRenderer.drawAlignedItem(g, 0, -18, optionTexts[stage - 1][cursor], 3);
			}

			// Home and the leave option have no hours to show.
			if (stage == 1 || cursor == STAGE_OPTIONS[stage] - 1)
				return;

			// opening hours
			textRenderer.drawAlignedItem(g, 25, 94, 60, 2);

			// These labels are fixed strings per place and cursor; the windows the game actually
			// checks are in isInTimeWindow.
			switch (stage) {
			case 2:
				textRenderer.drawLabel(g, 25, 106, "9点  22点");
				break;
			case 3:
				textRenderer.drawLabel(g, 25, 106, "9点  20点半");
				break;
			case 4:
				textRenderer.drawLabel(g, 20, 106, "12点  16点半");
				textRenderer.drawLabel(g, 40, 106, "19点半  23点");
				break;
			case 5:
				textRenderer.drawLabel(g, 20, 106, "9点  12点");
				textRenderer.drawLabel(g, 40, 106, "14点  19点半");
				break;
			case 6:
				if (cursor == 0)
					textRenderer.drawLabel(g, 25, 106, "9点  21点");
				else
					textRenderer.drawLabel(g, 25, 106, "9点  22点");
				break;
			case 7:
				textRenderer.drawLabel(g, 25, 105, "15点  0点");
				break;
			case 8:
				if (cursor == 1)
					textRenderer.drawLabel(g, 15, 106, "13点  2点");
				else
					textRenderer.drawLabel(g, 15, 106, "10点半  22点");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Background of the language screen; only cursor 0 draws a figure.
	 */
	private void drawStartScreen(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 208);

		switch (cursor) {
		case 0:
			sprites[2].drawFrame(g, 82, 106, 2);
			sprites[3].drawFrame(g, 88, 67, 2);
			sprites[4].drawFrame(g, 90, 78, 0);
			sprites[5].drawFrame(g, 80, 51, 3);
			break;
		default:
			break;
		}
	}

	/**
	 * Main menu pages by menuState; the selected line bobs by bounceOffset.
	 */
	private void drawAnimatedMenu(Graphics g) {
		int firstMenuText = 6;

		sprites[1].drawAt(g, 0, 0);
		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);
		g.drawString(textRenderer.messages[2], 20, 203, 33);

		switch (menuState) {
		case 0:
			g.setClip(0, 0, 176, 208);
			// Row 0 is id 220 and rows 1-6 are ids 6-11, giving seven entries for cursor 0..6 as
			// handleMainMenu expects.
			if (cursor == 0) {
				textRenderer.drawAlignedItem(g, 0, 57 + bounceOffset, 220, 2);
				bounceOffset += bounceStep;
				if (abs(bounceOffset) > 2) {
					bounceStep = (byte) -bounceStep;
				}
			} else
				textRenderer.drawAlignedItem(g, 0, 57, 220, 2);
			for (byte i = 0; i < 6; i++) {
				if (cursor == i + 1) {
					textRenderer.drawAlignedItem(g, 0, 77 + 20 * i + bounceOffset, firstMenuText + i, 2);
					bounceOffset += bounceStep;
					if (abs(bounceOffset) > 2) {
						bounceStep = (byte) -bounceStep;
					}
				} else
					textRenderer.drawAlignedItem(g, 0, 77 + 20 * i, firstMenuText + i, 2);
			}
			// no saved game to continue
			if (messageTimer > 0) {
				drawWidePanel(g, (176 - textRenderer.textLength(216) * 5) / 2, 104,
						(textRenderer.textLength(216) + 1) * 5, 15, 216);
			}
			break;

		case 1:
			g.setClip(0, 0, 176, 208);
			textRenderer.drawAlignedItem(g, 0, 80, 218, 2);
			textRenderer.drawItem(g, 0, 100, 217);
			if (musicOn)
				textRenderer.drawItem(g, 0 + textRenderer.textLength(217) * 5, 100, 0);
			else
				textRenderer.drawItem(g, 0 + textRenderer.textLength(217) * 5, 100, 1);
			// Volume is drawn as ten rising bars, one filled per 10 percent.
			drawHeartMeter(g, musicVolume, musicOn);

			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.drawString(textRenderer.messages[5], 156, 203, 33);

			sprites[19].drawFrame(g, 30, 75 + 20 * cursor, 3);
			break;
		// Two text pages: cursor 0 shows the first, and handleMainMenu moves to the second on
		// confirm.
		case 2:
			if (cursor == 0) {
				for (byte i = 0; i < 5; i++) {
					textRenderer.drawAlignedItem(g, 0, 50 + 15 * i, 18 + i, 2);
				}
				break;
			}
			for (byte i = 0; i < 6; i++) {
				textRenderer.drawAlignedItem(g, 0, 50 + 15 * i, 23 + i, 2);
			}
			break;
		case 3:
			for (byte i = 0; i < 3; i++) {
				textRenderer.drawAlignedItem(g, 0, 40 + 60 * i, 12 + i * 2, 2);
				textRenderer.drawAlignedItem(g, 0, 60 + 60 * i, 13 + i * 2, 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Partner list of mode 11 once selecting is 1: the portrait, hearts and side arrows of the
	 * current row.
	 */
	private void drawGirlDetail(Graphics g) {
		sprites[21].drawAt(g, 0, 0);
		drawGirlPortrait(g, 50, 60, selectedGirl);

		sprites[19].drawFrame(g, 0, 104, 0);
		sprites[19].drawFrame(g, 161, 104, 3);

		int nbHearts = girlTable[selectedGirl][7] / 20;
		if (nbHearts > 5)
			nbHearts = 5;
		for (int i = 0; i < 5; i++) {
			if (i < nbHearts)
				sprites[25].drawFrame(g, 43 + 16 * i, 40, 0);
			else
				sprites[25].drawFrame(g, 43 + 16 * i, 40, 1);
		}

		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);
		g.drawString(textRenderer.messages[2], 20, 203, 33);
		g.drawString(textRenderer.messages[5], 156, 203, 33);
	}

	/**
	 * Draws one row of girlTable. Column 0 chooses sprite set 2-5 or 6-9 and which half of the
	 * names to use. Columns 8, 1, 3 and 2 give the clothes, head, eyes and hair frames, and in set
	 * 6-9 a hair value of 5 draws no hair.
	 */
	private void drawGirlPortrait(Graphics g, int x, int y, byte girl) {
		g.setClip(x, y, 85, 120);
		if (girlTable[girl][0] == 0) {
			sprites[2].drawFrame(g, x + 2, y + 56, girlTable[girl][8]);
			sprites[3].drawFrame(g, x + 8, y + 17, girlTable[girl][1]);
			sprites[4].drawFrame(g, x + 10, y + 28, girlTable[girl][3]);
			sprites[5].drawFrame(g, x, y, girlTable[girl][2]);
			// Name index 0..17 from column 4; group 1 adds 18 to reach the second half of the
			// names.
			textRenderer.drawLabel(g, x + 12 - 75, y + 98, GIRL_NAMES[girlTable[girl][4]]);
		} else {
			sprites[6].drawFrame(g, x - 3, y + 54, girlTable[girl][8]);
			sprites[7].drawFrame(g, x + 8, y + 16, girlTable[girl][1]);
			sprites[8].drawFrame(g, x + 11, y + 36, girlTable[girl][3]);
			if (girlTable[girl][2] != 5) {
				sprites[9].drawFrame(g, x, y + 10, girlTable[girl][2]);
			}
			textRenderer.drawLabel(g, x + 12 - 75, y + 93, GIRL_NAMES[18 + girlTable[girl][4]]);
		}
	}

	/**
	 * Title sequence of mode 14, timed by sceneTimer in phases of 80 frames. bounceOffset serves
	 * first as the scroll offset and then as the height of the black bands.
	 */
	private void drawTransition(Graphics g) {
		g.setClip(0, 0, 176, 208);
		switch (sceneStep) {
		case 0:
			// First phase: picture 28 scrolls left one pixel every two frames, 40 pixels over the
			// 80 frames.
			if (sceneTimer < 80) {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 65, 176, 70);
				sprites[28].drawAt(g, 140 - bounceOffset, 25);
				if (sceneTimer % 2 == 0)
					bounceOffset++;
				g.setColor(0x000000);
				g.fillRect(0, 0, 176, 65);
				g.fillRect(0, 135, 176, 95);
			} else if (sceneTimer < 160) {
				bounceOffset = 0;
				g.setColor(0xFFFFFF);
				g.fillRect(0, 65, 176, 70);
				sprites[27].drawAt(g, 20, 80);
				g.fillRect(90, 65, 12, 70);
				sprites[28].drawAt(g, 101, 25);
				g.setColor(0x000000);
				g.fillRect(0, 0, 176, 65);
				g.fillRect(0, 135, 176, 95);
			} else if (sceneTimer < 240) {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 65, 176, 70);
				sprites[28].drawAt(g, -130 + bounceOffset, 25);
				if (sceneTimer % 2 == 0)
					bounceOffset++;
				g.setColor(0x000000);
				g.fillRect(0, 0, 176, 65);
				g.fillRect(0, 135, 176, 95);
			} else if (sceneTimer < 320) {
				bounceOffset = 0;
				g.setColor(0xFFFFFF);
				g.fillRect(80, 65, 100, 70);
				sprites[27].drawAt(g, 10, 80);
				sprites[28].drawAt(g, -90, 25);
				g.setColor(0x000000);
				g.fillRect(0, 0, 176, 65);
				g.fillRect(0, 135, 176, 95);
			} else if (sceneTimer < 360) {
				// the black bands close
				g.setColor(0xFFFFFF);
				g.fillRect(80, 65, 100, 70);
				sprites[27].drawAt(g, 10, 80);
				sprites[28].drawAt(g, -90, 25);
				g.setColor(0x000000);
				// bounceOffset grows from 0 to 39 over these 40 frames, so each band gains up to
				// 39 pixels.
				g.fillRect(0, 0, 176, 65 + bounceOffset);
				g.fillRect(0, 135 - bounceOffset, 176, 95 + bounceOffset);
				bounceOffset++;
			} else if (sceneTimer < 440) {
				// the black bands open on the full picture
				g.setColor(0x000000);
				// The first frame of this phase restarts the bands at 110 pixels. They shrink by 2
				// per frame and reach zero after 55 frames.
				if (sceneTimer == 360)
					bounceOffset = 110;
				sprites[28].drawAt(g, 0, 0);
				g.fillRect(0, 0, 176, 0 + bounceOffset);
				g.fillRect(0, 220 - bounceOffset, 176, bounceOffset);
				bounceOffset -= 2;
			} else {
				// After 440 frames, move on to the still picture of step 1.
				sceneTimer = 0;
				sceneStep++;
			}
			break;

		case 1:
			sprites[28].drawAt(g, 0, 0);
			break;
		default:
			break;
		}

		// On the still picture the soft key label blinks, 10 frames on and 10 off.
		if (sceneStep == 0 || (sceneStep == 1 && (sceneTimer % 20) < 10)) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.drawString(textRenderer.messages[2], 20, 203, 33);
		}
		// Keeps sceneTimer small while the still picture waits for a key.
		if (sceneTimer > 3000) {
			sceneTimer = 0;
		}
	}

	/**
	 * Points screen of mode 7: one bar for the points left (5% per point, so 20 points fill it)
	 * and one for each assigned value (10% per point).
	 */
	private void drawStatusScreen(Graphics g) {
		sprites[1].drawAt(g, 0, 0);

		textRenderer.drawAlignedItem(g, 0, 5, 208, 18);
		textRenderer.drawItem(g, 0, 60, 29);
		textRenderer.drawItem(g, 0, 100, 30);
		textRenderer.drawItem(g, 0, 140, 31);

		drawBar(g, 37, 20, 100, 15, 0xCB20, pointsLeft * 5);
		drawBar(g, 37, 75, 100, 15, 0xCB, witPoints * 10);
		drawBar(g, 37, 115, 100, 15, 0xCB, kindPoints * 10);
		drawBar(g, 37, 155, 100, 15, 0xCB, charmPoints * 10);

		sprites[19].drawFrame(g, 10, cursor * 40 + 67, 5);

		// The confirm label appears only when handleStatAllocate would accept. With all points
		// used but one value still 0, two hint lines are shown instead.
		if ((pointsLeft == 0) && (charmPoints > 0) && (witPoints > 0) && (kindPoints > 0)) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.drawString(textRenderer.messages[2], 20, 203, 33);
		} else if (pointsLeft == 0) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.drawString(textRenderer.messages[209], 88, 168, 33);
			g.drawString(textRenderer.messages[210], 88, 188, 33);
		}

		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);
		g.drawString("随机", 156, 203, 33);
	}

	/**
	 * Draws the overlay named by pendingEvent on top of the map, then counts messageTimer down; at
	 * zero the overlay is dropped.
	 */
	private void drawOverlay(Graphics g) {
		switch (pendingEvent) {
		case 0:
			return;
		case 1:
			drawProfileScreen(g);
			break;
		case 2: // the place is closed at this time
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.drawString(textRenderer.messages[89], 88, 153, 33);
			break;
		case 3: // opening hours
			drawOpeningHours(g);
			break;
		case 4: // not enough money
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.drawString(textRenderer.messages[91], 88, 153, 33);
			break;
		case 8:
			// The change list is drawn only while messageTimer is 1.
			if (messageTimer == 1)
				drawStatDiff(g, prevCharm, prevWit, prevHumor, prevKind, prevSincerity, prevWarmth, prevEnergy,
						prevMoney, prevAffection);
			break;
		case 16: // too late or not enough energy
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.drawString(textRenderer.messages[90], 88, 153, 33);
			break;
		default:
			break;
		}
		// With waitingInput set the timer holds, so the 1 set by validateChoice keeps the overlay
		// until a key clears waitingInput. The next frame then takes the timer to 0.
		if (messageTimer > 0) {
			if (!waitingInput)
				messageTimer--;
			if (messageTimer == 0) {
				pendingEvent = 0;
			}
		}
	}

	/**
	 * The my* parameters hold the values from before the action; the fields hold the current ones.
	 */
	private void drawStatDiff(Graphics g, short myCharm, short myWit, short myHumor, short myKind,
			short mySincerity, short myWarmth, short myEnergy, short myMoney, short myAffection) {
		int x1 = 20;
		int y1 = 45;
		// rows starts at 1 for the energy row, which is always drawn, and grows by one per changed
		// value. The box height is 20 pixels per row plus 10.
		byte rows = 1;

		if (myCharm != statCharm)
			rows++;
		if (myWit != statWit)
			rows++;
		if (myHumor != statHumor)
			rows++;
		if (myKind != statKind)
			rows++;
		if (mySincerity != statSincerity)
			rows++;
		if (myWarmth != statWarmth)
			rows++;
		if (myMoney != money)
			rows++;
		if (myAffection != girlTable[selectedGirl][7])
			rows++;

		drawBar(g, x1, 35, 110, 20 * rows + 10, 0xFFFFFF, 100);

		// each changed value is shown with its previous and new state
		if (myCharm != statCharm) {
			// Stats show as value/100: 6000 falling to 5725 shows :60 and 57 with the down arrow
			// (frame 6). Equal or higher values use frame 16.
			textRenderer.drawItem(g, x1 - 75, y1, 32);
			textRenderer.drawLabel(g, x1 - 43, y1, ":" + myCharm / 100);
			textRenderer.drawLabel(g, x1 + 4, y1, "" + statCharm / 100);
			if (statCharm >= myCharm)
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 16);
			else
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 6);
			y1 += 20;
		}

		if (myWit != statWit) {
			textRenderer.drawItem(g, x1 - 75, y1, 33);
			textRenderer.drawLabel(g, x1 - 43, y1, ":" + myWit / 100);
			textRenderer.drawLabel(g, x1 + 4, y1, "" + statWit / 100);
			if (statWit >= myWit)
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 16);
			else
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 6);
			y1 += 20;
		}

		if (myHumor != statHumor) {
			textRenderer.drawItem(g, x1 - 75, y1, 35);
			textRenderer.drawLabel(g, x1 - 43, y1, ":" + myHumor / 100);
			textRenderer.drawLabel(g, x1 + 4, y1, "" + statHumor / 100);
			if (statHumor >= myHumor)
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 16);
			else
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 6);
			y1 += 20;
		}

		if (myKind != statKind) {
			textRenderer.drawItem(g, x1 - 75, y1, 34);
			textRenderer.drawLabel(g, x1 - 43, y1, ":" + myKind / 100);
			textRenderer.drawLabel(g, x1 + 4, y1, "" + statKind / 100);
			if (statKind >= myKind)
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 16);
			else
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 6);
			y1 += 20;
		}

		if (mySincerity != statSincerity) {
			textRenderer.drawItem(g, x1 - 75, y1, 36);
			textRenderer.drawLabel(g, x1 - 43, y1, ":" + mySincerity / 100);
			textRenderer.drawLabel(g, x1 + 4, y1, "" + statSincerity / 100);
			if (statSincerity >= mySincerity)
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 16);
			else
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 6);
			y1 += 20;
		}

		if (myWarmth != statWarmth) {
			textRenderer.drawItem(g, x1 - 75, y1, 37);
			textRenderer.drawLabel(g, x1 - 43, y1, ":" + myWarmth / 100);
			textRenderer.drawLabel(g, x1 + 4, y1, "" + statWarmth / 100);
			if (statWarmth >= myWarmth)
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 16);
			else
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 6);
			y1 += 20;
		}

		// Money and affection are shown without scaling.
		if (myMoney != money) {
			textRenderer.drawItem(g, x1 - 75, y1, 207);
			textRenderer.drawLabel(g, x1 - 43, y1, ":" + myMoney);
			textRenderer.drawLabel(g, x1 + 4, y1, "" + money);
			if (money >= myMoney)
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 16);
			else
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 6);
			y1 += 20;
		}

		if (myAffection != girlTable[selectedGirl][7]) {
			sprites[25].drawFrame(g, x1 + 14, y1 - 3, 0);
			textRenderer.drawLabel(g, x1 - 43, y1, ":" + myAffection);
			textRenderer.drawLabel(g, x1 + 4, y1, "" + girlTable[selectedGirl][7]);
			if (girlTable[selectedGirl][7] >= myAffection)
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 16);
			else
				sprites[19].drawFrame(g, x1 + 60, y1 - 10, 6);
			y1 += 20;
		}

		// energy is always shown
		textRenderer.drawItem(g, x1 - 75, y1, 206);
		textRenderer.drawLabel(g, x1 - 43, y1, ":" + myEnergy);
		textRenderer.drawLabel(g, x1 + 4, y1, "" + energy);
		if (energy >= myEnergy)
			sprites[19].drawFrame(g, x1 + 60, y1 - 10, 16);
		else
			sprites[19].drawFrame(g, x1 + 60, y1 - 10, 6);
	}

	/**
	 * Draws HH:MM from timeSlot and also moves the day on: a timeSlot of 48 or more loses 48, and
	 * dayCount rises by one.
	 */
	private void drawClock(Graphics g, int x, int y) {
		// a day has 48 half hours
		if (timeSlot >= 48) {
			timeSlot -= 48;
			dayCount++;
		}

		// For example, timeSlot 37 gives hours 18 and minutes 30, shown as 18:30; timeSlot 18
		// shows 09:00 with a leading zero.
		int hours = timeSlot / 2;
		byte minutes = (byte) (timeSlot % 2 != 0 ? 30 : 0);

		g.setColor(0xFFFFFF);
		g.setClip(0, 0, 176, 208);
		g.fillRect(x, y, 26, 17);
		if (hours < 10) {
			textRenderer.drawLabel(g, x - 86, y, "0");
			textRenderer.drawNumber(g, x - 80, y, hours);
		} else
			textRenderer.drawNumber(g, x - 86, y, hours);

		textRenderer.drawLabel(g, x - 70, y, ":");

		if (minutes == 0) {
			textRenderer.drawLabel(g, x - 72, y, "0");
			textRenderer.drawLabel(g, x - 67, y, "0");
		} else if (minutes == 30) {
			textRenderer.drawLabel(g, x - 72, y, "3");
			textRenderer.drawLabel(g, x - 67, y, "0");
		}
	}

	/**
	 * Tutorial of mode 13 in four chapters (sceneStep 0 to 3) of 80-frame pages. It reuses the
	 * map, place, talk and stats screens with fixed sample figures, takes its texts from id 221
	 * on, and returns to the main menu at the end.
	 */
	private void drawIntroStory(Graphics g) {
		final int TEXT_ID = 221;
		switch (sceneStep) {
		case 0:
			if (sceneTimer < 80) {
				sprites[10].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				drawBar(g, 5, 80, 166, 40, 0xFFFFFF, 100);
				textRenderer.drawAlignedItem(g, 0, 85, TEXT_ID + 0, 2);
				textRenderer.drawAlignedItem(g, 0, 100, TEXT_ID + 1, 2);
			} else if (sceneTimer < 160) {
				sprites[10].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				drawBar(g, 5, 85, 166, 40, 0xFFFFFF, 100);
				textRenderer.drawAlignedItem(g, 0, 85, TEXT_ID + 2, 2);
				textRenderer.drawAlignedItem(g, 0, 100, TEXT_ID + 3, 2);
			} else if (sceneTimer < 240) {
				sprites[10].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				drawBar(g, 5, 85, 166, 40, 0xFFFFFF, 100);
				textRenderer.drawAlignedItem(g, 0, 82, TEXT_ID + 4, 2);
				textRenderer.drawAlignedItem(g, 0, 95, TEXT_ID + 5, 2);
				textRenderer.drawAlignedItem(g, 0, 108, TEXT_ID + 6, 2);
			} else if (sceneTimer < 320) {
				sprites[10].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				drawBar(g, 5, 85, 166, 53, 0xFFFFFF, 100);
				textRenderer.drawAlignedItem(g, 0, 82, TEXT_ID + 7, 2);
				textRenderer.drawAlignedItem(g, 0, 95, TEXT_ID + 8, 2);
				textRenderer.drawAlignedItem(g, 0, 108, TEXT_ID + 9, 2);
				textRenderer.drawAlignedItem(g, 0, 121, TEXT_ID + 10, 2);
			} else {
				sceneStep++;
				sceneTimer = 0;
			}
			break;

		case 1:
			if (sceneTimer < 80) {
				sprites[10].drawAt(g, 0, 0);
				if ((sceneTimer % 10) < 5)
					sprites[20].drawFrame(g, 52, 41, 4);
			} else if (sceneTimer < 160) {
				sprites[15].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				g.drawString(textRenderer.messages[3], 156, 203, 33);
				drawDayBadge(g, 111, 0);
				drawClock(g, 1, 0);
				if ((sceneTimer % 10) < 5)
					sprites[19].drawFrame(g, 120, 135, 4);
			} else if (sceneTimer < 240) {
				sprites[21].drawAt(g, 0, 0);
				g.setColor(0xFFFFFF);
				g.fillRect(5, 10, 166, 37);
				g.setColor(0x000000);
				g.drawLine(5, 10, 171, 10);
				g.drawLine(5, 10, 5, 47);
				g.drawLine(171, 10, 171, 47);
				g.drawLine(5, 47, 123, 47);
				g.drawLine(171, 47, 128, 47);
				g.setColor(0xFFFFFF);
				g.drawLine(123, 47, 100, 70);
				g.drawLine(124, 47, 100, 70);
				g.drawLine(125, 47, 100, 70);
				g.drawLine(126, 47, 100, 70);
				g.drawLine(127, 47, 100, 70);
				g.drawLine(128, 47, 100, 70);
				g.setColor(0x000000);
				g.drawLine(123, 47, 100, 70);
				g.drawLine(128, 47, 100, 70);
				for (byte i = 0; i < 4; i++) {
					sprites[22].drawFrame(g, 81 + 20 * i, 100, 4 + i);
				}
				sprites[2].drawFrame(g, 12, 111, 0);
				sprites[3].drawFrame(g, 18, 72, 2);
				sprites[4].drawFrame(g, 20, 83, 0);
				sprites[5].drawFrame(g, 10, 55, 1);
				textRenderer.drawLabel(g, -53, 153, GIRL_NAMES[1]);
				textRenderer.drawItem(g, 10, 17, 122);
				textRenderer.drawItem(g, 10, 27, 123);
			} else if (sceneTimer < 320) {
				sprites[21].drawAt(g, 0, 0);
				for (byte i = 0; i < 4; i++) {
					sprites[22].drawFrame(g, 81 + 20 * i, 100, 4 + i);
				}
				sprites[2].drawFrame(g, 12, 111, 0);
				sprites[3].drawFrame(g, 18, 72, 2);
				sprites[4].drawFrame(g, 20, 83, 0);
				sprites[5].drawFrame(g, 10, 55, 1);
				drawBar(g, 5, 85, 166, 40, 0xFFFFFF, 100);
				textRenderer.drawLabel(g, -53, 153, GIRL_NAMES[1]);
				textRenderer.drawAlignedItem(g, 0, 82, TEXT_ID + 11, 2);
				textRenderer.drawAlignedItem(g, 0, 95, TEXT_ID + 12, 2);
				textRenderer.drawAlignedItem(g, 0, 108, TEXT_ID + 13, 2);
			} else if (sceneTimer < 400) {
				sprites[21].drawAt(g, 0, 0);
				for (byte i = 0; i < 4; i++) {
					sprites[22].drawFrame(g, 81 + 20 * i, 100, 4 + i);
				}
				sprites[2].drawFrame(g, 12, 111, 0);
				sprites[3].drawFrame(g, 18, 72, 2);
				sprites[4].drawFrame(g, 20, 83, 0);
				sprites[5].drawFrame(g, 10, 55, 1);
				drawBar(g, 5, 85, 166, 30, 0xFFFFFF, 100);
				textRenderer.drawLabel(g, -53, 153, GIRL_NAMES[1]);
				textRenderer.drawAlignedItem(g, 0, 85, TEXT_ID + 14, 2);
				textRenderer.drawAlignedItem(g, 0, 98, TEXT_ID + 15, 2);
			} else {
				sceneStep++;
				sceneTimer = 0;
			}
			break;

		case 2:
			if (sceneTimer < 80) {
				sprites[10].drawAt(g, 0, 0);
				if ((sceneTimer % 10) < 5)
					sprites[20].drawFrame(g, -5, -16, 0);
			} else if (sceneTimer < 160) {
				sprites[11].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				g.drawString(textRenderer.messages[4], 156, 203, 33);
				drawDayBadge(g, 111, 0);
				drawClock(g, 1, 0);
				if ((sceneTimer % 10) < 5)
					sprites[19].drawFrame(g, 160, 170, 6);
			} else if (sceneTimer < 400) {
				// status panel
				g.setClip(0, 0, 176, 208);
				sprites[1].drawAt(g, 0, 0);
				g.setColor(0xFFFFFF);
				g.fillRect(3, 41, 170, 125);
				g.setColor(0xC82F36);
				g.drawRect(3, 41, 170, 125);
				g.drawRect(5, 43, 166, 121);
				g.setColor(0xFEC8FA);
				g.drawRect(4, 42, 168, 123);
				sprites[26].drawAt(g, 111, 139);
				for (byte i = 0; i < 6; i++) {
					textRenderer.drawItem(g, 10, 10 * i + 48, 32 + i);
				}
				textRenderer.drawItem(g, 10, 108, 206);
				drawBar(g, 65, 50, 100, 5, 0xE5050E, statCharm / 100);
				drawBar(g, 65, 60, 100, 5, 0xE5050E, statWit / 100);
				drawBar(g, 65, 70, 100, 5, 0xE5050E, statKind / 100);
				drawBar(g, 65, 80, 100, 5, 0xE5050E, statHumor / 100);
				drawBar(g, 65, 90, 100, 5, 0xE5050E, statSincerity / 100);
				drawBar(g, 65, 100, 100, 5, 0xE5050E, statWarmth / 100);
				drawBar(g, 65, 110, 100, 5, 0xE5050E, energy / 4 * 10);
				textRenderer.drawItem(g, 120, 128, 207);
				textRenderer.drawLabel(g, 138, 143, "" + money);
				for (byte i = 0; i < 4; i++) {
					sprites[22].drawFrame(g, 15 + 20 * i, 128, i);
				}
				textRenderer.drawLabel(g, 23, 150, "" + giftsHeld[0]);
				textRenderer.drawLabel(g, 43, 150, "" + giftsHeld[1]);
				textRenderer.drawLabel(g, 63, 150, "" + giftsHeld[2]);
				textRenderer.drawLabel(g, 83, 150, "" + giftsHeld[3]);
				textRenderer.drawItem(g, 60, 170, 5);
				textRenderer.drawItem(g, 60, 180, 217);
				textRenderer.drawItem(g, 60, 190, 11);

				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);

				drawBar(g, 5, 85, 166, 40, 0xFFFFFF, 100);
				if (sceneTimer < 240) {
					textRenderer.drawAlignedItem(g, 0, 82, TEXT_ID + 16, 2);
					textRenderer.drawAlignedItem(g, 0, 95, TEXT_ID + 17, 2);
					textRenderer.drawAlignedItem(g, 0, 108, TEXT_ID + 18, 2);
				} else if (sceneTimer < 320) {
					textRenderer.drawAlignedItem(g, 0, 82, TEXT_ID + 19, 2);
					textRenderer.drawAlignedItem(g, 0, 95, TEXT_ID + 20, 2);
					textRenderer.drawAlignedItem(g, 0, 108, TEXT_ID + 21, 2);
				} else if (sceneTimer < 400) {
					textRenderer.drawAlignedItem(g, 0, 85, TEXT_ID + 22, 2);
					textRenderer.drawAlignedItem(g, 0, 100, TEXT_ID + 23, 2);
				}
			} else {
				sceneStep++;
				sceneTimer = 0;
			}
			break;

		case 3:
			if (sceneTimer < 80) {
				sprites[10].drawAt(g, 0, 0);
				if ((sceneTimer % 10) < 5)
					sprites[20].drawFrame(g, 45, -13, 1);
			} else if (sceneTimer < 160) {
				sprites[12].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				g.drawString(textRenderer.messages[3], 156, 203, 33);
				drawDayBadge(g, 111, 0);
				drawClock(g, 1, 0);
				if ((sceneTimer % 10) < 5)
					sprites[19].drawFrame(g, 115, 150, 2);
			} else if (sceneTimer < 240) {
				sprites[12].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				g.drawString(textRenderer.messages[3], 156, 203, 33);
				drawDayBadge(g, 111, 0);
				drawClock(g, 1, 0);
				drawBar(g, 5, 85, 166, 40, 0xFFFFFF, 100);
				textRenderer.drawAlignedItem(g, 0, 95, TEXT_ID + 24, 2);
			} else if (sceneTimer < 320) {
				sprites[12].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				g.drawString(textRenderer.messages[3], 156, 203, 33);
				drawDayBadge(g, 111, 0);
				drawClock(g, 1, 0);
				drawBar(g, 5, 75, 166, 57, 0xFFFFFF, 100);
				textRenderer.drawAlignedItem(g, 0, 78, TEXT_ID + 25, 2);
				textRenderer.drawAlignedItem(g, 0, 90, TEXT_ID + 26, 2);
				textRenderer.drawAlignedItem(g, 0, 102, TEXT_ID + 27, 2);
				textRenderer.drawAlignedItem(g, 0, 114, TEXT_ID + 28, 2);
				if ((sceneTimer % 10) < 5)
					sprites[19].drawFrame(g, 158, 170, 4);
			} else if (sceneTimer < 400) {
				sprites[12].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				g.drawString(textRenderer.messages[3], 156, 203, 33);
				drawDayBadge(g, 111, 0);
				drawClock(g, 1, 0);
				drawBar(g, 5, 75, 166, 40, 0xFFFFFF, 100);
				textRenderer.drawAlignedItem(g, 0, 78, TEXT_ID + 29, 2);
				textRenderer.drawAlignedItem(g, 0, 90, TEXT_ID + 30, 2);
			} else if (sceneTimer < 480) {
				// example of stat changes
				sprites[12].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				g.drawString(textRenderer.messages[3], 156, 203, 33);
				drawDayBadge(g, 111, 0);
				drawClock(g, 1, 0);
				// Sample values drawn directly, not read from the player's stats.
				drawBar(g, 10, 40, 110, 65, 0xFFFFFF, 100);
				textRenderer.drawItem(g, 15, 45, 32);
				textRenderer.drawLabel(g, 55, 45, ":60");
				textRenderer.drawLabel(g, 100, 45, "57");
				sprites[19].drawFrame(g, 80, 45, 6);
				textRenderer.drawItem(g, 15, 65, 33);
				textRenderer.drawLabel(g, 55, 65, ":41");
				textRenderer.drawLabel(g, 100, 65, "49");
				sprites[19].drawFrame(g, 80, 65, 16);
				textRenderer.drawItem(g, 15, 85, 35);
				textRenderer.drawLabel(g, 55, 85, ":27");
				textRenderer.drawLabel(g, 100, 85, "29");
				sprites[19].drawFrame(g, 80, 85, 16);
			} else if (sceneTimer < 560) {
				sprites[12].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				g.drawString(textRenderer.messages[3], 156, 203, 33);
				drawDayBadge(g, 111, 0);
				drawClock(g, 1, 0);
				drawBar(g, 5, 75, 166, 40, 0xFFFFFF, 100);
				textRenderer.drawAlignedItem(g, 0, 78, TEXT_ID + 31, 2);
				textRenderer.drawAlignedItem(g, 0, 90, TEXT_ID + 32, 2);
			} else if (sceneTimer < 640) {
				sprites[12].drawAt(g, 0, 0);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawString(textRenderer.messages[2], 20, 203, 33);
				g.drawString(textRenderer.messages[3], 156, 203, 33);
				drawDayBadge(g, 111, 0);
				drawClock(g, 1, 0);
				drawBar(g, 5, 75, 166, 57, 0xFFFFFF, 100);
				textRenderer.drawAlignedItem(g, 0, 78, TEXT_ID + 33, 2);
				textRenderer.drawAlignedItem(g, 0, 90, TEXT_ID + 34, 2);
				textRenderer.drawAlignedItem(g, 0, 102, TEXT_ID + 35, 2);
				textRenderer.drawAlignedItem(g, 0, 114, TEXT_ID + 36, 2);
			} else if (sceneTimer < 720) {
				sprites[10].drawAt(g, 0, 0);
				drawBar(g, 5, 85, 166, 25, 0xFFFFFF, 100);
				textRenderer.drawAlignedItem(g, 0, 87, TEXT_ID + 37, 2);
			} else {
				// back to the main menu
				cursor = 0;
				gameMode = 2;
				menuState = 0;
				sceneTimer = 0;
				sceneStep = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Ten bars, each 3 pixels taller than the last. With sound on, percent/10 of them are filled
	 * red (40 fills 4) and arrows are drawn beside them. With sound off, all are grey and no
	 * arrows are drawn.
	 */
	private void drawHeartMeter(Graphics g, int percent, boolean soundOn) {
		int colorDown = 0x8E8E8E;
		int colorUp = 0xCE000B;
		g.setClip(0, 0, 176, 208);

		if (!soundOn) {
			for (int i = 0; i < 10; i++) {
				g.setColor(colorDown);
				g.fillRect(50 + 7 * i, 145 - 3 * i, 5, 5 + 3 * i);
				g.setColor(0x000000);
				g.drawRect(50 + 7 * i, 145 - 3 * i, 5, 5 + 3 * i);
			}
		} else {
			int i;
			for (i = 0; i < percent / 10; i++) {
				g.setColor(colorUp);
				g.fillRect(50 + 7 * i, 145 - 3 * i, 5, 5 + 3 * i);
				g.setColor(0x000000);
				g.drawRect(50 + 7 * i, 145 - 3 * i, 5, 5 + 3 * i);
			}

			g.setColor(0x000000);
			for (int j = i; j < 10; j++) {
				g.drawRect(50 + 7 * j, 145 - 3 * j, 5, 5 + 3 * j);
			}
			sprites[19].drawFrame(g, 32, 130, 0);
			sprites[19].drawFrame(g, 121, 130, 3);
		}
	}

	/**
	 * Drops the 36 sprite slots, stops and releases the sound player, and drops the font and
	 * random source before the MIDlet ends. It returns true in every case.
	 */
	private boolean releaseResources() {
		for (byte i = 0; i < 36; i++)
			if (sprites[i] != null)
				sprites[i] = null;

		if (soundPlayer != null) {
			soundPlayer.stop(musicTrack);
			soundPlayer.releaseAll();
			soundPlayer = null;
		}
		textRenderer = null;
		random = null;
		System.gc();
		return true;
	}

	/**
	 * Picks the text id of the girl's answer. A higher score gives better answers.
	 */
	private short pickResponse(byte girl, byte mode, byte giftKind) {
		final short FIRST_TEXT = 122;
		// Fixed ids: giftLoved 196, giftLiked 198, midScore 142, lowScore 138. FIRST_TEXT+78 is
		// 200 and +79 is 201, which handleTalkInput turns into the date actions and the ending.
		final short giftLoved = FIRST_TEXT + 74;
		final short giftLiked = FIRST_TEXT + 76;
		final short midScore = FIRST_TEXT + 20;
		final short lowScore = FIRST_TEXT + 16;
		// Answers are two lines each, so ids within a band step by 2. For example, score 2000 in
		// mode 0 gives 134 + 2*randomInt(6), one of 134 to 144.
		int step = 2;

		// Each pair is the first id and the number of answers in a score band.
		short[] answersTo1500 = new short[] { 122, 6 };
		short[] answersTo3500 = new short[] { 134, 6 };
		short[] answersTo5000 = new short[] { 146, 5 };
		short[] answersAbove5000 = new short[] { 156, 5 };
		short[] chatsAbove3500 = new short[] { 166, 8 };
		// If the hint below is about gifts, this becomes her new prized gift kind.
		byte weakness = (byte) randomInt(4);

		// mode is the talk cursor of handleTalkInput (0, 2 or 3), 4 for the greeting, or 1 for a
		// gift of kind giftKind.
		if (mode == 0) {
			if (girlScores[girl] <= 1500)
				return (short) (answersTo1500[0] + randomInt(answersTo1500[1]) * step);
			if (girlScores[girl] <= 3500)
				return (short) (answersTo3500[0] + randomInt(answersTo3500[1]) * step);
			// Above 3500, five chances in six give a plain chat line.
			if (randomInt(6) != 3)
				return (short) (chatsAbove3500[0] + randomInt(chatsAbove3500[1]) * step);
			// hint about the gift she likes, or about one of her preferred stats
			if (randomInt(2) == 0 || (girlTable[girl][5] & 7) == 0) {
				// The hint stores a fresh gift kind in column 6, so text 188 + 2*kind and the gift
				// that now counts as prized agree. A prized gift given later stores 7 there, which
				// matches no gift cursor 0..3 until another hint.
				girlTable[girl][6] = weakness;
				return (short) (188 + 2 * weakness);
			}
			// Picks a random set bit among bits 0-2 of column 5; the test above guarantees one
			// exists, so the loop ends. The text is 182, 184 or 186.
			byte i = (byte) randomInt(3);
			for (byte mask = (byte) (1 << i); (mask & girlTable[girl][5]) == 0; mask = (byte) (1 << i)) {
				i = (byte) randomInt(3);
			}
			return (short) (182 + 2 * i);
		}

		if (mode == 4) {
			if (girlScores[girl] <= 1500)
				return (short) (answersTo1500[0] + randomInt(answersTo1500[1]) * step);
			if (girlScores[girl] <= 3500)
				return (short) (answersTo3500[0] + randomInt(answersTo3500[1]) * step);
			if (girlScores[girl] <= 5000)
				return (short) (answersTo5000[0] + randomInt(answersTo5000[1]) * step);
			return (short) (answersAbove5000[0] + randomInt(answersAbove5000[1]) * step);
		}

		if (mode == 1) {
			if (girlScores[girl] <= 3500)
				return lowScore;
			// At 3500 or below every gift gets text 138, and handleTalkInput then keeps the gift.
			if (giftKind == girlTable[girl][6]) {
				// the right gift works only once
				girlTable[girl][6] = 7;
				return giftLoved;
			}
			return giftLiked;
		}
		// Talk cursor 2 gives 200 only with a score above 5000.
		if (mode == 2) {
			if (girlScores[girl] <= 3500)
				return lowScore;
			if (girlScores[girl] <= 5000)
				return midScore;
			return FIRST_TEXT + 78;
		}

		// Talk cursor 3 gives 201 at 7500 and above.
		if (mode == 3) {
			if (girlScores[girl] < 7500)
				return midScore;
			return FIRST_TEXT + 79;
		}
		// Any other mode gives text 1.
		return 1;
	}

	/**
	 * Called once by the constructor. It creates the sprite array and a random source seeded with
	 * the time, then tries to load a saved game; without one, the points start at 0.
	 */
	private void initGame() {
		gameMode = 0;
		stage = 0;
		menuState = 0;
		sprites = new SpriteSheet[36];
		random = new Random(System.currentTimeMillis());

		if (!loadRecord()) {
			charmPoints = 0;
			kindPoints = 0;
			witPoints = 0;
		}
		System.gc();
	}

	/**
	 * Opening hours per option in half-hour slots, with the start inclusive and the end exclusive.
	 * For example, 18..43 covers 09:00 to 21:30 and closes at 22:00. Options not listed, such as
	 * the leave options, are always open.
	 */
	private boolean isInTimeWindow(byte option) {
		switch (option) {
		case 10:
		case 11:
		case 12:
			return true;
		case 20:
			return timeSlot >= 18 && timeSlot < 44;
		case 21:
			return timeSlot >= 18 && timeSlot < 44;
		case 30:
		case 31:
			return timeSlot >= 18 && timeSlot < 41;
		case 40:
		case 41:
			// Two windows: 12:00 to 16:00 and 19:30 to 23:00.
			return timeSlot >= 24 && timeSlot < 32 || timeSlot >= 39 && timeSlot < 46;
		case 50:
		case 51:
			return timeSlot >= 18 && timeSlot < 24 || timeSlot >= 28 && timeSlot < 39;
		case 60:
			return timeSlot >= 18 && timeSlot < 44;
		case 61:
			return timeSlot >= 18 && timeSlot < 42;
		case 70:
		case 71:
		case 72:
			// Slots 30..47 run from 15:00 until midnight.
			return timeSlot >= 30 && timeSlot < 48;
		case 80:
		case 82:
			return timeSlot >= 23 && timeSlot < 41;
		case 81:
			return timeSlot >= 26 && timeSlot < 41;
		default:
			return true;
		}
	}

	/**
	 * Money needed per option. The test is strict, so option 20, which costs 5 in applyAction,
	 * needs at least 6. Options not listed need no money here.
	 */
	private boolean isActionAvailable(byte option) {
		switch (option) {
		case 20:
		case 31:
		case 81:
			return money > 5;
		case 21:
		case 30:
		case 82:
			return money > 7;
		case 40:
		case 70:
		case 71:
		case 72:
			return money > 10;
		default:
			return true;
		}
	}

	/**
	 * Records a press as 1 in keyState for the game logic to read. The negative codes are the
	 * direction, fire and soft keys this code expects; digits use the Canvas constants, and any
	 * other code is ignored.
	 */
	protected void keyPressed(int keyCode) {
		switch (keyCode) {
		case -7:
			keyState[KEY_SOFT_RIGHT] = 1;
			break;
		case -6:
			keyState[KEY_SOFT_LEFT] = 1;
			break;
		case -5:
			keyState[KEY_FIRE] = 1;
			break;
		case -4:
			keyState[KEY_RIGHT] = 1;
			break;
		case -3:
			keyState[KEY_LEFT] = 1;
			break;
		case -2:
			keyState[KEY_DOWN] = 1;
			break;
		case -1:
			keyState[KEY_UP] = 1;
			break;
		case Canvas.KEY_POUND:
			keyState[KEY_POUND] = 1;
			break;
		case Canvas.KEY_STAR:
			keyState[KEY_STAR] = 1;
			break;
		case Canvas.KEY_NUM0:
			keyState[KEY_NUM0] = 1;
			break;
		case Canvas.KEY_NUM1:
			keyState[KEY_NUM1] = 1;
			break;
		case Canvas.KEY_NUM2:
			keyState[KEY_NUM2] = 1;
			break;
		case Canvas.KEY_NUM3:
			keyState[KEY_NUM3] = 1;
			break;
		case Canvas.KEY_NUM4:
			keyState[KEY_NUM4] = 1;
			break;
		case Canvas.KEY_NUM5:
			keyState[KEY_NUM5] = 1;
			break;
		case Canvas.KEY_NUM6:
			keyState[KEY_NUM6] = 1;
			break;
		case Canvas.KEY_NUM7:
			keyState[KEY_NUM7] = 1;
			break;
		case Canvas.KEY_NUM8:
			keyState[KEY_NUM8] = 1;
			break;
		case Canvas.KEY_NUM9:
			keyState[KEY_NUM9] = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the key as -1, so the ==1 tests of the handlers stop firing. Handlers also set a key
	 * to 0 once they use the press, so a held key acts once.
	 */
	protected void keyReleased(int keyCode) {
		switch (keyCode) {
		case -7:
			keyState[KEY_SOFT_RIGHT] = -1;
			break;
		case -6:
			keyState[KEY_SOFT_LEFT] = -1;
			break;
		case -5:
			keyState[KEY_FIRE] = -1;
			break;
		case -4:
			keyState[KEY_RIGHT] = -1;
			break;
		case -3:
			keyState[KEY_LEFT] = -1;
			break;
		case -2:
			keyState[KEY_DOWN] = -1;
			break;
		case -1:
			keyState[KEY_UP] = -1;
			break;
		case Canvas.KEY_POUND:
			keyState[KEY_POUND] = -1;
			break;
		case Canvas.KEY_STAR:
			keyState[KEY_STAR] = -1;
			break;
		case Canvas.KEY_NUM0:
			keyState[KEY_NUM0] = -1;
			break;
		case Canvas.KEY_NUM1:
			keyState[KEY_NUM1] = -1;
			break;
		case Canvas.KEY_NUM2:
			keyState[KEY_NUM2] = -1;
			break;
		case Canvas.KEY_NUM3:
			keyState[KEY_NUM3] = -1;
			break;
		case Canvas.KEY_NUM4:
			keyState[KEY_NUM4] = -1;
			break;
		case Canvas.KEY_NUM5:
			keyState[KEY_NUM5] = -1;
			break;
		case Canvas.KEY_NUM6:
			keyState[KEY_NUM6] = -1;
			break;
		case Canvas.KEY_NUM7:
			keyState[KEY_NUM7] = -1;
			break;
		case Canvas.KEY_NUM8:
			keyState[KEY_NUM8] = -1;
			break;
		case Canvas.KEY_NUM9:
			keyState[KEY_NUM9] = -1;
			break;
		default:
			break;
		}
	}

	/**
	 * Reads record 1 of the store. The store is opened without creating it, so a missing store
	 * throws and false is returned. The layout matches saveRecord, and two-byte values are rebuilt
	 * as high*128 + low.
	 */
	private boolean loadRecord() {
		boolean success = false;
		byte[] bytes = new byte[150];

		try {
			RecordStore store = RecordStore.openRecordStore("DatingValRecord", false);
			if (store.getNumRecords() > 0) {
				store.getRecord(1, bytes, 0);

				witPoints = bytes[0];
				kindPoints = bytes[1];
				charmPoints = bytes[2];
				// For example, bytes 7 and 104 give 7*128 + 104 = 1000.
				statCharm = (short) (bytes[3] * 128);
				statCharm += bytes[4];
				statWit = (short) (bytes[5] * 128);
				statWit += bytes[6];
				statKind = (short) (bytes[7] * 128);
				statKind += bytes[8];
				statHumor = (short) (bytes[9] * 128);
				statHumor += bytes[10];
				statWarmth = (short) (bytes[11] * 128);
				statWarmth += bytes[12];
				statSincerity = (short) (bytes[13] * 128);
				statSincerity += bytes[14];
				energy = bytes[15];
				money = (short) (bytes[16] * 128);
				money += bytes[17];

				// Byte 19 is written as 0 and never read.
				timeSlot = bytes[18];
				dayCount = bytes[20];

				for (int i = 0; i < 4; i++) {
					giftsHeld[i] = bytes[21 + i];
				}

				girlTable = new byte[12][9];
				for (int i = 0; i < 12; i++) {
					girlTable[i][0] = bytes[25 + 9 * i];
					girlTable[i][1] = bytes[26 + 9 * i];
					girlTable[i][2] = bytes[27 + 9 * i];
					girlTable[i][3] = bytes[28 + 9 * i];
					girlTable[i][4] = bytes[29 + 9 * i];
					girlTable[i][5] = bytes[30 + 9 * i];
					girlTable[i][6] = bytes[31 + 9 * i];
					girlTable[i][7] = bytes[32 + 9 * i];
					girlTable[i][8] = bytes[33 + 9 * i];
				}
				selectedGirl = bytes[133];
				// Byte 134 is volume/10, or 0 for music off; 4 restores volume 40.
				musicOn = bytes[134] != 0;
				if (musicOn) {
					musicVolume = bytes[134] * 10;
				}
				genderChoice = bytes[135];
				clothesIndex = bytes[136];
				headIndex = bytes[137];
				eyesIndex = bytes[138];
				hairIndex = bytes[139];

				//the name is stored as letter offsets from 'A', -1 for no letter
				if (playerName.length() == 0) {
					for (int i = 0; i < 10; i++) {
						if (bytes[140 + i] != -1) {
							playerName = playerName + (char) (bytes[140 + i] + 65);
						}
					}
				}

				// Scores are not saved; they are rebuilt from the loaded stats and table.
				girlScores = new int[12];
				recomputeScores();
				success = true;
			}
			// A store with no records is closed here and false is returned.
			store.closeRecordStore();
		} catch (Exception e) {
			return false;
		}
		System.gc();

		return success;
	}

	/**
	 * One frame: runs the input handler of gameMode and draws its screen, then sleeps so the frame
	 * lasts at least 40 ms from frameStart.
	 */
	public void paint(Graphics g) {
		System.out.println("mode =" + gameMode);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		// skip the call while a frame is still being painted
		if (painting)
			return;
		painting = true;

		// the game ends after 31 days
		if (dayCount >= 31) {
			// cursor 10 selects the end-of-month screen of drawEnding.
			cursor = 10;
			gameMode = 5;
			musicLoaded = false;
			soundPlayer.stop(musicTrack);
			// dayCount is zeroed so this branch runs only once.
			dayCount = 0;
		}
		frameCounter++;

		switch (gameMode) {
		case 0:
			g.setClip(0, 0, 176, 208);
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 176, 208);
			// cursor -1 makes the first loading frame draw an empty bar and load nothing. The
			// increment at the end of mode 1 brings it to 0.
			cursor = -1;
			gameMode = 1;
			break;

		case 1:
			// loading, one step per frame
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 208);
			g.setColor(0xFF0000);
			g.drawString("读取中，请稍候...", 88, 104, 33);
			// Progress bar at 10 percent per step. Steps 0 to 10 each load a share of the pictures
			// and sounds, one step per frame.
			drawBar(g, 0, 197, 175, 10, 0xC40F1D, 10 * cursor);

			switch (cursor) {
			case 0:
				sprites[20] = new SpriteSheet("/gfx/buildings.png", 4, 2, true);
				break;
			case 1:
				sprites[27] = new SpriteSheet("/gfx/logo_dv.png", 1, 1, true);
				sprites[28] = new SpriteSheet("/gfx/introscreen.png", 1, 1, true);
				sprites[10] = new SpriteSheet("/gfx/map.png", 1, 1, true);
				sprites[19] = new SpriteSheet("/gfx/arrows.png", 4, 5, true);
				sprites[35] = new SpriteSheet("/gfx/encard-menu16.png", 1, 1, true);
				break;
			case 2:
				sprites[13] = new SpriteSheet("/gfx/BG_C.png", 1, 1, true);
				sprites[18] = new SpriteSheet("/gfx/BG_D.png", 1, 1, true);
				sprites[30] = new SpriteSheet("/gfx/Sprite_C.png", 1, 1, true);
				sprites[34] = new SpriteSheet("/gfx/Sprite_D.png", 1, 1, true);
				// The sound player exists from this step on, before any loadSound call below.
				soundPlayer = new SoundManager(this);
				break;
			case 3:
				sprites[16] = new SpriteSheet("/gfx/BG_E.png", 1, 1, true);
				sprites[14] = new SpriteSheet("/gfx/BG_F.png", 1, 1, true);
				sprites[31] = new SpriteSheet("/gfx/Sprite_F.png", 1, 1, true);
				sprites[32] = new SpriteSheet("/gfx/Sprite_E.png", 1, 1, true);
				soundPlayer.loadSound("/sound/main.mid", true, true, 0);
				break;
			case 4:
				sprites[11] = new SpriteSheet("/gfx/BG_G.png", 1, 1, true);
				sprites[15] = new SpriteSheet("/gfx/BG_H.png", 1, 1, true);
				soundPlayer.loadSound("/sound/dialog.mid", true, true, 1);
				break;
			case 5:
				sprites[1] = new SpriteSheet("/gfx/menuscreen.png", 1, 1, true);
				sprites[2] = new SpriteSheet("/gfx/girl_clothes.png", 3, 1, true);
				sprites[3] = new SpriteSheet("/gfx/girl_heads.png", 3, 1, true);
				soundPlayer.loadSound("/sound/romance.mid", true, false, 2);
				break;
			case 6:
				sprites[4] = new SpriteSheet("/gfx/girl_eyes.png", 3, 1, true);
				sprites[5] = new SpriteSheet("/gfx/girl_hairs.png", 5, 1, true);
				sprites[6] = new SpriteSheet("/gfx/boy_clothes.png", 3, 1, true);
				soundPlayer.loadSound("/sound/triste.mid", true, false, 3);
				break;
			case 7:
				sprites[7] = new SpriteSheet("/gfx/boy_heads.png", 3, 1, true);
				sprites[8] = new SpriteSheet("/gfx/boy_eyes.png", 3, 1, true);
				sprites[9] = new SpriteSheet("/gfx/boy_hairs.png", 5, 1, true);
				soundPlayer.loadSound("/sound/buzzer.wav", false, false, 4);
				break;
			case 8:
				sprites[22] = new SpriteSheet("/gfx/actionicons.png", 8, 2, true);
				sprites[21] = new SpriteSheet("/gfx/dialogBG.png", 1, 1, true);
				soundPlayer.loadSound("/sound/fx.wav", false, false, 5);
				break;
			case 9:
				sprites[24] = new SpriteSheet("/gfx/dialogBG.png", 1, 1, true);
				sprites[25] = new SpriteSheet("/gfx/heart.png", 2, 1, true);
				sprites[26] = new SpriteSheet("/gfx/billet.png", 1, 1, true);
				break;
			case 10:
				sprites[12] = new SpriteSheet("/gfx/BG_A.png", 1, 1, true);
				sprites[17] = new SpriteSheet("/gfx/BG_B.png", 1, 1, true);
				sprites[33] = new SpriteSheet("/gfx/Sprite_B.png", 1, 1, true);
				sprites[29] = new SpriteSheet("/gfx/Sprite_A.png", 1, 1, true);
				// cursor -1 plus the increment below leaves 0 for the language screen.
				cursor = -1;
				gameMode = 12;
				break;
			default:
				break;
			}

			cursor++;
			break;

		case 2:
			handleMainMenu();
			drawAnimatedMenu(g);
			break;

		case 3:
			handleDayInput();
			// '#' opens the SMS money prompt.
			if (keyState[KEY_POUND] > 0) {
				waitingInput = false;
				gameMode = 27;
				smsMode = 1;
				keyState[KEY_POUND] = 0;
			}
			drawEventScreen(g);
			break;

		case 4:
			handleTalkInput(false);
			drawTalkScreen(g, false);
			break;

		case 5:
			handleEndingInput();
			drawEnding(g);
			break;

		case 7:
			handleStatAllocate();
			drawStatusScreen(g);
			break;

		case 8:
			handleShopInput();
			drawShop(g);
			break;

		case 9:
			handleTalkInput(true);
			drawTalkScreen(g, true);
			break;

		case 10:
			handleDateInput();
			drawActionScreen(g);
			break;

		case 11:
			handleGirlSelect();
			// selecting 0 shows the instruction text (ids 268-276) until a key is pressed; 1 shows
			// the partner list.
			if (selecting == 1) {
				drawGirlDetail(g);
				break;
			}
			if (selecting == 0) {
				g.setClip(0, 0, 176, 208);
				g.setColor(0xFFFFFF);
				g.fillRect(20, 35, 136, 135);
				for (byte i = 0; i < 9; i++) {
					textRenderer.drawAlignedItem(g, 0, 35 + 14 * i, 268 + i, 2);
				}
			}
			break;

		case 12:
			handleLanguageSelect();
			drawStartScreen(g);
			break;

		case 13:
			handleIntroInput();
			drawIntroStory(g);
			break;

		case 14:
			handleIntroInput();
			drawTransition(g);
			break;

		case 20: {
			// music on or off
			g.setClip(0, 0, 176, 208);
			g.setColor(0xFFFFFF);
			g.fillRect(30, 140, 116, 60);

			textRenderer.drawAlignedItem(g, 0, 146, 259, 2);
			for (byte i = 0; i < 2; i++) {
				if (cursor == i) {
					textRenderer.drawAlignedItem(g, 0, 165 + 15 * i + bounceOffset, 0 + i, 2);
					bounceOffset += bounceStep;
					if (abs(bounceOffset) > 2) {
						bounceStep = (byte) -bounceStep;
					}
				} else
					textRenderer.drawAlignedItem(g, 0, 165 + 15 * i, 0 + i, 2);
			}

			// Any vertical key flips the choice between 0 (music on) and 1 (music off).
			if (keyState[KEY_UP] > 0 || keyState[KEY_NUM2] > 0 || keyState[KEY_DOWN] > 0 || keyState[KEY_NUM8] > 0) {
				clearKeys();
				cursor = (byte) (1 - cursor);
			}

			if (keyState[KEY_FIRE] <= 0 && keyState[KEY_NUM5] <= 0 && keyState[KEY_SOFT_LEFT] <= 0) {
				break;
			}
			keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
			if (cursor == 0) {
				musicOn = true;
				musicTrack = 0;
			} else
				musicOn = false;

			// After the music choice, the title sequence plays.
			gameMode = 14;
			cursor = 0;
			break;
		}

		case 25: {
			// name entry
			sprites[1].drawAt(g, 0, 0);
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.drawString(textRenderer.messages[5], 156, 203, 33);

			textRenderer.drawAlignedItem(g, 0, 90, 265, 2);
			// 26 letters in rows of 7; cursor 26 deletes a letter and 27 ends the name.
			int letter = 65;
			for (byte i = 0; i < 26; i++) {
				int col = i % 7;
				int row = i / 7;
				textRenderer.drawChar(g, 10 + 20 * col - 80, 110 + 16 * row, (char) letter);
				letter++;
			}
			textRenderer.drawLabel(g, 30, 158, "<-");
			textRenderer.drawLabel(g, 55, 158, "End");

			if (keyState[KEY_UP] > 0 || keyState[KEY_NUM2] > 0) {
				clearKeys();
				cursor -= 7;
			} else if (keyState[KEY_DOWN] > 0 || keyState[KEY_NUM8] > 0) {
				clearKeys();
				cursor += 7;
			} else if (keyState[KEY_LEFT] > 0 || keyState[KEY_NUM4] > 0) {
				clearKeys();
				cursor--;
			} else if (keyState[KEY_RIGHT] > 0 || keyState[KEY_NUM6] > 0) {
				clearKeys();
				cursor++;
			}

			// Java remainder keeps the sign, so cursor 3 moved up gives -4, which stays negative
			// and becomes 27. 27 moved down gives 34 % 28 = 6.
			cursor %= 28;
			if (cursor < 0)
				cursor = 27;
			int col = cursor % 7;
			int row = cursor / 7;

			if (frameTick % 6 < 3) {
				g.setClip(0, 0, 176, 208);
				g.setColor(0xFF0000);
				// The highlight blinks 3 frames on and 3 off.
				if (cursor < 27)
					g.drawRect(13 + 20 * col, 110 + 16 * row, 12, 12);
				else
					g.drawRect(133, 158, 24, 12);
			}

			if (playerName != null) {
				textRenderer.drawLabel(g, 0, 178, playerName);
			}

			// Without a confirm key, the right soft key returns to the main menu.
			if (keyState[KEY_NUM5] <= 0 && keyState[KEY_FIRE] <= 0 && keyState[KEY_SOFT_LEFT] <= 0) {
				if (keyState[KEY_SOFT_RIGHT] > 0) {
					keyState[KEY_SOFT_RIGHT] = 0;
					cursor = 0;
					gameMode = 2;
				}
				break;
			}
			keyState[KEY_SOFT_LEFT] = keyState[KEY_FIRE] = keyState[KEY_NUM5] = 0;
			// Confirm on cursor 27 ends the name and rolls a random face for mode 26.
			if (cursor == 27) {
				// name done: choose the face
				cursor = 0;
				gameMode = 26;
				headIndex = (byte) randomInt(3);
				hairIndex = (byte) randomInt(5);
				eyesIndex = (byte) randomInt(3);
				clothesIndex = (byte) randomInt(3);
				break;
			}
			if (cursor == 26) {
				if (playerName.length() > 0) {
					playerName = playerName.substring(0, playerName.length() - 1);
				}
				break;
			}
			// At most ten letters, the number of name bytes in the save. The letter is 'A' +
			// cursor.
			if (playerName.length() < 10) {
				playerName = playerName + (char) (col + row * 7 + 65);
			}
			break;
		}

		case 26: {
			// gender and face choice
			sprites[1].drawAt(g, 0, 0);

			for (byte i = 0; i < 2; i++) {
				if (cursor == i) {
					textRenderer.drawAlignedItem(g, 0, 40 + 20 * i + bounceOffset, 260 + i, 2);
					bounceOffset += bounceStep;
					if (abs(bounceOffset) > 2) {
						bounceStep = (byte) -bounceStep;
					}
				} else
					textRenderer.drawAlignedItem(g, 0, 40 + 20 * i, 260 + i, 2);
			}

			// Without extra avatars, both a vertical key and confirm lead to the purchase prompt
			// with smsMode 3. With them, each re-rolls the face, and a vertical key also switches
			// the figure set.
			if (keyState[KEY_UP] <= 0 && keyState[KEY_NUM2] <= 0 && keyState[KEY_DOWN] <= 0
					&& keyState[KEY_NUM8] <= 0) {
				if (keyState[KEY_NUM5] > 0 || keyState[KEY_FIRE] > 0) {
					keyState[KEY_FIRE] = keyState[KEY_NUM5] = 0;
					if (!extraAvatars) {
						waitingInput = false;
						gameMode = 27;
						smsMode = 3;
					} else {
						headIndex = (byte) randomInt(3);
						hairIndex = (byte) randomInt(5);
						eyesIndex = (byte) randomInt(3);
						clothesIndex = (byte) randomInt(3);
					}
				}
			} else {
				clearKeys();
				cursor = (byte) (1 - cursor);
				if (!extraAvatars) {
					waitingInput = false;
					gameMode = 27;
					smsMode = 3;
				} else {
					headIndex = (byte) randomInt(3);
					hairIndex = (byte) randomInt(5);
					eyesIndex = (byte) randomInt(3);
					clothesIndex = (byte) randomInt(3);
				}
			}

			int x = 60;
			int y = 80;
			if (cursor == 0) {
				sprites[2].drawFrame(g, x + 2, y + 56, clothesIndex);
				sprites[3].drawFrame(g, x + 8, y + 17, headIndex);
				sprites[4].drawFrame(g, x + 10, y + 28, eyesIndex);
				sprites[5].drawFrame(g, x, y, hairIndex);
			} else {
				sprites[6].drawFrame(g, x - 3, y + 54, clothesIndex);
				sprites[7].drawFrame(g, x + 8, y + 16, headIndex);
				sprites[8].drawFrame(g, x + 11, y + 36, eyesIndex);
				if (hairIndex != 5) {
					sprites[9].drawFrame(g, x, y + 10, hairIndex);
				}
			}

			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			g.drawString(textRenderer.messages[2], 20, 203, 33);
			g.drawString(textRenderer.messages[5], 156, 203, 33);
			g.drawString(textRenderer.messages[262], 86, 203, 33);

			// The left soft key keeps this figure: genderChoice takes the set on screen and the
			// points start again at 20.
			if (keyState[KEY_SOFT_LEFT] > 0) {
				keyState[KEY_SOFT_LEFT] = 0;
				gameMode = 7;
				genderChoice = cursor;
				cursor = 0;
				charmPoints = 0;
				kindPoints = 0;
				witPoints = 0;
				pointsLeft = 20;
				break;
			}
			// The right soft key returns to name entry with an empty name.
			if (keyState[KEY_SOFT_RIGHT] > 0) {
				keyState[KEY_SOFT_RIGHT] = 0;
				cursor = 0;
				playerName = "";
				gameMode = 25;
			}
			break;
		}

		case 27:
			// SMS purchase prompt
			handlePurchasePrompt();
			g.setColor(0x78BAD8);
			g.fillRect(0, 0, 176, 208);
			g.setColor(0xFF0000);

			if (smsMode == 1) {
				g.drawString("按*键可发送短信", 88, 39, 33);
				g.drawString("来增加您的金钱数5元.", 88, 59, 33);
				g.drawString("短信资费: 1元/条.", 88, 79, 33);
				g.drawString("按#键取消并返回游戏", 88, 99, 33);
			} else if (smsMode == 2) {
				g.drawString("按*键可发送短信", 88, 39, 33);
				g.drawString("来继续下一周的成长.", 88, 59, 33);
				g.drawString("短信资费: 1元/条.", 88, 79, 33);
				g.drawString("按#键取消并退出游戏", 88, 99, 33);
			} else if (smsMode == 3) {
				g.drawString("按*键可发送短信", 88, 39, 33);
				g.drawString("来使用更多的头像.", 88, 59, 33);
				g.drawString("短信资费: 1元/条.", 88, 79, 33);
				g.drawString("按#键取消并返回游戏", 88, 99, 33);
			}

			g.drawString("加入qq群12300000", 88, 129, 33);
			g.drawString("有机会获取更多游戏!", 88, 147, 33);
			break;

		default:
			break;
		}

		// 25 frames per second
		if (System.currentTimeMillis() - frameStart < 40L) {
			// A frame that took 15 ms sleeps 25 ms; a frame longer than 40 ms does not sleep.
			try {
				Thread.sleep(40L - (System.currentTimeMillis() - frameStart));
			} catch (Exception e) {
			}
		}

		// Only now can the next paint run its body.
		painting = false;
	}

	/**
	 * '*' sends the message and '#' cancels. Money and avatars are granted only when
	 * sendSms returns true. A failed or cancelled next-week prompt saves and returns to the main
	 * menu.
	 */
	private void handlePurchasePrompt() {
		if (keyState[KEY_STAR] > 0) {
			keyState[KEY_STAR] = 0;
			// Money prompt: in both outcomes the map resumes with waitingInput set, so it waits
			// for a key before taking input again.
			if (smsMode == 1) {
				if (sendSms("100000000", "SERVICE_CODE,GoodLuck!加qq群12300000获取更多游戏!")) {
					money += 5;
					waitingInput = true;
					gameMode = 3;
					smsMode = 0;
				} else {
					waitingInput = true;
					gameMode = 3;
					smsMode = 0;
				}
			} else if (smsMode == 2) {
				// Next-week prompt: a successful send resumes the map; a failed one saves and goes
				// to the main menu.
				if (sendSms("100000000", "SERVICE_CODE,GoodLuck!加qq群12300000获取更多游戏!")) {
					waitingInput = true;
					gameMode = 3;
					smsMode = 0;
				} else {
					waitingInput = true;
					saveRecord();
					gameMode = 2;
					menuState = 0;
					cursor = 0;
					selectedGirl = 0;
					pendingEvent = 0;
					messageTimer = 0;
					smsMode = 0;
				}
			} else if (smsMode == 3) {
				// Avatar prompt: both outcomes return to the avatar screen, and only a successful
				// send unlocks re-rolling.
				if (sendSms("100000000", "SERVICE_CODE,GoodLuck!加qq群12300000获取更多游戏!")) {
					extraAvatars = true;
					waitingInput = true;
					gameMode = 26;
					smsMode = 0;
				} else {
					waitingInput = true;
					gameMode = 26;
					smsMode = 0;
				}
			}
		}

		if (keyState[KEY_POUND] > 0) {
			keyState[KEY_POUND] = 0;
			if (smsMode == 1) {
				waitingInput = true;
				gameMode = 3;
				smsMode = 0;
			} else if (smsMode == 2) {
				waitingInput = true;
				saveRecord();
				gameMode = 2;
				menuState = 0;
				cursor = 0;
				selectedGirl = 0;
				pendingEvent = 0;
				messageTimer = 0;
				smsMode = 0;
			} else if (smsMode == 3) {
				waitingInput = true;
				gameMode = 26;
				smsMode = 0;
			}
		}
	}

	public boolean sendSms(String MSISDN, String message) {
		MessageConnection connection = null;
		boolean success = true;

		try {
			String dest = "sms://" + MSISDN;
			connection = (MessageConnection) Connector.open(dest);
			TextMessage msg = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setAddress(dest);
			msg.setPayloadText(message);
			connection.send(msg);
		} catch (Throwable e) {
			success = false;
		}
		if (connection != null)
			try {
				connection.close();
			} catch (Exception e) {
				return false;
			}
		else
			return false;

		return success;
	}

	/**
	 * Applies the action chosen at a place (stage * 10 + option) to the stats,
	 * the money, the energy and the time.
	 */
	private void applyAction(byte option) {
		// The before values for drawStatDiff are saved first, even for options that change no
		// stat.
		prevCharm = statCharm;
		prevWit = statWit;
		prevHumor = statHumor;
		prevKind = statKind;
		prevSincerity = statSincerity;
		prevWarmth = statWarmth;
		prevEnergy = energy;
		prevMoney = money;
		prevAffection = girlTable[selectedGirl][7];

		switch (option) {
		// Home rest: from slot 15 up to slot 35 (07:30 to 17:30) it takes 1.5 hours and gives 5
		// energy. At any other time it sleeps to 09:00 of the next day and gives 20 energy.
		case 10:
			if (timeSlot >= 15 && timeSlot < 36) {
				timeSlot += 3;
				energy += 5;
				break;
			}
			// sleep until the next morning
			dayCount++;
			energy += 20;
			timeSlot = 18;
			break;

		case 11:
			// Formulas scale with the assigned points and use integer division after the 3/2
			// factor. With charm 7 and wit 6: -300 + (140 + 60)*3/2 = 0.
			statSincerity += -300 + (20 * charmPoints + 10 * witPoints) * 3 / 2;
			energy += 15;
			timeSlot += 2;
			break;

		case 12:
			statHumor += 500;
			energy -= 5;
			timeSlot += 3;
			break;

		case 20:
			// With wit 6, charm 7 and kind 7: charm +675, kind -550 + 350 = -200, energy (-130 +
			// 12)/10 = -11 (division truncates toward zero), money -5, time 2.5 hours.
			statCharm += (40 * witPoints + 30 * charmPoints) * 3 / 2;
			statKind += -550 + (30 * kindPoints + 20 * charmPoints) * 2 / 2;
			energy += (-130 + 2 * witPoints) / 10;
			money -= 5;
			timeSlot += 5;
			break;

		case 21:
			statWit += (40 * witPoints + 20 * kindPoints) * 3 / 2;
			statWarmth += (30 * charmPoints + 20 * kindPoints) * 3 / 2;
			statHumor += -300 + (20 * witPoints + 10 * charmPoints) * 3 / 2;
			energy -= 8;
			money -= 7;
			timeSlot += 4;
			break;

		case 30:
			statHumor += (50 * charmPoints + 20 * kindPoints) * 3 / 2;
			statKind += (30 * kindPoints + 10 * charmPoints) * 3 / 2;
			statSincerity += -300 + (20 * charmPoints + 10 * witPoints) * 3 / 2;
			statWarmth += -250 + (10 * witPoints + 10 * kindPoints) * 3 / 2;
			energy -= 7;
			timeSlot += 5;
			break;

		case 31:
			statKind += (80 * kindPoints + 20 * charmPoints) * 3 / 2;
			statWarmth += (40 * kindPoints + 20 * witPoints) * 3 / 2;
			statWit += -300 + (20 * witPoints + 10 * kindPoints) * 3 / 2;
			statHumor += -400 + (20 * charmPoints + 20 * kindPoints) * 3 / 2;
			energy += (-80 + 3 * kindPoints) / 10;
			money -= 5;
			timeSlot += 6;
			break;

		case 40:
			statCharm += -500 + (30 * witPoints + 20 * charmPoints) * 3 / 2;
			// The energy gain is positive for any points: wit 6 and charm 7 give (220 + 18 +
			// 14)/10 = 25.
			energy += (220 + 3 * witPoints + 2 * charmPoints) / 10;
			money -= 10;
			timeSlot += 2;
			break;

		case 41:
			statCharm += -700 + (40 * witPoints + 30 * charmPoints) * 3 / 2;
			statSincerity += (30 * charmPoints + 10 * witPoints) * 3 / 2;
			energy += (-120 + 4 * charmPoints) / 10;
			money += 10;
			timeSlot += 8;
			break;

		case 50:
			// pick a girl to date
			gameMode = 11;
			cursor = 0;
			timeSlot++;
			selecting = 0;
			// Returns before clampStats; the partner list starts on its instruction page.
			return;

		case 51:
			statKind += (40 * kindPoints + 30 * charmPoints) * 3 / 2;
			statSincerity += (40 * charmPoints + 20 * witPoints) * 3 / 2;
			statCharm += -300 + (20 * witPoints + 10 * charmPoints) * 3 / 2;
			energy -= 9;
			timeSlot += 4;
			break;

		case 60:
			money += 12;
			energy -= 9;
			statWarmth += -400 + 20 * witPoints + 20 * kindPoints;
			statKind += (20 * kindPoints + 10 * charmPoints) * 3 / 2;
			statSincerity += (30 * charmPoints + 10 * witPoints) * 3 / 2;
			timeSlot += 8;
			break;

		case 61:
			// the gift shop
			gameMode = 8;
			timeSlot += 4;
			cursor = 0;
			// Returns without clamping; the shop later returns to stage 6.
			return;

		case 70:
			statHumor += (60 * charmPoints + 20 * kindPoints) * 3 / 2;
			statWit += (30 * witPoints + 20 * kindPoints) * 3 / 2;
			statSincerity += (10 * charmPoints + 10 * witPoints) * 3 / 2;
			statCharm += -300 + (20 * witPoints + 10 * charmPoints) * 3 / 2;
			statWarmth += -200 + (15 * kindPoints + 10 * witPoints) * 3 / 2;
			energy -= 7;
			money -= 10;
			timeSlot += 5;
			break;

		case 71:
			statCharm += (30 * witPoints + 20 * charmPoints) * 3 / 2;
			statHumor += (40 * charmPoints + 20 * kindPoints) * 3 / 2;
			statKind += -300 + (20 * kindPoints + 10 * charmPoints) * 3 / 2;
			energy -= 8;
			money -= 10;
			timeSlot += 5;
			break;

		case 72:
			statWarmth += (40 * kindPoints + 30 * witPoints) * 3 / 2;
			statWit += (30 * witPoints + 20 * kindPoints) * 3 / 2;
			statKind += (30 * kindPoints + 10 * charmPoints) * 3 / 2;
			statSincerity += -300 + (20 * charmPoints + 10 * witPoints) * 3 / 2;
			energy += (-90 + 2 * kindPoints) / 10;
			money -= 10;
			timeSlot += 5;
			break;

		case 80:
			statHumor += (30 * charmPoints + 20 * kindPoints) * 3 / 2;
			statSincerity += (20 * charmPoints + 10 * witPoints) * 3 / 2;
			statWit += -200 + (10 * witPoints + 10 * kindPoints) * 3 / 2;
			statWarmth += -400 + (30 * kindPoints + 10 * witPoints) * 3 / 2;
			energy += (-130 + 4 * witPoints) / 10;
			money += 10;
			timeSlot += 8;
			break;

		case 81:
			// The gain shrinks with wit: wit 10 gives 6 and wit 1 gives 24.
			energy += (260 - 20 * witPoints) / 10;
			statHumor += (50 * charmPoints + 20 * kindPoints) * 3 / 2;
			statWarmth += -300 + (15 * kindPoints + 10 * witPoints) * 3 / 2;
			statWit += -200 + (10 * witPoints + 10 * kindPoints) * 3 / 2;
			money -= 5;
			timeSlot += 2;
			break;

		case 82:
			statSincerity += (50 * charmPoints + 20 * witPoints) * 3 / 2;
			statHumor += (30 * charmPoints + 20 * kindPoints) * 3 / 2;
			statWit += -400 + (20 * witPoints + 20 * kindPoints) * 3 / 2;
			statWarmth += -200 + (10 * kindPoints + 10 * witPoints) * 3 / 2;
			energy += (-70 + 2 * witPoints + 1 * charmPoints) / 10;
			money -= 7;
			timeSlot += 8;
			break;

		default:
			return;
		}
		// Brings the results back into range and recomputes the scores.
		clampStats();
	}

	/**
	 * A value below maxVal from the shared generator; maxVal must be positive, since % by zero
	 * throws.
	 */
	public int randomInt(int maxVal) {
		return abs(random.nextInt()) % maxVal;
	}

	/**
	 * Marks the eight direction keys as released, so a held key moves a cursor only once per
	 * press. Each handler zeroes the soft and fire keys itself.
	 */
	private void clearKeys() {
		keyState[KEY_UP] = -1;
		keyState[KEY_DOWN] = -1;
		keyState[KEY_LEFT] = -1;
		keyState[KEY_RIGHT] = -1;
		keyState[KEY_NUM2] = -1;
		keyState[KEY_NUM8] = -1;
		keyState[KEY_NUM4] = -1;
		keyState[KEY_NUM6] = -1;
	}

	/**
	 * The thread's main loop: repaints the canvas until the game is left.
	 */
	public void run() {
		// Each pass stamps frameStart. repaint plus serviceRepaints then runs paint to completion
		// before frameTick moves on, so one pass is one frame.
		while (gameMode != 6) {
			frameStart = System.currentTimeMillis();
			this.repaint();
			this.serviceRepaints();
			frameTick++;
		}
		// Mode 6 is set by the exit entry of the main menu.
		releaseResources();
		System.gc();
		gameMode = 6;

		midlet.notifyDestroyed();
		midlet.destroyApp(false);
	}

	/**
	 * Writes the 150-byte record that loadRecord reads, and only when a game table exists.
	 * Two-byte values are stored as value/128 and value%128; both fit a signed byte for values up
	 * to 16383, which the clamps keep them under. Errors are printed, and true is returned in
	 * every case.
	 */
	private boolean saveRecord() {
		byte[] bytes = new byte[150];

		if (girlTable != null && girlScores != null) {
			try {
				RecordStore store = RecordStore.openRecordStore("DatingValRecord", true);

				bytes[0] = witPoints;
				bytes[1] = kindPoints;
				bytes[2] = charmPoints;
				bytes[3] = (byte) (statCharm / 128);
				bytes[4] = (byte) (statCharm % 128);
				bytes[5] = (byte) (statWit / 128);
				bytes[6] = (byte) (statWit % 128);
				bytes[7] = (byte) (statKind / 128);
				bytes[8] = (byte) (statKind % 128);
				bytes[9] = (byte) (statHumor / 128);
				bytes[10] = (byte) (statHumor % 128);
				bytes[11] = (byte) (statWarmth / 128);
				bytes[12] = (byte) (statWarmth % 128);
				bytes[13] = (byte) (statSincerity / 128);
				bytes[14] = (byte) (statSincerity % 128);
				bytes[15] = energy;
				bytes[16] = (byte) (money / 128);
				bytes[17] = (byte) (money % 128);
				bytes[18] = (byte) timeSlot;
				bytes[19] = 0;
				bytes[20] = dayCount;

				for (int i = 0; i < 4; i++) {
					bytes[21 + i] = giftsHeld[i];
				}

				for (int i = 0; i < 12; i++) {
					bytes[25 + 9 * i] = girlTable[i][0];
					bytes[26 + 9 * i] = girlTable[i][1];
					bytes[27 + 9 * i] = girlTable[i][2];
					bytes[28 + 9 * i] = girlTable[i][3];
					bytes[29 + 9 * i] = girlTable[i][4];
					bytes[30 + 9 * i] = girlTable[i][5];
					bytes[31 + 9 * i] = girlTable[i][6];
					bytes[32 + 9 * i] = girlTable[i][7];
					bytes[33 + 9 * i] = girlTable[i][8];
				}

				bytes[133] = selectedGirl;
				// Volume is stored in tens, and music off is stored as 0.
				bytes[134] = musicOn ? (byte) (musicVolume / 10) : (byte) 0;
				bytes[135] = (byte) genderChoice;
				bytes[136] = (byte) clothesIndex;
				bytes[137] = (byte) headIndex;
				bytes[138] = (byte) eyesIndex;
				bytes[139] = (byte) hairIndex;
				for (int i = 0; i < 10; i++) {
					// Letters are stored as offsets from 'A', and unused places as -1.
					if (playerName.length() > i)
						bytes[140 + i] = (byte) (playerName.charAt(i) - 65);
					else
						bytes[140 + i] = -1;
				}

				// The store holds a single record: it is overwritten if present and added
				// otherwise.
				if (store.getNumRecords() == 1)
					store.setRecord(1, bytes, 0, 150);
				else
					store.addRecord(bytes, 0, 150);

				store.closeRecordStore();
			} catch (Exception e) {
				System.err.println("Exception caught while saving record");
				e.printStackTrace();
			}
			System.gc();
			return true;
		}
		return true;
	}

	/**
	 * Shop input of mode 8. Left and right pick one of four gifts, and a purchase or the back key
	 * returns to stage 6 with cursor 0.
	 */
	private void handleShopInput() {
		// Prices 10, 15, 25 and 5 match the labels drawn by drawShop.
		boolean keyPressed = (keyState[KEY_FIRE] == 1) || (keyState[KEY_SOFT_LEFT] == 1) || (keyState[KEY_NUM5] == 1);
		boolean keyPressedBack = (keyState[KEY_SOFT_RIGHT] == 1);
		boolean keyPressedLeft = (keyState[KEY_LEFT] == 1) || (keyState[KEY_NUM4] == 1);
		boolean keyPressedRight = (keyState[KEY_RIGHT] == 1) || (keyState[KEY_NUM6] == 1);

		// The cursor wraps over 0..3.
		if (keyPressedLeft && --cursor < 0)
			cursor = 3;
		if (keyPressedRight && ++cursor > 3)
			cursor = 0;
		if (keyPressed) {
			switch (cursor) {
			case 0:
				if (money < 10)
					return;
				money -= 10;
				giftsHeld[0]++;
				break;
			case 1:
				if (money < 15)
					return;
				money -= 15;
				giftsHeld[1]++;
				break;
			case 2:
				if (money < 25)
					return;
				money -= 25;
				giftsHeld[2]++;
				break;
			case 3:
				if (money < 5)
					return;
				money -= 5;
				giftsHeld[3]++;
				break;
			default:
				break;
			}
			// A purchase also leaves the shop.
			keyPressedBack = true;
		}

		if (keyPressedBack) {
			gameMode = 3;
			stage = 6;
			cursor = 0;
		}

		keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
		keyState[KEY_SOFT_RIGHT] = 0;
		clearKeys();
	}

	/**
	 * Recomputes the score of every girl from the player's stats and her affection
	 */
	private void recomputeScores() {
		for (byte i = 0; i < 12; i++) {
			// Each bit of column 5 adds to one weight: 4 to charm and wit, 2 to kind and humor, 1
			// to warmth and sincerity. With all stats at 2000, bits 7 and affection 50, the score
			// is 800 + 685 + 628 + 1000 = 3113; with bits 0 it is 571*3 + 1000 = 2713.
			girlScores[i] = (10 + (girlTable[i][5] & 4)) * (statCharm + statWit) / 70;
			girlScores[i] += (10 + (girlTable[i][5] & 2)) * (statKind + statHumor) / 70;
			girlScores[i] += (10 + (girlTable[i][5] & 1)) * (statWarmth + statSincerity) / 70;
			// Affection above 110 is lowered to 110 in every row, so it adds at most 2200.
			if (girlTable[i][7] > 110)
				girlTable[i][7] = 110;
			girlScores[i] += girlTable[i][7] * 20;
		}
	}

	/**
	 * Handles the keys on the date action screen.
	 */
	private void handleDateInput() {
		boolean keyPressed = (keyState[KEY_FIRE] == 1) || (keyState[KEY_SOFT_LEFT] == 1) || (keyState[KEY_NUM5] == 1);
		boolean keyPressedBack = (keyState[KEY_SOFT_RIGHT] == 1);
		boolean keyPressedLeft = (keyState[KEY_LEFT] == 1) || (keyState[KEY_NUM4] == 1);
		boolean keyPressedRight = (keyState[KEY_RIGHT] == 1) || (keyState[KEY_NUM6] == 1);
		// option 4 does not exist
		if (keyPressedLeft) {
			// The cursor cycles over 1..7 and skips 4 in both directions: left from 5 gives 3,
			// right from 3 gives 5, and left from 1 gives 7.
			if (--cursor < 1)
				cursor = 7;
			if (cursor == 4)
				cursor = 3;
		}
		if (keyPressedRight) {
			if (++cursor > 7)
				cursor = 1;
			if (cursor == 4)
				cursor = 5;
		}
		if (keyPressed) {
			// The first confirm only closes the answer bubble of response 200, and it costs half
			// an hour.
			if (responseCode == 200) {
				responseCode = 0;
				timeSlot++;
				keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
				keyState[KEY_SOFT_RIGHT] = 0;
				clearKeys();
				return;
			}

			prevCharm = statCharm;
			prevWit = statWit;
			prevHumor = statHumor;
			prevKind = statKind;
			prevSincerity = statSincerity;
			prevWarmth = statWarmth;
			prevEnergy = energy;
			prevMoney = money;
			prevAffection = girlTable[selectedGirl][7];

			// Every action adds 10 affection and lowers two stats by 20 per relevant point: wit 6
			// and charm 7 take 260 from charm. Energy and money each fall by 15 below.
			switch (cursor) {
			case 1:
				girlTable[selectedGirl][7] += 10;
				statCharm -= 20 * witPoints + 20 * charmPoints;
				statWit -= 20 * witPoints + 20 * kindPoints;
				break;
			case 2:
				girlTable[selectedGirl][7] += 10;
				statKind -= 20 * kindPoints + 20 * charmPoints;
				statHumor -= 20 * charmPoints + 20 * kindPoints;
				break;
			case 3:
				girlTable[selectedGirl][7] += 10;
				statWit -= 20 * witPoints + 20 * kindPoints;
				statWarmth -= 20 * kindPoints + 20 * witPoints;
				break;
			case 5:
				girlTable[selectedGirl][7] += 10;
				statSincerity -= 20 * charmPoints + 20 * witPoints;
				statWarmth -= 20 * kindPoints + 20 * witPoints;
				break;
			case 6:
				girlTable[selectedGirl][7] += 10;
				statHumor -= 20 * charmPoints + 20 * kindPoints;
				statCharm -= 20 * witPoints + 20 * charmPoints;
				break;
			case 7:
				girlTable[selectedGirl][7] += 10;
				statSincerity -= 20 * charmPoints + 20 * witPoints;
				statKind -= 20 * kindPoints + 20 * charmPoints;
				break;
			default:
				break;
			}

			energy -= 15;
			money -= 15;

			// clampStats repairs a wrapped affection and any values below zero, then the map shows
			// the change overlay.
			clampStats();
			gameMode = 3;
			cursor = 0;
			waitingInput = true;
			messageTimer = 1;
			//shows the stat changes
			pendingEvent = 8;
			// The talk track is stopped and musicLoaded cleared, so handleDayInput restarts track
			// 0.
			if (musicOn) {
				soundPlayer.stop(musicTrack);
				musicLoaded = false;
				musicTrack = 0;
			}
		}

		// The back key returns to the talk screen.
		if (keyPressedBack) {
			gameMode = 4;
			cursor = 0;
		}

		keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
		keyState[KEY_SOFT_RIGHT] = 0;
		clearKeys();
	}

	/**
	 * Handles the keys while talking to the girl or choosing a gift for her.
	 */
	private void handleTalkInput(boolean choosingGift) {
		boolean keyPressed = (keyState[KEY_FIRE] == 1) || (keyState[KEY_SOFT_LEFT] == 1) || (keyState[KEY_NUM5] == 1);
		boolean keyPressedBack = (keyState[KEY_SOFT_RIGHT] == 1);
		boolean keyPressedLeft = (keyState[KEY_LEFT] == 1) || (keyState[KEY_NUM4] == 1);
		boolean keyPressedRight = (keyState[KEY_RIGHT] == 1) || (keyState[KEY_NUM6] == 1);
		boolean keyPressedDown = (keyState[KEY_NUM8] == 1) || (keyState[KEY_DOWN] == 1);
		boolean keyPressedUp = (keyState[KEY_NUM2] == 1) || (keyState[KEY_UP] == 1);

		// Switches to track 1 once when the talk starts.
		if (musicOn && musicTrack != 1) {
			soundPlayer.stop(musicTrack);
			musicTrack = 1;
			soundPlayer.setVolume(musicTrack, musicVolume);
			soundPlayer.play(musicTrack, false);
			musicLoaded = true;
		}

		if (choiceCounter == 0) {
			//greeting
			choiceCounter++;
			// The greeting uses mode 4 of pickResponse and costs half an hour.
			responseCode = pickResponse(selectedGirl, (byte) 4, (byte) 0);
			timeSlot++;
		}

		if ((keyPressedLeft || keyPressedUp) && --cursor < 0)
			cursor = 3;
		if ((keyPressedRight || keyPressedDown) && ++cursor > 3)
			cursor = 0;

		if (keyPressed) {
			if (choosingGift) {
				// A gift is given only if one of that kind is held. Text 138 leaves it in hand,
				// 196 adds 6 affection, and 198 adds 2.
				if (giftsHeld[cursor] > 0) {
					gameMode = 4;
					responseCode = pickResponse(selectedGirl, (byte) 1, cursor);
					if (responseCode != 138)
						giftsHeld[cursor]--;
					cursor = 0;
					if (responseCode == 196)
						girlTable[selectedGirl][7] += 6;
					if (responseCode == 198)
						girlTable[selectedGirl][7] += 2;
				}
			} else if (cursor == 1) {
				// open the gift list
				gameMode = 9;
				cursor = 0;
			} else {
				// The eighth pick after the greeting raises choiceCounter to 9 and gives text 142
				// instead of a new answer. Gift picks are not counted.
				if (++choiceCounter > 8)
					responseCode = 142;
				else
					responseCode = pickResponse(selectedGirl, cursor, (byte) 0);
				// 201 opens the ending and 200 the date actions; both reset the counter for the
				// next talk.
				if (responseCode == 201) {
					gameMode = 5;
					musicLoaded = false;
					soundPlayer.stop(musicTrack);
					cursor = 0;
					choiceCounter = 0;
				}
				if (responseCode == 200) {
					gameMode = 10;
					cursor = 1;
					choiceCounter = 0;
				}
			}
		}

		// Back from talking returns to stage 5 and track 0; back from the gift list returns to
		// talking.
		if (keyPressedBack) {
			if (!choosingGift) {
				stage = 5;
				gameMode = 3;
				choiceCounter = 0;
				responseCode = 0;
				if (musicOn) {
					soundPlayer.stop(musicTrack);
					musicTrack = 0;
					soundPlayer.setVolume(musicTrack, musicVolume);
					soundPlayer.play(musicTrack, false);
				}
			} else
				gameMode = 4;
			cursor = 0;
		}

		keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
		keyState[KEY_SOFT_RIGHT] = 0;
		clearKeys();
	}

	/**
	 * Each confirm turns an ending page. After the last page (cursor 2 after a talk ending, 11
	 * after the month has ended), the save is deleted and the menu opens on text page 3.
	 */
	private void handleEndingInput() {
		boolean keyPressed = (keyState[KEY_FIRE] == 1) || (keyState[KEY_SOFT_LEFT] == 1) || (keyState[KEY_NUM5] == 1);

		if (keyPressed) {
			cursor++;
			if (cursor == 2 || cursor == 11) {
				deleteSaveRecord();
				gameMode = 2;
				cursor = 0;
				stage = 0;
				musicLoaded = false;
				menuState = 3;
			}
		}

		keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
		keyState[KEY_SOFT_RIGHT] = 0;
		clearKeys();
	}

	/**
	 * Handles the keys on the map and at the places.
	 */
	private void handleDayInput() {
		boolean keyPressed = (keyState[KEY_FIRE] == 1) || (keyState[KEY_SOFT_LEFT] == 1) || (keyState[KEY_NUM5] == 1);
		boolean keyPressedBack = (keyState[KEY_SOFT_RIGHT] == 1);
		boolean keyPressedLeft = (keyState[KEY_LEFT] == 1) || (keyState[KEY_NUM4] == 1);
		boolean keyPressedRight = (keyState[KEY_RIGHT] == 1) || (keyState[KEY_NUM6] == 1);
		boolean keyPressedUp = (keyState[KEY_UP] == 1) || (keyState[KEY_NUM2] == 1);
		boolean keyPressedDown = (keyState[KEY_DOWN] == 1) || (keyState[KEY_NUM8] == 1);

		// half an hour passes every three minutes
		if (System.currentTimeMillis() > lastDayStamp + 180000L) {
			timeSlot++;
			lastDayStamp = System.currentTimeMillis();
		}

		// an overlay is shown
		if (waitingInput) {
			// Home menu rows: 0 stats, 1 cards, 2 close, 3 music on or off, 4 save and return to
			// the menu.
			if (pendingEvent == 1) {
				if (profileState == 0) {
					if (keyPressed) {
						if (profileCursor == 4) {
							saveRecord();
							gameMode = 2;
							menuState = 0;
							cursor = 0;
							selectedGirl = 0;
							pendingEvent = 0;
							messageTimer = 0;
						} else if (profileCursor == 2) {
							waitingInput = false;
							cursor = 0;
						} else if (profileCursor == 3) {
							musicOn = !musicOn;
						} else if (profileCursor <= 1) {
							// Rows 0 and 1 open profileState 1 or 2, and the cards start at row 0.
							profileState = (byte) (profileCursor + 1);
							selectedGirl = 0;
						}
					} else if (keyPressedBack) {
						waitingInput = false;
						cursor = 0;
					}
					// Turning music off stops the track at once; turning it on is left to the
					// restart below once the menu closes.
					if (!musicOn) {
						soundPlayer.stop(musicTrack);
						musicLoaded = false;
					}

					if (keyPressedUp && --profileCursor < 0)
						profileCursor = 4;
					if (keyPressedDown && ++profileCursor > 4)
						profileCursor = 0;
				} else if (profileState == 1) {
					if (keyPressed || keyPressedBack)
						profileState = 0;
				} else if (profileState == 2) {
					// Card browser: left or up goes back one row and right or down goes forward,
					// wrapping across 0..11.
					if (keyState[KEY_LEFT] <= 0 && keyState[KEY_UP] <= 0 && keyState[KEY_NUM4] <= 0
							&& keyState[KEY_NUM2] <= 0) {
						if (keyState[KEY_RIGHT] > 0 || keyState[KEY_DOWN] > 0 || keyState[KEY_NUM8] > 0
								|| keyState[KEY_NUM6] > 0) {
							selectedGirl++;
							if (selectedGirl > 11)
								selectedGirl = 0;
						}
					} else {
						selectedGirl--;
						if (selectedGirl < 0)
							selectedGirl = 11;
					}
					if (keyPressed || keyPressedBack)
						profileState = 0;
				}
			} else if (keyPressedBack || keyPressed || keyPressedLeft || keyPressedUp || keyPressedRight
					|| keyPressedDown) {
				// Any other overlay closes on any key.
				waitingInput = false;
			}
			// Keys are used up here so they do not also act on the map in this frame.
			keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
			keyState[KEY_SOFT_RIGHT] = 0;
			clearKeys();
			return;
		}

		// Restarts track 0 after an overlay or another screen cleared musicLoaded.
		if (musicOn && !musicLoaded) {
			soundPlayer.stop(musicTrack);
			musicTrack = 0;
			soundPlayer.setVolume(musicTrack, musicVolume);
			soundPlayer.play(musicTrack, false);
			musicLoaded = true;
		}

		if (stage == 0) {
			// moves between the buildings of the map
			if (keyPressedDown) {
				// Down moves through the columns 0-3-5, 1-4-6 and 2-7 and wraps; up goes the other
				// way. Down from 5 reaches 0, and up from 0 reaches 5.
				if (cursor == 0 || cursor == 1)
					cursor += 3;
				else if (cursor == 2)
					cursor = 7;
				else if (cursor == 3 || cursor == 4)
					cursor += 2;
				else if (cursor == 5 || cursor == 6 || cursor == 7)
					cursor -= 5;
			}
			if (keyPressedUp) {
				if (cursor == 3 || cursor == 4)
					cursor -= 3;
				else if (cursor == 7)
					cursor = 2;
				else if (cursor == 5 || cursor == 6)
					cursor -= 2;
				else if (cursor == 0 || cursor == 1 || cursor == 2)
					cursor += 5;
			}
		} else if (keyPressedDown) {
			// the last option leaves the place
			cursor = (byte) (STAGE_OPTIONS[stage] - 1);
		}

		// Left and right wrap across the options of the stage, which is the eight buildings on the
		// map.
		if (keyPressedLeft && --cursor < 0) {
			cursor = (byte) (STAGE_OPTIONS[stage] - 1);
		}
		if (keyPressedRight && ++cursor > STAGE_OPTIONS[stage] - 1) {
			cursor = 0;
		}

		if (keyPressed) {
			// On the map, confirm enters place cursor+1. At a place it checks and applies option
			// stage*10 + cursor.
			switch (stage) {
			case 0:
				// enter the chosen place
				switch (cursor) {
				case 0:
					stage = 1;
					break;
				case 1:
					stage = 2;
					break;
				case 2:
					stage = 3;
					break;
				case 3:
					stage = 4;
					break;
				case 4:
					stage = 5;
					break;
				case 5:
					stage = 6;
					break;
				case 6:
					stage = 7;
					break;
				case 7:
					stage = 8;
					break;
				default:
					break;
				}
				cursor = 0;
				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				if (validateChoice())
					applyAction((byte) (stage * 10 + cursor));
				break;
			default:
				System.err.println("where are you ?");
				break;
			}
		}

		// The back key opens an overlay: the home menu at stage 1, and the opening hours anywhere
		// else, including the map.
		if (keyPressedBack) {
			waitingInput = true;
			if (stage == 1) {
				// at home: the profile menu
				cursor = 0;
				pendingEvent = 1;
				messageTimer = 1;
				profileState = 0;
				profileCursor = 0;
			} else {
				// elsewhere: the opening hours
				pendingEvent = 3;
				messageTimer = 1;
			}
		}

		keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
		keyState[KEY_SOFT_RIGHT] = 0;
		clearKeys();
	}

	/**
	 * On confirm, stores the language code at index cursor, loads the texts through a new
	 * BitmapFont and moves to the music choice. This handler does not move the cursor.
	 */
	private void handleLanguageSelect() {
		boolean keyPressed = (keyState[KEY_FIRE] == 1) || (keyState[KEY_SOFT_LEFT] == 1) || (keyState[KEY_NUM5] == 1);

		final String LANG_CODES[] = { "fr", "de", "en", "es", "it", "pt" };

		if (keyPressed) {
			GameMidlet.language = LANG_CODES[cursor];
			textRenderer = new BitmapFont(176, 208, 1, 0, "/level/trad.txt");
			System.gc();
			gameMode = 20;
			cursor = 0;
		}

		keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
		clearKeys();
	}

	/**
	 * Main menu input: seven entries on page 0 and two on the options page, where left and right
	 * also change the volume.
	 */
	private void handleMainMenu() {
		boolean keyPressed = (keyState[KEY_FIRE] == 1) || (keyState[KEY_SOFT_LEFT] == 1) || (keyState[KEY_NUM5] == 1);
		boolean isBackPressed = (keyState[KEY_SOFT_RIGHT] == 1);
		boolean keyPressedUp = (keyState[KEY_NUM2] == 1) || (keyState[KEY_UP] == 1);
		boolean keyPressedLeft = (keyState[KEY_LEFT] == 1) || (keyState[KEY_NUM4] == 1);
		boolean keyPressedRight = (keyState[KEY_RIGHT] == 1) || (keyState[KEY_NUM6] == 1);
		boolean keyPressedDown = (keyState[KEY_NUM8] == 1) || (keyState[KEY_DOWN] == 1);

		if (musicOn && !musicLoaded) {
			soundPlayer.stop(musicTrack);
			musicTrack = 0;
			soundPlayer.setVolume(musicTrack, musicVolume);
			soundPlayer.play(musicTrack, false);
			musicLoaded = true;
		}

		// Counts the no-save notice down by one per frame.
		if (--messageTimer < 0)
			messageTimer = 0;
		if (keyPressedUp) {
			if (menuState == 0 && --cursor < 0)
				cursor = 6;
			if (menuState == 1 && --cursor < 0)
				cursor = 1;
		}
		if (keyPressedDown) {
			if (menuState == 0 && ++cursor > 6)
				cursor = 0;
			if (menuState == 1 && ++cursor > 1)
				cursor = 0;
		}
		// volume in the options menu
		if (menuState == 1 && musicOn) {
			// Volume moves in steps of 10 within 0..100 and is applied to the playing track at
			// once.
			if (keyPressedLeft && (musicVolume -= 10) < 0)
				musicVolume = 0;
			if (keyPressedRight && (musicVolume += 10) > 100)
				musicVolume = 100;
			if (keyPressedLeft || keyPressedRight) {
				soundPlayer.setVolume(musicTrack, musicVolume);
			}
		}
		if (keyPressed) {
			switch (menuState) {
			case 0:
				switch (cursor) {
				// Entries: 0 intro story, 1 name entry for a new game, 2 load, 3 options, 4 and 5
				// text pages, and 6 exit, which ends the run loop.
				case 0:
					gameMode = 13;
					cursor = 0;
					break;
				case 1:
					gameMode = 25;
					playerName = "";
					cursor = 0;
					menuState = 0;
					break;
				case 2: {
					// continue a saved game, keeping the current music setting
					boolean wasMusicOn = musicOn;
					// A failed load shows the notice for 30 frames. A good one resumes on the map
					// with the clock timer restarted.
					if (!loadRecord()) {
						messageTimer = 30;
						break;
					}
					musicOn = wasMusicOn;
					gameMode = 3;
					stage = 0;
					cursor = 0;
					waitingInput = false;
					lastDayStamp = System.currentTimeMillis();
					break;
				}
				case 3:
					menuState = 1;
					cursor = 0;
					break;
				case 4:
					menuState = 2;
					cursor = 0;
					break;
				case 5:
					menuState = 3;
					break;
				case 6:
					gameMode = 6;
					break;
				default:
					break;
				}
				break;
			case 1:
				// Options row 0 reopens the language choice and row 1 toggles music.
				if (cursor == 0) {
					gameMode = 12;
					cursor = 0;
				} else {
					musicOn = !musicOn;
				}
				if (!musicOn) {
					soundPlayer.stop(musicTrack);
					musicLoaded = false;
				}
				break;
			case 2:
				if (cursor == 0) {
					cursor++;
					break;
				}
				menuState = 0;
				cursor = 0;
				break;
			case 3:
				menuState = 0;
				cursor = 0;
				break;
			default:
				break;
			}
		}
		// The back key returns to the list from any page.
		if (isBackPressed) {
			menuState = 0;
		}

		keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
		keyState[KEY_SOFT_RIGHT] = 0;
		clearKeys();
	}

	/**
	 * Partner list input. First, any confirm or back key leaves the instruction page. Then left
	 * and right wrap over rows 0..11, confirm starts the talk, and back returns to the map.
	 */
	private void handleGirlSelect() {
		boolean keyPressed = (keyState[KEY_FIRE] == 1) || (keyState[KEY_SOFT_LEFT] == 1) || (keyState[KEY_NUM5] == 1);
		boolean keyPressedBack = (keyState[KEY_SOFT_RIGHT] == 1);
		boolean keyPressedLeft = (keyState[KEY_LEFT] == 1) || (keyState[KEY_NUM4] == 1);
		boolean keyPressedRight = (keyState[KEY_RIGHT] == 1) || (keyState[KEY_NUM6] == 1);

		if (selecting == 1) {
			if (keyPressedLeft && --selectedGirl < 0)
				selectedGirl = 11;
			if (keyPressedRight && ++selectedGirl > 11)
				selectedGirl = 0;
			if (keyPressed) {
				gameMode = 4;
				cursor = 0;
			}
			if (keyPressedBack) {
				gameMode = 3;
				cursor = 0;
			}
		} else if (keyPressed || keyPressedBack)
			selecting = 1;

		keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
		keyState[KEY_SOFT_RIGHT] = 0;
		clearKeys();
	}

	/**
	 * Points screen input: up and down pick one of three values, left takes a point back, and
	 * right spends one. Each value stays within 0..10 and pointsLeft within 0..20.
	 */
	private void handleStatAllocate() {
		boolean keyPressed = (keyState[KEY_FIRE] == 1) || (keyState[KEY_SOFT_LEFT] == 1) || (keyState[KEY_NUM5] == 1);
		boolean keyPressedBack = (keyState[KEY_SOFT_RIGHT] == 1);
		boolean keyPressedLeft = (keyState[KEY_LEFT] == 1) || (keyState[KEY_NUM4] == 1);
		boolean keyPressedRight = (keyState[KEY_RIGHT] == 1) || (keyState[KEY_NUM6] == 1);
		boolean keyPressedUp = (keyState[KEY_UP] == 1) || (keyState[KEY_NUM2] == 1);
		boolean keyPressedDown = (keyState[KEY_DOWN] == 1) || (keyState[KEY_NUM8] == 1);

		if (keyPressedUp && --cursor < 0)
			cursor = 2;
		if (keyPressedDown && ++cursor > 2)
			cursor = 0;
		if (keyPressedLeft) {
			switch (cursor) {
			case 0:
				if (--witPoints < 0)
					witPoints = 0;
				else
					pointsLeft++;
				break;
			case 1:
				if (--kindPoints < 0)
					kindPoints = 0;
				else
					pointsLeft++;
				break;
			case 2:
				if (--charmPoints < 0)
					charmPoints = 0;
				else
					pointsLeft++;
				break;
			default:
				break;
			}
		}
		// Right does nothing with no points left, and at 10 the point is not spent.
		if (keyPressedRight && pointsLeft > 0) {
			switch (cursor) {
			case 0:
				if (++witPoints > 10)
					witPoints = 10;
				else
					pointsLeft--;
				break;
			case 1:
				if (++kindPoints > 10)
					kindPoints = 10;
				else
					pointsLeft--;
				break;
			case 2:
				if (++charmPoints > 10)
					charmPoints = 10;
				else
					pointsLeft--;
				break;
			default:
				break;
			}
		}

		if (keyPressed && pointsLeft == 0 && charmPoints > 0 && witPoints > 0 && kindPoints > 0) {
			// the starting stats come from the assigned points
			statCharm = (short) ((witPoints - 1) * 200);
			statWit = (short) ((witPoints - 3) * 200);
			statKind = (short) ((kindPoints - 1) * 200);
			statHumor = (short) ((charmPoints - 3) * 200);
			statWarmth = (short) ((kindPoints - 3) * 200);
			statSincerity = (short) ((charmPoints - 1) * 200);

			if (statCharm < 0)
				statCharm = 0;
			if (statWit < 0)
				statWit = 0;
			if (statKind < 0)
				statKind = 0;
			if (statHumor < 0)
				statHumor = 0;
			if (statWarmth < 0)
				statWarmth = 0;
			if (statSincerity < 0)
				statSincerity = 0;

			// The girls are built after the points are final, because pickSpecialty reads them.
			initGirls();

			gameMode = 3;
			waitingInput = false;
			stage = 0;
			cursor = 0;
			lastDayStamp = System.currentTimeMillis();
			// The game starts at 09:00 on day 0.
			timeSlot = 18;
			dayCount = 0;
		}

		// random assignment of the points
		if (keyPressedBack) {
			// Wit and kind are drawn from 1..9 and redrawn until their sum is at least 10, so
			// charm = 20 - sum lies in 2..10 and all 20 points are used.
			do {
				witPoints = (byte) (randomInt(9) + 1);
				kindPoints = (byte) (randomInt(9) + 1);
			} while (witPoints + kindPoints < 10);
			charmPoints = (byte) (20 - witPoints - kindPoints);
			pointsLeft = 0;
		}

		keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
		keyState[KEY_SOFT_RIGHT] = 0;
		clearKeys();
	}

	/**
	 * Shared by the intro story and the title sequence. It starts track 0 if needed, jumps to the
	 * menu on any confirm or soft key, and advances sceneTimer by one per frame.
	 */
	private void handleIntroInput() {
		boolean keyPressed = (keyState[KEY_FIRE] == 1) || (keyState[KEY_SOFT_LEFT] == 1) || (keyState[KEY_NUM5] == 1)
				|| (keyState[KEY_SOFT_RIGHT] == 1);

		if (musicOn && !musicLoaded) {
			soundPlayer.stop(musicTrack);
			musicTrack = 0;
			soundPlayer.setVolume(musicTrack, musicVolume);
			soundPlayer.play(musicTrack, false);
			musicLoaded = true;
		}

		// any key skips to the main menu
		if (keyPressed) {
			gameMode = 2;
			menuState = 0;
			cursor = 0;
			sceneTimer = 0;
			sceneStep = 0;
			// bounceOffset is zeroed because the title uses it as an offset and the menu as a bob.
			bounceOffset = 0;
		}

		sceneTimer++;

		keyState[KEY_SOFT_LEFT] = keyState[KEY_NUM5] = keyState[KEY_FIRE] = 0;
		keyState[KEY_SOFT_RIGHT] = 0;
		clearKeys();
	}

}
