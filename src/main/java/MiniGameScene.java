/*
 * Runs a sequence of mini-game scenes, one bonus scene, a GameScreen2 overlay and a pause screen
 * as one state machine. The static `state` picks which of them gets input, update and paint: 0 is
 * the current slot in `scenes`, 1 is the overlay, 2 is `bonusScene` and 3 is the pause screen.
 * `initItems` or `initBonus` build the scenes, and `setPhase` switches state and rebuilds the HUD
 * image buffers. Scenes raise the static `paused` or `bonusPending` flags through
 * `markPaused`/`markBonus`, and the next `update` consumes them to show an overlay result screen.
 * All of this bookkeeping is static, so it is shared by every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MiniGameScene implements GameScreen4
{
	public GameCanvas canvas;//画布
	/**
	 * Returned by getPosition as the pair that paintStatus shows as "a/b"; -1 in either entry
	 * hides that counter.
	 */
	public int selRow=0,selCol=0;
	/**
	 * True when entering pause stopped a running scene timer, so that resuming restarts only a
	 * timer that this pause stopped.
	 */
	private boolean waitingForInput=true;

	public int[] getPosition()
	{
		return new int[]{selRow,selCol};
	}

	public boolean isPaused()
	{
		return false;
	}

	public long getTimeLeft()
	{
		return 0l;
	}

	public void pauseTimer()
	{
	}

	public void resumeTimer()
	{
	}

	public int getStage()
	{
		return 0;
	}

	public void handleCommand(int cmd,int item)
	{
		createOverlay();
	}

	public int getScrollOffset()
	{
		return 0;
	}
	/**
	 * Records whether the menu key (1024) stopped the scene timer (true) or found it already
	 * stopped (false).
	 */
	public static boolean selectPressed=true;
	public static String[] labels;
	public static int[] itemIds;
	public static boolean[] doneFlags;
	public static GameScreen4 bonusScene;
	public static String bonusLabel;
	public static int bonusItemId;
	public static int currentIndex;
	public static GameScreen4[] scenes;
	public static int centerX, centerY;
	public static boolean paused=false;
	public static boolean bonusPending=false;
	/**
	 * Creating the overlay here leaves the instance in state 1 with empty HUD buffers.
	 */
	public MiniGameScene(GameCanvas canvas)
	{
		this.canvas = canvas;
		this.handleCommand(0, 0);
	}
	/**
	 * 0 = current mini-game, 1 = overlay, 2 = bonus scene, 3 = paused; read by the static
	 * markPaused/markBonus too.
	 */
	public static int state;
	public GameScreen4 overlay;
	/**
	 * State to return to when pause ends, and the state that checkExit may hand control back to.
	 */
	private int nextState;

	public void setPhase(int next) //切换当前游戏界面
	{
		// Phases 0 and 2 clear both end flags before the scene draws, so a flag left from the
		// previous scene cannot end the new one at once.
		switch(next)
		{
			case 0://资源进来
				paused=false;
				bonusPending=false;
				SceneAssets.resetScene(itemIds[currentIndex]);
				scenes[currentIndex].drawScreen(itemIds[currentIndex]);
				// The scroll offset sets the bottom buffer height, a time of -1000 or less hides
				// the timer, and the position pair feeds the rating counter.
				buildBuffers(scenes[currentIndex].getScrollOffset(), scenes[currentIndex].getTimeLeft(), scenes[currentIndex].getPosition());
				break;
			case 1:
				clearBuffers();
				break;
			case 2://资源进来
				paused=false;
				bonusPending=false;
				SceneAssets.resetScene(bonusItemId);
				bonusScene.drawScreen(bonusItemId);
				buildBuffers(bonusScene.getScrollOffset(), bonusScene.getTimeLeft(), bonusScene.getPosition());
				break;
			// Pausing saves the state to resume into and stops the running scene's timer; from
			// state 1 only the state is saved.
			case 3:
				// Pausing while already paused must not overwrite the state that resume returns
				// to, nor whether the first pause stopped the timer.
				if(state!=3)
					nextState=state;
				if(state!=3&&nextState==0)
				{
					if(!scenes[currentIndex].isPaused())
					{
						waitingForInput=true;
						scenes[currentIndex].pauseTimer();
					}
					else
					{
						waitingForInput=false;
					}
				}
				else if(state!=3&&nextState==2)
				{
					if(!bonusScene.isPaused())
					{
						waitingForInput=true;
						bonusScene.pauseTimer();
					}
					else
					{
						waitingForInput=false;
					}
				}

				Game.stopMusic();
				break;
		}
		// The state changes only after the phase work, so case 3 above still sees the state it is
		// leaving.
		state=next;
	}

	public void checkInput() //按键
	{
		switch(state)
		{
			case 0:
				// The menu key switches the overlay to screen 47 but leaves state at 0, so the
				// scene still gets input below.
				if(GameCanvas.getKeyState()==1024)
				{
					overlay.setPhase(47);
					if(!scenes[currentIndex].isPaused())
					{
						selectPressed = true;
						scenes[currentIndex].pauseTimer();
					}
					else
					{
						selectPressed = false;
					}
					GameCanvas.clearKeys();
				}
				// Sets the static paused flag only once per press while the canvas is paused; the
				// next update then sees it in handleBackPress and shows the retry screen.
				if(GameCanvas.getKeyState()==8192&&GameCanvas.paused)
				{
					if(!this.paused)
					{
						this.paused = true;
						// ratin反馈值
						Game.rating(scenes[currentIndex].getStage());
					}
					GameCanvas.clearKeys();
				}
				scenes[currentIndex].checkInput();
				break;
			case 1:
				overlay.checkInput();
				break;
			case 2:
				if(GameCanvas.getKeyState()==1024)
				{
					overlay.setPhase(50);
					if(!bonusScene.isPaused())
					{
						selectPressed = true;
						bonusScene.pauseTimer();
					}
					else
					{
						selectPressed = false;
					}
					GameCanvas.clearKeys();
				}
				if(GameCanvas.getKeyState()==8192&&GameCanvas.paused)
				{
					if(!this.paused)
					{
						this.paused = true;
						//ratin反馈值
						Game.rating(bonusScene.getStage()==3?2:bonusScene.getStage());
					}
					GameCanvas.clearKeys();
				}
				bonusScene.checkInput();
				break;
			case 3:
				// Any of these three keys resumes. Every key in this state is cleared each frame,
				// so other presses are dropped rather than queued.
				if(GameCanvas.getKeyState()==1024||GameCanvas.getKeyState()==256||GameCanvas.getKeyState()==-4096)
				{
					state = nextState;
					if(state == 0)
					{
						if(waitingForInput)
							scenes[currentIndex].resumeTimer();
					}
					else if(state == 2)
					{
						if(waitingForInput)
							bonusScene.resumeTimer();
					}
					// Runs after the state is restored, so it acts only when the pause was taken
					// from the overlay.
					finishOverlay();
				}
				GameCanvas.clearKeys();
				break;
		}
	}



	public void update()
	{

		switch(state)
		{
			case 0:
				scenes[currentIndex].update();
				handleBackPress();
				break;
			case 1:
				overlay.update();
				break;
			case 2:
				bonusScene.update();
				confirmExit();
				break;
			case 3:
				// With no key pressed, the pause screen can still return to the overlay on its
				// own, depending on the overlay's current screen.
				checkExit();
				break;
		}


	}

	/**
	 * Outside states 0 and 2 the call does nothing, so a request made on the overlay or pause
	 * screen is lost.
	 */
	public static void markPaused() //暂停
	{

		switch(state)
		{
			case 0:
				if(!paused)
				{
					paused =true;
				}
				break;
			case 2:
				if(!paused)
				{
					paused =true;
				}
				break;
		}
	}

	public static void markBonus()
	{
		switch(state)
		{
			case 0:
				if(!bonusPending)
				{
					bonusPending=true;
				}
				break;
			case 2:
				if(!bonusPending)
				{
					bonusPending=true;
				}
				break;
		}
	}

	/**
	 * Consumes one end flag for the bonus scene, with paused checked first. If both are set,
	 * bonusPending survives until the next setPhase 0 or 2 clears it.
	 */
	public void confirmExit() //收尾
	{

		if(paused)
		{
			paused=false;
			showScoreBonus();
			setPhase(1);
			GameCanvas.clearKeys();
		}
		else if(bonusPending)
		{
			bonusPending=false;
			showResult();
			setPhase(1);
			GameCanvas.clearKeys();
		}
	}

	/**
	 * Increments the dialog counter before screen 57, so showResult later compares the updated
	 * count with Game.countD.
	 */
	public void showScoreBonus()
	{
		Game.dialogIndex++;
		overlay.setPhase(57);
	}

	public void showResult()//结果
	{
		// For example, with countD 5, a dialogIndex of 6 picks screen 34 and a dialogIndex of 5
		// picks screen 33.
		if(Game.dialogIndex>Game.countD)
		{
			overlay.setPhase(34);
		}
		else
		{
			overlay.setPhase(33);
		}
	}

	/**
	 * Counterpart of confirmExit for the regular slots: paused leads to the retry screen (56) and
	 * bonusPending to screen 19, which costs one Game.spare.
	 */
	public void handleBackPress()
	{
		if(paused)
		{
			paused=false;
			showRetry();//再来一次
			setPhase(1);
			GameCanvas.clearKeys();
		}
		else if(bonusPending)
		{
			bonusPending=false;
			showMiss();//错过
			setPhase(1);
			GameCanvas.clearKeys();
		}
	}

	public void showRetry()
	{
		overlay.setPhase(56);
	}
	public void showMiss()
	{
		Game.spare--;
		overlay.setPhase(19);
	}


	public void paint(Graphics g)
	{
		switch(state)
		{
			case 0:
				SceneAssets.drawBuffer(g);
				scenes[currentIndex].paint(g);
				paintStatus(g,scenes[currentIndex].getScrollOffset(),scenes[currentIndex].getTimeLeft(),scenes[currentIndex].getPosition());
				break;
			case 1:
				overlay.paint(g);
				break;
			case 2:
				SceneAssets.drawBuffer(g);
				bonusScene.paint(g);
				paintStatus(g,bonusScene.getScrollOffset(),bonusScene.getTimeLeft(),bonusScene.getPosition());
				break;
			case 3:
				// Pause screen: a framed board with "Paused" 65 px above centre and "Resume" at
				// centre.
				Game.drawLeftStripAt(g,Game.paletteA);
				Game.drawTwoToneBoard(g, Game.backgroundImage, Game.frameImage);
				GameScreen2.drawFrame(g);
				Game.fontSmall.drawStringCentered(g, "Paused", canvas.height/2-68+3);
				Game.fontSmall.drawStringCentered(g, "Resume", canvas.height/2+0);
				Game.drawSideTabs(g,canvas.width/2-68,canvas.height/2+4);
				Game.drawLeftStrip(g);
				break;
		}
	}

	public int tick=0;

	public void drawScreen(int command)
	{
	}

	/**
	 * Fills 12 slots in three rounds of four. Each round takes the first four entries of
	 * Game.shuffled over the five indices 0–4, and i/4 gives each scene its round 0, 1 or 2.
	 * Label, item id and scene for a slot all come from the same (point, index) pair.
	 */
	public static void initItems(int point) //随机初始化12个迷你游戏
	{
		currentIndex=0;
		scenes = null;
		labels = null;
		itemIds = null;
		doneFlags = null;
		scenes = new GameScreen4[12];
		labels = new String[12];
		itemIds = new int[12];
		doneFlags = new boolean[12];
		int[] a=new int[12];
		for(int i=0;i<3;i++)
		{
			int[] temp=new int[4];
			temp=Game.shuffled(new int[]{0,1,2,3,4});
			for(int j=0;j<4;j++)
			{
				a[i*4+j]=temp[j];
			}
		}
		for( int i=0; i<12;i++)
		{
			// doneFlags marks whether this index first appears in this slot. For a = {2,0,4,1,
			// 3,2,…}, slot 4 (3) is true and slot 5 (2) is false.
			scenes[i] = sceneFor(point, a[i], i/4);
			labels[i] = labelFor(point, a[i]);
			itemIds[i] = itemIdFor(point, a[i]);
			doneFlags[i] = isUnique(i, a[i], a);
		}
	}

	/**
	 * Builds the single bonus scene from the same tables as initItems, with count passed to
	 * createScene as its second argument.
	 */
	public static void initBonus(int point,int select,int count) //奖金关
	{
		bonusScene=null;
		bonusScene = sceneFor(point,select,count);
		bonusLabel = labelFor(point, select);
		bonusItemId = itemIdFor(point, select);
	}

	/**
	 * Only vector[0..count-1] is scanned, so a count of 0 always gives true.
	 */
	public static boolean isUnique(int count,int key,int[] vector)
	{
		int i = 0;
		for(; i < count; i++)
		{
			if(key==vector[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * This table maps (group, level) to a scene id 0–29 and is the same one that labelFor and
	 * sceneFor use. For example, group 3, level 0 gives 18 ("Catch diamonds."). A group or level
	 * outside the table returns -1.
	 */
	public static int itemIdFor(int group, int level)
	{
		int n = -1;
		switch(group)
		{
			case 0:
				if(level==0)  n=3;
				if(level==1)  n=1;
				if(level==2)  n=0;
				if(level==3)  n=2;
				if(level==4)  n=4;
				break;
			case 1:
				if(level==0)  n=5;
				if(level==1)  n=6;
				if(level==2)  n=9;
				if(level==3)  n=7;
				if(level==4)  n=8;
				break;
			case 2:
				if(level==0)  n=10;
				if(level==1)  n=11;
				if(level==2)  n=12;
				if(level==3)  n=13;
				if(level==4)  n=14;
				break;
			case 3:
				if(level==0)  n=18;
				if(level==1)  n=16;
				if(level==2)  n=19;
				if(level==3)  n=17;
				if(level==4)  n=15;
				break;
			case 4:
				if(level==0)  n=23;
				if(level==1)  n=21;
				if(level==2)  n=20;
				if(level==3)  n=22;
				if(level==4)  n=24;
				break;
			case 5:
				if(level==0)  n=25;
				if(level==1)  n=26;
				if(level==2)  n=27;
				if(level==3)  n=28;
				if(level==4)  n=29;
				break;
		}
		return n;
	}

	/**
	 * Uses the same mapping as itemIdFor, so a label always names the scene that sceneFor builds
	 * for that pair; unknown pairs give an empty string.
	 */
	public static String labelFor(int group,int index)
	{
		String s = "";
		switch(group)
		{
			case 0:
				if(index==0)  s = textFor(3);
				if(index==1)  s = textFor(1);
				if(index==2)  s = textFor(0);
				if(index==3)  s = textFor(2);
				if(index==4)  s = textFor(4);
				break;
			case 1:
				if(index==0)  s = textFor(5);
				if(index==1)  s = textFor(6);
				if(index==2)  s = textFor(9);
				if(index==3)  s = textFor(7);
				if(index==4)  s = textFor(8);
				break;
			case 2:
				if(index==0)  s = textFor(10);
				if(index==1)  s = textFor(11);
				if(index==2)  s = textFor(12);
				if(index==3)  s = textFor(13);
				if(index==4)  s = textFor(14);
				break;
			case 3:
				if(index==0)  s = textFor(18);
				if(index==1)  s = textFor(16);
				if(index==2)  s = textFor(19);
				if(index==3)  s = textFor(17);
				if(index==4)  s = textFor(15);
				break;
			case 4:
				if(index==0)  s = textFor(23);
				if(index==1)  s = textFor(21);
				if(index==2)  s = textFor(20);
				if(index==3)  s = textFor(22);
				if(index==4)  s = textFor(24);
				break;
			case 5:
				if(index==0)  s = textFor(25);
				if(index==1)  s = textFor(26);
				if(index==2)  s = textFor(27);
				if(index==3)  s = textFor(28);
				if(index==4)  s = textFor(29);
				break;
		}
		return s;
	}

	/**
	 * Returns null when the group or index is outside the table, just as createScene does for an
	 * unknown id.
	 */
	public static GameScreen4 sceneFor(int group,int index,int mid)
	{
		GameScreen4 item = null;
		switch(group)
		{
			case 0:
				if(index==0)  item = createScene(3, mid);
				if(index==1)  item = createScene(1, mid);
				if(index==2)  item = createScene(0, mid);
				if(index==3)  item = createScene(2, mid);
				if(index==4)  item = createScene(4, mid);
				break;
			case 1:
				if(index==0)  item = createScene(5, mid);
				if(index==1)  item = createScene(6, mid);
				if(index==2)  item = createScene(9, mid);
				if(index==3)  item = createScene(7, mid);
				if(index==4)  item = createScene(8, mid);
				break;
			case 2:
				if(index==0)  item = createScene(10, mid);
				if(index==1)  item = createScene(11, mid);
				if(index==2)  item = createScene(12, mid);
				if(index==3)  item = createScene(13, mid);
				if(index==4)  item = createScene(14, mid);
				break;
			case 3:
				if(index==0)  item = createScene(18, mid);
				if(index==1)  item = createScene(16, mid);
				if(index==2)  item = createScene(19, mid);
				if(index==3)  item = createScene(17, mid);
				if(index==4)  item = createScene(15, mid);
				break;
			case 4:
				if(index==0)  item = createScene(23, mid);
				if(index==1)  item = createScene(21, mid);
				if(index==2)  item = createScene(20, mid);
				if(index==3)  item = createScene(22, mid);
				if(index==4)  item = createScene(24, mid);
				break;
			case 5:
				if(index==0)  item = createScene(25, mid);
				if(index==1)  item = createScene(26, mid);
				if(index==2)  item = createScene(27, mid);
				if(index==3)  item = createScene(28, mid);
				if(index==4)  item = createScene(29, mid);
				break;
		}
		return item;
	}
	/**
	 * Creates the overlay before setPhase(1), since every later state-1 path uses overlay.
	 */
	private void createOverlay()
	{
		overlay = new GameScreen2(this);
		setPhase(1);
	}
	public static void initCenter()
	{	centerX = GameCanvas.width / 2;
		centerY = GameCanvas.height / 2;
	}
	
	/**
	 * Several ids share one screen class and differ only by the id passed in, for example
	 * PuzzleScreen for 14, 24 and 29.
	 */
	public static GameScreen4 createScene(int id,int t)
	{
		switch(id)
		{
			case 0:  return new GameScreen3(0,t);
			case 1:  return new GameScreen3(1,t);
			case 2:  return new PlayScreen2(2,t);
			case 3:  return new PowerMeterScreen(3,t);
			case 4:  return new TimedStageScreen(4,t);
			case 5:  return new StageScreen(5,t);
			case 6:  return new LevelScreen(6,t);
			case 7:  return new GameScreen3(7,t);
			case 8:  return new BonusScene(8,t);
			case 9:  return new PlayScene(9,t);
			case 10: return new StageScreen(10,t);
			case 11: return new PlayScene(11,t);
			case 12: return new PlayScreen2(12,t);
			case 13: return new SequenceMatchScreen(13,t);
			case 14: return new PuzzleScreen(14,t);
			case 15: return new GameScreen3(15,t);
			case 16: return new GameScreen3(16,t);
			case 17: return new LevelScreen3(17,t);
			case 18: return new GameScreen(18,t);
			case 19: return new LevelScreen2(19,t);
			case 20: return new BonusScene(20,t);
			case 21: return new LevelScreen3(21,t);
			case 22: return new PlayScene2(22,t);
			case 23: return new StageScene(23,t);
			case 24: return new PuzzleScreen(24,t);
			case 25: return new LevelOneScreen(25,t);
			case 26: return new LevelTwoScreen(26,t);
			case 27: return new GameScene(27,t);
			case 28: return new GameScreen(28,t);
			case 29: return new PuzzleScreen(29,t);
		}
		return null;
	}

	public static String textFor(int index)
	{
		String n = "";
		switch(index)
		{
			case 0:  n = "Change my dress.";break;
			case 1:  n = "Put on the slipper.";break;
			case 2:  n = "Find the prince\nand I.";break;
			case 3:  n = "Blow out\nthe candles.";break;
			case 4:  n = "Stop the carriage";break;
			case 5:  n = "Escape from\nthe wolves.";break;
			case 6:  n = "Catch teacups.";break;
			case 7:  n = "Feed him soup.";break;
			case 8:  n = "Catch my hand.";break;
			case 9:  n = "Sweep footprints.";break;
			case 10: n = "Dodge lightning.";break;
			case 11: n = "Collect strawberries.";break;
			case 12: n = "Change the color\nof my dress.";break;
			case 13: n = "Sing along with us.";break;
			case 14: n = "Find it.";break;
			case 15: n = "Drop the flowers\nin the vase.";break;
			case 16: n = "Stop Sneezy\nfrom sneezing.";break;
			case 17: n = "Get water\nfrom the well.";break;
			case 18: n = "Catch diamonds.";break;
			case 19: n = "Wash Dopey's hands.";break;
			case 20: n = "Jump onto\nthe carpet.";break;
			case 21: n = "Avoid the birds.";break;
			case 22: n = "Catch red apples.";break;
			case 23: n = "Don't let me\ncatch you.";break;
			case 24: n = "Find it.";break;
			case 25: n = "Rescue the prince.";break;
			case 26: n = "Escape from\nthe shark.";break;
			case 27: n = "Don't be caught.";break;
			case 28: n = "Catch Ariel.";break;
			case 29: n = "Find it.";break;
		}
		return n;
	}

	public Image topBuffer=null, bottomBuffer=null;
	public Graphics topGraphics=null, bottomGraphics=null;
	/**
	 * Prerenders the HUD as a 50 px top strip and a bottom strip of `size` px, both first filled
	 * black, which paint copies every frame.
	 */
	private void buildBuffers(int size, long time, int[] rating)
	{
		clearBuffers();
		topBuffer = Image.createImage(canvas.width, 50);
		bottomBuffer = Image.createImage(canvas.width, size);
		topGraphics = topBuffer.getGraphics();
		bottomGraphics = bottomBuffer.getGraphics();
		
		topGraphics.setColor(0x00);
		topGraphics.fillRect(0, 0, canvas.width, 50);
		bottomGraphics.setColor(0x00);
		bottomGraphics.fillRect(0, 0, canvas.width, size);
		
		// A time of -1000 or less means the scene has no timer, so the timer bar is left out.
		if (time > -1000)
		{

			Game.drawTopBar(topGraphics, labelGap, hintX, buttonGap);
			Game.resetClip(topGraphics);
			topGraphics.drawImage(Game.hudImage, cursorStart+22, 19,20);

		}
		if (rating[0] != -1 && rating[1] != -1)
		{
			int x = 0;
			// With no timer, the rating bar moves left by labelX (-101), from x 113 to 12.
			if(time <= -1000)
			{
				x = labelX;
			}
			
			Game.drawTopBar(topGraphics, buttonY+x, hintX, hintY);
		}
		
		Game.drawRailTop(topGraphics);
		Game.drawRailBottom(bottomGraphics, 0);
		Game.drawLeftStripAt(bottomGraphics, size);		
	}
	
	private void clearBuffers()
	{
		topBuffer=null;
		bottomBuffer=null;
		topGraphics=null;
		bottomGraphics=null;
	}
	private void paintBuffers(Graphics g, int size)
	{
		Game.resetClip(g);
		g.drawImage(topBuffer, 0, 0, 20);
		// The bottom strip sits flush with the canvas bottom; anchor 20 is TOP|LEFT.
		g.drawImage(bottomBuffer, 0, canvas.height-size, 20);
	}
	private void paintStatus(Graphics g, int size, long time, int[] rating)
	{
		paintBuffers(g, size);

		// Time is in milliseconds, printed as seconds ' hundredths ". For example, 12345 gives
		// 12'34" and 5070 gives 5'07", since hundredths under 10 get a leading 0.
		if(time>-1000l) Game.fontSmall.drawString(g,time/1000l+"'"+(time%1000l/10>=10?""+time%1000l/10:"0"+time%1000l/10)+"\"",footerY,iconX);
		if(rating[0] != -1 && rating[1] != -1)
		{
			int x = 0;
			if(time <= -1000)
			{
				x = labelX;
			}
			// Drawn at iconY+x, so 127 with a timer or 26 without, to match the bar placed in
			// buildBuffers.
			Game.fontSmall.drawString(g,rating[0]+"/"+rating[1], iconY+x, iconGap);
		}
	}
	private final int titleX = -65;
	private final int cursorStart = 0;
	private final int titleY = -68;
	private final int rowGap = 4;
	private final int labelX=-67-34;
	private final int labelGap = 12;
	private final int buttonY = 5+34+74;
	private final int buttonGap = 47+47;
	private final int hintY =46+16;
	private final int hintX = 20+7;
	private final int footerY = 38+8;
	private final int iconX = 18;
	private final int iconY = 127;
	private final int iconGap = 18;
	private final int iconSize = 10;
	private final int iconOffset = -8;

	public void onResume()
	{
	}

	public void onTimeout()
	{
		advanceIfAllowed();
	}

	public void advanceIfAllowed()
	{
		// Auto-pause is skipped while the overlay shows screen 1, 10 or 31.
		if(GameScreen2.currentScreen != 1 && GameScreen2.currentScreen != 10 && GameScreen2.currentScreen != 31 )		
		{
			setPhase(3);
		}

	}

	public void finishOverlay()
	{
		if(state==1)
		{
			GameScreen2.exitToMenu();
		}
	}

	public void checkExit()
	{
		// Only a pause taken from the overlay can return on its own, and only while the overlay is
		// on one of the listed screens; timers are not touched.
		if(nextState==1)
		{
			// 仅在这些界面下返回覆盖层状态
			if(GameScreen2.currentScreen==37
			|| GameScreen2.currentScreen==48
			|| GameScreen2.currentScreen==47
			|| GameScreen2.currentScreen==50
			|| GameScreen2.currentScreen==63
			|| GameScreen2.currentScreen==44
			|| GameScreen2.currentScreen==51 )
			{
				state=nextState;
			}
		}
	}
}
