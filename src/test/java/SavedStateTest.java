/*
 * Checks that saved progress survives a restart. The test runs main in a child JVM whose user.home
 * is a new temporary directory, and that run changes options and stage, stores a score, plays once
 * and exits. The test then points its own user.home at the same directory, launches with file
 * storage, reads each value back and plays again.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SavedStateTest extends GameDriver {

    /* The first run, in a child JVM: sound off, campaign done, stage 3, a best score, one game started. */
    public static void main(String[] args) throws Exception {
        launch("file", "CHEATS_ENABLED: true");
        waitForMenu();
        choose(26);
        waitForScreen("options", ViewHook.optionsPage);
        press(FIRE, RIGHT_SOFT);
        waitForScreen("the menu", ViewHook.mainMenu);
        for (int i = 0; i < 11; i++) {
            press(RIGHT);
        }
        // Writes the best score straight into record storage; the second run looks for 777 in the
        // slot page text.
        RecordStorage.writeInt(2, 1, 0, 777);
        playWithThreePets();
        // Exiting before the first-play flag is stored would leave the second run nothing to read.
        waitFor("first play stored", new Condition() {
            public boolean holds() {
                return RecordStorage.readFlag(1, 0, 0);
            }
        });
        System.exit(0);
    }

    @Test
    public void levelCampaignSoundBestAndFirstPlayComeBack() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                "SavedStateTest").redirectErrorStream(true).redirectOutput(new File(home, "first.txt")).start();
        assertTrue(first.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, first.exitValue());
        // Must be set before launch so the second run reads the files the child wrote.
        System.setProperty("user.home", home.getPath());
        launch("file");
        waitForMenu();
        assertEquals(3, GameScreen.stage);
        assertTrue(GameScreen.campaignDone);
        assertEquals(Boolean.FALSE, get(SoundPlayer.class, null, "enabled"));
        assertFalse(SoundPlayer.isPlaying());
        assertEquals(38, ((int[]) ViewHook.optionsToggle.values)[0]);
        choose(25);
        waitForScreen("the slot page", ViewHook.choicePage);
        assertEquals(StringTable.formatSingle(53, "777"), ViewHook.choiceTexts[1]);
        press(RIGHT_SOFT);
        waitForScreen("the menu", ViewHook.mainMenu);
        playWithThreePets();
        Widget dialog = (Widget) get(GameScreen.class, null, "dialog");
        // Passes when no overlay is shown, or when one is shown but its dialog is not image 111.
        assertTrue("no first-play dialog", ViewHook.gameScreen.overlay == null || dialog.imageIndex != 111);
    }

    static void playWithThreePets() throws Exception {
        choose(24);
        waitForScreen("the pet board", ViewHook.boardPage);
        press(FIRE, RIGHT, FIRE, RIGHT, FIRE, LEFT_SOFT);
        waitForScreen("the game", ViewHook.gameScreen);
    }
}
