import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameDriver {

    @Test
    public void splashIntroAndLoadingLeadToTheMainMenu() throws Exception {
        launch("memory");
        StringBuffer seen = new StringBuffer();
        int last = -1;
        long end = System.currentTimeMillis() + TIMEOUT;
        while (GameCanvas.currentScreen == null || GameCanvas.currentScreen != ViewHook.mainMenu) {
            assertTrue("main menu reached in time", System.currentTimeMillis() < end);
            ViewHook screen = GameCanvas.currentScreen;
            int type = screen == null ? -1 : screen.typeFlags & 255;
            if (type != last && type != 3) {
                seen.append(type);
                last = type;
            }
            Thread.sleep(5);
        }
        // 1 splash, 2 intro; transitions (3) between them are left out
        assertTrue(seen.toString(), seen.toString().endsWith("12"));
        assertEquals(205, StringTable.strings.length);
        assertEquals(StringTable.strings[2], GameCanvas.statusText);
    }
}
