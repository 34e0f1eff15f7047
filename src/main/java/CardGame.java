/*
 * Runs a four-seat card game in which each seat tries to empty a 13-card hand: seat 0 is played
 * from the keys and seats 1 to 3 by the computer, while the static state picks which branch of
 * update, paint and keyPressed runs. Cards are bytes 0 to 51 with rank card % 13 and suit card /
 * 13, and 99 marks an emptied slot in hands. On each turn the cards a seat puts down gather in
 * playerCards; nextPlayer then makes a non-empty play the new leadCards, which later seats must
 * match in type and beat in rank, or else answer with four of a kind. An AI turn is spread over
 * several update calls through step, using rankCounts, heldCount and autoChoose as per-turn
 * scratch that nextPlayer zeroes, while the human fills the same rankCounts by raising cards. When
 * a seat's remaining count reaches zero the round ends, money is settled and, in story mode, a
 * per-level target decides whether play moves to another GameScene.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * state is static, so it is shared by every instance and can be read or set outside the class;
 * every other piece of table state is an instance field of this screen.
 */
public final class CardGame extends BaseScreen {

    /**
     * Created only when the game menu's last item is chosen; while state is 50, update polls its
     * result each frame and keyPressed forwards keys to it.
     */
    private ConfirmExitScreen exitScreen;
    /**
     * Gates the human's play key. Choosing the menu's first item sets this false because the same
     * -5 key then falls through to the play branch later in that keyPressed call; update sets it
     * back to true on its next pass in state 1.
     */
    private boolean canPlay = true;
    /**
     * Card values 0 to 51, filled once in the constructor, then permuted in place by shuffleDeck
     * and read round-robin by dealCards at the start of every round.
     */
    private byte[] deck = new byte[52];
    /**
     * Thirteen slots per seat holding card values. A played card's slot is overwritten with 99
     * rather than removed, so every seat keeps exactly 13 slots and all scans loop over 13
     * positions, skipping or ignoring the 99 entries.
     */
    private byte hands[][] = new byte[4][13];
    /**
     * Per seat, the cards put down on the current turn as String forms of the card bytes. An empty
     * Vector after the seat has acted means it passed, and nextPlayer makes the current seat's
     * non-empty Vector the new leadCards.
     */
    private Vector[] playerCards = new Vector[4];
    /**
     * Marks which positions of handCards the human has raised. The indexes follow handCards, so
     * whenever handCards changes the flags must be cleared, as removeSelected and lowerAllCards
     * do.
     */
    private boolean[] selected = new boolean[13];
    /**
     * Count of cards per rank 0 to 12 for whatever is being judged: the AI seat's whole hand after
     * countHand, or only the human's raised cards during seat 0's turn.
     */
    private byte[] rankCounts = new byte[13];
    /**
     * The human's hand as String card values, high rank first once dealing ends; this list, not
     * hands[0], is what the cursor indexes, what paintTable draws and what plays and items remove
     * cards from.
     */
    private Vector handCards;
    /**
     * Counts presses of key 42 while the game menu is open; resuming play sets it back to zero.
     */
    private int cheatCount = 0;
    /**
     * Images are loaded in the constructor or when a menu state is entered, and releaseImages sets
     * the fields to null before this screen gives way on the quit, exit and level-complete paths.
     */
    private Image yesImage;
    private Image noImage;
    private Image cardFaces;
    private Image tableBg;
    private Image cardBack1;
    private Image cardBack2;
    private Image headImage;
    private Image cursorImage;
    private Image passImage;
    private Image errorImage;
    private Image head2Image;
    private Image menuChooser = null;
    private Image talkBorder;
    private Image overImage;
    private Image nameFont;
    private Image gameMenuImage;
    private Image levelBg;
    private Image numberImage;
    private Image scoreFrame;
    private Image midiImage;
    private Image itemImage;
    private Image itemTipImage;
    /**
     * noMoneyTip and fullTip are short-lived item messages; update clears them, together with
     * showError, after ten frames.
     */
    private boolean noMoneyTip;
    private boolean fullTip;
    private Image talkImage;
    /**
     * Index into handCards of the card under the arrow; nextPlayer and lowerAllCards put it back
     * at 0, and the left and right keys wrap it around the hand's current size.
     */
    private int cursor;
    /**
     * Seat whose turn it is, 0 to 3, advancing 0, 1, 2, 3 and back to 0 in nextPlayer; only seat 0
     * reacts to keys and only seats 1 to 3 are moved by update.
     */
    private int currentPlayer;
    /**
     * Phase values used here: 0 dealing animation, 1 play, 2 round result, 3 game menu, 5 level
     * text, 6 item menu, 8 sound toggle, 10 opponent talk, 50 exit dialog, 901 return-to-menu
     * prompt, 1010 help, and 900 or 200 on the way out.
     */
    public static int state;
    /**
     * Type code of the human's raised cards from chooseHandType, 16 meaning none: 5 triple with
     * pair, 6, 7 and 13 runs of 2, 3 and 4 triples, 8 straight, 9 one triple, 10, 15, 17, 19 and
     * 20 runs of 2 to 6 pairs, 11 pair, 12 single, 14 four of a kind, 18 two triples with two
     * pairs.
     */
    private int handType;
    /**
     * Type of the combination now on the table, on the same scale as handType; a reply must have
     * this type and beat it, unless the reply is four of a kind, which then sets this to 14.
     */
    private int leadType;
    /**
     * The cards a reply must beat. It is the same Vector object as the last non-empty playerCards
     * entry, and it is replaced by an empty Vector after three passes in a row so the next seat
     * may lead anything.
     */
    private Vector leadCards;
    /**
     * Which stage of an AI turn the next update in state 1 runs; each stage moves it on by one,
     * and nextPlayer returns it to 0 for the next seat.
     */
    private int step;
    /**
     * Number of non-empty slots in the AI seat's hand, summed by countHand; a value of 4 makes the
     * AI's lead planning look only for four of a kind.
     */
    private int heldCount;
    /**
     * Scores for the AI's lead options, each being the number of cards the option would play; step
     * 6 plays the highest. For example index 3 at 9 means three consecutive triples were found.
     */
    private int[] autoChoose = new int[4];
    /* 0 full house, two triples with pairs or bomb
     * 1 straight length
     * 2 pair run
     * 3 triple run
     */
    private boolean[] played = new boolean[4];
    /**
     * Passes in a row since the last play; at three, nextPlayer clears the lead.
     */
    private int passCount;
    /**
     * Cards dealt so far in the dealing animation, one more every third frame up to 13, when it
     * returns to 0.
     */
    private int dealCount;
    /**
     * Shared counter: it sums frameDelay milliseconds in states 5 and 2 and counts frames in the
     * other timed branches, each of which sets it back to 0 at its own limit.
     */
    private int timer;
    /**
     * Cards left per seat, 13 at the start of a round. nextPlayer takes each play's size off it,
     * items move it by one, and paintTable draws each opponent's card backs from it.
     */
    private int[] remaining;
    private boolean humanWon;
    /**
     * Raised by an invalid play in seat 0's turn; paintTable shows the error image until update
     * clears it ten frames later.
     */
    private boolean showError;
    /**
     * Three different values drawn by randomInt(7), one per opponent portrait; paint draws index 0
     * at the left, 1 at the right and 2 at the top, and each value picks both the name strip and
     * the portrait cell.
     */
    private int[] opponentFaces;
    /**
     * Picks the level text, the player's head cell, the table image and, in story mode, the money
     * needed to clear the level; the switch in update handles values 0 to 3.
     */
    private int level;
    /**
     * Game menu choice 0 to 4, wrapping at both ends.
     */
    private int menuIndex;
    /**
     * Animation frame of the menu chooser, cycling 0 to 10 while states 3, 6 or 8 are shown.
     */
    private int animFrame;
    /**
     * Checked first in update; once set, the next update releases the images and replaces
     * GameCanvas.game with a new GameScene(3).
     */
    private boolean quitRequested;
    /**
     * Starts at 500 on each construction and carries across rounds; each item costs 500, and state
     * 2 adds or subtracts 10 per card left in hands.
     */
    private int money;
    /**
     * Item menu choice, 0 or 1, wrapping.
     */
    private int itemIndex;
    /**
     * talkTarget picks the frame of the first speech bubble; talkFirst and talkSecond are two
     * different rows of the talk image, shown one after the other in state 10 while talkShown says
     * which is up.
     */
    private int talkTarget;
    private int talkFirst;
    private int talkSecond;
    private boolean talkShown;
    /**
     * One intro text per level, drawn in state 5 with levelTexts[level].
     */
    private String[] levelTexts = {
        "上海的夜晚热闹的街头巷尾在弥虹灯的笼罩下显的格外沉迷与堕落", "夜晚繁华的街道车水马龙有钱人挥霍着手中的金钱与权力穷人们忙碌着赚钱糊口浮华的背后却是贫穷和不平等", "美丽的外滩吹着海风新的一天来临了旧上海的大街上仍然繁忙着再等待一个新时代的来临", "烈日炎炎的夏日天气闷热仿佛一切都被这炎热的天气所压抑着但是在外国租界里却热闹非凡他们在酝酿着新的阴谋"
    };
    /**
     * Loaded only when the help page (state 1010) opens and dropped when it closes.
     */
    private Image helpImage;

    /**
     * Sets the level and starting money, loads every table image, then resetGame shuffles and
     * deals. With showIntro the level text is shown first (state 5); otherwise the dealing
     * animation starts at once (state 0).
     */
    public CardGame(boolean showIntro, int level) {
        this.level = level;
        money = 500;
        if (showIntro) {
            resetCounters();
            state = 5;
        } else {
            state = 0;
        }
        // The deck is filled in order once; later rounds reshuffle the same array without
        // refilling it, which still holds each value exactly once because shuffleDeck only swaps
        // entries.
        for (byte idx = 0; idx < 52; idx++) {
            deck[idx] = idx;
        }
        cardFaces = loadImage("squeezer");
        cardBack1 = loadImage("card1");
        cardBack2 = loadImage("card2");
        tableBg = loadImage("table");
        headImage = loadImage("head");
        cursorImage = loadImage("arrow");
        passImage = loadImage("pass");
        errorImage = loadImage("error");
        itemImage = loadImage("item");
        head2Image = loadImage("head2");
        talkBorder = loadImage("talkborder");
        overImage = loadImage("overFont");
        nameFont = loadImage("mingzi");
        gameMenuImage = loadImage("gameMenu");
        menuChooser = loadImage("menuChoose");
        levelBg = loadImage("levBg");
        numberImage = loadImage("num");
        scoreFrame = loadImage("555");
        loadImage("back");
        itemTipImage = loadImage("itemTip");
        talkImage = loadImage("talk");
        resetGame();
    }

    /**
     * Starts a new round: empties every seat's played cards, picks the table image by level,
     * reshuffles and deals, clears the lead and the human hand list, and draws three different
     * opponent faces. money and level are not touched, so winnings carry from one round to the
     * next.
     */
    private void resetGame() {
        for (int player = 0; player < 4; player++) {
            playerCards[player] = new Vector();
            played[player] = false;
        }
        if (level == 2) {
            tableBg = loadImage("table");
        } else {
            tableBg = loadImage("table2");
        }
        leadCards = new Vector();
        handCards = new Vector();
        shuffleDeck();
        dealCards();
        passCount = 0;
        humanWon = false;
        showError = false;
        // 16 is the code for no combination, so nothing counts as classified until chooseHandType
        // runs.
        handType = 16;
        opponentFaces = new int[3];
        // Each later face is redrawn until it differs from the earlier ones, so the three
        // opponents never share a face; for example first draws of 3, 3 and 5 end with index 1
        // drawing again until it leaves 3.
        for (int i = 0; i < 3; i++) {
            int face = randomInt(7);

            if (i == 1) {
                while (face == opponentFaces[0]) {
                    face = randomInt(7);
                }
            }
            if (i == 2) {
                while (face == opponentFaces[0] || face == opponentFaces[1]) {
                    face = randomInt(7);
                }
            }
            opponentFaces[i] = face;
        }
        remaining = new int[4];
        for (int i = 0; i < 4; i++) {
            remaining[i] = 13;
        }

    }

