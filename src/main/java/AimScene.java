/*
 * Runs two timed mini-games in one scene object, picked by the id passed to start. In layout A the
 * keys steer a 40×35 box over a black screen that shows only a 60×60 window at its centre, while
 * an arrow at the centre points toward the box. In layout B a sprite wanders on its own, the keys
 * move a small point, and one fire press tests whether the point is on the sprite. update turns
 * the key state into movement or a direction, handleInput advances the countdown, movement and hit
 * tests, and paint draws whatever the current state needs. Positions are kept as ×64 fixed point
 * beside whole pixels: moves change the fixed value and shift it right by six, while clamps and
 * setups set the pixel and shift it left.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A Scene with two layouts sharing one countdown timer. Layout A (sceneId 2) uses states 1, 4 and 5;
 * layout B (sceneId 12) uses 7, 9 and 10. Positions are kept in ×64 fixed point, with the pixel value
 * stored alongside.
 */
public final class AimScene implements Scene {

	/**
	 * Milliseconds left, as last computed by updateRemaining; clamped at 0 while counting down,
	 * and -1000 when setDuration(-1) marked the timer as untimed.
	 */
	public   long remainingMillis = 0;
	public long startMillis = 0;
	/**
	 * Set by setDuration to seconds × 1000; any value of -1000 or less makes updateRemaining leave
	 * remainingMillis untouched.
	 */
	public  long durationMillis = 10;
	public boolean running = false;
	public boolean paused = false;
	/**
	 * Wall-clock time of the last pause, used by resume to push startMillis forward by the length
	 * of the pause.
	 */
	public long pausedAtMillis = 0;
	/**
	 * Written only by setPosition, which every shown call gives (-1, -1), and read back by
	 * getPosition.
	 */
	public int posX = 0;
	public int posY = 0; 

	/**
	 * setState pauses on entering states 4, 5, 9 and 10, so this turns true as soon as either
	 * layout ends, or after an outside call to pause, and false again after resume.
	 */
	public final boolean isFinished() {
		return paused;
	}

	/**
	 * Example: duration 15000, started at 1000, now 4500 gives 15000 - 3500 = 11500; at 16500 or
	 * later the difference is negative and is clamped to 0. Before the first start it shows the
	 * full duration, and while paused it keeps the last value.
	 */
	private void updateRemaining() {
		if (durationMillis <= -1000)
			return;
		if (!running) {
			remainingMillis = durationMillis;
			return;
		}
		if (paused)
			return;
		long elapsed = System.currentTimeMillis() - startMillis;
		remainingMillis = durationMillis - elapsed;
		if (remainingMillis < 0)
			remainingMillis = 0;
	}

	/**
	 * Resets first, so the new duration is never measured against an old start time. The product
	 * is computed in int before widening; seconds = -1 gives -1000, and remainingMillis is set to
	 * match so isExpired stays false.
	 */
	private void setDuration(int seconds) {
		resetTimer();
		durationMillis = seconds * 1000;
		if (durationMillis == -1000)
			remainingMillis = -1000;
	}

	/**
	 * Called on every play tick, but startMillis is recorded only on the first call while running
	 * is false. Clearing paused here does not shift startMillis as resume does, so time spent
	 * paused counts against the duration.
	 */
	private void startTimer() {
		if (!running) {
			startMillis = System.currentTimeMillis();
			running = true;
			updateRemaining();
		}
		if (paused) {
			paused = false;
		}
	}

	/**
	 * Leaves startMillis and durationMillis alone; remainingMillis becomes 0, which isExpired
	 * would report as expired until startTimer recomputes it.
	 */
	private void resetTimer() {
		paused = false;
		running = false;
		remainingMillis = 0;
	}

	/**
	 * A second pause while already paused keeps the first pause time, so resume measures the whole
	 * gap.
	 */
	public final void pause() {
		if (!paused) {
			paused = true;
			pausedAtMillis = System.currentTimeMillis();
		}
	}

	/**
	 * Example: paused at 5000 and resumed at 7000 moves startMillis forward by 2000, so the
	 * elapsed time left after resuming excludes the pause.
	 */
	public final void resume() {
		if (paused) {
			paused = false;
			startMillis += System.currentTimeMillis() - pausedAtMillis;
		}
	}

	/**
	 * Returns remainingMillis as last computed by updateRemaining, with no new clock read.
	 */
	public final long getElapsed() {
		return (remainingMillis);
	}

	/**
	 * True only for values in (-1000, 0], so the -1000 untimed marker never expires.
	 */
	private boolean isExpired() {
		return (remainingMillis <= 0) && (remainingMillis > -1000);
	}

	/**
	 * Builds a new array on each call, so changing the result never writes back to posX or posY.
	 */
	public final int[] getPosition() {
		int[] pos = { posX, posY };
		return pos;
	}

