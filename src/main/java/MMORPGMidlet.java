import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: it shows one GameCanvas, whose loop runs while running is set.
 */
public final class MMORPGMidlet extends MIDlet {
    public static MMORPGMidlet instance;
    public static boolean running;

    protected void startApp() {
        // MIDP calls startApp again after a pause, so the canvas is only made once per MIDlet.
        if (instance != this) {
            instance = this;
            running = true;
            Display.getDisplay(this).setCurrent(new GameCanvas());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public static void quitApp() {
        running = false;
        instance.notifyDestroyed();
    }
}
