import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.Headless;

/*
 * Starts the real GameMidlet in MicroEmulator's Headless host, in this JVM, and
 * drives it through GameCanvas.keyPressed the way a player's keys reach it.
 * Surefire gives every test class a JVM of its own, since the game keeps its
 * state in statics.
 */
public abstract class GameDriver {

    // Key codes of MicroEmulator's default device
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, POUND = 35;

    public static final long TIMEOUT = 30000;

    // Host arguments put before the MIDlet's, e.g. a device of another size
    public static String[] hostArgs = {};

    public interface Condition {
        boolean holds() throws Exception;
    }

    /*
     * Starts the MIDlet with the given descriptor properties ("KEY: value"),
     * record stores kept in memory, and waits for the main menu.
     */
    public static void start(String... properties) throws Exception {
        launch("memory", properties);
        waitForMenu();
    }

    public static void waitForMenu() throws Exception {
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return ViewHook.mainMenu != null && GameCanvas.currentScreen == ViewHook.mainMenu;
            }
        });
    }

    /*
     * Starts Headless with the record stores given ("memory" or "file") and
     * returns at once.
     */
    public static void launch(String rms, String... properties) throws IOException {
        Vector args = new Vector();
        args.addElement("--rms");
        args.addElement(rms);
        if (properties.length > 0) {
            File jad = File.createTempFile("props", ".jad");
            jad.deleteOnExit();
            Writer w = new FileWriter(jad);
            for (int i = 0; i < properties.length; i++) {
                w.write(properties[i] + "\n");
            }
            w.close();
            args.addElement("--propertiesjad");
            args.addElement(jad.getPath());
        }
        for (int i = 0; i < hostArgs.length; i++) {
            args.addElement(hostArgs[i]);
        }
        args.addElement("--appclassloader");
        args.addElement("system");
        args.addElement("GameMidlet");
        final String[] argv = new String[args.size()];
        args.copyInto(argv);
        Thread host = new Thread() {
            public void run() {
                Headless.main(argv);
            }
        };
        host.setDaemon(true);
        host.start();
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /*
     * Presses a key and waits until the game loop has taken it and run a frame.
     */
    public static void press(int keyCode) throws Exception {
        GameCanvas.instance.keyPressed(keyCode);
        waitFor("key " + keyCode + " taken", new Condition() {
            public boolean holds() throws Exception {
                return ((Integer) get(GameCanvas.class, null, "queueHead")).intValue()
                        == ((Integer) get(GameCanvas.class, null, "queueTail")).intValue();
            }
        });
        Thread.sleep(60);
    }

    public static void press(int... keyCodes) throws Exception {
        for (int i = 0; i < keyCodes.length; i++) {
            press(keyCodes[i]);
        }
    }

    /*
     * Waits until the current screen is the given page.
     */
    public static void waitForScreen(final String what, final ViewHook page) throws Exception {
        waitFor(what, new Condition() {
            public boolean holds() {
                return page != null && GameCanvas.currentScreen == page;
            }
        });
    }

    /*
     * Reads a field the game keeps private.
     */
    public static Object get(Class type, Object target, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /*
     * The first select list (widget type 7) in a page's widget tree whose labels are of the given kind.
     */
    public static Widget list(Panel p, Class kind) {
        if (!(p instanceof Widget)) {
            return null;
        }
        Widget w = (Widget) p;
        if ((w.typeFlags & 255) == 7 && kind.isInstance(w.values)) {
            return w;
        }
        Object c = w.content;
        Panel[] kids = c instanceof Panel[] ? (Panel[]) c : c instanceof Panel ? new Panel[] {(Panel) c} : new Panel[0];
        for (int i = 0; i < kids.length; i++) {
            Widget found = list(kids[i], kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /*
     * Moves the current page's list to the entry with the given string id and presses fire.
     */
    public static void choose(int id) throws Exception {
        Widget list = list(GameCanvas.currentScreen.rootWidget, int[].class);
        int[] ids = (int[]) list.values;
        int at = 0;
        while (ids[at] != id) {
            at++;
        }
        CounterChain rows = ((CounterChain[]) list.content)[1];
        while (rows.totalValue() != at) {
            press(rows.totalValue() < at ? DOWN : UP);
        }
        press(FIRE);
    }

    /*
     * From the main menu, chooses "play" and waits until the level is loaded.
     */
    public static void enterGame() throws Exception {
        choose(24);
        waitForScreen("the game", ViewHook.gameScreen);
        waitFor("the level loaded", new Condition() {
            public boolean holds() {
                return GameCanvas.hudProgress == GameCanvas.hudCount;
            }
        });
    }

    /*
     * Waits for the game's dialog with the given title to show its OK label,
     * then closes it with fire.
     */
    public static void closeDialog(final int titleId) throws Exception {
        waitFor("dialog " + titleId + " ready", new Condition() {
            public boolean holds() throws Exception {
                Widget dialog = (Widget) get(GameScreen.class, null, "dialog");
                Widget ok = (Widget) get(GameScreen.class, null, "okButton");
                return ViewHook.gameScreen.overlay != null && dialog != null
                        && dialog.imageIndex == titleId && ok.animator.segment != 0;
            }
        });
        final Object dialog = get(GameScreen.class, null, "dialog");
        press(FIRE);
        waitFor("dialog " + titleId + " closed", new Condition() {
            public boolean holds() {
                Widget overlay = ViewHook.gameScreen.overlay;
                return overlay == null || overlay.content != dialog;
            }
        });
    }

    /*
     * On the pet board, starts the level without pets (confirming with yes).
     */
    public static void startFromBoard() throws Exception {
        waitForScreen("the pet board", ViewHook.boardPage);
        press(LEFT_SOFT);
        waitForScreen("the question", ViewHook.fewPetsPage);
        press(UP, FIRE);
        waitForScreen("the game", ViewHook.gameScreen);
    }
}