	private void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
	/**
	 * All setup happens in start, which reads canvas and view, so both must be usable when the
	 * scene is constructed.
	 */
	public AimScene(int sceneId, int level) {
		start(sceneId, level);
	}
	/**
	 * Stage index passed to start; configureLevelA and configureLevelB have cases only for 0 to 3.
	 */
	private int level = 0;
	/**
	 * -1 means no key; 0 to 7 are the eight moves handled by moveByDirection, 0 lowering pointY
	 * and the numbers going clockwise.
	 */
	private int direction;
 private int playerX, playerY;
    private int playerXFixed, playerYFixed; // 固定小数点（×64）の位置
    private int maxSpeedX, speedX;          // 基準速度と固定小数点の移動量
    private int maxSpeedY, speedY;          // 基準速度と固定小数点の移動量
    private int targetX, targetY;           // 標的位置
    private int rawSpeedX, diagSpeedX;          // スクロール速度と固定小数点の移動量
    private int rawSpeedY, diagSpeedY;          // スクロール速度と固定小数点の移動量
    private int pointX, pointY;             // キー操作で動く点
    private int pointXFixed, pointYFixed;             // 固定小数点（×64）の位置
    private int rangeX, rangeY;             // ポイント移動量の基準値
    private int stepX, stepY;               // ポイント移動量（通常）
    private int diagStepX, wanderDiagX;            // 斜め移動量
    private int margin;                     // 当たり余白
    private int mode;                       // 自動移動の方向
    private int turnTimer;                  // 次の進路までの時間
    private boolean ready;                  // 発射準備フラグ
    private boolean charged;                // 発射フラグ
    private boolean touching;               // 標的接触フラグ
    private int aimDir;                     // 視線方向
    /**
     * Slope thresholds for computeAimDirection, two for each quadrant in quadrant order, compared
     * with dy × 256 / dx.
     */
    private final int[] dirAngles = new int[]{106, 618, -618, -106, 106, 618, -618, -106}; // 方向判定用の傾き閾値（×256）
    private boolean flip;                   // スプライト切替
    private int animFrame;                  // アニメーションフレーム

    // ===============================
    // 状態
    // ===============================
    private int scrollX, scrollY;           // 背景スクロール量
    /**
     * Scroll offsets in ×64 fixed point; update in state 1 changes them by the same amounts as the
     * player, and drawTiles uses the pixel values modulo the tile size.
     */
    private int scrollXFixed, scrollYFixed; // 固定小数点（×64）の背景スクロール量
    /**
     * Counts handleInput ticks in state 5; drawBurst reveals one more burst sprite every three
     * ticks and sets it back to 0 when the last sprite finishes.
     */
    private int burstTimer;                 // 演出用カウンタ
    // ===============================
    // 定数
    // ===============================
    private final int[][] burstOffsets = {
        {17, -10}, {25, -20}, {17, -30},
        {9, -40}, {17, -50}, {25, -60}
    };

    // ===============================
    // 状態
    // ===============================
    private int [][] trail;
    /**
     * Offset from the screen centre at which drawAim draws the arrow; 50 px on the axes and 35 px
     * on the diagonals.
     */
    private int [] aimOffset;      // 視線表示オフセット

    private int tickCount = 0;
    private int state;

    // ===============================
    // 汎用処理
    // ===============================
    public static int centerX, centerY;
    /**
     * Height of the bottom strip that the play area stops above; both layouts set it to 10.
     */
    public int height;

    private void setHeight(int newHeight) {
        height = newHeight;
        updateCenter();
    }

    /**
     * centerX and centerY are static, so every instance writes the same pair. The play area runs
     * from y = 30 down to canvas.height - height; for a 240×320 canvas with height 10, centerY =
     * (320 - 10 - 30) / 2 + 30 = 170.
     */
    private void updateCenter() {
        centerX = canvas.width / 2;
        centerY = (canvas.height - height - 30) / 2 + 30;
    }

    public final int getScore() {
        return height;
    }

    /**
     * sceneId 2 sets up layout A and state 1; sceneId 12 sets up layout B and state 7. Any other id
     * leaves state at 0, which no case in update, handleInput or paint handles.
     */
    public final void start(int sceneId, int stage) {
        // level must be stored before the layout setup runs, because configureLevelA and
        // configureLevelB switch on it.
        level = stage;
        switch (sceneId) {
            case 2:
                startLayoutA();
                setState(1);
                break;
            case 12:
                startLayoutB();
                setState(7);
                break;
            default:
                break;
        }
    }

    public final int getProgress() {
        return level;
    }

    // ===============================
    // ライフサイクル
    // ===============================
    public final void setState(int v) {
        // The side effects run before state changes: states 4 and 9 call view.startRetry, states 5
        // and 10 call view.start with height and level, and all four pause the timer. States 1 and
        // 7 only store the value.
        switch (v) {
            case 4:
                view.startRetry();
                pause();
                break;
            case 5:
                tickCount = 0;
                burstTimer = 0;
                pause();
                view.start(height, level);
                break;
            case 9:
                view.startRetry();
                pause();
                break;
            case 10:
                view.start(height, level);
                tickCount = 0;
                flip = true;
                pause();
                break;
            default:
                break;
        }
        state = v;
    }

