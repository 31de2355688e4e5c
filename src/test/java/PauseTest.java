/*
 * Checks that the pause menu and pauseApp freeze the game. After resuming, the same first fish and
 * the same credits remain, and the music stops and restarts. While paused by pauseApp, the game
 * thread ends and FIRE does nothing until STAR restarts the loop. pauseMenuEntry moves down the
 * given number of rows and fires, so 0 resumes, 1 opens help, 2 options and 3 the confirmation
 * page.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest extends GameDriver {

    static void pauseMenuEntry(int downs, ViewHook page) throws Exception {
        waitForScreen("the pause menu", ViewHook.pauseMenu);
        for (int i = 0; i < downs; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForScreen("pause menu entry " + downs, page);
    }

    @Test
    public void pauseMenuAndHidingStopTheGameUntilResumed() throws Exception {
        start("BYPASS_INTRO: true");
        enterGame();
        closeDialog(111);
        press(FIRE);
        Object fish = GameScreen.fishes.elementAt(0);
        int credits = GameScreen.credits;
        assertTrue(SoundPlayer.isPlaying());

        press(LEFT_SOFT);
        waitForScreen("the pause menu", ViewHook.pauseMenu);
        assertFalse("music stops", SoundPlayer.isPlaying());
        pauseMenuEntry(1, ViewHook.helpPage);
        press(RIGHT_SOFT);
        pauseMenuEntry(2, ViewHook.optionsPage);
        press(RIGHT_SOFT);
        pauseMenuEntry(0, ViewHook.gameScreen);
        assertSame(fish, GameScreen.fishes.elementAt(0));
        assertEquals(credits, GameScreen.credits);
        assertTrue(SoundPlayer.isPlaying());

        // Calling pauseApp directly, as when the MIDlet is hidden, must stop the loop and switch
        // to the pause menu before it returns.
        GameMidlet.instance.pauseApp();
        assertFalse(GameCanvas.running);
        assertSame(ViewHook.pauseMenu, GameCanvas.currentScreen);
        assertFalse(SoundPlayer.isPlaying());
        waitFor("the game loop halted", new Condition() {
            public boolean holds() throws Exception {
                return !((Thread) get(GameCanvas.class, null, "gameThread")).isAlive();
            }
        });
        // FIRE leaves the pause menu in place here, while STAR sets GameCanvas.running again.
        press(FIRE);
        assertSame(ViewHook.pauseMenu, GameCanvas.currentScreen);
        press(STAR);
        assertTrue(GameCanvas.running);
        pauseMenuEntry(0, ViewHook.gameScreen);
        assertSame(fish, GameScreen.fishes.elementAt(0));

        press(LEFT_SOFT);
        pauseMenuEntry(3, ViewHook.confirmPage);
        // FIRE on the confirmation page goes back to the pause menu; UP then FIRE takes the other
        // answer, which returns to the main menu with no fish left.
        press(FIRE);
        pauseMenuEntry(3, ViewHook.confirmPage);
        press(UP, FIRE);
        waitForScreen("the main menu", ViewHook.mainMenu);
        assertEquals(0, GameScreen.fishes.size());
    }
}
