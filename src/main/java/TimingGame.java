import javax.microedition.lcdui.Graphics;

public final class TimingGame implements Scene {

    // sisa waktu timer (-1000 = tanpa batas)
    public long remainingTime = 0;
    // waktu mulai timer
    public long startTime = 0;
    // durasi timer (-1000 = tanpa batas)
    public long duration = 10;
    // status timer aktif
    public boolean running = false;
    // status timer di-pause
    public boolean paused = false;
    // waktu mulai pause
    public long pauseStart = 0;

    // poin
    public int score = 0;
    // variabel global bonus
    public int bonus = 0;
    // tinggi bar bawah
    public int barHeight;
    // posisi tengah sumbu x
    public static int centerX;
    // posisi tengah sumbu y
    public static int centerY;

    private int difficulty = 0;

    private int playerX;
    private int baseY;
    private int playerXScaled;
    private int moveStep;
    private int targetX;
    private int targetY;
    private int blinkCounter;
    private int frameCounter = 0;
    private boolean blink;
    private boolean rising;
    private boolean falling;
    private int shownTime;
    private int passDuration;
    private int pickedDelay;
    private int maxDelay;
    private int minDelay;
    private int risingTimer;
    private int fallingTimer;
    private int phaseTimer;
    private boolean caught;
    private byte variant;
    private int state;

    // cek apakah timer di-pause
    public final boolean isFinished() {
        if (paused) {
            return true;
        } else {
            return false;
        }
    }

    // update timer jangka panjang
    private void updateTimer() {
        // Jika ada timer
        if (duration > -1000) {
            if (running) { // Jika timer di-start/resume
                if (paused) { // Jika timer di-pause
                    return;   // Return posisi saat ini
                }

                // Hitung sisa waktu timer
                remainingTime = duration - (System.currentTimeMillis() - startTime);

                if (remainingTime < 0) { // Jika timer selesai
                    remainingTime = 0;    // Set sisa waktu ke nol
                    return;
                }
            } else { // Jika timer berhenti
                remainingTime = duration; // Set sisa waktu menjadi sebesar durasi yang sudah ditentukan
            }
        }
    }

    // start timer jangka panjang (tdk langsung start)
    // durasi timer dalam detik (-1 = tanpa batas)
    private void setTimer(int dur) {
        // Set posisi awal dan durasinya
        clearTimer();
        duration = (dur * 1000);// setelah dikonversi dalam ms
        if (duration == -1000) {
            remainingTime = -1000;
        }
    }

    // start timer jangka panjang (berhenti jika sudah diset status finished == true)
    private void startTimer() {
        if (!running) {
            startTime = System.currentTimeMillis();
            running = true;
            // segera hitung
            updateTimer();
        }
        if (paused) {
            paused = false;
        }
    }

    // clear timer jangka panjang
    private void clearTimer() {
        paused = false;
        running = false;
        remainingTime = 0;
    }

    // pause timer jangka panjang
    public final void pause() {
        if (!paused) {
            paused = true;
            pauseStart = System.currentTimeMillis();
        }
    }

    // resume timer jangka panjang
    public final void resume() {
        if (paused) {
            paused = false;
            startTime += (System.currentTimeMillis() - pauseStart);
        }
    }

    // return sisa waktu timer (dalam ms)
    public final long getElapsed() {
        return remainingTime;
    }

    // cek timer game
    private boolean isExpired() {
        if (remainingTime > 0 || remainingTime <= -1000) {
            return false;
        } else {
            return true;
        }
    }

    // mengembalikan nilai poin dan bonus dari game
    public final int[] getPosition() {
        int[] pos = {score, bonus};
        return pos;
    }

    // set poin dan bonus
    private void setStats(int p, int b) {
        score = p; // poin
        bonus = b; // bonus
    }

    public TimingGame(int sceneId, int level) {
        start(sceneId, level);
    }

    private void setBarHeight(int h) {
        barHeight = h;
        updateCenter();
    }
    
