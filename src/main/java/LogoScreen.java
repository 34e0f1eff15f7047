/*
 * Shows a sound prompt, then plays a frame-scripted logo animation and hands over to the main
 * menu. While introPhase is true, paint shows the prompt and keyPressed waits for -6 or -7. After
 * that, each update advances the static frameIndex, and paint draws three columns from the
 * matching row of animationScript. After the last row the screen sleeps, drops its images and sets
 * GameCanvas.game to a GameScene in menu state 3. Its sleeps run on the canvas loop thread, so
 * updates and repaints pause during them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends BaseScreen {
    private int frameDuration = 45;
    /**
     * When false, the animation phase paints plain black instead of the logo.
     */
    private boolean showScene = true;
    private boolean skipIntro = false;
    private boolean introPhase = true;
    private Image logoImage;
    private Image soundAskImage;
    /**
     * Cleared when the animation ends, after which paint draws nothing.
     */
    private boolean active = true;
    private Image logo51Image = null;
    private Image logo52Image = null;
    private Image logoBgImage = null;
    private Image[] logoImages;
    /**
     * Static, so its value is shared across instances. It only increases, by one per update after
     * the prompt.
     */
    private static int frameIndex = 0;
    /**
     * Each column's centre x, relative to a 176-pixel-wide area centred on screen.
     */
    private int[] xPositions = new int[]{35, 88, 140};
    /**
     * Bounce offsets added to a base y of 100, or 90 on frame 2.
     */
    private int[] yOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
    /**
     * For image index 5, 18 selects logo51, 15 selects logoImages[5] and -2 selects logo52, each
     * at a fixed height, while 0 draws nothing.
     */
    private int[] rowValues;
    private int[][] animationScript;

    /**
     * Builds the script, loads saved settings, then loads the images. A failed load prints a
     * message and leaves the later images null.
     */
    public LogoScreen() {
        this.rowValues = new int[]{18, 15, -2, 0};
        // Each frame: image index and y offset for each of the three columns, then a timing value
        this.animationScript = new int[][]{{2, this.yOffsets[6], 0, this.yOffsets[6], 1, this.yOffsets[6], 500}, {2, this.yOffsets[2], 0, this.yOffsets[2], 1, this.yOffsets[2], this.frameDuration}, {2, this.yOffsets[1], 0, this.yOffsets[1], 1, this.yOffsets[1], this.frameDuration}, {2, this.yOffsets[0], 0, this.yOffsets[0], 1, this.yOffsets[0], this.frameDuration, 2}, {-1, this.rowValues[0], -1, this.rowValues[0], -1, this.rowValues[0], this.frameDuration}, {-1, this.rowValues[0], 5, this.rowValues[0], -1, this.rowValues[0], this.frameDuration}, {-1, this.rowValues[0], 5, this.rowValues[1], -1, this.rowValues[0], this.frameDuration}, {-1, this.rowValues[0], 5, this.rowValues[2], -1, this.rowValues[0], this.frameDuration}, {-1, this.rowValues[0], 5, this.rowValues[3], -1, this.rowValues[0], this.frameDuration}, {-1, this.rowValues[0], 5, this.rowValues[0], -1, this.rowValues[0], this.frameDuration}, {-1, this.rowValues[0], 5, this.rowValues[1], 5, this.rowValues[0], this.frameDuration, 1}, {-1, this.rowValues[0], 5, this.rowValues[2], 5, this.rowValues[1], this.frameDuration}, {5, this.rowValues[0], 5, this.rowValues[3], 5, this.rowValues[2], this.frameDuration}, {5, this.rowValues[1], 5, this.rowValues[0], 5, this.rowValues[3], this.frameDuration}, {5, this.rowValues[2], 5, this.rowValues[1], 5, this.rowValues[0], this.frameDuration}, {5, this.rowValues[3], 5, this.rowValues[2], 5, this.rowValues[1], this.frameDuration}, {5, this.rowValues[0], 5, this.rowValues[3], 5, this.rowValues[2], this.frameDuration}, {5, this.rowValues[1], 5, this.rowValues[0], 5, this.rowValues[3], this.frameDuration}, {5, this.rowValues[2], 2, this.yOffsets[0], 5, this.rowValues[0], this.frameDuration}, {5, this.rowValues[3], 2, this.yOffsets[1], 5, this.rowValues[1], this.frameDuration}, {5, this.rowValues[0], 2, this.yOffsets[2], 5, this.rowValues[2], this.frameDuration}, {5, this.rowValues[1], 2, this.yOffsets[3], 5, this.rowValues[3], this.frameDuration}, {5, this.rowValues[2], 2, this.yOffsets[4], 5, this.rowValues[0], this.frameDuration}, {5, this.rowValues[3], 2, this.yOffsets[5], 5, this.rowValues[1], this.frameDuration}, {3, this.yOffsets[0], 2, this.yOffsets[6], 5, this.rowValues[2], this.frameDuration}, {3, this.yOffsets[1], 2, this.yOffsets[6], 5, this.rowValues[3], this.frameDuration}, {3, this.yOffsets[2], 2, this.yOffsets[6], 5, this.rowValues[0], this.frameDuration}, {3, this.yOffsets[3], 2, this.yOffsets[6], 5, this.rowValues[1], this.frameDuration}, {3, this.yOffsets[4], 2, this.yOffsets[6], 5, this.rowValues[2], this.frameDuration}, {3, this.yOffsets[5], 2, this.yOffsets[6], 5, this.rowValues[3], this.frameDuration}, {4, this.yOffsets[0], 2, this.yOffsets[6], 3, this.yOffsets[6], this.frameDuration}, {4, this.yOffsets[1], 2, this.yOffsets[6], 3, this.yOffsets[6], this.frameDuration}, {4, this.yOffsets[2], 2, this.yOffsets[6], 3, this.yOffsets[6], this.frameDuration}, {4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000}};
        this.loadData();

        try {
            this.logoImage = Image.createImage("/logo/gameLogo.png");
            this.soundAskImage = Image.createImage("/logo/soundAsk.png");
            this.logoBgImage = Image.createImage("/logo/bg.png");
            this.logoImages = new Image[6];

            // Loads logo0 to logo5, which script image indices 0 to 5 refer to.
            for(int idx = 0; idx < 6; ++idx) {
                this.logoImages[idx] = Image.createImage(new StringBuffer().append("/logo/logo").append(idx).append(".png").toString());
            }

            this.logo51Image = Image.createImage("/logo/logo51.png");
            this.logo52Image = Image.createImage("/logo/logo52.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }

    }

    public final void update() {
        if (!this.introPhase) {
            // Nothing advances during the prompt. On frame 2, sound1 starts and the loop thread
            // blocks for one second.
            ++frameIndex;
            if (frameIndex == 2) {
                try {
                    this.playMusic("sound1", 1);
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Past the last row, the final frame is held for 2.5 s, then the images are released
            // and the menu takes over.
            if (frameIndex >= this.animationScript.length) {
                try {
                    Thread.sleep(2500L);
                    this.active = false;
                    this.logoImage = null;
                    this.soundAskImage = null;
                    this.logoBgImage = null;

                    for(int idx = 0; idx < 6; ++idx) {
                        this.logoImages[idx] = null;
                    }

                    this.logoImages = null;
                    this.logo51Image = null;
                    this.logo52Image = null;
                    GameCanvas.game = new GameScene(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public final void paint(Graphics g) {
        if (this.active) {
            if (this.introPhase) {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // The prompt screen puts the game logo near the top, logo2 centred 20 pixels low
                // and the prompt image at the bottom edge.
                g.drawImage(this.logoImage, (screenWidth - this.logoImage.getWidth()) / 2, 10, 0);
                g.drawImage(this.logoImages[2], (screenWidth - this.logoImages[2].getWidth()) / 2, (screenHeight - this.logoImages[2].getHeight()) / 2 + 20, 0);
                g.drawImage(this.soundAskImage, (screenWidth - this.soundAskImage.getWidth()) / 2, screenHeight - this.soundAskImage.getHeight(), 0);
            } else {
                if (this.showScene) {
                    // Moves the clip back to the origin before filling the dark background.
                    g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
                    g.setColor(27, 27, 27);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                    g.drawImage(this.logoBgImage, 0, 0, 0);

                    for(int col = 0; col < 3; ++col) {
                        // Image index -1 leaves the column empty.
                        if (this.animationScript[frameIndex][col << 1] != -1) {
                            int x = this.xPositions[col];
                            // Images 3 and 4 always draw at the first and last column positions,
                            // whichever column holds them.
                            if (this.animationScript[frameIndex][col << 1] == 3) {
                                x = this.xPositions[0];
                            } else if (this.animationScript[frameIndex][col << 1] == 4) {
                                x = this.xPositions[2];
                            }

                            if (this.animationScript[frameIndex][col << 1] == 5) {
                                // Shifts columns 1 and 2 one pixel left for logo51 and logo52. For
                                // example, column 1 with 18 draws logo51 at area x + 87, y + 73.
                                int[] xAdjust = new int[]{0, -1, -1};
                                if (this.animationScript[frameIndex][(col << 1) + 1] == this.rowValues[0]) {
                                    // Anchor 17 is HCENTER | TOP, while anchor 3 used elsewhere is
                                    // HCENTER | VCENTER.
                                    g.drawImage(this.logo51Image, (screenWidth - 176) / 2 + x + xAdjust[col], (screenHeight - 208) / 2 + 73, 17);
                                } else if (this.animationScript[frameIndex][(col << 1) + 1] == this.rowValues[1]) {
                                    g.drawImage(this.logoImages[this.animationScript[frameIndex][col << 1]], (screenWidth - 176) / 2 + x, (screenHeight - 208) / 2 + 100, 3);
                                } else if (this.animationScript[frameIndex][(col << 1) + 1] == this.rowValues[2]) {
                                    g.drawImage(this.logo52Image, (screenWidth - 176) / 2 + x + xAdjust[col], (screenHeight - 208) / 2 + 72, 17);
                                }
                            } else if (frameIndex == 2) {
                                // Frame 2 uses base 90, so with yOffsets[1] of 14 its images sit
                                // at area y + 104 instead of 114.
                                g.drawImage(this.logoImages[this.animationScript[frameIndex][col << 1]], (screenWidth - 176) / 2 + x, (screenHeight - 208) / 2 + this.animationScript[frameIndex][(col << 1) + 1] + 90, 3);
                            } else {
                                g.drawImage(this.logoImages[this.animationScript[frameIndex][col << 1]], (screenWidth - 176) / 2 + x, (screenHeight - 208) / 2 + this.animationScript[frameIndex][(col << 1) + 1] + 100, 3);
                            }
                        }
                    }
                } else {
                    g.setColor(0);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                }

            }
        }
    }

    public final void keyPressed(int keyCode) {
        // -6 turns sound on and -7 turns it off, and each ends the prompt. Any key in this phase,
        // including other keys, saves the data.
        if (this.introPhase) {
            if (keyCode == -6) {
                soundEnabled = true;
                this.introPhase = false;
            } else if (keyCode == -7) {
                soundEnabled = false;
                this.introPhase = false;
            }

            this.saveData();
        }
    }
}