    /**
     * Swaps each position with one chosen by randomInt(52). Only swaps happen, so the deck stays a
     * permutation of what it held before.
     */
    private void shuffleDeck() {
        for (int idx = 0; idx < 52; idx++) {
            int swapIndex = randomInt(52);
            byte tmp = deck[idx];
            deck[idx] = deck[swapIndex];
            deck[swapIndex] = tmp;
        }
    }

    /**
     * Rewrites a seat's played cards as the lower triple, the higher triple, then the lower pair
     * and the higher pair, counting ranks from playerCards itself. It expects exactly two triples
     * and two pairs, so the first element then carries the lower triple's rank, which
     * cannotBeatLead and the AI's type-18 reply read.
     */
    private void sortTwoTriplesPairs(int player) {
        byte[] counts = new byte[13];
        byte[] cards = new byte[playerCards[player].size()];
        for (int i = 0; i < playerCards[player].size(); i++) {
            counts[rankOf(Byte.parseByte(String.valueOf(playerCards[player].elementAt(i))))]++;
            cards[i] = Byte.parseByte(String.valueOf(playerCards[player].elementAt(i)));
        }
        int tripleA = 99;
        int tripleB = 99;
        int pairA = 99;
        int pairB = 99;
        // Ranks are scanned upward, so tripleA is below tripleB and pairA below pairB; a third
        // triple or pair is ignored, and 99 stands for a group that was not found.
        for (int rank = 0; rank < 13; rank++) {
            if (counts[rank] == 3) {
                if (tripleA == 99) {
                    tripleA = rank;
                } else if (tripleB == 99) {
                    tripleB = rank;
                }
            }
            if (counts[rank] == 2) {
                if (pairA == 99) {
                    pairA = rank;
                } else if (pairB == 99) {
                    pairB = rank;
                }
            }
        }
        byte[] sorted = new byte[playerCards[player].size()];
        int out = 0;
        // Each pass appends one group to sorted in order; a matched card is overwritten with 99 in
        // cards so a later pass cannot take it again.
        for (int k = 0; k < cards.length; k++) {
            if (rankOf(cards[k]) == tripleA) {
                sorted[out] = cards[k];
                cards[k] = 99;
                out++;
            }
        }
        for (int k = 0; k < cards.length; k++) {
            if (rankOf(cards[k]) == tripleB) {
                sorted[out] = cards[k];
                cards[k] = 99;
                out++;
            }
        }
        for (int k = 0; k < cards.length; k++) {
            if (rankOf(cards[k]) == pairA) {
                sorted[out] = cards[k];
                cards[k] = 99;
                out++;
            }
        }
        for (int k = 0; k < cards.length; k++) {
            if (rankOf(cards[k]) == pairB) {
                sorted[out] = cards[k];
                cards[k] = 99;
                out++;
            }
        }
        playerCards[player] = new Vector();
        for (int k = 0; k < sorted.length; k++) {
            playerCards[player].addElement(String.valueOf(sorted[k]));
        }
    }

    /**
     * Puts the triple's three cards ahead of the pair's two, so element 0 carries the triple's
     * rank, the rank that decides a full house comparison. If more than one rank is held three or
     * two times, the highest wins because later ranks overwrite earlier ones.
     */
    private void sortFullHouse(int player) {
        byte[] counts = new byte[13];
        byte[] cards = new byte[playerCards[player].size()];
        for (int i = 0; i < playerCards[player].size(); i++) {
            counts[rankOf(Byte.parseByte(String.valueOf(playerCards[player].elementAt(i))))]++;
            cards[i] = Byte.parseByte(String.valueOf(playerCards[player].elementAt(i)));
        }
        int tripleRank = 99;
        int pairRank = 99;
        for (int rank = 0; rank < 13; rank++) {
            if (counts[rank] == 3) {
                tripleRank = rank;
            }
            if (counts[rank] == 2) {
                pairRank = rank;
            }
        }
        byte[] sorted = new byte[playerCards[player].size()];
        int out = 0;
        for (int k = 0; k < cards.length; k++) {
            if (rankOf(cards[k]) == tripleRank) {
                sorted[out] = cards[k];
                cards[k] = 99;
                out++;
            }
        }
        for (int k = 0; k < cards.length; k++) {
            if (rankOf(cards[k]) == pairRank) {
                sorted[out] = cards[k];
                cards[k] = 99;
                out++;
            }
        }
        playerCards[player] = new Vector();
        for (int k = 0; k < sorted.length; k++) {
            playerCards[player].addElement(String.valueOf(sorted[k]));
        }
    }

    /**
     * Orders a seat's played cards by ascending rank with an exchange sort; cards of equal rank
     * are never swapped with each other, and suit plays no part. Element 0 then holds the lowest
     * rank, which replies and cannotBeatLead compare.
     */
    private void sortByRank(int player) {
        byte[] cards = new byte[playerCards[player].size()];
        for (int i = 0; i < playerCards[player].size(); i++) {
            cards[i] = Byte.parseByte(String.valueOf(playerCards[player].elementAt(i)));
        }
        for (int i = 0; i < cards.length; i++) {
            for (int j = i; j < cards.length; j++) {
                if (rankOf(cards[i]) > rankOf(cards[j])) {
                    byte tmp = cards[i];
                    cards[i] = cards[j];
                    cards[j] = tmp;
                }
            }
        }
        playerCards[player] = new Vector();
        for (int i = 0; i < cards.length; i++) {
            playerCards[player].addElement(String.valueOf(cards[i]));
        }
    }

    /**
     * Deals round-robin, slot by slot, so seat s receives deck[s], deck[s + 4] and so on up to
     * deck[s + 48]. The seat that receives card value 13, rank 0 of suit 1, becomes currentPlayer
     * and makes the first play.
     */
    private void dealCards() {
        int idx = 0;
        for (int slot = 0; slot < 13; slot++) {
            for (int seat = 0; seat < 4; seat++) {
                hands[seat][slot] = deck[idx];
                if (deck[idx] == 13) {
                    currentPlayer = seat;
                }
                idx++;
            }
        }
    }

