import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The card table. Cards are suit * 13 + rank; the human's hand shows in falling rank order. */
public class QuickGameTest {
    private static final int[] SUIT_0 = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /** One suit a seat: every seat holds one card of each rank. */
    private static final int[][] SUITS = {SUIT_0, {13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25},
            {26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38}, {39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51}};

    @BeforeClass
    public static void startAtTheMenu() {
        Phone.toMenu(Phone.LEFT_SOFT);
    }

    /** J3 */
    @Test
    public void quickGameDealsTalksThenPlays() {
        GameCanvas.game = new GameScene(3);
        Phone.key(Phone.FIRE);
        assertTrue(GameCanvas.game instanceof CardGame);
        assertFalse(GameScene.storyMode);
        assertEquals(0, CardGame.state);
        Phone.frames(() -> CardGame.state == 10, 60);
        Phone.frames(() -> CardGame.state == 1, 80);
        assertEquals(13, Phone.hand().size());
    }

    /** J10: cursor, raise, lower and fire on the human's lead; then seat 1 answers (J11). */
    @Test
    public void humanPlaysRaisedCardsThatFormAType() {
        Phone.deal(false, 0, 0, SUITS);
        Phone.key(Phone.FIRE);
        Phone.canvas.keyPressed(Phone.RIGHT_SOFT);
        assertEquals("a leading seat cannot pass: still its turn", 6, CardGame.state);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.LEFT, Phone.UP, Phone.RIGHT, Phone.UP, Phone.FIRE);
        assertEquals("the 0 and the 12 (the cursor wrapped both ways) form no type", 13, Phone.hand().size());
        Phone.key(Phone.DOWN, Phone.FIRE);
        assertEquals(12, Phone.hand().size());
        assertFalse(Phone.hand().contains("0"));
        Phone.frames(() -> Phone.held(1) == 12, 20);
        assertFalse("seat 1 answers with its lowest higher rank", Phone.holds(1, 14));
    }

    /** J10: a reply must be the lead's type and higher; four of a kind beats any other type. */
    @Test
    public void aReplyMustBeatTheLeadAndOnlyAHigherBombBeatsABomb() {
        Phone.deal(false, 0, 3, new int[][] {{3, 2, 15, 28, 41, 9, 22, 35, 48, 12, 25, 38, 51}, {10, 23, 36, 49}, {},
                {5, 18}});
        Phone.humanTurn(); // seat 3 led its pair of 5s
        Phone.atCards(Phone.UP, 8);
        Phone.key(Phone.FIRE);
        assertEquals("a single does not answer a pair", 13, Phone.hand().size());
        Phone.key(Phone.DOWN);
        Phone.atCards(Phone.UP, 9, 10, 11, 12);
        Phone.key(Phone.FIRE);
        assertEquals("four 2s beat the pair", 9, Phone.hand().size());
        Phone.humanTurn(); // seat 1 put four 10s on them, seats 2 and 3 passed
        assertEquals(0, Phone.held(1));
        Phone.atCards(Phone.UP, 4, 5, 6, 7);
        Phone.key(Phone.FIRE);
        assertEquals("four 9s do not beat four 10s", 9, Phone.hand().size());
        Phone.atCards(Phone.DOWN, 4, 5, 6, 7);
        Phone.atCards(Phone.UP, 0, 1, 2, 3);
        Phone.key(Phone.FIRE);
        assertEquals("four kings do", 5, Phone.hand().size());
    }

    /** J11: replies and passes; three passes clear the lead, and a seat left with one bomb leads it. */
    @Test
    public void threePassesGiveTheLeadBack() {
        Phone.deal(false, 0, 3, new int[][] {{1, 2, 3, 4, 6, 7, 8, 10, 11, 12, 14, 15, 16}, {5, 9, 22, 35, 48}, {}, {0}});
        for (int i = 0; i < 200 && Phone.held(1) > 0; i++) {
            Phone.canvas.keyPressed(Phone.FIRE); // the human passes whenever it is its turn
            Phone.frame();
        }
        assertEquals("seat 1 answered the 0 with its 5, then led its four 9s", 0, Phone.held(1));
        assertEquals(13, Phone.hand().size());
    }

    /** Triples count as a run only at consecutive ranks, for the human and for an opponent's lead. */
    @Test
    public void tripleRunsNeedConsecutiveRanks() {
        Phone.deal(false, 0, 0, new int[][] {{2, 15, 28, 5, 18, 31, 0, 1, 3, 4, 6, 7, 8}, null, null, null});
        Phone.atCards(Phone.UP, 3, 4, 5, 8, 9, 10);
        Phone.key(Phone.FIRE);
        assertEquals("triples of 2 and 5 are no type", 13, Phone.hand().size());

        Phone.deal(false, 0, 1, new int[][] {null, {2, 15, 28, 5, 18, 31, 8, 10, 12}, null, null});
        Phone.frames(() -> Phone.held(1) < 9, 20);
        assertEquals("seat 1 leads its lowest triple", 6, Phone.held(1));
        assertFalse(Phone.holds(1, 15));

        Phone.deal(false, 0, 0, new int[][] {{2, 15, 28, 3, 16, 29, 5, 18, 6, 19, 10, 11, 12}, {}, {}, {}});
        Phone.atCards(Phone.UP, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        Phone.key(Phone.FIRE);
        assertEquals("triples of 2 and 3 with two pairs are a type", 3, Phone.hand().size());
    }

    /** An opponent answers two pairs in a row from a longer run of pairs above them. */
    @Test
    public void aLongerRunOfPairsAnswersAPairRun() {
        Phone.deal(false, 0, 0, new int[][] {{28, 41, 29, 42, 30, 43, 32, 33, 34, 35, 36, 37, 38},
                {0, 13, 1, 14, 5, 18, 6, 19, 7, 20}, {}, {}});
        Phone.atCards(Phone.UP, 9, 10, 11, 12);
        Phone.key(Phone.FIRE);
        Phone.frames(() -> Phone.held(1) < 10, 20);
        assertEquals("seat 1 plays its pairs of 5 and 6", 6, Phone.held(1));
        assertFalse(Phone.holds(1, 5));
        assertTrue(Phone.holds(1, 7));
    }

    /** J12, quick game: the human empties its hand, money settles and the next deal starts. */
    @Test
    public void roundWonByTheHumanSettlesAndDealsAgain() {
        CardGame game = Phone.deal(false, 0, 0, new int[][] {SUIT_0, null, null, null});
        Phone.atCards(Phone.UP, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        Phone.key(Phone.FIRE);
        assertEquals("a 13-card straight ends the round", 2, CardGame.state);
        Phone.frames(() -> CardGame.state == 0, 60);
        assertSame(game, GameCanvas.game);
    }

    /** J12, quick game: 500 spent on an item, a round lost with 12 cards: below zero, the menu. */
    @Test
    public void roundLostBelowZeroReturnsToTheMenu() {
        Phone.deal(false, 0, 0, new int[][] {{13, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, SUITS[2], SUITS[3],
                {0, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25}});
        Phone.atCards(Phone.UP, 12);
        Phone.key(Phone.FIRE);
        Phone.humanTurn();
        Phone.key(Phone.RIGHT_SOFT, Phone.FIRE);
        for (int i = 0; i < 3000 && GameCanvas.game instanceof CardGame; i++) {
            Phone.canvas.keyPressed(Phone.FIRE);
            Phone.frame();
        }
        assertTrue(GameCanvas.game instanceof GameScene);
        assertEquals(3, GameScene.state);
    }

    /** J13: continue, sound, help, back to the main menu and exit, from -6 on the human's turn. */
    @Test
    public void gameMenuEntries() {
        Phone.deal(false, 0, 0, new int[4][]);
        BaseScreen.soundEnabled = true;
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(3, CardGame.state);
        Phone.key(Phone.DOWN, Phone.FIRE);
        assertEquals(8, CardGame.state);
        Phone.key(Phone.UP);
        assertFalse(BaseScreen.soundEnabled);
        Phone.key(Phone.DOWN, Phone.RIGHT_SOFT);
        assertTrue(BaseScreen.soundEnabled);
        assertEquals(3, CardGame.state);
        Phone.key(Phone.DOWN, Phone.FIRE);
        assertEquals(1010, CardGame.state);
        Phone.key(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        assertEquals(901, CardGame.state);
        Phone.key(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        assertEquals(50, CardGame.state);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, CardGame.state);
        Phone.key(Phone.DOWN, Phone.FIRE);
        assertEquals("continue", 1, CardGame.state);
        assertTrue(Phone.musicPlaying());
        assertEquals("the continuing key plays no card", 13, Phone.hand().size());
        Phone.key(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);
        assertTrue(GameCanvas.game instanceof GameScene);
        assertEquals(3, GameScene.state);
    }

    /** J14: item 1 gives the lowest card away for 500; refused when all hold 13 or money is short. */
    @Test
    public void itemsCostMoneyAndAreRefused() {
        Phone.deal(false, 0, 0, SUITS);
        Vector dealt = new Vector(Phone.hand());
        Phone.key(Phone.RIGHT_SOFT, Phone.FIRE);
        assertEquals(1, CardGame.state);
        assertEquals("item 0 refused while every opponent holds 13", dealt, Phone.hand());
        Phone.atCards(Phone.UP, 12);
        Phone.key(Phone.FIRE);
        Phone.humanTurn();
        Phone.atCards(Phone.UP, 11);
        Phone.key(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        assertEquals(11, Phone.hand().size());
        assertTrue("the 1 went to seat 1, first of the fewest", Phone.holds(1, 1));
        Phone.key(Phone.DOWN); // the raised 1 is gone and the cursor is back on the hand
        Phone.key(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
        assertEquals("no money left", 11, Phone.hand().size());
    }

    /** J14: item 0 swaps the lowest card for the highest of the opponent with fewest cards. */
    @Test
    public void itemZeroSwapsTheLowestCard() {
        Phone.deal(false, 0, 0, SUITS);
        Phone.atCards(Phone.UP, 12);
        Phone.key(Phone.FIRE);
        Phone.humanTurn();
        Phone.key(Phone.RIGHT_SOFT, Phone.FIRE);
        assertEquals(12, Phone.hand().size());
        assertTrue(Phone.hand().contains("25"));
        assertFalse(Phone.holds(1, 25));
        assertTrue(Phone.holds(1, 1));
    }

    /** J15: ten * in the game menu end the round as a human win, which then settles. */
    @Test
    public void cheatEndsTheRound() {
        CardGame game = Phone.deal(false, 0, 0, new int[4][]);
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < 9; i++) {
            Phone.key(Phone.STAR);
        }
        assertEquals(3, CardGame.state);
        Phone.key(Phone.STAR);
        assertEquals(2, CardGame.state);
        Phone.frames(() -> CardGame.state == 0, 60);
        assertSame(game, GameCanvas.game);
    }

    /** J16 at the table: the music stops and the game menu opens; continue plays tune 1 again. */
    @Test
    public void pauseOpensTheGameMenu() {
        Phone.deal(false, 0, 0, new int[4][]);
        BaseScreen.soundEnabled = true;
        Phone.key(Phone.LEFT_SOFT, Phone.FIRE);
        assertTrue(Phone.musicPlaying());
        Phone.canvas.hideNotify();
        assertEquals(3, CardGame.state);
        Phone.waitFor(() -> !Phone.musicPlaying());
        Phone.canvas.showNotify();
        assertEquals(3, CardGame.state);
        Phone.key(Phone.FIRE);
        assertEquals(1, CardGame.state);
        assertTrue(Phone.musicPlaying());
    }
}
