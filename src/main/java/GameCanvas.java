import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Main game canvas class - handles rendering, input, and game loop.
 */
public final class GameCanvas extends Canvas implements CommandListener, Runnable {

    // Static instance
    public static GameCanvas instance;

    // Current screen
    public static ViewHook currentScreen;

    // Information about screen size
    public static int screenWidth;     // Canvas/screen width
    public static int screenHeight;     // Canvas/screen height
    public static int hudY;     // Bottom-of-view Y coordinate
    public static boolean frameTicked;
    public static Font font;

    // Game loop thread
    private static Thread gameThread;

    // ===== GAME LOOP =====
    // Set to false to suspend (called by hideNotify/minimize)
    public static volatile boolean running = true;

    // Time at the last update in the game loop in ms
    private static long lastTickTime;

    // Status text
    public static String statusText;
    public static int hudProgress;
    public static int hudCount;

    // Set when the game is resumed
    private static boolean needsRedraw = false;

    /// True, if the game loop is ended and the midlet should be destroyed
    public static boolean quitRequested = false;
    public static boolean gameLoopRunning = true;
    private static int idleCounter;

    private static int[] inputQueue;
    private static int queueHead;
    private static int queueTail;

    public static Object measuredFont;
    public static Cursor softKeyTimer;
    public static int lineHeight;
    public static int rowHeight;

    /*
     * Read a property from midlet.
     */
    public static final String readProperty(String name) {
        return GameMidlet.instance.getAppProperty(name);
    }

