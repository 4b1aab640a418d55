/*
 * Runs a four-state loop: 0 runs the primary scene, 1 the intro scene, 2 the secondary scene, and
 * 3 is pause. The static state picks which Scene gets each tick's update, handleInput and paint.
 * setupLevel fills three parallel twelve-entry hint arrays from a shuffled order, and loadHint
 * builds the secondary scene through createScene. setState starts playback and draws the
 * back-buffer bars before switching state. Scenes record confirm or cancel requests in static
 * flags. handleInput consumes them, adjusts GameView counters, sends a state to the intro scene
 * and returns to state 1. Pausing saves the interrupted state in pendingState so it can be
 * restored.
 */
import javax.microedition.lcdui.Graphics;

public final class GameController implements Scene {

	GameCanvas canvas;
	public int cursorX = 0;
	public int cursorY = 0;

	/**
	 * Builds a new two-element array on each call, so callers cannot change cursorX or cursorY
	 * through the result.
	 */
	public final int[] getPosition() {
		int[] position = {cursorX, cursorY};
		return position;
	}

	/**
	 * start ignores its arguments and runs initIntro, so every new controller begins in state 1
	 * with a fresh GameScreen as its intro scene.
	 */
	public GameController(GameCanvas canvas) {
		this.canvas = canvas;
		this.start(0, 0);
	}

	/**
	 * These Scene methods return fixed values or do nothing; the controller's own behaviour lives
	 * in update, handleInput and paint.
	 */
	public final boolean isFinished() {
		return false;
	}

