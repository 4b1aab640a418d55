/*
 * Loads, rewinds and frees the sprite sheets and images that each numbered mini-game scene needs,
 * and keeps one off-screen buffer that is copied to the screen. loadScene maps a scene id to the
 * loader that builds that scene's SpriteSheet and one SpriteAnimation per pair in it, plus any
 * extra sprites, images or colour tables. playScene maps the same id to a method that sets every
 * one of those animations back to frame 0. unloadAll releases every sheet and clears all
 * references whatever scene is active. All state is in public static fields, so other code reads
 * the loaded assets directly and must call load before play for the same id.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Has no instance state: every member is static, so one set of loaded assets is shared by the
 * whole program and a scene's fields stay filled until an unload clears them.
 */
public final class SceneAssets
{
    /**
     * Each scene keeps the same group of fields: the sheet parsed from its .ani file, the pair
     * count read from that sheet, and one SpriteAnimation per pair index, sometimes with extra
     * images.
     */
    public static SpriteSheet washHandsAnim;
    /**
     * Set from getPairCount when the sheet loads; no unload method resets it, so after an unload
     * the count stays while the array is null.
     */
    public static int washHandsCount;
    public static SpriteAnimation[] washHandsSprites;
    public static Image washHandsImage;

    public static SpriteSheet blowCandlesAnim;
    public static int blowCandlesCount;
    public static SpriteAnimation[] blowCandlesSprites;

    public static SpriteSheet catchArielAnim;
    public static int catchArielCount;
    /**
     * One animation per pair of the sheet, built by loadCatchArielAnimation; it is non-null once
     * built, which makes a later load skip rebuilding the sheet.
     */
    public static SpriteAnimation[] catchArielFrames;
    /**
     * Six extra non-looping animations, all on pair 11 of the same sheet, so one pair can be shown
     * in six places with separate frame positions.
     */
    public static SpriteAnimation[] catchArielSprites;

    public static SpriteSheet catchDiamondsAnim;
    public static int catchDiamondsCount;
    public static SpriteAnimation[] catchDiamondsSprites;

    public static SpriteSheet cassAnim;
    public static int cassCount;
    /**
     * One animation per pair of the CASS sheet; scene 22 and scene 13 both read it and both load
     * it through the same guarded loader.
     */
    public static SpriteAnimation[] cassFrames;
    /**
     * Four animations on pair 2 of the CASS sheet, built together with cassSpritesB so both arrays
     * always have the same length of four.
     */
    public static SpriteAnimation[] cassSpritesA;
    /**
     * Four animations on pair 3 of the CASS sheet, kept in step with cassSpritesA by index.
     */
    public static SpriteAnimation[] cassSpritesB;

    public static SpriteSheet catchCupAnim;
    public static int catchCupCount;
    public static SpriteAnimation[] catchCupSprites;

    public static SpriteSheet collectStrawberryAnim;
    public static int collectStrawberryCount;
    public static SpriteAnimation[] collectStrawberrySprites;

    public static SpriteSheet cleanFootprintAnim;
    public static int cleanFootprintCount;
    public static SpriteAnimation[] cleanFootprintSprites;

    public static SpriteSheet jodbAnim;
    public static int jodbCount;
    public static SpriteAnimation[] jodbSprites;

    public static SpriteSheet raiseBucketAnim;
    public static int raiseBucketCount;
    public static SpriteAnimation[] raiseBucketSprites;

    public static SpriteSheet dodgePotAnim;
    public static int dodgePotCount;
    public static SpriteAnimation[] dodgePotSprites;
    public static Image dodgePotImage;

    public static SpriteSheet dtdwAnim;
    public static int dtdwCount;
    public static SpriteAnimation[] dtdwSprites;

    public static SpriteSheet feedBeastAnim;
    public static int feedBeastCount;
    public static SpriteAnimation[] feedBeastSprites;
    /**
     * Six non-looping animations, all on pair 9 of the feed-beast sheet.
     */
    public static SpriteAnimation[] feedBeastExtraSprites;

    public static SpriteSheet putOnShoeAnim;
    public static int putOnShoeCount;
    public static SpriteAnimation[] putOnShoeSprites;

    public static SpriteSheet findItOutAnim;
    public static int findItOutCount;
    public static SpriteAnimation[] findItOutSprites;
    public static Image findItOutCross;
    public static Image findItOutTitle;
    /**
     * Six card images; which files fill the six slots depends on which of the three find-it-out
     * sets was loaded last.
     */
    public static Image[] findItOutCards;
    public static Image findItOutBg;
    /**
     * Holds the array reference taken from GameView for the loaded set, not a copy, so writes
     * through it change GameView's array.
     */
    public static int[] findItOutColors;

    public static SpriteSheet findThemAnim;
    public static int findThemCount;
    public static SpriteAnimation[] findThemSprites;
    /**
     * ARGB pixels of a 60 by 60 circle mask, 3600 ints in row order, built by createFindThemMask.
     */
    public static int[] findThemMask;
    /**
     * Six non-looping animations, all on pair 4 of the find-them sheet.
     */
    public static SpriteAnimation[] findThemExtraSprites;

    public static SpriteSheet hitThemAnim;
    public static int hitThemCount;
    public static SpriteAnimation[] hitThemSprites;

    public static SpriteSheet catchBelleAnim;
    public static int catchBelleCount;
    public static SpriteAnimation[] catchBelleSprites;
    /**
     * Six non-looping animations, all on pair 5 of the catch-belle sheet.
     */
    public static SpriteAnimation[] catchBelleExtraSprites;
    public static Image catchBelleBg;

    public static SpriteSheet rescueHimAnim;
    public static int rescueHimCount;
    public static SpriteAnimation[] rescueHimSprites;

    /**
     * Six entries that point at existing cassFrames objects in a fixed order, so they share frame
     * state with cassFrames.
     */
    public static SpriteAnimation[] cassOutfitSprites;

    public static SpriteSheet stayHiddenAnim;
    public static int stayHiddenCount;
    public static SpriteAnimation[] stayHiddenSprites;
    public static Image stayHiddenTitle;

    public static SpriteSheet stopCarriageAnim;
    public static int stopCarriageCount;
    public static SpriteAnimation[] stopCarriageSprites;

    public static SpriteSheet swimThroughAnim;
    public static int swimThroughCount;
    public static SpriteAnimation[] swimThroughSprites;

    public static SpriteSheet dropFlowerAnim;
    public static int dropFlowerCount;
    public static SpriteAnimation[] dropFlowerSprites;
    public static Image dropFlowerBg;

    public static SpriteSheet nipNoseAnim;
    public static int nipNoseCount;
    public static SpriteAnimation[] nipNoseSprites;

    public static SpriteSheet pointHerAnim;
    public static int pointHerCount;
    public static SpriteAnimation[] pointHerSprites;

    /**
     * Off-screen image the size of the canvas; created once by createBackBuffer and drawn whole by
     * paint.
     */
    public static Image backBuffer = null;
    /**
     * Graphics for drawing into backBuffer; taken once and then reused.
     */
    public static Graphics backBufferGraphics;