    /**
     * Reads canvas.getKeyState and, for states 1 and 7, turns it into a movement or a direction;
     * the other states do nothing here.
     */
    public final void update() {
        switch (state) {
            case 1:
                // && binds tighter than ||, so each test is (both bits set) or (the key state
                // equals the exact value). The two-bit cases come first, so a diagonal wins over
                // either single direction.
                if ((canvas.getKeyState() & 0x0004) != 0 && (canvas.getKeyState() & 0x0001) != 0 || canvas.getKeyState() == 0x4000) {
                    // The player and the scroll move by the same amount. With diagSpeedX = 256, a
                    // diagonal step is 256 × 45 >> 6 = 180, about 2.8 px on each axis, against 256
                    // = 4 px for a straight step.
                    playerXFixed += diagSpeedX * 45 >> 6;
                    playerX = playerXFixed >> 6;
                    playerYFixed += diagSpeedY * 45 >> 6;
                    playerY = playerYFixed >> 6;
                    scrollXFixed += diagSpeedX * 45 >> 6;
                    scrollX = scrollXFixed >> 6;
                    scrollYFixed += diagSpeedY * 45 >> 6;
                    scrollY = scrollYFixed >> 6;
                } else if ((canvas.getKeyState() & 0x0004) != 0 && (canvas.getKeyState() & 0x0002) != 0 || canvas.getKeyState() == -2048) {
                    playerXFixed += diagSpeedX * 45 >> 6;
                    playerX = playerXFixed >> 6;
                    playerYFixed -= diagSpeedY * 45 >> 6;
                    playerY = playerYFixed >> 6;
                    scrollXFixed += diagSpeedX * 45 >> 6;
                    scrollX = scrollXFixed >> 6;
                    scrollYFixed -= diagSpeedY * 45 >> 6;
                    scrollY = scrollYFixed >> 6;
                } else if ((canvas.getKeyState() & 0x0008) != 0 && (canvas.getKeyState() & 0x0001) != 0 || canvas.getKeyState() == -32768) {
                    playerXFixed -= diagSpeedX * 45 >> 6;
                    playerX = playerXFixed >> 6;
                    playerYFixed += diagSpeedY * 45 >> 6;
                    playerY = playerYFixed >> 6;
                    scrollXFixed -= diagSpeedX * 45 >> 6;
                    scrollX = scrollXFixed >> 6;
                    scrollYFixed += diagSpeedY * 45 >> 6;
                    scrollY = scrollYFixed >> 6;
                } else if ((canvas.getKeyState() & 0x0008) != 0 && (canvas.getKeyState() & 0x0002) != 0 || canvas.getKeyState() == -256) {
                    playerXFixed -= diagSpeedX * 45 >> 6;
                    playerX = playerXFixed >> 6;
                    playerYFixed -= diagSpeedY * 45 >> 6;
                    playerY = playerYFixed >> 6;
                    scrollXFixed -= diagSpeedX * 45 >> 6;
                    scrollX = scrollXFixed >> 6;
                    scrollYFixed -= diagSpeedY * 45 >> 6;
                    scrollY = scrollYFixed >> 6;
                } else if ((canvas.getKeyState() & 0x0004) != 0 || canvas.getKeyState() == -16384) {
                    playerXFixed += diagSpeedX;
                    playerX = playerXFixed >> 6;
                    scrollXFixed += diagSpeedX;
                    scrollX = scrollXFixed >> 6;
                } else if ((canvas.getKeyState() & 0x0008) != 0 || canvas.getKeyState() == -8192) {
                    playerXFixed -= diagSpeedX;
                    playerX = playerXFixed >> 6;
                    scrollXFixed -= diagSpeedX;
                    scrollX = scrollXFixed >> 6;
                } else if ((canvas.getKeyState() & 0x0001) != 0 || canvas.getKeyState() == 0x8000) {
                    playerYFixed += diagSpeedY;
                    playerY = playerYFixed >> 6;
                    scrollYFixed += diagSpeedY;
                    scrollY = scrollYFixed >> 6;
                } else if ((canvas.getKeyState() & 0x0002) != 0 || canvas.getKeyState() == -1024) {
                    playerYFixed -= diagSpeedY;
                    playerY = playerYFixed >> 6;
                    scrollYFixed -= diagSpeedY;
                    scrollY = scrollYFixed >> 6;
                }
                break;
            case 4:
                break;
            case 5:
                break;
            case 7:
                // Only the direction is chosen here; moveByDirection applies it in handleInput.
                // Bit 0x0004 alone gives 6, which moves the point left, and 0x0001 alone gives 0,
                // which moves it up.
                if ((canvas.getKeyState() & 0x0004) != 0 && (canvas.getKeyState() & 0x0001) != 0 || canvas.getKeyState() == 0x4000) {
                    direction = 7;
                } else if ((canvas.getKeyState() & 0x0004) != 0 && (canvas.getKeyState() & 0x0002) != 0 || canvas.getKeyState() == -2048) {
                    direction = 5;
                } else if ((canvas.getKeyState() & 0x0008) != 0 && (canvas.getKeyState() & 0x0001) != 0 || canvas.getKeyState() == -32768) {
                    direction = 1;
                } else if ((canvas.getKeyState() & 0x0008) != 0 && (canvas.getKeyState() & 0x0002) != 0 || canvas.getKeyState() == -256) {
                    direction = 3;
                } else if ((canvas.getKeyState() & 0x0004) != 0 || canvas.getKeyState() == -16384) {
                    direction = 6;
                } else if ((canvas.getKeyState() & 0x0008) != 0 || canvas.getKeyState() == -8192) {
                    direction = 2;
                } else if ((canvas.getKeyState() & 0x0001) != 0 || canvas.getKeyState() == 0x8000) {
                    direction = 0;
                } else if ((canvas.getKeyState() & 0x0002) != 0 || canvas.getKeyState() == -1024) {
                    direction = 4;
                } else {
                    direction = -1;
                }
                // ready is set true only in setupLayoutB and cleared here, so each layout B round
                // allows one shot. charged stays true until the next update that takes the else
                // branch, and checkPointHit reads it in between.
                if (ready && (canvas.getKeyState() == 0x0100 || canvas.getKeyState() == -4096)) {
                    ready = false;
                    charged = true;
                    canvas.clearKeys();
                } else {
                    charged = false;
                }
                break;
        }
    }

