/*
 * Checks that the main menu's highlight follows DOWN and UP, wrapping from the first entry to the
 * last, and that ViewHook.selectedIndex and the list's row counter agree. Each entry from 25 to 30
 * must open its page and return on RIGHT_SOFT, and 24 must start the game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends GameDriver {

    @Test
    public void highlightMovesAndWrapsAndEachEntryOpensItsPage() throws Exception {
        start();
        CounterChain rows = ((CounterChain[]) list(ViewHook.mainMenu.rootWidget, int[].class).content)[1];
        press(DOWN, DOWN);
        assertEquals(2, ViewHook.selectedIndex);
        assertEquals(2, rows.totalValue());
        // From index 2, three UPs go to 1, then 0, then wrap to the last index.
        press(UP, UP, UP);
        assertEquals("up from the first entry wraps", ViewHook.menuItems.length - 1, ViewHook.selectedIndex);
        assertEquals("the highlight wraps with it", ViewHook.menuItems.length - 1, rows.totalValue());
        int[] ids = {25, 26, 27, 28, 29, 30};
        ViewHook[] pages = {ViewHook.trialLockedPage, ViewHook.optionsPage, ViewHook.helpPage,
                ViewHook.aboutPage, ViewHook.resetPage, ViewHook.quitPage};
        for (int i = 0; i < ids.length; i++) {
            choose(ids[i]);
            waitForScreen("page of entry " + ids[i], pages[i]);
            press(RIGHT_SOFT);
            waitForScreen("the menu again", ViewHook.mainMenu);
        }
        choose(24);
        waitForScreen("the game", ViewHook.gameScreen);
    }
}
