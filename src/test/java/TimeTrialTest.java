/*
 * Checks the time trial. It is locked from the menu at first and opens after four RIGHT presses
 * with cheats on, and it asks a question when too few pets are marked. Once play starts it runs a
 * clock and ends on a time-up dialog, and the score is stored and shown on the slot page.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TimeTrialTest extends GameDriver {

    @Test
    public void timeTrialOpensAtLevelFiveAndStoresTheBestScore() throws Exception {
        start("CHEATS_ENABLED: true", "BYPASS_INTRO: true");
        // At the starting stage, DOWN then FIRE on the main menu leads to the locked page rather
        // than the slot page.
        press(DOWN, FIRE);
        waitForScreen("the locked text", ViewHook.trialLockedPage);
        press(RIGHT_SOFT);
        waitForScreen("the main menu", ViewHook.mainMenu);

        press(RIGHT, RIGHT, RIGHT, RIGHT);
        choose(25);
        waitForScreen("the slot page", ViewHook.choicePage);
        assertEquals(48, ViewHook.digitChoices[0]);
        assertEquals(52, ViewHook.digitChoices[1]);
        // The label starts empty here; after the trial it holds the score text checked at the end.
        assertEquals("", ViewHook.choiceLabel.content);
        press(FIRE);
        waitForScreen("the pet board", ViewHook.boardPage);
        // Marking only two pets and pressing LEFT_SOFT opens a question page instead of the game.
        press(FIRE, RIGHT, FIRE, LEFT_SOFT);
        waitForScreen("the question", ViewHook.fewPetsPage);
        press(FIRE);
        waitForScreen("the pet board", ViewHook.boardPage);
        // the board has three columns here: cell 3 starts the second row
        press(RIGHT, FIRE, DOWN, LEFT, LEFT, FIRE);
        // The board has twelve cells, and only the first three are marked when the game starts.
        assertArrayEquals(new boolean[] {true, true, true, false, false, false, false, false, false, false, false, false},
                ViewHook.markedCells);
        press(LEFT_SOFT);
        waitForScreen("the game", ViewHook.gameScreen);
        closeDialog(111);
        assertNotNull(GameScreen.slots[0]);
        assertNotNull(GameScreen.slots[1]);
        assertNotNull(GameScreen.slots[2]);
        // Final so the anonymous Condition can read it; a change in the text shows the clock is
        // running.
        final String start = GameScreen.timeText;
        waitFor("the clock running", new Condition() {
            public boolean holds() {
                return !GameScreen.timeText.equals(start);
            }
        });

        press(POUND, 55);
        waitFor("time up", new Condition() {
            public boolean holds() throws Exception {
                // Time is up once the overlay holds the dialog with image 123.
                return ViewHook.gameScreen.overlay != null
                        && ((Widget) get(GameScreen.class, null, "dialog")).imageIndex == 123;
            }
        });
        int score = GameScreen.credits;
        // The credits at time-up are the trial score, and record (2, 0, 0) must already hold them.
        assertEquals(score, RecordStorage.readInt(2, 0, 0));
        closeDialog(123);
        waitForScreen("the main menu", ViewHook.mainMenu);
        assertEquals(4, GameScreen.stage);
        press(FIRE);
        waitForScreen("the slot page", ViewHook.choicePage);
        // Back on the slot page, the label now holds string 53 formatted with that score.
        assertEquals(StringTable.formatSingle(53, Integer.toString(score)), ViewHook.choiceLabel.content);
    }
}
