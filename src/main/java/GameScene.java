/*
 * Runs the title and main-menu scene as a state machine keyed on the static state field. update
 * advances timed animations and transitions, keyPressed changes the state or selection from mapped
 * key codes, and paint draws what the current state needs. Images are loaded on entering a state
 * and set to null on leaving it, so each state's drawing relies on the transition that led there
 * having loaded its images. Clearing running hands control to a new CardGame on the next update,
 * passing storyMode and the selected index. The static pausedFlag, set by the canvas, covers the
 * screen until any key is pressed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends BaseScreen implements Runnable {

    /**
     * A shared tick counter for the 30-tick wait in state 0 and the text blink in state 10. Each
     * of those states resets it to 0 when it fires.
     */
    private long frameTimer;

    /**
     * Created when the menu's last entry is chosen. State 50 reads its result in update and
     * forwards keys to it.
     */
    private ConfirmExitScreen exitScreen;

    private Image bgImage = null;
    private Image bgFontImage = null;
    private Image bg3Image = null;
    private Image bg3LightImage = null;
    private Image tempBgImage = null;
    private Image headImage = null;
    private Image spareImage;
    private Image midiImage;
    private Image menuChooseImage = null;
    private Image extraImage = null;
    private Image scratchImage;
    private Image help1Image;
    private Image aboutImage;
    private Image gameHeadImage;
    private Image headFontImage;
    private Image borderImage;
    private Image upImage;
    private Image userTipImage;
    private Image userTip2Image;
    /**
     * Holds the menu row 0..maxIndex in state 3 and the slot 0..3 in state 700. It is also passed
     * to CardGame when a game starts.
     */
    private int selectedIndex = 0;
    /**
     * Cleared by key handlers to request the switch to CardGame. The switch itself happens in
     * update, not in keyPressed.
     */
    private boolean running = true;
    /**
     * With 6, the menu wraps over seven entries, 0 to 6, which matches the seven selection cases
     * in keyPressed.
     */
    private int maxIndex = 6;
    /**
     * Static so the canvas can read it. State 200 is set just before images are released on every
     * exit path.
     */
    public static int state;
    /**
     * Pixel offset for the header text rising in state 9 and for the menu-to-slot slide in state
     * 7.
     */
    private int slideOffset;
    /**
     * Horizontal offset of the light strips in states 10 and 700, which are drawn at screenWidth
     * minus this value.
     */
    private int scrollOffset;
    private int logoOffset;
    /**
     * An accelerating step added to scrollOffset or slideOffset on each update, and reset to 0
     * when a sweep ends.
     */
    private int scrollSpeed = 1;
    public static boolean storyMode;
    private boolean flashOn;
    /**
     * Drops by 20 per update in state 11, so from 255 it reaches 0 after 13 updates and the menu
     * follows.
     */
    private int fadeAlpha = 255;
    /**
     * Cycles 0..10 in states 3 and 4 and picks the cursor frame passed to drawClipped. In states
     * 10 and 700 it toggles between 0 and 1 each update.
     */
    private int blinkPhase;
    public static boolean pausedFlag;

    /**
     * Loads the images that the initial state draws: state 3 gets the menu set, state 700 the
     * slot-selection set, and any other state the title set. Music "1" starts in every case.
     */
    public GameScene(int initialState) {
        GameScene.state = initialState;
        if (state == 3) {
            loadMenuImages();
        } else if (GameScene.state == 700) {
            this.bg3Image = this.loadImage("bg3");
            this.bg3LightImage = this.loadImage("bg3_light");
            this.headImage = this.loadImage("head");
            this.userTipImage = this.loadImage("userTip");
            this.userTip2Image = this.loadImage("userTip2");
        } else {
            this.bgImage = this.loadImage("bg");
            this.bgFontImage = this.loadImage("bgFont");
            this.tempBgImage = this.loadImage("tempBg");
            this.bg3LightImage = this.loadImage("bg3_light");
            this.loadImage("tempback");
            Image.createImage(screenWidth, screenHeight);
        }

        this.playMusic("1", -1);
    }

    /**
     * Sends the SMS on whatever thread this scene is given to.
     */
    public final void run() {
        this.sendSms();
    }

    /**
     * The handoff check comes first. Once running is false, images are released and the canvas
     * screen is replaced, so no other state logic runs in that update.
     */
    public final void update() {
        if (!this.running) {
            GameScene.state = 200;
            this.releaseImages();
            GameCanvas.game = new CardGame(storyMode, this.selectedIndex);
        } else {
            // Polls the confirm screen's result each update. Cancel returns to the menu. Sure
            // moves to state 900, which the next check handles in this same update. Exit stops the
            // sound and quits.
            if (GameScene.state == 50) {
                if (this.exitScreen.result == ConfirmExitScreen.RESULT_CANCEL) {
                    GameScene.state = 200;
                    this.exitScreen.releaseImages();
                    GameScene.state = 3;
                }

                if (this.exitScreen.result == ConfirmExitScreen.RESULT_SURE) {
                    GameScene.state = 200;
                    this.exitScreen.releaseImages();
                    GameScene.state = 900;
                }

                if (this.exitScreen.result == ConfirmExitScreen.RESULT_EXIT) {
                    soundEnabled = false;
                    stopMusic();
                    GameScene.state = 200;
                    this.releaseImages();
                    this.exitScreen.releaseImages();
                    MMORPGMidlet.quitApp();
                }
            }

            // Asks the platform to open the request, then quits whether or not the request threw.
            if (GameScene.state == 900) {
				try {
					MMORPGMidlet.instance.platformRequest("http://portal.example/cms/go/more");
				} catch (Exception e) {e.printStackTrace();}
				GameScene.state = 200;
				soundEnabled = false;
				stopMusic();
				this.releaseImages();
				MMORPGMidlet.quitApp();
            }

            if (GameScene.state == 11) {
                this.fadeAlpha -= 20;
                if (this.fadeAlpha <= 0) {
                    this.fadeAlpha = 0;
                    GameScene.state = 3;
                }
            }

            // The header text rises one pixel per update. After 530 updates the header images are
            // dropped, the menu images load and the menu shows. Key -7 takes the same path early,
            // but through state 11.
            if (GameScene.state == 9) {
                ++this.slideOffset;
                System.out.println(this.slideOffset);
                if (this.slideOffset == 530) {
                    this.gameHeadImage = null;
                    this.headFontImage = null;
                    this.borderImage = null;
                    this.upImage = null;
                    this.slideOffset = 0;
                    this.loadMenuImages();
                    GameScene.state = 3;
                }
            }

            // Waits 30 updates, about 1.5 s at 50 ms frames, then loads saved data and starts the
            // title bars sliding in.
            if (GameScene.state == 0) {
            	this.frameTimer += 1L;
                if (this.frameTimer == 30L) {
                	this.frameTimer = 0L;
                	this.loadData();
                	GameScene.state = 1;
                }
            }

            if (GameScene.state == 4 || GameScene.state == 3) {
                ++this.blinkPhase;
                if (this.blinkPhase > 10) {
                    this.blinkPhase = 0;
                }
            }

            // The title bars move 17 pixels, one per update, before state 10 begins.
            if (GameScene.state == 1) {
                ++this.logoOffset;
                if (this.logoOffset == 17) {
                    GameScene.state = 10;
                }
            }

            if (GameScene.state == 10) {
            	// Adding 3 per update reaches 30 after 10 updates, so flashOn flips every 10
            	// updates.
            	this.frameTimer += 3L;
                if (this.frameTimer >= 30L) {
                	this.frameTimer = 0L;
                	this.flashOn = !this.flashOn;
                }

                // The strip accelerates: speeds 1, 4, 7 give offsets 1, 5, 12. Once the offset
                // reaches screenWidth + 300, both values reset and the sweep restarts from speed
                // 0.
                this.scrollOffset += this.scrollSpeed;
                this.scrollSpeed += 3;
                if (this.blinkPhase == 0) {
                    this.blinkPhase = 1;
                } else {
                    this.blinkPhase = 0;
                }

                if (this.scrollOffset >= screenWidth + 300) {
                    this.scrollSpeed = 0;
                    this.scrollOffset = 0;
                }
            }

            // The speed grows by 2 each update. The slide stops when the offset reaches
            // screenWidth minus the already increased speed, then selection resets and state 700
            // begins.
            if (GameScene.state == 7) {
                this.slideOffset += this.scrollSpeed;
                this.scrollSpeed += 2;
                if (this.slideOffset >= screenWidth - this.scrollSpeed) {
                    this.scrollSpeed = 0;
                    this.slideOffset = 0;
                    this.selectedIndex = 0;
                    GameScene.state = 700;
                }
            }

            // Repeats the light-strip sweep of state 10 over the slot screen.
            if (GameScene.state == 700) {
                this.scrollOffset += this.scrollSpeed;
                this.scrollSpeed += 3;
                if (this.blinkPhase == 0) {
                    this.blinkPhase = 1;
                } else {
                    this.blinkPhase = 0;
                }

                if (this.scrollOffset >= screenWidth + 300) {
                    this.scrollSpeed = 0;
                    this.scrollOffset = 0;
                }
            }

        }
    }

    /**
     * While paused, any key only restarts music and clears the pause. Otherwise the code from
     * mapKey is handled per state, and -7 leaves most sub-screens.
     */
    public final void keyPressed(int keyCode) {
        int key = this.mapKey(keyCode);
        if (pausedFlag) {
            this.playMusic("1", -1);
            pausedFlag = false;
        } else {
            switch(GameScene.state) {
            case 3:
                switch(key) {
                case -5:
                    switch(this.selectedIndex) {
                    // Entry 0 starts a game with storyMode false and index 0 on the next update.
                    case 0:
                        storyMode = false;
                        this.running = false;
                        return;
                    // Loads the slot-screen images before the slide, so states 7 and 700 have
                    // their images ready to draw.
                    case 1:
                        this.bg3Image = this.loadImage("bg3");
                        this.bg3LightImage = this.loadImage("bg3_light");
                        this.headImage = this.loadImage("head");
                        this.userTipImage = this.loadImage("userTip");
                        this.userTip2Image = this.loadImage("userTip2");
                        GameScene.state = 7;
                        return;
                    case 2:
                        GameScene.state = 900;
                        return;
                    case 3:
                        GameScene.state = 4;
                        return;
                    case 4:
                        this.help1Image = this.loadImage("help1");
                        GameScene.state = 6;
                        return;
                    case 5:
                        // The about background reuses the bg3Image field, which the slot screen
                        // also uses.
                        this.bg3Image = this.loadImage("about");
                        this.aboutImage = this.loadImage("aboutzi");
                        GameScene.state = 12;
                        return;
                    case 6:
                        this.exitScreen = new ConfirmExitScreen();
                        GameScene.state = 50;
                        return;
                    default:
                        return;
                    }
                case -4:
                case -3:
                default:
                    return;
                // -2 steps forward and wraps from maxIndex back to 0.
                case -2:
                    ++this.selectedIndex;
                    if (this.selectedIndex <= this.maxIndex) {
                        return;
                    }

                    this.selectedIndex = 0;
                    return;
                // -1 steps back and wraps from 0 to maxIndex.
                case -1:
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.maxIndex;
                        return;
                    }

                    return;
                }
            case 4:
                switch(key) {
                case -7:
                    GameScene.state = 3;
                    return;
                // Either key toggles sound, and music restarts when sound is turned on.
                case -2:
                case -1:
                    if (isSoundOn()) {
                        soundEnabled = false;
                        this.stopMusic();
                    } else {
                        soundEnabled = true;
                        this.playMusic("1", -1);
                    }
                    return;
                default:
                    return;
                }
            case 5:
                return;
            case 6:
                switch(key) {
                case -7:
                    this.help1Image = null;
                    GameScene.state = 3;
                    return;
                case -6:
                case -5:
                default:
                    return;
                }
            case 8:
                switch(key) {
                case -7:
                    this.running = false;
                    storyMode = true;
                    return;
                case -4:
                case -3:
                case -2:
                case -1:
                default:
                    return;
                }
            case 9:
                switch(key) {
                // Skips the rising header: it drops the header images, loads the menu and goes
                // through fade state 11 instead of straight to 3.
                case -7:
                    this.gameHeadImage = null;
                    this.headFontImage = null;
                    this.borderImage = null;
                    this.upImage = null;
                    this.slideOffset = 0;
                    this.loadMenuImages();
                    GameScene.state = 11;
                    return;
                case -6:
                case -5:
                default:
                    return;
                }
            // Any key leaves the title. The title images are released, the header images load and
            // the rise of state 9 starts from offset 0.
            case 10:
                this.bgImage = null;
                this.bgFontImage = null;
                this.tempBgImage = null;
                this.gameHeadImage = this.loadImage("gameHead");
                this.headFontImage = this.loadImage("headFont");
                this.borderImage = this.loadImage("border");
                this.upImage = this.loadImage("up");
                this.slideOffset = 0;
                GameScene.state = 9;
                return;
            case 12:
                switch(key) {
                case -7:
                    GameScene.state = 3;
                    return;
                }
                break;
            case 50:
                this.exitScreen.handleKey(key);
                return;
            case 700:
                switch(key) {
                // Returns to the menu, dropping the slot background and light strip, with the
                // selection back at 0.
                case -7:
                    this.bg3Image = null;
                    this.bg3LightImage = null;
                    this.selectedIndex = 0;
                    this.loadMenuImages();
                    GameScene.state = 3;
                    return;
                case -6:
                case -5:
                    // Starts a story game only for a slot index up to saveValue. update then
                    // passes that index to CardGame.
                    if(this.selectedIndex <= saveValue) {
						this.running = false;
						storyMode = true;
					}
					return;
                // -4 and -3 step through slots 0..3 with wrap-around.
                case -4:
                    ++this.selectedIndex;
                    if (this.selectedIndex <= 3) {
                        return;
                    }

                    this.selectedIndex = 0;
                    return;
                case -3:
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 3;
                        return;
                    }

                    return;
                }
            }

        }
    }

    /**
     * Clears to white first, so any state without a case below, such as 0, shows a blank white
     * screen.
     */
    public final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
       
        switch(GameScene.state) {
        case 1:
            // The top bar moves down from y -12 and the bottom bar up from screenHeight, one pixel
            // per update.
            g.drawImage(this.bgImage, 0, 0, 0);
            g.drawImage(this.tempBgImage, 0, -12 + this.logoOffset, 0);
            g.drawImage(this.tempBgImage, 0, screenHeight - this.logoOffset, 0);
            break;
        case 3:
            g.drawImage(this.bgImage, 0, 0, 0);
            // The cursor frame is blinkPhase, and rows are 17 pixels apart from y 47, so
            // selectedIndex 2 draws at y 81.
            drawClipped(this.menuChooseImage, this.blinkPhase, 110, 47 + this.selectedIndex * 17, 25, 25, 0, g);
            break;
        case 4:
            g.drawImage(this.midiImage, 0, 0, 0);
            // The cursor marks the current sound setting: y 71 when on and 94 when off.
            if (isSoundOn()) {
                drawClipped(this.menuChooseImage, this.blinkPhase, 39, 71, 25, 25, 0, g);
            } else {
                drawClipped(this.menuChooseImage, this.blinkPhase, 39, 94, 25, 25, 0, g);
            }
            break;
        case 6:
            g.drawImage(this.help1Image, 0, 0, 0);
            break;
        case 7:
            // The menu background slides left while the slot background follows at its right edge.
            g.drawImage(this.bgImage, 0 - this.slideOffset, 0, 0);
            g.drawImage(this.bg3Image, screenWidth - this.slideOffset, 0, 0);
            break;
        case 8:
            g.drawImage(null, 0, 0, 0);
            drawClipped(this.headImage, this.selectedIndex, 5, 60, 40, 47, 0, g);
            drawClipped(null, 0, 5, 110, 49, 13, this.selectedIndex, g);
            drawClipped(null, 0, 50, 30, 57, 15, 1, g);
            drawClipped(null, 0, 178, 286, 57, 15, 0, g);
            g.setColor(16777215);
            g.drawString("被誉为\"东方维纳斯\"，性格", 50, 60, 0);
            g.drawString("和品质的具有独特的美，被", 50, 85, 0);
            g.drawString("称为是上海红颜沉香里面", 50, 110, 0);
            g.drawString("最厚重、最醇香的一抹.", 50, 135, 0);
            break;
        case 9:
            g.drawImage(this.gameHeadImage, 0, 0, 0);
            // The header text starts at the bottom edge and climbs as slideOffset grows.
            g.drawImage(this.headFontImage, (screenWidth - this.headFontImage.getWidth()) / 2, screenHeight - this.slideOffset, 0);
            g.drawImage(this.upImage, 0, 0, 0);
            g.drawImage(this.borderImage, 0, screenHeight - this.borderImage.getHeight(), 0);
            break;
        case 10:
            g.drawImage(this.bgImage, 0, 0, 0);
            if (this.flashOn) {
                g.drawImage(this.bgFontImage, (screenWidth - this.bgFontImage.getWidth()) / 2, screenHeight - 30, 0);
            }

            g.drawImage(this.tempBgImage, 0, 0, 0);
            g.drawImage(this.tempBgImage, 0, screenHeight - 12, 0);
            // Four strips at fixed rows move left together as scrollOffset grows.
            g.drawImage(this.bg3LightImage, screenWidth - this.scrollOffset, 0, 0);
            g.drawImage(this.bg3LightImage, screenWidth - this.scrollOffset, 8, 0);
            g.drawImage(this.bg3LightImage, screenWidth - this.scrollOffset, 199, 0);
            g.drawImage(this.bg3LightImage, screenWidth - this.scrollOffset, 207, 0);
            break;
        case 11:
            g.drawImage(this.bgImage, 0, 0, 0);
            break;
        case 12:
            g.drawImage(this.bg3Image, 0, 0, 0);
            // Centres an about image 143 pixels wide.
            g.drawImage(this.aboutImage, (screenWidth - 143) / 2, 50, 0);
            break;
        case 50:
            this.exitScreen.paint(g);
            break;
        case 700:
            g.drawImage(this.bg3Image, 0, 0, 0);
            // Draws one portrait per available save, up to three, and shifts them 16 pixels right
            // when there are three.
            switch(saveValue) {
            case 1:
                drawClipped(this.headImage, 1, 51, 68, 34, 39, 0, g);
                break;
            case 2:
                drawClipped(this.headImage, 1, 51, 68, 34, 39, 0, g);
                drawClipped(this.headImage, 2, 85, 68, 34, 39, 0, g);
                break;
            case 3:
                drawClipped(this.headImage, 1, 67, 68, 34, 39, 0, g);
                drawClipped(this.headImage, 2, 101, 68, 34, 39, 0, g);
                drawClipped(this.headImage, 3, 135, 68, 34, 39, 0, g);
            }
            
            // Slots up to saveValue show a tip frame picked by selectedIndex, while later slots
            // show the other tip image.
            if(selectedIndex <= saveValue) {
				drawClipped(this.userTipImage, 0, 16, 114, 174, 56, selectedIndex, g);
			} else {
				g.drawImage(this.userTip2Image, 16, 118, 0);
			}
            
            g.drawImage(this.bg3LightImage, screenWidth - this.scrollOffset, 0, 0);
            g.drawImage(this.bg3LightImage, screenWidth - this.scrollOffset, 8, 0);
            g.drawImage(this.bg3LightImage, screenWidth - this.scrollOffset, 199, 0);
            g.drawImage(this.bg3LightImage, screenWidth - this.scrollOffset, 207, 0);
            // The green box is drawn only on blinkPhase 0, so it flashes every other update. Boxes
            // step 34 pixels from x 32.
            if (this.blinkPhase == 0) {
                g.setColor(65280);
                g.drawRect(32 + this.selectedIndex * 34, 68, 34, 39);
            }
        }

        // Drawn last, so the pause screen covers every state. The text is centred using
        // measureText.
        if (pausedFlag) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);
            g.drawString("按任意键继续", (screenWidth - BaseScreen.measureText("按任意键继续")) / 2, screenHeight / 2, 0);
        }

    }

    /**
     * Drops every image reference before the handoff to CardGame or before quitting.
     */
    private void releaseImages() {
        this.bgImage = null;
        this.bgFontImage = null;
        this.bg3Image = null;
        this.bg3LightImage = null;
        this.tempBgImage = null;
        this.headImage = null;
        this.spareImage = null;
        this.userTipImage = null;
        this.userTip2Image = null;
        this.menuChooseImage = null;
        this.extraImage = null;
        this.midiImage = null;
        this.scratchImage = null;
        this.help1Image = null;
        this.aboutImage = null;
        this.gameHeadImage = null;
        this.headFontImage = null;
        this.borderImage = null;
        this.upImage = null;
    }

    /**
     * Sets bgImage to bg2 and loads the cursor strip and sound-screen image that states 3 and 4
     * draw.
     */
    private void loadMenuImages() {
        this.loadImage("back");
        this.bgImage = this.loadImage("bg2");
        this.menuChooseImage = this.loadImage("menuChoose");
        this.midiImage = this.loadImage("midi");
    }

}
