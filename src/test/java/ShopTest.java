/*
 * Drives the in-game shop with cheats on. A locked item is refused with a reason text, unlocked
 * items show their price, digit keys pressed with the shop closed act on the game at once, and
 * purchases change credits and game state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest extends GameDriver {

    /**
     * Key code of the digit '1', so ONE + k presses the digit k + 1.
     */
    static final int ONE = 49;

    static Object shopText() throws Exception {
        return ((Widget) get(GameScreen.class, null, "statusLabel")).content;
    }

    static void openShop() throws Exception {
        press(STAR);
        // Opening the shop puts the sidebar widget into the game screen's overlay.
        assertSame(get(GameScreen.class, null, "sidebar"), ViewHook.gameScreen.overlay.content);
    }

    @Test
    public void itemsSayWhyTheyCannotBeBoughtAndActWhenBought() throws Exception {
        start("CHEATS_ENABLED: true", "BYPASS_INTRO: true");
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(5, GameScreen.stage);
        choose(24);
        startFromBoard();
        closeDialog(111);

        openShop();
        assertEquals(StringTable.getString(66), shopText());
        press(ONE);
        // The shop stays open and the 200 credits are untouched after the locked item's key.
        assertNotNull("a locked item is not bought", ViewHook.gameScreen.overlay);
        assertEquals(200, GameScreen.credits);
        press(RIGHT, RIGHT, RIGHT, STAR);
        assertNull(ViewHook.gameScreen.overlay);

        press(POUND, ONE + 2); // a grown fish unlocks items 2-5
        openShop();
        press(RIGHT, RIGHT, RIGHT);
        assertEquals(StringTable.getString(65), shopText());
        assertEquals("$250", ((Widget) get(GameScreen.class, null, "priceLabel")).content);
        int credits = GameScreen.credits; // the game stands still while the shop is open
        press(FIRE);
        assertEquals(credits, GameScreen.credits);
        press(STAR);

        press(POUND, 48, POUND, 48, POUND, ONE + 1);
        int fish = GameScreen.fishes.size();
        // With the shop closed, each digit key acts at once, and the checks below read what each
        // one changed.
        press(ONE, ONE + 1, ONE + 1, ONE + 1, ONE + 2, ONE + 3, ONE + 4);
        assertEquals(fish + 1, GameScreen.fishes.size());
        assertEquals(2, GameScreen.foodQuality);
        assertEquals(1, GameScreen.foodAmount);
        assertEquals(true, get(GameScreen.class, null, "potionArmed"));
        assertEquals(1, GameScreen.snails.size());

        openShop();
        press(RIGHT);
        assertEquals(StringTable.getString(67), shopText());
        press(RIGHT, RIGHT, RIGHT, RIGHT);
        credits = GameScreen.credits;
        press(FIRE);
        // A purchase made with FIRE inside the shop also closes it.
        assertNull(ViewHook.gameScreen.overlay);
        assertEquals(1, GameScreen.attackPower);
        assertEquals(credits - 1000, GameScreen.credits);
        openShop();
        credits = GameScreen.credits;
        // Digit 7 pressed inside the shop costs 3000 credits and adds a goal piece.
        press(ONE + 6);
        assertEquals(1, get(GameScreen.class, null, "goalPieces"));
        assertEquals(credits - 3000, GameScreen.credits);
    }
}
