/*
 * Toggles sound twice on the options page, checking that the label switches between strings 39 and
 * 38, that record store 0 holds 1 for on and 0 for off, and that the title tune stops and comes
 * back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest extends GameDriver {

    @Test
    public void soundToggleFlipsItsLabelIsStoredAndSoundFollows() throws Exception {
        start();
        assertTrue("title tune", SoundPlayer.isPlaying());
        choose(26);
        waitForScreen("options", ViewHook.optionsPage);
        int[] label = (int[]) ViewHook.optionsToggle.values;
        assertEquals(39, label[0]);
        press(FIRE);
        assertEquals(38, label[0]);
        assertEquals(0, RecordStorage.readInt(0, 0, 0));
        assertFalse(SoundPlayer.isPlaying());
        // Turning sound off also clears SoundPlayer's private enabled flag, not just the tune.
        assertEquals(Boolean.FALSE, get(SoundPlayer.class, null, "enabled"));
        press(FIRE);
        assertEquals(39, label[0]);
        assertEquals(1, RecordStorage.readInt(0, 0, 0));
        // the tune is made in the same frame, after the stored value, and takes a while here
        waitFor("the tune", new Condition() {
            public boolean holds() {
                return SoundPlayer.isPlaying();
            }
        });
        press(RIGHT_SOFT);
        waitForScreen("the menu", ViewHook.mainMenu);
    }
}
