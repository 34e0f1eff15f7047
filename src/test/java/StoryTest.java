/*
 * Checks the story slots reached from menu entry 1: state 7 slides on until state 700, and -7
 * returns to the menu at state 3. Only an open slot starts a story CardGame, which begins at its
 * intro text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StoryTest {

    @BeforeClass
    public static void startAtTheMenu() {
        Phone.toMenu(Phone.RIGHT_SOFT);
    }

    /** J4: slide to the slots, -7 back; the slots wrap, a locked one starts nothing, an open one its level. */
    @Test
    public void slotsWrapAndOnlyOpenLevelsStart() {
        GameCanvas.game = new GameScene(3);
        Phone.key(Phone.DOWN, Phone.FIRE);
        assertEquals(7, GameScene.state);
        Phone.frames(() -> GameScene.state == 700, 60);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, GameScene.state);
        Phone.key(Phone.DOWN, Phone.FIRE);
        Phone.frames(() -> GameScene.state == 700, 60);
        Phone.key(Phone.LEFT, Phone.FIRE);
        assertEquals("slot 3 is locked while saveValue is 0", 700, GameScene.state);
        // Right wraps back from slot 3 to the open slot, and -6 there starts its level.
        Phone.key(Phone.RIGHT, Phone.LEFT_SOFT);
        assertTrue(GameCanvas.game instanceof CardGame);
        assertTrue(GameScene.storyMode);
        assertEquals("the level's intro text", 5, CardGame.state);
        Phone.frames(() -> CardGame.state == 0, 200);
    }
}
