/*
 * Runs the game's front end as a numbered phase machine: splash and loading screens, the title and
 * main menu, character select, typewriter story pages, level countdowns, heart-loss and game-over
 * screens, challenge rounds, and the pause, help and confirm dialogs. setPhase enters a phase: it
 * resets the cursor, timer or text state, draws any static background into the shared SpriteBank
 * buffer, and only then stores the new phase in the static state. checkInput turns the current
 * GameView key code into cursor moves and phase changes. update runs timed steps and blocking
 * loads that report loadProgress through game.canvas.flushScreen, and paint draws whatever the
 * current phase shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen implements Stage {

    /**
     * Owning level controller; it supplies the canvas used to flush loading progress, and its
     * setPhase receives control when a countdown ends (0 for a story level, 2 for a challenge
     * level).
     */
    public LevelScreen game;
    /**
     * getPosition reports these two values; setPosition in this class leaves them unchanged.
     */
    public int posX = 0;
    public int posY = 0;
    /**
     * Screen centre, set by centerScreen; panels, record lines, hearts, arrows and centred text
     * are all placed relative to x and y. They are static because the static drawPanel also uses
     * them.
     */
    public static int x;
    public static int y;
    /**
     * Per-phase counter whose unit depends on the phase: update counts in ones on the splash (40
     * ticks) and title blink, adds 50 per tick on the timed result screens, and during phase 19
     * drawHeartLost adds 50 per paint.
     */
    private int timer = 0;
    /**
     * Phase and cursor captured by setPhase(51) before the restart prompt opens, so answering No
     * can reopen the screen the prompt came from with the same item highlighted.
     */
    private int restartReturnState;
    private int restartReturnCursor;
    /**
     * Captured by setPhase(44) so that answering No to the exit-to-menu prompt re-enters the
     * earlier phase and restores its cursor.
     */
    private int exitReturnState;
    private int exitReturnCursor;
    /**
     * Captured by setPhase(67) so that leaving the in-game help page returns to the pause menu
     * that opened it, with its cursor restored.
     */
    private int helpReturnState;
    private int helpReturnCursor;
    private final int COUNTDOWN_GUARD = 2999;
    private final int START_DELAY = 3999;
    private final int IDLE_LIMIT = 3000;
    /**
     * Countdown bookkeeping for phases 11 and 28: startTime is the wall-clock time recorded on
     * entry, and lastTime is the elapsed milliseconds that update computes and paint reads.
     */
    private long lastTime = 0L;
    private long startTime = 0L;
    private final int MAX_HP = 6;
    /**
     * Timed-screen lengths in timer units. Because update adds 50 only while timer is not above
     * the limit, a 3000 limit moves on during the 62nd update (timer reaches 3050 after 61 steps),
     * and the 5000 limit for the new-record screen does so during the 102nd.
     */
    private int loadDelay = 3000;
    private int pauseDelay = 5000;
    /**
     * Vertical shifts for option lists: 0 for the three-entry pause lists, -9 to lift the
     * four-entry challenge pause lists, and 73 to push the single New Game entry down the panel.
     */
    private final int MENU_TOP_OFFSET = 0;
    private final int PAUSE_LIST_OFFSET = -9;
    private final int NEW_GAME_OFFSET = 73;
    /**
     * Shared two-entry answer list; dialogs treat selectedOption 0 as Yes and 1 as No, so entering
     * a confirm phase with selectedOption 1 highlights No.
     */
    private final String[] yesNoOptions = {"Yes", "No"};
    /**
     * History of the last two random challenge picks, newest in slot 0; resetRecords fills it with
     * -1 and update phase 31 shifts it after each pick.
     */
    public static int[] recentPositions;
    /**
     * Phase that pause menus 37 and 48 return to. setPhase does not overwrite it when a pause menu
     * is re-entered from the help, exit or restart dialogs, so the original target survives a
     * detour through them.
     */
    private int restoreState = 0;
    /**
     * Offsets from the screen centre for the three record lines drawn by drawBestRecords; they
     * share x - 55 and sit 20 px apart at y - 59, y - 39 and y - 19.
     */
    private final int RECORD_X = -55;
    private final int BEST_RECORD_Y = -59;
    private final int LAST_RECORD_X = -55;
    private final int LAST_RECORD_Y = -39;
    private final int ROUND_X = -55;
    private final int ROUND_Y = -19;
    private final int hintTextOffsetX = 0;
    private final int hintTextOffsetY = 26;
    private final int NEW_RECORD_Y = -35;
    private final int CENTER_TEXT_Y = 33;
    /**
     * Heart row layout: heart i is centred at x - 63 + 9 + 13 * i and y - 58. For example, the
     * third heart (i = 2) is at x - 28.
     */
    private final int heartStep = 13;
    private final int heartStartX = 9;
    private final int heartEndOffset = -1;
    /**
     * A field initializer, so it captures GameView.screenWidth when the screen object is
     * constructed; setText and typeText wrap text at this width minus TEXT_MARGIN.
     */
    private final int typeWidth = GameView.screenWidth;
    private final int textYOffset = 0;
    /**
     * Top of the typewriter text box, set to screen height minus 60 by computeLayout during the
     * first load. That is the same 60 px that drawAvatarPanel and drawGroundBackdrop leave below
     * their sky bands.
     */
    private int typeBoxY;
    /**
     * Main-menu entries when GameUtils.cleanFlag is set. Challenge is inserted at slot 1, so every
     * later entry sits one slot lower than in mainMenu, and checkInput and the return cursors
     * account for that shift.
     */
    private final String[] mainCleanMenu = {
        "Play", "Challenge", "Options", "Help", "About", "Exit"
    };
    private final String[] mainMenu = {
        "Play", "Options", "Help", "About", "Exit"
    };
    /**
     * Dialog option rows start 32 px below the panel reference line (screen height - 114) / 2. The
     * five-entry main menu starts 9 px lower than the six-entry one.
     */
    private final int MENU_LIST_TOP = 32;
    private final int listStartYReduced = 9;
    private final int listStartY = 0;
    /**
     * Display names in selection order. An index here is also the curCharacterIndex and the
     * GameUtils.unlocked slot for that character.
     */
    private final String[] characterNames = {
        "Cinderella", "Belle", "Aurora", "Snow White", "Jasmine", "Ariel"
    };
    private Image imgCharacter;
    private Image imgSplash;
    /**
     * List rows are 18 px apart; the selection marker is drawn 18 px left of a row's text and 4 px
     * below its top.
     */
    private final int ROW_GAP = 18;
    private final int CURSOR_X = -18;
    private final int selectedYOffset = 4;
    private int yTitle = -9;
    private final int PRESS_KEY_Y = -34;
    private Image imgTitle;
    private final int imageTopX = 6;
    private final int imageTopY = 15;
    /**
     * Highlighted entry in the current list. On the scroll-text phases 36, 39 and 67 it holds the
     * page number instead.
     */
    private int selectedOption = 0;
    private final int DIALOG_WIDTH = 130;
    private final int DIALOG_HEIGHT = 78;
    private final int LOAD_TEXT_OFFSET = 31;
    /**
     * Loading-bar fill in percent, 0 to 100, drawn by drawLoadingBar; load steps set it and then
     * flush the canvas.
     */
    private int loadProgress;
    private final int LOADING_BAR_WIDTH = 100;
    private final int LOADING_BAR_HEIGHT = 4;
    private final int LOADING_BAR_Y = 50;
    private final int FEEDBACK_MS = 250;
    private final int LEVEL_UP_MS = 3000;
    private final int TEXT_WIDTH = 110;
    private final int menuTitleOffset = 24;
    private final int TEXT_MARGIN = 15;
    private final int aboutOffsetY = 22;
    private final int dialogOffsetY = 22;
    private final int resetOffsetY = 37;
    private final int MESSAGE_TOP = 10;
    /**
     * Lines per scroll page. Each page of scroll text moves the text up by this many line heights.
     */
    private final int LINES_VISIBLE = 5;
    private final int BOX_Y_OFFSET = -43;
    /**
     * Index of the last wrapped line of the current scroll text, so the last page is
     * scrollLastLine / LINES_VISIBLE. For example, 12 lines give 11, so pages 0 to 2.
     */
    private int scrollLastLine = 0;
    private final int ARROW_X = -4;
    private final int ARROW_TOP_Y = -56;
    private final int ARROW_BOTTOM_X = -4;
    private final int ARROW_BOTTOM_Y = 41;
    private final int listSpacing = 12;
    private final int TEXT_LEFT = 10;
    private final int TEXT_TOP = 2;
    private final int TEXT_WIDTH_MARGIN = -15;
    /**
     * Typewriter state: typeLines holds the wrapped pages, typeIndex is the shown page, typeMax
     * the last page index, typedChars the characters revealed so far, typeFinished marks the
     * current page as fully shown, and typeDone marks all pages as acknowledged.
     */
    private boolean typeDone = false;
    private int typeIndex;
    private int typeMax;
    private String[] typeLines;
    private int typedChars;
    private boolean typeFinished;
    private int blinkStep;
    private final int PANEL_LEFT = -63;
    private final int PANEL_TOP = -57;
    private final int BAR_WIDTH = 45;
    private final int AVATAR_X = 26;
    private final int imageTopZ = 4;
    private Image imgHearts;
    private final int HEART_FRAMES = 4;
    /**
     * Heart sprite-sheet frames: frame k starts heartOffsets[k] px into the sheet and is
     * heartWidths[k] px wide. drawHeartFrame clips to one of these windows.
     */
    private final int[] heartOffsets = {0, 18, 44, 78};
    private final int[] heartWidths = {12, 18, 25, 34};
    /**
     * Chosen character, 0 to 5. It selects the head image, the colour table, the strings to load
     * and the level to start.
     */
    public static int curCharacterIndex;
    /**
     * Current phase number, read by checkInput, update and paint. It is static so other classes
     * can read it, and pause menus also assign it directly to resume a phase without rerunning
     * setPhase.
     */
    public static int state;

    /**
     * Returns a new two-element array on each call, so callers cannot change posX or posY through
     * it.
     */
    public int[] getPosition()
    {
        return new int[]{posX, posY};
    }

    public void setPosition(int px, int py)
    {
    }

    /**
     * Keeps the controller, then init loads the font and splash image and starts the splash phase.
     */
    public GameScreen(LevelScreen game)
    {
        this.game = game;
        init(0, 0);
    }

    public long getTimeLeft() {
        return 0L;
    }

    public void pauseTimer() {
    }

    public void resumeTimer() {
    }

    public void drawScreen(int stageId, int level) {
    }

    /**
     * Integer division rounds the centre down on odd sizes; for example, a 175 px wide screen
     * gives x = 87.
     */
    public void centerScreen()
    {
        x = GameView.screenWidth / 2;
        y = GameView.screenHeight / 2;
    }

    public int getOffset()
    {
        return 0;
    }

    public boolean isPaused() {
        return false;
    }

    public int getLevel() {
        return 0;
    }

    /**
     * Resources are loaded before setPhase(2) because the splash phase paints imgSplash and the
     * menus use the text renderer. Both arguments are ignored.
     */
    public void init(int i, int j)
    {
        initResources();
        centerScreen();
        setPhase(2);
    }

    /**
     * Resets the typewriter so that phases which do not call setText report typeDone. The switch
     * runs phase-specific setup and may read the old state, since the new phase is stored only
     * after the switch.
     */
    public void setPhase(int phase)
    {
        typedChars = 0;
        typeIndex    = 0;
        typeDone     = true;

        switch(phase)
        {
        // Loading phase: the splash image reference is cleared because the loading screen does not
        // paint it.
        case 1:
            timer = 0;
            loadProgress = 0;
            imgSplash = null;
            break;

        case 2:
            timer = 0;
            break;

        // Title phase: captureBackground creates the shared buffer and draws the title into it;
        // the timer restarts the blink.
        case 4:
            timer = 0;
            captureBackground();
            break;

        // Main menu: character, level and string assets are released, and the menu list is then
        // drawn into the shared buffer, which already exists when this phase is entered. Only the
        // selection marker is drawn per frame.
        case 5:
            selectedOption = 0;
            unloadMenuAssets();
            imgTitle = null;
            clearAssets();
            unloadGameAssets();
            drawMenuToBuffer();
            break;

        // Character select: game data is released, and the name list (locked entries shown as
        // "Locked") is drawn into the buffer that drawCharacterSelect paints under its cursor.
        case 6:
            unloadGameAssets();
            System.gc();
            timer = 0;
            drawCharacterList();
            break;

        // Repeat visit to a character: it loads the first-attempt text and draws the character
        // backdrop into the buffer for the HUD.
        case 9:
            showReturnIntro();
            drawCharacterPreview();
            break;

        case 10:
            loadProgress = 0;
            break;

        // Story-level countdown: update measures elapsed time from this moment until it reaches
        // 3999 ms.
        case 11:
            lastTime = 0L;
            startTime = System.currentTimeMillis();
            break;

        case 12:
            timer = 0;
            break;

        case 13:
            showEnding();
            break;

        case 14:
            timer = 0;
            break;

        case 16:
            showStory();
            break;

        case 17:
            showIntro();
            drawCharacterPreview();
            break;

        case 18:
            setText("Are you ready?");
            break;

        // Timer 0 starts the heart-loss animation that drawHeartLost advances.
        case 19:
            timer = 0;
            selectedOption = 0;
            // Restarts the active level with the current stage id and level index before the
            // countdown ticks begin.
            LevelScreen.stage.init(LevelScreen.stageId, LevelScreen.levelIndex);
            drawCharacterPreview();
            break;

        case 20:
            selectedOption = 0;
            break;

        case 21:
            timer = 0;
            break;

        // First challenge visit, 26, and later visits, 27: both zero the round counter, clear the
        // pick history and draw the ground backdrop. They differ only in the text shown.
        case 26:
            GameUtils.challengeRound = 0;
            setText(GameUtils.challengeFirstText);
            resetRecords();
            drawGroundBackdrop();
            break;

        case 27:
            GameUtils.challengeRound = 0;
            setText(GameUtils.challengeText);
            resetRecords();
            drawGroundBackdrop();
            break;

        case 28:
            lastTime = 0L;
            startTime = System.currentTimeMillis();
            break;

        // Challenge result dialog: the round reached becomes the last record and is saved before
        // the Try Again prompt appears.
        case 30:
            selectedOption = 0;
            GameUtils.lastRecord = GameUtils.challengeRound;
            GameUtils.saveSettings();
            break;

        case 31:
            loadProgress = 0;
            break;

        case 33:
            timer = 0;
            drawGroundBackdrop();
            break;

        // New best: the round becomes the best record, it is saved, and a message is placed 35 px
        // above the centre; update phase 34 animates it.
        case 34:
            timer = 0;
            GameUtils.bestRecord = GameUtils.challengeRound;
            GameUtils.saveSettings();
            GameUtils.showMessage(y + NEW_RECORD_Y, "New Record!");
            drawGroundBackdrop();
            break;

        case 35:
            selectedOption = 0;
            prepareBuffer();
            break;

        // About page: scrollLastLine is set from the about text wrapped at TEXT_WIDTH, and the
        // page resets to 0.
        case 36:
            scrollLastLine = GameUtils.textRenderer.countLines(GameUtils.aboutText, TEXT_WIDTH) - 1;
            selectedOption = 0;
            prepareBuffer();
            break;

        // Pause during story text. Coming back from help (67) or the exit prompt (44) keeps the
        // earlier resume target.
        case 37:
            if (state != 67 && state != 44)
                restoreState = state;

            selectedOption = 0;
            break;

        // Reset confirm opens with No highlighted.
        case 38:
            selectedOption = 1;
            prepareBuffer();
            break;

        case 39:
            scrollLastLine = GameUtils.textRenderer.countLines(GameUtils.helpText, TEXT_WIDTH) - 1;
            selectedOption = 0;
            prepareBuffer();
            break;

        case 40:
            selectedOption = 1;
            break;

        case 41:
            selectedOption = 1;
            break;

        case 42:
            selectedOption = 0;
            break;

        case 43:
            selectedOption = 0;
            break;

        // The current phase and cursor are saved before the cursor moves to No, so a No answer can
        // restore both.
        case 44:
            exitReturnState = state;
            exitReturnCursor = selectedOption;
            selectedOption = 1;
            break;

        // In-level pause: pending keys are dropped, so the press that opened the menu is not read
        // as a menu choice, and LevelScreen.phase is set to 1. The resume choices set it back to 0
        // or 2.
        case 47:
            GameView.clearKeys();
            LevelScreen.phase = 1;
            selectedOption = 0;
            break;

        // Challenge pause: the restart prompt 51 is also excluded, so its No answer can return
        // here without losing the resume target.
        case 48:
            if (state != 67 && state != 44 && state != 51)
                restoreState = state;
            selectedOption = 0;
            break;

        case 50:
            GameView.clearKeys();
            LevelScreen.phase = 1;
            selectedOption = 0;
            break;

        case 51:
            restartReturnState = state;
            restartReturnCursor = selectedOption;
            selectedOption = 1;
            break;

        case 56:
            timer = 0;
            drawCharacterPreview();
            break;

        case 57:
            timer = 0;
            drawGroundBackdrop();
            break;

        case 59:
            selectedOption = 1;
            break;

        case 60:
            GameView.clearKeys();
            LevelScreen.phase = 1;
            selectedOption = 0;
            break;

        case 61:
            selectedOption = 1;
            break;

        case 64:
            loadProgress = 0;
            break;

        case 66:
            loadProgress = 0;
            break;

        // In-game help: it stores where to return, counts the help text lines for paging and
        // starts at page 0.
        case 67:
            helpReturnState = state;
            helpReturnCursor = selectedOption;
            scrollLastLine = GameUtils.textRenderer.countLines(GameUtils.helpText, TEXT_WIDTH) - 1;
            selectedOption = 0;
            break;

        default:
            break;
        }

        // Stored last, so the case code above saw the previous phase.
        state = phase;
    }

    /**
     * Handles one key code per call from GameView.getKeyState. Codes 1 and 32768 move the cursor
     * back, 2 and -1024 move it forward, 256, -4096 and 1024 select in most phases, and 2048
     * leaves menus. During story phases 1024 opens the pause menu instead. Most cases end with
     * clearKeys so the same code is not handled twice.
     */
    public void checkInput()
    {
        switch(state)
        {
        case 2:
            // Any key skips the splash and starts loading straight away.
            if(GameView.getKeyState() != 0) { setPhase(1); }
            GameView.clearKeys();
            break;

        case 4:
            if(GameView.getKeyState() != 0) { setPhase(5); }
            GameView.clearKeys();
            break;
        
        // The cursor wraps at both ends, and the last slot is 5 or 4 depending on which menu list
        // cleanFlag selects.
        case 5:
            if (GameView.getKeyState() == 1 || GameView.getKeyState() == 32768)
            {
                if (selectedOption > 0)
                    selectedOption--;
                else if (selectedOption == 0)
                    selectedOption = GameUtils.cleanFlag ? 5 : 4;
            }

            if (GameView.getKeyState() == 2 || GameView.getKeyState() == -1024)
            {
                if (GameUtils.cleanFlag) {
                    if (selectedOption < 5)
                        selectedOption++;
                    else if (selectedOption == 5)
                        selectedOption = 0;
                } else {
                    if (selectedOption < 4)
                        selectedOption++;
                    else if (selectedOption == 4)
                        selectedOption = 0;
                }
            }
            
            // The selected slot is mapped to a phase by list. For example, with cleanFlag clear,
            // slot 1 is Options (35), and with it set, slot 2 is.
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                switch (selectedOption)
                {
                case 0:
                    selectedOption = 0;
                    setPhase(6);
                    break;

                case 1:
                    // With cleanFlag set, slot 1 is the challenge entry. The first visit goes
                    // through phase 26 and clears challengeIntroPending so later visits use phase
                    // 27. The flag is saved right away.
                    if (GameUtils.cleanFlag)
                    {
                        if (GameUtils.challengeIntroPending) {
                            setPhase(26);
                            GameUtils.challengeIntroPending = false;
                            GameUtils.saveSettings();
                        } else {
                            setPhase(27);
                        }
                    } else {
                        setPhase(35);
                        selectedOption = 0;
                    }
                    break;

                case 2:
                    if (GameUtils.cleanFlag)
                        setPhase(35); // Options
                    else
                        setPhase(39);
                    break;

                case 3:
                    if (GameUtils.cleanFlag)
                        setPhase(39); // Help
                    else
                        setPhase(36); // About
                    break;

                case 4:
                    if (GameUtils.cleanFlag)
                        setPhase(36); // About
                    else
                        setPhase(40); // Exit
                    break;

                case 5:
                    setPhase(40);
                    break;

                default:
                    break;
                }
            }
            GameView.clearKeys();
            break;
        
        // The cursor wraps over all six characters whether locked or not. A selection is acted on
        // only if that slot is unlocked.
        case 6:
            if (GameView.getKeyState() == 1 || GameView.getKeyState() == 32768)
            {
                if (selectedOption <= 0)
                    selectedOption = 5;
                else
                    selectedOption--;
            }

            if (GameView.getKeyState() == 2 || GameView.getKeyState() == -1024)
            {
                if (selectedOption >= 5)
                    selectedOption = 0;
                else
                    selectedOption++;
            }

            if(GameView.getKeyState() == 2048)
                setPhase(5);

            if ((GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024) && GameUtils.unlocked[selectedOption])
            {
                switch (selectedOption)
                {
                // setPhase(10) only resets the progress bar; the loading itself runs in the next
                // update and reads curCharacterIndex then. Setting the character after the phase
                // change is therefore enough.
                case 0:
                    setPhase(10);
                    setCharacter(0);
                    break;

                case 1:
                    setPhase(10);
                    setCharacter(1);
                    break;

                case 2:
                    setPhase(10);
                    setCharacter(2);
                    break;

                case 3:
                    setPhase(10);
                    setCharacter(3);
                    break;

                case 4:
                    setPhase(10);
                    setCharacter(4);
                    break;

                case 5:
                    setPhase(10);
                    setCharacter(5);
                    break;

                default:
                    break;
                }
            }
            GameView.clearKeys();
            break;
        
        // Code 8192 with GameView.skipEnabled jumps to the character-complete handling. A select
        // code first completes the page, then turns pages; after the last page it goes to "Are you
        // ready?" (18).
        case 9:
            if (GameView.getKeyState() == 8192 && GameView.skipEnabled)
                onCharacterChosen();

            if (GameView.getKeyState() == 1024)
                setPhase(37);

            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 2048)
            {
                advanceText();

                if(typeDone)
                    setPhase(18);
            }
            GameView.clearKeys();
            break;

        // The level-up screen only reacts to the pause code; update moves it on when its timer
        // runs out.
        case 12:
            if (GameView.getKeyState() == 1024)
                setPhase(37);
            GameView.clearKeys();
            break;

        // Once the ending text is finished, the character is completed: the next one is unlocked,
        // or the challenge mode is enabled after the last.
        case 13:
            if (GameView.getKeyState() == 1024)
                setPhase(37);

            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 2048)
            {
                advanceText();

                if(typeDone)
                    onCharacterChosen();
            }
            GameView.clearKeys();
            break;
            
        // Game over: a select code opens Try Again and releases the level sprites.
        case 14:
            if(GameView.getKeyState() == 256 || GameView.getKeyState() == -4096)
            {
                setPhase(20);
                SpriteBank.releaseAll();
            }
            GameView.clearKeys();
            break;
            
        // After the story pages, phase 66 loads the level.
        case 16:
            if (GameView.getKeyState() == 1024)
                setPhase(37);

            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 2048)
            {
                advanceText();

                if(typeDone)
                    setPhase(66);
            }
            GameView.clearKeys();
            break;
            
        case 17:
            if (GameView.getKeyState() == 8192 && GameView.skipEnabled)
                onCharacterChosen();

            if (GameView.getKeyState() == 1024)
                setPhase(37);

            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 2048)
            {
                advanceText();

                if (typeDone)
                    setPhase(18);
            }
            GameView.clearKeys();
            break;
            
        // Text flow of a character visit: intro 17 (first time) or return 9, then 18 "Are you
        // ready?", then story 16, then level load 66.
        case 18:
            if (GameView.getKeyState() == 1024)
                setPhase(37);

            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 2048)
            {
                advanceText();

                if(typeDone)
                    setPhase(16);
            }
            GameView.clearKeys();
            break;

        // Yes reloads the same character through phase 10. No goes back to character select with
        // the cursor on that character, set after setPhase because phase 6 does not set it.
        case 20:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                    setPhase(10);
                else
                {
                    setPhase(6);
                    selectedOption = curCharacterIndex;
                }
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < 1)
                selectedOption++;
            GameView.clearKeys();
            break;
    
        case 21:
            if (GameView.getKeyState() == 1024)
                setPhase(37);

            // This phase moves on only on these two codes. Keys are cleared either way, so the
            // next phase does not read the same press again.
            if (GameView.getKeyState() != 256 && GameView.getKeyState() != 2048)
            {
                GameView.clearKeys();
                break;
            }
            setPhase(13);
            GameView.clearKeys();
            break;

        // After the challenge text, phase 31 picks and loads a random level. The pause code here
        // opens the four-entry challenge pause.
        case 26:
        case 27:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 2048)
            {
                advanceText();
                if (typeDone)
                    setPhase(31);
            }

            if (GameView.getKeyState() == 1024)
                setPhase(48);
            GameView.clearKeys();
            break;

        case 29:
            if (GameView.getKeyState() == 1024)
                setPhase(48);
            break;

        // Yes starts another challenge run through 27. No returns to the menu on slot 1, the
        // Challenge entry in the six-entry list shown when cleanFlag is set.
        case 30:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                    setPhase(27);
                else
                {
                    setPhase(5);
                    selectedOption = 1;
                }
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < 1)
                selectedOption++;
            GameView.clearKeys();
            break;
            
        // Challenge game over (33) or new record (34): a select code moves on to the result dialog
        // without waiting for the timer.
        case 33:
        case 34:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096)
            {
                setPhase(30);
                SpriteBank.releaseAll();
            }
            if (GameView.getKeyState() == 1024)
                setPhase(48);
            GameView.clearKeys();
            break;
        
        // Options has one entry, so any select code opens the reset confirm. Leaving it puts the
        // menu cursor back on Options, slot 2 or 1 depending on the list.
        case 35:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
                setPhase(38);
            if (GameView.getKeyState() == 2048)
            {
                setPhase(5);
                if (GameUtils.cleanFlag)
                    selectedOption = 2;
                else
                    selectedOption = 1;
            }
            GameView.clearKeys();
            break;

        // Selecting leaves About and puts the cursor back on its main-menu slot, 4 or 3. The back
        // and forward codes page through the text instead of moving a cursor.
        case 36:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                setPhase(5);
                if (GameUtils.cleanFlag)
                    selectedOption = 4;
                else
                    selectedOption = 3;
            }
            if (GameView.getKeyState() == 2048)
            {
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            // Here selectedOption is the page number. It may go up to scrollLastLine / LINES_VISIBLE.
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < scrollLastLine / LINES_VISIBLE)
                selectedOption++;
            GameView.clearKeys();
            break;

        // Resume assigns state directly rather than calling setPhase, so the paused phase's setup
        // (text reset, timers, buffers) is not repeated. The cursor wraps over three entries.
        case 37:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                    state = restoreState;
                if (selectedOption == 1)
                    setPhase(67);
                if (selectedOption == 2)
                    setPhase(44);
            }
            if (GameView.getKeyState() == 2048)
                state = restoreState;
            if (GameView.getKeyState() == 1 || GameView.getKeyState() == 32768)
            {
                if (selectedOption > 0)
                    selectedOption--;
                else if (selectedOption == 0)
                    selectedOption = 2;
            }
            if (GameView.getKeyState() == 2 || GameView.getKeyState() == -1024)
            {
                if (selectedOption < 2)
                    selectedOption++;
                else if (selectedOption == 2)
                    selectedOption = 0;
            }
            GameView.clearKeys();
            break;
        
        // Yes erases saved progress through GameUtils.resetSaves and returns to the menu; No and
        // 2048 return to Options.
        case 38:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                {
                    GameUtils.resetSaves();
                    setPhase(5);
                    selectedOption = 0;
                }
                else
                {
                    setPhase(35);
                    selectedOption = 0;
                }
            }
            if (GameView.getKeyState() == 2048)
            {
                setPhase(35);
                selectedOption = 0;
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < 1)
                selectedOption++;
            GameView.clearKeys();
            break;

        // Help pages, with selectedOption as the page number; selecting returns to the menu with
        // the cursor on Help, slot 3 or 2.
        case 39:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                setPhase(5);
                if (GameUtils.cleanFlag)
                    selectedOption = 3;
                else
                    selectedOption = 2;
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < scrollLastLine / LINES_VISIBLE)
                selectedOption++;
            GameView.clearKeys();
            break;
        
        // Yes saves settings and clears GameView.running. No returns to the menu with the cursor
        // on Exit, the last slot of whichever list is shown.
        case 40:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                {
                    GameUtils.saveSettings();
                    GameView.running = false;
                } else
                {
                    setPhase(5);
                    if (GameUtils.cleanFlag)
                        selectedOption = 5;
                    else
                        selectedOption = 4;
                }
            }
            if (GameView.getKeyState() == 2048)
            {
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < 1)
                selectedOption++;
            GameView.clearKeys();
            break;
        
        // Yes erases saves and goes to character select; No goes on to the Continue/Restart choice
        // (42), and 2048 returns to Options.
        case 41:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                {
                    GameUtils.resetSaves();
                    selectedOption = 0;
                    setPhase(6);
                    selectedOption = 0;
                } else
                {
                    setPhase(42);
                    selectedOption = 1;
                }
            }
            if (GameView.getKeyState() == 2048)
            {
                setPhase(35);
                selectedOption = 1;
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < 1)
                selectedOption++;
            GameView.clearKeys();
            break;
        
        // Continue goes to character select; Restart goes to the erase confirm 41.
        case 42:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                {
                    selectedOption = 0;
                    setPhase(6);
                    selectedOption = 0;
                } else
                {
                    setPhase(41);
                }
            }
            if (GameView.getKeyState() == 2048)
            {
                setPhase(35);
                selectedOption = 1;
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < 1)
                selectedOption++;
            GameView.clearKeys();
            break;
        
        // New Game goes to character select; 2048 returns to the menu.
        case 43:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                selectedOption = 0;
                setPhase(6);
            }
            if (GameView.getKeyState() == 2048)
                setPhase(5);
            if (GameView.getKeyState() != 1 && GameView.getKeyState() == 32768)
            {
            }
            if (GameView.getKeyState() != 2 && GameView.getKeyState() == -1024)
            {
            }
            GameView.clearKeys();
            break;
        
        // Yes returns to the menu. No re-enters the saved phase and then restores the cursor,
        // which must come after setPhase because several phases reset selectedOption on entry.
        case 44:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                    setPhase(5);
                else
                {
                    setPhase(exitReturnState);
                    selectedOption = exitReturnCursor;
                }
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < 1)
                selectedOption++;
            GameView.clearKeys();
            break;
        
        // Pause inside a story level: Resume and 2048 give control back to the level, and Help and
        // Main Menu open the same dialogs as the other pause menus.
        case 47:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                {
                    // Resume hands control back to the level through LevelScreen.phase. The level
                    // timer is restarted only when LevelScreen.keyHandled is set.
                    LevelScreen.phase = 0;
                    if(LevelScreen.keyHandled)
                        LevelScreen.stage.resumeTimer();
                }
                if (selectedOption == 1)
                    setPhase(67);
                if (selectedOption == 2)
                    setPhase(44);
            }
            if (GameView.getKeyState() == 2048)
            {
                LevelScreen.phase = 0;
                if (LevelScreen.keyHandled)
                    LevelScreen.stage.resumeTimer();
            }
            if (GameView.getKeyState() == 1 || GameView.getKeyState() == 32768)
            {
                if (selectedOption > 0)
                    selectedOption--;
                else if (selectedOption == 0)
                    selectedOption = 2;
            }
            if (GameView.getKeyState() == 2 || GameView.getKeyState() == -1024)
            {
                if (selectedOption < 2)
                    selectedOption++;
                else if (selectedOption == 2)
                    selectedOption = 0;
            }
            GameView.clearKeys();
            break;

        // Challenge pause with four wrapping entries: Resume, Restart (51), Help (67) and Main
        // Menu (44).
        case 48:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                    state = restoreState;
                if (selectedOption == 1)
                    setPhase(51);
                if (selectedOption == 2)
                    setPhase(67);
                if (selectedOption == 3)
                    setPhase(44);
            }
            if (GameView.getKeyState() == 2048)
                state = restoreState;
            if (GameView.getKeyState() == 1 || GameView.getKeyState() == 32768)
            {
                if (selectedOption > 0)
                    selectedOption--;
                else if (selectedOption == 0)
                    selectedOption = 3;
            }
            if (GameView.getKeyState() == 2 || GameView.getKeyState() == -1024)
            {
                if (selectedOption < 3)
                    selectedOption++;
                else if (selectedOption == 3)
                    selectedOption = 0;
            }
            GameView.clearKeys();
            break;
        
        case 50:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                {
                    // This pause menu resumes the next-level screen (LevelScreen.phase 2) and its
                    // timer, not the active level.
                    LevelScreen.phase = 2;
                    if(LevelScreen.keyHandled)
                        LevelScreen.nextStage.resumeTimer();
                }
                if (selectedOption == 1)
                    setPhase(51);
                if (selectedOption == 2)
                    setPhase(67);
                if (selectedOption == 3)
                    setPhase(44);
            }
            if (GameView.getKeyState() == 2048)
            {
                LevelScreen.phase = 2;
                if (LevelScreen.keyHandled)
                    LevelScreen.nextStage.resumeTimer();
            }
            if (GameView.getKeyState() == 1 || GameView.getKeyState() == 32768)
            {
                if (selectedOption > 0)
                    selectedOption--;
                else if (selectedOption == 0)
                    selectedOption = 3;
            }
            if (GameView.getKeyState() == 2 || GameView.getKeyState() == -1024)
            {
                if (selectedOption < 3)
                    selectedOption++;
                else if (selectedOption == 3)
                    selectedOption = 0;
            }
            GameView.clearKeys();
            break;
        
        // Yes restarts the challenge from its intro text (27), both from the challenge pause and
        // from the next-level pause. No goes back to the menu it came from with its cursor.
        case 51:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                {
                    setPhase(27);
                    selectedOption = 0;
                } else
                {
                    setPhase(restartReturnState);
                    selectedOption = restartReturnCursor;
                }
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < 1)
                selectedOption++;
            GameView.clearKeys();
            break;

        // Exit prompt tied to the challenge pause: Yes returns to the main menu, and No or 2048
        // reopens the challenge pause with the cursor on entry 1.
        case 59:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                {
                    setPhase(5);
                    selectedOption = 0;
                } else
                {
                    setPhase(48);
                    selectedOption = 1;
                }
            }
            if (GameView.getKeyState() == 2048)
            {
                setPhase(48);
                selectedOption = 1;
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < 1)
                selectedOption++;
            GameView.clearKeys();
            break;

        // Third variant of the level pause with the same three entries; it resumes LevelScreen
        // phase 0 and the active stage's timer.
        case 60:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                {
                    LevelScreen.phase = 0;
                    if(LevelScreen.keyHandled)
                        LevelScreen.stage.resumeTimer();
                }
                if (selectedOption == 1)
                    setPhase(67);
                if (selectedOption == 2)
                    setPhase(44);
            }
            if (GameView.getKeyState() == 2048)
            {
                LevelScreen.phase = 0;
                if (LevelScreen.keyHandled)
                    LevelScreen.stage.resumeTimer();
            }
            if (GameView.getKeyState() == 1 || GameView.getKeyState() == 32768)
            {
                if (selectedOption > 0)
                    selectedOption--;
                else if (selectedOption == 0)
                    selectedOption = 2;
            }
            if (GameView.getKeyState() == 2 || GameView.getKeyState() == -1024)
            {
                if (selectedOption < 2)
                    selectedOption++;
                else if (selectedOption == 2)
                    selectedOption = 0;
            }
            GameView.clearKeys();
            break;

        // Exit prompt tied to the next-level pause 50: Yes returns to the menu, and No or 2048
        // reopens phase 50.
        case 61:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                if (selectedOption == 0)
                {
                    setPhase(5);
                    selectedOption = 0;
                } else
                {
                    setPhase(50);
                    selectedOption = 2;
                }
            }
            if (GameView.getKeyState() == 2048)
            {
                setPhase(50);
                selectedOption = 1;
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < 1)
                selectedOption++;
            GameView.clearKeys();
            break;

        // Help opened from a pause menu, paged like the main help. Selecting restores the pause
        // phase and cursor saved by setPhase(67).
        case 67:
            if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096 || GameView.getKeyState() == 1024)
            {
                setPhase(helpReturnState);
                selectedOption = helpReturnCursor;
            }
            if (GameView.getKeyState() == 2048)
            {
            }
            if ((GameView.getKeyState() == 1 || GameView.getKeyState() == 32768) && selectedOption > 0)
                selectedOption--;
            if ((GameView.getKeyState() == 2 || GameView.getKeyState() == -1024) && selectedOption < scrollLastLine / LINES_VISIBLE)
                selectedOption++;
            GameView.clearKeys();
            break;

        default:
            break;
        }
    }

    /**
     * Per-tick work for the current phase. Load phases do all their work in one call and call
     * game.canvas.flushScreen between steps so that the updated loadProgress can be painted. Timed
     * phases count timer or wall-clock time and switch phase when their limit is passed.
     */
    public void update()
    {
        switch (state) {
        // Start-up load order: title image, softkey images, help strings, saved settings and then
        // layout. This is followed by the title screen. The settings must be loaded before the
        // menus, which read cleanFlag and the unlocked slots.
        case 1:
            loadProgress = 7;
            game.canvas.flushScreen();

            loadProgress = 14;
            game.canvas.flushScreen();

            loadProgress = 21;
            game.canvas.flushScreen();

            loadProgress = 28;
            game.canvas.flushScreen();

            loadProgress = 35;
            game.canvas.flushScreen();

            loadProgress = 42;
            game.canvas.flushScreen();

            loadProgress = 50;
            game.canvas.flushScreen();

            loadTitleBackground();

            loadProgress = 80;
            game.canvas.flushScreen();

            loadSoftkeys();

            loadProgress = 95;
            game.canvas.flushScreen();

            onLoadDone();

            GameUtils.loadHelpStrings();
            GameUtils.loadSettings();

            loadProgress = 100;
            game.canvas.flushScreen();

            initGameData();

            setPhase(4);
            break;
            
        // The splash lasts 40 updates unless a key skips it.
        case 2:
            timer++;
            if (timer >= 40)
                setPhase(1);
            break;

        // Title tick drives the blink in drawPressAnyKey and wraps at 65530 to keep the counter
        // bounded.
        case 4:
            timer++;
            if (timer >= 65530)
                timer = 0;
            
            break;
        
        // Character load: it frees earlier images and strings, loads the chosen character's assets
        // and starts its level. It then opens the intro (17) the first time, when introPending is
        // set and saved as cleared right away, or the return text (9) after that.
        case 10:
            game.canvas.flushScreen();

            clearAssets();

            loadProgress = 10;
            game.canvas.flushScreen();

            loadCharacterAssets();

            loadProgress = 90;
            game.canvas.flushScreen();

            switch (curCharacterIndex)
            {
            case 0:
                LevelScreen.startLevel(0);
                
                loadProgress = 100;
                game.canvas.flushScreen();

                if (GameUtils.introPending[0])
                {
                    setPhase(17);
                    GameUtils.introPending[0] = false;
                    GameUtils.saveSettings();
                } else
                {
                    setPhase(9);
                }
                break;

            case 1:
                loadProgress = 100;
                game.canvas.flushScreen();

                LevelScreen.startLevel(1);
                    
                if(GameUtils.introPending[1])
                {
                    setPhase(17);
                    GameUtils.introPending[1] = false;
                    GameUtils.saveSettings();
                } else 
                {
                    setPhase(9);
                }
                break; 

            case 2:
                loadProgress = 100;
                game.canvas.flushScreen();

                LevelScreen.startLevel(2);

                if (GameUtils.introPending[2])
                {
                    setPhase(17);
                    GameUtils.introPending[2] = false;
                    GameUtils.saveSettings();
                } else
                {
                    setPhase(9);
                }
                break;
            
            case 3:
                loadProgress = 100;
                game.canvas.flushScreen();

                LevelScreen.startLevel(3);

                if(GameUtils.introPending[3])
                {
                    setPhase(17);
                    GameUtils.introPending[3] = false;
                    GameUtils.saveSettings();
                } else 
                {
                    setPhase(9);
                }
                break;

            case 4:
                loadProgress = 100;
                game.canvas.flushScreen();

                LevelScreen.startLevel(4);

                if(GameUtils.introPending[4])
                {
                    setPhase(17);
                    GameUtils.introPending[4] = false;
                    GameUtils.saveSettings();
                } else 
                {
                    setPhase(9);
                }
                break;

            case 5:
                loadProgress = 100;
                game.canvas.flushScreen();

                LevelScreen.startLevel(5);

                if(GameUtils.introPending[5])
                {
                    setPhase(17);
                    GameUtils.introPending[5] = false;
                    GameUtils.saveSettings();
                } else 
                {
                    setPhase(9);
                }
                break; 

            default:
                break;
            }

            // Every character starts with three hearts, set after the phase change because
            // setPhase does not touch them.
            GameUtils.hearts = 3;
            break;
            
        // Wall-clock countdown: once 3999 ms have passed, the level controller is switched to
        // phase 0, which starts play.
        case 11:
            lastTime = System.currentTimeMillis() - startTime;
            if(lastTime >= 3999L)
            {
                game.setPhase(0);
                lastTime = 0L;
            }
            break;
        
        // Level-up screen: adding 50 per update until timer reaches 1000 means phase 66 loads the
        // next level on the 21st update.
        case 12:
            if(timer >= 1000)
            {
                setPhase(66);
                timer = 0;
            } else 
            {
                timer += 50;
            }
            break;

        case 14:
            if(timer > loadDelay)
            {
                timer = 0;
                setPhase(20);
            } else 
            {
                timer += 50;
            }
            break;

        // Heart loss waits for checkTimeout. The timer it reads is advanced by drawHeartLost
        // during painting.
        case 19:
            checkTimeout();
            break;

        // Congratulations screen: after the timer passes 3000 (62 updates), the ending text (13)
        // is shown; a select code can skip the wait.
        case 21:
            if(timer > 3000)
            {
                timer = 0;
                setPhase(13);
            } else
            {
                timer += 50;
            }
            break;

        // Challenge countdown, like phase 11, but control goes to the controller's phase 2.
        case 28:
            lastTime = System.currentTimeMillis() - startTime;

            if (lastTime >= 3999L) {
                game.setPhase(2);
                lastTime = 0L;
            }
            break;

        case 31:
            // If nextRandom(24) returns 0 to 23, row is 0 to 5 and col is 0 to 3.
            int index;

            // pick a frame that does not repeat the recent ones
            do {
                index = GameUtils.nextRandom(24);
            } while (isDuplicate(index));

            loadProgress = 20;
            game.canvas.flushScreen();

            // For example, index 13 gives row 3 and col 1. Row picks the scene and time limit, and
            // both values are passed to the next level.
            int row = index / 4;
            int col = index % 4;

            loadProgress = 30;
            game.canvas.flushScreen();

            // Shifts the history so that isDuplicate compares the next pick against this one and
            // the one before it.
            recentPositions[1] = recentPositions[0];
            recentPositions[0] = index;

            SpriteBank.releaseAll();

            loadProgress = 80;
            game.canvas.flushScreen();

            // The scene for the row's stage id is loaded before loadNextLevel builds the level
            // from row and col.
            SpriteBank.loadScene(LevelScreen.getStageId(row));
            LevelScreen.loadNextLevel(row, col);

            loadProgress = 100;
            game.canvas.flushScreen();

            setPhase(28);
            break;

        case 33:
            if (timer > loadDelay) {
                timer = 0;
                setPhase(30);
            } else {
                timer += 50;
            }
            break;

        case 34:
            GameUtils.updateMessage();
            if (timer > pauseDelay)
            {
                timer = 0;
                setPhase(30);
            } else {
                timer += 50;
            }
            break;

        // End of a story level: onRoundDone chooses between level up and congratulations.
        case 56:
            onRoundDone();
            break;

        // Challenge round won: the next random level is loaded straight away through phase 31.
        case 57:
            setPhase(31);
            break;
        
        case 66:
            game.canvas.flushScreen();

            SpriteBank.releaseAll();

            loadProgress = 30;
            game.canvas.flushScreen();

            // The scene is loaded before createStage builds the level that uses it. Afterwards the
            // countdown phase 11 starts.
            SpriteBank.loadScene(LevelScreen.stageId);
            loadProgress = 60;
            game.canvas.flushScreen();

            LevelScreen.stage = LevelScreen.createStage(LevelScreen.stageId, LevelScreen.levelIndex);
            loadProgress = 100;
            game.canvas.flushScreen();

            setPhase(11);
            break;

        default:
            break;
        }
    }

    /**
     * Draws the current phase. HUD phases paint the shared buffer and the heart row. Typewriter
     * phases add the text box, and the softkey arrow shows whether the page has finished typing.
     */
    public void paint(Graphics g)
    {
        switch (state) {
        case 1:
            drawLoading(g);
            break;

        case 2:
            drawSplash(g);
            break;

        case 4:
            drawPressAnyKey(g);
            break;

        case 5:
            drawMainMenu(g);
            break;

        case 6:
            drawCharacterSelect(g);
            break;

        case 9:
            drawGameHud(g);
            typeText(g);
            GameUtils.drawLeftCap(g);
            drawSoftkeyHint(g, typeFinished);
            break;

        case 10:
            drawLoading(g);
            break;
            
        // Shows a whole-second countdown for the first 2999 ms, then the stage hint until update
        // hands over at 3999 ms. For example, 1500 ms elapsed shows (3999 - 1500) / 1000 = 2.
        case 11:
            drawGameHud(g);
            if (lastTime < 2999L)
            {
                drawCountdown(g, lastTime);
            } else
            {
                drawCenteredText(g, LevelScreen.stageHint);
            }
            break;

        case 12:
            drawGameHud(g);
            drawCenteredText(g, "Level Up!");
            GameUtils.drawLeftCap(g);
            break;

        case 13:
            drawGameHud(g);
            typeText(g);
            GameUtils.drawLeftCap(g);
            drawSoftkeyHint(g, typeFinished);
            break;

        case 14:
            drawGameHud(g);
            drawCenteredText(g, "Game Over");
            break;

        case 16:
            drawGameHud(g);
            GameUtils.drawLeftCap(g);
            typeText(g);
            drawSoftkeyHint(g, typeFinished);
            break;

        case 17:
            drawGameHud(g);
            typeText(g);
            GameUtils.drawLeftCap(g);
            drawSoftkeyHint(g, typeFinished);
            break;
        
        // The arrow is drawn in its finished style here regardless of typing progress.
        case 18:
            drawGameHud(g);
            typeText(g);
            GameUtils.drawLeftCap(g);
            drawSoftkeyHint(g, true);
            break;
        
        // The hearts left plus the animation of the lost one.
        case 19:
            drawGameHud(g);
            drawHeartLost(g);
            break;

        case 20:
            drawDialog(g, "Try Again?", yesNoOptions, dialogOffsetY);
            break;

        case 21:
            drawGameHud(g);
            drawCenteredText(g, "Congratulations!");
            drawSoftkeyHint(g, true);
            GameUtils.drawLeftCap(g);
            break;

        case 26:
            drawBestRecords(g);
            GameUtils.drawLeftCap(g);
            typeText(g);
            drawSoftkeyHint(g, typeFinished);
            break;
        
        case 27:
            drawBestRecords(g);
            GameUtils.drawLeftCap(g);
            typeText(g);
            drawSoftkeyHint(g, typeFinished);
            break;

        case 28:
            drawBestRecords(g);
            if (lastTime < 2999L)
            {
                drawCountdown(g, lastTime);
            } else
            {
                drawCenteredText(g, LevelScreen.nextStageHint);
            }
            break;
        
        case 30:
            drawDialog(g, "Try Again?", yesNoOptions, dialogOffsetY);
            break;

        case 31:
            drawLoading(g);
            break;

        case 33:
            drawBestRecords(g);
            drawCenteredText(g, "Game Over");
            GameUtils.drawLeftCap(g);
            break;

        case 34:
            drawBestRecords(g);
            drawCenteredText(g, "Game Over");
            GameUtils.drawLeftCap(g);
            GameUtils.drawMessage(g);
            break;
        
        case 35:
            drawResetPrompt(g);
            break;
        
        case 36:
            drawScrollText(g, GameUtils.aboutText);
            break;
        
        // Pause menus share one layout; the three-entry lists use 0 offset and 20 px row steps.
        case 37:
            drawDialogWithSpacing(g, "", new String[] {
                "Resume", "Help", "Main Menu"
            }, MENU_TOP_OFFSET);
            drawTitleText(g, "Paused", 4);
            GameUtils.drawRightEdge(g);
            break;
        
        case 38:
            GameUtils.fillBands(g, GameUtils.fadeColors);
            drawPanel(g);
            drawMenu(g, "", yesNoOptions, resetOffsetY);
            drawMessageBox(g, "Your progress will be erased if you reset the game. Continue?");
            GameUtils.drawRightEdge(g);
            break;

        case 39:
            drawScrollText(g, GameUtils.helpText);
            break;

        case 40:
            drawDialog(g, "Exit Game?", yesNoOptions, dialogOffsetY);
            break;

        case 41:
            drawDialog(g, "", yesNoOptions, dialogOffsetY);
            drawMessageBox(g, "Your progress will be erased if you Restart the game. Restart?");
            GameUtils.drawRightEdge(g);
            break;

        case 42:
            drawDialog(g, "", new String[] {
                "Continue", "Restart"
            }, dialogOffsetY);
            GameUtils.drawRightEdge(g);
            break;

        case 43:
            drawDialog(g, "", new String[] {
                "New Game"
            }, NEW_GAME_OFFSET);
            GameUtils.drawRightEdge(g);
            break;

        // Exit confirm: the question is wrapped into two lines at the top of the panel, above the
        // Yes/No rows drawn by drawDialog.
        case 44:
            drawDialog(g, "", yesNoOptions, dialogOffsetY);

            GameUtils.textRenderer.drawWrapped(
                g,
                "Exit to\nMain Menu?",
                (GameView.screenWidth - TEXT_WIDTH) / 2,
                (GameView.screenHeight - 114) / 2 + 15,
                TEXT_WIDTH,
                GameView.screenHeight,
                2
            );
            break;
        
        case 47:
            drawDialogWithSpacing(g, "", new String[] {
                "Resume", "Help", "Main Menu"
            }, MENU_TOP_OFFSET);
            drawTitleText(g, "Paused", 4);
            GameUtils.drawRightEdge(g);
            break;

        // Four-entry pause lists are lifted 9 px so that they fit the 114 px panel.
        case 48:
            drawDialogWithSpacing(g, "", new String[] {
                "Resume", "Restart", "Help", "Main Menu"
            }, PAUSE_LIST_OFFSET);
            drawTitleText(g, "Paused", 4);
            GameUtils.drawRightEdge(g);
            break;

        case 50:
            drawDialogWithSpacing(g, "", new String[] {
                "Resume", "Restart", "Help", "Main Menu"
            }, PAUSE_LIST_OFFSET);
            drawTitleText(g, "Paused", 4);
            GameUtils.drawRightEdge(g);
            break;

        case 51:
            drawDialog(g, "Restart Game?", yesNoOptions, dialogOffsetY);
            break;

        case 56:
            drawGameHud(g);
            break;

        case 57:
            drawBestRecords(g);
            break;

        case 59:
            drawDialog(g, "", yesNoOptions, dialogOffsetY);
            GameUtils.textRenderer.drawWrapped(
                g,
                "Exit to\nMain Menu?",
                (GameView.screenWidth - TEXT_WIDTH) / 2,
                (GameView.screenHeight - 114) / 2 + 15,
                TEXT_WIDTH,
                GameView.screenHeight,
                2
            );
            break;

        case 60:
            drawDialogWithSpacing(g, "", new String[] {
                "Resume", "Help", "Main Menu"
            }, MENU_TOP_OFFSET);
            drawTitleText(g, "Paused", 45);
            GameUtils.drawRightEdge(g);
            break;
        
        case 61:
            drawDialog(g, "", yesNoOptions, dialogOffsetY);
            GameUtils.textRenderer.drawWrapped(
                g,
                "Exit to\nMain Menu?",
                (GameView.screenWidth - TEXT_WIDTH) / 2,
                (GameView.screenHeight - 114) / 2 + 15,
                TEXT_WIDTH,
                GameView.screenHeight,
                2
            );
            break;

        case 64:
            drawLoading(g);
            break;

        case 66:
            drawLoading(g);
            break;

        // Help opened from a pause menu, drawn as paged text over the panel.
        case 67:
            drawOptionsMenu(g, GameUtils.helpText);
            break;

        default:
            break;
        }
    }

    /**
     * Rejects a repeat of the latest pick. It also rejects a third pick in a row from one group,
     * where the group is index % 20 / 4. For example, with history [5, 6] (both group 1), 7 is
     * rejected and 9 (group 2) is accepted. After resetRecords both entries are -1, which Java
     * gives as group 0, the same group as indices 0 to 3 and 20 to 23.
     */
    private boolean isDuplicate(int index) {
        if (index == recentPositions[0]) {
            return true;
        }

        // the last two picks shared a group: reject a third from that group
        if (recentPositions[0] % 20 / 4 != recentPositions[1] % 20 / 4) {
            return false;
        }

        if (index % 20 / 4 != recentPositions[1] % 20 / 4) {
            return false;
        }

        return true;
    }

    /**
     * Starts a fresh two-entry history. -1 is not a pick index, so only the group rule in
     * isDuplicate applies to the first pick.
     */
    public void resetRecords()
    {
        if(recentPositions != null)
        {
            recentPositions = null;
        }
        recentPositions = new int[2];

        for(int i = 0; i < recentPositions.length; i++)
        {
            recentPositions[i] = -1;
        }
    }

    /**
     * Only stores the index; loading for it happens in update phase 10.
     */
    public void setCharacter(int index)
    {
        curCharacterIndex = index;
    }

    /**
     * Loads the head image for the chosen index; any other index leaves imgCharacter as it was.
     * The heart sheet is loaded for every index.
     */
    private void loadCharacterImages(int characterIndex) {
        switch (characterIndex) {
        case 0: imgCharacter = ResourceUtil.loadImage("cinderella_head.png"); break;
        case 1: imgCharacter = ResourceUtil.loadImage("belle_head.png"); break;
        case 2: imgCharacter = ResourceUtil.loadImage("aurora_head.png"); break;
        case 3: imgCharacter = ResourceUtil.loadImage("snowwhite_head.png"); break;
        case 4: imgCharacter = ResourceUtil.loadImage("jasmine_head.png"); break;
        case 5: imgCharacter = ResourceUtil.loadImage("ariel_head.png"); break;
        default: break;
        }

        // This sheet holds the heart frames that drawHeartFrame clips. It is loaded together with
        // every character.
        imgHearts = ResourceUtil.loadImage("07.png");
    }

    /**
     * Drops both image references so that the System.gc call in clearAssets can reclaim them.
     */
    private void unloadCharacterImages()
    {
        imgCharacter = null;
        imgHearts = null;
    }

    /**
     * Part of the start-up load; the bar moves to 75 % once the title image is in.
     */
    private void loadTitleBackground()
    {
        imgTitle = ResourceUtil.loadImage("title_bg.png");
        loadProgress = 75;
        game.canvas.flushScreen();
    }

    /**
     * The font comes first because every text draw and setText wrap uses GameUtils.textRenderer.
     */
    private void initResources()
    {
        initFont();
        loadSplash();
        resetLoadProgress();
    }

    /**
     * Creates the shared renderer, loads its character widths and adds 1 px of spacing, which all
     * width and wrap measurements then include.
     */
    private void initFont()
    {
        GameUtils.textRenderer = new TextRenderer();
        GameUtils.textRenderer.loadCharWidths();
        GameUtils.textRenderer.setExtraSpacing(1);
    }

    private void loadSplash()
    {
        imgSplash = ResourceUtil.loadImage("splash.png");
    }

    private void resetLoadProgress()
    {
        loadProgress = 0;
    }

    /**
     * Loads the arrow and bar images used by the GameUtils softkey and edge drawing, and reports
     * 85 % and then 90 %.
     */
    private void loadSoftkeys()
    {
        GameUtils.arrowImage = ResourceUtil.loadImage("softkey-0.png");
        GameUtils.barImage  = ResourceUtil.loadImage("softkey-1.png");
        loadProgress = 85;
        game.canvas.flushScreen();
        loadProgress = 90;
        game.canvas.flushScreen();
    }

    private void onLoadDone()
    {
    }

    /**
     * Needs the screen size; it sets the level controller's centre and the text box position.
     */
    private void initGameData()
    {
        LevelScreen.computeCenter();
        computeLayout();
    }

    /**
     * Called from phase 10 between 10 % and 90 %. It loads the head image and then the character's
     * story, clean and mini-game strings, moving the bar after each step.
     */
    private void loadCharacterAssets()
    {
        loadCharacterImages(curCharacterIndex);

        loadProgress = 30;
        game.canvas.flushScreen();

        GameUtils.loadStoryStrings(curCharacterIndex);

        loadProgress = 40;
        game.canvas.flushScreen();

        GameUtils.loadCleanStrings(curCharacterIndex);

        loadProgress = 60;
        game.canvas.flushScreen();

        GameUtils.loadMiniGameString(curCharacterIndex);

        loadProgress = 80;
        game.canvas.flushScreen();
    }

    /**
     * Clears loaded strings and level progress, but not images.
     */
    private void unloadGameAssets()
    {
        GameUtils.clearStrings();
        LevelScreen.resetLevels();
    }

    /**
     * Releases character images and strings, then asks the VM to collect them before the next
     * load.
     */
    private void clearAssets()
    {
        unloadCharacterImages();
        GameUtils.clearStrings();
        System.gc();
    }

    /**
     * Releases scene sprites and the pending next-stage object before the menu is shown.
     */
    private void unloadMenuAssets()
    {
        SpriteBank.releaseAll();
        LevelScreen.nextStage = null;
    }

    /**
     * Each character has three levels, counted by LevelScreen.levelIndex. For example, index 1
     * becomes 2 and shows Level Up (12), while index 2 becomes 3, shows Congratulations (21) and
     * resets to 0.
     */
    private void onRoundDone()
    {
        timer = 0;
        LevelScreen.levelIndex++;
        if (LevelScreen.levelIndex >= 3)
        {
            setPhase(21);
            LevelScreen.levelIndex = 0;
        } else
        {
            setPhase(12);
        }
    }

    private void computeLayout()
    {
        typeBoxY = GameView.screenHeight - 60;
    }

    /**
     * Challenge background: the band fill and ground strip, then the best record, last record and
     * current round as outlined text left of centre.
     */
    private void drawBestRecords(Graphics g2)
    {
        GameUtils.fillBands(g2, GameUtils.fadeColors);
        GameUtils.drawGroundBand(g2);
        GameUtils.drawOutlinedText(g2, "Best Record: " + GameUtils.bestRecord, x + RECORD_X, y + BEST_RECORD_Y);
        GameUtils.drawOutlinedText(g2, "Last Record: " + GameUtils.lastRecord, x + LAST_RECORD_X, y + LAST_RECORD_Y);
        GameUtils.drawOutlinedText(g2, "Round: " + GameUtils.challengeRound, x + ROUND_X, y + ROUND_Y);
    }

    /**
     * Paints the prepared buffer (backdrop or character panel) and then the remaining hearts on
     * top.
     */
    private void drawGameHud(Graphics g2)
    {
        SpriteBank.paintBuffer(g2);
        drawHearts(g2, GameUtils.hearts);
    }

    /**
     * Whole seconds left before the 3999 ms hand-over. Values below 1000 ms give 3, values below
     * 2000 give 2, and 2998 ms gives 1. The caller stops calling it at 2999, so 0 is not shown.
     */
    private void drawCountdown(Graphics g2, long elapsedMs)
    {
        long n = (3999L - elapsedMs) / 1000L;
        String s = String.valueOf(n); 
        int sx = x - GameUtils.textRenderer.getTextWidth(s) / 2 + hintTextOffsetX;
        int sy = y + hintTextOffsetY;
        GameUtils.drawPlainText(g2, s, sx, sy);
    }

    /**
     * Wraps the text across the full screen width, alignment mode 2, and centres the block
     * vertically on y + 33.
     */
    private void drawCenteredText(Graphics graphics, String text)
    {
        GameUtils.textRenderer.drawWrapped(graphics, text, 0, y + CENTER_TEXT_Y - GameUtils.textRenderer.getTextHeight(text, GameView.screenWidth) / 2, GameView.screenWidth, GameView.screenHeight, 2);
    }

    /**
     * The list text is already in the buffer from drawMenuToBuffer, so only the marker is drawn.
     * Its x comes from the highlighted entry's width, and its row offsets must match those used
     * when the list was drawn.
     */
    private void drawMainMenu(Graphics g2)
    {
        SpriteBank.paintBuffer(g2);
        if (GameUtils.cleanFlag)
        {
            GameUtils.drawEdgeSegments(g2, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(mainCleanMenu[selectedOption])) / 2 + CURSOR_X, (GameView.screenHeight - 114) / 2 + listStartY + ROW_GAP * selectedOption + selectedYOffset);
        } else
        {
            GameUtils.drawEdgeSegments(g2, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(mainMenu[selectedOption])) / 2 + CURSOR_X, (GameView.screenHeight - 114) / 2 + listStartYReduced + ROW_GAP * selectedOption + selectedYOffset);
        }
    }

    /**
     * Measures "Locked" for locked slots so that the marker lines up with what drawCharacterList
     * wrote into the buffer.
     */
    private void drawCharacterSelect(Graphics g2)
    {
        SpriteBank.paintBuffer(g2);
        GameUtils.drawEdgeSegments(g2, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(GameUtils.unlocked[selectedOption] ? characterNames[selectedOption] : "Locked")) / 2 + CURSOR_X, (GameView.screenHeight - 114) / 2 + listStartY + ROW_GAP * selectedOption + selectedYOffset);
    }

    /**
     * Fills the whole screen with one colour and centres the splash image; imgSplash must still be
     * loaded, which holds until phase 1 clears it.
     */
    private void drawSplash(Graphics g2)
    {
        GameUtils.setFullClip(g2);

        g2.setColor(16777215);
        g2.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);

        g2.drawImage(
            imgSplash, 
            (GameView.screenWidth - imgSplash.getWidth()) / 2, 
            (GameView.screenHeight - imgSplash.getHeight()) / 2, 
            Graphics.TOP | Graphics.LEFT
        );
    }

    /**
     * The prompt is visible when timer % 10 is 0 to 5, so it shows for 6 of every 10 updates. Its
     * x is centred using the system font's width.
     */
    private void drawPressAnyKey(Graphics g2) {
        GameUtils.fillBands(g2, GameUtils.fadeColors);

        GameUtils.setFullClip(g2);

        g2.drawImage(
            imgTitle,
            (GameView.screenWidth - 130) / 2 + imageTopX,
            yTitle + imageTopY,
            Graphics.TOP | Graphics.LEFT
        );

        // blink the prompt
        if (timer % 10 <= 5) {
            GameUtils.drawOutlinedText(
                g2,
                "Press Any Key",
                (GameView.screenWidth - GameUtils.font.stringWidth("Press Any Key")) / 2,
                GameView.screenHeight + PRESS_KEY_Y
            );
        }
    }

    /**
     * Draws a 120 by 114 panel centred on x, whose top is 3 px above y - 57, with a 2 px border.
     * Menus measure from (screenHeight - 114) / 2, which is 3 px below the panel top.
     */
    public static void drawPanel(Graphics g2)
    {
        GameUtils.setFullClip(g2);
        // Outer panel border/fill
        g2.setColor(16117327);
        g2.fillRect(x - 60, y - 57 - 3, 120, 114);

        // Inner panel fill
        g2.setColor(10429509);
        g2.fillRect(x - 60 + 2, y - 57 + 2 - 3, 116, 110);
    }

    /**
     * The loading text and bar are placed inside a DIALOG_HEIGHT tall area centred vertically.
     */
    private void drawLoading(Graphics g) {
        GameUtils.fillBands(g, GameUtils.fadeColors);

        GameUtils.drawOutlinedText(
            g,
            "Loading...",
            (GameView.screenWidth - GameUtils.font.stringWidth("Loading...")) / 2,
            (GameView.screenHeight - DIALOG_HEIGHT) / 2 + LOAD_TEXT_OFFSET
        );

        drawLoadingBar(g, loadProgress);
    }

    /**
     * Draws a 100 by 4 frame, a 98 by 2 dark track, and a fill of width 100 * progress / 100 - 2.
     * At 100 % the fill covers the 98 px track; at 50 % it is 48 px.
     */
    private void drawLoadingBar(Graphics g, int progress) {
        GameUtils.setFullClip(g);
        g.setColor(6358337);
        g.fillRect(
            (GameView.screenWidth - LOADING_BAR_WIDTH) / 2,
            (GameView.screenHeight - DIALOG_HEIGHT) / 2 + LOADING_BAR_Y,
            LOADING_BAR_WIDTH,
            LOADING_BAR_HEIGHT
        );

        g.setColor(0);
        g.fillRect(
            (GameView.screenWidth - LOADING_BAR_WIDTH) / 2 + 1,
            (GameView.screenHeight - DIALOG_HEIGHT) / 2 + LOADING_BAR_Y + 1,
            98,
            2
        );

        g.setColor(16117327);
        g.fillRect(
            (GameView.screenWidth - LOADING_BAR_WIDTH) / 2 + 1,
            (GameView.screenHeight - DIALOG_HEIGHT) / 2 + LOADING_BAR_Y + 1,
            LOADING_BAR_WIDTH * progress / 100 - 2,
            2
        );
    }

    /**
     * The arrow 9 px from the bottom-right corner uses style 1 while a page is still typing and
     * style 0 once it is finished.
     */
    private void drawSoftkeyHint(Graphics g2, boolean active)
    {
        if(!active)
            GameUtils.drawArrow(g2, GameView.screenWidth - 9, GameView.screenHeight - 9, 1, 3);
        else
            GameUtils.drawArrow(g2, GameView.screenWidth - 9, GameView.screenHeight - 9, 0, 3);
    }

    /**
     * Completing the last character enables the challenge menu through cleanFlag. Any other
     * character unlocks the next one and puts the cursor on it. Either way, sprites are released
     * and settings saved.
     */
    private void onCharacterChosen()
    {
        if(curCharacterIndex == 5)
        {
            GameUtils.cleanFlag = true;
            setPhase(5);
            selectedOption = 0;
        } else
        {
            GameUtils.unlocked[curCharacterIndex + 1] = true;
            selectedOption = curCharacterIndex + 1;
            setPhase(6);
        }
        SpriteBank.releaseAll();
        GameUtils.saveSettings();
    }

    /**
     * After timer passes 3000 (61 paints of drawHeartLost), the game ends (14) if no hearts are
     * left, or replays the level's countdown (11).
     */
    private void checkTimeout()
    {
        if(timer > 3000)
        {
            if(GameUtils.hearts <= 0)
            {
                setPhase(14);
            } else
            {
                setPhase(11);
            }
        }
    }

    /**
     * The animated heart sits in slot hearts, directly after the remaining ones. For example, with
     * 2 hearts left, slots 0 and 1 are drawn whole and slot 2 animates.
     */
    private void drawHeartLost(Graphics g2)
    {
        drawHearts(g2, GameUtils.hearts);

        // timer grows 50 per paint. The frame is (timer - 250) / 50 / 4, so timer 250 gives frame
        // 0 and 1050 gives frame 4, which stops the animation. Earlier negative frames are clamped
        // to 0 by drawHeartFrame.
        if ((timer - 250) / 50 / 4 < 4)
        {
            drawHeart(g2, GameUtils.hearts, (timer - 250) / 50 / 4);
            System.out.println((timer - 250) / 50 / 4);
        }
        timer += 50;
    }

    /**
     * Draws the title and options without a background; phase 38 draws its own bands and panel
     * first. The options must contain selectedOption, because the marker measures
     * options[selectedOption].
     */
    private void drawMenu(Graphics g2, String s, String[] options, int anchorOffset)
    {
        GameUtils.textRenderer.drawString(g2, s, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(s)) / 2, (GameView.screenHeight - 114) / 2 + menuTitleOffset);

        for(int i = 0; i < options.length; i++)
        {
            GameUtils.textRenderer.drawString(g2, options[i], (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(options[i])) / 2, (GameView.screenHeight - 114) / 2 + MENU_LIST_TOP + ROW_GAP * i + anchorOffset);
        }
        
        GameUtils.drawEdgeSegments(g2, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(options[selectedOption])) / 2 + CURSOR_X, (GameView.screenHeight - 114) / 2 + MENU_LIST_TOP + ROW_GAP * selectedOption + selectedYOffset + anchorOffset);
        
        GameUtils.drawLeftEdge(g2);
    }

    /**
     * Draws the faded backdrop and panel, a centred title 24 px below the panel reference line,
     * and options 18 px apart; selectedOption must index options.
     */
    private void drawDialog(Graphics g2, String s, String[] options, int anchorOffset)
    {
        GameUtils.fillBands(g2, GameUtils.fadeColors);
        drawPanel(g2);
        GameUtils.textRenderer.drawString(g2, s, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(s)) / 2, (GameView.screenHeight - 114) / 2 + menuTitleOffset);

        for(int i = 0; i < options.length; i++)
        {
            GameUtils.textRenderer.drawString(g2, options[i], (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(options[i])) / 2, (GameView.screenHeight - 114) / 2 + MENU_LIST_TOP + ROW_GAP * i + anchorOffset);
        }

        GameUtils.drawEdgeSegments(g2, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(options[selectedOption])) / 2 + CURSOR_X, (GameView.screenHeight - 114) / 2 + MENU_LIST_TOP + ROW_GAP * selectedOption + selectedYOffset + anchorOffset);

        GameUtils.drawLeftEdge(g2);
    }

    /**
     * Same as drawDialog, but with 20 px rows, used for the pause lists.
     */
    private void drawDialogWithSpacing(Graphics g2, String s, String[] options, int anchorOffset)
    {
        int step = 20;
        GameUtils.fillBands(g2, GameUtils.fadeColors);
        drawPanel(g2);
        GameUtils.textRenderer.drawString(g2, s, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(s)) / 2, (GameView.screenHeight - 114) / 2 + menuTitleOffset);

        for (int i=0; i<options.length; i++) {
            GameUtils.textRenderer.drawString(g2, options[i], (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(options[i])) / 2, (GameView.screenHeight - 114) / 2 + MENU_LIST_TOP + step * i + anchorOffset);
        }

        GameUtils.drawEdgeSegments(g2, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(options[selectedOption])) / 2 + CURSOR_X, (GameView.screenHeight - 114) / 2 + MENU_LIST_TOP + step * selectedOption + selectedYOffset + anchorOffset);
        
        GameUtils.drawLeftEdge(g2);
    }

    private void drawTitleText(Graphics g2, String s, int offsetY)
    {
        GameUtils.textRenderer.drawString(g2, s, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(s)) / 2, (GameView.screenHeight - 114) / 2 + offsetY);
    }

    /**
     * Wraps the message at TEXT_WIDTH from 10 px below the screen top, above the panel.
     */
    private void drawMessageBox(Graphics g2, String s)
    {
        GameUtils.textRenderer.drawWrapped(g2, s, (GameView.screenWidth - TEXT_WIDTH) / 2, MESSAGE_TOP, TEXT_WIDTH, GameView.screenHeight, 2);
    }

    /**
     * Pages by moving the text up by five line heights per page and clipping it to a five-line
     * window starting at y - 43. For example, page 1 with 10 px lines starts the text 50 px above
     * that window.
     */
    private void drawScrollText(Graphics g2, String s)
    {
        GameUtils.fillBands(g2, GameUtils.fadeColors);
        drawPanel(g2);

        GameUtils.textRenderer.drawWrappedClipped(g2, s, (GameView.screenWidth - TEXT_WIDTH) / 2, y + BOX_Y_OFFSET - LINES_VISIBLE * GameUtils.textRenderer.getLineHeight() * selectedOption, TEXT_WIDTH, y + BOX_Y_OFFSET - 1, y + BOX_Y_OFFSET + GameUtils.textRenderer.getLineHeight() * LINES_VISIBLE, 2);
        // Each arrow is drawn in one of two styles depending on whether scrolling is possible in
        // its direction. The top arrow's style comes from selectedOption > 0 and the bottom
        // arrow's from the last page, scrollLastLine / LINES_VISIBLE.
        GameUtils.drawArrow(g2, x + ARROW_X, y + ARROW_TOP_Y, selectedOption > 0 ? 0 : 1, 0);
        GameUtils.drawArrow(g2, x + ARROW_BOTTOM_X, y + ARROW_BOTTOM_Y, selectedOption < scrollLastLine / LINES_VISIBLE ? 0 : 1, 1);
        GameUtils.drawLeftEdge(g2);
    }

    /**
     * The same paged drawing as drawScrollText, used by phase 67 for the help text.
     */
    private void drawOptionsMenu(Graphics g2, String s)
    {
        GameUtils.fillBands(g2, GameUtils.fadeColors);
        drawPanel(g2);

        GameUtils.textRenderer.drawWrappedClipped(g2, s, (GameView.screenWidth - TEXT_WIDTH) / 2, y + BOX_Y_OFFSET - LINES_VISIBLE * GameUtils.textRenderer.getLineHeight() * selectedOption, TEXT_WIDTH, y + BOX_Y_OFFSET - 1, y + BOX_Y_OFFSET + GameUtils.textRenderer.getLineHeight() * LINES_VISIBLE, 2);
        GameUtils.drawArrow(g2, x + ARROW_X, y + ARROW_TOP_Y, selectedOption > 0 ? 0 : 1, 0);
        GameUtils.drawArrow(g2, x + ARROW_BOTTOM_X, y + ARROW_BOTTOM_Y, selectedOption < scrollLastLine / LINES_VISIBLE ? 0 : 1, 1);
        GameUtils.drawLeftEdge(g2);
    }

    /**
     * A single entry, 44 px below the panel reference line. With selectedOption 0, the marker
     * lands 4 px below that row, as on other lists.
     */
    private void drawResetPrompt(Graphics g2)
    {
        GameUtils.fillBands(g2, GameUtils.fadeColors);
        drawPanel(g2);
        String s = "Reset Game";
        GameUtils.textRenderer.drawString(g2, s, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(s)) / 2, (GameView.screenHeight - 114) / 2 + 32 + 12);
        GameUtils.drawEdgeSegments(g2, (GameView.screenWidth - GameUtils.textRenderer.getTextWidth(s)) / 2 + CURSOR_X, (GameView.screenHeight - 114) / 2 + MENU_LIST_TOP + ROW_GAP * selectedOption + selectedYOffset + 12);
        GameUtils.drawLeftEdge(g2);
        GameUtils.drawRightEdge(g2);
    }

    // Typewriter effect: reveals one more character of the current page per frame
    private void typeText(Graphics g2)
    {
        // Draws the current page up to typedChars characters and reveals one more per paint.
        // typeFinished is set once the whole page is visible.
        if (typeMax >= typeIndex)
        {
            // Pages already contain newlines from setText. Drawing a prefix of typedChars
            // characters reveals the page one character per paint until the whole page is shown.
            GameUtils.textRenderer.drawWrapped(g2, typeLines[typeIndex].substring(0, typedChars), TEXT_LEFT, typeBoxY + TEXT_TOP, typeWidth - TEXT_MARGIN, 60, 1);
            if (typeLines[typeIndex].length() > typedChars)
            {
                typedChars++;
            } else
            {
                typeFinished = true;
                // blinkStep cycles 0, 1, 2 on every paint once the page is finished.
                blinkStep++;
                if(blinkStep > 2)
                    blinkStep = 0;
            }
        }
    }

    private void advanceText()
    {
        // A select press on a page still typing shows it all at once. A press on a finished page
        // moves to the next page, or after the last page resets the position and sets typeDone,
        // which the caller checks.
        if (typeFinished)
        {
            if (typeMax > typeIndex)
            {
                typeIndex++;
                typedChars = 0;
                typeFinished = false;
            } else
            {
                typedChars = 0;
                typeIndex = 0;
                typeDone = true;
            }
        } else
        {
            typedChars = typeLines[typeIndex].length();
        }
    }

    // Splits the text into '*'-separated pages and wraps each to the text box width
    private void setText(String s)
    {
        // Each '*' separated page is replaced by its wrapped lines, each followed by a newline.
        // For example, if splitString returns three pages, typeMax is 2 and typing starts at page
        // 0.
        typeLines = ResourceUtil.splitString(s, '*');
        StringBuffer stringbuffer = new StringBuffer("");
        for(int i = 0; i < typeLines.length; i++)
        {
            String wrapped[] = GameUtils.textRenderer.wrapText(typeLines[i], typeWidth - TEXT_MARGIN);
            for(int j = 0; j < wrapped.length; j++)
                stringbuffer = stringbuffer.append(wrapped[j]).append("\n");

            typeLines[i] = stringbuffer.toString();
            // Empties the reused buffer so the next page starts without the previous page's lines.
            stringbuffer = stringbuffer.delete(0, stringbuffer.length());
        }

        typeMax = typeLines.length - 1;
        typeDone = false;
        typeFinished = false;
    }

    /**
     * Intro text shown on a character's first visit (phase 17).
     */
    private void showIntro()
    {
        setText(GameUtils.cleanText);
    }

    /**
     * Text shown on later visits to a character (phase 9).
     */
    private void showReturnIntro()
    {
        setText(GameUtils.firstAttText);
    }

    /**
     * Ending text shown after the three levels (phase 13).
     */
    private void showEnding()
    {
        setText(GameUtils.miniGameText);
    }

    /**
     * Story text shown before a level loads (phase 16).
     */
    private void showStory()
    {
        setText(GameUtils.storyText);
    }

    /**
     * Creates the shared buffer and draws the faded backdrop and title image into it. It needs
     * imgTitle, which is loaded during the start-up load before phase 4.
     */
    private void captureBackground()
    {
        SpriteBank.createBuffer();
        GameUtils.fillBands(SpriteBank.bufferGraphics, GameUtils.fadeColors);
        GameUtils.setFullClip(SpriteBank.bufferGraphics);
        SpriteBank.bufferGraphics.drawImage(imgTitle, (GameView.screenWidth - 130) / 2 + imageTopX, yTitle + imageTopY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws into the existing buffer without creating one. The list offsets here must match those
     * in drawMainMenu.
     */
    private void drawMenuToBuffer()
    {
        GameUtils.fillBands(SpriteBank.bufferGraphics, GameUtils.fadeColors);
        drawPanel(SpriteBank.bufferGraphics);
        GameUtils.drawLeftEdge(SpriteBank.bufferGraphics);
        if (GameUtils.cleanFlag)
        {
            for (int i = 0; i < mainCleanMenu.length; i++)
            {
                GameUtils.textRenderer.drawWrapped(SpriteBank.bufferGraphics, mainCleanMenu[i], 0, (GameView.screenHeight - 114) / 2 + listStartY + ROW_GAP * i, GameView.screenWidth, GameView.screenHeight, 2);
            }
        } else
        {
            for (int i = 0; i < mainMenu.length; i++)
            {
                GameUtils.textRenderer.drawWrapped(SpriteBank.bufferGraphics, mainMenu[i], 0, (GameView.screenHeight - 114) / 2 + listStartYReduced + ROW_GAP * i, GameView.screenWidth, GameView.screenHeight, 2);
            }
        }
    }

    /**
     * Fresh buffer holding only the backdrop and panel, for the option, about, help and reset
     * screens.
     */
    private void prepareBuffer()
    {
        SpriteBank.createBuffer();
        GameUtils.fillBands(SpriteBank.bufferGraphics, GameUtils.fadeColors);
        drawPanel(SpriteBank.bufferGraphics);
    }

    /**
     * Redraws the buffer with the character's head and its own colour table. It needs
     * imgCharacter, loaded in phase 10, and an index from 0 to 5 leaves the buffer blank.
     */
    private void drawCharacterPreview()
    {
        SpriteBank.createBuffer();
        switch (curCharacterIndex) {
        case 0: drawAvatarPanel(SpriteBank.bufferGraphics, GameUtils.fadeColors, imgCharacter); break;
        case 1: drawAvatarPanel(SpriteBank.bufferGraphics, GameUtils.cloudColors, imgCharacter); break;
        case 2: drawAvatarPanel(SpriteBank.bufferGraphics, GameUtils.groundColors, imgCharacter); break;
        case 3: drawAvatarPanel(SpriteBank.bufferGraphics, GameUtils.skyColors, imgCharacter); break;
        case 4: drawAvatarPanel(SpriteBank.bufferGraphics, GameUtils.sandColors, imgCharacter); break;
        case 5: drawAvatarPanel(SpriteBank.bufferGraphics, GameUtils.waterColors, imgCharacter); break;
        default: break;
        }
    }

    /**
     * The sky bands stop 60 px above the bottom, where the ground band and text box go. The head
     * sits with its bottom at y + 4, centred 26 px right of x, and a bar is drawn at the panel's
     * top left.
     */
    private void drawAvatarPanel(Graphics g2, int[] colorTable, Image charImg)
    {
        GameUtils.fillBandsRange(g2, colorTable, 0, GameView.screenHeight - 60);

        GameUtils.setFullClip(g2);
        g2.drawImage(charImg, x - charImg.getWidth() / 2 + AVATAR_X, y + imageTopZ - charImg.getHeight(), Graphics.TOP | Graphics.LEFT);
        GameUtils.drawGroundBand(g2);
        GameUtils.drawRepeatedBar(g2, x + PANEL_LEFT, y + PANEL_TOP, BAR_WIDTH);
    }

    /**
     * Draws frame 0 for each of the first filled slots.
     */
    private void drawHearts(Graphics g2, int filled) {

        for (int i = 0; i < filled; i++) {
            drawHeartFrame(g2, x + PANEL_LEFT + heartStartX + i * heartStep, y + PANEL_TOP + heartEndOffset, 0);
        }
    }

    /**
     * Clamps frame to 0 to 3, clips to that frame's width around (dx, dy) and shifts the sheet
     * left by the frame's offset so that only that frame shows. For example, frame 2 uses a 25 px
     * clip and a 44 px shift. Anchor 20 is TOP | LEFT, and the clip stays set on g after return.
     */
    private void drawHeartFrame(Graphics g2, int dx, int dy, int frame) {

        int clampedFrame = frame >= HEART_FRAMES ? HEART_FRAMES - 1 : (frame < 0 ? 0 : frame);

        g2.setClip(
            dx - heartWidths[clampedFrame] / 2,
            dy - imgHearts.getHeight() / 2,
            heartWidths[clampedFrame],
            imgHearts.getHeight()
        );

        g2.drawImage(
            imgHearts,
            dx - heartWidths[clampedFrame] / 2 - heartOffsets[clampedFrame],
            dy - imgHearts.getHeight() / 2,
            20
        );
    }

    /**
     * Places one heart frame in slot index of the heart row.
     */
    private void drawHeart(Graphics g2, int index, int frame) {

        drawHeartFrame(g2, x + PANEL_LEFT + heartStartX + index * heartStep, y + PANEL_TOP + heartEndOffset, frame);
    }

    /**
     * Writes the six names, or "Locked" for slots not yet unlocked, into the buffer. Newly
     * unlocked names appear only when phase 6 is entered again.
     */
    private void drawCharacterList()
    {
        GameUtils.fillBands(SpriteBank.bufferGraphics, GameUtils.fadeColors);
        drawPanel(SpriteBank.bufferGraphics);
        GameUtils.drawLeftEdge(SpriteBank.bufferGraphics);
        GameUtils.drawRightEdge(SpriteBank.bufferGraphics);
        for(int i = 0; i < characterNames.length; i++)
        {
            GameUtils.textRenderer.drawWrapped(SpriteBank.bufferGraphics, GameUtils.unlocked[i] ? characterNames[i] : "Locked", 0, (GameView.screenHeight - 114) / 2 + listStartY + ROW_GAP * i, GameView.screenWidth, GameView.screenHeight, 2);
        }
    }

    /**
     * Fresh buffer with the sky bands above the bottom 60 px and the ground band; the challenge
     * record screens paint on top of it.
     */
    private void drawGroundBackdrop() {
        SpriteBank.createBuffer();
        GameUtils.fillBandsRange(SpriteBank.bufferGraphics, GameUtils.fadeColors, 0, GameView.screenHeight - 60);
        GameUtils.drawGroundBand(SpriteBank.bufferGraphics);
    }
}
