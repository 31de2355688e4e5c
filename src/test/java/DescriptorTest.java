/*
 * Starts the game once with every descriptor option set, then checks their effects in separate
 * tests. Cheats draw the level at the menu's top right and let LEFT and RIGHT change the stored
 * stage, game sound stays silent although the option is on, and the soft keys are swapped. The
 * intro is cut short, and prices carry EUR on the right.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class DescriptorTest extends GameDriver {

    @BeforeClass
    public static void startWithAllSettings() throws Exception {
        start("CHEATS_ENABLED: true", "DISABLE_GAME_SOUND: true", "BYPASS_INTRO: true", "JAD_SK_PLACEMENT: 1",
                "LOCALIZE_CURRENCY_SYMBOL: EUR", "LOCALIZE_CURRENCY_SYMBOL_RIGHT: true");
    }

    @Test
    public void cheatsShowTheLevelOnTheMenuAndStepTheStage() throws Exception {
        Image shot = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        ViewHook.mainMenu.drawPage(shot.getGraphics());
        // getRGB reads a 20 by 8 block whose left edge is 20 pixels from the right side and whose
        // top is 2 pixels down; with alpha masked off, a single pure white pixel counts as the
        // level drawn.
        int[] corner = new int[20 * 8];
        shot.getRGB(corner, 0, 20, GameCanvas.screenWidth - 20, 2, 20, 8);
        boolean white = false;
        for (int i = 0; i < corner.length; i++) {
            white |= (corner[i] & 0xffffff) == 0xffffff;
        }
        assertTrue("level shown at the top right", white);
        int stage = GameScreen.stage;
        press(RIGHT);
        assertEquals(stage + 1, GameScreen.stage);
        assertEquals(stage + 1, RecordStorage.readInt(1, 0, 1));
        // From stage 0, RIGHT gives 1 and two LEFTs end at 0, so the stage stops at 0 instead of
        // going negative.
        press(LEFT, LEFT);
        assertEquals(0, GameScreen.stage);
    }

    @Test
    public void gameSoundStaysOffAndSoftKeysAreSwapped() throws Exception {
        // With JAD_SK_PLACEMENT 1 the menu's left soft key carries string 12 and the right one
        // string 7.
        assertEquals(12, ViewHook.mainMenu.leftSoftKey);
        assertEquals(7, ViewHook.mainMenu.rightSoftKey);
        choose(26);
        waitForScreen("options", ViewHook.optionsPage);
        // After the two FIREs, store 0 holds 1 (sound on), yet DISABLE_GAME_SOUND keeps the tune
        // from playing; the swapped RIGHT_SOFT then flips the stored value to 0.
        press(FIRE, FIRE);
        assertEquals(1, RecordStorage.readInt(0, 0, 0));
        assertFalse("sound on posts no tune", SoundPlayer.isPlaying());
        press(RIGHT_SOFT);
        assertEquals("right soft key changes", 0, RecordStorage.readInt(0, 0, 0));
        press(LEFT_SOFT);
        waitForScreen("the menu", ViewHook.mainMenu);
    }

    @Test
    public void introIsBypassedAndPricesCarryTheLocalSymbol() {
        // BYPASS_INTRO leaves the intro animator with a total of only 2.
        assertEquals(2, ViewHook.introPage.animator.total);
        assertEquals("25EUR", DrawUtil.formatCurrency(25));
    }
}
