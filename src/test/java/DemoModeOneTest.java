/*
 * Runs demo mode 1 with demo time and duration of 1, plays one demo game from the slot page, and
 * checks that the demo page's joined lines contain the demo URL. It also checks that the right
 * soft key returns to the main menu and that choosing entry 31 again leads back to the demo page.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DemoModeOneTest extends GameDriver {

    @Test
    public void demoPageShowsTheUrlAndItsBackKeyLeadsToTheMenuWhileTheLimitHolds() throws Exception {
        start("ms-demoMode: 1", "ms-demoTime: 1", "ms-demoDuration: 1", "ms-demoUrl: http://example.com/buy");
        choose(31);
        waitForScreen("the slot page", ViewHook.choicePage);
        DemoTest.playOneDemoGame();
        String text = "";
        String[] lines = (String[]) list(ViewHook.demoPage.rootWidget, String[].class).values;
        for (int i = 0; i < lines.length; i++) {
            text += lines[i];
        }
        assertTrue(text, text.indexOf("http://example.com/buy") != -1);
        press(RIGHT_SOFT);
        waitForScreen("the menu", ViewHook.mainMenu);
        choose(31);
        waitForScreen("the demo page again", ViewHook.demoPage);
    }
}
