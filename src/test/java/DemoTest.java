/*
 * Runs demo mode 2, plays its one demo game and checks that the game is counted both in
 * GameMidlet.gamesPlayed and in record store 3. It then checks that entry 31 opens the demo page
 * instead of play, and that the left soft key there ends the MIDlet. A MicroEmulator message
 * listener is registered before start and keeps the last message text in opened, which must end
 * with the demo URL. playOneDemoGame is shared with DemoModeOneTest.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class DemoTest extends GameDriver {

    /**
     * Null until MicroEmulator shows a message; each later message replaces it.
     */
    static String opened;

    @Test
    public void demoGamesRunOutThenTheDemoPageOpensTheUrlAndEnds() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                opened = text;
            }
        });
        start("ms-demoMode: 2", "ms-demoTime: 1", "ms-demoDuration: 1", "ms-demoUrl: http://example.com/buy");
        assertSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
        assertArrayEquals(new int[] {31, 26, 27, 28, 30}, ViewHook.menuItems);
        choose(31);
        waitForScreen("the slot page", ViewHook.choicePage);
        assertTrue(GameScreen.campaignDone);
        assertArrayEquals(new int[] {48, 49}, ViewHook.digitChoices);
        press(DOWN);
        playOneDemoGame();
        assertEquals(1, GameMidlet.gamesPlayed);
        // After one game, RecordStorage.readInt(3, 0, 0) holds the same count of 1 as
        // GameMidlet.gamesPlayed.
        assertEquals(1, RecordStorage.readInt(3, 0, 0));
        press(RIGHT_SOFT);
        waitForScreen("the menu", ViewHook.mainMenu);
        choose(31);
        // Once the demo game has been played, entry 31 leads to the demo page rather than to the
        // slot page.
        waitForScreen("the demo page instead of play", ViewHook.demoPage);
        press(LEFT_SOFT);
        waitFor("the MIDlet ended", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != GameMidlet.instance;
            }
        });
        assertTrue(opened, opened.endsWith("http://example.com/buy"));
    }

    /*
     * From the slot page: fire picks the slot, three pets start the game, and
     * its dialogs are closed until the demo page shows.
     */
    static void playOneDemoGame() throws Exception {
        press(FIRE);
        waitForScreen("the pet board", ViewHook.boardPage);
        press(FIRE, RIGHT, FIRE, RIGHT, FIRE, LEFT_SOFT);
        waitForScreen("the game", ViewHook.gameScreen);
        // An ms-demoDuration of 1 shows up as 1000 in levelTimer.total.
        assertEquals("a game lasts ms-demoDuration", 1000, GameScreen.levelTimer.total);
        closeDialog(111);
        closeDialog(123);
        waitForScreen("the demo page", ViewHook.demoPage);
    }
}