    /*
     * Constructor - Initializes canvas
     */
    public GameCanvas() {
        instance = this;
        softKeyTimer = new Cursor(null, new int[]{1200, 1000}, false);
        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        hudY = screenHeight;
        inputQueue = new int[8];
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /*
     * initGame()
     * Called once at startup to initialize game data.
     */
    public static final void initGame() {
        RecordStorage.createStores();

        InputStream raw = instance.getClass().getResourceAsStream("/1.dat");
        StringTable.load(new DataInputStream(raw));

        ResourceLoader.setListener(instance);
        ResourceLoader.runLoader();

        // Apply sound enabled setting from record storage
        int soundEnabled = RecordStorage.readInt(0, 0, 0);
        SoundPlayer.setEnabled(soundEnabled == 1);

        // Reset progress counters
        int remaining = 5;
        hudProgress = 0;
        hudCount = remaining;
        statusText = StringTable.getString(2);
        for (remaining = 5; remaining > 0; remaining--) {
            hudProgress++;
        }

        // Calculate font height
        measuredFont = font;
        lineHeight = TextUtil.fontHeight(measuredFont) + 2;
        rowHeight = lineHeight;
        hudY = screenHeight - rowHeight;
        GameMidlet.gamesPlayed = RecordStorage.readInt(3, 0, 0);
    }

    /*
     * Status text and progress setters.
     */
    public final void setHudText(int stringIndex) {
        statusText = StringTable.getString(stringIndex + 1);
    }

    public final void setProgress(int current, int total) {
        hudCount = total;
        hudProgress = current;
    }

    public final void resetProgress(int level, String title) {
        hudProgress = hudCount;
    }

    public final void sizeChanged(int w, int h) {
        screenHeight = h;
    }

    /*
     * Start game thread
     */
    public final void startThread() {
        if (currentScreen == null) {
            currentScreen = ViewHook.createSplash();
        }
        lastTickTime = System.currentTimeMillis() - 1L;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /*
     * Pauses the game.
     */
    public final void hideNotify() {
        if (currentScreen != currentScreen.pauseScreen) {
            setScreen(currentScreen.pauseScreen);
        }
        running = false;
        SoundPlayer.stop();
    }

    public final void showNotify() {
        this.repaint();
    }

    /*
     * Game loop - Processes input, dt, and rendering, and sleeps.
     */
    public final void run() {
        try {
            while (gameLoopRunning) {
                if (needsRedraw) {
                    needsRedraw = false;
                }

                // Start game
                if (running) {
                    if (SoundPlayer.isPlaying() || currentScreen != ViewHook.gameScreen) {
                    }
                    else {
                        if (++idleCounter > 5) {
                            GameMidlet.playSound(131077, 1000);
                            idleCounter = 0;
                        }
                    }

                    // Calculate ms since the last tick
                    long currentTime = System.currentTimeMillis();
                    int dt = (int) (currentTime - lastTickTime);
                    lastTickTime = currentTime;

                    // Only update when time has passed
                    if (dt != 0) {
                        frameTicked = false;

                        // Get next input from the queue
                        int keyState = 0;
                        synchronized (inputQueue) {
                            if (queueHead != queueTail) {
                                keyState = inputQueue[queueHead];
                                queueHead = (queueHead + 1) % 8;
                            }
                        }

                        // Advance the soft key timer
                        softKeyTimer.advance(dt);

                        // Update the current screen
                        ViewHook nextView;
                        if ((nextView = currentScreen.handleKey(dt, keyState)) == currentScreen) {
                            pushInput(keyState);
                        }
                        else {
                            setScreen(nextView);
                        }

                        // Repaint immediately
                        this.repaint();
                        this.serviceRepaints();
                    }

                    // Free up the CPU before looping again
                    try {
                        Thread.sleep(25L);
                    } catch (Exception localException2) {
                    }
                }
                else {
                    // Free up the CPU
                    try {
                        Thread.sleep(100L);
                    } catch (Exception localException3) {
                    }


                    this.repaint();
                    this.serviceRepaints();
                    if (currentScreen != currentScreen.pauseScreen) {
                        setScreen(currentScreen.pauseScreen);
                    }
                    else {
                        if (currentScreen == ViewHook.pauseMenu) {
                            break;
                        }
                    }
                }

                // Make sure the game gets shut down as soon as possible
                if (quitRequested) {
                    gameLoopRunning = false;
                    GameMidlet.instance.destroyApp(true);
                }
            }
        }
        catch (Throwable localThrowable) {
        }
    }

    /*
     * SetScreen() - Sets the current screen
     */
    public final void setScreen(ViewHook newScreen) {
        synchronized (inputQueue) {
            queueTail = 0;
            queueHead = 0;
        }
        softKeyTimer.seek(1);

        // Reset the timer if the next screen does not keep it
        if (!newScreen.keepsTimer) {
            softKeyTimer.speed = 0;
        }

        // Stop sound on the pause menu
        if (newScreen == ViewHook.pauseMenu) {
            SoundPlayer.stop();
        }
        else if (newScreen == ViewHook.gameScreen) {
            // Restart sound 131077 on the game screen
            GameMidlet.playSound(131077, 1000);
        }

        currentScreen = newScreen;
    }

    /*
     * Key handling - Put a keypress into a ring buffer of 8 events.
     */
    public final void keyPressed(int keyCode) {
        try {
            if (!running) {
                // Handle resume separately using the asterisk key
                if (keyCode == KEY_STAR) {
                    lastTickTime = System.currentTimeMillis() - 1L;
                    running = true;
                    needsRedraw = true;
                    if (currentScreen == ViewHook.pauseMenu) {
                        startThread();
                    }
                }
            }
            else {
                int keyState = keyToMask(keyCode);
                if (keyState != 0) {
                    synchronized (inputQueue) {
                        if ((queueTail + 1) % 8 != queueHead) {
                            inputQueue[queueTail] = keyState;
                            queueTail = ( queueTail + 1 ) % 8;
                        }
                    }
                }
            }
        }
        catch (Exception localException) {
        }
    }

    public final void keyRepeated(int i) {
        keyPressed(i);
    }

    public final void commandAction(Command arg1, Displayable arg2) {
    }

    public final int keyToMask(int i) {
        // Left soft key
        if (i == -6 || i == 6) {
            if (currentScreen.leftSoftKey != -1) {
                return currentScreen.leftSoftKey;
            }
            return 0;
        }
        // Right soft key
        else if (i == -7 || i == 7) {
            if (currentScreen.rightSoftKey != -1) {
                return currentScreen.rightSoftKey;
            }
            return 0;
        }

        int mask = 0;
        // Number keys
        if (i >= KEY_NUM0 && i <= KEY_NUM9) {
            mask |= (2 << (i - KEY_NUM0) + 21);
        }
        else if (i == KEY_STAR) {
            mask |= (1 << 20);
        }
        else if (i == KEY_POUND) {
            mask |= (1 << 21);
        }
        else {
            switch (super.getGameAction(i)) {
                case UP:
                    mask |= (1 << 16) | (1 << 11);
                    break;
                case LEFT:
                    mask |= (1 << 18) | (1 << 13);
                    break;
                case RIGHT:
                    mask |= (1 << 19) | (1 << 14);
                    break;
                case DOWN:
                    mask |= (1 << 17) | (1 << 12);
                    break;
                case FIRE:
                    mask |= 1 << 15;
                    break;
                default:
            }
        }
        return mask;
    }

    public final void removeCommand(Command arg1) {
    }

    public final void setCommandListener(CommandListener arg1) {
    }

    public final void addCommand(Command arg1) {
    }

    private void pushInput(int paramInt) {
        if ((!frameTicked) || (paramInt == 0)) {
            return;
        }
        synchronized (inputQueue) {
            queueHead = ((queueHead + 8 - 1) % 8);
            inputQueue[queueHead] = paramInt;
            if (queueHead == queueTail) {
                queueTail = ((queueTail + 8 - 1) % 8);

            }
        }
    }

    public final void paint(Graphics g) {
        if (currentScreen == null) {
            // Nothing to draw yet
        }
        else {
            try {
                currentScreen.drawPage(g);
                drawSoftKey(g, true, currentScreen.leftSoftKey);
                drawSoftKey(g, false, currentScreen.rightSoftKey);

                // Overlay the pause screen.
                if (!running) {
                    g.setColor(0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    g.setFont(font);
                    g.drawString(StringTable.getString(201),
                            screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                }
            }
            catch (Throwable throwable) {
            }
        }
    }

    /*
     * Draw a soft key label at the bottom left or right of the screen.
     */
    private void drawSoftKey(
            Graphics g, boolean bLeft, int index) {
        if (index != -1 && index != 12) {
            String commandString = StringTable.getString(index);
            //get width if the label
            int width = TextUtil.textWidth(measuredFont, commandString);

            int softKeyHeight = lineHeight;

            int labelY = screenHeight - softKeyHeight;

            int rectWidth = 2 + width;

            // Left keys start at the left edge, right keys end at the right edge
            int x = bLeft
                    ? 0
                    : screenWidth - rectWidth;
            // One pixel in from the left edge.
            int labelX = x + 1;

            // Slide the label down while the timer is in segment 1
            if (softKeyTimer.segment == 1) {
                labelY += softKeyTimer.offset * softKeyHeight / softKeyTimer.segLen;
            }

            // Clear the background behind the text if required by the view
            if (currentScreen.clearsSoftKeyBackground) {
                g.setColor(0);
                g.fillRect(x, labelY, rectWidth, lineHeight);
            }

            // Draw the label text
            TextUtil.drawOutlinedText(
                    measuredFont, g, 16776960,
                    commandString, labelX, labelY + 1,
                    Graphics.TOP | Graphics.LEFT, -1);
        }
    }
}
