/*
 * Runs a memory round on a 3×2 grid of six cards: the cards are flipped face-up for a time, then a
 * hint shows one card, and the player must press the key for the slot that held it before the
 * round timer runs out. The host calls start once. Then on each tick handleInput advances the
 * current state, update reads keys and paint draws; all three switch on the integer state that
 * setState stores. Each slot's flip is a progress value from 0 to 4: advanceSlots raises it while
 * the slot is active and lowers it while the slot is done, and drawSlot turns each value into a
 * frame shape. The level picks one of three reveal modes. A right pick ends in GameView.start,
 * while a wrong pick or a timeout ends in GameView.startRetry.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FindSlotScreen implements Scene {
	/**
	 * Height of the band kept clear below the play area. centerLayout uses it, getScore returns it
	 * and state 7 passes it to GameView.start.
	 */
	public int height;
	/**
	 * Static, so every instance of this class shares these values and each call to centerLayout
	 * overwrites them.
	 */
	public static int centerX;
	public static int centerY;

	private int level = 0;
	/**
	 * States used: 1 pause before reveal, 2 reveal, 3 hint, 4 waiting for a key, 6 retry after a
	 * wrong pick, 7 right pick, 8 and 9 wrong-pick reveal, 10 timeout retry.
	 */
	private int state;
	/**
	 * Tick counter that several states share; each setState case that starts a timed phase resets
	 * it to 0.
	 */
	private int frameCount = 0;

	/**
	 * Set in modes 1 and 2 once the last slot in order has been shown; checkSequence then waits
	 * for that slot to flip back.
	 */
	private boolean finished;

	/**
	 * Flip stage per slot, from 0 (back) to 4 (face), kept in that range by advanceSlots.
	 */
	private int[] slotProgress;
	private int orderIndex;

	/**
	 * A slot may be active or done, but checkSequence clears active whenever it sets done; if both
	 * were true, advanceSlots would add and remove a step on the same tick.
	 */
	private boolean[] slotActive;
	private boolean[] slotDone;

	/**
	 * True once the correct slot is fully face-up in states 7 and 9, which makes drawTarget draw
	 * sprite 0 there.
	 */
	private boolean firstDone;

	/**
	 * Reveal order for modes 1 and 2; orderIndex points at the slot now shown.
	 */
	private int[] order;
	private int mode;

	/**
	 * Per-slot tick count in modes 1 and 2, raised by 20 each tick while the slot is face-up,
	 * until the mode's limit.
	 */
	private int[] slotProgressCounts;
	private int[][] slotPositions;
	private int targetSlot;
	/**
	 * Colors are packed RGB ints as taken by Graphics.setColor; drawFrame uses them for the
	 * border, inner fill, core and strip highlight.
	 */
	private int borderColor = 9639682;
	private int lightColor = 16759135;
	private int midColor = 13990147;
	private int highlightColor = 16772556;
	/**
	 * Reveal counter for mode 0; setState(2) zeroes it.
	 */
	private int score;
	/**
	 * Slot whose card the hint shows. It is -1 after initGame, until pickSlot runs in state 3.
	 */
	private int currentSlot;

	public FindSlotScreen(int sceneId, int level) {
		this.start(sceneId, level);
	}

	// ══════════════════════════════════════════════════════════════
	// Timer fields & methods
	// ══════════════════════════════════════════════════════════════

	/** Time remaining in milliseconds. -1000 means no timer. */
	public long remainingMillis = 0L;
	/** Timer start time (System.currentTimeMillis) */
	public long startMillis = 0L;
	/** Total duration in milliseconds */
	public long durationMillis = 10L;
	/** Whether the timer is currently running */
	public boolean running = false;
	/** Whether the timer is paused */
	public boolean paused = false;
	/** Timestamp when pause was triggered */
	public long pausedAtMillis = 0L;

	/**
	 * Returns whether the timer is paused.
	 */
	public final boolean isFinished() {
		// Play states 7, 8 and 9 pause, so this reports true once a pick has been made.
		return this.paused;
	}

	private void updateRemaining() {
		// A duration of -1000 marks "no timer", and remainingMillis is then left alone.
		if(this.durationMillis > -1000L) {
			if(this.running) {
				if(!this.paused) {
					// For example, a duration of 5000 with 1200 ms passed since startMillis gives
					// 3800; this is clamped at 0 so isExpired can see it.
					this.remainingMillis = this.durationMillis - (System.currentTimeMillis() - this.startMillis);
					if(this.remainingMillis < 0L) {
						this.remainingMillis = 0L;
					}

				}
			} else {
				// While the timer is not running, the full duration is shown as remaining.
				this.remainingMillis = this.durationMillis;
			}
		}
	}

	private void setDurationSeconds(int seconds) {
		this.resetTimer();
		// The int product is cast afterwards, so 5 gives 5000 and -1 gives the -1000 sentinel,
		// which also marks remainingMillis.
		this.durationMillis = (long)(seconds * 1000);
		if(this.durationMillis == -1000L) {
			this.remainingMillis = -1000L;
		}
	}

	/**
	 * startMillis is set only on the first call, so calling this on every tick in state 4 does not
	 * restart the countdown.
	 */
	private void startTimer() {
		if(!this.running) {
			this.startMillis = System.currentTimeMillis();
			this.running = true;
			this.updateRemaining();
		}

		if(this.paused) {
			this.paused = false;
		}

	}

	private void resetTimer() {
		this.paused = false;
		this.running = false;
		this.remainingMillis = 0L;
	}

	/**
	 * Pauses the timer.
	 */
	public final void pause() {
		if(!this.paused) {
			this.paused = true;
			this.pausedAtMillis = System.currentTimeMillis();
		}
	}

	/**
	 * Resumes the timer, shifting the start time by the paused duration.
	 */
	public final void resume() {
		if(this.paused) {
			this.paused = false;
			// Adds the paused span to the start time, so that span is not counted against the
			// duration.
			this.startMillis += System.currentTimeMillis() - this.pausedAtMillis;
		}
	}

	public final long getElapsed() {
		// Returns the remaining time as last computed, not the elapsed time.
		return this.remainingMillis;
	}

	private boolean isExpired() {
		// The lower bound keeps the -1000 "no timer" sentinel from counting as expired.
		if(this.remainingMillis <= 0L && this.remainingMillis > -1000L) {
			return true;
		}
		return false;
	}

	// ══════════════════════════════════════════════════════════════
	// End timer methods
	// ══════════════════════════════════════════════════════════════

	public final int[] getPosition() {
		int[] position;
		// Builds a new array on each call, so callers cannot change posX or posY through it.
		return position = new int[]{this.posX, this.posY};
	}

	/** Position reported by getPosition(). */
	public int posX = 0;
	public int posY = 0;

	private void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	private void setHeightAndCenter(int newHeight) {
		int value = newHeight;
		this.height = value;
		this.centerLayout();
	}

	private void centerLayout() {
		centerX = GameCanvas.width / 2;
		// Centers the area between a 30-pixel top strip and the bottom band; with a screen height
		// of 320 and a band of 70, centerY = (320 - 70 - 30) / 2 + 30 = 140.
		centerY = (GameCanvas.height - this.height - 30) / 2 + 30;
	}

	public final int getScore() {
		return this.height;
	}

	public final void start(int sceneId, int level) {
		this.level = level;
		// Only scenes 14, 24 and 29 set up a round; any other scene only records the level.
		switch(sceneId) {
			case 14:
			case 24:
			case 29:
				this.initLayout();
				this.setState(1);
			default:
		}
	}

	public final int getProgress() {
		return this.level;
	}

	/**
	 * Side effects run before state is stored, so paint and handleInput see the new state only
	 * after its setup is done.
	 */
	public final void setState(int newState) {
		switch(newState) {
			case 1:
				this.frameCount = 0;
				break;
			case 2:
				this.activateFirstSlot();
				this.score = 0;
				break;
			case 3:
				this.pickSlot();
				this.frameCount = 0;
				break;
			case 6:
				GameView.startRetry();
				break;
			case 7:
				this.pause();
				GameView.start(this.height, this.level);
				this.frameCount = 0;
				// Marks the correct slot active so advanceSlots flips it face-up.
				this.slotActive[this.currentSlot] = true;
				break;
			case 8:
				this.pause();
				this.frameCount = 0;
				// targetSlot must already hold the pressed slot; update sets it before calling
				// setState(8).
				this.slotActive[this.targetSlot] = true;
				break;
			case 9:
				this.pause();
				this.frameCount = 0;
				this.slotActive[this.currentSlot] = true;
				break;
			case 10:
				GameView.startRetry();
				break;
			default:
				break;
		}

		this.state = newState;
	}

	public final void update() {
		switch(this.state) {
			case 4:
				// Six key-state values map, in turn, to slots 0 to 5, which drawNumbers labels 1
				// to 6; a match with currentSlot is a right pick, and anything else records the
				// pressed slot in targetSlot.
				if(GameCanvas.getKeyState() == 16384) {
					if(this.currentSlot == 0) {
						this.setState(7);
					} else {
						this.targetSlot = 0;
						this.setState(8);
					}
				} else if(GameCanvas.getKeyState() == 32768) {
					if(this.currentSlot == 1) {
						this.setState(7);
					} else {
						this.targetSlot = 1;
						this.setState(8);
					}
				} else if(GameCanvas.getKeyState() == -32768) {
					if(this.currentSlot == 2) {
						this.setState(7);
					} else {
						this.targetSlot = 2;
						this.setState(8);
					}
				} else if(GameCanvas.getKeyState() == -16384) {
					if(this.currentSlot == 3) {
						this.setState(7);
					} else {
						this.targetSlot = 3;
						this.setState(8);
					}
				} else if (GameCanvas.getKeyState() == -4096) {
					if (this.currentSlot == 4) {
						this.setState(7);
					} else {
						this.targetSlot = 4;
						this.setState(8);
					}
				} else if (GameCanvas.getKeyState() == -8192) {
					if (this.currentSlot == 5) {
						this.setState(7);
					} else {
						this.targetSlot = 5;
						this.setState(8);
					}
				}
				// Keys are cleared on every state-4 tick, so a held key is not read again on the
				// next tick.
				GameCanvas.clearKeys();
				break;
			default:
				break;
		}
	}

	public final void handleInput() {
		switch(this.state) {
			case 1:
				// frameCount runs 0, 1, 2, 3, so the fourth tick moves to state 2.
				if(this.frameCount > 2) {
					this.frameCount = 0;
					this.setState(2);
				} else {
					++this.frameCount;
				}
				break;
			case 2:
				this.advanceSlots();
				this.checkSequence();
				break;
			case 3:
				// The hint stays up for 27 ticks (frameCount 0 to 26) before keys are read.
				if(this.frameCount > 25) {
					this.frameCount = 0;
					this.setState(4);
				} else {
					++this.frameCount;
				}
				break;
			case 4:
				// The timer starts on the first state-4 tick and is checked on the same tick.
				// updateRemaining at the end of each earlier tick has already set remainingMillis
				// to the full duration, so it is not read as expired.
				this.startTimer();
				if(this.isExpired()) {
					this.setState(10);
				}
				break;
			case 6:
				GameView.addCombo();
				break;
			case 7:
				this.advanceSlots();
				this.checkFirstDone();
				GameView.addScore();
				break;
			case 8:
				this.advanceSlots();
				this.checkTargetDone();
				break;
			case 9:
				this.advanceSlots();
				this.checkResetSlot();
				break;
			case 10:
				GameView.addCombo();
				break;
			default:
				break;
		}

		// Runs after the state step on every tick, keeping remainingMillis current for isExpired
		// and getElapsed.
		updateRemaining();
	}

	/**
	 * Each state redraws the grid first, so overlays such as the hint, numbers, cross or result
	 * are painted on top of it.
	 */
	public final void paint(Graphics graphics) {
		switch(this.state) {
			case 1:{
				this.drawSlots(graphics);
				break;}
			case 2:{
				this.drawSlots(graphics);
				break;}
			case 3:{
				this.drawSlots(graphics);
				this.drawHint(graphics);
				break;}
			case 4:{
				this.drawSlots(graphics);
				this.drawNumbers(graphics);
				break;}
			case 6:{
				this.drawSlots(graphics);
				this.drawHighlight(graphics);
				GameView.renderRetry(graphics, centerY);
				break;}
			case 7:{
				this.drawSlots(graphics);
				this.drawTarget(graphics);
				GameView.render(graphics, centerX, centerY);
				break;}
			case 8:{
				this.drawSlots(graphics);
				this.drawHighlight(graphics);
				break;}
			case 9:{
				this.drawSlots(graphics);
				this.drawTarget(graphics);
				this.drawHighlight(graphics);
				break;}
			case 10:{
				this.drawSlots(graphics);
				GameView.renderRetry(graphics, centerY);
				break;}
			default:
				break;
		}
	}

	private void initLayout() {
		this.initGame();
	}

	/**
	 * Order matters: centerLayout must set centerX and centerY before initSlotPositions reads
	 * them, and configureMode must set mode before initOrder and the timer are used.
	 */
	private void initGame() {
		this.setHeightAndCenter(70);
		this.configureMode();
		this.initSlotPositions();
		loadSlotImages();
		this.initOrder();
		this.initSlotState();
		this.currentSlot = -1;
		this.targetSlot = -1;
		this.score = 0;
		this.frameCount = 0;
		this.finished = false;
	}

	private void initSlotPositions() {
		this.slotPositions = new int[6][2];

		for (int i = 0; i < 6; ++i) {
			// Column is i % 3 and row is i / 3; for example i = 4 gives the middle column, bottom
			// row, at (centerX, centerY + 23). Columns are 51 pixels apart, so 36-pixel cards
			// leave a 15-pixel gap.
			if (i % 3 == 0) {
				this.slotPositions[i][0] = centerX - 36 - 15;
			} else if (i % 3 == 2) {
				this.slotPositions[i][0] = centerX + 36 + 15;
			} else {
				this.slotPositions[i][0] = centerX;
			}

			if (i / 3 == 0) {
				this.slotPositions[i][1] = centerY - 23;
			} else {
				this.slotPositions[i][1] = centerY + 23;
			}
		}

	}

	/**
	 * Reorders the shared card images through GameView.shuffle and stores the result back in
	 * SceneAssets.findItOutCards, so each new round places the card faces in new slots.
	 */
	private static void loadSlotImages() {
		Image[] images = new Image[6];
		int[] indices = new int[6];

		for (int i = 0; i < 6; ++i) {
			indices[i] = i;
		}

		indices=GameView.shuffle(indices);

		for (int i = 0; i < 6; ++i) {
			images[i] = SceneAssets.findItOutCards[indices[i]];
		}

		SceneAssets.findItOutCards = images;
	}

	private void initOrder() {
		this.order = new int[6];
		if (this.mode == 0) {
			for (int i = 0; i < 6; ++i) {
				// Mode 0 shows all slots at once, so order holds only zeros there and orderIndex
				// is not used.
				this.order[i] = 0;
			}

		} else if (this.mode == 1) {
			this.orderIndex = 0;
			// Runs along the top row from left to right, then back along the bottom row from right
			// to left.
			this.order[0] = 0;
			this.order[1] = 1;
			this.order[2] = 2;
			this.order[3] = 5;
			this.order[4] = 4;
			this.order[5] = 3;
		} else if (this.mode == 2) {
			this.orderIndex = 0;
			int[] indices = new int[6];

			for (int i = 0; i < 6; ++i) {
				indices[i] = i;
			}

			// Mode 2 uses a shuffled index list, so every slot is shown once in random order.
			this.order = GameView.shuffle(indices);
		}

	}

	private void initSlotState() {
		this.slotProgress = new int[6];
		this.slotActive = new boolean[6];
		this.slotDone = new boolean[6];
		this.slotProgressCounts = new int[6];

		for (int i = 0; i < 6; ++i) {
			this.slotProgress[i] = 0;
			this.slotActive[i] = false;
			this.slotDone[i] = false;
			this.slotProgressCounts[i] = 0;
		}

	}

	private void pickSlot() {
		// The slot index must lie in 0 to 5, because it indexes slotPositions, slotProgress and
		// the card images.
		this.currentSlot = GameView.nextRandom(6);
	}

	private void activateFirstSlot() {
		if (this.mode == 0) {
			for (int i = 0; i < 6; ++i) {
				this.slotActive[i] = true;
			}

		} else {
			if (this.mode == 1 || this.mode == 2) {
				// Only the first slot in order starts flipping; checkSequence activates each later
				// one.
				this.slotActive[this.order[0]] = true;
			}

		}
	}

	private void advanceSlots() {
		for (int i = 0; i < 6; ++i) {
			// Up to one step per tick in each direction, so a full flip takes four ticks; at 4 or
			// 0 the value stops.
			if (this.slotActive[i] && this.slotProgress[i] < 4) {
				++this.slotProgress[i];
			}

			if (this.slotDone[i] && this.slotProgress[i] > 0) {
				--this.slotProgress[i];
			}
		}

	}

	private void checkTargetDone() {
		if (this.slotProgress[this.targetSlot] == 4) {
			// After the wrong card is face-up, the cross stays for 42 more ticks before state 9
			// shows the right card.
			if (this.frameCount > 40) {
				this.frameCount = 0;
				this.setState(9);
			} else {
				++this.frameCount;
			}
		}

	}

	private void checkFirstDone() {
		if (this.slotProgress[this.currentSlot] == 4) {
			this.firstDone = true;
		}

		// While sprite 0 reports finished, frameCount counts up; firstDone is cleared only after
		// at least one counted tick.
		if (SceneAssets.findItOutSprites[0].isFinished()) {
			if (this.firstDone && this.frameCount > 0) {
				this.firstDone = false;
				return;
			}

			++this.frameCount;
		}
	}

	private void checkResetSlot() {
		if (this.slotProgress[this.currentSlot] == 4) {
			this.firstDone = true;
		}

		if (SceneAssets.findItOutSprites[0].isFinished()) {
			if (this.firstDone && this.frameCount > 0) {
				this.firstDone = false;
			}

			// Once sprite 0 is finished, this waits about a dozen ticks after the right card is
			// shown before entering retry state 6.
			if (this.frameCount > 10) {
				this.frameCount = 0;
				this.setState(6);
			} else {
				++this.frameCount;
			}
		}
	}

	private void checkSequence() {
		if (this.mode == 0) {
			if (this.slotActive[5]) {
				if (this.slotProgress[5] == 4) {
					// 2000 / 20 = 100, so the cards stay face-up for about 100 ticks after slot 5
					// finishes flipping, then all turn back.
					if (this.score >= 2000) {
						for (int i = 0; i < 6; ++i) {
							this.slotActive[i] = false;
							this.slotDone[i] = true;
						}
						return;
					}

					this.score += 20;
				}
			} else if (this.slotDone[5] && this.slotProgress[5] == 0) {
				for (int i = 0; i < 6; ++i) {
					this.slotDone[i] = false;
				}

				this.setState(3);
			}
		} else if (this.mode == 1 || this.mode == 2) {
			for (int i = 0; i < 6; ++i) {
				if (this.slotActive[i] && this.slotProgress[i] == 4) {
					// Mode 1 shows each slot for 25 steps of 20 (up to 500), and mode 2 for 15
					// steps (up to 300), before moving on.
					if (this.slotProgressCounts[i] < (this.mode == 1 ? 500 : 300)) {
						this.slotProgressCounts[i] += 20;
					} else if (this.orderIndex != 5) {
						this.slotActive[i] = false;
						this.slotDone[i] = true;
						++this.orderIndex;
						// orderIndex stops at 5 because the branch below handles the last slot
						// without advancing it.
						this.slotActive[this.order[this.orderIndex]] = true;
					} else {
						this.finished = true;
						this.slotActive[i] = false;
						this.slotDone[i] = true;
					}
				}

				// Waits until the last slot in order has flipped fully back before clearing all
				// flags and showing the hint.
				if (this.finished && this.slotProgress[this.order[5]] == 0) {
					for (int j = 0; j < 6; ++j) {
						this.slotActive[j] = false;
						this.slotDone[j] = false;
					}

					this.setState(3);
				}
			}

		}
	}

	private void drawTarget(Graphics graphics) {
		if(this.firstDone) {
			// The sprite is reset on each paint while firstDone holds, so it restarts at the
			// correct slot.
			SceneAssets.findItOutSprites[0].drawSprite(graphics, this.slotPositions[this.currentSlot][0], this.slotPositions[this.currentSlot][1]);
			SceneAssets.findItOutSprites[0].reset();
		}
	}

	private void drawHighlight(Graphics graphics) {
		// In state 8 the cross blinks while frameCount is at most 25 (shown when frameCount % 10
		// is 6 to 9), then stays on; in states 9 and 6 it is always shown.
		if(this.state == 8 && (this.frameCount > 25 || this.frameCount % 10 > 5) || this.state == 9 || this.state == 6) {
			GameView.clipScreen(graphics);
			graphics.drawImage(SceneAssets.findItOutCross, this.slotPositions[this.targetSlot][0] - 11, this.slotPositions[this.targetSlot][1] - 12, 20);
		}
	}

	private void drawSlots(Graphics graphics) {
		GameView.clipScreen(graphics);

		for(int i = 0; i < 6; ++i) {
			// Card i is drawn at slot i, using the order that loadSlotImages left.
			this.drawSlot(graphics, SceneAssets.findItOutCards[i], this.slotPositions[i][0], this.slotPositions[i][1], this.slotProgress[i]);
		}

	}

	private void drawNumbers(Graphics graphics) {
		GameView.clipScreen(graphics);
		for(int i = 0; i < 6; ++i) {
			// Each label is centered on its slot by subtracting half its width and half its
			// height.
			GameView.font.drawText(graphics, String.valueOf(i + 1), this.slotPositions[i][0] - GameView.font.getStringWidth(String.valueOf(i + 1)) / 2, this.slotPositions[i][1] - GameView.font.getTextHeight(String.valueOf(i + 1), GameCanvas.width) / 2);
		}

	}

	private void drawHint(Graphics graphics) {
		GameView.drawBanner(graphics,  centerX - 38-39, centerY - 35, 155, 71);

		GameView.font.drawText(graphics, "Find this",  centerX - 30-23, centerY-5);

		GameView.clipScreen(graphics);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the x and y given are the image's top-left
		// corner.
		graphics.drawImage(SceneAssets.findItOutCards[this.currentSlot], this.centerX + 15+SceneAssets.findItOutCards[this.currentSlot].getWidth()/2, this.centerY - SceneAssets.findItOutCards[this.currentSlot].getHeight()/2, 20);
	}

	private void drawSlot(Graphics graphics, Image image, int x, int y, int progress) {
		GameView.clipScreen(graphics);

		// Progress 0 to 4 draws back, narrow, strip, narrow and face, so a rising value looks like
		// a card turning over. Values outside 0 to 4 draw nothing.
		switch(progress) {
			case 0:
				this.drawFrame(graphics, x, y, 1);
				graphics.drawImage(SceneAssets.findItOutTitle, x-SceneAssets.findItOutTitle.getWidth()/2, y-SceneAssets.findItOutTitle.getHeight()/2, 20);
				break;
			case 1:
			case 3:
				this.drawFrame(graphics, x, y, 2);
				break;
			case 2:
				this.drawFrame(graphics, x, y, 3);
				break;
			case 4:
				this.drawFrame(graphics, x, y, 1);
				graphics.drawImage(image, x-image.getWidth()/2, y-image.getHeight()/2, 20);
				break;
		}
	}

	// Frame width depends on kind: 1 full card, 2 narrow, 3 edge-on strip.
	private void drawFrame(Graphics graphics, int x, int y, int kind) {
		GameView.clipScreen(graphics);
		if(kind == 3) {
			// The edge-on strip is 4 pixels wide and 36 tall, with three one-pixel vertical lines
			// in different shades.
			int left = x - 2;
			int top = y - 18;
			graphics.setColor(this.borderColor);
			graphics.fillRect(left, top, 4, 36);
			graphics.setColor(this.highlightColor);
			graphics.drawLine(left + 1, top + 1, left + 1, top + 36 - 1);
			graphics.setColor(this.lightColor);
			graphics.drawLine(left + 1 + 1, top + 1, left + 1 + 1, top + 36 - 1);
			graphics.setColor(this.midColor);
			graphics.drawLine(left + 2, top + 1, left + 2, top + 36 - 1);
			return;
		}
		int left;
		int top;
		int width;
		if(kind == 1) {
			left = x - 18;
			top = y - 18;
			width = 36;
		} else {
			left = x - 10;
			top = y - 18;
			width = 20;
		}
		graphics.setColor(this.borderColor);
		graphics.fillRect(left, top, width, 36);
		graphics.setColor(this.lightColor);
		// The layers shrink inward: for kind 1, the border is 36×36, the light fill is 34×34 at
		// offset 1 and the core is 30×30 at offset 3.
		graphics.fillRect(left + 1, top + 1, width - 2, 34);
		graphics.setColor(this.midColor);
		graphics.fillRect(left + 1 + 2, top + 1 + 2, width - 2 - 4, 30);
	}

	public final void onEvent(int sceneId) {
		switch(sceneId) {
			case 14:
			case 24:
			case 29:
				// Paints the back buffer only for the three scenes that start a round.
				GameView.fillStripes(SceneAssets.backBufferGraphics, SceneAssets.findItOutColors);
				GameView.fillPattern(SceneAssets.backBufferGraphics, SceneAssets.findItOutBg);
			default:
		}
	}

	private void configureMode() {
		switch(this.level) {
			case 0:
				this.mode = 0;
				this.setDurationSeconds(5);
				this.setPosition(-1, -1);
				return;
			case 1:
				this.mode = 1;
				this.setDurationSeconds(5);
				this.setPosition(-1, -1);
				return;
			case 2:
				this.mode = 2;
				this.setDurationSeconds(5);
				this.setPosition(-1, -1);
				return;
			// Levels 2 and 3 share mode 2; any other level leaves the mode, duration and position
			// unchanged.
			case 3:
				this.mode = 2;
				this.setDurationSeconds(5);
				this.setPosition(-1, -1);
			default:
		}
	}
}