    /**
     * Builds the assets for one scene id; ids outside 0 to 29 do nothing. Loading does not reset
     * frames, so playScene must follow for the scene to start at frame 0.
     */
    public static void loadScene(int sceneId)
    {
        try
        {
            // Some ids share one sheet: 5 and 10 load DTDW, 20 and 21 load JODB, 13 and 22 load
            // CASS, and 14, 24 and 29 load the find-it-out sheet with different image sets.
            switch (sceneId)
            {
                case 0:
                    loadPointHer();
                    break;
                case 1:
                    loadPutOnShoe();
                    break;
                case 2:
                    loadFindThem();
                    break;
                case 3:
                    loadBlowCandles();
                    break;
                case 4:
                    loadStopCarriage();
                    break;
                case 5:
                    // Id 5 and id 10 both end in loadDTDWAnimation, which skips work while
                    // dtdwSprites is non-null, so loading both ids builds the sheet once.
                    preloadDTDW();
                    break;
                case 6:
                    loadCatchCup();
                    break;
                case 7:
                    loadFeedBeast();
                    break;
                case 8:
                    loadCatchBelle();
                    break;
                case 9:
                    loadCleanFootprint();
                    break;
                case 10:
                    loadDTDW();
                    break;
                case 11:
                    loadCollectStrawberry();
                    break;
                case 12:
                    loadHitThem();
                    break;
                case 13:
                    // Reuses the CASS sheet through the guarded loader, then points six outfit
                    // slots at its frames, so the sheet needs at least 16 pairs.
                    loadCASSOutfits();
                    break;
                case 14:
                    // The find-it-out sheet is only built when findItOutSprites is null, so
                    // switching from one set to another without an unload swaps images and colours
                    // but keeps the same sheet and animations.
                    loadFindItOutSetB();
                    break;
                case 15:
                    loadDropFlower();
                    break;
                case 16:
                    loadNipNose();
                    break;
                case 17:
                    loadRaiseBucket();
                    break;
                case 18:
                    loadCatchDiamonds();
                    break;
                case 19:
                    loadWashHands();
                    break;
                case 20:
                    // Id 20 and id 21 both build the JODB sheet through the same guarded loader,
                    // so the second of the two loads does nothing more.
                    preloadJODB();
                    break;
                case 21:
                    loadJODB();
                    break;
                case 22:
                    loadCASS();
                    break;
                case 23:
                    loadStayHidden();
                    break;
                case 24:
                    loadFindItOut();
                    break;
                case 25:
                    loadRescueHim();
                    break;
                case 26:
                    loadSwimThrough();
                    break;
                case 27:
                    loadDodgePot();
                    break;
                case 28:
                    loadCatchAriel();
                    break;
                case 29:
                    loadFindItOutSetC();
                    break;
                // Unknown ids fall through silently; nothing is loaded and no error is reported.
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // Any exception a loader lets out is printed and dropped, so the caller cannot tell
            // from this method whether the scene loaded; the fields may be null or partly filled.
            e.printStackTrace();
        }
    }

    /**
     * Frees every scene's assets at once, whichever was loaded. Each unload checks its sheet for
     * null before release, so calling this with nothing loaded, or twice in a row, does no harm.
     */
    public static void unloadAll()
    {
        // unloadDTDW and releaseDTDW clear the same fields; by the time releaseDTDW runs, dtdwAnim
        // is already null so it only sets nulls again.
        unloadDTDW(); releaseDTDW(); unloadDropFlower(); unloadNipNose();
        unloadPutOnShoe(); unloadPointHer(); unloadFeedBeast();
        unloadCollectStrawberry(); unloadCleanFootprint(); unloadCatchAriel();
        unloadCatchBelle(); unloadJODB(); unloadRaiseBucket();
        unloadStayHidden(); unloadWashHands(); unloadFindThem();
        unloadHitThem(); unloadStopCarriage(); unloadCASS();
        // releaseJODB repeats unloadJODB, and the three find-it-out unloads clear the same shared
        // fields, so each of the later calls finds those fields already null.
        releaseJODB(); unloadFindItOut(); unloadFindItOutSetB();
        unloadFindItOutSetC(); unloadBlowCandles(); unloadCatchDiamonds();
        unloadCASSOutfits(); unloadDodgePot(); unloadRescueHim();
        // Asks the VM to collect now that all sheet, animation and image references have been
        // dropped.
        unloadCatchCup(); unloadSwimThrough(); System.gc();
    }

    /**
     * Rewinds the animations of a scene that loadScene has already built; unlike loadScene there
     * is no catch here, so a null array from a failed or missing load throws out of this method.
     */
    public static void playScene(int sceneId)
    {
        // Ids map to the same scenes as in loadScene; an id whose assets were never loaded reaches
        // a play method that indexes a null array.
        switch (sceneId)
        {
            case 0: startPointHer(); break;
            case 1: startPutOnShoe(); break;
            case 2: startFindThem(); break;
            case 3: startBlowCandles(); break;
            case 4: startStopCarriage(); break;
            // Id 5 and id 10 both rewind dtdwSprites, and id 20 and id 21 both rewind jodbSprites,
            // since each pair of ids shares one set of animations.
            case 5: restartDTDW(); break;
            case 6: startCatchCup(); break;
            case 7: startFeedBeast(); break;
            case 8: startCatchBelle(); break;
            case 9: startCleanFootprint(); break;
            case 10: startDTDW(); break;
            case 11: startCollectStrawberry(); break;
            case 12: startHitThem(); break;
            case 13: startCASSOutfits(); break;
            // Ids 14, 24 and 29 all rewind the one find-it-out animation array, whichever image
            // set is loaded.
            case 14: restartFindItOut(); break;
            case 15: startDropFlower(); break;
            case 16: startNipNose(); break;
            case 17: startRaiseBucket(); break;
            case 18: startCatchDiamonds(); break;
            case 19: startWashHands(); break;
            case 20: restartJODB(); break;
            case 21: startJODB(); break;
            case 22: startCASS(); break;
            case 23: startStayHidden(); break;
            case 24: startFindItOut(); break;
            case 25: startRescueHim(); break;
            case 26: startSwimThrough(); break;
            case 27: startDodgePot(); break;
            case 28: startCatchAriel(); break;
            case 29: replayFindItOut(); break;
            default: break;
        }
    }

    /**
     * Rewinds the wash-hands animations; needs loadWashHands to have run first.
     */
    private static void startWashHands() {
        playWashHands();
    }

    /**
     * Builds the sheet and animations first, then loads the image; the image load does not depend
     * on the sheet.
     */
    private static void loadWashHands() {
        loadWashHandsAnimation();
        loadWashHandsImage();
    }

    /**
     * Releases the sheet if one exists, then drops the sheet, animation and image references;
     * washHandsCount keeps its old value.
     */
    private static void unloadWashHands() {
        if (washHandsAnim != null) {
            washHandsAnim.release();
        }
        washHandsAnim = null;
        washHandsSprites = null;
        washHandsImage = null;
    }

    /**
     * Parses the .ani file, reads how many pairs it holds and creates one SpriteAnimation per pair
     * index. There is no null guard, so each call builds a new sheet and overwrites the fields;
     * only the unload method calls release on a sheet.
     */
    private static void loadWashHandsAnimation()
    {
        try
        {
            washHandsAnim = new SpriteSheet("WashHands.ani");
            washHandsCount = washHandsAnim.getPairCount();
            // Array length equals the pair count, so a sheet with zero pairs gives an empty array
            // and the play loop does nothing.
            washHandsSprites = new SpriteAnimation[washHandsCount];
            for (int i = 0; i < washHandsCount; i++) {
                // Pair index i becomes animation i, so code elsewhere can refer to a pair by its
                // position in the file.
                washHandsSprites[i] = new SpriteAnimation(washHandsAnim, i);
            }
        }
        catch (Exception e)
        {
            // If a constructor throws part way, the count is already set and the array is partly
            // filled, with later slots null.
            e.printStackTrace();
        }
    }

    /**
     * Sets each animation back to frame 0 so the scene starts from its first frame; loops over the
     * stored count, not the array length.
     */
    private static void playWashHands() {
        for (int i = 0; i < washHandsCount; i++)
            washHandsSprites[i].setFrame(0);
    }

    private static void loadWashHandsImage() {
        // Result is stored as returned; this method does not check it.
        washHandsImage = ResourceUtil.loadImage("Snow-White-to-wash-hands-.png");
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadBlowCandles() {
        loadBlowCandlesAnimation();
    }

    /**
     * Same release-then-null steps as the other unloads; the count is left as is.
     */
    private static void unloadBlowCandles() {
        if (blowCandlesAnim != null) {
            blowCandlesAnim.release();
        }
        blowCandlesAnim = null;
        blowCandlesSprites = null;
    }

    private static void startBlowCandles() {
        playBlowCandles();
    }

    /**
     * Builds one animation per pair of the blow-candles sheet; not guarded, so repeat calls
     * rebuild it.
     */
    private static void loadBlowCandlesAnimation()
    {
        try
        {
            blowCandlesAnim = new SpriteSheet("BlowCandles.ani");
            blowCandlesCount = blowCandlesAnim.getPairCount();
            blowCandlesSprites = new SpriteAnimation[blowCandlesCount];
            for (int i = 0; i < blowCandlesCount; i++) {
                blowCandlesSprites[i] = new SpriteAnimation(blowCandlesAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every blow-candles animation to frame 0.
     */
    private static void playBlowCandles() {
        for (int i = 0; i < blowCandlesCount; i++)
            blowCandlesSprites[i].setFrame(0);
    }

    /**
     * The sheet must load before the extra sprites, because those six sprites are built on
     * catchArielAnim.
     */
    private static void loadCatchAriel() {
        loadCatchArielAnimation();
        loadCatchArielSprites();
    }

    /**
     * Clears both the per-pair array and the six extra sprites, so the next load rebuilds both
     * from a new sheet.
     */
    private static void unloadCatchAriel() {
        if (catchArielAnim != null) {
            catchArielAnim.release();
        }
        catchArielAnim = null;
        catchArielFrames = null;
        catchArielSprites = null;
    }

    /**
     * Rewinds the per-pair animations and then the six extra sprites.
     */
    private static void startCatchAriel() {
        playCatchArielFrames();
        playCatchArielSprites();
    }

    private static void loadCatchArielAnimation()
    {
        // Skips the load while catchArielFrames is non-null, so a repeat load keeps the existing
        // sheet and frame positions until an unload clears them.
        if (catchArielFrames == null)
        {
            try
            {
                catchArielAnim = new SpriteSheet("CatchAriel.ani");
                catchArielCount = catchArielAnim.getPairCount();
                catchArielFrames = new SpriteAnimation[catchArielCount];
                for (int i = 0; i < catchArielCount; i++) {
                    catchArielFrames[i] = new SpriteAnimation(catchArielAnim, i);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewinds each per-pair animation; needs catchArielFrames built.
     */
    private static void playCatchArielFrames() {
        for (int i = 0; i < catchArielCount; i++)
            catchArielFrames[i].setFrame(0);
    }

    private static void loadCatchArielSprites()
    {
        // Guarded like the sheet loader, so the six extra sprites are created once per load cycle.
        if (catchArielSprites == null)
        {
            try
            {
                // Count of six is fixed here and in playCatchArielSprites, which also loops to
                // six.
                catchArielSprites = new SpriteAnimation[6];
                for (int i = 0; i < 6; i++) {
                    // Every copy uses pair 11, so the sheet must hold at least 12 pairs; each copy
                    // keeps its own frame position.
                    catchArielSprites[i] = new SpriteAnimation(catchArielAnim, 11);
                    // Non-looping, so each copy stops at its last frame instead of starting over.
                    catchArielSprites[i].setLooping(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the six extra sprites so each can play its one-shot animation again.
     */
    private static void playCatchArielSprites() {
        for (int i = 0; i < 6; i++)
            catchArielSprites[i].setFrame(0);
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadCatchDiamonds() {
        loadCatchDiamondsAnimation();
    }

    private static void unloadCatchDiamonds() {
        if (catchDiamondsAnim != null) {
            catchDiamondsAnim.release();
        }
        catchDiamondsAnim = null;
        catchDiamondsSprites = null;
    }

    private static void startCatchDiamonds() {
        playCatchDiamonds();
    }

    /**
     * Builds one animation per pair of the catch-diamonds sheet; not guarded, so each call
     * rebuilds it.
     */
    private static void loadCatchDiamondsAnimation()
    {
        try
        {
            catchDiamondsAnim = new SpriteSheet("CatchDiamonds.ani");
            catchDiamondsCount = catchDiamondsAnim.getPairCount();
            catchDiamondsSprites = new SpriteAnimation[catchDiamondsCount];
            for (int i = 0; i < catchDiamondsCount; i++) {
                catchDiamondsSprites[i] = new SpriteAnimation(catchDiamondsAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every catch-diamonds animation to frame 0.
     */
    private static void playCatchDiamonds() {
        for (int i = 0; i < catchDiamondsCount; i++)
            catchDiamondsSprites[i].setFrame(0);
    }

    /**
     * Builds the CASS sheet through the guarded loader, then the eight extra sprites on pairs 2
     * and 3.
     */
    private static void loadCASS() {
        loadCASSAnimation();
        loadCASSSprites();
    }

    /**
     * Rewinds the per-pair animations, then the eight extra sprites if they exist.
     */
    private static void startCASS() {
        playCASSAnimation();
        playCASSSprites();
    }

    /**
     * Releases the shared CASS sheet and clears frames and both extra arrays; scene 13 uses the
     * same sheet, so this also takes it away from that scene.
     */
    private static void unloadCASS() {
        if (cassAnim != null) {
            cassAnim.release();
        }
        cassAnim = null;
        cassFrames = null;
        cassSpritesA = null;
        cassSpritesB = null;
    }

    private static void loadCASSAnimation()
    {
        // Skips the load while cassFrames is non-null; scenes 13 and 22 rely on this to share one
        // sheet.
        if (cassFrames == null)
        {
            try
            {
                cassAnim = new SpriteSheet("CASS.ani");
                cassCount = cassAnim.getPairCount();
                cassFrames = new SpriteAnimation[cassCount];
                for (int i = 0; i < cassCount; i++) {
                    cassFrames[i] = new SpriteAnimation(cassAnim, i);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewinds every per-pair CASS animation; outfit slots that alias these frames are rewound as
     * well.
     */
    private static void playCASSAnimation() {
        for (int i = 0; i < cassCount; i++)
            cassFrames[i].setFrame(0);
    }

    /**
     * Only cassSpritesA is checked; cassSpritesB is built in the same loop, so both are filled or
     * both are left as they were.
     */
    private static void playCASSSprites() {
        if (cassSpritesA != null) {
            // The loop bound of four matches the size both arrays are created with in
            // loadCASSSprites.
            for (int i = 0; i < 4; i++)
            {
                cassSpritesA[i].setFrame(0);
                cassSpritesB[i].setFrame(0);
            }
        }
    }

    /**
     * Not guarded, so each call creates eight new animations on whatever cassAnim holds at that
     * moment.
     */
    private static void loadCASSSprites()
    {
        try
        {
            cassSpritesA = new SpriteAnimation[4];
            cassSpritesB = new SpriteAnimation[4];
            for (int i = 0; i < 4; i++) {
                // Pair 2 feeds the A copies and pair 3 the B copies, so the sheet needs at least
                // four pairs.
                cassSpritesA[i] = new SpriteAnimation(cassAnim, 2);
                cassSpritesB[i] = new SpriteAnimation(cassAnim, 3);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadCatchCup() {
        loadCatchCupAnimation();
    }

    private static void startCatchCup() {
        playCatchCup();
    }

    private static void unloadCatchCup() {
        if (catchCupAnim != null) {
            catchCupAnim.release();
        }
        catchCupAnim = null;
        catchCupSprites = null;
    }

    /**
     * Builds one animation per pair of the catch-cup sheet; not guarded.
     */
    private static void loadCatchCupAnimation()
    {
        try
        {
            catchCupAnim = new SpriteSheet("CatchCup.ani");
            catchCupCount = catchCupAnim.getPairCount();
            catchCupSprites = new SpriteAnimation[catchCupCount];
            for (int i = 0; i < catchCupCount; i++) {
                catchCupSprites[i] = new SpriteAnimation(catchCupAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every catch-cup animation to frame 0.
     */
    private static void playCatchCup() {
        for (int i = 0; i < catchCupCount; i++)
            catchCupSprites[i].setFrame(0);
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadCollectStrawberry() {
        loadCollectStrawberryAnimation();
    }

    private static void startCollectStrawberry() {
        playCollectStrawberry();
    }

    private static void unloadCollectStrawberry() {
        if (collectStrawberryAnim != null) {
            collectStrawberryAnim.release();
        }
        collectStrawberryAnim = null;
        collectStrawberrySprites = null;
    }

    /**
     * Builds one animation per pair of the collect-strawberry sheet; not guarded.
     */
    private static void loadCollectStrawberryAnimation()
    {
        try
        {
            collectStrawberryAnim = new SpriteSheet("CollectStrawberry.ani");
            collectStrawberryCount = collectStrawberryAnim.getPairCount();
            collectStrawberrySprites = new SpriteAnimation[collectStrawberryCount];
            for (int i = 0; i < collectStrawberryCount; i++) {
                collectStrawberrySprites[i] = new SpriteAnimation(collectStrawberryAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every collect-strawberry animation to frame 0.
     */
    private static void playCollectStrawberry() {
        for (int i = 0; i < collectStrawberryCount; i++)
            collectStrawberrySprites[i].setFrame(0);
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadCleanFootprint() {
        loadCleanFootprintAnimation();
    }

    private static void startCleanFootprint() {
        playCleanFootprint();
    }

    private static void unloadCleanFootprint() {
        if (cleanFootprintAnim != null) {
            cleanFootprintAnim.release();
        }
        cleanFootprintAnim = null;
        cleanFootprintSprites = null;
    }

    /**
     * Builds one animation per pair of the clean-footprint sheet; not guarded.
     */
    private static void loadCleanFootprintAnimation()
    {
        try
        {
            cleanFootprintAnim = new SpriteSheet("CleanFootprint.ani");
            cleanFootprintCount = cleanFootprintAnim.getPairCount();
            cleanFootprintSprites = new SpriteAnimation[cleanFootprintCount];
            for (int i = 0; i < cleanFootprintCount; i++) {
                cleanFootprintSprites[i] = new SpriteAnimation(cleanFootprintAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every clean-footprint animation to frame 0.
     */
    private static void playCleanFootprint() {
        for (int i = 0; i < cleanFootprintCount; i++)
            cleanFootprintSprites[i].setFrame(0);
    }

    /**
     * Shares loadJODBAnimation with preloadJODB, so ids 20 and 21 fill the same fields.
     */
    private static void loadJODB() {
        loadJODBAnimation();
    }

    private static void startJODB() {
        playJODB();
    }

    /**
     * Same steps as releaseJODB; either one frees the sheet used by both ids.
     */
    private static void unloadJODB() {
        if (jodbAnim != null) {
            jodbAnim.release();
        }
        jodbAnim = null;
        jodbSprites = null;
    }

    private static void loadJODBAnimation()
    {
        // Builds only while jodbSprites is null, so a second load of id 20 or 21 keeps the
        // existing sheet and animations.
        if (jodbSprites == null)
        {
            try
            {
                jodbAnim = new SpriteSheet("JODB.ani");
                jodbCount = jodbAnim.getPairCount();
                jodbSprites = new SpriteAnimation[jodbCount];
                for (int i = 0; i < jodbCount; i++) {
                    jodbSprites[i] = new SpriteAnimation(jodbAnim, i);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewinds every JODB animation; used by both ids 20 and 21.
     */
    private static void playJODB() {
        for (int i = 0; i < jodbCount; i++)
            jodbSprites[i].setFrame(0);
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadRaiseBucket() {
        loadRaiseBucketAnimation();
    }

    private static void startRaiseBucket() {
        playRaiseBucket();
    }

    private static void unloadRaiseBucket() {
        if (raiseBucketAnim != null) {
            raiseBucketAnim.release();
        }
        raiseBucketAnim = null;
        raiseBucketSprites = null;
    }

    /**
     * Builds one animation per pair of the raise-bucket sheet; not guarded.
     */
    private static void loadRaiseBucketAnimation()
    {
        try
        {
            raiseBucketAnim = new SpriteSheet("RaiseBucket.ani");
            raiseBucketCount = raiseBucketAnim.getPairCount();
            raiseBucketSprites = new SpriteAnimation[raiseBucketCount];
            for (int i = 0; i < raiseBucketCount; i++) {
                raiseBucketSprites[i] = new SpriteAnimation(raiseBucketAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every raise-bucket animation to frame 0.
     */
    private static void playRaiseBucket() {
        for (int i = 0; i < raiseBucketCount; i++)
            raiseBucketSprites[i].setFrame(0);
    }

    /**
     * Loads the sheet, then the single image; a failed sheet does not stop the image load because
     * the sheet loader catches its own errors.
     */
    private static void loadDodgePot() {
        loadDodgePotAnimation();
        loadDodgePotImage();
    }

    private static void startDodgePot() {
        playDodgePot();
    }

    /**
     * Also drops dodgePotImage, so the image must be loaded again with the sheet.
     */
    private static void unloadDodgePot() {
        if (dodgePotAnim != null) {
            dodgePotAnim.release();
        }
        dodgePotAnim = null;
        dodgePotSprites = null;
        dodgePotImage = null;
    }

    /**
     * Builds one animation per pair of the dodge-pot sheet; not guarded.
     */
    private static void loadDodgePotAnimation()
    {
        try
        {
            dodgePotAnim = new SpriteSheet("DodgePot.ani");
            dodgePotCount = dodgePotAnim.getPairCount();
            dodgePotSprites = new SpriteAnimation[dodgePotCount];
            for (int i = 0; i < dodgePotCount; i++) {
                dodgePotSprites[i] = new SpriteAnimation(dodgePotAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every dodge-pot animation to frame 0.
     */
    private static void playDodgePot() {
        for (int i = 0; i < dodgePotCount; i++)
            dodgePotSprites[i].setFrame(0);
    }

    private static void loadDodgePotImage() {
        // Loads its own copy of the same file name that find-it-out set C uses for its background.
        dodgePotImage = ResourceUtil.loadImage("bg_icon_ariel.png");
    }

    /**
     * Same guarded loader as preloadDTDW; id 10 runs this, id 5 the other.
     */
    private static void loadDTDW() {
        loadDTDWAnimation();
    }

    private static void startDTDW() {
        playDTDW();
    }

    /**
     * Same steps as releaseDTDW; both clear the sheet shared by ids 5 and 10.
     */
    private static void unloadDTDW() {
        if (dtdwAnim != null) {
            dtdwAnim.release();
        }
        dtdwAnim = null;
        dtdwSprites = null;
    }

    private static void loadDTDWAnimation()
    {
        // Builds only while dtdwSprites is null, so ids 5 and 10 share one sheet until an unload
        // clears the array.
        if (dtdwSprites == null)
        {
            try
            {
                dtdwAnim = new SpriteSheet("DTDW.ani");
                dtdwCount = dtdwAnim.getPairCount();
                dtdwSprites = new SpriteAnimation[dtdwCount];
                for (int i = 0; i < dtdwCount; i++) {
                    dtdwSprites[i] = new SpriteAnimation(dtdwAnim, i);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewinds every DTDW animation; used by both ids 5 and 10.
     */
    private static void playDTDW() {
        for (int i = 0; i < dtdwCount; i++)
            dtdwSprites[i].setFrame(0);
    }

    /**
     * Calls the same guarded loader as loadDTDW, so whichever of ids 5 and 10 loads first builds
     * the sheet.
     */
    private static void preloadDTDW() {
        loadDTDWAnimation();
    }

    private static void restartDTDW() {
        playDTDW();
    }

    private static void releaseDTDW() {
        if (dtdwAnim != null) {
            dtdwAnim.release();
        }
        dtdwAnim = null;
        dtdwSprites = null;
    }

    /**
     * Sheet first, because the six extra sprites are built on feedBeastAnim.
     */
    private static void loadFeedBeast() {
        loadFeedBeastAnimation();
        loadFeedBeastSprites();
    }

    /**
     * Rewinds the per-pair animations, then the six extra sprites.
     */
    private static void startFeedBeast() {
        playFeedBeastAnimation();
        playFeedBeastSprites();
    }

    private static void unloadFeedBeast() {
        if (feedBeastAnim != null) {
            feedBeastAnim.release();
        }
        feedBeastAnim = null;
        feedBeastSprites = null;
        feedBeastExtraSprites = null;
    }

    /**
     * Builds one animation per pair of the feed-beast sheet; not guarded.
     */
    private static void loadFeedBeastAnimation()
    {
        try
        {
            feedBeastAnim = new SpriteSheet("FeedBeast.ani");
            feedBeastCount = feedBeastAnim.getPairCount();
            feedBeastSprites = new SpriteAnimation[feedBeastCount];
            for (int i = 0; i < feedBeastCount; i++) {
                feedBeastSprites[i] = new SpriteAnimation(feedBeastAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every per-pair feed-beast animation to frame 0.
     */
    private static void playFeedBeastAnimation() {
        for (int i = 0; i < feedBeastCount; i++)
            feedBeastSprites[i].setFrame(0);
    }

    /**
     * Not guarded, so each call replaces the six extra sprites with new ones on the current sheet.
     */
    private static void loadFeedBeastSprites()
    {
        try
        {
            feedBeastExtraSprites = new SpriteAnimation[6];
            for (int i = 0; i < 6; i++) {
                // Pair 9 backs every copy, so the sheet needs at least ten pairs; non-looping so
                // each copy plays once.
                feedBeastExtraSprites[i] = new SpriteAnimation(feedBeastAnim, 9);
                feedBeastExtraSprites[i].setLooping(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resets the six extra sprites so their one-shot playback can run again.
     */
    private static void playFeedBeastSprites() {
        for (int i = 0; i < 6; i++)
            feedBeastExtraSprites[i].setFrame(0);
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadPutOnShoe() {
        loadPutOnShoeAnimation();
    }

    private static void startPutOnShoe() {
        playPutOnShoe();
    }

    private static void unloadPutOnShoe() {
        if (putOnShoeAnim != null) {
            putOnShoeAnim.release();
        }
        putOnShoeAnim = null;
        putOnShoeSprites = null;
    }

    /**
     * Builds one animation per pair of the put-on-shoe sheet; not guarded.
     */
    private static void loadPutOnShoeAnimation()
    {
        try
        {
            putOnShoeAnim = new SpriteSheet("PutOnShoe.ani");
            putOnShoeCount = putOnShoeAnim.getPairCount();
            putOnShoeSprites = new SpriteAnimation[putOnShoeCount];
            for (int i = 0; i < putOnShoeCount; i++) {
                putOnShoeSprites[i] = new SpriteAnimation(putOnShoeAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every put-on-shoe animation to frame 0.
     */
    private static void playPutOnShoe() {
        for (int i = 0; i < putOnShoeCount; i++)
            putOnShoeSprites[i].setFrame(0);
    }

    /**
     * Set A of the find-it-out scene: shared sheet, then set A's images, then set A's colour table
     * from GameView.
     */
    private static void loadFindItOut() {
        loadFindItOutAnimation();
        loadFindItOutImagesSetA();
        loadFindItOutFacesSetA();
    }

    private static void startFindItOut() {
        playFindItOutAnimation();
    }

    /**
     * Any of the three find-it-out unloads clears the same shared fields, so this also frees sets
     * B and C.
     */
    private static void unloadFindItOut() {
        if (findItOutAnim != null) {
            findItOutAnim.release();
        }
        findItOutAnim = null;
        findItOutSprites = null;
        findItOutCross = null;
        findItOutTitle = null;
        findItOutCards = null;
        findItOutBg = null;
        findItOutColors = null;
    }

    private static void loadFindItOutAnimation()
    {
        // Skips the load while findItOutSprites is non-null, so sets A, B and C reuse one sheet
        // unless an unload runs between them.
        if (findItOutSprites == null)
        {
            try
            {
                findItOutAnim = new SpriteSheet("FindItOut.ani");
                findItOutCount = findItOutAnim.getPairCount();
                findItOutSprites = new SpriteAnimation[findItOutCount];
                for (int i = 0; i < findItOutCount; i++) {
                    findItOutSprites[i] = new SpriteAnimation(findItOutAnim, i);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewinds the shared find-it-out animations; ids 14, 24 and 29 all end here.
     */
    private static void playFindItOutAnimation() {
        for (int i = 0; i < findItOutCount; i++)
            findItOutSprites[i].setFrame(0);
    }

    /**
     * Replaces all image fields for set A; cross image is the same file in every set, the
     * background, title and six cards differ.
     */
    private static void loadFindItOutImagesSetA() {
        findItOutCross = ResourceUtil.loadImage("findout_cross.png");
        // A new six-slot array each time, so earlier card images are dropped rather than
        // overwritten in place.
        findItOutCards = new Image[6];
        findItOutBg = ResourceUtil.loadImage("bg_icon_jasmine.png");
        findItOutTitle = ResourceUtil.loadImage("t-0.png");
        findItOutCards[0] = ResourceUtil.loadImage("Find it out 2.png");
        findItOutCards[1] = ResourceUtil.loadImage("Find it out 10.png");
        findItOutCards[2] = ResourceUtil.loadImage("Find it out 3.png");
        findItOutCards[3] = ResourceUtil.loadImage("Find it out 9.png");
        findItOutCards[4] = ResourceUtil.loadImage("Find it out 11.png");
        findItOutCards[5] = ResourceUtil.loadImage("Find it out 16.png");
    }

    private static void loadFindItOutFacesSetA() {
        // Stores GameView's set A array by reference; later loads of set B or C replace this
        // reference.
        findItOutColors = GameView.findItOutSetA;
    }

    /**
     * Set B: same shared sheet, then set B's images and colour table.
     */
    private static void loadFindItOutSetB() {
        loadFindItOutAnimation();
        loadFindItOutImagesSetB();
        loadFindItOutFacesSetB();
    }

    private static void restartFindItOut() {
        playFindItOutAnimation();
    }

    /**
     * Same steps as unloadFindItOut and unloadFindItOutSetC; all three clear the shared
     * find-it-out fields.
     */
    private static void unloadFindItOutSetB() {
        if (findItOutAnim != null) {
            findItOutAnim.release();
        }
        findItOutAnim = null;
        findItOutSprites = null;
        findItOutCross = null;
        findItOutTitle = null;
        findItOutCards = null;
        findItOutBg = null;
        findItOutColors = null;
    }

    /**
     * Set B images; slot order decides which card file sits at each index used by drawing code.
     */
    private static void loadFindItOutImagesSetB() {
        findItOutCross = ResourceUtil.loadImage("findout_cross.png");
        findItOutCards = new Image[6];
        findItOutBg = ResourceUtil.loadImage("bg_icon_aurora.png");
        findItOutTitle = ResourceUtil.loadImage("t-1.png");
        findItOutCards[0] = ResourceUtil.loadImage("Find it out 13.png");
        findItOutCards[1] = ResourceUtil.loadImage("Find it out 4.png");
        findItOutCards[2] = ResourceUtil.loadImage("Find it out 7.png");
        findItOutCards[3] = ResourceUtil.loadImage("Find it out 15.png");
        findItOutCards[4] = ResourceUtil.loadImage("Find it out 8.png");
        findItOutCards[5] = ResourceUtil.loadImage("Find it out 17.png");
    }

    private static void loadFindItOutFacesSetB() {
        // Stores GameView's set B array by reference.
        findItOutColors = GameView.findItOutSetB;
    }

    /**
     * Set C: same shared sheet, then set C's images and colour table.
     */
    private static void loadFindItOutSetC() {
        loadFindItOutAnimation();
        loadFindItOutImagesSetC();
        loadFindItOutFacesSetC();
    }

    private static void replayFindItOut() {
        playFindItOutAnimation();
    }

    private static void unloadFindItOutSetC() {
        if (findItOutAnim != null) {
            findItOutAnim.release();
        }
        findItOutAnim = null;
        findItOutSprites = null;
        findItOutCross = null;
        findItOutTitle = null;
        findItOutCards = null;
        findItOutBg = null;
        findItOutColors = null;
    }

    /**
     * Set C images; the background is the same file name dodge-pot loads, loaded as a separate
     * image here.
     */
    private static void loadFindItOutImagesSetC() {
        findItOutCross = ResourceUtil.loadImage("findout_cross.png");
        findItOutCards = new Image[6];
        findItOutBg = ResourceUtil.loadImage("bg_icon_ariel.png");
        findItOutTitle = ResourceUtil.loadImage("t-2.png");
        findItOutCards[0] = ResourceUtil.loadImage("Find it out 1.png");
        findItOutCards[1] = ResourceUtil.loadImage("Find it out 6.png");
        findItOutCards[2] = ResourceUtil.loadImage("Find it out 12.png");
        findItOutCards[3] = ResourceUtil.loadImage("Find it out 5.png");
        findItOutCards[4] = ResourceUtil.loadImage("Find it out 14.png");
        findItOutCards[5] = ResourceUtil.loadImage("Find it out.png");
    }

    private static void loadFindItOutFacesSetC() {
        // Stores GameView's set C array by reference.
        findItOutColors = GameView.findItOutSetC;
    }

    /**
     * Sheet before extra sprites, since those sprites are built on findThemAnim; the mask does not
     * use the sheet. The outer catch covers the mask step, which has no catch of its own.
     */
    private static void loadFindThem()
    {
        try
        {
            loadFindThemAnimation();
            loadFindThemSprites();
            createFindThemMask();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds the per-pair animations, then the six extra sprites.
     */
    private static void startFindThem() {
        playFindThemAnimation();
        playFindThemSprites();
    }

    /**
     * Also clears findThemExtraSprites, which lets the guarded sprite loader rebuild them on the
     * next load.
     */
    private static void unloadFindThem() {
        if (findThemAnim != null) {
            findThemAnim.release();
        }
        findThemAnim = null;
        findThemSprites = null;
        findThemExtraSprites = null;
        findThemMask = null;
    }

    /**
     * Builds one animation per pair of the find-them sheet; not guarded, unlike the extra sprites.
     */
    private static void loadFindThemAnimation()
    {
        try
        {
            findThemAnim = new SpriteSheet("FindThem.ani");
            findThemCount = findThemAnim.getPairCount();
            findThemSprites = new SpriteAnimation[findThemCount];
            for (int i = 0; i < findThemCount; i++) {
                findThemSprites[i] = new SpriteAnimation(findThemAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws a filled circle into a 60 by 60 mutable image and reads its pixels back as ARGB ints,
     * giving a mask that is opaque black outside the circle.
     */
    private static void createFindThemMask()
    {
        Image maskImage = Image.createImage(60, 60);
        Graphics g = maskImage.getGraphics();
        // -16777216 is 0xFF000000, fully opaque black, used to fill the whole square first.
        g.setColor(-16777216);
        g.fillRect(0, 0, 60, 60);
        // -1 is 0xFFFFFFFF, fully opaque white, used for the circle.
        g.setColor(-1);
        // Width and height equal the image size and the arc spans 360 degrees, so this is a full
        // circle touching all four edges.
        g.fillArc(0, 0, 60, 60, 0, 360);
        findThemMask = new int[3600];
        // Offset 0 and scan length 60 place row y at indices 60*y to 60*y+59, filling all 3600
        // slots.
        maskImage.getRGB(findThemMask, 0, 60, 0, 0, 60, 60);
        // Clear the alpha of the white circle so only the black border stays opaque
        for (int i = 0; i < findThemMask.length; i++) {
            // Only pixels exactly 0xFFFFFFFF change: -1 & 0xFFFFFF gives 0x00FFFFFF, alpha 0; any
            // edge pixel whose value differs from pure white is left as read.
            if (findThemMask[i] == -1) {
                findThemMask[i] = (findThemMask[i] & 0xFFFFFF | 0x0);
            }
        }
    }

    /**
     * Rewinds every per-pair find-them animation to frame 0.
     */
    private static void playFindThemAnimation() {
        for (int i = 0; i < findThemCount; i++)
            findThemSprites[i].setFrame(0);
    }

    private static void loadFindThemSprites()
    {
        // Builds the six extras only while the array is null; unloadFindThem nulls it so the next
        // load rebuilds them.
        if (findThemExtraSprites == null)
        {
            try
            {
                findThemExtraSprites = new SpriteAnimation[6];
                for (int i = 0; i < 6; i++) {
                    // All six use pair 4, so the sheet needs at least five pairs; each is
                    // non-looping.
                    findThemExtraSprites[i] = new SpriteAnimation(findThemAnim, 4);
                    findThemExtraSprites[i].setLooping(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the six extra sprites so their one-shot playback can run again.
     */
    private static void playFindThemSprites() {
        for (int i = 0; i < 6; i++)
            findThemExtraSprites[i].setFrame(0);
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadHitThem() {
        loadHitThemAnimation();
    }

    private static void startHitThem() {
        playHitThem();
    }

    private static void unloadHitThem() {
        if (hitThemAnim != null) {
            hitThemAnim.release();
        }
        hitThemAnim = null;
        hitThemSprites = null;
    }

    /**
     * Builds one animation per pair of the hit-them sheet; not guarded.
     */
    private static void loadHitThemAnimation()
    {
        try
        {
            hitThemAnim = new SpriteSheet("HitThem.ani");
            hitThemCount = hitThemAnim.getPairCount();
            hitThemSprites = new SpriteAnimation[hitThemCount];
            for (int i = 0; i < hitThemCount; i++) {
                hitThemSprites[i] = new SpriteAnimation(hitThemAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every hit-them animation to frame 0.
     */
    private static void playHitThem() {
        for (int i = 0; i < hitThemCount; i++)
            hitThemSprites[i].setFrame(0);
    }

    /**
     * Sheet first because the extras use catchBelleAnim; the background image is independent of
     * both.
     */
    private static void loadCatchBelle() {
        loadCatchBelleAnimation();
        loadCatchBelleSprites();
        loadCatchBelleImage();
    }

    /**
     * Rewinds the per-pair animations, then the six extra sprites.
     */
    private static void startCatchBelle() {
        playCatchBelleAnimation();
        playCatchBelleSprites();
    }

    private static void unloadCatchBelle() {
        if (catchBelleAnim != null) {
            catchBelleAnim.release();
        }
        catchBelleAnim = null;
        catchBelleSprites = null;
        catchBelleExtraSprites = null;
        catchBelleBg = null;
    }

    private static void loadCatchBelleAnimation()
    {
        try
        {
            // Builds one animation per pair of the catch-belle sheet; not guarded.
            catchBelleAnim = new SpriteSheet("CatchBelle.ani");
            catchBelleCount = catchBelleAnim.getPairCount();
            catchBelleSprites = new SpriteAnimation[catchBelleCount];
            for (int i = 0; i < catchBelleCount; i++) {
                catchBelleSprites[i] = new SpriteAnimation(catchBelleAnim, i);
            }
            // Pair 4 plays once instead of looping; this needs at least five pairs, otherwise the
            // index throws after the array is filled and the catch prints it.
            catchBelleSprites[4].setLooping(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every per-pair catch-belle animation, including the one-shot pair 4.
     */
    private static void playCatchBelleAnimation() {
        for (int i = 0; i < catchBelleCount; i++)
            catchBelleSprites[i].setFrame(0);
    }

    /**
     * Not guarded, so each call replaces the six extras with new ones on the current sheet.
     */
    private static void loadCatchBelleSprites()
    {
        try
        {
            catchBelleExtraSprites = new SpriteAnimation[6];
            for (int i = 0; i < 6; i++) {
                // Every copy plays pair 5 once, so the sheet needs at least six pairs.
                catchBelleExtraSprites[i] = new SpriteAnimation(catchBelleAnim, 5);
                catchBelleExtraSprites[i].setLooping(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resets the six extra sprites so their one-shot playback can run again.
     */
    private static void playCatchBelleSprites() {
        for (int i = 0; i < 6; i++)
            catchBelleExtraSprites[i].setFrame(0);
    }

    private static void loadCatchBelleImage() {
        catchBelleBg = ResourceUtil.loadImage("bg_icon_belle.png");
    }

    /**
     * Same guarded loader as loadJODB; id 20 runs this, id 21 the other.
     */
    private static void preloadJODB() {
        loadJODBAnimation();
    }

    /**
     * Same rewind as startJODB over the shared jodbSprites array.
     */
    private static void restartJODB() {
        playJODB();
    }

    /**
     * Same release and nulling as unloadJODB.
     */
    private static void releaseJODB() {
        if (jodbAnim != null) {
            jodbAnim.release();
        }
        jodbAnim = null;
        jodbSprites = null;
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadRescueHim() {
        loadRescueHimAnimation();
    }

    private static void startRescueHim() {
        playRescueHim();
    }

    private static void unloadRescueHim() {
        if (rescueHimAnim != null) {
            rescueHimAnim.release();
        }
        rescueHimAnim = null;
        rescueHimSprites = null;
    }

    /**
     * Builds one animation per pair of the rescue-him sheet; not guarded.
     */
    private static void loadRescueHimAnimation()
    {
        try
        {
            rescueHimAnim = new SpriteSheet("RescueHim.ani");
            rescueHimCount = rescueHimAnim.getPairCount();
            rescueHimSprites = new SpriteAnimation[rescueHimCount];
            for (int i = 0; i < rescueHimCount; i++) {
                rescueHimSprites[i] = new SpriteAnimation(rescueHimAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every rescue-him animation to frame 0.
     */
    private static void playRescueHim() {
        for (int i = 0; i < rescueHimCount; i++)
            rescueHimSprites[i].setFrame(0);
    }

    /**
     * Needs cassFrames filled, which the guarded loader gives either by building the sheet or by
     * keeping the one scene 22 built.
     */
    private static void loadCASSOutfits() {
        loadCASSAnimation();
        buildCASSOutfits();
    }

    /**
     * Rewinds all CASS frames, then the six outfit slots, which point at some of those same
     * frames.
     */
    private static void startCASSOutfits() {
        playCASSAnimation();
        playCASSOutfits();
    }

    /**
     * Releases the same CASS sheet that scene 22 uses and clears the outfit slots with it.
     */
    private static void unloadCASSOutfits() {
        if (cassAnim != null) {
            cassAnim.release();
        }
        cassAnim = null;
        cassFrames = null;
        cassOutfitSprites = null;
    }

    /**
     * Fills six slots with existing frame objects in a fixed order instead of new animations; for
     * example slot 0 is cassFrames[15] and slot 3 is cassFrames[10]. Indices up to 15 mean the
     * sheet needs at least 16 pairs, and a null cassFrames throws here.
     */
    private static void buildCASSOutfits()
    {
        cassOutfitSprites = new SpriteAnimation[6];
        cassOutfitSprites[0] = cassFrames[15];
        cassOutfitSprites[1] = cassFrames[11];
        cassOutfitSprites[2] = cassFrames[12];
        cassOutfitSprites[3] = cassFrames[10];
        cassOutfitSprites[4] = cassFrames[13];
        cassOutfitSprites[5] = cassFrames[14];
    }

    /**
     * Each slot is a cassFrames entry, so setFrame(0) here also resets that entry; the null check
     * only covers the array, not its slots.
     */
    private static void playCASSOutfits() {
        if (cassOutfitSprites != null) {
            cassOutfitSprites[0].setFrame(0);
            cassOutfitSprites[1].setFrame(0);
            cassOutfitSprites[2].setFrame(0);
            cassOutfitSprites[3].setFrame(0);
            cassOutfitSprites[4].setFrame(0);
            cassOutfitSprites[5].setFrame(0);
        }
    }

    /**
     * Loads the sheet, then the title image; the two are independent.
     */
    private static void loadStayHidden() {
        loadStayHiddenAnimation();
        loadStayHiddenImage();
    }

    private static void startStayHidden() {
        playStayHidden();
    }

    /**
     * Also drops stayHiddenTitle, so the title must be loaded again with the sheet.
     */
    private static void unloadStayHidden() {
        if (stayHiddenAnim != null) {
            stayHiddenAnim.release();
        }
        stayHiddenAnim = null;
        stayHiddenSprites = null;
        stayHiddenTitle = null;
    }

    /**
     * Builds one animation per pair of the stay-hidden sheet; not guarded.
     */
    private static void loadStayHiddenAnimation()
    {
        try
        {
            stayHiddenAnim = new SpriteSheet("StayHidden.ani");
            stayHiddenCount = stayHiddenAnim.getPairCount();
            stayHiddenSprites = new SpriteAnimation[stayHiddenCount];
            for (int i = 0; i < stayHiddenCount; i++) {
                stayHiddenSprites[i] = new SpriteAnimation(stayHiddenAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void loadStayHiddenImage() {
        // Loads its own copy of the same title file that find-it-out set A uses.
        stayHiddenTitle = ResourceUtil.loadImage("t-0.png");
    }

    /**
     * Rewinds every stay-hidden animation to frame 0.
     */
    private static void playStayHidden() {
        for (int i = 0; i < stayHiddenCount; i++)
            stayHiddenSprites[i].setFrame(0);
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadStopCarriage() {
        loadStopCarriageAnimation();
    }

    private static void startStopCarriage() {
        playStopCarriage();
    }

    private static void unloadStopCarriage() {
        if (stopCarriageAnim != null) {
            stopCarriageAnim.release();
        }
        stopCarriageAnim = null;
        stopCarriageSprites = null;
    }

    /**
     * Builds one animation per pair of the stop-carriage sheet; not guarded.
     */
    private static void loadStopCarriageAnimation()
    {
        try
        {
            stopCarriageAnim = new SpriteSheet("StopCarriage.ani");
            stopCarriageCount = stopCarriageAnim.getPairCount();
            stopCarriageSprites = new SpriteAnimation[stopCarriageCount];
            for (int i = 0; i < stopCarriageCount; i++) {
                stopCarriageSprites[i] = new SpriteAnimation(stopCarriageAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every stop-carriage animation to frame 0.
     */
    private static void playStopCarriage() {
        for (int i = 0; i < stopCarriageCount; i++)
            stopCarriageSprites[i].setFrame(0);
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadSwimThrough() {
        loadSwimThroughAnimation();
    }

    private static void startSwimThrough() {
        playSwimThrough();
    }

    private static void unloadSwimThrough() {
        if (swimThroughAnim != null) {
            swimThroughAnim.release();
        }
        swimThroughAnim = null;
        swimThroughSprites = null;
    }

    /**
     * Builds one animation per pair of the swim-through sheet; not guarded.
     */
    private static void loadSwimThroughAnimation()
    {
        try
        {
            swimThroughAnim = new SpriteSheet("SwimThrough.ani");
            swimThroughCount = swimThroughAnim.getPairCount();
            swimThroughSprites = new SpriteAnimation[swimThroughCount];
            for (int i = 0; i < swimThroughCount; i++) {
                swimThroughSprites[i] = new SpriteAnimation(swimThroughAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every swim-through animation to frame 0.
     */
    private static void playSwimThrough() {
        for (int i = 0; i < swimThroughCount; i++)
            swimThroughSprites[i].setFrame(0);
    }

    /**
     * Loads the sheet, then the background image; the two are independent.
     */
    private static void loadDropFlower() {
        loadDropFlowerAnimation();
        loadDropFlowerImage();
    }

    private static void startDropFlower() {
        playDropFlower();
    }

    /**
     * Also drops dropFlowerBg, so the background must be loaded again with the sheet.
     */
    private static void unloadDropFlower() {
        if (dropFlowerAnim != null) {
            dropFlowerAnim.release();
        }
        dropFlowerAnim = null;
        dropFlowerSprites = null;
        dropFlowerBg = null;
    }

    /**
     * Builds one animation per pair of the drop-flower sheet; not guarded.
     */
    private static void loadDropFlowerAnimation()
    {
        try
        {
            dropFlowerAnim = new SpriteSheet("DropFlower.ani");
            dropFlowerCount = dropFlowerAnim.getPairCount();
            dropFlowerSprites = new SpriteAnimation[dropFlowerCount];
            for (int i = 0; i < dropFlowerCount; i++) {
                dropFlowerSprites[i] = new SpriteAnimation(dropFlowerAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void loadDropFlowerImage() {
        dropFlowerBg = ResourceUtil.loadImage("bg_icon_snowwhite.png");
    }

    /**
     * Rewinds every drop-flower animation to frame 0.
     */
    private static void playDropFlower() {
        for (int i = 0; i < dropFlowerCount; i++)
            dropFlowerSprites[i].setFrame(0);
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadNipNose() {
        loadNipNoseAnimation();
    }

    private static void startNipNose() {
        playNipNose();
    }

    private static void unloadNipNose() {
        if (nipNoseAnim != null) {
            nipNoseAnim.release();
        }
        nipNoseAnim = null;
        nipNoseSprites = null;
    }

    /**
     * Builds one animation per pair of the nip-nose sheet; not guarded.
     */
    private static void loadNipNoseAnimation()
    {
        try
        {
            nipNoseAnim = new SpriteSheet("NipNose.ani");
            nipNoseCount = nipNoseAnim.getPairCount();
            nipNoseSprites = new SpriteAnimation[nipNoseCount];
            for (int i = 0; i < nipNoseCount; i++) {
                nipNoseSprites[i] = new SpriteAnimation(nipNoseAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every nip-nose animation to frame 0.
     */
    private static void playNipNose() {
        for (int i = 0; i < nipNoseCount; i++)
            nipNoseSprites[i].setFrame(0);
    }

    /**
     * Only the sheet and its per-pair animations are needed for this scene.
     */
    private static void loadPointHer() {
        loadPointHerAnimation();
    }

    private static void startPointHer() {
        playPointHer();
    }

    private static void unloadPointHer() {
        if (pointHerAnim != null) {
            pointHerAnim.release();
        }
        pointHerAnim = null;
        pointHerSprites = null;
    }

    /**
     * Builds one animation per pair of the point-her sheet; not guarded.
     */
    private static void loadPointHerAnimation()
    {
        try
        {
            pointHerAnim = new SpriteSheet("PointHer.ani");
            pointHerCount = pointHerAnim.getPairCount();
            pointHerSprites = new SpriteAnimation[pointHerCount];
            for (int i = 0; i < pointHerCount; i++) {
                pointHerSprites[i] = new SpriteAnimation(pointHerAnim, i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds every point-her animation to frame 0.
     */
    private static void playPointHer() {
        for (int i = 0; i < pointHerCount; i++)
            pointHerSprites[i].setFrame(0);
    }

    /**
     * Creates the back buffer and its Graphics only when they are still null, so later calls keep
     * the same image and drawing state.
     */
    public static void createBackBuffer()
    {
        if (backBuffer == null) {
            // Size comes from GameCanvas at the first call only; a later change to width or height
            // does not resize an existing buffer.
            backBuffer = Image.createImage(GameCanvas.width, GameCanvas.height);
        }
        if (backBufferGraphics == null) {
            // Taken once and kept, so all drawing into the buffer goes through this one Graphics
            // object.
            backBufferGraphics = backBuffer.getGraphics();
        }
    }

    /**
     * Copies the whole back buffer to the screen; createBackBuffer must have run first so
     * backBuffer is not null.
     */
    public static void paint(Graphics screen)
    {
        // GameView sets the clip on the screen Graphics before the copy, so only the clipped area
        // is drawn.
        GameView.clipScreen(screen);
        // Anchor 20 is Graphics.TOP (16) plus Graphics.LEFT (4), so the buffer's top-left corner
        // lands at 0,0.
        screen.drawImage(backBuffer, 0, 0, 20);
    }
}