    // cari posisi tengah sementara secara horizontal dan vertikal berdasarkan lebar dan tinggi layar saat ini
    private void updateCenter() {
        centerX = Renderer.width / 2;
        centerY = ((Renderer.height - barHeight - 30) / 2) + 30;
    }

    public final int getScore() {
        // Returns barHeight.
        return barHeight;
    }

    // get level
    public final int getProgress() {
        return difficulty;
    }

    public final void start(int sceneId, int level) {
        difficulty = level;
        switch (sceneId) {
            // level show (23)
            case 23: {
                startLevel();
                setState(1);
            }
            break;
        }
    }

    public final void setState(int newState) {
        switch (newState) {
            case 1: {
                // The player starts standing still. Because caught is already true, no random pose
                // is picked until the key has been pressed and released.
                caught = true;
            }
            break;
            case 2: {
                frameCounter = 0;
            }
            break;
            case 3: {
                GameView.start(barHeight, difficulty);
                pause();
            }
            break;
            case 4: {
                GameView.startRetry();
                pause();
            }
            break;
            case 5: {
                GameView.startRetry();
                pause();
                frameCounter = 0;
            }
            break;
        }
        state = newState;
    }

    public final void update() {
        switch (state) {
            case 1: {
                // tombol kanan ditahan = player jalan, dilepas = player berhenti
                if (Renderer.getKeyState() != 8 && Renderer.getKeyState() != -8192) {
                    if (!caught) {
                        caught = true;
                        // Every nonzero random result maps to 1, so variant stays within the two
                        // poses drawPlayer handles.
                        variant = (byte) ((GameView.nextRandom(2) == 0) ? 0 : 1);
                    }
                } else if (caught) {
                    caught = false;
                    return;
                }
            }
            break;
        }
    }

