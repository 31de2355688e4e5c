/*
 * Raises the stage to 2 with cheats, writes 1234 into store 2 and 0 into store 0. It then checks
 * that answering 33 to the reset question changes nothing, while 32 zeroes the stage in memory and
 * in stores 1 and 2, keeps store 0 and shows string 43. After that, the menu comes back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResetTest extends GameDriver {

    @Test
    public void yesResetsProgressAndStoresShowsDoneAndComesBackNoComesBack() throws Exception {
        start("CHEATS_ENABLED: true");
        press(RIGHT, RIGHT);
        assertEquals(2, RecordStorage.readInt(1, 0, 1));
        RecordStorage.writeInt(2, 1, 0, 1234);
        RecordStorage.writeInt(0, 0, 0, 0);
        choose(29);
        waitForScreen("reset question", ViewHook.resetPage);
        choose(33);
        waitForScreen("the menu", ViewHook.mainMenu);
        assertEquals(2, GameScreen.stage);
        choose(29);
        waitForScreen("reset question", ViewHook.resetPage);
        choose(32);
        waitFor("done", new Condition() {
            public boolean holds() {
                return StringTable.getString(43).equals(ViewHook.statusLabel.content);
            }
        });
        long done = System.currentTimeMillis();
        assertEquals(0, GameScreen.stage);
        assertEquals(0, RecordStorage.readInt(1, 0, 1));
        assertEquals(0, RecordStorage.readInt(2, 1, 0));
        assertEquals("store 0 kept", 0, RecordStorage.readInt(0, 0, 0));
        waitForScreen("the menu", ViewHook.mainMenu);
        // The done message stays up for more than 1300 ms before the menu returns.
        assertTrue(System.currentTimeMillis() - done > 1300);
    }
}
