/*
 * Drives the MIDlet through Phone to check the two ways out of the menu: the entry two steps down,
 * and the exit dialog reached by wrapping up to entry 6. MicroEmulator reports each
 * platformRequest link as a message, which the listener collects. A quit shows up as
 * MicroEmulator's launcher becoming the current MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;

public class ExitTest {
    /** What the device was asked to show: MicroEmulator reports platformRequest as a message. */
    private static final Vector<String> messages = new Vector<String>();

    @BeforeClass
    public static void listen() {
        // Registered once for the class, so every message's text piles up, and each check clears
        // the list right before the keys it judges.
        Message.addListener((level, title, text, cause) -> messages.add(text));
    }

    /** J5: the link is requested, then the MIDlet quits. */
    @Test
    public void moreGamesOpensTheLinkAndQuits() {
        Phone.toMenu(Phone.RIGHT_SOFT);
        messages.clear();
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        Phone.waitFor(() -> messages.toString().contains("http://portal.example/cms/go/more"));
    }

    /** J9: -7 goes back; -6 then -7 quits; -6 then -6 opens the link and quits. */
    @Test
    public void exitDialogGoesBackOrQuits() {
        Phone.toMenu(Phone.RIGHT_SOFT);
        Phone.key(Phone.UP, Phone.FIRE);
        assertEquals(50, GameScene.state);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, GameScene.state);

        messages.clear();
        // Fire reopens the dialog because the cursor still rests on entry 6; then -6 followed by
        // -7 quits without any link.
        Phone.key(Phone.FIRE, Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertFalse(messages.toString().contains("http"));

        Phone.toMenu(Phone.RIGHT_SOFT);
        Phone.key(Phone.UP, Phone.FIRE, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        Phone.waitFor(() -> messages.toString().contains("http://portal.example/cms/go/more"));
    }
}
