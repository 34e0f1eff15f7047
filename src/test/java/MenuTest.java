import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu scenes, before any card game has run in this JVM (see J16). */
public class MenuTest {

    @BeforeClass
    public static void startAtTheMenu() {
        Phone.toMenu(Phone.LEFT_SOFT);
    }

    /** Each test starts on a fresh menu, as LogoScreen hands it over. */
    @Before
    public void freshMenu() {
        GameCanvas.game = new GameScene(3);
        Phone.frame();
    }

    /** J2: up from entry 0 wraps to the exit entry 6; down past 6 wraps back to 0. */
    @Test
    public void menuCursorWrapsBothWays() {
        Phone.key(Phone.UP, Phone.FIRE);
        assertEquals("entry 6: the exit dialog", 50, GameScene.state);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, GameScene.state);
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("6, 0, 1, 2, 3: entry 3 is the sound screen", 4, GameScene.state);
    }

    /** J6: up and down toggle the sound and its tune; -7 goes back. */
    @Test
    public void soundScreenTogglesTheMusic() {
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(4, GameScene.state);
        Phone.key(Phone.UP);
        assertFalse(BaseScreen.soundEnabled);
        Phone.waitFor(() -> !Phone.musicPlaying());
        Phone.key(Phone.DOWN);
        assertTrue(BaseScreen.soundEnabled);
        assertTrue(Phone.musicPlaying());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, GameScene.state);
    }

    /** J7 */
    @Test
    public void helpScreenGoesBackWithRightSoft() {
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(6, GameScene.state);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, GameScene.state);
    }

    /** J8 */
    @Test
    public void aboutScreenGoesBackWithRightSoft() {
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(12, GameScene.state);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, GameScene.state);
    }

    /** J16 on the menu: the music stops and the overlay takes the next key, which resumes tune 1. */
    @Test
    public void pauseShowsTheOverlayUntilAKey() {
        BaseScreen.soundEnabled = true;
        Phone.canvas.hideNotify();
        assertTrue(GameScene.pausedFlag);
        Phone.waitFor(() -> !Phone.musicPlaying());
        Phone.frame();
        Phone.canvas.showNotify();
        Phone.key(Phone.FIRE);
        assertFalse(GameScene.pausedFlag);
        assertTrue(Phone.musicPlaying());
        assertEquals("the key only resumed", 3, GameScene.state);
        assertTrue(GameCanvas.game instanceof GameScene);
    }

    /** J18: intro strips, flashing title, any key to the scrolling title, -7 to the menu. */
    @Test
    public void introLeadsToTheMenu() {
        GameCanvas.game = new GameScene(0);
        Phone.frames(() -> GameScene.state == 1, 40);
        Phone.frames(() -> GameScene.state == 10, 40);
        Phone.key(Phone.FIRE);
        assertEquals(9, GameScene.state);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.frames(() -> GameScene.state == 3, 20);
    }

    /** J19: the text goes to the number through the messaging stand-in. */
    @Test
    public void smsIsSent() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertTrue(BaseScreen.sendSms());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("sms://10000000: YOUR_SMS_CODE"));
    }
}
