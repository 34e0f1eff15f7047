import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Runs the MIDlet in MicroEmulator's headless mode and plays the part of GameCanvas's loop, so a
 * test decides when frames pass: a frame is the screen's update and the canvas's paint, and keys
 * reach the screen through the canvas.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

    static GameCanvas canvas;
    private static Graphics screen;
    private static int cursor;

    /** Starts the MIDlet, or starts it again from MicroEmulator's launcher, and takes over its loop. */
    static void start() {
        final MMORPGMidlet before = MMORPGMidlet.instance;
        if (before == null) {
            Headless.main(new String[] {"--appclassloader", "system", "MMORPGMidlet"});
            Launcher.addMIDletEntry(new MIDletEntry("CardGame", MMORPGMidlet.class));
        } else {
            if (MIDletBridge.getCurrentMIDlet() == before) {
                MMORPGMidlet.quitApp();
            }
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof List);
            MIDlet launcher = MIDletBridge.getCurrentMIDlet();
            ((Launcher) launcher).commandAction(List.SELECT_COMMAND, Display.getDisplay(launcher).getCurrent());
        }
        waitFor(() -> MMORPGMidlet.instance != before
                && Display.getDisplay(MMORPGMidlet.instance).getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) Display.getDisplay(MMORPGMidlet.instance).getCurrent();
        MMORPGMidlet.running = false;
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .noneMatch(f -> f.getClassName().equals("GameCanvas") && f.getMethodName().equals("run")));
        screen = Image.createImage(BaseScreen.screenWidth, BaseScreen.screenHeight).getGraphics();
    }

    /** Starts the MIDlet and answers the sound prompt with soundKey, then waits for the menu. */
    static void toMenu(int soundKey) {
        start();
        key(soundKey);
        frames(() -> GameCanvas.game instanceof GameScene && GameScene.state == 3, 100);
        if (GameScene.pausedFlag) {
            key(FIRE); // after a restart the statics kept let the canvas pause the new menu
        }
    }

    static void frame() {
        GameCanvas.game.update();
        canvas.paint(screen);
    }

    static void key(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
            frame();
        }
    }

    static void frames(BooleanSupplier until, int most) {
        for (int i = 0; i < most && !until.getAsBoolean(); i++) {
            frame();
        }
        Assert.assertTrue("not reached in " + most + " frames", until.getAsBoolean());
    }

    static void waitFor(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 10000;
        while (!until.getAsBoolean()) {
            Assert.assertTrue("not reached in 10 s", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    static boolean musicPlaying() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Java Sound Sequencer"));
    }

    static CardGame cardGame() {
        return (CardGame) GameCanvas.game;
    }

    /**
     * Deals games as the menu does until seat leader was dealt card 13 and so plays first, then
     * gives each seat its hand from setup (null keeps the dealt one; short hands are filled with
     * the empty slot 99) and runs the deal and the table talk.
     */
    static CardGame deal(boolean story, int level, int leader, int[][] setup) {
        GameScene.storyMode = story;
        for (int tries = 0; tries < 500; tries++) {
            CardGame game = new CardGame(story, level);
            GameCanvas.game = game;
            if (holds(leader, 13)) {
                byte[][] hands = hands(game);
                for (int seat = 0; seat < 4; seat++) {
                    for (int slot = 0; setup[seat] != null && slot < 13; slot++) {
                        hands[seat][slot] = (byte) (slot < setup[seat].length ? setup[seat][slot] : 99);
                    }
                }
                cursor = 0;
                frames(() -> CardGame.state == 1, 400);
                return game;
            }
        }
        throw new AssertionError("seat " + leader + " never dealt card 13");
    }

    /** Runs frames until it is the human's turn: only then does -7 open the items. */
    static void humanTurn() {
        for (int i = 0; i < 500; i++) {
            canvas.keyPressed(RIGHT_SOFT);
            if (CardGame.state == 6) {
                key(RIGHT_SOFT);
                cursor = 0;
                return;
            }
            frame();
        }
        Assert.fail("the human's turn never came");
    }

    /** Moves the cursor right, from where the turn left it, to each index and presses key there. */
    static void atCards(int key, int... indexes) {
        for (int index : indexes) {
            while (cursor != index) {
                key(RIGHT);
                cursor = (cursor + 1) % hand().size();
            }
            key(key);
        }
    }

    /** The human's hand as the table shows it: card values in falling rank order. */
    static Vector hand() {
        return (Vector) field(GameCanvas.game, "handCards");
    }

    static byte[][] hands(CardGame game) {
        return (byte[][]) field(game, "hands");
    }

    static int held(int seat) {
        int count = 0;
        for (byte card : hands(cardGame())[seat]) {
            count += card == 99 ? 0 : 1;
        }
        return count;
    }

    static boolean holds(int seat, int card) {
        for (byte held : hands(cardGame())[seat]) {
            if (held == card) {
                return true;
            }
        }
        return false;
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
