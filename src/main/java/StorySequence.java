/*
 * Plays one of five scripted cutscenes, picked by the index given to the constructor. run first
 * calls initScene, which loads the scene's sprite bank, shows any subtitle screens and sets the
 * scale. It then loops once per 60 ms frame: updateScene advances the scene by tick, and refresh
 * draws it. Each stage of a scene paints its static background into the shared buffer graphics
 * once, on its first tick, and render then draws only the moving sprites, the letterbox bars and
 * the skip hint on top. The key handler, waitForKey and the main loop all share the finished flag.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class StorySequence extends Screen {
	/**
	 * movieFiles, openIndices and closeIndices are parallel arrays indexed by sceneIndex, one
	 * entry per scene.
	 */
	private static final String movieFiles[] = {"m0.vgg", "m1.vgg", "m2.vgg", "m3.vgg", "m4.vgg"};
	/**
	 * Only scene 0 has positive indices here, so only scene 0 gets the two subtitle screens; a -1
	 * makes initScene load the movie behind a 1.5 second pause instead.
	 */
	private static final int openIndices[] = {3, -1, -1, -1, -1};	// indices in subtitles shown before loading the movie
	private static final int closeIndices[] = {4, -1, -1, -1, -1};	// indices in subtitles shown after loading the movie

	/**
	 * render draws nothing unless phase is 2, and onKeyDown only protects the bar animations in
	 * that phase.
	 */
	private int phase = 0;	// 0=off, 1=loading, 2=running
	private int sceneIndex;	// scene being played
	private SpriteBank spriteBank;
	/**
	 * 16.16 fixed-point factor from sprite bank units to screen pixels; 65536 means 1:1.
	 */
	private int scale;
	/**
	 * Each stage starts when tick equals an exact value, so setup blocks run only if that value is
	 * actually reached.
	 */
	private int tick;
	private int offsetY;	// vertical offset of scene on canvas
	/**
	 * Height of each black bar: it shrinks from centerY to offsetY while opening, then grows back
	 * past centerY while ending.
	 */
	private int barHeight;
	/**
	 * True while the bars are retracting; render hides the skip hint, and onKeyDown ignores skip
	 * keys.
	 */
	private boolean opening;
	/**
	 * Set by each scene's last stage; once the bars close, updateScene sets finished.
	 */
	private boolean ending;
	private Graphics canvasGraphics;
	private String subtitles[];
	private FrameTimer frameTimer;

	/**
	 * Set by onKeyDown or when the closing bars finish; it ends both the waitForKey loops and the
	 * main loop.
	 */
	private boolean finished;

	// common pieces
	private Sprite mainSprite;
	/**
	 * Position of the jumping figure in the town scene's final stage, interpolated between two
	 * rope points.
	 */
	private int gibsonX, gibsonY;

	// town intro pieces
	private Sprite townSprite;
	private Sprite shipSprite;
	private int shipX, shipY;
	private int scrollDir;				// delta of shipY
	private int scrollLimit;			// maximum of shipY
	private Sprite shadowSprite;	// ship shadow
	private int shadowX, shadowY;
	private SpritePoint shadowFrom, shadowTo;
	private Sprite[] crowdFrames;
	private int crowdIndex;
	/**
	 * Counts completed 10-frame crowd cycles; every third cycle, drawTownIntro skips redrawing the
	 * crowd.
	 */
	private int animCounter;
	/**
	 * Extra ticks added per frame during the ship zoom, growing 1, 2, 3 and then staying at 3.
	 */
	private int fastCounter;
	private Sprite shineSprite;
	private Sprite ledSprite;
	private Sprite handSprite1, handSprite2;
	private Sprite gateSprite;
	private Sprite ropeSprite;
	private SpritePoint townFrom, townTo;

	// ykz2 intro pieces
	private Sprite ykzSprite;
	private Sprite armSprite;
	private Sprite doorSprite;
	private int clipLeft, clipTop, clipRight, clipBottom;
	/**
	 * Width of the door area revealed so far, in quarters of the clip rectangle, from tick 32 to
	 * tick 35.
	 */
	private int revealWidth;
	private Sprite cornerSprite;	// building corner in front of gibson

	// gibson street intro pieces
	private int blinkCounter;
	/**
	 * Current hair frame, reloaded every tick in both the street and the road scenes.
	 */
	private Sprite hairSprite;

	// road intro pieces
	private Sprite foregroundSprite;
	private Sprite lightSprite;
	/**
	 * Y position of the sweeping light, read from the background's l0 point.
	 */
	private int lightY;
	/**
	 * Top of the shutter rectangle, from the b0 point; shutterHeight is the distance from b0 down
	 * to b1.
	 */
	private int bottomY;
	private int shutterHeight;

	// road intro
	private Sprite motorbikeSprite;
	private Sprite smokeSprite;
	private int bikeX, bikeY;

	// night intro
	private Sprite mouthSprite;
	private Sprite eyesSprite;
	private String faceName;	// base name of face sprites


	/**
	 * initScene uses index to read the five-entry arrays, so any value outside 0..4 throws
	 * ArrayIndexOutOfBoundsException there.
	 */
	public StorySequence(int index) throws Exception {
		sceneIndex = index;
	}


	// ************************** Loading/Setup Stuff **************************

	protected final void run() throws Exception {
		// load and start movie
		initScene();

		// main loop
		phase = 2;
		// waitForKey leaves finished true after its key press, so it must be cleared here or the
		// loop would stop after one frame.
		finished = false;
		do {
			frameTimer.mark();

			// update state of intro scene
			updateScene();

			// render the screen
			refresh();

			tick++;
			// Pads the frame so each iteration takes about 60 ms counted from mark(); together
			// with the tick thresholds, this fixes how long each stage lasts.
			frameTimer.sync(60L);
		} while(!finished);

		// done
		finishScene();
	}

	/**
	 * Runs the current scene's state step, then moves the letterbox bars; an unknown sceneIndex
	 * just moves the bars.
	 */
	private void updateScene() {
		switch (sceneIndex) {
		case 0:
			updateTownIntro();
			break;
		case 1:
			updateYkzIntro();
			break;
		case 2:
			updateGibsonIntro();
			break;
		case 3:
			updateRoadIntro();
			break;
		case 4:
			updateNightIntro();
			break;
		}

		// update viewport
		if (opening) {
			// The bars move height/25 per tick, for example 12 pixels on a 320-pixel-high screen,
			// and the last step is clamped to offsetY.
			barHeight -= MainCanvas.height / 25;
			if (barHeight < offsetY) {
				barHeight = offsetY;
				opening = false;
			}
		} else if (ending) {
			// The scene ends only after the bars have grown past the vertical centre, which fully
			// covers the picture.
			barHeight += MainCanvas.height / 25;
			if (barHeight > MainCanvas.centerY) {
				finished = true;
				ending = false;
			}
		}
	}

	/**
	 * Runs in phase 1 so key presses can end waitForKey; the sprite bank must be loaded before
	 * scale can be computed from its width.
	 */
	private void initScene() throws Exception {
		phase = 1;

		frameTimer = new FrameTimer();
		tick = 0;
		// set vertical offset for bars
		offsetY = MainCanvas.height > MainCanvas.width ? (MainCanvas.height-MainCanvas.width) / 2 : 0;
		// Bars start fully closed, and the opening animation in updateScene retracts them.
		barHeight = MainCanvas.centerY;
		active = true;

		// load subtitles
		subtitles = TextUtil.loadStrings("subtitles.str");
		TextUtil.loadFont("subtitles");
		TextUtil.setFont("subtitles");

		// initialize scene
		canvasGraphics = MainCanvas.getBufferGraphics();
		int splash = openIndices[sceneIndex];
		int black = closeIndices[sceneIndex];

		// Only scene 0 takes this branch; it waits for a key after the first subtitle and again
		// after the second.
		if (splash > 0 && black > 0) {
			// show text, load sprite file and wait for next key
			showSubtitle(splash);
			DataInputStream dis = ResourceLoader.open(movieFiles[sceneIndex]);
			spriteBank = new SpriteBank(dis);
			dis.close();
			waitForKey();
			showSubtitle(black);
			// Width ratio in 16.16 fixed point: with a 240-pixel screen and a bank width of 242,
			// (240<<16)/240 gives 65536, a scale of 1.0.
			scale = (MainCanvas.width << 16) / (spriteBank.getWidth() - 2);
			spriteBank.setScale(scale);
			waitForKey();
		} else if (black < 0) {
			// show text or wait 1.5 seconds
			if (splash < 0) {
				// Starts the timer here so the sync(1500L) below covers the load time, and the
				// pause lasts 1.5 seconds in total rather than 1.5 seconds after loading.
				frameTimer.mark();
			} else {
				showSubtitle(splash);
			}
			DataInputStream dis = ResourceLoader.open(movieFiles[sceneIndex]);
			spriteBank = new SpriteBank(dis);
			dis.close();
			scale = (MainCanvas.width << 16) / (spriteBank.getWidth() - 2);
			spriteBank.setScale(scale);
			if (splash > 0) {
				waitForKey();
			} else {
				frameTimer.sync(1500L);
			}
		}

		// done
		canvasGraphics.translate(0, offsetY);
		TextUtil.setColors(new int[] {0, -1, -0x1000000, 0});
		TextUtil.applyColors();

		phase = 2;
		// phase 2 plus opening lets render draw the scene while updateScene retracts the bars.
		opening = true;
	}

	/**
	 * Releases the subtitle font loaded in initScene and returns to phase 0, so render stops
	 * drawing.
	 */
	private void finishScene() throws Exception {
		TextUtil.unloadFont("subtitles");
		phase = 0;
	}

	// draw subtitle text over black background.
	private void showSubtitle(int index) {
		// wait for canvasGraphics
		while (!MainCanvas.tryAcquire());

		// Busy-waits for the canvas lock, then clears the whole buffer to black before writing the
		// wrapped text at 90% of the screen width.
		canvasGraphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
		canvasGraphics.setColor(0x000000);
		canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
		TextUtil.setColors(new int[] {0, -0x2000, -0x1000000, 0});
		TextUtil.drawString(canvasGraphics, MainCanvas.centerX, MainCanvas.centerY, Graphics.VCENTER | Graphics.HCENTER,
				TextUtil.wrapText(subtitles[index], MainCanvas.width * 9/10));
		// Two one-pixel rules sit 1.5 font heights in from the top and bottom edges, framing the
		// text.
		int h = TextUtil.getFontHeight() * 3/2;
		canvasGraphics.setColor(0xaf00ff);
		canvasGraphics.fillRect(0, h, MainCanvas.width, 1);
		canvasGraphics.fillRect(0, MainCanvas.height-h, MainCanvas.width, 1);
		// Releases the lock before refresh, then paints the finished subtitle screen.
		MainCanvas.release();
		refresh();
	}

	// displays notice("press any key") and waits for a key event
	private void waitForKey() {
		// Cleared first because a key press sets it; the loop below redraws every 100 ms until
		// onKeyDown sets it again.
		finished = false;
		TextUtil.setColors(new int[] {0, -0x6f0100, -0x1000000, 0});
		TextUtil.drawString(canvasGraphics, MainCanvas.width-2, MainCanvas.height,
				Graphics.BOTTOM | Graphics.RIGHT, subtitles[1]);
		while(!finished) {
			refresh();
			ResourceLoader.sleep(100L);
		}
	}


	// *************************** Display Methods *****************************

	protected final void render(Graphics g, boolean forced) {
		// The scene is drawn in coordinates shifted down by offsetY, so scene y = 0 lines up with
		// the bottom edge of the top bar once opened.
		if (phase == 2) {
			g.translate(0, offsetY);

			// draw low level things
			switch (sceneIndex) {
			case 0:
				drawTownIntro(g);
				break;
			case 1:
				drawYkzIntro(g);
				break;
			case 2:
				drawGibsonIntro(g);
				break;
			case 3:
				drawRoadIntro(g);
				break;
			case 4:
				drawNightIntro(g);
				break;
			}

			// The translation is undone and the clip reset because scene drawing may narrow the
			// clip, and the bars need full-screen coordinates.
			g.translate(0, -offsetY);	// use fullscreen clip to draw black bars
			g.setClip(0, 0, MainCanvas.width, MainCanvas.height);

			// black bars
			if (offsetY > 0) {
				// On screens no taller than wide, offsetY is 0 and no bars are drawn, although
				// barHeight still runs the opening and ending timing.
				g.setColor(0);
				g.fillRect(0, 0, MainCanvas.width, barHeight);
				g.fillRect(0, MainCanvas.height-barHeight, MainCanvas.width, barHeight);
			}

			// subtitles
			if (!opening && !ending && !finished) {
				// subtitles[0] is the skip hint, shown only while the bars are still and the scene
				// is running.
				TextUtil.drawString(g, MainCanvas.width-2, MainCanvas.height-2,
						Graphics.BOTTOM | Graphics.RIGHT, subtitles[0]);
			}
		}
	}

	// display bubble with text
	private void drawSubtitleBar(Graphics g, int index) {
		// Draws a grey box wrapped to 90% of the screen width; it is called from draw methods
		// whose graphics is already translated by offsetY.
		String text = TextUtil.wrapText(subtitles[index], MainCanvas.width * 9/10);
		int h = TextUtil.getTextHeight(text);
		int d = TextUtil.getFontHeight();
		g.setColor(0x444444);
		// Because g is shifted by offsetY, subtracting offsetY*2 puts the box bottom at
		// height-offsetY on screen; for example, height 320, offsetY 40, text height 30 and font
		// height 12 give local y 204 and a 36-pixel box ending at 280.
		g.fillRect(-1, MainCanvas.height-offsetY*2-h-d/2, MainCanvas.width+2, h+d/2);
		g.setColor(0);
		g.drawRect(-1, MainCanvas.height-offsetY*2-h-d/2, MainCanvas.width+2, h+d/2);

		TextUtil.drawString(g, MainCanvas.centerX, MainCanvas.height-offsetY*2-h-d/4,
				Graphics.TOP | Graphics.HCENTER, text);
	}

	protected final void onKeyDown(int act, int key) {
		// Key codes -7 and 0, plus the pound key, skip the scene; other keys are ignored.
		if (act == -7 || act == 0 || act == Canvas.KEY_POUND) {
			// exit scene
			if (phase != 2 || !(opening || ending)) {
				// Skipping is refused only while the bars are opening or closing in phase 2, so a
				// skip ends the loop without the closing animation.
				finished = true;
			}
		}
	}

	// ************************** Scene: Town Intro ****************************

	private void updateTownIntro() {
		// Stage 1, ticks 0 to 79: the ship and its shadow slide between two point pairs and
		// shrink.
		if (tick < 80) {
			if (tick == 0) {
				townSprite = spriteBank.getSprite("s0town");
				shipSprite = spriteBank.getSprite("s0sship");
				townFrom = townSprite.getPoint("cu0");
				townTo = townSprite.getPoint("cu1");
				shadowSprite = spriteBank.getSprite("s0shadow");
				shadowFrom = townSprite.getPoint("cd0");
				shadowTo = townSprite.getPoint("cd1");

				// draw background
				canvasGraphics.setColor(50, 25, 75);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				townSprite.draw(canvasGraphics, 0, 0);
			}

			int x,y,x1,y1;
			x = townFrom.getX();
			y = townFrom.getY();
			x1 = townTo.getX() - x;
			y1 = townTo.getY() - y;
			// Linear interpolation over 80 ticks: at tick 40, the ship sits halfway between cu0
			// and cu1.
			shipX = x + (x1 * tick / 80);
			shipY = y + (y1 * tick / 80);
			x = shadowFrom.getX();
			y = shadowFrom.getY();
			x1 = shadowTo.getX() - x;
			y1 = shadowTo.getY() - y;
			shadowX = x + (x1 * tick / 80);
			shadowY = y + (y1 * tick / 80);

			// The width factor shrinks toward scale/8 and the height factor toward scale/10; the
			// step is divided before it is multiplied, so with scale 65536, (65536-8192)/80 is
			// 716, and tick 79 gives 8972.
			int scale1 = scale - (scale-scale/8) / 80 * tick;
			int scale2 = scale - (scale-scale/10) / 80 * tick;
			shipSprite.scaleAround(scale1, scale2, shipSprite.getPointAt(0));
			shadowSprite.scaleAround(scale1, scale2, shadowSprite.getPointAt(0));
		} else if (tick < 150) {
			// Ticks 80 to 129: the ship moves from cA to cB; ticks 130 to 149: a second ship frame
			// continues from cB to cC.
			if (tick < 130) {
				if (tick == 80) {
					townSprite = spriteBank.getSprite("s1townbg");
					shipSprite = spriteBank.getSprite("s1sshipA");
					townFrom = townSprite.getPoint("cA");
					townTo = townSprite.getPoint("cB");

					canvasGraphics.setColor(50, 25, 75);
					canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
					townSprite.draw(canvasGraphics, 0, 0);

					// townSprite is left pointing at the foreground, and drawTownIntro redraws it
					// over the ship from tick 130 on.
					townSprite = spriteBank.getSprite("s1townfg");
					townSprite.draw(canvasGraphics, 0, 0);
				}

				int x,y,x1,y1;
				x = townFrom.getX();
				y = townFrom.getY();
				x1 = townTo.getX() - x;
				y1 = townTo.getY() - y;
				shipX = x + (x1 * (tick-80) / 50);
				shipY = y + (y1 * (tick-80) / 50);

				int scale1 = scale - (scale-scale/8) / 50 * (tick-80);
				shipSprite.scaleUniformAround(scale1, shipSprite.getPointAt(0));
			} else {
				if (tick == 130) {
					shipSprite = spriteBank.getSprite("s1sshipB");
					townFrom = townTo;
					townTo = townSprite.getPoint("cC");

					// Fixed at one third of the screen scale for the last 20 ticks of this stage.
					shipSprite.setUniformScale(scale / 3);
				}

				int x,y,x1,y1;
				x = townFrom.getX();
				y = townFrom.getY();
				x1 = townTo.getX() - x;
				y1 = townTo.getY() - y;
				shipX = x + (x1 * (tick-130) / 20);
				shipY = y + (y1 * (tick-130) / 20);
			}
		} else if (tick < 205) {
			// crowd
			if (tick == 150) {
				shipSprite = spriteBank.getSprite("s2sship");
				shipY = 0;
				scrollDir = 1;
				// Bob range in pixels: 4 at scale 65536, smaller on screens that scale the movie
				// down.
				scrollLimit = (4*scale) >> 16;

				crowdFrames = new Sprite[10];
				for (int i=0; i<10; i++) {
					crowdFrames[i] = spriteBank.getSprite("s2t"+i);
				}
				crowdIndex = 0;

				canvasGraphics.setColor(100, 50, 150);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite("s2town").draw(canvasGraphics, 0, 0);
			}
			shipY += scrollDir;
			// The direction flips only after shipY leaves 0..scrollLimit, so the bounce overshoots
			// by one pixel at each end.
			if (shipY < 0 || shipY > scrollLimit) {	// 0 to 4 pixels
				scrollDir = -scrollDir;
			}
			// Cycles through the ten crowd frames, one per tick.
			++crowdIndex;
			crowdIndex %= 10;
		} else if (tick < 255) {
			if (tick == 205) {
				townSprite = spriteBank.getSprite("s3town");
				shipSprite = spriteBank.getSprite("s3sship");
				shipY = 0;
				townFrom = townSprite.getPointAt(0);

				fastCounter = 0;

				canvasGraphics.setColor(100, 50, 150);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				townSprite.draw(canvasGraphics, 0, 0);
			}
			int tick1 = tick-205;
			// Cubic zoom from scale/15 toward 8*scale over 50 ticks; with scale 65536, the step is
			// 519919/125000 = 4, and tick1 = 49 gives 4369 + 4*117649 = 474965.
			int scale1 = scale/15 + (scale*8-scale/15) / (50*50*50) * (tick1*tick1*tick1);
			shipSprite.scaleUniformAround(scale1, shipSprite.getPointAt(0));

			// this bit is for delay-free finish
			if (tick1 > 16) {
				// After tick1 16, tick jumps ahead by 1, then 2, then 3 per frame; clamping to 254
				// lets run's tick++ land exactly on 255, so the next stage's setup still runs.
				tick += (++fastCounter < 3 ? fastCounter : 3);
				if (tick >= 255) {
					tick = 254;
				}
			}

			// The ship drifts down one pixel per frame for the first 25 ticks of the zoom, though
			// tick skips make fewer frames.
			if (tick1 < 25) ++shipY;
		} else if (tick < 405) {
			if (tick == 255) {
				shineSprite = spriteBank.getSprite("s4shine");
				ledSprite = spriteBank.getSprite("s4leds");

				canvasGraphics.setColor(15, 30, 60);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				// Ticks 255 to 404 and 405 to 554 are still backgrounds; only the flicker, the
				// hands and the subtitles change in drawTownIntro.
				spriteBank.getSprite("s4sship").draw(canvasGraphics, 0, 0);
			}
		} else if (tick < 555) {
			if (tick == 405) {
				shineSprite = spriteBank.getSprite("s5shine");
				handSprite1 = spriteBank.getSprite("s5hand1");
				handSprite2 = spriteBank.getSprite("s5hand2");

				canvasGraphics.setColor(15, 30, 60);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite("s5sship").draw(canvasGraphics, 0, 0);
			}
		} else if (tick < 629) {
			// gate drop, gibson jump
			if (tick < 575) {
				if (tick == 555) {
					townSprite = spriteBank.getSprite("s6town");
					gateSprite = spriteBank.getSprite("s6gate");
					shipSprite = spriteBank.getSprite("s6sship");
					townFrom = townSprite.getPoint("cA6");
					townTo = townSprite.getPoint("cB6");

					canvasGraphics.setColor(0, 32, 128);
					canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
					townSprite.draw(canvasGraphics, 0, 0);
				}

				int x,y,x1,y1;
				x = townFrom.getX();
				y = townFrom.getY();
				x1 = townTo.getX() - x;
				y1 = townTo.getY() - y;
				shipX = x + (x1 * (tick-555) / 20);
				shipY = y + (y1 * (tick-555) / 20);
			} else if (tick < 595) {
				if (tick == 575) {
					shipSprite.drawAligned(canvasGraphics, townTo, shipSprite.getPointAt(1));
				}
				// The gate's vertical scale drops by scale/20 per tick, from full height at tick
				// 575 to scale/20 at tick 594.
				gateSprite.setScale(scale, scale - (scale/20) * (tick-575));
			} else if (tick < 599) {
				if (tick == 595) {
					ropeSprite = spriteBank.getSprite("s6rope");
				}
				for (int i=0; i<4; i++) {
					// Exactly one of the four rope parts is visible per tick, part i at tick
					// 595+i.
					ropeSprite.getPart(i).visible = (i == tick-595);
				}
			} else if (tick >= 609) {
				if (tick == 609) {
					// From tick 609, the figure at half scale moves from c0r6 to c1r6 over 20
					// ticks.
					mainSprite = spriteBank.getSprite("s6gibson");
					mainSprite.setUniformScale(scale / 2);
					townFrom = ropeSprite.getPoint("c0r6");
					townTo = ropeSprite.getPoint("c1r6");
				}

				// jumping gibson
				int x,y,x1,y1;
				x = townFrom.getX();
				y = townFrom.getY();
				x1 = townTo.getX() - x;
				y1 = townTo.getY() - y;
				gibsonX = x + (x1 * (tick-609) / 20);
				gibsonY = y + (y1 * (tick-609) / 20);
			} else if (tick == 599) {
				// At tick 599, only part 3 is still visible from tick 598, so that frame is
				// painted into the buffer permanently.
				ropeSprite.draw(canvasGraphics, 0, 0);
			}
		} else {
			// Ticks 599 to 608 add nothing to draw beyond the buffer; the bars start closing at
			// tick 629.
			if (tick == 629) {
				ending = true;
			}
		}
	}

	/**
	 * Draws only the moving parts for each town stage, using the ticks and fields that
	 * updateTownIntro prepared.
	 */
	private void drawTownIntro(Graphics g) {
		if (tick < 80) {
			shipSprite.drawAnchored(g, shipX, shipY, shipSprite.getPointAt(0));
			shadowSprite.drawAnchored(g, shadowX, shadowY, shadowSprite.getPointAt(0));
		} else if (tick < 150) {
			if (tick < 130) {
				shipSprite.drawAnchored(g, shipX, shipY, shipSprite.getPointAt(0));
			} else {
				shipSprite.drawAnchored(g, shipX, shipY, shipSprite.getPointAt(0));
				// The foreground is redrawn after the ship, so the ship passes behind it.
				townSprite.draw(g, 0, 0);
			}
		} else if (tick < 205) {
			Sprite sprite = crowdFrames[crowdIndex];

			// The crowd and its backing rectangles are drawn on two of every three cycles; the
			// buffer's earlier contents show on the third.
			if (animCounter % 3 != 1) {
				// paint background
				if (crowdIndex > 0) {
					SpritePoint p1 = sprite.getPoint("cA0"+crowdIndex);
					SpritePoint p2 = sprite.getPoint("cA1"+crowdIndex);
					int x1, y1, x2, y2;
					x1 = p1.getX();
					y1 = p1.getY();
					x2 = p2.getX();
					y2 = p2.getY();
					g.setColor(8, 1, 35);
					g.fillRect(x1, y1, x2-x1, y2-y1);

					p1 = sprite.getPoint("cB0"+crowdIndex);
					p2 = sprite.getPoint("cB1"+crowdIndex);
					x1 = p1.getX();
					y1 = p1.getY();
					x2 = p2.getX();
					y2 = p2.getY();
					g.setColor(0, 125, 250);
					g.fillRect(x1, y1, x2-x1, y2-y1);
				}

				// paint crowd sprites
				PolygonFiller.pixelStep = 2;
				// The crowd is drawn with a pixel step of 2, and the step is reset to 1 so later
				// sprites draw normally.
				sprite.draw(g, 0, 0);
				PolygonFiller.pixelStep = 1;

				// ship engine light
				shipSprite.findPart("rA").visible = crowdIndex != 0;
				// The engine light parts are hidden on crowd frame 0 and shown on the other nine.
				shipSprite.findPart("rB").visible = crowdIndex != 0;
			}
			if (crowdIndex == 9) {
				++animCounter;
			}

			shipSprite.draw(g, 0, shipY);
		} else if (tick < 255) {
			shipSprite.drawAnchored(g, townFrom.getX(), townFrom.getY()+shipY, shipSprite.getPointAt(0));
		} else if (tick < 405) {
			// random led's
			if (ResourceLoader.random(0, 1) == 0) {
				// The LED sprite appears on randomly chosen frames.
				ledSprite.draw(g, 0, 0);
			}

			// shining of ship
			shineSprite.getPart(0).color = (ResourceLoader.random(0, 2) == 0 ? 0xc8c864 : 0xe0ff7f);
			shineSprite.draw(g, 0, 0);

			// subs
			int tick2 = tick-255;
			// Subtitle 5 shows at stage ticks 18 to 74 and subtitle 6 at ticks 75 to 130; nothing
			// shows after that.
			if (tick2 >= 18) {
				if (tick2 < 75) {
					drawSubtitleBar(g, 5);
				} else if (tick2 < 131) {
					drawSubtitleBar(g, 6);
				}
			}
		} else if (tick < 555) {
			// alternate hand frames
			if (tick % 4 < 2) {
				// The two hand frames alternate every two ticks.
				handSprite1.draw(g, 0, 0);
			} else {
				handSprite2.draw(g, 0, 0);
			}

			boolean dim = ResourceLoader.random(0, 2) == 0;	// shining
			shineSprite.getPart(0).color = (dim ? 0xe0e0a0 : 0xf9f9b9);
			shineSprite.getPart(1).color = (dim ? 0xc0c060 : 0xe9f979);
			shineSprite.getPart(2).color = (dim ? 0xc0c060 : 0xe9f979);
			shineSprite.getPart(3).color = (dim ? 0xc0c060 : 0xe9f979);
			shineSprite.draw(g, 0, 0);

			// subs
			int tick2 = tick-405;
			// Subtitles 7, 8 and 9 cover stage ticks 15 to 59, 60 to 89 and 90 to 134.
			if (tick2 >= 15) {
				if (tick2 < 60) {
					drawSubtitleBar(g, 7);
				} else if (tick2 < 90) {
					drawSubtitleBar(g, 8);
				} else if (tick2 < 135) {
					drawSubtitleBar(g, 9);
				}
			}
		} else if (tick < 629) {
			if (tick < 575) {
				// The gate is anchored at the ship's point 1, the same as the ship, so the two
				// move together.
				shipSprite.drawAnchored(g, shipX, shipY, shipSprite.getPointAt(1));
				gateSprite.drawAnchored(g, shipX, shipY, shipSprite.getPointAt(1));
			} else if (tick < 595) {
				gateSprite.drawAligned(g, shipSprite.getPointAt(0), gateSprite.getPointAt(0));
			} else if (tick < 599) {
				ropeSprite.draw(g, 0, 0);
			} else if (tick < 609) {
				// nothing to draw
			} else {
				// The clip is cut at the town sprite's cClip y, so the jumping figure is hidden
				// below that line.
				g.setClip(0, 0, MainCanvas.width, townSprite.getPoint("cClip").getY());
				mainSprite.drawAnchored(g, gibsonX, gibsonY, mainSprite.getPointAt(0));
			}
		}
	}

	// ***************************** Scene: ykz2 Intro ********************************

	private void updateYkzIntro() {
		// Ticks 0 to 31 swap ykz and arm frames; ticks 32 to 35 reveal the door; from tick 36 the
		// full frame sits in the buffer until the bars close at tick 56.
		if (tick < 20) {
			if (tick == 0) {
				ykzSprite = spriteBank.getSprite("s0ykz0");

				// draw background
				canvasGraphics.setColor(0x474797);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite("s0bg").draw(canvasGraphics, 0, 0);
				spriteBank.getSprite("s0bgcorner").draw(canvasGraphics, 0, 0);
			}
		} else if (tick < 21) {
			if (tick == 20) {
				ykzSprite = spriteBank.getSprite("s0ykz1");
			}
		} else if (tick < 26) {
			if (tick == 21) {
				// load arm frame
				ykzSprite = spriteBank.getSprite("s0ykz2");
				armSprite = spriteBank.getSprite("s0arm0");
			}
		} else if (tick < 27) {
			if (tick == 26) {
				armSprite = spriteBank.getSprite("s0arm1");
			}
		} else if (tick < 32) {
			if (tick == 27) {
				armSprite = spriteBank.getSprite("s0arm2");
			}
		} else if (tick < 36) {
			// reveal gibson
			if (tick == 32) {
				Sprite backgroundSprite = spriteBank.getSprite("s0bg");
				mainSprite = spriteBank.getSprite("s0gibson0");
				doorSprite = spriteBank.getSprite("s0door");
				cornerSprite = spriteBank.getSprite("s0bgcorner");
				// The clip rectangle comes from the background's c0 and c1 corner points.
				clipLeft = backgroundSprite.getPoint("c0").getX();
				clipTop = backgroundSprite.getPoint("c0").getY();
				clipRight = backgroundSprite.getPoint("c1").getX();
				clipBottom = backgroundSprite.getPoint("c1").getY();
				armSprite.draw(canvasGraphics, 0, 0);
				ykzSprite.draw(canvasGraphics, 0, 0);
				// Each tick from 32 to 35 reveals one more quarter: 1/4, 2/4, 3/4, then the full
				// clip width.
				revealWidth = (clipRight-clipLeft)/4;
			} else if (tick == 33) {
				mainSprite = spriteBank.getSprite("s0gibson1");
				revealWidth = (clipRight-clipLeft)*2/4;
			} else if (tick == 34) {
				mainSprite = spriteBank.getSprite("s0gibson2");
				revealWidth = (clipRight-clipLeft)*3/4;
			} else {
				// tick==35
				revealWidth = clipRight-clipLeft;
			}

			canvasGraphics.setColor(0x474797);
			// Repaints the revealed strip with the background colour in the buffer, covering what
			// was drawn there before.
			canvasGraphics.fillRect(clipLeft, clipTop, revealWidth, clipBottom-clipTop);
		} else {
			if (tick < 56) {
				// full frame
				if (tick == 36) {
					// Door, corner and figure are painted into the buffer once, so drawYkzIntro
					// draws nothing from tick 36 on.
					doorSprite.draw(canvasGraphics, 0, 0);
					cornerSprite.draw(canvasGraphics, 0, 0);
					mainSprite.draw(canvasGraphics, 0, 0);
				}
			} else if (tick == 56) {
				// Ticks 36 to 55 hold the full frame unchanged.
				ending = true;
			}
		}
	}

	private void drawYkzIntro(Graphics g) {
		if (tick < 32) {
			if (tick >= 21) {
				armSprite.draw(g, 0, 0);
			}
			ykzSprite.draw(g, 0, 0);
		} else if (tick < 36) {
			// The door slides right inside the clip rectangle: at revealWidth = width/4, it is
			// shifted left by 3/4 of the clip width, so only its right quarter shows.
			g.setClip(clipLeft, clipTop, clipRight-clipLeft, clipBottom-clipTop);
			doorSprite.draw(g, -(clipRight-clipLeft-revealWidth), 0);

			g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
			cornerSprite.draw(g, 0, 0);

			PolygonFiller.pixelStep = 2;
			mainSprite.draw(g, 0, 0);
			PolygonFiller.pixelStep = 1;
		}
	}

	// ************************* Scene: Street Intro ***************************

	private void updateGibsonIntro() {
		// Ticks 0 to 49 show the walking figure, ticks 50 to 89 the hair animation, and ticks 90
		// to 119 a static frame; the bars close at tick 120.
		if (tick < 50) {
			if (tick == 0) {
				canvasGraphics.setColor(0x0);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite("s0bg").draw(canvasGraphics, 0, 0);
			}

			// gibson walks
			++blinkCounter;
			blinkCounter %= 6;
			// blinkCounter runs 0 to 5, so blinkCounter/2 shows frames 0, 1 and 2 for two ticks
			// each; it is not reset between stages.
			mainSprite = spriteBank.getSprite("s0gibson"+(blinkCounter/2));
		} else if (tick < 90) {
			if (tick == 50) {
				canvasGraphics.setColor(0x271747);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite("s1gibsonface").draw(canvasGraphics, 0, 0);
			}

			// hair animation
			++blinkCounter;
			blinkCounter %= 6;
			hairSprite = spriteBank.getSprite("s1gibsonhair"+(blinkCounter/2));
		} else if (tick < 120) {
			if (tick == 90) {
				canvasGraphics.setColor(0x000000);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite("s2dragon").draw(canvasGraphics, 0, 0);
			}
		} else {
			// The drawing stage at ticks 90 to 119 is only a buffer background, so drawGibsonIntro
			// draws nothing then.
			if (tick == 120) {
				ending = true;
			}
		}
	}

	private void drawGibsonIntro(Graphics g) {
		if (tick < 50) {
			mainSprite.draw(g, 0, 0);
		} else if (tick < 90) {
			hairSprite.draw(g, 0, 0);
		}
	}

	// ************************* Scene: Road Intro ****************************

	private void updateRoadIntro() {
		// Stages start at ticks 0, 35, 95 and 125; the bars close at tick 155.
		if (tick < 35) {
			if (tick == 0) {
				canvasGraphics.setColor(0x000000);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite("s0background").draw(canvasGraphics, 0, 0);
				foregroundSprite = spriteBank.getSprite("s0foreground");
			}
		} else if (tick < 95) {
			if (tick == 35) {
				canvasGraphics.setColor(0x302050);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				Sprite background = spriteBank.getSprite("s1background");
				background.draw(canvasGraphics, 0, 0);
				lightSprite = spriteBank.getSprite("s1light");
				// The light row and shutter band come from named points on the stage background.
				lightY = background.getPoint("l0").getY();
				bottomY = background.getPoint("b0").getY();
				shutterHeight = background.getPoint("b1").getY() - bottomY;
			}

			hairSprite = spriteBank.getSprite("s1hair"+(tick%2));
		} else if (tick < 125) {
			if (tick == 95) {
				canvasGraphics.setColor(0x405060);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				Sprite background = spriteBank.getSprite("s2road");
				background.draw(canvasGraphics, 0, 0);
				bikeX = background.getPointAt(0).getX();
				bikeY = background.getPointAt(0).getY();
				motorbikeSprite = spriteBank.getSprite("s2motorbike");
			}

			smokeSprite = spriteBank.getSprite("s2smoke"+(tick%2));
		} else if (tick < 155) {
			if (tick == 125) {
				canvasGraphics.setColor(0x506040);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite("s3scene").draw(canvasGraphics, 0, 0);
			}
		} else {
			if (tick == 155) {
				ending = true;
			}
		}
	}

	private void drawRoadIntro(Graphics g) {
		if (tick < 35) {
			// ~35 ticks
			g.setColor(0x3050A0);
			// A blue cover fills the screen for ticks 0 to 9, then shrinks by height/5 per tick;
			// tick 12 leaves 3/5 of the height, and from tick 15 none is drawn.
			if (tick < 10) {
				g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
			} else if (tick < 15) {
				g.fillRect(0, 0, MainCanvas.width, MainCanvas.height - (tick-10)*MainCanvas.height/5);
			}
			foregroundSprite.draw(g, 0, 0);
		} else if (tick < 95) {
			// ~60 ticks
			// light
			int x = MainCanvas.width - ((tick-35) % 5) * MainCanvas.width / 4;
			// The light steps right to left through x = width, 3/4, 1/2, 1/4 and 0, repeating
			// every 5 ticks.
			lightSprite.drawAnchored(g, x, lightY, lightSprite.getPointAt(0));

			// hairs
			hairSprite.draw(g, 0, 0);

			// shutters
			int x1 = MainCanvas.width/4;
			// With width 240, x1 is 60 and x2 is 420; x3 falls from 420 to 0 in 60-pixel steps
			// over 8 ticks, so the 60-pixel shutter sweeps leftward.
			int x2 = 2*MainCanvas.width-MainCanvas.width/4;
			int x3 = x2 - ((tick-35)%8) * x2 / (8-1);
			g.setColor(0x303030);
			g.fillRect(x3-x1, bottomY, x1, shutterHeight);
		} else if (tick < 125) {
			// ~30 ticks
			int y = bikeY + MainCanvas.height - ((tick-95) * MainCanvas.height/30);
			// The bike starts one screen height below its road point at tick 95 and rises
			// height/30 per tick; the smoke is drawn first and with pixel step 2.
			PolygonFiller.pixelStep = 2;
			smokeSprite.drawAnchored(g, bikeX, y, smokeSprite.getPointAt(0));
			PolygonFiller.pixelStep = 1;
			motorbikeSprite.drawAnchored(g, bikeX, y, motorbikeSprite.getPointAt(0));
		}
	}

	// ************************* Scene: Night Intro ***************************

	private void updateNightIntro() {
		// City from tick 0, two face dialogs from ticks 240 and 400, a two-figure frame from tick
		// 530, and the city again from tick 750; the bars close at tick 910.
		if (tick < 240) {
			if (tick == 0) {
				canvasGraphics.setColor(0x30);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite("s3nightcity").draw(canvasGraphics, 0, 0);
			}
		} else if (tick < 530) {
			// dialog
			if (tick == 240 || tick == 400) {
				// load and draw background
				faceName = (tick == 240 ? "s0" : "s1");
				// The face background is painted at ticks 240 and 400, when faceName switches from
				// s0 to s1.
				canvasGraphics.setColor(0xA02060);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite(faceName+"face").draw(canvasGraphics, 0, 0);
			}

			// speaking animation
			++blinkCounter;
			blinkCounter %= 5;

			// load mouth
			mouthSprite = spriteBank.getSprite(faceName+"mouth"+ResourceLoader.random(0, 2));
			// The mouth frame is random each tick, and the eyes close only when blinkCounter is 0
			// (one tick in five) and a random draw also returns 0.
			eyesSprite = spriteBank.getSprite(blinkCounter==0 && ResourceLoader.random(0, 2)==0 ?
					faceName+"eyeclosed" : faceName+"eyeopen");
		} else if (tick < 750) {
			if (tick == 530) {
				canvasGraphics.setColor(0x903060);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite("s2gibsonandka").draw(canvasGraphics, 0, 0);
			}
		} else if (tick < 910) {
			if (tick == 750) {
				canvasGraphics.setColor(0x30);
				canvasGraphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
				spriteBank.getSprite("s3nightcity").draw(canvasGraphics, 0, 0);
			}
		} else {
			if (tick == 910) {
				ending = true;
			}
		}
	}

	private void drawNightIntro(Graphics g) {
		// Subtitle timing is counted from each stage's start tick; at the end of a stage, the
		// stage runs on with no subtitle.
		if (tick < 240) {
			if (tick < 34) {
				// no subtitle yet
			} else if (tick < 102) {
				drawSubtitleBar(g, 10);
			} else if (tick < 137) {
				drawSubtitleBar(g, 11);
			} else if (tick < 205) {
				drawSubtitleBar(g, 12);
			}
		} else if (tick < 530) {
			// dialog
			mouthSprite.draw(g, 0, 0);
			eyesSprite.draw(g, 0, 0);

			// The first face gets subtitles 13 and 14; the second face, from tick 400, gets
			// subtitle 15.
			if (tick < 400) {
				int tick2 = tick-240;
				if (tick2 >= 40) {
					if (tick2 < 80) {
						drawSubtitleBar(g, 13);
					} else if (tick2 < 120) {
						drawSubtitleBar(g, 14);
					}
				}
			} else {
				int tick2 = tick-400;
				if (tick2 >= 21) {
					if (tick2 < 86) {
						drawSubtitleBar(g, 15);
					}
				}
			}
		} else if (tick < 750) {
			int tick2 = tick-530;
			if (tick2 >= 27) {
				if (tick2 < 82) {
					drawSubtitleBar(g, 16);
				} else if (tick2 < 137) {
					drawSubtitleBar(g, 17);
				} else if (tick2 < 192) {
					drawSubtitleBar(g, 18);
				}
			}
		} else if (tick < 910) {
			int tick2 = tick-750;
			if (tick2 >= 26) {
				if (tick2 < 106) {
					drawSubtitleBar(g, 19);
				}
			}
		}
	}
}
