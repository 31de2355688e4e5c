/*
 * Plays level endings with cheats on, starting three stages up. Buying the goal item wins the
 * level, and a POUND, 57 cheat then loses the game back to the menu. A later POUND, 55 cheat
 * finishes the campaign, which sets the campaign flag and resets the stored stage.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelEndTest extends GameDriver {

    @Test
    public void goalWinsLevelsLosingEndsTheGameAndTheLastLevelTheCampaign() throws Exception {
        start("CHEATS_ENABLED: true", "BYPASS_INTRO: true");
        press(RIGHT, RIGHT, RIGHT);
        enterGame();
        closeDialog(111);
        // money, a grown fish, and the carnivore that unlocks the level goal
        press(POUND, 48, POUND, 48, POUND, 48, POUND, 51, 52);
        press(STAR);
        int credits = GameScreen.credits; // the game stands still while the shop is open
        // The first 55 costs 4000, the second closes the shop, and the third buys the goal that
        // brings dialog 113.
        press(55);
        assertEquals(credits - 4000, GameScreen.credits);
        press(55);
        assertNull(ViewHook.gameScreen.overlay);
        press(55);
        closeDialog(113);
        // The level won from stage 3 stores 4 as the stage to play next.
        assertEquals(4, RecordStorage.readInt(1, 0, 1));
        startFromBoard();
        press(POUND, 57);
        closeDialog(117);
        waitForScreen("the main menu", ViewHook.mainMenu);
        // Losing keeps stage 4, so three more RIGHTs raise it before the final level.
        assertEquals(4, GameScreen.stage);

        press(RIGHT, RIGHT, RIGHT);
        choose(24);
        startFromBoard();
        press(POUND, 55);
        closeDialog(121);
        assertTrue(GameScreen.campaignDone);
        assertEquals(1, RecordStorage.readInt(1, 0, 2));
        assertEquals(0, RecordStorage.readInt(1, 0, 1));
    }
}
