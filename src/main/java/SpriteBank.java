/*
 * Static store of the animation sets for each mini-game scene, chosen by scene id 2, 7, 13, 15, 21
 * or 26. loadScene builds a scene's SpriteSheet from its .ani resource and wraps each piece in an
 * Animation. updateScene's per-scene methods set those animations to frame 0, and releaseAll frees
 * every scene before asking for garbage collection. One off-screen image the size of the logical
 * screen is kept too; game code draws into it and paintBuffer copies it to the screen. Loading
 * exceptions are caught and printed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteBank {

	public static SpriteSheet dodgeAnim;
	public static Animation[] dodgeSprites;
	public static int dodgeCount;

	public static SpriteSheet feedAnim;
	public static Animation[] feedSprites;
	public static int feedCount;
	public static Animation[] feedDrops;

	public static SpriteSheet findAnim;
	public static Animation[] findSprites;
	public static int findCount;
	public static Image mirrorImage;
	public static Animation[] findBirds;

	// sing order
	public static Animation[] singOrder;
	public static SpriteSheet singAnim;
	public static Animation[] singSprites;
	public static int singCount;

	public static SpriteSheet swimAnim;
	public static Animation[] swimSprites;
	public static int swimCount;

	public static SpriteSheet flowerAnim;
	public static Animation[] flowerSprites;
	public static int flowerCount;

	public static Image buffer = null;
	public static Graphics bufferGraphics;

	public SpriteBank() {
	}

	/**
	 * Ids without a case load nothing.
	 */
	public static void loadScene(int sceneId) {
		switch (sceneId) {
		case 2:
			loadFindScene();
			break;

		case 7:
			loadFeedScene();
			break;

		case 13:
			loadSingScene();
			break;

		case 15:
			loadDropScene();
			break;

		case 21:
			loadDodgeScene();
			break;

		case 26:
			loadSwimScene();
			break;
		}

	}

	/**
	 * Each release checks its sheet for null before releasing it and then nulls the arrays, so it
	 * can run on a scene never loaded, and the next load rebuilds.
	 */
	public static void releaseAll() {
		releaseFeedSoup();
		releaseDropFlower();
		releaseSingASong();
		releaseSwimThrough();
		releaseDodgeBird();
		releaseFindThem();

		System.gc();
	}

	public static void updateScene(int sceneId) {
		switch (sceneId) {
		case 2:
			updateFindScene();
			break;

		case 7:
			updateFeedScene();
			break;

		case 13:
			updateSingScene();
			break;

		case 15:
			updateDropScene();
			break;

		case 21:
			playDodgeScene();
			break;

		case 26:
			updateSwimScene();
			break;
		}
	}

	// Dodge the bird
	// Dodge the bird
	// Dodge the bird
	public static void loadDodgeScene() {
		loadDodgeBird();
	}

	public static void playDodgeScene() {
		animateDodgeBird();
	}

	// Dodge the bird
	// Dodge the bird
	// Dodge the bird
	public static void releaseDodgeBird() {
		if (dodgeAnim != null) {
			dodgeAnim.release();
		}
		// Nulling dodgeSprites matters because loadDodgeBird skips loading while it is set.
		dodgeAnim = null;
		dodgeSprites = null;
	}

	public static void loadDodgeBird() {
		// Dodge sprites are kept across calls until releaseDodgeBird clears them.
		if (dodgeSprites != null) {
			return;
		}
		try {

			dodgeAnim = new SpriteSheet("DodgeBird.ani"); //$NON-NLS-1$
			dodgeCount = dodgeAnim.getPieceCount();
			dodgeSprites = new Animation[dodgeCount];
			for (int n = 0; n < dodgeCount; n++) {
				dodgeSprites[n] = new Animation(dodgeAnim, n);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Sets every dodge animation back to frame 0; Bird advances frames with nextFrame as it draws.
	 */
	public static void animateDodgeBird() {
		for (int n = 0; n < dodgeCount; n++) {
			dodgeSprites[n].setFrame(0);
		}
	}

	// Feed the birds
	// Feed the birds
	// Feed the birds
	public static void loadFeedScene() {
		loadFeedSoup();
		loadFeedDrops();
	}

	public static void updateFeedScene() {
		animateFeedSoup();
		animateFeedDrops();
	}

	// Feed the birds
	// Feed the birds
	// Feed the birds
	public static void releaseFeedSoup() {
		if (feedAnim != null) {
			feedAnim.release();
		}
		feedAnim = null;
		feedSprites = null;
		feedDrops = null;
	}

	public static void loadFeedSoup() {
		// There is no already-loaded check here, so each call builds a new sheet.
		try {
			feedAnim = new SpriteSheet("FeedSoup.ani"); //$NON-NLS-1$
			feedCount = feedAnim.getPieceCount();
			feedSprites = new Animation[feedCount];
			for (int n = 0; n < feedCount; n++) {
				feedSprites[n] = new Animation(feedAnim, n);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void animateFeedSoup() {
		for (int n = 0; n < feedCount; n++) {
			feedSprites[n].setFrame(0);
		}
	}

	/**
	 * Depends on loadFeedSoup having set feedAnim: six non-looping animations, each of piece 9 of
	 * that sheet.
	 */
	public static void loadFeedDrops() {
		try {
			int i = 6;
			feedDrops = new Animation[i];
			for (int n = 0; n < i; n++) {
				feedDrops[n] = new Animation(feedAnim, 9);
				feedDrops[n].setLooping(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void animateFeedDrops() {
		int i = 6;
		for (int n = 0; n < i; n++) {
			feedDrops[n].setFrame(0);
		}
	}

	// Find them
	// Find them
	// Find them
	public static void loadFindScene() {
		loadFindThem();
		loadFindBirds();
		loadMirror();
	}

	public static void updateFindScene() {
		animateFindThem();
		animateFindBirds();
	}

	// Find them
	// Find them
	// Find them
	public static void releaseFindThem() {
		if (findAnim != null) {
			findAnim.release();
		}
		findAnim = null;
		findSprites = null;
		findBirds = null;
		mirrorImage = null;
	}

	public static void loadFindThem() {
		try {

			findAnim = new SpriteSheet("FindThem.ani"); //$NON-NLS-1$
			findCount = findAnim.getPieceCount();
			findSprites = new Animation[findCount];
			for (int n = 0; n < findCount; n++) {
				findSprites[n] = new Animation(findAnim, n);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadMirror() {
		// A separate image, outside the sheet; releaseFindThem drops it too.
		mirrorImage = ResourceUtil.loadImage("mirror.png"); //$NON-NLS-1$
	}

	public static void animateFindThem() {
		for (int n = 0; n < findCount; n++) {
			findSprites[n].setFrame(0);
		}
	}

	/**
	 * Six non-looping animations of piece 1 of findAnim, so loadFindThem must run first; the null
	 * check keeps existing ones until releaseFindThem clears them.
	 */
	public static void loadFindBirds() {
		if (findBirds != null) {
			return;
		}
		try {
			int i = 6;
			findBirds = new Animation[i];
			for (int n = 0; n < i; n++) {
				findBirds[n] = new Animation(findAnim, 1);
				findBirds[n].setLooping(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void animateFindBirds() {
		int i = 6;
		for (int n = 0; n < i; n++) {
			findBirds[n].setFrame(0);
		}
	}

	// Sing the song
	// Sing the song
	// Sing the song
	public static void loadSingScene() {
		loadSingASong();
		// loadSingASong has already built singOrder; this rebuilds the same order from the same
		// sprites.
		reorderSingBirds();
	}

	public static void updateSingScene() {
		animateSingASong();
		animateSingBirds();
	}

	// Sing the song
	// Sing the song
	// Sing the song
	public static void releaseSingASong() {
		if (singAnim != null) {
			singAnim.release();
		}
		singAnim = null;
		singSprites = null;
		singOrder = null;
	}

	/**
	 * Fixed draw order over the first six pieces: slot 0 takes piece 5, slot 3 piece 0, slots 4
	 * and 5 pieces 3 and 4, and slots 1 and 2 keep their own. The sheet needs at least six pieces.
	 */
	public static void reorderSingBirds() {
		singOrder = new Animation[6];
		singOrder[0] = singSprites[5];
		singOrder[1] = singSprites[1];
		singOrder[2] = singSprites[2];
		singOrder[3] = singSprites[0];
		singOrder[4] = singSprites[3];
		singOrder[5] = singSprites[4];
	}

	public static void animateSingBirds() {
		// Guarded because releaseSingASong nulls singOrder.
		if (singOrder != null) {
			singOrder[0].setFrame(0);
			singOrder[1].setFrame(0);
			singOrder[2].setFrame(0);
			singOrder[3].setFrame(0);
			singOrder[4].setFrame(0);
			singOrder[5].setFrame(0);
		}
	}

	public static void loadSingASong() {
		try {

			singAnim = new SpriteSheet("SingASong.ani"); //$NON-NLS-1$
			singCount = singAnim.getPieceCount();
			singSprites = new Animation[singCount];
			for (int n = 0; n < singCount; n++) {
				singSprites[n] = new Animation(singAnim, n);
			}
			reorderSingBirds();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void animateSingASong() {
		for (int n = 0; n < singCount; n++) {
			singSprites[n].setFrame(0);
		}
	}

	// Play in the clear water
	// Play in the clear water
	// Play in the clear water
	public static void loadSwimScene() {
		loadSwimThrough();
	}

	public static void updateSwimScene() {
		animateSwimThrough();
	}

	// Play in the clear water
	// Play in the clear water
	// Play in the clear water
	public static void releaseSwimThrough() {
		if (swimAnim != null) {
			swimAnim.release();
		}
		swimAnim = null;
		swimSprites = null;
	}

	public static void loadSwimThrough() {
		try {

			swimAnim = new SpriteSheet("SwimThrough.ani"); //$NON-NLS-1$
			swimCount = swimAnim.getPieceCount();
			swimSprites = new Animation[swimCount];
			for (int n = 0; n < swimCount; n++) {
				swimSprites[n] = new Animation(swimAnim, n);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void animateSwimThrough() {
		for (int n = 0; n < swimCount; n++) {
			swimSprites[n].setFrame(0);
		}
	}

	// Blossom the flower
	// Blossom the flower
	// Blossom the flower
	public static void loadDropScene() {
		loadDropFlower();
		idleDropScene();
	}

	public static void updateDropScene() {
		animateDropFlower();
	}

	// Blossom the flower
	// Blossom the flower
	// Blossom the flower
	public static void releaseDropFlower() {
		if (flowerAnim != null) {
			flowerAnim.release();
		}
		flowerAnim = null;
		flowerSprites = null;
	}

	public static void loadDropFlower() {
		try {
			flowerAnim = new SpriteSheet("DropFlower.ani"); //$NON-NLS-1$
			flowerCount = flowerAnim.getPieceCount();
			flowerSprites = new Animation[flowerCount];
			for (int n = 0; n < flowerCount; n++) {
				flowerSprites[n] = new Animation(flowerAnim, n);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void idleDropScene() {

	}

	public static void animateDropFlower() {
		for (int n = 0; n < flowerCount; n++) {
			flowerSprites[n].setFrame(0);
		}
	}

	// for common use
	public static void createBuffer() {
		// Created once, sized from GameView.screenWidth and screenHeight, so GameView.init must
		// have set them first.
		if (buffer == null) {
			buffer = Image.createImage(GameView.screenWidth,
					GameView.screenHeight);
		}
		if (bufferGraphics == null) {
			bufferGraphics = buffer.getGraphics();
		}
	}

	public static void paintBuffer(Graphics g) {
		// The full clip is restored first so that a clip left by earlier drawing cannot cut the
		// copy.
		GameUtils.setFullClip(g);
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
