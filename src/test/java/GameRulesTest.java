/*
 * Enters the first level once with cheats on and shares that game across the tests, which feed a
 * fish by hand, place coins beside the cursor and try to buy an item that costs too much. Tests
 * that set up objects first pause the game, so it cannot act on them before the check, and resume
 * it at the end.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the last test grows a fish whose coins would disturb the others
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRulesTest extends GameDriver {

    @BeforeClass
    public static void play() throws Exception {
        start("CHEATS_ENABLED: true", "BYPASS_INTRO: true");
        enterGame();
        closeDialog(111);
    }

    /**
     * Both helpers wait for the screen change, so the next step never runs against the wrong
     * screen.
     */
    static void pause() throws Exception {
        press(LEFT_SOFT);
        waitForScreen("the pause menu", ViewHook.pauseMenu);
    }

    static void resume() throws Exception {
        press(FIRE);
        waitForScreen("the game", ViewHook.gameScreen);
    }

    @Test
    public void aFishEatsOnlySettledFoodItTouchesWhenHungry() throws Exception {
        pause();
        // The fish is stepped directly while the pause menu is shown, so only these calls can make
        // it eat; 300 << 9 is 153600, the hungry energy used here, and 600 << 9 (307200) counts as
        // full.
        Cannon fish = (Cannon) GameScreen.fishes.elementAt(0);
        int hits = fish.hits;
        // The offsets -4 and -3 put the pellet just up and left of the fish's centre, the same
        // place the last placement uses.
        GameScreen.dropPellet(fish.centerX() - 4, fish.centerY() - 3, 0, true);
        Bomb food = (Bomb) GameScreen.pellets.lastElement();

        fish.energy = 300 << 9;
        fish.step(10, 100, false);
        assertTrue("food still sinking is not eaten", GameScreen.pellets.contains(food));
        // Setting health to 0 turns the sinking pellet into settled food, so from here on only
        // hunger and reach keep it uneaten.
        food.health = 0;
        fish.energy = 600 << 9;
        fish.step(10, 100, false);
        assertTrue("a full fish does not eat", GameScreen.pellets.contains(food));
        fish.energy = 300 << 9;
        // Puts the food on the far side: x 0 when the fish is in the right half, otherwise
        // boardWidth - 10.
        food.placeRandomly(fish.x > GameScreen.boardWidth / 2 ? 0 : GameScreen.boardWidth - 10, food.y);
        fish.step(10, 100, false);
        assertTrue("food out of reach is not eaten", GameScreen.pellets.contains(food));
        food.placeRandomly(fish.centerX() - 4, fish.centerY() - 3);
        fish.step(10, 100, false);
        assertFalse(GameScreen.pellets.contains(food));
        // The meal removes the pellet, lifts energy above 153600 and adds exactly one hit.
        assertTrue(fish.energy > 300 << 9);
        assertEquals(hits + 1, fish.hits);
        resume();
    }

    @Test
    public void aCoinIsCollectedOnlyWhereItOverlapsTheCursor() throws Exception {
        pause();
        // beside starts exactly one cellWidth to the right of cursorX, and touching one pixel left
        // of that, so only touching overlaps the cursor's cell; collecting it adds 35.
        int x = ((Integer) get(GameScreen.class, null, "cursorX")).intValue() + GameScreen.cellWidth;
        int y = ((Integer) get(GameScreen.class, null, "cursorY")).intValue();
        Vehicle beside = new Vehicle(x, y, 1, false);
        final Vehicle touching = new Vehicle(x - 1, y, 1, false);
        GameScreen.coins.addElement(beside);
        GameScreen.coins.addElement(touching);
        int credits = GameScreen.credits;
        resume();
        waitFor("the touching coin collected", new Condition() {
            public boolean holds() {
                return !GameScreen.coins.contains(touching);
            }
        });
        assertTrue(GameScreen.coins.contains(beside));
        assertEquals(credits + 35, GameScreen.credits);
    }

    @Test
    public void anItemTooExpensiveOnTheBoardSaysItsPrice() throws Exception {
        press(POUND, 51); // a grown fish unlocks the level goal
        closeDialog(138);
        // credits is the balance after the first 55 buys an item for 150; being below 150, it
        // makes the second 55 fail without a charge.
        int credits = GameScreen.credits - 150;
        press(55);
        assertTrue(credits < 150);
        assertEquals(credits, GameScreen.credits);
        press(55);
        assertEquals(credits, GameScreen.credits);
        // The refused item is focused, with image 154, and the message box shows string 154 filled
        // in with the price "$150".
        assertEquals(154, GameScreen.focusedItem.imageIndex);
        assertEquals(StringTable.formatSingle(154, "$150"), GameScreen.messageBox.content);
    }
}