    public final void handleInput() {
        switch (state) {
            case 1: {
                // logic timer
                startTimer();//mulai timer
                if (isExpired()) {
                    // The rest of this tick still runs after state 4 is set, so checkReached or
                    // checkTimeout can replace it.
                    setState(4);
                }

                // logic fisic
                // anim target (kedipan)
                updateBlink();
                // logic movement player
                advancePlayer();
                // logic target
                updatePhase();
                // cek if player hit the target
                checkReached();
                // cek if player caught too slow / conditioned
                checkTimeout();
            }
            break;
            case 2: {
                // anim target (kedipan)
                updateBlink();
                frameCounter++;
                // State 2 holds for 10 ticks and then returns to play.
                if (frameCounter >= 10) {
                    frameCounter = 0;
                    setState(1);
                }
            }
            break;
            case 3: {
                GameView.addScore();
            }
            break;
            case 4: {
                GameView.addCombo();
            }
            break;
            case 5: {
                GameView.addCombo();
            }
            break;
        }
        // updateTimer runs last, so isExpired on the next tick reads the remaining time from this
        // tick.
        updateTimer();
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 1: {
                // Menggambar sprite player
                drawPlayer(g);
                // Menggambar sprite target
                drawTarget(g);
            }
            break;
            case 2: {
                // Menggambar sprite player
                drawPlayer(g);
                // Menggambar sprite target
                drawTarget(g);
            }
            break;
            case 3: {
                // Menggambar sprite player
                drawPlayer(g);
                // Menggambar sprite target
                drawTarget(g);
                GameView.render(g, centerX, centerY);
            }
            break;
            case 4: {
                // Menggambar sprite player
                drawPlayer(g);
                // Menggambar sprite target
                drawTarget(g);
                GameView.renderRetry(g, centerY);
            }
            break;
            case 5: {
                // Menggambar sprite player
                drawPlayer(g);
                // Menggambar sprite target
                drawTarget(g);
                GameView.renderRetry(g, centerY);
            }
            break;
        }
    }

    private void startLevel() {
        // reset
        setupLevel();
    }

    private void setupLevel() {
        // set tinggi bar bawah dari tiap level
        setBarHeight(73);
        // set difficulty
        applyDifficulty();
        // set posisi player
        playerX = (centerX - 90);
        // The player and target positions depend on centerX and centerY, so setBarHeight must run
        // first.
        baseY = centerY + 32;
        playerXScaled = playerX << 6;
        // set posisi target awal
        targetX = centerX + 64;
        targetY = centerY - 11;

        // kecepatan jalan player
        moveStep = 32;
        // Mereset phase
        frameCounter = 0;
        // kedipan target
        blinkCounter = 0;
        // durasi target muncul
        risingTimer = 0;
        // durasi target menghilang
        fallingTimer = 0;
        // durasi menunggu sebelum muncul
        phaseTimer = 0;
        // set kedipan target diawal
        blink = false;
        // set status target muncul dan menghilang
        rising = false;
        falling = false;
        // set watcher
        caught = false;
        variant = 0;
        // set waktu tunggu acak
        pickWaitTime();
    }

    private void randomizeDelay() {
        // The falling phase lasts 300 ms plus nextRandom(1700).
        passDuration = GameView.nextRandom(1700) + 300;
    }

    private void checkReached() {
        // The player's right edge (x + 48) must reach 8 px before the target. For example,
        // starting at centerX - 90 against a target at centerX + 64, the player walks 98 px. At
        // 0.5 px per tick that is 196 walking ticks.
        if ((playerX + 26 + 22) >= (targetX - 8)) {
            setState(3);
        }
    }

    private void checkTimeout() {
        // jika target sedang dalam fase falling
        if (falling) {
            // jika player masih bergerak
            if (!caught) {
                setState(5);
            }
        }
    }

    private void pickWaitTime() {
        phaseTimer = 0;
        // The result is minDelay plus nextRandom(maxDelay - minDelay). For example, difficulty 0
        // gives 3000 plus nextRandom(1000).
        pickedDelay = GameView.nextRandom(maxDelay - minDelay) + minDelay;
    }

    private void updatePhase() {
        // logic fisic
        if (rising) {
            if (risingTimer >= shownTime) {
                risingTimer = 0;
                rising = false;
                falling = true;
                // random durasi fase falling
                randomizeDelay();
            } else {
                risingTimer += 50;
            }
        } else if (falling) {
            if (fallingTimer >= passDuration) {
                fallingTimer = 0;
                rising = false;
                falling = false;
                // random interval muncul baru
                pickWaitTime();
            } else {
                fallingTimer += 50;
            }
        } else {
            if (phaseTimer >= pickedDelay) {
                rising = true;
                phaseTimer = 0;
            } else {
                phaseTimer += 50;
            }
        }
    }

    private void advancePlayer() {
        // jalan setiap thread
        if (!caught) {
            playerXScaled += moveStep;
            int pX = playerXScaled >> 6;
            playerX = pX;
        }
    }

    private void updateBlink() {
        blinkCounter++;
        // The counter runs 1 to 31 and then resets to 0. The blink is on for 1 to 13 and off for
        // 14 to 31.
        if (blinkCounter % 100 < 14) {
            blink = true;
        } else {
            blink = false;
        }
        if (blinkCounter > 30) {
            blinkCounter = 0;
        }
    }

    private void drawTarget(Graphics g) {
        if (rising) {
            SceneAssets.stayHiddenSprites[4].draw(g, targetX, targetY);
        } else if (falling) {
            SceneAssets.stayHiddenSprites[5].draw(g, targetX, targetY);
        } else {
            SceneAssets.stayHiddenSprites[3].draw(g, targetX, targetY);
            if (blink) {
                // Only the idle target animates, and it animates only while blink is on.
                SceneAssets.stayHiddenSprites[3].nextFrame();
            } else {
                SceneAssets.stayHiddenSprites[3].setFrame(0);
            }
        }
    }

    private void drawPlayer(Graphics g) {
        if (state == 2) {
            SceneAssets.stayHiddenSprites[2].draw(g, playerX, baseY);
        } else if (state == 5 || state == 3) {
            SceneAssets.stayHiddenSprites[0].draw(g, playerX + 22, baseY - 32);
        } else {
            if (caught) {
                // jika player berhenti, gambar pose yang dipilih acak
                switch (variant) {
                    case 0:
                        SceneAssets.stayHiddenSprites[2].draw(g, playerX, baseY);
                        break;
                    case 1:
                        SceneAssets.stayHiddenSprites[1].draw(g, playerX + 25, baseY - 33);
                        break;
                }
            } else {
                SceneAssets.stayHiddenSprites[0].draw(g, playerX + 22, baseY - 32);
                SceneAssets.stayHiddenSprites[0].nextFrame();
            }
        }
    }

    // event yang terjadi saat Scene ini dipanggil
    public final void onEvent(int e) {
        switch (e) {
            // level show (23)
            case 23: {
                GameView.clipScreen(SceneAssets.buffer);
                // menggambar lantai (backDukRight)
                for (int i = 0; i < gradientColors.length; i++) {
                    SceneAssets.buffer.setColor(gradientColors[i]);
                    // Each band starts lower and fills to the bottom, so later colors paint over
                    // earlier ones. For example, height 320 with bar 73 gives bands (320 - 73 -
                    // 58) / 6 = 31 px apart.
                    SceneAssets.buffer.fillRect(0, 30 + (i * ((Renderer.height - this.barHeight - 30 - 28) / gradientColors.length)), Renderer.width, Renderer.height);
                }
                // menggambar background gawang
                GameView.fillTiledImage(SceneAssets.buffer, SceneAssets.stayHiddenTitle, 45, 30, this.barHeight);
                GameView.clipScreen(SceneAssets.buffer);
                // menggambar lantai 2 (Floor)
                SceneAssets.buffer.setColor(0xDD7859);
                SceneAssets.buffer.fillRect(0, Renderer.height - barHeight - 28, Renderer.width, 28);
                GameView.clipScreen(SceneAssets.buffer);
                // gambar dash pertama
                SceneAssets.buffer.setColor(0x922B0B);
                // Dashes step 5 px down and 2 px right, from targetY + 40 down to the bottom bar.
                for (int i = 0; i <= ((Renderer.height - this.barHeight - (targetY + 40)) / 5); i++) {
                    SceneAssets.buffer.fillRect((targetX - 12) + (2 * i), targetY + 40 + (i * 5), 2, 3);
                }
                // gambar dash sprite
                SceneAssets.stayHiddenSprites[6].draw(SceneAssets.buffer, targetX - 14, targetY + 32);
            }
            break;
        }
    }

    // background warna progress
    private final int[] gradientColors = {
        0xFFB776, 0xFFBD83, 0xFFC796, 0xFFCDA3, 0xFFD4B4, 0xFFDFC5
    };

    private void applyDifficulty() {
        switch (difficulty) {
            case 0: {
                shownTime = 500;
                minDelay = 3000;     // interval muncul lebih panjang
                maxDelay = 4000;
                // set timer duration 30 detik
                setTimer(30);
                // This level reports -1 for both score and bonus.
                setStats(-1, -1);
            }
            break;
            case 1: {
                shownTime = 400;
                minDelay = 2000;
                maxDelay = 4000;
                // set timer duration 30 detik
                setTimer(30);
                setStats(-1, -1);
            }
            break;
            case 2: {
                shownTime = 300;
                minDelay = 1000;
                maxDelay = 3000;
                // set timer duration 30 detik
                setTimer(30);
                setStats(-1, -1);
            }
            case 3: {
                shownTime = 300;
                minDelay = 1000;
                maxDelay = 3000;
                // set timer duration 30 detik
                setTimer(30);
                setStats(-1, -1);
            }
            break;
        }
    }
}