    /**
     * Advances the screen by one frame: handles quit requests and exit-dialog results, runs one
     * stage of an AI seat's turn in state 1, and times the intro, result, talk and dealing phases.
     * The state checks are separate ifs in sequence, so a branch that changes state lets a later
     * branch run in the same call, as when the result branch deals a new round.
     */
    public final void update() {
        // Checked before any other branch, so nothing else runs once a quit has been asked for;
        // the new GameScene(3) takes over as GameCanvas.game.
        if (quitRequested) {
            state = 200;
            releaseImages();
            GameCanvas.game = new GameScene(3);
            return;
        }
        // Polls the exit dialog each frame: cancel returns to the game menu (3), sure moves to
        // state 900, and exit releases both screens' images and quits the application.
        if (state == 50) {
            if (exitScreen.result == ConfirmExitScreen.RESULT_CANCEL) {
                state = 200;
                exitScreen.releaseImages();
                state = 3;
            }
            if (exitScreen.result == ConfirmExitScreen.RESULT_SURE) {
                state = 200;
                exitScreen.releaseImages();
                state = 900;
            }
            if (exitScreen.result == ConfirmExitScreen.RESULT_EXIT) {
                state = 200;
                releaseImages();
                exitScreen.releaseImages();
                MMORPGMidlet.quitApp();
            }
        }
        // Asks the platform to open a fixed address through platformRequest, printing any
        // exception, then releases the images and quits whether or not the request succeeded.
        if (state == 900) {
            try {
                MMORPGMidlet.instance.platformRequest("http://portal.example/go/more");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            state = 200;
            releaseImages();
            MMORPGMidlet.quitApp();
        }
        // Only the AI seats act here; seat 0 plays through keyPressed. canPlay is set back to true
        // on every frame of play.
        if (state == 1) {
            canPlay = true;

            if (currentPlayer != 0) {
                int player = currentPlayer;
                // No lead on the table, so the AI plans its own lead over steps 0 to 6, one step
                // per frame, then plays the best-scoring option.
                if (leadCards.size() == 0) {
                    switch (step) {
                        // countHand adds this seat's held cards into rankCounts and heldCount,
                        // which nextPlayer zeroed when the turn began.
                        case 0:
                            countHand(player);
                            step = 1;
                            break;
                        case 1:
                            // With heldCount at 4 only four of a kind is tried. The 13 in
                            // autoChoose[0] makes step 6 put down every card still held.
                            if (heldCount == 4) {
                                if (hasBomb()) {
                                    autoChoose[0] = 13;
                                    step = 6;
                                } else {
                                    step = 2;
                                }
                            } else {
                                // Two consecutive triples with at least two pairs score 10 cards
                                // here; step 4 leaves that score alone.
                                if (hasTripleWithPairs(2)) {
                                    autoChoose[0] = 10;
                                }
                                step = 2;
                            }
                            break;
                        // Finds the first run of at least five consecutive ranks held at all,
                        // scanning upward; once five are reached the run only grows until the
                        // first gap. For example ranks 2 to 7 and 9 held give a run of 6 that
                        // stops at the gap at 8. A shorter run scores 0.
                        case 2: {
                            int run = 0;
                            boolean started = false;
                            for (int rank = 0; rank < 13; rank++) {
                                if (started) {
                                    if (rankCounts[rank] > 0) {
                                        run++;
                                    } else {
                                        if (run >= 5) {
                                            break;
                                        }
                                        started = false;
                                        run = 0;
                                    }
                                } else {
                                    if (rankCounts[rank] > 0) {
                                        started = true;
                                        run++;
                                    }
                                }
                            }
                            if (run < 5) {
                                run = 0;
                            }
                            autoChoose[1] = run;
                            step = 3;
                            break;
                        }
                        // Checked from six pairs down, so the longest matching run sets the score
                        // at two cards per pair; a hand whose pair runs are three pairs and one
                        // pair scores 6.
                        case 3:
                            if (hasPairRun(6)) {
                                autoChoose[2] = 12;
                            } else if (hasPairRun(5)) {
                                autoChoose[2] = 10;
                            } else if (hasPairRun(4)) {
                                autoChoose[2] = 8;
                            } else if (hasPairRun(3)) {
                                autoChoose[2] = 6;
                            } else if (hasPairRun(2)) {
                                autoChoose[2] = 4;
                            } else if (hasPairRun(1)) {
                                autoChoose[2] = 2;
                            }
                            step = 4;
                            break;
                        case 4:
                            // A triple with a pair scores 5 only when step 1 found no two-triple
                            // option, so an existing score of 10 is never lowered.
                            if (autoChoose[0] == 0) {
                                if (hasTripleWithPairs(1)) {
                                    autoChoose[0] = 5;
                                }
                            }
                            step = 5;
                            break;
                        // Triple runs are scored the same way at three cards per triple, longest
                        // first, so a run of three triples scores 9.
                        case 5:
                            if (hasTripleRun(4)) {
                                autoChoose[3] = 12;
                            } else if (hasTripleRun(3)) {
                                autoChoose[3] = 9;
                            } else if (hasTripleRun(2)) {
                                autoChoose[3] = 6;
                            } else if (hasTripleRun(1)) {
                                autoChoose[3] = 3;
                            }
                            step = 6;
                            break;
                        // Plays the best option found in the earlier steps, moving its cards from
                        // hands into playerCards.
                        case 6:
                            // Four of a kind with four cards held: every held card is moved, and
                            // type 14 means replies must be a higher four of a kind.
                            if (autoChoose[0] == 13) {
                                for (int idx = 0; idx < 13; idx++) {
                                    if (hands[player][idx] != 99) {
                                        playerCards[player].addElement(String.valueOf(hands[player][idx]));
                                    }
                                    hands[player][idx] = 99;
                                }
                                leadType = 14;
                            } else {
                                // Picks the largest score; only a strictly larger value replaces
                                // best, so the earliest index wins ties. For scores 5, 6, 4 and 0
                                // best is 1, a six-card straight.
                                int best = 0;
                                for (int k = 1; k < autoChoose.length; k++) {
                                    if (autoChoose[best] < autoChoose[k]) {
                                        best = k;
                                    }
                                }
                                // Nothing scored, so the AI leads a single: one card of the lowest
                                // rank it holds exactly once. If every held rank appears more than
                                // once nothing is moved, and the empty playerCards makes
                                // nextPlayer count this turn as a pass.
                                if (autoChoose[best] == 0) {
                                    leadType = 12;
                                    for (int rank = 0; rank < 13; rank++) {
                                        if (rankCounts[rank] == 1) {
                                            for (int idx = 0; idx < 13; idx++) {
                                                if (rankOf(Integer.parseInt(String.valueOf(hands[player][idx]))) == rank) {
                                                    playerCards[player].addElement(String.valueOf(hands[player][idx]));
                                                    hands[player][idx] = 99;
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    switch (best) {
                                        case 0:
                                            // A triple with a pair: the loops stop at the first
                                            // match, so the lowest pair and the lowest triple are
                                            // chosen, and every card of both ranks is moved.
                                            if (autoChoose[0] == 5) {
                                                int tripleRank = 99;
                                                int pairRank = 99;
                                                for (int rank = 0; rank < 13; rank++) {
                                                    if (rankCounts[rank] == 2) {
                                                        pairRank = rank;
                                                        break;
                                                    }
                                                }
                                                for (int rank = 0; rank < 13; rank++) {
                                                    if (rankCounts[rank] == 3) {
                                                        tripleRank = rank;
                                                        break;
                                                    }
                                                }
                                                for (int idx = 0; idx < 13; idx++) {
                                                    if (rankOf(hands[player][idx]) == tripleRank
                                                            || rankOf(hands[player][idx]) == pairRank) {
                                                        playerCards[player].addElement(String.valueOf(hands[player][idx]));
                                                        hands[player][idx] = 99;
                                                    }
                                                }
                                                leadType = 5;
                                            } else if (autoChoose[0] == 10) {
                                                // Takes the lowest two pairs and the lowest two
                                                // triples. Type 18 marks two triples with two
                                                // pairs.
                                                int tripleA = 99;
                                                int tripleB = 99;
                                                int pairA = 99;
                                                int pairB = 99;
                                                for (int rank = 0; rank < 13; rank++) {
                                                    if (rankCounts[rank] == 2) {
                                                        if (pairA == 99) {
                                                            pairA = rank;
                                                        } else if (pairB == 99) {
                                                            pairB = rank;
                                                        }
                                                    }
                                                    if (rankCounts[rank] == 3) {
                                                        if (tripleA == 99) {
                                                            tripleA = rank;
                                                        } else if (tripleB == 99) {
                                                            tripleB = rank;
                                                        }
                                                    }
                                                }
                                                // Every card of the four chosen ranks is moved in
                                                // slot order; sortTwoTriplesPairs below puts them
                                                // into triple-first order.
                                                for (int idx = 0; idx < 13; idx++) {
                                                    if (rankOf(hands[player][idx]) == tripleB
                                                            || rankOf(hands[player][idx]) == tripleA
                                                            || rankOf(hands[player][idx]) == pairA
                                                            || rankOf(hands[player][idx]) == pairB) {
                                                        playerCards[player].addElement(String.valueOf(hands[player][idx]));
                                                        hands[player][idx] = 99;
                                                    }
                                                }
                                                leadType = 18;
                                            }
                                            break;
                                        // Rebuilds the run that step 2 measured, now recording its
                                        // ranks. runRanks restarts at each gap, so when the loop
                                        // ends it holds only the chosen run's ranks, and one card
                                        // of each is moved.
                                        case 1: {
                                            leadType = 8;
                                            int run = 0;
                                            boolean started = false;
                                            int[] runRanks = new int[13];
                                            for (int rank = 0; rank < 13; rank++) {
                                                runRanks[rank] = 99;
                                            }
                                            for (int rank = 0; rank < 13; rank++) {
                                                if (started) {
                                                    if (rankCounts[rank] > 0) {
                                                        runRanks[run] = rank;
                                                        run++;
                                                    } else {
                                                        if (run >= 5) {
                                                            break;
                                                        }
                                                        started = false;
                                                        run = 0;
                                                        runRanks = new int[13];
                                                        for (int k = 0; k < 13; k++) {
                                                            runRanks[k] = 99;
                                                        }
                                                    }
                                                } else {
                                                    if (rankCounts[rank] > 0) {
                                                        started = true;
                                                        runRanks[run] = rank;
                                                        run++;
                                                    }
                                                }
                                            }
                                            for (int k = 0; k < runRanks.length; k++) {
                                                if (runRanks[k] != 99) {
                                                    for (int idx = 0; idx < 13; idx++) {
                                                        // Emptied slots are skipped, and the break takes
                                                        // only the first card of the rank, so a rank held
                                                        // twice gives up one card to the straight.
                                                        if (hands[player][idx] != 99) {
                                                            if (rankOf(hands[player][idx]) == runRanks[k]) {
                                                                playerCards[player].addElement(String.valueOf(
                                                                        hands[player][idx]));
                                                                hands[player][idx] = 99;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        case 2:
                                            switch (autoChoose[2]) {
                                                case 2:
                                                    // autoChoose[2] counts cards, so 2 is one pair and
                                                    // takePairRun moves one pair. Each case passes
                                                    // pairs = score / 2.
                                                    takePairRun(player, 1);
                                                    leadType = 11;
                                                    break;
                                                case 4:
                                                    takePairRun(player, 2);
                                                    leadType = 10;
                                                    break;
                                                case 6:
                                                    takePairRun(player, 3);
                                                    leadType = 15;
                                                    break;
                                                case 8:
                                                    takePairRun(player, 4);
                                                    leadType = 17;
                                                    break;
                                                case 10:
                                                    takePairRun(player, 5);
                                                    leadType = 19;
                                                    break;
                                                case 12:
                                                    takePairRun(player, 6);
                                                    leadType = 20;
                                                    break;
                                            }
                                            break;
                                        case 3:
                                            switch (autoChoose[3]) {
                                                case 3:
                                                    // autoChoose[3] counts cards, so 3 is one triple and
                                                    // takeTripleRun moves one triple. Each case passes
                                                    // triples = score / 3.
                                                    takeTripleRun(player, 1);
                                                    leadType = 9;
                                                    break;
                                                case 6:
                                                    takeTripleRun(player, 2);
                                                    leadType = 6;
                                                    break;
                                                case 9:
                                                    takeTripleRun(player, 3);
                                                    leadType = 7;
                                                    break;
                                                case 12:
                                                    takeTripleRun(player, 4);
                                                    leadType = 13;
                                                    break;
                                            }
                                            break;
                                    }
                                    // The played cards are reordered into the shape that replies
                                    // read: triples before pairs for the two full-house types,
                                    // ascending rank for the rest, so the rank a reply must beat
                                    // sits at element 0 or 1 of leadCards.
                                    if (best == 0) {
                                        if (autoChoose[0] == 10) {
                                            sortTwoTriplesPairs(player);
                                        } else {
                                            sortFullHouse(player);
                                        }
                                    } else {
                                        sortByRank(player);
                                    }
                                }
                                // Console trace of how many cards the lead holds and which option
                                // won with what score.
                                System.out.println("all pass " + 
                                playerCards[player].size() +" max is "+best+" autochoose[max] = "+autoChoose[best]);
                            }
                            // Marks the seat as having acted, so paintTable shows its cards or, if
                            // none were put down, the pass image.
                            played[player] = true;
                            nextPlayer();
                            break;
                    }
                } else {
                    // A lead is on the table. The reply must be of type leadType and beat it, or be
                    // four of a kind; if neither is found, nothing is moved and the turn counts as
                    // a pass.
                    switch (step) {
                        case 0:
                            countHand(player);
                            step = 1;
                            break;
                        case 1:
                            // Dispatches on the lead's type. Every case ends the turn by calling
                            // nextPlayer, directly or through playTriple or playPairRun, so an AI
                            // reply always finishes in this one step.
                            switch (leadType) {
                                // A full-house lead is stored triple first, so element 0's rank is
                                // the triple to beat; playFullHouse looks for a higher triple and
                                // adds the lowest pair held.
                                case 5: {
                                    if (hasTripleWithPairs(1)) {
                                        int leadRank = rankOf(Integer.parseInt(String.valueOf(leadCards.elementAt(0))));
                                        if (!playFullHouse(leadRank)) {
                                            if (hasBomb()) {
                                                if (playBomb(0)) {
                                                    // Once a four of a kind is down, the following seats
                                                    // must answer with a higher one (leadType 14).
                                                    leadType = 14;
                                                }
                                            }
                                        }
                                    } else {
                                        if (hasBomb()) {
                                            if (playBomb(0)) {
                                                leadType = 14;
                                            }
                                        }
                                    }
                                    played[player] = true;
                                    nextPlayer();
                                    break;
                                }
                                case 6:
                                    playTriple(player, 2);
                                    break;
                                case 7:
                                    playTriple(player, 3);
                                    break;
                                case 8: {
                                    // A straight must be answered by one of the same length, taken
                                    // from leadCards.size(). The lead is in ascending order, so
                                    // element 1's rank is one above its lowest, and a reply found
                                    // from there has a strictly higher lowest card.
                                    int leadRank = rankOf(Integer.parseInt(String.valueOf(leadCards.elementAt(1))));
                                    if (!takeSingleRunCheck(leadCards.size(), leadRank)) {
                                        if (hasBomb()) {
                                            if (playBomb(0)) {
                                                leadType = 14;
                                            }
                                        }
                                    }
                                    played[player] = true;
                                    nextPlayer();
                                    break;
                                }
                                case 9: {
                                    if (hasTripleRun(1)) {
                                        // Adding 1 makes the search start strictly above the lead
                                        // triple's rank.
                                        int leadRank = rankOf(Integer.parseInt(String.valueOf(leadCards.elementAt(0)))) + 1;
                                        if (!takeTripleRunCheck(leadRank, 1)) {
                                            if (hasBomb()) {
                                                if (playBomb(0)) {
                                                    leadType = 14;
                                                }
                                            }
                                        }
                                    } else {
                                        if (hasBomb()) {
                                            if (playBomb(0)) {
                                                leadType = 14;
                                            }
                                        }
                                    }
                                    played[player] = true;
                                    nextPlayer();
                                    break;
                                }
                                // Runs of pairs of any length go through playPairRun with the
                                // lead's pair count: 2 here, then 3, 4, 5 and 6 for types 15, 17,
                                // 19 and 20.
                                case 10:
                                    playPairRun(player, 2);
                                    break;
                                // playPairCheck already starts one rank above its argument, so the
                                // lead's own rank is passed unchanged.
                                case 11: {
                                    if (hasPairRun(1)) {
                                        int leadRank = rankOf(Integer.parseInt(String.valueOf(leadCards.elementAt(0))));
                                        if (!playPairCheck(leadRank)) {
                                            if (hasBomb()) {
                                                if (playBomb(0)) {
                                                    leadType = 14;
                                                }
                                            }
                                        }
                                    } else {
                                        if (hasBomb()) {
                                            if (playBomb(0)) {
                                                leadType = 14;
                                            }
                                        }
                                    }
                                    played[player] = true;
                                    nextPlayer();
                                    break;
                                }
                                // A single is answered with one card of the lowest rank above the
                                // lead's at any count, so the AI may break up a pair or triple. If
                                // no higher rank is held nothing moves and the turn is a pass;
                                // four of a kind is not tried against a single.
                                case 12: {
                                    int leadRank = rankOf(Integer.parseInt(String.valueOf(leadCards.firstElement())));
                                    for (int rank = leadRank + 1; rank < 13; rank++) {
                                        if (rankCounts[rank] > 0) {
                                            for (int idx = 0; idx < 13; idx++) {
                                                if (rankOf(hands[player][idx]) == rank) {
                                                    playerCards[player].addElement(String.valueOf(hands[player][idx]));
                                                    hands[player][idx] = 99;
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    played[player] = true;
                                    nextPlayer();
                                    break;
                                }
                                case 13:
                                    playTriple(player, 4);
                                    break;
                                // Against four of a kind only another one is tried, using the
                                // lead's rank as the minimum. playBomb accepts a rank equal to the
                                // minimum, but each rank has only four cards, so an equal four of
                                // a kind cannot exist.
                                case 14: {
                                    if (hasBomb()) {
                                        int high = rankOf(Integer.parseInt(String.valueOf(leadCards.firstElement())));
                                        playBomb(high);
                                    }
                                    played[player] = true;
                                    nextPlayer();
                                    break;
                                }
                                case 15:
                                    playPairRun(player, 3);
                                    break;
                                case 17:
                                    playPairRun(player, 4);
                                    break;
                                // Element 1 lies in the lead's lower triple. playTwoTriples scans
                                // from that rank itself, but with three of that rank already on
                                // the table no hand can hold another triple of it.
                                case 18: {
                                    if (hasTripleWithPairs(2)) {
                                        int leadRank = rankOf(Integer.parseInt(String.valueOf(leadCards.elementAt(1))));
                                        if (!playTwoTriples(leadRank)) {
                                            if (hasBomb()) {
                                                if (playBomb(0)) {
                                                    leadType = 14;
                                                }
                                            }
                                        }
                                    } else {
                                        if (hasBomb()) {
                                            if (playBomb(0)) {
                                                leadType = 14;
                                            }
                                        }
                                    }
                                    played[player] = true;
                                    nextPlayer();
                                    break;
                                }
                                case 19:
                                    playPairRun(player, 5);
                                    break;
                                case 20:
                                    playPairRun(player, 6);
                                    break;
                            }
                            break;
                    }
                }
            }
        }
        // The intro waits until paint has stored 2 in textState, then holds for 2000 ms of
        // frameDelay before the dealing animation starts.
        if (state == 5) {
            if (textState == 2) {
                timer += GameCanvas.frameDelay;
                if (timer >= 2000) {
                    timer = 0;
                    state = 0;
                }
            }
        }
        // After 2000 ms on the result screen money is settled. A win collects 10 per card left in
        // each opponent's hand, doubled for an opponent still at 13: remaining 3, 13 and 7 give 30
        // + 260 + 70 = 360. A loss costs 10 per card left in seat 0's hand, doubled at 13, so 13
        // cards cost 260.
        if (state == 2) {
            timer += GameCanvas.frameDelay;
            if (timer >= 2000) {
                timer = 0;
                if (humanWon) {
                    for (int player = 1; player < 4; player++) {
                        int payment = remaining[player];
                        if (payment == 13) {
                            payment <<= 1;
                        }
                        money += payment * 10;
                    }
                } else {
                    money -= remaining[0] * 10;
                    if (remaining[0] == 13) {
                        money -= remaining[0] * 10;
                    }
                }
                // Below zero, story mode moves to GameScene(700) and other modes leave through
                // quitRequested on the next update.
                if (money < 0) {
                    if (GameScene.storyMode == true) {
                        GameCanvas.game = new GameScene(700);
                    } else {
                        quitRequested = true;
                    }
                } else {
                    // Story mode targets rise with level: 2000, 3000, 4000 and 5000. Reaching one
                    // advances saveValue and saves only while this level equals saveValue, so
                    // replaying an earlier level leaves progress alone; short of the target a new
                    // round starts with money kept.
                    if (GameScene.storyMode == true) {
                        switch (level) {
                        case 0:
                            if (money >= 2000) {
                                if (level == saveValue) {
                                    saveValue++;
                                    saveData();
                                }
                                state = 200;
                                releaseImages();
                                GameCanvas.game = new GameScene(700);
                            } else {
                                resetGame();
                                state = 0;
                            }
                            break;
                        case 1:
                            if (money >= 3000) {
                                if (level == saveValue) {
                                    saveValue++;
                                    saveData();
                                }
                                state = 200;
                                releaseImages();
                                GameCanvas.game = new GameScene(700);
                            } else {
                                resetGame();
                                state = 0;
                            }
                            break;
                        case 2:
                            if (money >= 4000) {
                                if (level == saveValue) {
                                    saveValue++;
                                    saveData();
                                }
                                state = 200;
                                releaseImages();
                                GameCanvas.game = new GameScene(700);
                            } else {
                                resetGame();
                                state = 0;
                            }
                            break;
                         case 3:
                            if (money >= 5000) {
                                if (level == saveValue) {
                                    saveValue++;
                                    saveData();
                                }
                                state = 200;
                                releaseImages();
                                GameCanvas.game = new GameScene(700);
                            } else {
                                resetGame();
                                state = 0;
                            }
                            break;
                    }
                    } else {
                        resetGame();
                        state = 0;
                    }
                }
            }
        }
        // The first talk line shows for 30 frames, the second for 30 more, and then play begins in
        // state 1.
        if (state == 10) {
            timer++;
            if (timer == 30) {
                timer = 0;
                if (talkShown) {
                    talkShown = false;
                } else {
                    state = 1;
                }
            }
        }
        // The error image and the item tips last ten frames, counted on the shared timer, and all
        // three flags are cleared together.
        if (showError || noMoneyTip || fullTip) {
            timer++;
            if (timer == 10) {
                timer = 0;
                showError = false;
                noMoneyTip = false;
                fullTip = false;
            }
        }
        // Advances the chooser animation in every state that draws menuChooser.
        if (state == 3 || state == 8 || state == 6) {
            animFrame++;
            if (animFrame > 10) {
                animFrame = 0;
            }
        }
        if (state == 9) {
            timer++;
            if (timer == 3) {
                timer = 0;
            }
        }
        // Deals one card every third frame for the animation. After the thirteenth, seat 0's slots
        // are sorted high rank first and copied into handCards, and the talk phase begins.
        if (state == 0) {
            timer++;
            if (timer == 3) {
                timer = 0;
                dealCount++;
                if (dealCount == 13) {
                    for (int i = 0; i < 13; i++) {
                        for (int j = i; j < 13; j++) {
                            if (rankOf(hands[0][i]) < rankOf(hands[0][j])) {
                                byte tmp = hands[0][i];
                                hands[0][i] = hands[0][j];
                                hands[0][j] = tmp;
                            }
                        }
                    }
                    for (int i = 0; i < 13; i++) {
                        handCards.addElement(String.valueOf(hands[0][i]));
                    }
                    dealCount = 0;
                    talkTarget = randomInt(3);
                    talkTarget = 1;
                    talkFirst = randomInt(7);
                    talkSecond = randomInt(7);
                    // Redraws until the second talk line differs from the first.
                    while (talkSecond == talkFirst) {
                        talkSecond = randomInt(7);
                    }
                    talkShown = true;
                    state = 10;
                }
            }
        }
    }

    /**
     * Closes the current seat's turn and opens the next. A non-empty play comes off that seat's
     * remaining count, becomes leadCards and resets passCount; an empty one counts as a pass. Then
     * the next seat's playerCards and per-turn scratch are cleared and step returns to 0, so an AI
     * seat starts again at countHand.
     */
    private void nextPlayer() {
        cursor = 0;
        handType = 16;
        if (playerCards[currentPlayer].size() > 0) {
            remaining[currentPlayer] -= playerCards[currentPlayer].size();
            // Emptying a hand ends the round. humanWon records whether seat 0 did it, and state 2
            // settles the money.
            if (remaining[currentPlayer] == 0) {
                if (currentPlayer != 0) {
                    humanWon = false;
                } else {
                    humanWon = true;
                }
                state = 2;
            }
            // leadCards now shares this Vector with playerCards[currentPlayer]; that entry is only
            // replaced by a new Vector when this seat's next turn begins, so the lead stays intact
            // while the other seats reply.
            leadCards = playerCards[currentPlayer];
            passCount = 0;
        } else {
            passCount++;
            // Three passes in a row mean play has gone round to the seat that made the last play.
            // Clearing the lead lets that seat lead freely. For example, seat 1 plays, seats 2, 3
            // and 0 pass, and seat 1 then leads with an empty leadCards.
            if (passCount == 3) {
                passCount = 0;
                leadCards = new Vector();
            }
        }
        currentPlayer++;
        if (currentPlayer > 3) {
            currentPlayer = 0;
        }
        // Only the incoming seat's play is cleared and hidden, so the table keeps showing what the
        // other seats did last.
        playerCards[currentPlayer] = new Vector();
        played[currentPlayer] = false;
        // rankCounts, heldCount and autoChoose are scratch for one turn. The AI refills them
        // through countHand, and the human turn counts only raised cards, so all must start at
        // zero here.
        heldCount = 0;
        for (int rank = 0; rank < 13; rank++) {
            rankCounts[rank] = 0;
        }
        for (int i = 0; i < 4; i++) {
            autoChoose[i] = 0;
        }
        step = 0;
    }

    /**
     * Replies to a run of length triples. The lowest triple to beat is read from element 1 of the
     * ascending lead; takeTripleRunCheck starts at that rank itself, which no hand can hold three
     * of, so any reply is strictly higher. Failing that it tries four of a kind, then ends the
     * turn.
     */
    private void playTriple(int player, int length) {
        if (hasTripleRun(1)) {
            int rank = rankOf(Integer.parseInt(String.valueOf(leadCards.elementAt(1))));
            if (!takeTripleRunCheck(rank, length)) {
                if (hasBomb()) {
                    if (playBomb(0)) {
                        leadType = 14;
                    }
                }
            }
        } else {
            if (hasBomb()) {
                if (playBomb(0)) {
                    leadType = 14;
                }
            }
        }
        played[player] = true;
        nextPlayer();
    }

    /**
     * Replies to a run of num consecutive pairs by looking for a higher run of the same length and
     * moving its cards; if none is found it tries four of a kind, and in every case it ends the
     * turn through nextPlayer.
     */
    private void playPairRun(int player, int num) {
        if (hasPairRun(num)) {
            // The lead is ascending, so element 0 is its lowest pair rank. The reply is searched
            // from the next rank up, and is taken once a run of num pairs is followed by a rank
            // that is not a pair or by one pair more.
            int first = rankOf(Integer.parseInt(String.valueOf(leadCards.elementAt(0))));
            byte[] toTake = new byte[num];
            int idx = 0;
            boolean started = false;
            for (int i = 0; i < num; i++) {
                toTake[i] = 99;
            }
            // rankCounts covers the whole hand here, so only ranks held exactly twice join the
            // run; a rank held three or four times breaks it like a missing rank.
            for (int rank = first + 1; rank < 13; rank++) {
                if (started) {
                    if (rankCounts[rank] == 2 && idx < num) {
                        toTake[idx] = Byte.parseByte(String.valueOf(rank));
                        idx++;
                    } else {
                        if (idx == num) {
                            for (int k = 0; k < num; k++) {
                                for (int l = 0; l < 13; l++) {
                                    if (rankOf(hands[currentPlayer][l]) == toTake[k]) {
                                        playerCards[currentPlayer].addElement(String.valueOf(hands[currentPlayer][l]));
                                        hands[currentPlayer][l] = 99;
                                    }
                                }
                            }
                            break;
                        } else {
                            started = false;
                            idx = 0;
                            for (int i = 0; i < num; i++) {
                                toTake[i] = 99;
                            }
                        }
                    }
                } else {
                    if (rankCounts[rank] == 2) {
                        started = true;
                        toTake[idx] = Byte.parseByte(String.valueOf(rank));
                        idx++;
                    }
                }
            }
            if (!(idx == num)) {
                if (hasBomb()) {
                    if (playBomb(0)) {
                        leadType = 14;
                    }
                }
            }
        } else {
            if (hasBomb()) {
                if (playBomb(0)) {
                    leadType = 14;
                }
            }
        }
        played[player] = true;
        nextPlayer();
    }

    /**
     * Adds the seat's held cards into heldCount and rankCounts without clearing them first, so it
     * relies on nextPlayer having zeroed both, and a second call in the same turn would double
     * every count.
     */
    private void countHand(int player) {
        for (int idx = 0; idx < 13; idx++) {
            if (hands[player][idx] != 99) {
                heldCount++;
                rankCounts[rankOf(hands[player][idx])]++;
            }
        }
    }

    /**
     * Suit 0 to 3 for card values 0 to 51 and -1 for an empty slot; for example card 27 is suit 2.
     */
    private static int suitOf(int card) {
        if (card == 99) {
            return -1;
        }
        return card / 13;
    }

    /**
     * Rank 0 to 12, with a higher rank always beating a lower one in every comparison here; 99
     * stays 99, so an empty slot never matches a real rank. For example card 27 is rank 1.
     */
    private static int rankOf(int card) {
        if (card == 99) {
            return 99;
        }
        return card % 13;
    }

    // Moves the first run of the given number of consecutive pairs into the player's played cards.
    private void takePairRun(int player, int length) {
        boolean started = false;
        // Ranks of the run being built. As soon as the run reaches length pairs, every card of
        // those ranks is moved, without waiting for the run to end.
        byte[] toTake = new byte[length];
        int idx = 0;
        for (int i = 0; i < length; i++) {
            toTake[i] = 99;
        }
        for (int rank = 0; rank < 13; rank++) {
            if (started) {
                if (rankCounts[rank] == 2) {
                    toTake[idx] = Byte.parseByte(String.valueOf(rank));
                    idx++;
                    if (idx == length) {
                        for (int k = 0; k < length; k++) {
                            for (int l = 0; l < 13; l++) {
                                // Every slot of a chosen rank is moved, and since rankCounts held
                                // exactly 2 for it, exactly two cards go per rank.
                                if (rankOf(hands[player][l]) == toTake[k]) {
                                    playerCards[player].addElement(String.valueOf(hands[player][l]));
                                    hands[player][l] = 99;
                                }
                            }
                        }
                        break;
                    }
                } else {
                    started = false;
                    idx = 0;
                    for (int i = 0; i < length; i++) {
                        toTake[i] = 99;
                    }
                }
            } else {
                // The first pair of a new run; with length 1 this pair completes the run at once.
                if (rankCounts[rank] == 2) {
                    started = true;
                    toTake[idx] = Byte.parseByte(String.valueOf(rank));
                    idx++;
                    if (idx == length) {
                        for (int k = 0; k < length; k++) {
                            for (int l = 0; l < 13; l++) {
                                if (rankOf(hands[player][l]) == toTake[k]) {
                                    playerCards[player].addElement(String.valueOf(hands[player][l]));
                                    hands[player][l] = 99;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    // Moves the first run of the given number of consecutive triples into the player's played cards.
    private void takeTripleRun(int player, int length) {
        boolean started = false;
        // Ranks of the run being built. As soon as the run reaches length triples, every card of
        // those ranks is moved.
        byte[] toTake = new byte[length];
        int idx = 0;
        for (int i = 0; i < length; i++) {
            toTake[i] = 99;
        }
        for (int rank = 0; rank < 13; rank++) {
            if (started) {
                if (rankCounts[rank] == 3) {
                    toTake[idx] = Byte.parseByte(String.valueOf(rank));
                    idx++;
                    if (idx == length) {
                        for (int k = 0; k < length; k++) {
                            for (int l = 0; l < 13; l++) {
                                if (rankOf(hands[player][l]) == toTake[k]) {
                                    playerCards[player].addElement(String.valueOf(hands[player][l]));
                                    hands[player][l] = 99;
                                }
                            }
                        }
                        break;
                    }
                } else {
                    started = false;
                    idx = 0;
                    for (int i = 0; i < length; i++) {
                        toTake[i] = 99;
                    }
                }
            } else {
                // With length 1 the first triple found completes the run immediately.
                if (rankCounts[rank] == 3) {
                    started = true;
                    toTake[idx] = Byte.parseByte(String.valueOf(rank));
                    idx++;
                    if (idx == length) {
                        for (int k = 0; k < length; k++) {
                            for (int l = 0; l < 13; l++) {
                                if (rankOf(hands[player][l]) == toTake[k]) {
                                    playerCards[player].addElement(String.valueOf(hands[player][l]));
                                    hands[player][l] = 99;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves the first run of length consecutive triples at rank start or above, and returns
     * whether it did. A rank without three cards starts the run over.
     */
    private boolean takeTripleRunCheck(int start, int length) {
        boolean started = false;
        boolean played = false;
        byte[] toTake = new byte[length];
        int idx = 0;
        for (int i = 0; i < length; i++) {
            toTake[i] = 99;
        }
        for (int rank = start; rank < 13; rank++) {
            if (started) {
                if (rankCounts[rank] == 3) {
                    toTake[idx] = Byte.parseByte(String.valueOf(rank));
                    idx++;
                    if (idx == length) {
                        break;
                    }
                } else {
                    started = false;
                    idx = 0;
                    for (int i = 0; i < length; i++) {
                        toTake[i] = 99;
                    }
                }
            } else {
                if (rankCounts[rank] == 3) {
                    started = true;
                    toTake[idx] = Byte.parseByte(String.valueOf(rank));
                    idx++;
                    if (idx == length) {
                        break;
                    }
                }
            }
        }
        // Cards move only after the scan and only for a complete run, so a failed search leaves
        // the hand untouched for the four-of-a-kind fallback.
        if ((idx == length)) {
            played = true;
            for (int k = 0; k < length; k++) {
                for (int l = 0; l < 13; l++) {
                    if (rankOf(hands[currentPlayer][l]) == toTake[k]) {
                        playerCards[currentPlayer].addElement(String.valueOf(hands[currentPlayer][l]));
                        hands[currentPlayer][l] = 99;
                    }
                }
            }
        }
        return played;
    }

    /**
     * Moves both cards of the lowest rank above start that is held exactly twice, and reports
     * whether one existed. Ranks held three or four times are passed over, so the AI never splits
     * them to answer a pair.
     */
    private boolean playPairCheck(int start) {
        boolean played = false;
        for (int rank = start + 1; rank < 13; rank++) {
            if (rankCounts[rank] == 2) {
                for (int i = 0; i < 13; i++) {
                    if (rankOf(hands[currentPlayer][i]) == rank) {
                        playerCards[currentPlayer].addElement(String.valueOf(hands[currentPlayer][i]));
                        hands[currentPlayer][i] = 99;
                    }
                }
                played = true;
                break;
            }
        }
        return played;
    }

    /**
     * True for a run of exactly length consecutive pairs, closed by a non-pair rank or by the top
     * rank; length 1 matches the first pair seen. For example, pairs at ranks 4, 5 and 6 with
     * none at 7 satisfy 3 but not 2.
     */
    private boolean hasPairRun(int length) {
        int count = 0;
        boolean started = false;
        boolean run = false;
        for (int rank = 0; rank < 13; rank++) {
            if (started) {
                if (rankCounts[rank] == 2) {
                    count++;
                } else {
                    if (count == length) {
                        break;
                    } else {
                        count = 0;
                        started = false;
                    }
                }
            } else {
                if (rankCounts[rank] == 2) {
                    started = true;
                    count++;
                    if (count == length) {
                        break;
                    }
                }
            }
        }
        if ((count == length)) {
            run = true;
        }
        return run;
    }

    /**
     * Like hasPairRun for counts of exactly 3, except that a run is only measured when a rank
     * breaks it or the scan ends, so a single triple counts only when the next rank is not a
     * triple. Triples at ranks 2 and 3 with none at 4 satisfy length 2 but not 1.
     */
    private boolean hasTripleRun(int length) {
        int count = 0;
        boolean started = false;
        boolean run = false;
        for (int rank = 0; rank < 13; rank++) {
            if (started) {
                if (rankCounts[rank] == 3) {
                    count++;
                } else {
                    if (count == length) {
                        break;
                    }
                    count = 0;
                    started = false;
                }
            } else {
                if (rankCounts[rank] == 3) {
                    count++;
                    started = true;
                }
            }
        }
        if ((count == length)) {
            run = true;
        }
        return run;
    }

    /**
     * Searches upward from start for length consecutive ranks each held exactly once and moves one
     * card of each. A rank held twice or more breaks the run like a missing rank. With singles at
     * ranks 3 to 7 and length 5, it moves one card each of ranks 3 to 7. The length comes first in
     * the parameters.
     */
    private boolean takeSingleRunCheck(int length, int start) {
        boolean found = false;
        boolean started = false;
        int count = 0;
        byte[] toTake = new byte[13];
        for (int i = 0; i < 13; i++) {
            toTake[i] = 99;
        }
        for (int rank = start; rank < 13; rank++) {
            if (started) {
                if (rankCounts[rank] == 1) {
                    toTake[count] = Byte.parseByte(String.valueOf(rank));
                    count++;
                    if (count == length) {
                        found = true;
                        for (int k = 0; k < count; k++) {
                            for (int i = 0; i < 13; i++) {
                                if (hands[currentPlayer][i] != 99 && rankOf(hands[currentPlayer][i]) == toTake[k]) {
                                    playerCards[currentPlayer].addElement(String.valueOf(hands[currentPlayer][i]));
                                    hands[currentPlayer][i] = 99;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                } else {
                    started = false;
                    for (int k = 0; k < 13; k++) {
                        toTake[k] = 99;
                    }
                    count = 0;
                }
            } else {
                // Starting a run never completes it here, so the method only finds runs of two or
                // more, which straights always are.
                if (rankCounts[rank] == 1) {
                    started = true;
                    toTake[count] = Byte.parseByte(String.valueOf(rank));
                    count++;
                }
            }
        }
        return found;
    }

    /**
     * True once length consecutive ranks are each held exactly once. On the human's raised cards,
     * with length equal to their count, this means they form a straight.
     */
    private boolean hasSingleRun(int length) {
        boolean started = false;
        boolean found = false;
        int run = 0;
        for (int rank = 0; rank < 13; rank++) {
            if (started) {
                if (rankCounts[rank] == 1) {
                    run++;
                    if (run == length) {
                        found = true;
                        break;
                    }
                } else {
                    started = false;
                    run = 0;
                }
            } else {
                if (rankCounts[rank] == 1) {
                    started = true;
                    run++;
                }
            }
        }
        return found;
    }

    /**
     * True if any rank is counted four times, whether in the AI's whole hand or among the human's
     * raised cards.
     */
    private boolean hasBomb() {
        for (int rank = 0; rank < 13; rank++) {
            if (rankCounts[rank] == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves all four cards of the lowest four of a kind at or above minRank and reports success;
     * minRank 0 accepts any rank.
     */
    private boolean playBomb(int minRank) {
        boolean played = false;
        for (int rank = 0; rank < 13; rank++) {
            if (rankCounts[rank] == 4) {
                if (rank < minRank) {
                    continue;
                }
                for (int i = 0; i < 13; i++) {
                    if (rankOf(hands[currentPlayer][i]) == rank) {
                        playerCards[currentPlayer].addElement(String.valueOf(hands[currentPlayer][i]));
                        hands[currentPlayer][i] = 99;
                    }
                }
                played = true;
                break;
            }
        }
        return played;
    }

    /**
     * Moves the lowest triple above start, then the lowest pair anywhere. rankCounts is not
     * updated as cards move, but the triple's rank still counts 3 rather than 2, so the pair
     * search cannot take it again.
     */
    private boolean playFullHouse(int start) {
        boolean played = false;
        for (int rank = start + 1; rank < 13; rank++) {
            if (rankCounts[rank] == 3) {
                for (int i = 0; i < 13; i++) {
                    if (rankOf(hands[currentPlayer][i]) == rank) {
                        playerCards[currentPlayer].addElement(String.valueOf(hands[currentPlayer][i]));
                        hands[currentPlayer][i] = 99;
                    }
                }
                played = true;
                break;
            }
        }
        // The pair is added only after a triple was moved, so a failed search moves nothing.
        if (played) {
            for (int rank = 0; rank < 13; rank++) {
                if (rankCounts[rank] == 2) {
                    for (int k = 0; k < 13; k++) {
                        if (rankOf(hands[currentPlayer][k]) == rank) {
                            playerCards[currentPlayer].addElement(String.valueOf(hands[currentPlayer][k]));
                            hands[currentPlayer][k] = 99;
                        }
                    }
                    break;
                }
            }
        }
        return played;
    }

    /**
     * Finds the first two triples at or above start, consecutive or not, moves the higher one's
     * cards and then the lower one's, and then adds the two lowest pairs. The caller has checked
     * with hasTripleWithPairs(2) that at least two pairs exist.
     */
    private boolean playTwoTriples(int start) {
        int run = 0;
        boolean started = false;
        int last = 0;
        boolean played = false;
        for (int rank = start; rank < 13; rank++) {
            if (started) {
                if (rankCounts[rank] == 3) {
                    run++;
                    for (int i = 0; i < 13; i++) {
                        if (rankOf(hands[currentPlayer][i]) == rank) {
                            playerCards[currentPlayer].addElement(String.valueOf(hands[currentPlayer][i]));
                            hands[currentPlayer][i] = 99;
                        }
                    }
                    for (int i = 0; i < 13; i++) {
                        if (rankOf(hands[currentPlayer][i]) == last) {
                            playerCards[currentPlayer].addElement(String.valueOf(hands[currentPlayer][i]));
                            hands[currentPlayer][i] = 99;
                        }
                    }
                    break;
                }
            } else {
                if (rankCounts[rank] == 3) {
                    started = true;
                    run++;
                    last = rank;
                }
            }
        }
        // With fewer than two triples found nothing has been moved, so the hand is left whole for
        // the four-of-a-kind fallback.
        if (run == 2) {
            played = true;
            int pair = 0;
            for (int rank = 0; rank < 13; rank++) {
                if (rankCounts[rank] == 2) {
                    for (int i = 0; i < 13; i++) {
                        if (rankOf(hands[currentPlayer][i]) == rank) {
                            playerCards[currentPlayer].addElement(String.valueOf(hands[currentPlayer][i]));
                            hands[currentPlayer][i] = 99;
                        }
                    }
                    pair++;
                    if (pair == 2) {
                        break;
                    }
                }
            }
        }
        return played;
    }

    /**
     * True when some run of exactly minTriples consecutive triples is found, measured as in
     * hasTripleRun, and at least minTriples ranks are held exactly twice anywhere. With 1 this is
     * a triple with a pair; with 2, two triples with two pairs.
     */
    private boolean hasTripleWithPairs(int minTriples) {
        int count = 0;
        int pairs = 0;
        boolean started = false;
        boolean run = false;
        for (int rank = 0; rank < 13; rank++) {
            if (started) {
                if (rankCounts[rank] == 3) {
                    count++;
                } else {
                    if (count == minTriples) {
                        break;
                    }
                    count = 0;
                    started = false;
                }
            } else {
                if (rankCounts[rank] == 3) {
                    count++;
                    started = true;
                }
            }
        }
        if (count == minTriples) {
            for (int rank = 0; rank < 13; rank++) {
                if (rankCounts[rank] == 2) {
                    pairs++;
                }
            }
            if (pairs >= minTriples) {
                run = true;
            }
        }
        return run;
    }

    /**
     * Classifies the human's raised cards first by how many there are, then by the shape of
     * rankCounts, trying the larger structure first where two fit the same count. When nothing
     * fits, handType keeps its value, which nextPlayer and each rejected play set to 16.
     */
    private void chooseHandType() {
        switch (playerCards[0].size()) {
            case 1:
                handType = 12;
                break;
            case 2:
                if (hasPairRun(1)) {
                    handType = 11;
                }
                break;
            case 3:
                if (hasTripleRun(1)) {
                    handType = 9;
                }
                break;
            case 4:
                // Four cards: four of a kind is checked before two consecutive pairs.
                if (hasBomb()) {
                    handType = 14;
                } else {
                    if (hasPairRun(2)) {
                        handType = 10;
                    }
                }
                break;
            case 5:
                // Five cards make type 5 with one triple and one pair; otherwise five consecutive
                // single ranks make a straight.
                if (hasTripleWithPairs(1)) {
                    handType = 5;
                } else {
                    if (hasSingleRun(5)) {
                        handType = 8;
                    }
                }
                break;
            case 6:
                // Six cards: three consecutive pairs, then two consecutive triples, then a
                // six-card straight.
                if (hasPairRun(3)) {
                    handType = 15;
                } else {
                    if (hasTripleRun(2)) {
                        handType = 6;
                    } else {
                        if (hasSingleRun(6)) {
                            handType = 8;
                        }
                    }
                }
                break;
            case 7:
                if (hasSingleRun(7)) {
                    handType = 8;
                }
                break;
            case 8:
                if (hasPairRun(4)) {
                    handType = 17;
                } else {
                    if (hasSingleRun(8)) {
                        handType = 8;
                    }
                }
                break;
            case 9:
                if (hasTripleRun(3)) {
                    handType = 7;
                } else {
                    if (hasSingleRun(9)) {
                        handType = 8;
                    }
                }
                break;
            // Ten cards: five consecutive pairs, then two triples with two pairs, then a ten-card
            // straight.
            case 10:
                if (hasPairRun(5)) {
                    handType = 19;
                } else {
                    if (hasTripleWithPairs(2)) {
                        handType = 18;
                    } else {
                        if (hasSingleRun(10)) {
                            handType = 8;
                        }
                    }
                }
                break;
            case 11:
                if (hasSingleRun(11)) {
                    handType = 8;
                }
                break;
            case 12:
                if (hasPairRun(6)) {
                    handType = 20;
                } else {
                    if (hasTripleRun(4)) {
                        handType = 13;
                    } else {
                        if (hasSingleRun(12)) {
                            handType = 8;
                        }
                    }
                }
                break;
            case 13:
                if (hasSingleRun(13)) {
                    handType = 8;
                }
                break;
        }
    }

    /**
     * Clears to black, then draws the view for the current state; states with no case here, such
     * as 9, 200 and 900, leave the screen black.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        switch (state) {
            case 0:
                graphics.drawImage(tableBg, 0, 0, 0);
                // Each face value feeds both the name strip and the portrait, the portrait cell
                // being chosen from value % 4 and value / 4.
                drawClipped(nameFont, 0, 0, 48, 40, 13, opponentFaces[0], graphics);
                drawClipped(head2Image, opponentFaces[0] % 4, 0, 65, 28, 34, opponentFaces[0] / 4, graphics);
                drawClipped(nameFont, 0, screenWidth - 40, 48, 40, 13, opponentFaces[1], graphics);
                drawClipped(head2Image, opponentFaces[1] % 4, screenWidth - 28, 65, 28, 34, opponentFaces[1] / 4, graphics);
                drawClipped(nameFont, 0, (screenWidth - 28) / 2 + 28, 15, 40, 13, opponentFaces[2], graphics);
                drawClipped(head2Image, opponentFaces[2] % 4, (screenWidth - 28) / 2, 0, 28, 34, opponentFaces[2] / 4, graphics);
                drawClipped(headImage, level, (screenWidth - 28) / 2, screenHeight - 49, 34, 39, 0, graphics);
                // Each dealt round adds one back for each opponent and one face-up card of seat 0,
                // drawn in dealt order because hands[0] is only sorted after the thirteenth card.
                for (int i = 0; i < dealCount; i++) {
                    drawClipped(cardBack1, 1, 40 + i * 6, 40, 15, 20, 0, graphics);
                    drawClipped(cardBack2, 0, 0, 101 + i * 6, 20, 15, 0, graphics);
                    drawClipped(cardBack2, 0, screenWidth - 20, 101 + i * 6, 20, 15, 1, graphics);
                    drawClipped(cardFaces, rankOf(hands[0][i]), 40 + i * 7, screenHeight - 72, 14, 18, suitOf(hands[0][i]), graphics);
                }
                drawNumber(graphics,money,(screenWidth-28)/2+35+25, screenHeight-36+2,6,8,numberImage);
                graphics.drawImage(scoreFrame,(screenWidth-28)/2+35,screenHeight-36,0);
                break;
            case 1:
                paintTable(graphics);
                break;
            case 2:
                paintTable(graphics);
                if (humanWon) {
                    drawClipped(overImage, 0, (screenWidth - overImage.getWidth()) / 2, (screenHeight - overImage.getHeight()) / 2, 55, 28, 0, graphics);
                } else {
                    drawClipped(overImage, 0, (screenWidth - overImage.getWidth()) / 2, (screenHeight - overImage.getHeight()) / 2, 55, 28, 1, graphics);
                }
                break;
            case 3:
                paintTable(graphics);
                graphics.drawImage(gameMenuImage, (screenWidth - gameMenuImage.getWidth()) / 2, (screenHeight - gameMenuImage.getHeight()) / 2, 0);
                drawClipped(menuChooser, animFrame, (screenWidth - gameMenuImage.getWidth()) / 2 - 20, (screenHeight - gameMenuImage.getHeight()) / 2 - 8 + menuIndex * 15, 25, 25, 0, graphics);
                break;
            case 5:
                graphics.setColor(16777215);
                drawClipped(levelBg, level%2, (screenWidth - 129) / 2, (screenHeight - 63) / 2 - 50, 129, 63, 0, graphics);
                // drawWrappedText's result goes into textState, which update waits on before
                // dealing; textLength grows each frame until the result is 1 or 2.
                textState = drawWrappedText(graphics, levelTexts[level], 6, 5, (screenHeight - 89) / 2 - 50 - 10 + 100 - 10, 20);
                if (textState != 1 && textState != 2) {
                    textLength++;
                }
                break;
            case 6:
                paintTable(graphics);
                if (itemIndex == 0) {
                    drawClipped(itemImage, 0, screenWidth - 46, screenHeight - 39 - 3, 46, 12, 0, graphics);
                    drawClipped(itemImage, 0, screenWidth - 38, screenHeight - 26, 38, 12, 1, graphics);
                    drawClipped(menuChooser, animFrame, screenWidth - 38 - 28, screenHeight - 39 - 17 + 3, 25, 25, 0, graphics);
                } else {
                    drawClipped(itemImage, 0, screenWidth - 38, screenHeight - 39 - 3, 38, 12, 0, graphics);
                    drawClipped(itemImage, 0, screenWidth - 46, screenHeight - 26, 46, 12, 1, graphics);
                    drawClipped(menuChooser, animFrame, screenWidth - 38 - 28, screenHeight - 26 - 10, 25, 25, 0, graphics);
                }
                break;
            case 8:
                graphics.drawImage(midiImage, 0, 0, 0);
                if (isSoundOn()) {
                    drawClipped(menuChooser, animFrame, 40 - 1, 70 + 1, 25, 25, 0, graphics);
                } else {
                    drawClipped(menuChooser, animFrame, 40 - 1, 93 + 1, 25, 25, 0, graphics);
                }
                break;
            // Return-to-menu prompt; keyPressed reads -6 as yes and -7 as no.
            case 901:
                graphics.setColor(16777215);
                graphics.drawString("确定要返回菜单吗？", (BaseScreen.screenWidth - BaseScreen.measureText("确定要返回菜单吗？")) / 2, BaseScreen.screenHeight / 2, 0);
                graphics.drawImage(yesImage, 0, BaseScreen.screenHeight - yesImage.getHeight(), 0);
                graphics.drawImage(noImage, BaseScreen.screenWidth - noImage.getWidth(), BaseScreen.screenHeight - noImage.getHeight(), 0);
                break;
            case 50:
                exitScreen.paint(graphics);
                break;
            // The first bubble uses talkTarget's frame with talkFirst's line; the second always
            // uses frame 0 with talkSecond's line.
            case 10:
                paintTable(graphics);
                if (talkShown) {
                    drawClipped(talkBorder, 0, 30, 90, 177, 29, talkTarget, graphics);
                    drawClipped(talkImage, 0, 32, 102, 175, 14, talkFirst, graphics);
                } else {
                    drawClipped(talkBorder, 0, 30, 90, 177, 29, 0, graphics);
                    drawClipped(talkImage, 0, 32, 102, 175, 14, talkSecond, graphics);
                }
                break;
            case 1010:
                graphics.drawImage(helpImage, 0, 0, 0);
                break;
        }
    }

    /**
     * Draws the table, the opponents, card backs from remaining (seat 2 at the top, 3 at the left,
     * 1 at the right), the human hand with raised cards 10 pixels higher, each seat's latest play
     * or pass mark, the cursor, any tips and the money.
     */
    private void paintTable(Graphics graphics) {
        graphics.setColor(65280);
        graphics.drawImage(tableBg, 0, 0, 0);
        drawClipped(nameFont, 0, 0, 48, 40, 13, opponentFaces[0], graphics);
        drawClipped(head2Image, opponentFaces[0] % 4, 0, 65, 28, 34, opponentFaces[0] / 4, graphics);
        drawClipped(nameFont, 0, screenWidth - 40, 48, 40, 13, opponentFaces[1], graphics);
        drawClipped(head2Image, opponentFaces[1] % 4, screenWidth - 28, 65, 28, 34, opponentFaces[1] / 4, graphics);
        drawClipped(nameFont, 0, (screenWidth - 28) / 2 + 28, 15, 40, 13, opponentFaces[2], graphics);
        drawClipped(head2Image, opponentFaces[2] % 4, (screenWidth - 28) / 2, 0, 28, 34, opponentFaces[2] / 4, graphics);
        drawClipped(headImage, level, (screenWidth - 28) / 2, screenHeight - 49, 34, 39, 0, graphics);
        for (int i = 0; i < remaining[2]; i++) {
            drawClipped(cardBack1, 1, 40 + i * 6, 40, 15, 20, 0, graphics);
        }
        for (int i = 0; i < remaining[3]; i++) {
            drawClipped(cardBack2, 0, 0, 101 + i * 6, 20, 15, 0, graphics);
        }
        for (int i = 0; i < remaining[1]; i++) {
            drawClipped(cardBack2, 0, screenWidth - 20, 101 + i * 6, 20, 15, 1, graphics);
        }
        // Cards are 8 pixels apart, from i << 3, starting at x 40; a raised card is drawn at
        // screenHeight - 82 instead of - 72.
        for (int i = 0; i < handCards.size(); i++) {
            if (selected[i]) {
                drawClipped(cardFaces, rankOf(Byte.parseByte(String.valueOf(handCards.elementAt(i)))), 40 + (i << 3), screenHeight - 82, 14, 18, suitOf(Byte.parseByte(String.valueOf(handCards.elementAt(i)))), graphics);
            } else {
                drawClipped(cardFaces, rankOf(Byte.parseByte(String.valueOf(handCards.elementAt(i)))), 40 + (i << 3), screenHeight - 72, 14, 18, suitOf(Byte.parseByte(String.valueOf(handCards.elementAt(i)))), graphics);
            }
        }
        // A seat's play is drawn only once it has acted; nextPlayer clears played for the seat
        // whose turn begins, so its previous play disappears as it starts again.
        for (int player = 0; player < 4; player++) {
            if (played[player]) {
                if (playerCards[player].size() == 0) {
                    graphics.setColor(16711680);
                    switch (player) {
                        case 0:
                            graphics.drawImage(passImage, (screenWidth - passImage.getWidth()) / 2, 121, 0);
                            break;
                        case 1:
                            graphics.drawImage(passImage, screenWidth - 38, 104, 0);
                            break;
                        case 2:
                            graphics.drawImage(passImage, (screenWidth - passImage.getWidth()) / 2, 60, 0);
                            break;
                        case 3:
                            graphics.drawImage(passImage, 25, 104, 0);
                            break;
                    }
                }
                for (int i = 0; i < playerCards[player].size(); i++) {
                    switch (player) {
                        case 0:
                            drawClipped(cardFaces, rankOf(Byte.parseByte(String.valueOf(playerCards[player].elementAt(i)))), (screenWidth - (17 + playerCards[player].size() * 6)) / 2 + (i << 3), 111, 14, 18, suitOf(Byte.parseByte(String.valueOf(playerCards[player].elementAt(i)))), graphics);
                            break;
                        case 1:
                            drawClipped(cardFaces, rankOf(Byte.parseByte(String.valueOf(playerCards[player].elementAt(i)))), screenWidth - 40 - playerCards[player].size() * 10 + (i << 3), 104, 14, 18, suitOf(Byte.parseByte(String.valueOf(playerCards[player].elementAt(i)))), graphics);
                            break;
                        case 2:
                            drawClipped(cardFaces, rankOf(Byte.parseByte(String.valueOf(playerCards[player].elementAt(i)))), (screenWidth - (17 + playerCards[player].size() * 10)) / 2 + (i << 3), 64, 14, 18, suitOf(Byte.parseByte(String.valueOf(playerCards[player].elementAt(i)))), graphics);
                            break;
                        case 3:
                            drawClipped(cardFaces, rankOf(Byte.parseByte(String.valueOf(playerCards[player].elementAt(i)))), 33 + (i << 3), 104, 14, 18, suitOf(Byte.parseByte(String.valueOf(playerCards[player].elementAt(i)))), graphics);
                            break;
                    }
                }
            }
        }
        // The arrow follows the card under it, drawn higher when that card is raised.
        if (selected[cursor]) {
            graphics.drawImage(cursorImage, 40 + (cursor << 3), screenHeight - 90, 0);
        } else {
            graphics.drawImage(cursorImage, 40 + (cursor << 3), screenHeight - 81, 0);
        }
        if (showError) {
            graphics.drawImage(errorImage, (screenWidth - errorImage.getWidth()) / 2, 111,0);
        }
        if (noMoneyTip) {
            drawClipped(itemTipImage, 0, (screenWidth - 126) / 2 + 26, 120, 126, 13, 0, graphics);
        }
        if (fullTip) {
            drawClipped(itemTipImage, 0, (screenWidth - 126) / 2, 120, 126, 13, 1, graphics);
        }
        drawNumber(graphics, money, (screenWidth - 28) / 2 + 35 + 25, screenHeight - 36 + 2, 6, 8, numberImage);
        graphics.drawImage(scoreFrame, (screenWidth - 28) / 2 + 35, screenHeight - 36, 0);
    }

    // Returns true when the selected cards do not beat the cards on the table.
    private boolean cannotBeatLead() {
        boolean cannot = false;
        switch (handType) {
            // A triple with a pair is judged by its triple, which sortFullHouse moves to the
            // front; an equal rank is not enough.
            case 5:
                sortFullHouse(0);
                if (rankOf(Integer.parseInt(String.valueOf(playerCards[0].firstElement()))) <=
                        rankOf(Integer.parseInt(String.valueOf(leadCards.firstElement())))) {
                    cannot = true;
                }
                break;
            // Runs, singles and four of a kind are judged by their lowest rank after sortByRank,
            // matching how leads are stored. For pairs 4, 4, 5, 5 against a lead of 3, 3, 4, 4 the
            // ranks compare 4 against 3, so the play stands.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 19:
            case 20:
                sortByRank(0);
                if (rankOf(Integer.parseInt(String.valueOf(playerCards[0].firstElement()))) <=
                        rankOf(Integer.parseInt(String.valueOf(leadCards.firstElement())))) {
                    cannot = true;
                }
                break;
            // Two triples with two pairs fail only on a strictly lower first triple; an equal one
            // cannot occur, since three of that rank are already on the table.
            case 18:
                sortTwoTriplesPairs(0);
                if (rankOf(Integer.parseInt(String.valueOf(playerCards[0].firstElement()))) <
                        rankOf(Integer.parseInt(String.valueOf(leadCards.firstElement())))) {
                    cannot = true;
                }
                break;
        }
        return cannot;
    }

    /**
     * Removes and returns the human's lowest-rank card. It starts from 99, whose rank 99 is above
     * every real rank, and on equal ranks the first card in hand order is kept.
     */
    private byte removeLowestCard() {
        byte lowest = 99;
        int idx = 0;
        for (int i = 0; i < handCards.size(); i++) {
            byte card = Byte.parseByte(handCards.elementAt(i).toString());
            if (rankOf(card) < rankOf(lowest)) {
                lowest = card;
                idx = i;
            }
        }
        handCards.removeElementAt(idx);
        return lowest;
    }

    /**
     * Returns the opponent with the fewest cards left, the lowest seat number on ties, or 0 when
     * every opponent still has 13; the item code reads 0 as no target.
     */
    private int fewestCardsPlayer() {
        int min = 13;
        int player = 0;
        for (int candidate = 1; candidate < remaining.length; candidate++) {
            if (remaining[candidate] < min) {
                min = remaining[candidate];
                player = candidate;
            }
        }
        return player;
    }


    /**
     * Maps the raw key, then lets each state branch react. Most branches are plain ifs in
     * sequence, so a branch that changes state lets a later one handle the same key; only the item
     * menu returns early.
     */
    public final void keyPressed(int keyCode) {
        int key = mapKey(keyCode);


        // Closing help returns to the game menu and drops the help image.
        if (state == 1010) {
            if (key == -7) {
                state = 3;
                helpImage = null;
            }
        }


        // The exit dialog handles its own keys; update reads its result on the next frame.
        if (state == 50) {
            exitScreen.handleKey(key);
        }

        // Yes leaves through quitRequested on the next update; no returns to the game menu.
        if (state == 901) {
            if (key == -6) {
                quitRequested = true;
            } else if (key == -7) {
                state = 3;
            }
        }

        // In the sound screen -1 and -2 both flip soundEnabled, and -7 returns to the game menu
        // and drops the image.
        if (state == 8) {
            switch (key) {
                case -7:
                    state = 3;
                    midiImage = null;
                    break;
                case -1:
                case -2:
                    if (isSoundOn()) {
                        soundEnabled = false;
                    } else {
                        soundEnabled = true;
                    }
                    break;
            }
        }
        // Item menu: -1 and -2 choose between the two items, -5 uses the chosen one and -7 closes
        // the menu; both -5 and -7 go back to play in state 1.
        if (state == 6) {
            switch (key) {
                case -5:
                    // Each item costs 500; with less money only the tip appears, and the menu
                    // still closes.
                    if (money < 500) {
                        noMoneyTip = true;
                    } else {
                        // With every opponent at 13 there is no seat to swap with; item 1's
                        // branch below refuses that with fullTip.
                        if (itemIndex == 0 && fewestCardsPlayer() != 0) {
                            money -= 500;
                            byte toGive = removeLowestCard();
                            int player = fewestCardsPlayer();
                            
                            
                            int slot=-1;
                            byte highest = -1;
                            int highestRank =-1;
                            // Empty slots are skipped, and only a strictly higher rank replaces
                            // the choice, so the first card of the target's top rank is taken in
                            // exchange.
                            for(int i=0;i<hands[player].length;i++){
                                if(hands[player][i] != 99 && rankOf(hands[player][i]) > highestRank){
                                    highestRank = rankOf(hands[player][i]);
                                    highest = hands[player][i];
                                    slot =i;
                                }
                            }
                            // The lowest card goes where the highest was and the highest joins the
                            // human hand, so both hands keep their sizes and remaining is
                            // unchanged.
                            hands[player][slot] = toGive;
                            handCards.addElement(String.valueOf(highest));
                            
                            // Sorts the hand high rank first again, the order set after dealing,
                            // so the card received lands in its place.
                            byte[] sortHand = new byte[handCards.size()];
                            for(int i =0;i<sortHand.length;i++){
                                sortHand[i] = Byte.parseByte(handCards.elementAt(i).toString());
                            }
                            for(int i=0;i<sortHand.length;i++){
                                for(int j=i;j<sortHand.length;j++){
                                    if(rankOf(sortHand[i]) < rankOf(sortHand[j])){
                                        byte tmp = sortHand[i];
                                        sortHand[i] = sortHand[j];
                                        sortHand[j] = tmp;
                                    }
                                }
                            }
                            handCards = new Vector();
                            for(int i=0;i<sortHand.length;i++){
                                handCards.addElement(String.valueOf(sortHand[i]));
                            }
                            // Card positions have shifted under the raised flags and the cursor,
                            // so every card is lowered.
                            lowerAllCards();
                        } else {
                            // Item 1 gives away the lowest card and takes nothing back: seat 0's
                            // count drops by one, the target's rises by one, and the card fills
                            // the target's first empty slot. fullTip refuses it when only one card
                            // is left or every opponent still holds 13.
                            if (handCards.size() == 1) {
                                fullTip = true;
                            } else {
                                if (remaining[1] == 13 && remaining[2] == 13 && remaining[3] == 13) {
                                    fullTip = true;
                                } else {
                                    money -= 500;
                                    int player = fewestCardsPlayer();
                                    byte toGive = removeLowestCard();
                                    remaining[0]--;
                                    for (int k = 0; k < hands[player].length; k++) {
                                        if (hands[player][k] == 99) {
                                            hands[player][k] = toGive;
                                            remaining[player]++;
                                            break;
                                        }
                                    }
                                    lowerAllCards();
                                }
                            }
                        }
                    }
                    state = 1;
                    break;
                case -7:
                    state = 1;
                    break;
                case -1:
                    itemIndex--;
                    if (itemIndex < 0) {
                        itemIndex = 1;
                    }
                    break;
                case -2:
                    itemIndex++;
                    if (itemIndex > 1) {
                        itemIndex = 0;
                    }
                    break;
            }
            return;
        }
        // Menu items 0 to 4 resume play, open the sound screen, open help, ask about returning to
        // the menu, and open the exit dialog; each loads its images on entry.
        if (state == 3) {
            switch (key) {
                case -1:
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 4;
                    }
                    break;
                case -2:
                    menuIndex++;
                    if (menuIndex > 4) {
                        menuIndex = 0;
                    }
                    break;
                // Resuming sets canPlay false because this same -5 key reaches the play branch
                // below in this call.
                case -5:
                    if (menuIndex == 0) {
                        playMusic("1", -1);
                        canPlay=false;
                        state = 1;
                        cheatCount = 0;
                    } else if (menuIndex == 1) {
                        midiImage = loadImage("midi");
                        state = 8;
                    } else if (menuIndex == 2) {
                        helpImage = loadImage("help1");
                        state = 1010;
                    } else if (menuIndex == 3) {
                        state = 901;
                        yesImage = loadImage("yes");
                        noImage = loadImage("no");
                    } else {
                        exitScreen = new ConfirmExitScreen();
                        state = 50;
                    }
                    break;
                // Ten presses of key 42 in this menu end the round as a human win with money set
                // to 5000.
                case 42:
                    cheatCount++;
                    if (cheatCount == 10) {
                        state = 2;
                        humanWon = true;
                        money = 5000;
                        cheatCount = 0;
                    }
                    break;
            }
        }
        // The human's turn: -6 stops the music and opens the game menu, -7 opens the item menu, -3
        // and -4 move the cursor with wraparound, -1 raises and -2 lowers the card under it, and
        // -5 plays or passes.
        if (currentPlayer == 0 && state == 1) {
            switch (key) {
                case -6:
                    stopMusic();
                    state = 3;
                    break;
                case -7:
                    state = 6;
                    break;
                case -4:
                    cursor++;
                    if (cursor > handCards.size() - 1) {
                        cursor = 0;
                    }
                    break;
                case -3:
                    cursor--;
                    if (cursor < 0) {
                        cursor = handCards.size() - 1;
                    }
                    break;
                case -2:
                    // Lowering takes the card out of playerCards[0] and rankCounts, so both always
                    // describe exactly the raised set that chooseHandType classifies.
                    if (selected[cursor]) {
                        selected[cursor] = false;
                        playerCards[0].removeElement(handCards.elementAt(cursor));
                        rankCounts[rankOf(Integer.parseInt(String.valueOf(handCards.elementAt(cursor))))]--;
                    }
                    break;
                // Raising adds the same String object from handCards, which removeElement later
                // matches when the card is lowered again.
                case -1:
                    if (!selected[cursor]) {
                        playerCards[0].addElement(handCards.elementAt(cursor));
                        selected[cursor] = true;
                        rankCounts[rankOf(Integer.parseInt(String.valueOf(handCards.elementAt(cursor))))]++;
                    }
                    break;
                // With a lead down, the raised cards must be four of a kind or match leadType and
                // beat it, and four of a kind against four of a kind must be higher. Pressing with
                // nothing raised passes, but only while a lead exists, so a free lead cannot be
                // skipped.
                case -5:
                    if (canPlay) {
                        chooseHandType();
                        if (playerCards[0].size() > 0) {
                            if (leadCards.size() > 0) {
                                // Four of a kind beats any other lead type without a rank check.
                                if (handType == 14) {
                                    if (leadType == 14) {
                                        if (cannotBeatLead()) {
                                            handType = 16;
                                            showError = true;
                                        } else {
                                            leadType = handType;
                                            removeSelected();
                                            played[0] = true;
                                            nextPlayer();
                                        }
                                    } else {
                                        leadType = handType;
                                        removeSelected();
                                        played[0] = true;
                                        nextPlayer();
                                    }
                                } else if (handType != leadType || cannotBeatLead() || handType == 16) {
                                    handType = 16;
                                    showError = true;
                                } else {
                                    leadType = handType;
                                    removeSelected();
                                    played[0] = true;
                                    nextPlayer();
                                }
                            } else {
                                // A free lead can be any valid type; only an unclassified
                                // selection is refused.
                                if (handType == 16) {
                                    showError = true;
                                } else {
                                    // A lead is stored sorted so that later comparisons can read
                                    // its deciding rank from the front. Full houses and two-triple
                                    // hands are then reordered triples first, which is what
                                    // cannotBeatLead and the AI replies index into.
                                    sortByRank(0);
                                    if (handType == 5) {
                                        sortFullHouse(0);
                                    } else if (handType == 18) {
                                        sortTwoTriplesPairs(0);
                                    }
                                    leadType = handType;
                                    removeSelected();
                                    played[0] = true;
                                    nextPlayer();
                                }
                            }
                        } else {
                            // Passing leaves playerCards[0] empty, which nextPlayer counts as a
                            // pass.
                            if (leadCards.size() > 0) {
                                played[0] = true;
                                nextPlayer();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Drops every raised card from handCards by String value and lowers every card. playerCards[0]
     * is kept, since nextPlayer reads its size and makes it the new lead.
     */
    private void removeSelected() {
        for (int i = 0; i < playerCards[0].size(); i++) {
            handCards.removeElement(String.valueOf(playerCards[0].elementAt(i)));
        }
        for (int i = 0; i < 13; i++) {
            selected[i] = false;
        }
    }

    /**
     * Lowers every card and puts the cursor on the first card, for when an item has changed the
     * hand under the raised cards and the cursor.
     */
    private void lowerAllCards() {
        cursor = 0;
        playerCards[0] = new Vector();
        for (int i = 0; i < 13; i++) {
            selected[i] = false;
            // rankCounts must go to zero with the flags, or chooseHandType would count cards that
            // are no longer raised.
            rankCounts[i] = 0;
        }
    }

    /**
     * Drops this screen's references to its images and the exit dialog's yes and no images so they
     * can be reclaimed; it is called on the quit, exit, more-games and level-complete paths before
     * the screen gives way.
     */
    private void releaseImages() {
        helpImage = null;
        midiImage = null;
        cardFaces = null;
        cardBack1 = null;
        cardBack2 = null;
        tableBg = null;
        headImage = null;
        cursorImage = null;
        passImage = null;
        errorImage = null;
        head2Image = null;
        overImage = null;
        nameFont = null;
        gameMenuImage = null;
        levelBg = null;
        numberImage = null;
        scoreFrame = null;
        yesImage = null;
        noImage = null;
        tableBg = null;
        menuChooser = null;
        talkBorder = null;
        itemImage = null;
        itemTipImage = null;
        talkImage = null;
        talkBorder = null;
    }
}