    public final void handleInput() {
        switch (state) {
            case 1:
                // startTimer must run before isExpired: after setDuration the timer holds
                // remainingMillis = 0, which would count as expired on the first tick.
                startTimer();
                if (isExpired()) {
                    // The hit test below still runs on this tick, so a hit on the same tick moves
                    // the state on to 5 after 4.
                    setState(4);
                }
                // setAimOffset recomputes aimDir, and chaseTarget moves the player along that new
                // aimDir.
                setAimOffset();
                chaseTarget();
                checkTargetHit();
                break;
            case 4:
                view.addCombo();
                break;
            case 5:
                view.addScore();
                burstTimer++;
                break;
            case 7:
                startTimer();
                if (isExpired()) {
                    setState(9);
                }
                updateWalker();
                checkPointHit();
                // animFrame cycles 0 to 7; drawPlayerSprite divides it by 2 to get frames 0 to 3.
                animFrame++;
                if (animFrame >= 8) {
                    animFrame = 0;
                }
                break;
            case 9:
                // The sprite keeps wandering after a miss or timeout, but moveByDirection returns
                // early in state 9, so the point stays where it was.
                updateWalker();
                animFrame++;
                if (animFrame >= 8) {
                    animFrame = 0;
                }
                view.addCombo();
                break;
            case 10:
                updateWalker();
                animFrame++;
                if (animFrame >= 8) {
                    animFrame = 0;
                    // In state 10 the sprite set switches every eight ticks, alternating between
                    // hitThemSprites[0] and [1].
                    flip = !flip;
                }
                tickCount++;
                view.addScore();
                break;
        }
        // Runs in every state; states 4, 5, 9 and 10 have paused the timer, so the value shown
        // there stays frozen.
        updateRemaining();
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 1:
                // Draw order matters: drawBorders blacks out everything outside the target window,
                // so tiles and player show only inside it, and the arrow is drawn on top
                // afterwards.
                drawTiles(g);
                drawPlayer(g);
                drawBorders(g);
				drawAim(g);
                break;
            case 4:
                drawTiles(g);
                drawPlayer(g);
                drawBorders(g);
				drawAim(g);
                view.renderRetry(g, centerY);
                break;
            case 5:
                drawTiles(g);
                // No borders in state 5, so drawTiles and drawPlayer show the whole field, with
                // the burst drawn beneath the player.
                drawBurst(g);
                drawPlayer(g);
                view.render(g, centerX, centerY);
                break;
            case 7:
                // Layout B draws on top of the background that onEvent(12) left in the back
                // buffer; nothing here clears it.
                drawPlayerSprite(g);
                drawEnd(g);
                break;
            case 9:
                drawPlayerSprite(g);
                drawEnd(g);
                view.renderRetry(g, centerY);
                break;
            case 10:
                drawPlayerSprite(g);
                drawEnd(g);
                view.render(g, centerX, centerY);
                break;
        }
    }

    private void clearDirection() {
        direction = -1;
    }

    /**
     * Draws again until the value differs from the previous mode, so each call forces a change of
     * course. On a new instance mode starts at 0.
     */
    private void pickMode() {
        int prev = mode;
        while (mode == prev) {
            mode = view.nextRandom(8);
        }
    }

    private void startLayoutA() {
        setupLayoutA();
    }

    private void startLayoutB() {
        setupLayoutB();
    }

    /**
     * Order matters: setHeight fixes centerX and centerY before the target is centred on them,
     * configureLevelA sets maxSpeedX and maxSpeedY before the speeds are derived, and
     * pickSpawnPosition reads targetX.
     */
    private void setupLayoutA() {
        setHeight(10);
        configureLevelA();
        // Puts the 60×60 target window centred on (centerX, centerY).
        targetX = centerX - 30;
        targetY = centerY - 30;
        pickSpawnPosition();
        playerXFixed = playerX << 6;
        playerYFixed = playerY << 6;
        // Level 0: (30 << 6) / 20 = 96 fixed units, 1.5 px per tick; level 3 gives 192, 3 px per
        // tick.
        speedX = (maxSpeedX << 6) / 20;
        speedY = (maxSpeedY << 6) / 20;
        rawSpeedX = 80;
        rawSpeedY = 80;
        // (80 << 6) / 20 = 256, so keyboard moves in state 1 are 4 px per tick on every level.
        diagSpeedX = (rawSpeedX << 6) / 20;
        diagSpeedY = (rawSpeedY << 6) / 20;
        tickCount = 0;
        trail = new int[10][2];
        for (int i = 0; i < 10; i++) {
            trail[i][0] = 0;
            trail[i][1] = 0;
        }
        scrollX = 0;
        scrollY = 0;
        scrollXFixed = scrollX << 6;
        scrollYFixed = scrollY << 6;
        aimOffset = new int[2];
        // Twice the screen size puts the arrow far off screen until setAimOffset first replaces
        // the offset.
        aimOffset[0] = canvas.width * 2;
        aimOffset[1] = canvas.height * 2;
    }

    /**
     * Order matters as in layout A: configureLevelB fills maxSpeedX, maxSpeedY, rangeX and rangeY
     * before the steps are derived from them.
     */
    private void setupLayoutB() {
        setHeight(10);
        configureLevelB();
        // Centres the point, treated as 21×12 by clampPoint, in the play area below y = 30.
        pointX = (canvas.width - 21) / 2;
        pointY = (canvas.height - height - 30 - 12) / 2 + 30;
        pointXFixed = pointX << 6;
        pointYFixed = pointY << 6;
        // Starts the sprite, treated as 24×30 by bounceAtEdges, 80 px left of the horizontal
        // centre.
        playerX = (canvas.width - 24) / 2 - 80;
        playerY = (canvas.height - height - 30 - 30) / 2 + 30;
        playerXFixed = playerX << 6;
        playerYFixed = playerY << 6;
        speedX = (maxSpeedX << 6) / 20;
        speedY = (maxSpeedY << 6) / 20;
        // Level 0: speedX = (40 << 6) / 20 = 128 (2 px), so the diagonal step is 128 × 45 >> 6 =
        // 90, about 1.4 px on each axis.
        wanderDiagX = speedX * 45 >> 6;
        // rangeX 120 gives 384 (6 px per tick) and a diagonal step of 384 × 45 >> 6 = 270, about
        // 4.2 px; the diagonal step is also used for the Y part of diagonal moves.
        stepX = (rangeX << 6) / 20;
        stepY = (rangeY << 6) / 20;
        diagStepX = stepX * 45 >> 6;
        tickCount = 0;
        animFrame = 0;
        ready = true;
        charged = false;
        flip = false;
        touching = false;
        // Picks a first wandering mode and its countdown before play starts.
        pickMode();
        resetCooldown();
        trail = new int[10][2];
        for (int i = 0; i < 10; i++) {
            trail[i][0] = 0;
            trail[i][1] = 0;
        }
        clearDirection();
    }

    /**
     * If the 40 px box, widened by 20 px, would share columns with the window, the box goes to the
     * top row or below the window. Example on 240×320 with height 10: targetX 90 and targetY 140;
     * the lower choice is 30 + 140 + 30 + 20 = 220, 20 px under the window's bottom at 200.
     */
    private void pickSpawnPosition() {
        playerX = view.nextRandom(canvas.width - 40);
        if (playerX + 40 + 20 >= targetX && playerX <= targetX + 60 + 20) {
            if (view.nextRandom(2) == 0) {
                playerY = 30;
            } else {
                playerY = 30 + (canvas.height - 30 - height) / 2 + 30 + 20;
            }
        } else {
            playerY = view.nextRandom(canvas.height - 30 - height) + 30;
        }
    }

    /**
     * Keeps the point inside x 0 to canvas.width - 21 and y 55 to canvas.height - height - 12.
     * Each clamp also rewrites the fixed value, dropping its fraction, so the next move starts
     * from the clamped spot.
     */
    private void clampPoint() {
        if (pointX < 0) {
            pointX = 0;
            pointXFixed = pointX << 6;
        }
        if (pointX > canvas.width - 21) {
            pointX = canvas.width - 21;
            pointXFixed = pointX << 6;
        }
        if (pointY < 55) {
            pointY = 55;
            pointYFixed = pointY << 6;
        }
        if (pointY > canvas.height - height - 12) {
            pointY = canvas.height - height - 12;
            pointYFixed = pointY << 6;
        }
    }

    private void moveByDirection() {
        // After a miss or timeout the point stops moving, although updateWalker keeps calling this
        // method.
        if (state == 9) {
            return;
        }
        switch (direction) {
            case -1:
                break;
            case 0:
                pointYFixed -= stepY;
                pointY = pointYFixed >> 6;
                break;
            case 1:
                pointXFixed += diagStepX;
                pointX = pointXFixed >> 6;
                pointYFixed -= diagStepX;
                pointY = pointYFixed >> 6;
                break;
            case 2:
                pointXFixed += stepX;
                pointX = pointXFixed >> 6;
                break;
            case 3:
                pointXFixed += diagStepX;
                pointX = pointXFixed >> 6;
                pointYFixed += diagStepX;
                pointY = pointYFixed >> 6;
                break;
            case 4:
                pointYFixed += stepY;
                pointY = pointYFixed >> 6;
                break;
            case 5:
                pointXFixed -= diagStepX;
                pointX = pointXFixed >> 6;
                pointYFixed += diagStepX;
                pointY = pointYFixed >> 6;
                break;
            case 6:
                pointXFixed -= stepX;
                pointX = pointXFixed >> 6;
                break;
            case 7:
                pointXFixed -= diagStepX;
                pointX = pointXFixed >> 6;
                pointYFixed -= diagStepX;
                pointY = pointYFixed >> 6;
                break;
        }
    }

    /**
     * The sprite moves first, then is pushed back inside and given a new mode at an edge, then the
     * countdown may pick a new mode. Only then does the point move and get clamped.
     */
    private void updateWalker() {
        movePlayer();
        bounceAtEdges();
        tickCooldown();
        moveByDirection();
        clampPoint();
    }

    /**
     * Only one edge is handled per tick because of the else-if chain, so in a corner the Y edge is
     * dealt with on a later tick. The new mode always heads away from that edge: left gives 1 or
     * 2, right gives 5 or 6, top gives 3 or 4, bottom gives 7, 0 or 1.
     */
    private void bounceAtEdges() {
        if (playerX < 0) {
            playerX = 0;
            playerXFixed = playerX << 6;
            mode = view.nextRandom(2) + 1;
        } else if (playerX > canvas.width - 24) {
            playerX = canvas.width - 24;
            playerXFixed = playerX << 6;
            mode = view.nextRandom(2) + 5;
        } else if (playerY < 55) {
            playerY = 55;
            playerYFixed = playerY << 6;
            mode = view.nextRandom(2) + 3;
        } else if (playerY > canvas.height - height - 30) {
            playerY = canvas.height - height - 30;
            playerYFixed = playerY << 6;
            switch (view.nextRandom(3)) {
                case 0:
                    mode = 7;
                    break;
                case 1:
                    mode = 0;
                    break;
                default:
                    mode = 1;
                    break;
            }
        } else {
            return;
        }
        // Restarting the countdown keeps the bounce direction in force; tickCooldown later in
        // updateWalker then only decrements.
        resetCooldown();
    }

    /**
     * Counts down once per walker tick and, at zero or below, picks a new mode and restarts the
     * countdown.
     */
    private void tickCooldown() {
        if (turnTimer <= 0) {
            pickMode();
            resetCooldown();
        } else {
            turnTimer--;
        }
    }

    private void resetCooldown() {
        // view.nextRandom(10) + 10 ticks before the next change of course.
        turnTimer = view.nextRandom(10) + 10;
    }

    /**
     * Modes use the same numbering as direction: 0 up, then clockwise. Diagonals apply wanderDiagX
     * to both axes, and an unknown mode leaves the sprite still.
     */
    private void movePlayer() {
        switch (mode) {
            case 0:
                playerYFixed -= speedY;
                playerY = playerYFixed >> 6;
                break;
            case 1:
                playerXFixed += wanderDiagX;
                playerX = playerXFixed >> 6;
                playerYFixed -= wanderDiagX;
                playerY = playerYFixed >> 6;
                break;
            case 2:
                playerXFixed += speedX;
                playerX = playerXFixed >> 6;
                break;
            case 3:
                playerXFixed += wanderDiagX;
                playerX = playerXFixed >> 6;
                playerYFixed += wanderDiagX;
                playerY = playerYFixed >> 6;
                break;
            case 4:
                playerYFixed += speedY;
                playerY = playerYFixed >> 6;
                break;
            case 5:
                playerXFixed -= wanderDiagX;
                playerX = playerXFixed >> 6;
                playerYFixed += wanderDiagX;
                playerY = playerYFixed >> 6;
                break;
            case 6:
                playerXFixed -= speedX;
                playerX = playerXFixed >> 6;
                break;
            case 7:
                playerXFixed -= wanderDiagX;
                playerX = playerXFixed >> 6;
                playerYFixed -= wanderDiagX;
                playerY = playerYFixed >> 6;
                break;
        }
    }

    private void checkPointHit() {
        if (charged) {
            // Both branches test the same pair: a 20×25 box at the sprite's top-left and a 4×4 box
            // at the point's top-left. Only a charged shot changes state, to 10 on a hit or 9 on a
            // miss; otherwise the result only sets touching for drawPlayerSprite.
            if (view.isInside(playerX + 0, playerY + 0, 20, 25, pointX + 0, pointY + 0, 4, 4)) {
                setState(10);
            } else {
                setState(9);
            }
        } else {
            if (view.isInside(playerX + 0, playerY + 0, 20, 25, pointX + 0, pointY + 0, 4, 4)) {
                touching = true;
            } else {
                touching = false;
            }
        }
    }

    private void checkTargetHit() {
        // Passes the 60×60 window first and the 40×35 player box second; when view.isInside
        // reports true, layout A ends in state 5.
        if (view.isInside(targetX + 0, targetY + 0, 60, 60, playerX, playerY, 40, 35)) {
            setState(5);
        }
    }

