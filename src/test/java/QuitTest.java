/*
 * Opens the quit question from the menu and checks that entry 33 returns there without setting
 * quitRequested. Entry 32 must stop the game loop, let MicroEmulator drop the MIDlet and leave no
 * sound playing.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends GameDriver {

    @Test
    public void noComesBackAndYesDestroysTheMidlet() throws Exception {
        start();
        choose(30);
        waitForScreen("quit question", ViewHook.quitPage);
        choose(33);
        waitForScreen("the menu", ViewHook.mainMenu);
        assertFalse(GameCanvas.quitRequested);
        choose(30);
        waitForScreen("quit question", ViewHook.quitPage);
        choose(32);
        waitFor("the MIDlet destroyed", new Condition() {
            public boolean holds() {
                return !GameCanvas.gameLoopRunning && MIDletBridge.getCurrentMIDlet() != GameMidlet.instance;
            }
        });
        assertFalse(SoundPlayer.isPlaying());
    }
}
