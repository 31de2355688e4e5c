/*
 * Types the codes from string entries 185 and 187 on the pause menu and checks that each toggles
 * its effect, that a wrong digit resets entry, and that the effect holds after play resumes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SecretCodeTest extends GameDriver {

    static void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            press(digits.charAt(i));
        }
    }

    static void assertToggled(int code, boolean on) {
        assertEquals(on, GameScreen.codeToggles[code]);
        // On is image 178 + 2 * code and off is one more, so code 2 gives 182 when on and 183 when
        // off.
        assertEquals(178 + 2 * code + (on ? 0 : 1), GameScreen.focusedItem.imageIndex);
    }

    @Test
    public void codesTypedInThePauseMenuToggleTheirEffect() throws Exception {
        start("BYPASS_INTRO: true");
        enterGame();
        closeDialog(111);
        press(LEFT_SOFT);
        waitForScreen("the pause menu", ViewHook.pauseMenu);

        type(StringTable.getString(185));
        assertToggled(0, true);
        type(StringTable.getString(185));
        assertToggled(0, false);

        String code = StringTable.getString(187);
        // Maps the third digit d to '1' + d % 9, which never equals d: 8 gives '9' and 9 gives
        // '1'.
        int wrong = '1' + (code.charAt(2) - '0') % 9;
        type(code.substring(0, 2) + (char) wrong + code.substring(2));
        assertFalse("a wrong digit starts the code over", GameScreen.codeToggles[2]);
        type(code);
        assertToggled(2, true);

        press(FIRE);
        waitForScreen("the game", ViewHook.gameScreen);
        assertTrue(GameScreen.codeToggles[2]);
    }
}