/**
 * These local targetX and targetY hold the centre of the player box and leave the fields alone. dy
 * is flipped so that up is positive; when the player centre is exactly at the screen centre,
 * aimDir keeps its old value.
 */
private void computeAimDirection() {
    int targetX = playerX + 20;
    int targetY = playerY + 17;
    int dx = targetX - centerX;
    int dy = centerY - targetY;
    if (dx == 0 && dy == 0) {
        return;
    }
    // Straight horizontal or vertical vectors are handled here, which also guarantees dx is not
    // zero when the slope is divided.
    if (dy == 0) {
        if (dx > 0) {
            aimDir = 0;
        }else {
        aimDir = 4;
        } 
        return;
    }
    if (dx == 0) {
        if (dy > 0) {
            aimDir = 2;
        }else {
        aimDir = 6;
        } 
        return;
    }

    int quadrant;
    if (dx > 0) {
        if (dy > 0) {
            quadrant = 0;
        } else {
            quadrant = 3;
        }
    } else {
        if (dy > 0) {
            quadrant = 1;
        } else {
            quadrant = 2;
        }
    }

    // dy × 256 / dx, compared with the thresholds of its quadrant. Example: dx = 100, dy = 50
    // gives 128, between 106 and 618 in quadrant 0, so aimDir = 1 (up-right); dx = 100, dy = 20
    // gives 51 and aimDir = 0.
    int slope = (dy << 8) / dx;
    switch (quadrant) {
        case 0:
            if (slope <= dirAngles[0]) {
                aimDir = 0;
            } else if (slope >= dirAngles[1]) {
                aimDir = 2;
            } else {
                aimDir = 1;
            }
            return;
        case 1:
            // In quadrant 1 the slope is negative: -618 or less is steep (up), -106 or more is
            // shallow (left).
            if (slope <= dirAngles[2]) {
                aimDir = 2;
            } else if (slope >= dirAngles[3]) {
                aimDir = 4;
            } else {
                aimDir = 3;
            }
            return;
        case 2:
            if (slope <= dirAngles[4]) {
                aimDir = 4;
            } else if (slope >= dirAngles[5]) {
                aimDir = 6;
            } else {
                aimDir = 5;
            }
            return;
        case 3:
            if (slope <= dirAngles[6]) {
                aimDir = 6;
            } else if (slope >= dirAngles[7]) {
                aimDir = 0;
            } else {
                aimDir = 7;
            }
            break;
    }
}

