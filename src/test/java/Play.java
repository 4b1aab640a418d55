import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

/**
 * Plays the program the way a player does, through EmulatedMIDlet's keys and frames: to the menu,
 * through a princess's story to her stage, and each stage to a win or a loss. The stages hide
 * their positions in private fields, which the players here read to aim; a wall clock that the
 * program waits on is moved on by moving its start back.
 */
public class Play {
	public static void toMenu() {
		if (!EmulatedMIDlet.until(4, 200))
			throw new IllegalStateException("no title");
		EmulatedMIDlet.fire();
	}

	/** From the main menu: Play, the princess, her texts, "Are you ready?", the story. */
	public static void toCountdown(int princess) {
		EmulatedMIDlet.fire();
		for (int i = 0; i < princess; i++)
			EmulatedMIDlet.press(Canvas.KEY_NUM8);
		EmulatedMIDlet.fire();
		EmulatedMIDlet.frame();
		readThrough(17);
		readThrough(9);
		readThrough(18);
		readThrough(16);
		EmulatedMIDlet.until(11, 10);
	}

	/** Presses fire until the front end leaves the given state (pages of a text, then the next phase). */
	public static void readThrough(int state) {
		for (int i = 0; i < 100 && GameScreen.state == state; i++)
			EmulatedMIDlet.fire();
	}

	/** The countdown's four seconds, then the stage runs. */
	public static Stage countDown() {
		EmulatedMIDlet.frame();
		passTime(currentScreen(), "startTime", 4000);
		for (int i = 0; i < 10 && LevelScreen.phase == 1; i++)
			EmulatedMIDlet.frame();
		return LevelScreen.phase == 2 ? LevelScreen.nextStage : LevelScreen.stage;
	}

	public static GameScreen currentScreen() {
		return (GameScreen) EmulatedMIDlet.view().engine.screen;
	}

	public static Stage toStage(int princess) {
		toMenu();
		GameUtils.unlocked[princess] = true;
		toCountdown(princess);
		return countDown();
	}

	/** Steps frames until the stage has handed back to the front end. */
	public static void finish(int max) {
		for (int i = 0; i < max && LevelScreen.phase != 1; i++)
			EmulatedMIDlet.frame();
	}

