/*
 * Follows a fresh launch with in-memory storage up to the main menu. It then checks the loaded
 * string table and the status text, and checks that the title tune's end-of-media event clears
 * SoundPlayer's player.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class StartTest extends GameDriver {

    @Test
    public void splashIntroAndLoadingLeadToTheMainMenu() throws Exception {
        launch("memory");
        StringBuffer seen = new StringBuffer();
        int last = -1;
        long end = System.currentTimeMillis() + TIMEOUT;
        // Polls every 5 ms and logs the low byte of each new screen type, or -1 for no screen.
        // Because last is not updated on a 3, the run 1,3,1 logs 1 once, and -1,1,3,2 gives
        // "-112".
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
        // the texts formatted at load hold their values, not %U
        int[] formatted = {15, 17, 19, 112, 129, 175, 203};
        for (int i = 0; i < formatted.length; i++) {
            // indexOf gives -1 when no %U is left; the failure message is the string itself.
            assertEquals(StringTable.strings[formatted[i]], -1, StringTable.strings[formatted[i]].indexOf("%U"));
        }
        assertEquals(StringTable.strings[2], GameCanvas.statusText);

        // the title tune is posted, and SoundPlayer hears of its end as the host tells it
        Player tune = (Player) get(SoundPlayer.class, null, "player");
        assertNotNull("the title tune", tune);
        // Reads the player's private listener list by reflection, where SoundPlayer must have
        // registered exactly one.
        Vector listeners = (Vector) get(tune.getClass(), tune, "vListeners");
        assertEquals(1, listeners.size());
        ((PlayerListener) listeners.elementAt(0)).playerUpdate(tune, PlayerListener.END_OF_MEDIA, null);
        assertNull(get(SoundPlayer.class, null, "player"));
    }
}