/**
 * Refreshes aimDir, then turns it into the arrow offset; the 35 px diagonals keep roughly the 50
 * px distance of the axis cases.
 */
private void setAimOffset() {
    computeAimDirection();
    switch (aimDir) {
        case 0:
            aimOffset[0] = 50;
            aimOffset[1] = 0;
            break;
        case 1:
            aimOffset[0] = 35;
            aimOffset[1] = -35;
            break;
        case 2:
            aimOffset[0] = 0;
            aimOffset[1] = -50;
            break;
        case 3:
            aimOffset[0] = -35;
            aimOffset[1] = -35;
            break;
        case 4:
            aimOffset[0] = -50;
            aimOffset[1] = 0;
            break;
        case 5:
            aimOffset[0] = -35;
            aimOffset[1] = 35;
            break;
        case 6:
            aimOffset[0] = 0;
            aimOffset[1] = 50;
            break;
        case 7:
            aimOffset[0] = 35;
            aimOffset[1] = 35;
            break;
    }
}


    private void chaseTarget() {
        // Only when the player box, grown by margin on every side, overlaps the window does it
        // move, along aimDir and so away from the screen centre. Level 0 uses a 120×115 box.
        // Diagonals scale the step by 181/256, so a speed of 96 becomes 67 on each axis.
        if (view.overlaps(targetX, targetY,60, 60, playerX - margin, playerY - margin,40 + 2 * margin, 35 + 2 * margin)) {
            switch (aimDir) {
                case 0:
                    playerXFixed += speedX;
                    break;
                case 1:
                    playerXFixed += (speedX * 181) >> 8;
                    playerYFixed -= (speedY * 181) >> 8;
                    break;
                case 2:
                    playerYFixed -= speedY;
                    break;
                case 3:
                    playerXFixed -= (speedX * 181) >> 8;
                    playerYFixed -= (speedY * 181) >> 8;
                    break;
                case 4:
                    playerXFixed -= speedX;
                    break;
                case 5:
                    playerXFixed -= (speedX * 181) >> 8;
                    playerYFixed += (speedY * 181) >> 8;
                    break;
                case 6:
                    playerYFixed += speedY;
                    break;
                case 7:
                    playerXFixed += (speedX * 181) >> 8;
                    playerYFixed += (speedY * 181) >> 8;
                    break;
            }
            // The pixel values are refreshed even for an aimDir with no case, keeping them equal
            // to the fixed values shifted right by six.
            playerX = playerXFixed >> 6;
            playerY = playerYFixed >> 6;
        }
    }

    // ===============================
    // 描画
    // ===============================

    private void drawEnd(Graphics g) {
        // Draws the point as two stacked sprites, and each paint advances the frame of
        // view.sprites[1].
        assets.hitThemSprites[4].draw(g, pointX + 0, pointY + 0);
        view.sprites[1].draw(g, pointX + 0, pointY + 0);
        view.sprites[1].nextFrame();
    }

    /**
     * Picks the sprite set by flip, shows frame animFrame / 2 (0 to 3), and adds a marker 18 px up
     * and left while the point touches the sprite, except in state 10.
     */
    private void drawPlayerSprite(Graphics g) {
        SpriteAnimation currentAnimation;
        if (flip) {
            currentAnimation = assets.hitThemSprites[1];
        } else {
            currentAnimation = assets.hitThemSprites[0];
        }
        currentAnimation.setFrame(animFrame / 2);
        currentAnimation.draw(g, playerX, playerY);
        if (touching && state != 10) {
            assets.hitThemSprites[2].draw(g, playerX - 18, playerY - 18);
        }
    }

    /**
     * Tiles 46×15 wide, starting one column left of the screen and running two extra columns and
     * four extra rows, so the offset from scrollX % 46, which is negative for negative scroll,
     * still leaves no gaps. Outside state 5 a tile is drawn only if it overlaps the target window.
     */
    private void drawTiles(Graphics g) {
        view.clipScreen(g);
        for (int xBlocks = 0; xBlocks <= (canvas.width / 46) + 2; xBlocks++) {
            for (int yBlocks = 0; yBlocks <= ((canvas.height - height - 30) / 15) + 4; yBlocks++) {
                int xPos = (xBlocks - 1) * 46 + (scrollX % 46);
                int yPos = yBlocks * 15 + (scrollY % 15);
                if (state == 5) {
                    assets.findThemSprites[5].draw(g, xPos, yPos);
                } else if (view.overlaps(xPos, yPos, 46, 15, targetX, targetY, 60, 60)) {
                    assets.findThemSprites[5].draw(g, xPos, yPos);
                }
            }
        }
    }

    private void drawPlayer(Graphics g) {
        // Visibility uses a 42×56 box, larger than the 40×35 hit box, so the sprite shows as soon
        // as any part could reach the window.
        if (state == 5 || view.overlaps(playerX, playerY, 42, 56, targetX, targetY, 60, 60)) {
            assets.findThemSprites[0].draw(g, playerX, playerY);
            assets.findThemSprites[0].nextFrame();
        }
    }

    /**
     * Four black rectangles cover the play area above, left of, right of and below the window,
     * down to canvas.height - height. drawRGB then blends findThemMask, 60 ints per row with
     * alpha, over the window itself.
     */
    private void drawBorders(Graphics g) {
        view.clipScreen(g);
        g.setColor(0x000000);
        g.fillRect(0, 30, canvas.width, targetY - 30);
        g.fillRect(0, targetY, targetX, 60);
        g.fillRect(targetX + 60, targetY, canvas.width - targetX - 60, 60);
        g.fillRect(0, targetY + 60, canvas.width, canvas.height - height - targetY - 60);
        g.drawRGB(assets.findThemMask, 0, 60, targetX, targetY, 60, 60, true);
    }

    /**
     * Sprite i appears once burstTimer exceeds 3 × i, so the six start on ticks 1, 4, 7, 10, 13
     * and 16. When the last one reaches its final frame, all six rewind and the timer restarts the
     * sequence.
     */
    private void drawBurst(Graphics g) {
        for (int i = 0; i < 6; i++) {
            if (burstTimer > 3 * i) {
                assets.findThemExtraSprites[i].draw(g, playerX + burstOffsets[i][0], playerY + burstOffsets[i][1]);
                assets.findThemExtraSprites[i].nextFrame();
            }
        }
        if (assets.findThemExtraSprites[5].isLastFrame()) {
            for (int i = 0; i < 6; i++) {
                assets.findThemExtraSprites[i].setFrame(0);
                burstTimer = 0;
            }
        }
    }

    /**
     * The arrow is hidden while the player box overlaps the window. Three sprites serve the eight
     * directions: [3] horizontal, [1] vertical and [2] diagonal, with the draw overload taking 1,
     * 2 or 3 used for the other directions.
     */
    private void drawAim(Graphics g) {
        if (!view.overlaps(targetX, targetY,60, 60, playerX, playerY,40, 35)) {
            switch (aimDir) {
                case 0:
                    assets.findThemSprites[3].draw(g, centerX + aimOffset[0], centerY + aimOffset[1]);
                    break;
                case 1:
                    assets.findThemSprites[2].draw(g, centerX + aimOffset[0], centerY + aimOffset[1]);
                    break;
                case 2:
                    assets.findThemSprites[1].draw(g, centerX + aimOffset[0], centerY + aimOffset[1]);
                    break;
                case 3:
                    assets.findThemSprites[2].draw(g, centerX + aimOffset[0], centerY + aimOffset[1], 1);
                    break;
                case 4:
                    assets.findThemSprites[3].draw(g, centerX + aimOffset[0], centerY + aimOffset[1], 1);
                    break;
                case 5:
                    assets.findThemSprites[2].draw(g, centerX + aimOffset[0], centerY + aimOffset[1], 3);
                    break;
                case 6:
                    assets.findThemSprites[1].draw(g, centerX + aimOffset[0], centerY + aimOffset[1], 2);
                    break;
                case 7:
                    assets.findThemSprites[2].draw(g, centerX + aimOffset[0], centerY + aimOffset[1], 2);
                    break;
            }
        }
    }

    /**
     * Prepares the back buffer for a layout: id 2 fills it black, and id 12 tiles
     * hitThemSprites[6] on a 46×15 grid from y = 30 and lays a row of hitThemSprites[3] every 22
     * px along y = 30. The rows depend on height, which start sets.
     */
    public final void onEvent(int sceneId) {
        switch (sceneId) {
            case 2:
                view.clipScreen(assets.backBufferGraphics);
                assets.backBufferGraphics.setColor(0x000000);
                assets.backBufferGraphics.fillRect(0, 0, canvas.width, canvas.height);
                break;
            case 12:
                view.clipScreen(assets.backBufferGraphics);
                for (int xBlocks = 0; xBlocks <= (canvas.width / 46); xBlocks++) {
                    for (int yBlocks = 0; yBlocks <= ((canvas.height - height - 30) / 15); yBlocks++) {
                        assets.hitThemSprites[6].draw(assets.backBufferGraphics, xBlocks * 46, yBlocks * 15 + 30);
                    }
                }
                for (int i = 0; i <= (canvas.width / 22); i++) {
                    assets.hitThemSprites[3].draw(assets.backBufferGraphics, i * 22, 30);
                }
                break;
        }
    }

    // ===============================
    // レベル設定
    // ===============================
    private void configureLevelA() {
        // Each case calls setDuration(15), which also resets the timer. margin grows from 40 to 60
        // and speed from 30 to 60, giving 1.5 to 3 px per tick after setupLayoutA scales it. Any
        // other level matches no case, leaving these fields at their previous values.
        switch (level) {
            case 0:
                margin = 40;
                maxSpeedX = 30;
                maxSpeedY = 30;
                setDuration(15);
                setPosition(-1, -1);
                break;
            case 1:
                margin = 50;
                maxSpeedX = 40;
                maxSpeedY = 40;
                setDuration(15);
                setPosition(-1, -1);
                break;
            case 2:
                margin = 60;
                maxSpeedX = 50;
                maxSpeedY = 50;
                setDuration(15);
                setPosition(-1, -1);
                break;
            case 3:
                margin = 60;
                maxSpeedX = 60;
                maxSpeedY = 60;
                setDuration(15);
                setPosition(-1, -1);
                break;
        }
    }

    /**
     * Ten-second rounds. Sprite speed 40 to 90 becomes 2 to 4.5 px per tick, and range 120 or 150
     * gives a point step of 6 or 7.5 px per tick. As in layout A, a level outside 0 to 3 leaves
     * the fields unchanged.
     */
    private void configureLevelB() {
        switch (level) {
            case 0:
                maxSpeedX = 40;
                maxSpeedY = 40;
                rangeX = 120;
                rangeY = 120;
                setDuration(10);
                setPosition(-1, -1);
                break;
            case 1:
                maxSpeedX = 60;
                maxSpeedY = 60;
                rangeX = 120;
                rangeY = 120;
                setDuration(10);
                setPosition(-1, -1);
                break;
            case 2:
                maxSpeedX = 80;
                maxSpeedY = 80;
                rangeX = 120;
                rangeY = 120;
                setDuration(10);
                setPosition(-1, -1);
                break;
            case 3:
                maxSpeedX = 90;
                maxSpeedY = 90;
                rangeX = 150;
                rangeY = 150;
                setDuration(10);
                setPosition(-1, -1);
                break;
        }
    }

}