	public final long getElapsed() {
		return 0L;
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final int getProgress() {
		return 0;
	}

	public final void start(int id, int cues) {
		this.initIntro();
	}

	public final int getScore() {
		return 0;
	}

	public final void onEvent(int event) {
	}
	/**
	 * Set only by showPausedOverlay and cleared on entering state 3; paint draws the pause screen
	 * only while it is true.
	 */
	private boolean paused = false;
	/**
	 * The state to return to after pause; it is restored by update's state 3 branch or by
	 * checkAdvance.
	 */
	private int pendingState;
	/**
	 * Records whether the paused scene was still running, so resume is called only on a scene that
	 * pause was called on.
	 */
	private boolean transitionReady = true;
	/**
	 * Set true when the pause key pauses a scene that is still running, and false when that scene
	 * had already finished.
	 */
	public static boolean actionQueued = true;
	public static boolean confirmQueued = false;
	public static boolean cancelQueued = false;
	public static Scene primaryScene;
	/**
	 * hintTexts, hintIndexes and hintFlags are parallel arrays of length 12 built by setupLevel
	 * and read at hintCursor.
	 */
	public static String[] hintTexts;
	public static int[] hintIndexes;
	public static boolean[] hintFlags;
	public static Scene secondaryScene;
	public static String currentHint;
	public static int currentHintIndex;
	public static int hintCursor;
	public static int state;

	public final void setState(int newState) {
		switch (newState) {
		case 3:
			// Entering pause: remember the state to return to
			if (state != 3) {
				// The guard stops a second pause request from overwriting pendingState with 3,
				// which would make resume land back in pause.
				pendingState = state;
			}
			// Only states 0 and 2 have a scene to pause; pausing from state 1 just records it in
			// pendingState.
			if (pendingState == 0) {
				if (!primaryScene.isFinished()) {
					transitionReady = true;
					primaryScene.pause();
				} else {
					transitionReady = false;
				}
			} else if (pendingState == 2) {
				if (!secondaryScene.isFinished()) {
					transitionReady = true;
					secondaryScene.pause();
				} else {
					transitionReady = false;
				}
			}
			GameView.stopSound();
			// The overlay stays hidden until showPausedOverlay is called after this.
			paused = false;
			break;
		case 0:
			// Stale confirm and cancel requests are cleared so the new scene does not start with a
			// result already pending.
			cancelQueued = false;
			confirmQueued = false;
			// Needs setupLevel to have run and hintCursor to be in 0..11; otherwise the lookup
			// throws.
			SceneView.playScene(hintIndexes[hintCursor]);
			SceneView.createBackBuffer();
			primaryScene.onEvent(hintIndexes[hintCursor]);
			// getScore's value becomes drawTopBar's bottom strip height, so a value of 40 on a
			// 320-pixel canvas blackens rows 280 to 319.
			drawTopBar(primaryScene.getScore(), primaryScene.getElapsed(), primaryScene.getPosition());
			break;
		case 2:
			cancelQueued = false;
			confirmQueued = false;
			SceneView.playScene(currentHintIndex);
			SceneView.createBackBuffer();
			secondaryScene.onEvent(currentHintIndex);
			drawTopBar(secondaryScene.getScore(), secondaryScene.getElapsed(), secondaryScene.getPosition());
			break;
		default:
			break;
		}
		// The state is assigned last so that the pause branch above still sees the previous state.
		state = newState;
	}

	/**
	 * Per-tick logic. In a scene state, key code 1024 sends the intro scene a state and pauses the
	 * scene. Key code 8192, while GameCanvas.ready is set, records a confirm and passes the
	 * scene's progress to GameView.setRank.
	 */
	public final void update() {
		switch (state) {
		case 0:
			if (GameCanvas.getKeyState() == 1024) {
				introScene.setState(47);
				if (!primaryScene.isFinished()) {
					actionQueued = true;
					primaryScene.pause();
				} else {
					actionQueued = false;
				}
				// Keys are cleared so the same press is not handled again on the next tick.
				GameCanvas.clearKeys();
			}
			if (GameCanvas.getKeyState() == 8192 && GameCanvas.ready) {
				// The flag limits setRank to one call until setState or handleInput clears
				// confirmQueued.
				if (!confirmQueued) {
					confirmQueued = true;
					GameView.setRank(primaryScene.getProgress());
				}
				GameCanvas.clearKeys();
			}
			primaryScene.update();
			break;
		case 1:
			introScene.update();
			break;
		case 2:
			if (GameCanvas.getKeyState() == 1024) {
				introScene.setState(50);
				if (!secondaryScene.isFinished()) {
					actionQueued = true;
					secondaryScene.pause();
				} else {
					actionQueued = false;
				}
				GameCanvas.clearKeys();
			}
			if (GameCanvas.getKeyState() == 8192 && GameCanvas.ready) {
				if (!confirmQueued) {
					confirmQueued = true;
					// A progress of 3 is reported as rank 2, and any other value passes unchanged.
					GameView.setRank(secondaryScene.getProgress() == 3 ? 2 : secondaryScene.getProgress());
				}
				GameCanvas.clearKeys();
			}
			secondaryScene.update();
			break;
		case 3:
			// Any of three key codes ends the pause; keys are cleared on every pause tick, so
			// other presses are dropped.
			if (GameCanvas.getKeyState() == 1024 || GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096) {
				// Restores directly instead of through setState, so the scene is neither restarted
				// nor its back buffer redrawn.
				state = pendingState;
				if (state == 0) {
					if (transitionReady) {
						primaryScene.resume();
					}
				} else if (state == 2 && transitionReady) {
					secondaryScene.resume();
				}
				notifyIntroDone();
			}
			GameCanvas.clearKeys();
			break;
		default:
			break;
		}
	}

	/**
	 * The scene handles its own input first, then the queued flags decide the outcome; state 0
	 * uses handleCancel and state 2 uses handleConfirm.
	 */
	public final void handleInput() {
		switch (state) {
		case 0:
			primaryScene.handleInput();
			handleCancel();
			break;
		case 1:
			introScene.handleInput();
			break;
		case 2:
			secondaryScene.handleInput();
			handleConfirm();
			break;
		case 3:
			// While paused, only checkAdvance can leave state 3, and only back to state 1.
			checkAdvance();
			break;
		default:
			break;
		}
	}

	/**
	 * Static so scenes can signal a result. Requests in states 1 and 3 are ignored, and repeated
	 * calls have no further effect.
	 */
	public static void queueConfirm() {
		switch (state) {
		case 0:
			if (!confirmQueued) {
				confirmQueued = true;
			}
			break;
		case 1:
			break;
		case 2:
			if (!confirmQueued) {
				confirmQueued = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same rule as queueConfirm, for the cancel flag.
	 */
	public static void queueCancel() {
		switch (state) {
		case 0:
			if (!cancelQueued) {
				cancelQueued = true;
			}
			break;
		case 1:
			break;
		case 2:
			if (!cancelQueued) {
				cancelQueued = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Confirm is checked first; if both flags are set, cancel stays set after switching to state 1
	 * until setState(0) or setState(2) clears it.
	 */
	private void handleConfirm() {
		if (confirmQueued) {
			confirmQueued = false;
			advanceCounter();
			setState(1);
			GameCanvas.clearKeys();
		} else if (cancelQueued) {
			cancelQueued = false;
			sendResult();
			setState(1);
			GameCanvas.clearKeys();
		}
	}

	/**
	 * Increments GameView.pending and sends state 57 to the intro scene.
	 */
	private void advanceCounter() {
		GameView.pending++;
		introScene.setState(57);
	}

	/**
	 * pending 5 with bestTime 4 sends 34; pending equal to or below bestTime sends 33.
	 */
	private void sendResult() {
		if (GameView.pending > GameView.bestTime) {
			introScene.setState(34);
		} else {
			introScene.setState(33);
		}
	}

	/**
	 * A confirm sends state 56 to the intro scene; a cancel decrements GameView.counter and sends
	 * 19. Both end in state 1.
	 */
	private void handleCancel() {
		if (confirmQueued) {
			confirmQueued = false;
			sendSkip();
			setState(1);
			GameCanvas.clearKeys();
		} else if (cancelQueued) {
			cancelQueued = false;
			retreatCounter();
			setState(1);
			GameCanvas.clearKeys();
		}
	}

	private void sendSkip() {
		introScene.setState(56);
	}

	private void retreatCounter() {
		GameView.counter--;
		introScene.setState(19);
	}

	/**
	 * Scene states draw the SceneView background, then the scene, then the timer and position
	 * text. State 1 draws only the intro scene, and state 3 draws only while paused is true.
	 */
	public final void paint(Graphics g) {
		switch (state) {
		case 0:
			SceneView.paint(g);
			primaryScene.paint(g);
			drawTimerAndScore(g, primaryScene.getElapsed(), primaryScene.getPosition());
			break;
		case 1:
			introScene.paint(g);
			break;
		case 2:
			SceneView.paint(g);
			secondaryScene.paint(g);
			drawTimerAndScore(g, secondaryScene.getElapsed(), secondaryScene.getPosition());
			break;
		case 3:
			if (paused) {
				GameView.fillPattern(g, GameView.backgroundImage);
				GameView.fillPattern(g, GameView.tileImage);
				GameScreen.drawBackdrop(g);
				// Text is placed relative to the canvas centre, so a 320-pixel-high canvas puts
				// Paused at y 116 and Resume at y 160.
				GameView.font.drawCentered(g, "Paused", GameCanvas.height / 2 - 44);
				GameView.font.drawCentered(g, "Resume", GameCanvas.height / 2 + 0);
				GameView.drawEdges(g, GameCanvas.width / 2 - 57, GameCanvas.height / 2 + 2);
				GameView.drawLeftEdge(g);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * After this, entering state 0 fails until setupLevel rebuilds hintIndexes.
	 */
	public static void resetState() {
		hintCursor = 0;
		primaryScene = null;
		hintTexts = null;
		hintIndexes = null;
		hintFlags = null;
		SceneView.unloadAll();
	}

	/**
	 * Builds twelve entries in three rounds of four. Each round takes the first four values
	 * GameView.shuffle returns for {0,1,2,3,4}, and each value is mapped through level to a text
	 * and an id.
	 */
	public static void setupLevel(int level) {
		resetState();
		hintTexts = new String[12];
		hintIndexes = new int[12];
		hintFlags = new boolean[12];
		int[] order = new int[12];
		for (int i2 = 0; i2 < 3; i2++) {
			int[] choices = {0, 1, 2, 3, 4};
			int[] shuffled = GameView.shuffle(choices);
			for (int i3 = 0; i3 < 4; i3++) {
				order[i2 * 4 + i3] = shuffled[i3];
			}
		}
		for (int i2 = 0; i2 < 12; i2++) {
			hintTexts[i2] = getHintTextFor(level, order[i2]);
			hintIndexes[i2] = getHintId(level, order[i2]);
			// A flag is true when the value did not occur at an earlier position, so an order
			// starting 2,0,4,1,2 gives true,true,true,true,false.
			hintFlags[i2] = isUnique(i2, order[i2], order);
		}
	}

	/**
	 * A group outside 0..5 or an index outside 0..4 gives id -1, so createScene returns null and
	 * the hint text is empty.
	 */
	public static void loadHint(int group, int index, int value) {
		secondaryScene = null;
		secondaryScene = createScene(getHintId(group, index), value);
		currentHint = getHintTextFor(group, index);
		currentHintIndex = getHintId(group, index);
	}

	/**
	 * Scans only values[0..count-1], so a count of 0 always returns true.
	 */
	private static boolean isUnique(int count, int value, int[] values) {
		for (int index = 0; index < count; index++) {
			if (value == values[index]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each group 0..5 maps indexes 0..4 onto its own five consecutive ids in a fixed shuffled
	 * order, covering 0..29; for example, group 3 index 0 gives 18. Unmapped pairs give -1.
	 */
	public static int getHintId(int group, int index) {
		int id = -1;
		switch (group) {
		case 0:
			if (index == 0) {
				id = 3;
			}
			if (index == 1) {
				id = 1;
			}
			if (index == 2) {
				id = 0;
			}
			if (index == 3) {
				id = 2;
			}
			if (index == 4) {
				id = 4;
			}
			break;
		case 1:
			if (index == 0) {
				id = 5;
			}
			if (index == 1) {
				id = 6;
			}
			if (index == 2) {
				id = 9;
			}
			if (index == 3) {
				id = 7;
			}
			if (index == 4) {
				id = 8;
			}
			break;
		case 2:
			if (index == 0) {
				id = 10;
			}
			if (index == 1) {
				id = 11;
			}
			if (index == 2) {
				id = 12;
			}
			if (index == 3) {
				id = 13;
			}
			if (index == 4) {
				id = 14;
			}
			break;
		case 3:
			if (index == 0) {
				id = 18;
			}
			if (index == 1) {
				id = 16;
			}
			if (index == 2) {
				id = 19;
			}
			if (index == 3) {
				id = 17;
			}
			if (index == 4) {
				id = 15;
			}
			break;
		case 4:
			if (index == 0) {
				id = 23;
			}
			if (index == 1) {
				id = 21;
			}
			if (index == 2) {
				id = 20;
			}
			if (index == 3) {
				id = 22;
			}
			if (index == 4) {
				id = 24;
			}
			break;
		case 5:
			if (index == 0) {
				id = 25;
			}
			if (index == 1) {
				id = 26;
			}
			if (index == 2) {
				id = 27;
			}
			if (index == 3) {
				id = 28;
			}
			if (index == 4) {
				id = 29;
			}
			break;
		default:
			break;
		}
		return id;
	}

	/**
	 * Uses the same group and index table as getHintId, so a pair's text and id agree; a change to
	 * one table must be copied to the other. Unmapped pairs give an empty string.
	 */
	private static String getHintTextFor(int group, int index) {
		String text = "";
		switch (group) {
		case 0:
			if (index == 0) {
				text = hintTextById(3);
			}
			if (index == 1) {
				text = hintTextById(1);
			}
			if (index == 2) {
				text = hintTextById(0);
			}
			if (index == 3) {
				text = hintTextById(2);
			}
			if (index == 4) {
				text = hintTextById(4);
			}
			break;
		case 1:
			if (index == 0) {
				text = hintTextById(5);
			}
			if (index == 1) {
				text = hintTextById(6);
			}
			if (index == 2) {
				text = hintTextById(9);
			}
			if (index == 3) {
				text = hintTextById(7);
			}
			if (index == 4) {
				text = hintTextById(8);
			}
			break;
		case 2:
			if (index == 0) {
				text = hintTextById(10);
			}
			if (index == 1) {
				text = hintTextById(11);
			}
			if (index == 2) {
				text = hintTextById(12);
			}
			if (index == 3) {
				text = hintTextById(13);
			}
			if (index == 4) {
				text = hintTextById(14);
			}
			break;
		case 3:
			if (index == 0) {
				text = hintTextById(18);
			}
			if (index == 1) {
				text = hintTextById(16);
			}
			if (index == 2) {
				text = hintTextById(19);
			}
			if (index == 3) {
				text = hintTextById(17);
			}
			if (index == 4) {
				text = hintTextById(15);
			}
			break;
		case 4:
			if (index == 0) {
				text = hintTextById(23);
			}
			if (index == 1) {
				text = hintTextById(21);
			}
			if (index == 2) {
				text = hintTextById(20);
			}
			if (index == 3) {
				text = hintTextById(22);
			}
			if (index == 4) {
				text = hintTextById(24);
			}
			break;
		case 5:
			if (index == 0) {
				text = hintTextById(25);
			}
			if (index == 1) {
				text = hintTextById(26);
			}
			if (index == 2) {
				text = hintTextById(27);
			}
			if (index == 3) {
				text = hintTextById(28);
			}
			if (index == 4) {
				text = hintTextById(29);
			}
			break;
		default:
			break;
		}
		return text;
	}

	Scene introScene;

	/**
	 * setState has no branch for 1, so this only stores the state.
	 */
	private void initIntro() {
		introScene = new GameScreen(this);
		setState(1);
	}

	/**
	 * Several ids share a class and pass the id on, so one class can serve more than one hint. An
	 * unknown id returns null.
	 */
	public static Scene createScene(int id, int arg) {
		switch (id) {
		case 0:
			return new PlainSprite(0, arg);
		case 1:
			return new PlainSprite(1, arg);
		case 2:
			return new AimScene(2, arg);
		case 3:
			return new MeterStage(3, arg);
		case 4:
			return new SwingScene(4, arg);
		case 5:
			return new GameScene(5, arg);
		case 6:
			return new CatchScene(6, arg);
		case 7:
			return new PlainSprite(7, arg);
		case 8:
			return new GameScreen3(8, arg);
		case 9:
			return new GameScene5(9, arg);
		case 10:
			return new GameScene(10, arg);
		case 11:
			return new GameScene5(11, arg);
		case 12:
			return new AimScene(12, arg);
		case 13:
			return new GameScene2(13, arg);
		case 14:
			return new FindSlotScreen(14, arg);
		case 15:
			return new PlainSprite(15, arg);
		case 16:
			return new PlainSprite(16, arg);
		case 17:
			return new GameScene4(17, arg);
		case 18:
			return new GameScene3(18, arg);
		case 19:
			return new SlideGame(19, arg);
		case 20:
			return new GameScreen3(20, arg);
		case 21:
			return new GameScene4(21, arg);
		case 22:
			return new CatchGame(22, arg);
		case 23:
			return new TimingGame(23, arg);
		case 24:
			return new FindSlotScreen(24, arg);
		case 25:
			return new GameScreen2(25, arg);
		case 26:
			return new ChaseScreen(26, arg);
		case 27:
			return new JumpGame(27, arg);
		case 28:
			return new GameScene3(28, arg);
		case 29:
			return new FindSlotScreen(29, arg);
		default:
			return null;
		}
	}

	/**
	 * A newline marks a line break in the displayed text. Ids 14, 24 and 29 share the same text,
	 * and unknown ids give an empty string.
	 */
	private static String hintTextById(int id) {
		switch (id) {
		case 0:
			return "Change my dress.";
		case 1:
			return "Put on the slipper.";
		case 2:
			return "Find the prince\nand I.";
		case 3:
			return "Blow out\nthe candles.";
		case 4:
			return "Stop the carriage";
		case 5:
			return "Escape from\nthe wolves.";
		case 6:
			return "Catch teacups.";
		case 7:
			return "Feed him soup.";
		case 8:
			return "Catch my hand.";
		case 9:
			return "Sweep footprints.";
		case 10:
			return "Dodge lightning.";
		case 11:
			return "Collect\nstrawberries.";
		case 12:
			return "Change the color\nof my dress.";
		case 13:
			return "Sing along with us.";
		case 14:
			return "Find it.";
		case 15:
			return "Drop the flowers\nin the vase.";
		case 16:
			return "Stop Sneezy\nfrom sneezing.";
		case 17:
			return "Get water\nfrom the well.";
		case 18:
			return "Catch diamonds.";
		case 19:
			return "Wash Dopey's\nhands.";
		case 20:
			return "Jump onto\nthe carpet.";
		case 21:
			return "Avoid the birds.";
		case 22:
			return "Catch red apples.";
		case 23:
			return "Don't let me\ncatch you.";
		case 24:
			return "Find it.";
		case 25:
			return "Rescue the prince.";
		case 26:
			return "Escape from\nthe shark.";
		case 27:
			return "Don't be caught.";
		case 28:
			return "Catch Ariel.";
		case 29:
			return "Find it.";
		default:
			return "";
		}
	}

	/**
	 * Elapsed milliseconds are shown as seconds'hundredths": 12345 becomes 12'34" and 5070 becomes
	 * 5'07". An elapsed value at or below -1000 hides the timer and moves the position text from x
	 * 127 to x 26. A position of -1 in either slot hides the position text.
	 */
	private static void drawTimerAndScore(Graphics g, long elapsed, int[] position) {
		if (elapsed > -1000L) {
			GameView.font.drawText(g, new StringBuffer().append(elapsed / 1000L).append("'").append(elapsed % 1000L / 10L >= 10L ? new StringBuffer().append("").append(elapsed % 1000L / 10L).toString() : new StringBuffer().append("0").append(elapsed % 1000L / 10L).toString()).append("\"").toString(), 46, 6);
		}
		if (position[0] != -1 && position[1] != -1) {
			int offset = 0;
			if (elapsed <= -1000L) {
				offset = -101;
			}
			GameView.font.drawText(g, new StringBuffer().append(position[0]).append("/").append(position[1]).toString(), 127 + offset, 6);
		}
	}

	/**
	 * Paints into the back buffer once per scene start. It draws a black 30-pixel top strip and a
	 * black bottom strip barHeight tall. It adds the timer bar and icon when elapsed is above
	 * -1000, and the position bar at x 113, or x 12 when the timer is hidden.
	 */
	private static void drawTopBar(int barHeight, long elapsed, int[] position)
	{
		GameView.clipScreen(SceneView.backBufferGraphics);
		SceneView.backBufferGraphics.setColor(0);
		SceneView.backBufferGraphics.fillRect(0, 0, GameCanvas.width, 30);
		SceneView.backBufferGraphics.fillRect(0, GameCanvas.height - barHeight, GameCanvas.width, barHeight);
		if (elapsed > -1000L) {
			GameView.drawBar(SceneView.backBufferGraphics, 12, 11, 94);
			GameView.clipScreen(SceneView.backBufferGraphics);
			SceneView.backBufferGraphics.drawImage(GameView.timerIcon, 22, 3, 20);
		}
		if (position[0] != -1 && position[1] != -1) {
			int offset = 0;
			if (elapsed <= -1000L) {
				offset = -101;
			}
			GameView.drawBar(SceneView.backBufferGraphics, 113 + offset, 11, 62);
		}
		GameView.drawStrips(SceneView.backBufferGraphics, barHeight);
		GameView.drawBottomLeft(SceneView.backBufferGraphics);
	}

	/**
	 * The only place paused becomes true, so the pause screen appears only when this is called
	 * after entering state 3.
	 */
	public final void showPausedOverlay() {
		paused = true;
	}

	public final void pauseGame() {
		enterPauseIfAllowed();
	}

	/**
	 * Acts only when the restored state is the intro state.
	 */
	private static void notifyIntroDone() {
		if (state == 1) {
			GameScreen.notifyDone();
		}
	}

	private void enterPauseIfAllowed() {
		// Pause is refused while GameScreen.currentState holds any of the eight listed values.
		if (GameScreen.currentState != 1 && GameScreen.currentState != 10 && GameScreen.currentState != 63 && GameScreen.currentState != 64 && GameScreen.currentState != 65 && GameScreen.currentState != 66 && GameScreen.currentState != 68 && GameScreen.currentState != 31) {
			setState(3);
		}
	}

	private void checkAdvance() {
		// Leaves pause only when the pause interrupted the intro and GameScreen.currentState is
		// one of the seven listed values. The state is set without setState, so nothing restarts.
		if (pendingState == 1 && (GameScreen.currentState == 37 || GameScreen.currentState == 48 || GameScreen.currentState == 47 || GameScreen.currentState == 50 || GameScreen.currentState == 67 || GameScreen.currentState == 44 || GameScreen.currentState == 51)) {
			state = pendingState;
		}
	}
}
