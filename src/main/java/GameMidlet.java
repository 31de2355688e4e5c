import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Main MIDlet class
public class GameMidlet extends MIDlet
{
    // Display instance
    public static Display display;

    // Game canvas instance
    public static GameCanvas canvas;

    // Static reference for utility methods
    public static GameMidlet instance;

    // ===== CONFIGURATION =====
    // Placement flag (from JAD property JAD_SK_PLACEMENT)
    public static boolean jadPlacement = false;

    // Cheats enabled (from JAD property)
    public static boolean cheatsEnabled = false;

    // Sound disabled (from JAD property)
    public static boolean soundDisabled = false;

    // Bypass intro screens (from JAD property)
    public static boolean bypassIntro = false;

    // ===== DEMO MODE =====
    // Demo mode type
    public static int demoMode;

    // Demo duration
    public static int demoDuration;

    // Games played, read from record storage at init
    public static int gamesPlayed;

    // Demo timer
    public static int demoTime;

    // Demo URL
    public static String demoUrl;

    public static boolean adsEnabled = false;

    /*
     * Constructor - called when MIDlet starts.
     * Initializes display and creates main canvas.
     */
    public GameMidlet() {
        instance = this;
        display = Display.getDisplay(this);
        loadConfig();
        SoundPlayer.setDisplay(display);
        canvas = new GameCanvas();
        display.setCurrent(canvas);
    }

    /*
     * MIDlet lifecycle - called when app starts or resumes.
     */
    public final void startApp() {
        canvas.repaint();
        canvas.startThread();
    }

    /*
     * MIDlet lifecycle - called when app is paused.
     */
    public final void pauseApp() {
        canvas.hideNotify();
    }

    /*
     * Shutdown MIDlet completely.
     * Stops sound and notifies the MIDP system the MIDlet is destroyed.
     */
    public final void destroyApp(boolean unconditional) {
        SoundPlayer.stop();
        notifyDestroyed();
    }

    // ===== SOUND WRAPPERS =====

    /*
     * Play sound once.
     */
    public static final void playSound(int soundId) {
        playSound(soundId, 1);
    }

    /*
     * Play sound with an explicit loop count.
     * Respects disableSound flag.
     */
    public static final void playSound(int soundId, int loopCount) {
        // Respect disableSound flag - only sound 131073 still plays when disabled
        if (soundDisabled && soundId != 131073) {
            return;
        }
        SoundPlayer.stop();
        SoundPlayer.play(soundId, loopCount);
    }

    /*
     * Load configuration from JAD properties.
     */
    public static final void loadConfig() {
        String s;
        
        // Carrier ID
        if ((s = getProperty("SWP-Carrier-Id")) != null) {
            Integer.parseInt(s);
        }
        
        // Device ID
        if ((s = getProperty("SWP-Device-Id")) != null) {
            Integer.parseInt(s);
        }
        
        // Placement flag (set when the property is 1)
        if ((s = getProperty("JAD_SK_PLACEMENT")) != null) {
            int temp = Integer.parseInt(s);
            if (temp == 1) {
                jadPlacement = true;
            }
        }
        
        // Cheats enabled
        cheatsEnabled = (s = getProperty("CHEATS_ENABLED")) != null ? s.toLowerCase().equals("true") : false;
        
        // Sound disabled
        soundDisabled = false;
        if ((s = getProperty("DISABLE_GAME_SOUND")) != null
                && s.equals("true")) {
            soundDisabled = true;
        }
        
        // Bypass intro
        bypassIntro = (s = getProperty("BYPASS_INTRO")) != null ? s.toLowerCase().equals("true") : false;
        
        // Demo mode settings
        if ((s = getProperty("ms-demoMode")) != null) {
            demoMode = Integer.valueOf(s);
        }
        else {
            demoMode = 0;
        }
        
        if ((s = getProperty("ms-demoTime")) != null) {
            demoTime = Integer.valueOf(s);
        }
        else {
            demoTime = 3;
        }
        
        if ((s = getProperty("ms-demoDuration")) != null) {
            demoDuration = Integer.valueOf(s);
        }
        else {
            demoDuration = 60;
        }
        
        if ((s = getProperty("ms-demoUrl")) != null) {
            demoUrl = s;
        }
        else {
            demoUrl = "";
        }
    }

    /*
     * Get JAD property value.
     */
    public static final String getProperty(String key) {
        String s;
        if ((s = instance.getAppProperty(key)) != null) {
            return s.trim();
        }
        return null;
    }

    /*
     * Open a URL, then exit.
     */
    public final void openUrl(String url) {
        try {
            platformRequest(url);
        }
        catch (Exception ex) {
        }
        notifyDestroyed();
    }
}