	public static int get(Object holder, String name) {
		try {
			return field(holder, name).getInt(holder);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Object object(Object holder, String name) {
		try {
			return field(holder, name).get(holder);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Moves a wall-clock start time back by ms, as if that time had passed; a stage's clock starts on its first frame. */
	public static void passTime(Object holder, String name, long ms) {
		if (holder instanceof Stage)
			EmulatedMIDlet.frame();
		try {
			Field f = field(holder, name);
			f.setLong(holder, f.getLong(holder) - ms);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Object holder, String name) {
		for (Class c = holder.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static void hold(int[] gameActions) {
		GameView view = EmulatedMIDlet.view();
		for (int i = 0; i < gameActions.length; i++)
			view.keyPressed(view.getKeyCode(gameActions[i]));
		EmulatedMIDlet.frame();
		for (int i = 0; i < gameActions.length; i++)
			view.keyReleased(view.getKeyCode(gameActions[i]));
	}

	/** Find the prince and I: moves the frog into the mirror's window, centre (64, 72). */
	public static void winFrog(Stage frog) {
		for (int i = 0; i < 400 && LevelScreen.phase != 1 && get(frog, "state") == 1; i++) {
			int dx = 47 - get(frog, "posX");
			int dy = 52 - get(frog, "posY");
			int[] keys = new int[(Math.abs(dx) > 2 ? 1 : 0) + (Math.abs(dy) > 2 ? 1 : 0)];
			int k = 0;
			if (Math.abs(dx) > 2)
				keys[k++] = dx > 0 ? Canvas.LEFT : Canvas.RIGHT;
			if (Math.abs(dy) > 2)
				keys[k++] = dy > 0 ? Canvas.UP : Canvas.DOWN;
			hold(keys);
		}
	}

	/** Feed him soup: fire while the spoon is inside the mouth window and not blocked. */
	public static void feed(Stage feeder, boolean inMouth) {
		for (int i = 0; i < 600 && get(feeder, "state") == 13; i++) {
			int y = get(feeder, "birdY");
			int mouthY = get(feeder, "mouthY");
			boolean open = !((Boolean) object(feeder, "feedWaitActive")).booleanValue();
			boolean inside = open && y > mouthY + 1 && y < mouthY + get(feeder, "mouthSize") - 1;
			if (inside == inMouth)
				EmulatedMIDlet.fire();
			else
				EmulatedMIDlet.frame();
		}
	}

	/** Sing along with us: waits for the answer phase, then presses the digits of the song. */
	public static void sing(Stage singer, boolean right) {
		for (int i = 0; i < 400 && get(singer, "state") != 2; i++)
			EmulatedMIDlet.frame();
		int[] values = (int[]) object(singer, "values");
		for (int i = 0; i < get(singer, "length"); i++)
			EmulatedMIDlet.press(Canvas.KEY_NUM0 + (right ? values[i] : (values[i] + 1) % 10));
	}

	/**
	 * Drop the flowers in the vase: fires when the flower, let go now, falls into the vase: 8 px a
	 * frame down from 16 px below the bird, drifting with the wind, until it crosses the vase's rim.
	 */
	public static void dropFlowers(Stage dropper) {
		for (int i = 0; i < 4000 && LevelScreen.phase != 1 && get(dropper, "state") != 25; i++) {
			int fallFrames = (104 - 17 - (get(dropper, "birdY") + 16) + 7) / 8;
			int x = get(dropper, "birdX") + (get(dropper, "birdDirX") == 0 ? 3 : 7);
			int landing = ((x << 6) + fallFrames * get(dropper, "dropDrift") >> 6) + 2;
			int target = get(dropper, "targetX");
			if (get(dropper, "state") == 23 && x >= 0 && landing > target + 1 && landing < target + get(dropper, "targetWidth") - 1)
				hold(new int[] { Canvas.FIRE });
			else
				EmulatedMIDlet.frame();
		}
	}

	/** Avoid the birds: flaps towards the free row nearest to the bird in the next column of birds. */
	public static void flyThrough(Stage flyer) {
		int[] rows = { 17, 59, 101 };
		for (int i = 0; i < 2000 && get(flyer, "state") == 1; i++) {
			int[][] birds = (int[][]) object(flyer, "obstacles");
			int x = get(flyer, "birdX");
			// The bird flies to the left: the next column is the nearest one that it has not passed.
			int next = Integer.MIN_VALUE;
			for (int b = 0; b < birds.length; b++)
				if (birds[b][0] <= x + 32 && birds[b][0] > next)
					next = birds[b][0];
			int y = get(flyer, "birdY");
			int target = y;
			int best = Integer.MAX_VALUE;
			for (int r = 0; r < rows.length; r++) {
				boolean taken = false;
				for (int b = 0; b < birds.length; b++)
					taken |= birds[b][0] == next && birds[b][1] == rows[r];
				if (!taken && Math.abs(rows[r] - y) < best) {
					best = Math.abs(rows[r] - y);
					target = rows[r];
				}
			}
			if (y + 4 * get(flyer, "velY") / 64 > target + 2)
				hold(new int[] { Canvas.UP });
			else
				EmulatedMIDlet.frame();
		}
	}

	/**
	 * Escape from the shark: reaches the gap of the rocks (birdY 2 to 7 px below their top) on the
	 * frame the bird's front crosses them, or swims up and away from it. The bird moves one step up
	 * or down each frame; when no number of steps left can end in the gap, it climbs to the top,
	 * where the screen's edge stops it and the steps start anew.
	 */
	public static void swim(Stage swimmer, boolean intoGap) {
		for (int i = 0; i < 2000 && LevelScreen.phase != 1 && get(swimmer, "state") == 1; i++) {
			int key = Canvas.UP;
			if (intoGap) {
				int y = get(swimmer, "birdYFixed");
				int step = get(swimmer, "verticalSpeed");
				int gap = get(swimmer, "targetY");
				int frames = 1;
				while (((get(swimmer, "birdXFixed") + frames * get(swimmer, "forwardSpeed")) >> 6) + 30 < get(swimmer, "targetX") + 10)
					frames++;
				for (int down = -frames; down <= frames; down += 2)
					if (y + down * step >= gap + 2 << 6 && y + down * step < gap + 8 << 6)
						key = down >= 0 ? Canvas.DOWN : Canvas.UP;
			}
			hold(new int[] { key });
		}
	}

	/** Wins the round of whichever stage runs. */
	public static void win(Stage stage) {
		if (stage instanceof FrogScreen)
			winFrog(stage);
		else if (stage instanceof GameStage && get(stage, "state") == 13)
			feed(stage, true);
		else if (stage instanceof GameStage)
			dropFlowers(stage);
		else if (stage instanceof GameScreen2)
			sing(stage, true);
		else if (stage instanceof Bird)
			flyThrough(stage);
		else
			swim(stage, true);
		finish(300);
	}

	/** Loses the round of whichever stage runs: a wrong move where the stage has one, else its time runs out. */
	public static void lose(Stage stage) {
		if (stage instanceof GameStage && get(stage, "state") == 13)
			feed(stage, false);
		else if (stage instanceof GameStage)
			passTime(stage, "timerStart", 60000);
		else if (stage instanceof GameScreen2) {
			sing(stage, false);
			passTime(stage, "startTime", 60000);
		} else if (stage instanceof FrogScreen)
			passTime(stage, "startTime", 60000);
		else if (stage instanceof GameScene)
			swim(stage, false);
		finish(300);
	}
}
