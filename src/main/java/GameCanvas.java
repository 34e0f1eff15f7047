/*
 * Hosts the full-screen canvas and a background thread that drives whichever screen is held in the
 * static game field. Each loop calls update on that screen, requests a repaint, then sleeps so
 * that a frame lasts at least frameDelay milliseconds. Paint and key presses go to the same
 * screen, so a screen moves to the next one by assigning game. Hiding or showing the canvas stops
 * music and marks the card game or the menu scene as paused.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * The current screen starts as the logo screen, and screens replace it themselves.
     */
    public static BaseScreen game = null;
    private static long frameStart;
    private static long frameTime;
    /**
     * Target frame length in milliseconds, so 50 aims at about 20 updates per second.
     */
    public static int frameDelay = 50;

    GameCanvas() {
        game = new LogoScreen();
        this.setFullScreenMode(true);
        System.out.println(new StringBuffer().append("getwidth").append(this.getWidth()).append("   getHeight ").append(this.getHeight()).toString());
        (new Thread(this)).start();
    }

    protected final void hideNotify() {
        BaseScreen.stopMusic();
        if (CardGame.state > 0) {
            CardGame.state = 3;
        } else if (GameScene.state > 0) {
            GameScene.pausedFlag = true;
        }

    }

    protected final void showNotify() {
        BaseScreen.stopMusic();
        if (CardGame.state > 0) {
            CardGame.state = 3;
        } else if (GameScene.state > 0) {
            GameScene.pausedFlag = true;
        }

    }

    protected final void paint(Graphics g) {
        g.setFont(BaseScreen.font);
        game.paint(g);
    }

    protected final void keyPressed(int keyCode) {
        game.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
    }

    public final void run() {
        try {
            while(true) {
                // The loop ends when the midlet's running flag is cleared. An exception from any
                // screen also ends it after the stack trace is printed.
                if (!MMORPGMidlet.running) {
                    return;
                }

                frameStart = System.currentTimeMillis();
                game.update();
                this.repaint();
                // Sleep for whatever is left of the frame delay
                frameTime = System.currentTimeMillis() - frameStart;
                // An update that takes 12 ms with frameDelay 50 sleeps 38 ms, while one that takes
                // 60 ms sleeps 0, so slow frames are never made up.
                frameTime = frameTime < (long)frameDelay ? (long)frameDelay - frameTime : 0L;
                if (frameTime > 0L) {
                    Thread.sleep(frameTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
