import static org.junit.Assert.*;

import org.junit.Test;

/*
 * The time trial's pet board on a screen wide enough for five columns, where
 * the grid's empty tail holds cells 8 and 9.
 */
public class TimeTrialWideBoardTest extends GameDriver {

    @Test
    public void cursorMovedIntoTheEmptyTailLandsOnTheLastPet() throws Exception {
        hostArgs = new String[] {"--resizableDevice", "260", "320"};
        start("CHEATS_ENABLED: true", "BYPASS_INTRO: true");
        press(RIGHT, RIGHT, RIGHT, RIGHT);
        choose(25);
        waitForScreen("the slot page", ViewHook.choicePage);
        press(FIRE);
        waitForScreen("the pet board", ViewHook.boardPage);
        assertEquals(5, ViewHook.columns);
        press(RIGHT, RIGHT, RIGHT, RIGHT, DOWN);
        CounterChain[] cursor = (CounterChain[]) ViewHook.boardPanel.content;
        assertEquals("cell 9 falls back to cell 7", 2, cursor[0].totalValue());
        assertEquals(1, cursor[1].totalValue());
        assertEquals(StringTable.getString(94), ViewHook.captionLabel.content);
        press(LEFT_SOFT);
        waitForScreen("the question", ViewHook.fewPetsPage);
    }
}
