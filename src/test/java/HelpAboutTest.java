/*
 * Walks the help page through its three topics and back, then sets MIDlet-Version and checks that
 * the about page's joined lines contain that version.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest extends GameDriver {

    @Test
    public void helpTopicsOpenAndGoBackAndAboutShowsTheVersion() throws Exception {
        start("MIDlet-Version: 9.8.7");
        choose(27);
        ViewHook[] topics = {ViewHook.helpTopic1Page, ViewHook.helpTopic2Page, ViewHook.helpTopic3Page};
        int[] ids = {16, 18, 20};
        for (int i = 0; i < 3; i++) {
            waitForScreen("help", ViewHook.helpPage);
            choose(ids[i]);
            waitForScreen("topic " + ids[i], topics[i]);
            String[] text = (String[]) list(topics[i].rootWidget, String[].class).values;
            // Each topic shows the text of the next string id, so topic 16 starts with string 17;
            // trim drops spaces around the shown line before the comparison.
            assertTrue(text[0], StringTable.getString(ids[i] + 1).startsWith(text[0].trim()));
            press(RIGHT_SOFT);
        }
        waitForScreen("help", ViewHook.helpPage);
        press(RIGHT_SOFT);
        waitForScreen("the menu", ViewHook.mainMenu);
        choose(28);
        waitForScreen("about", ViewHook.aboutPage);
        String about = "";
        String[] lines = (String[]) list(ViewHook.aboutPage.rootWidget, String[].class).values;
        for (int i = 0; i < lines.length; i++) {
            about += lines[i];
        }
        assertTrue(about, about.indexOf("9.8.7") != -1);
    }
}
