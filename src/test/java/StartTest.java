import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class StartTest {

    /** J1: the sound prompt waits for a soft key; the logo then leads to the menu. */
    @Test
    public void soundPromptKeepsTheChoiceAndTheLogoLeadsToTheMenu() {
        Phone.start();
        Phone.key(Phone.FIRE);
        for (int i = 0; i < 40; i++) {
            Phone.frame();
        }
        assertTrue("any other key keeps the prompt", GameCanvas.game instanceof LogoScreen);
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(BaseScreen.soundEnabled);
        Phone.frame();
        assertTrue("sound1 at the logo's third row", Phone.musicPlaying());
        Phone.frames(() -> GameCanvas.game instanceof GameScene, 100);
        assertEquals(3, GameScene.state);
        assertTrue(Phone.musicPlaying());
        quitFromTheMenu();

        Phone.toMenu(Phone.RIGHT_SOFT);
        assertFalse(BaseScreen.soundEnabled);
        assertFalse(Phone.musicPlaying());
    }

    /** J17 (with J12 and J15 in a story game): a level won is still open after a restart. */
    @Test
    public void storyProgressIsReadBackAfterARestart() {
        Phone.toMenu(Phone.RIGHT_SOFT);
        Phone.key(Phone.DOWN, Phone.FIRE);
        Phone.frames(() -> GameScene.state == 700, 100);
        Phone.key(Phone.FIRE);
        Phone.frames(() -> GameCanvas.game instanceof CardGame && CardGame.state == 1, 400);
        Phone.humanTurn();
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < 10; i++) {
            Phone.key(Phone.STAR);
        }
        Phone.frames(() -> GameCanvas.game instanceof GameScene, 100);
        assertEquals("level 0's target reached: the slot screen", 700, GameScene.state);
        assertEquals(1, BaseScreen.saveValue);
        Phone.key(Phone.RIGHT_SOFT);
        quitFromTheMenu();

        BaseScreen.saveValue = 0; // a phone starts the MIDlet again with its statics cleared
        Phone.start();
        assertEquals(1, BaseScreen.saveValue);
    }

    private static void quitFromTheMenu() {
        Phone.key(Phone.UP, Phone.FIRE, Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
