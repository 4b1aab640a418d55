import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CatchGame implements Scene {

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
    private int groundY;
    private int playerXScaled;
    private int moveSpeed;
    private int moveStep;
    private int dropSpeed;
    private int dropStep;
    private int slotIndex;
    private int spawnType;
    private int spawnCount;
    private int caughtCount;
    private int[][] slots;
    private int spawnInterval;
    private int spawnChance;
    private int targetCount; // level selesai jika dapat kapsul sebanyak ini
    private Vector items;
    private Vector recentSpawns;
    private int tickCounter;
    private boolean dropPending;
    private boolean playerMoving;
    private int facing;
    private int hitOffset = 0;
    private int hitMargin = 8;
    private int hitWidth = 7;
    private int hitHeight = 19;
    private boolean failed;
    private boolean hitFlash = false;
    private int state;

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
                    // The value is clamped at 0 so isExpired sees exactly 0 and not a negative
                    // value.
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
        // Passing -1 yields exactly -1000. That is the unlimited marker checked by updateTimer and
        // isExpired. Passing 0 gives a timer that counts as expired at once.
        duration = (dur * 1000);// setelah dikonversi dalam ms
        if (duration == -1000) {
            remainingTime = -1000;
        }
    }

    // cek apakah timer di-pause
    public final boolean isFinished() {
        if (paused) {
            return true;
        } else {
            return false;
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
            // Startup time is shifted forward by the paused span, so the paused time is not
            // subtracted from remainingTime.
            startTime += (System.currentTimeMillis() - pauseStart);
        }
    }

    // return sisa waktu timer (dalam ms)
    public final long getElapsed() {
        return remainingTime;
    }

    // cek timer game
    private boolean isExpired() {
        // Unlimited timers (-1000 or less) and time still left both report false. Only a clamped 0
        // reports true.
        if (remainingTime > 0 || remainingTime <= -1000) {
            return false;
        } else {
            return true;
        }
    }

    // mengembalikan nilai poin dan bonus dari game
    public final int[] getPosition() {
        // bonus holds targetCount here. A new array is built on every call.
        int[] pos = {score, bonus};
        return pos;
    }

    // set poin dan bonus
    private void setStats(int p, int b) {
        score = p; // poin
        bonus = b; // bonus
    }

    public CatchGame(int sceneId, int level) {
        start(sceneId, level);
    }

    private void setBarHeight(int h) {
        barHeight = h;
        updateCenter();
    }
    
    // cari posisi tengah sementara secara horizontal dan vertikal berdasarkan lebar dan tinggi layar saat ini
    private void updateCenter() {
        centerX = Renderer.width / 2;
        // centerY is the middle of the area between y = 30 and the top of the bottom bar. For
        // example, height 320 with bar 10 gives (320 - 10 - 30) / 2 + 30 = 170. Both fields are
        // static and shared by every instance.
        centerY = ((Renderer.height - barHeight - 30) / 2) + 30;
    }

    /**
     * Returns barHeight.
     */
    public final int getScore() {
        return barHeight;
    }

    // get level
    public final int getProgress() {
        return difficulty;
    }

    public final void start(int sceneId, int level) {
        difficulty = level;
        // Only scene 22 is started. Any other value leaves state at 0, and in that state update
        // and paint do nothing.
        switch (sceneId) {
            // level cassette show (22)
            case 22: {
                startLevel();
                setState(1);
            }
            break;
        }
    }

    public final void setState(int newState) {
        switch (newState) {
            case 1: {
                spawnItem();
                // The first capsule is chosen and animated right away instead of waiting one
                // spawnInterval.
                dropPending = true;
            }
            break;
            case 5: {
                GameView.start(barHeight, difficulty);
                pause();
            }
            break;
            case 6: {
                GameView.startRetry();
                pause();
            }
            break;
        }
        state = newState;
    }

    public final void update() {
        switch (state) {
            case 1: {
                // cek input untuk HP ke kiri
                if (Renderer.getKeyState() == 4 || Renderer.getKeyState() == -16384) {
                    facing = 1;
                    playerMoving = true;
                    playerXScaled -= moveStep;
                    int pX = playerXScaled >> 6;
                    playerX = pX;
                    // An arithmetic shift floors negative values, so a scaled x below 0 gives a
                    // negative pixel. The scaled value is rebuilt from the clamped pixel so the
                    // next move starts from the edge.
                    if (playerX < 0) {
                        playerX = 0;
                        playerXScaled = playerX << 6;
                    }
                } // cek input untuk HP ke kanan
                else if (Renderer.getKeyState() == 8 || Renderer.getKeyState() == -8192) {
                    facing = 0;
                    playerMoving = true;
                    playerXScaled += moveStep;
                    int pX = playerXScaled >> 6;
                    playerX = pX;
                    // 19 is the player width used throughout, so the whole sprite stays on screen.
                    if (playerX > Renderer.width - 19) {
                        playerX = Renderer.width - 19;
                        playerXScaled = playerX << 6;
                    }
                } else {
                    Renderer.clearKeys();
                    playerMoving = false;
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
                    // With an unlimited timer isExpired never returns true, so this branch runs
                    // only for timed levels.
                    if (!failed) {
                        setState(6);
                    } else {
                        pause();
                    }
                }
                updateSpawner();
                updateItems();
            }
            break;
            case 5: {
                GameView.addScore();
            }
            break;
            case 6: {
                GameView.addCombo();
            }
            break;
        }
        updateTimer();
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 1: {
                // gambar slot spawner
                drawSlots(g);
                // gambar item item yang jatuh
                drawItems(g);
                // gambar efek player kena hit
                drawHitEffect(g);
                // Menggambar sprite player
                drawPlayer(g);
            }
            break;
            case 5: {
                // gambar slot spawner
                drawSlots(g);
                // gambar item item yang jatuh
                drawItems(g);
                // gambar efek player kena hit
                drawHitEffect(g);
                // Menggambar sprite player
                drawPlayer(g);
                GameView.render(g, centerX, centerY);
            }
            break;
            case 6: {
                // gambar slot spawner
                drawSlots(g);
                // gambar efek player kena hit
                drawHitEffect(g);
                // Menggambar sprite player
                drawPlayer(g);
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
        setBarHeight(10);
        // set difficulty
        applyDifficulty();
        // konversi kecepatan ke skala pixel
        dropStep = (dropSpeed << 6) / 20;
        moveStep = (moveSpeed << 6) / 20;
        // Menempatkan player
        playerX = (Renderer.width - 19) / 2;
        // posisi ground = tinggi layar dikurangi tinggi bar bawah dan 57 pixel
        groundY = Renderer.height - barHeight - 57;
        // Mengubah posisi player ke skala lebih besar 64x (untuk konversi floating point)
        playerXScaled = playerX << 6;
        // Membuat object items
        items = new Vector();
        // Membuat object spawn
        recentSpawns = new Vector();
        // Mereset tick
        tickCounter = 0;
        // Memulai spawner
        dropPending = false;
        // set player tak bergerak
        playerMoving = false;
        // set player tdk gagal
        failed = false;
        // set arah hadap player awal
        facing = 0;
        // inisialisasi slot spawner
        initSlots();
        // inisialisasi banyak spawn ke 0
        spawnCount = 0;
        // inisialisasi banyak item yang didapat player ke 0
        caughtCount = 0;
    }

    private void initSlots() {
        // inisialisasi slot spawner
        slots = new int[4][2];
        // The four slots sit at 1/5 to 4/5 of the width. For example, width 240 gives 48, 96, 144
        // and 192.
        int w = Renderer.width / 5;
        //isi posisi slot spawner
        for (int i = 0; i < 4; i++) {
            slots[i][0] = w * (i + 1);
            slots[i][1] = 80;
        }
    }

    // pilih slot spawner secara acak, kapsul normal (0) di CassA, kapsul bahaya (1) di CassB
    // kapsul bahaya tidak muncul berturut-turut dengan kapsul bahaya sebelumnya
    private void spawnItem() {
        slotIndex = GameView.nextRandom(4);
        if (GameView.nextRandom(100) < spawnChance) {
            // spawn kapsul bahaya
            spawnType = 1;
        } else {
            // spawn kapsul normal
            spawnType = 0;
        }
        if (spawnType == 1) {
            // jika sudah ada 1 spawn sebelumnya
            if (spawnCount == 1) {
                for (int i = 0; i < recentSpawns.size(); i++) {
                    int prev = ((Integer) recentSpawns.elementAt(i)).intValue();
                    if (prev == 1) {
                        // ubah mendapatkan kapsul normal
                        spawnType = 0;
                    }
                }

            } else if (spawnCount >= 2) {
                for (int i = (recentSpawns.size() - 2); i < recentSpawns.size(); i++) {
                    int prev = ((Integer) recentSpawns.elementAt(i)).intValue();
                    if (prev == 1) {
                        // ubah mendapatkan kapsul normal
                        spawnType = 0;
                    }
                }

            }
        }
        recentSpawns.addElement(new Integer(spawnType));
        spawnCount++;
    }

    private void updateItems() {
        // cek mempunyai item
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                // turunkan posisi item yang sedang jatuh (normal atau bahaya)
                int[] item = (int[]) items.elementAt(i);
                int yOld = item[1] >> 6;
                item[1] += dropStep;
                // cek apakah player bertabrakan dengan kapsul
                // rentang tabrakan di sekitar groundY - hitMargin
                if ((item[1] >> 6) >= (groundY - 2) - hitMargin && yOld < groundY - hitMargin) {
                    // The 7 px item must lie strictly inside the 19 px span from playerX. For
                    // example, with playerX = 100 only item x values 101 to 111 count as a catch.
                    if (overlaps(item[0] >> 6, hitWidth, playerX + hitOffset, hitHeight)) {
                        // jika player bertabrakan dengan kapsul bahaya
                        if (item[2] == 1) {
                            setState(6);
                        } else {
                            items.removeElementAt(i--);
                            // tambah jumlah kapsul yang didapat
                            caughtCount++;
                            // tambah score
                            score = (int) caughtCount;
                            // check game completed
                            if (caughtCount >= targetCount) {
                                setState(5);
                            }
                        }
                        // efek mengambil kapsul
                        hitFlash = true;
                        // jika player tidak bertabrakan dengan kapsul (berarti jatuh kebawah layar)
                    } else {
                        hitFlash = false;
                        failed = true;
                    }
                }
                // cek kapsul keluar layar dari bawah
                if (((int) (item[1] >> 6)) >= Renderer.height - barHeight - 33) {
                    // jika kapsul normal keluar dari bawah game layer
                    if (item[2] == 0) {
                        setState(6);
                    } else {
                        items.removeElementAt(i--);
                    }
                }
            }
        }
    }

    // cek overlaps dengan cara memastikan kiri bola masuk diantara kanan player
    // dan kanan bola masih masuk diantara kiri dan kanan player
    // pakai operasi or kurang aman karena jika kiri bola masuk diantara player tp
    // kanan bola diluar posisi player maka true
    private static boolean overlaps(int x1, int w1, int x2, int w2) {
        if (x1 > x2 && x1 + w1 < x2 + w2) {
            return true;
        }
        return false;
    }

    // update sprite spawner
    private void updateSpawner() {
        if (dropPending) {
            if (spawnType == 0) {
                if (SceneAssets.cassSpritesA[slotIndex].isLastFrame()) {
                    dropPending = false;
                    SceneAssets.cassSpritesA[slotIndex].setFrame(0);
                    // An item is {x, y, type}, with x and y in 1/64 pixel units. It is released at
                    // the slot position only after the slot animation reaches its last frame.
                    int[] item = {slots[slotIndex][0] << 6, slots[slotIndex][1] << 6, spawnType};
                    items.addElement(item);
                } else {
                    SceneAssets.cassSpritesA[slotIndex].nextFrame();
                }
            } else {
                if (SceneAssets.cassSpritesB[slotIndex].isLastFrame()) {
                    dropPending = false;
                    SceneAssets.cassSpritesB[slotIndex].setFrame(0);
                    int[] item = {slots[slotIndex][0] << 6, slots[slotIndex][1] << 6, spawnType};
                    items.addElement(item);
                } else {
                    SceneAssets.cassSpritesB[slotIndex].nextFrame();
                }
            }
        } else if ((tickCounter * 50) >= spawnInterval) {
            // start lifting spawner
            dropPending = true;
            tickCounter = 0;
            spawnItem();
        } else {
            tickCounter++;
        }
    }

    private void drawPlayer(Graphics g) {
        if (facing == 0) {
            SceneAssets.cassFrames[0].draw(g, playerX, groundY);
        } else {
            // Facing left, the player is drawn from its right edge (playerX + 19) with an extra
            // argument of 1.
            SceneAssets.cassFrames[0].draw(g, playerX + 19, groundY, 1);
        }

        // The frame advances only during paint, so the walk animation speed follows the paint
        // rate.
        if (state == 6 || !playerMoving) {
            SceneAssets.cassFrames[0].setFrame(0);
        } else {
            SceneAssets.cassFrames[0].nextFrame();
        }
    }

    private void drawSlots(Graphics g) {
        for (int i = 0; i < SceneAssets.cassSpritesA.length; i++) {
            // All four slots use the sprite set of the pending spawnType.
            if (spawnType == 0) {
                SceneAssets.cassSpritesA[i].draw(g, slots[i][0] - 0, slots[i][1] - 41);
            } else {
                SceneAssets.cassSpritesB[i].draw(g, slots[i][0] - 0, slots[i][1] - 41);
            }
        }
    }

    private void drawHitEffect(Graphics g) {
        SceneAssets.cassFrames[9].draw(g, playerX, groundY);
        if (hitFlash) {
            // While hitFlash is set, the effect advances one frame per paint. It rewinds and
            // clears the flag after the last frame.
            if (SceneAssets.cassFrames[9].isLastFrame()) {
                hitFlash = false;
                SceneAssets.cassFrames[9].setFrame(0);
            }
            SceneAssets.cassFrames[9].nextFrame();
        }
    }

    private void drawItems(Graphics g) {
        //mengecek jika mempunyai item
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                int[] item = (int[]) items.elementAt(i);
                int x = item[0] >> 6;
                int y = item[1] >> 6;
                int type = item[2]; // 1 = bahaya, 0 = normal
                if (type == 1) {
                    SceneAssets.cassFrames[4].draw(g, x, y);
                } else {
                    SceneAssets.cassFrames[5].draw(g, x, y);
                }
            }
        }
    }

    // event yang terjadi saat Scene ini dipanggil
    public final void onEvent(int e) {
        switch (e) {
            // level cassette show (22)
            case 22: {
                GameView.clipScreen(SceneAssets.buffer);
                SceneAssets.buffer.setColor(0x83CFFF);
                SceneAssets.buffer.fillRect(0, 0, Renderer.width, Renderer.height);
                // A column of frame 6 is drawn every 20 px from y = 30 down to the bottom bar,
                // centered on the player's start column.
                for (int i = 0; i <= ((Renderer.height - this.barHeight - 30) / 20); i++) {
                    SceneAssets.cassFrames[6].draw(SceneAssets.buffer, (int) (Renderer.width - 19) / 2, 30 + (20 * i));
                }
                GameView.clipScreen(SceneAssets.buffer);
                // menggambar lantai 1 (backDukLeft)
                SceneAssets.buffer.setColor(0x7FD100);
                SceneAssets.buffer.fillRect(0, Renderer.height - barHeight - 20, Renderer.width, 20);
                // menggambar border lantai 2 (Floor)
                SceneAssets.buffer.fillRect(0, Renderer.height - barHeight - 33, (Renderer.width - 19) / 2, 33);
                SceneAssets.buffer.fillRect(((Renderer.width - 19) / 2 + 19), Renderer.height - barHeight - 33, Renderer.width - ((Renderer.width - 19) / 2) - 19, 33);
                // menggambar semak semak depan belakang
                for (int i = 0; i < bushOffsets.length; i++) {
                    SceneAssets.cassFrames[8].draw(SceneAssets.buffer, ((Renderer.width / 2) + bushOffsets[i][0]), (Renderer.height - barHeight) + bushOffsets[i][1]);
                }
                // menggambar pohon pohon belakang
                for (int i = 0; i < treeOffsets.length; i++) {
                    SceneAssets.cassFrames[7].draw(SceneAssets.buffer, ((Renderer.width / 2) + treeOffsets[i][0]), (Renderer.height - barHeight) + treeOffsets[i][1]);
                }
                // menggambar latar rerumputan
                for (int j = 0; j < 4; j++) {
                    // Grass tiles start one tile left and one tile up, and two extra columns are
                    // drawn, so partial tiles cover the edges.
                    for (int i = 0; i < ((Renderer.width / 40) + 2); i++) {
                        SceneAssets.cassFrames[1].draw(SceneAssets.buffer, (i - 1) * 40, (j - 1) * 20);
                    }
                }
            }
            break;
        }
    }
    // Posisi awal semak frontal
    private final int[][] bushOffsets = {
        {-25, -23}, {4, -22}, {17, -15}, {19, -29},
        {-80, -23}, {-65, -29}, {70, -26}, {85, -16}, {-35, -21}
    };
    // Posisi awal pohon pohon belakang dari pusat layar
    private final int[][] treeOffsets = {
        {-16, -19}, {61, -17}, {70, -27}, {19, -29}, {-80, -12}
    };

    private void applyDifficulty() {
        // Any other difficulty value sets nothing here. Speeds, spawnInterval and targetCount all
        // stay at 0.
        switch (difficulty) {
            case 0: {
                moveSpeed = 120;     // player lebih lambat
                dropSpeed = 60;     // kecepatan jatuh item lebih lambat
                spawnInterval = 2000;  // spawn setiap 2 detik
                spawnChance = 0;   // tidak ada kapsul bahaya
                targetCount = 3;     // cukup 3 cassette agar bisa lanjut level
                // set timer duration (-1 tanpa batas)
                setTimer(-1);
                setStats(0, targetCount);
            }
            break;
            case 1: {
                moveSpeed = 120;
                dropSpeed = 80;
                spawnInterval = 1000;
                spawnChance = 15;
                targetCount = 5;
                // set timer duration (-1 tanpa batas)
                setTimer(-1);
                setStats(0, targetCount);
            }
            break;
            case 2: {
                moveSpeed = 120;
                dropSpeed = 100;
                spawnInterval = 1000;
                spawnChance = 25;
                targetCount = 10;
                // set timer duration (-1 tanpa batas)
                setTimer(-1);
                setStats(0, targetCount);
            }
            break;
            case 3: {
                moveSpeed = 150;
                dropSpeed = 120;
                spawnInterval = 500;
                spawnChance = 25;
                targetCount = 10;
                // set timer duration (-1 tanpa batas)
                setTimer(-1);
                setStats(0, targetCount);
            }
            break;
        }
    }
}
