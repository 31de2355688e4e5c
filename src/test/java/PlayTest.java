/*
 * Plays the first level without cheats and watches the loading bar reach 8 of 8. It checks the
 * starting fish, credits and time text, then drops food at cursor cell 2,2. It brings both fish to
 * the edge of growing and feeds until one grows. Finally it steers the cursor to the first coin
 * and checks that collecting it pays 15.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends GameDriver {

    @Test
    public void feedingGrowsAFishWhoseCoinsPay() throws Exception {
        start("BYPASS_INTRO: true");
        press(FIRE);
        // the loading bar runs while the level loads
        int seen = 0;
        while (GameCanvas.currentScreen != ViewHook.gameScreen) {
            if (GameCanvas.hudCount == 8) {
                seen = Math.max(seen, GameCanvas.hudProgress);
            }
            Thread.sleep(1);
        }
        assertEquals(8, seen);
        closeDialog(111);
        assertEquals(2, GameScreen.fishes.size());
        assertEquals(200, GameScreen.credits);
        assertEquals(StringTable.formatString(142, new String[] {"1", "1"}), GameScreen.timeText);

        // The cursor starts at column 1, row 1, so one RIGHT and one DOWN reach 2,2.
        press(RIGHT, DOWN);
        assertEquals(2, get(GameScreen.class, null, "cursorCol"));
        assertEquals(2, get(GameScreen.class, null, "cursorRow"));
        press(FIRE);
        // A pellet costs 5, so 200 drops to 195.
        assertEquals(195, GameScreen.credits);
        assertEquals(1, GameScreen.pellets.size());

        // hungry fish that have eaten nearly enough to grow
        for (int i = 0; i < 2; i++) {
            Cannon fish = (Cannon) GameScreen.fishes.elementAt(i);
            fish.energy = 100 << 9;
            fish.hits = fish.maxHits - 1;
        }
        // Field 0 of slotData row 0 goes from 0 to 1 once a fish has grown.
        Object[] fishItem = ((Object[][]) get(GameScreen.class, null, "slotData"))[0];
        assertEquals(0, fishItem[0]);
        final Cannon[] grown = new Cannon[1];
        // At most five pellets are dropped, each only after the last one was eaten or gone; grown
        // is an array so the condition can store the fish that reached level 1.
        for (int meal = 0; grown[0] == null && meal < 5; meal++) {
            if (meal > 0) {
                press(FIRE);
            }
            waitFor("the food eaten or gone", new Condition() {
                public boolean holds() {
                    for (int i = 0; i < 2; i++) {
                        Cannon fish = (Cannon) GameScreen.fishes.elementAt(i);
                        if (fish.level == 1) {
                            grown[0] = fish;
                        }
                    }
                    return grown[0] != null || GameScreen.pellets.size() == 0;
                }
            });
        }
        Cannon fish = grown[0];
        assertNotNull("a fish ate and grew", fish);
        closeDialog(136);
        assertTrue(fish.energy > 100 << 9);
        assertEquals(0, GameScreen.pellets.size());
        assertEquals(1, fishItem[0]);

        waitFor("a coin", new Condition() {
            public boolean holds() {
                return GameScreen.coins.size() > 0;
            }
        });
        final Vehicle coin = (Vehicle) GameScreen.coins.elementAt(0);
        int credits = GameScreen.credits;
        // After three UPs, RIGHT steps the column from 2, wrapping from 5 to 0, until it equals
        // col; for col 0 that takes four presses: 3, 4, 5, 0.
        int col = coin.x / GameScreen.cellWidth;
        press(UP, UP, UP);
        for (int i = 2; i != col; i = (i + 1) % 6) {
            press(RIGHT);
        }
        waitFor("the coin collected", new Condition() {
            public boolean holds() {
                return !GameScreen.coins.contains(coin);
            }
        });
        assertEquals(credits + 15, GameScreen.credits);
    }
}
