/*
 * Plays a level with cheats on, sets the private alienWaves counter through reflection so the next
 * wave brings two aliens, and checks the warning, target switching, killing and the coin reward.
 * The attack helper alternates LEFT and UP presses until the given alien leaves GameScreen.aliens,
 * and fails if it is still there after 100 presses.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class AlienTest extends GameDriver {

    static void attack(Shooter alien) throws Exception {
        // The loop checks the alien before each press, so an early kill ends it at once.
        for (int i = 0; i < 100 && GameScreen.aliens.contains(alien); i++) {
            press(i % 2 == 0 ? LEFT : UP);
        }
        assertFalse("the alien dies", GameScreen.aliens.contains(alien));
    }

    @Test
    public void aliensAreWarnedOfFoughtAndDropACoin() throws Exception {
        start("CHEATS_ENABLED: true", "BYPASS_INTRO: true");
        // With cheats on, each RIGHT on the menu raises GameScreen.stage by one, as DescriptorTest
        // checks, so play starts three stages up.
        press(RIGHT, RIGHT, RIGHT);
        enterGame();
        closeDialog(111);
        press(POUND, 49, POUND, 49); // two more fish
        // the fourth wave, which brings two aliens at this level
        Field waves = GameScreen.class.getDeclaredField("alienWaves");
        waves.setAccessible(true);
        waves.setInt(null, 3);

        // After the first POUND, 56 pair the focused item must show image 171; the second pair is
        // followed by dialog 140 and then two aliens.
        press(POUND, 56);
        waitFor("the warning", new Condition() {
            public boolean holds() {
                return GameScreen.focusedItem != null && GameScreen.focusedItem.imageIndex == 171;
            }
        });
        press(POUND, 56);
        closeDialog(140);
        waitFor("the aliens", new Condition() {
            public boolean holds() {
                return GameScreen.aliens.size() == 2;
            }
        });
        // The target index starts at 0 and FIRE moves it to 1 at no cost; each kill pays 200, so
        // two kills give credits + 400, and the target falls back to 0 and then to -1 once no
        // alien is left.
        assertEquals(0, GameScreen.targetAlien);
        int credits = GameScreen.credits;
        press(FIRE);
        assertEquals("fire switches the target", 1, GameScreen.targetAlien);
        assertEquals(credits, GameScreen.credits);

        Shooter second = (Shooter) GameScreen.aliens.elementAt(1);
        attack(second);
        assertEquals(credits + 200, GameScreen.credits);
        assertEquals(0, GameScreen.targetAlien);
        attack((Shooter) GameScreen.aliens.elementAt(0));
        assertEquals(credits + 400, GameScreen.credits);
        assertEquals(-1, GameScreen.targetAlien);
        assertSame(ViewHook.gameScreen, GameCanvas.currentScreen);
        assertNull(ViewHook.gameScreen.overlay);
    }
}
