/*
 * Runs one level on a 6 by 6 board. It lays out the screen, sets up level state from the stage
 * number and the unlocked-slot flags, and loads sprites on a worker thread. After that it advances
 * and draws every actor each frame. handleCommand is the per-frame entry: it advances the timers,
 * updates slot actors and entity lists, ages the trail ring buffer and acts on pending next-level
 * or restart flags. Cursor callbacks arrive in createActionFor and input arrives in resolveWidget.
 * Most state is static and shared with the entity classes through public fields and static helpers
 * such as dropPellet, dropCoin and checkLevelEnd, and onEnter fills the state that the update and
 * drawing methods later read.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends ViewHook {
    private static Widget titleLabel;
    public static int barWidth;
    private static Widget iconStrip;
    private static Widget scoreDisplay;
    private static Image headerImage;
    private static Widget boardPanel;
    /**
     * Board geometry in pixels, set once by the constructor. The board is always 6 cells across
     * and 6 down, and maxX and maxY are the last pixel column and row inside it.
     */
    public static int cellWidth, cellHeight, boardWidth, boardHeight, halfCellWidth, maxX, maxY;
    public static int phase;
    /**
     * Price of shop item 6 for each stage 0 to 7, read when the shop table is built.
     */
    private static final int[] goalPrices;
    public static int stage;
    /**
     * Widget currently shown in the bottom message row, as set by setMessage; handleCommand
     * compares it with headerLabel to decide whether the countdown needs redrawing.
     */
    public static Widget focusedItem;
    /**
     * Set when setLevel wraps past stage 7. While it is true, the per-stage messages and dialogs
     * are skipped and finished levels show no reward panel.
     */
    public static boolean campaignDone;
    private static Widget sidebar;
    public static int carnivoreHints;
    public static int snailHints;
    public static int potionHints;
    private static Widget headerLabel;
    private static Widget messageLabel;
    /**
     * Scrolling box used by showMessage; its imageIndex holds the id of the message on display so
     * createActionFor can chain the next one.
     */
    public static Widget messageBox;
    private static Widget slotStrip;
    private static Widget priceLabel;
    private static Widget statusLabel;
    private static Widget buttonRow;
    private static Widget dialog;
    private static Widget okButton;
    private static Widget cheatPanel;
    private static Widget previewPanel;
    /**
     * Eight shop entries, each {state Integer, price Integer, description String, icon-strip
     * Image, shop-strip Image}, with state 0 locked, 1 available and 2 used up. Built by the last
     * loading step and cleared by resetLevel.
     */
    private static Object[][] slotData;
    public static Image backdrop;
    /**
     * One actor per unlocked slot index 0 to 11, null elsewhere. onEnter fills it before the
     * loader starts because loading steps 5 and 6 choose sprites from each actor's state.
     */
    public static Actor[] slots;
    public static Vector coins;
    public static Vector pellets;
    public static Vector fishes;
    public static Vector carnivores;
    public static Vector aliens;
    public static Vector snails;
    public static Vector dyingAliens;
    private static Vector particles;
    public static Vector dying;
    /**
     * Every fish and snail spawned here is added to living; checkLevelEnd queues a restart once it
     * is empty.
     */
    public static Vector living;
    /**
     * Ring buffer of 40 trail entries, each {remaining life in ms, x, y, frame width, frame
     * height, frame count, image id}. queueStart is the oldest entry and queueEnd the next free
     * one, so equal indices mean empty and at most 39 entries are held.
     */
    private static short[][] trails;
    private static int queueStart, queueEnd;
    /**
     * spawnTimer drives alien waves, levelTimer counts down a timed game and is null otherwise,
     * idleTimer only scrolls the ground strip, and hintTimer occasionally releases particles.
     */
    private static Cursor spawnTimer;
    public static Cursor levelTimer;
    private static Cursor idleTimer, hintTimer;
    /**
     * Cursor cell and its top-left pixel; setCursor keeps the two pairs in step.
     */
    private static int cursorCol, cursorRow;
    private static int cursorX, cursorY;
    public static int credits;
    /**
     * When set, the next pellet dropped from the board uses bomb type 3 instead of foodQuality;
     * that drop clears it.
     */
    private static boolean potionArmed;
    public static int boardOffsetX, headerHeight;
    private static int footerY;
    public static int world;
    public static int levelInWorld;
    /**
     * Alien setting for the stage, taken from alienModes. -1 means no aliens. Otherwise the low
     * two bits pick the kind, bit value 4 makes them flying, 8 adds a second alien per wave from
     * the fourth wave on, and 16 also loads sprites for kind 3.
     */
    public static int alienMode;
    private static int alienWaves;
    /**
     * Index into aliens of the alien the arrow keys fire at, or -1 when none is present and the
     * arrows move the cursor instead.
     */
    public static int targetAlien;
    /**
     * pelletCount counts pellets that are not free; resolveWidget drops a new one only while it is
     * below foodAmount + 1.
     */
    public static int pelletCount;
    public static int foodQuality;
    public static final byte[] slotDurations;
    private static int foodLimitHints;
    public static int foodAmount;
    public static int attackPower;
    private static int goalPieces;
    private static boolean firstCoinDropped;
    /**
     * In a timed game this holds the chosen duration index until onEnter runs, then the stage to
     * return to; in untimed play it is -1.
     */
    public static int activeSlot;
    private static boolean potionHintShown;
    private static boolean pendingRestart;
    private static boolean pendingNextLevel;
    /**
     * Stage whose reward dialog must follow the final-stage dialog, or -1 when no reward is due.
     */
    private static int pendingLevel;
    public static boolean loading;
    public static Creature shelterPet;
    public static boolean bonusActive;
    public static Cursor mineTimer;
    public static Racer mainSlot;
    public static Vehicle activeMarker;
    public static boolean lineActive;
    /**
     * Three toggles cleared by every reset; the first replaces the backdrop with a black fill.
     */
    public static boolean[] codeToggles;
    public static String timeText;
    /**
     * Written by the loader thread and polled by onEnter; volatile so the polling loop sees the
     * write.
     */
    private static volatile boolean assetsLoaded;
    /**
     * Image id for each slot's sprites and reward preview; slots 8 to 11 have -1.
     */
    public static final short[] slotImageIds = new short[]{160, 169, 140, 145, 175, 150, 177, 155, -1, -1, -1, -1};
    /**
     * Alien setting for each stage 0 to 7, copied into alienMode by onEnter.
     */
    private static final byte[] alienModes;
    public static int scale;

    public GameScreen() {
        super(null, 9, 12);
        // Average of two ratios taken from the view size; a width of 240 and a height of 320 give
        // (1365 + 768) / 2 = 1066.
        scale = (327680 / width + 245760 / height) / 2;
        headerLabel = Widget.fromText("", textFont, 0xFFA000, GameCanvas.screenWidth, 1);
        messageLabel = Widget.fromAnimatedText("", textFont, 0xFFFF00, GameCanvas.screenWidth, 1, 600, 400, 3, this, 1, 0);
        messageBox = Widget.fromScrollingText("", textFont, 0xFFFF00, GameCanvas.screenWidth, 1, 0, this);
        int labelHeight = headerLabel.height;
        // Height left for the board after the 18-pixel top bar, the 2-pixel spacer, the 6-pixel
        // divider and the message label.
        int boardSpace = GameCanvas.screenHeight - (26 + labelHeight);
        // Cells take whatever divides evenly into six. A 176 by 208 screen with a 14-pixel label
        // gives boardSpace 168, cells 29 by 28 and a board of 174 by 168.
        cellWidth = GameCanvas.screenWidth / 6;
        cellHeight = boardSpace / 6;
        boardWidth = 6 * cellWidth;
        boardHeight = 6 * cellHeight;
        // Rows lost to integer division go into the spacer so the column still fills the screen
        // height; with the numbers above this is 0.
        int spacerHeight = boardSpace - boardHeight;
        iconStrip = Widget.fromGrid(7, 1, 17, 18);
        iconStrip.hook = this;
        Vector topRow = new Vector();
        titleLabel = Widget.fromImage(null, 2, 18);
        topRow.addElement(titleLabel);
        topRow.addElement(iconStrip);
        // The score display takes the width left after the title image and the icon strip, and the
        // loader later builds headerImage at exactly this width.
        barWidth = GameCanvas.screenWidth - (titleLabel.width + iconStrip.width);
        scoreDisplay = new Widget(barWidth, 18);
        scoreDisplay.hook = this;
        topRow.addElement(scoreDisplay);
        Widget topBar = Widget.row(topRow, 18);
        Widget spacer = new Widget(width, 2 + spacerHeight);
        Vector boardRow = new Vector();
        boardPanel = new Widget(boardWidth, boardHeight);
        boardPanel.hook = this;
        boardRow.addElement(boardPanel);
        // The width not covered by the board, 2 pixels in the example, is handed to
        // distributeSpace for this row.
        Widget.distributeSpace(boardRow, false, GameCanvas.screenWidth - boardWidth, boardHeight);
        Widget boardBar = Widget.row(boardRow, boardHeight);
        Panel divider = new Panel(width, 6);
        Vector messageRow = new Vector();
        messageRow.addElement(headerLabel);
        // The bottom row holds a single widget at index 0, which setMessage swaps for whichever
        // message widget is current.
        buttonRow = Widget.column(messageRow, GameCanvas.screenWidth);
        Vector layout = new Vector();
        layout.addElement(topBar);
        layout.addElement(spacer);
        layout.addElement(boardBar);
        layout.addElement(divider);
        layout.addElement(buttonRow);
        rootWidget = Widget.column(layout, GameCanvas.screenWidth);
        halfCellWidth = cellWidth / 2;
        phase = 0;
        maxX = boardWidth - 1;
        maxY = boardHeight - 1;
        footerY = GameCanvas.screenHeight - 18;
        // Fixed-point value from the cell height: (cellHeight << 9) minus 6656, divided by
        // boardHeight. Cells 28 high on a 168-pixel board give (14336 - 6656) / 168 = 45.
        Vehicle.baseOffset = ((cellHeight << 9) - 6656) / boardHeight;
        Creature.sheetCount = halfCellWidth + 5 + 1;
        Walker.baseY = maxY - 30;
        // Margin that centres the board, rounding up: (176 - 174 + 1) / 2 = 1.
        boardOffsetX = (GameCanvas.screenWidth - boardWidth + 1) / 2;
        headerHeight = labelHeight;
        Vector shopItems = new Vector();
        slotStrip = Widget.fromGrid(7, 1, 17, 18 + GameCanvas.font.getHeight());
        slotStrip.hook = this;
        shopItems.addElement(slotStrip);
        priceLabel = Widget.fromText("", GameCanvas.font, 0x6000, 119, 2);
        shopItems.addElement(priceLabel);
        statusLabel = Widget.fromScrollingText("", GameCanvas.font, 0xFFFFFF, 119, 2, 0, null);
        shopItems.addElement(statusLabel);
        Panel separator = new Panel(119, 1);
        separator.color = 0x303030;
        shopItems.addElement(separator);
        shopItems.addElement(Widget.fromText(StringTable.getString(35), GameCanvas.font, 0x303030, 119, 1));
        sidebar = Widget.column(shopItems, 119);
        sidebar.color = 0xC28728;
        okButton = Widget.fromAnimatedText(StringTable.getString(34), GameCanvas.font, 0, dialogWidth, 1, 500, 500, 1, null, 0, 1000);
        // The debug panel is built only when cheats are enabled, and every later use checks the
        // same flag first.
        if (GameMidlet.cheatsEnabled) {
            cheatPanel = Widget.fromText("cheat", GameCanvas.font, 0xA800, dialogWidth, 10);
        }

        slots = new Actor[12];
        coins = new Vector();
        pellets = new Vector();
        fishes = new Vector();
        carnivores = new Vector();
        aliens = new Vector();
        snails = new Vector();
        dyingAliens = new Vector();
        particles = new Vector();
        dying = new Vector();
        living = new Vector();
        trails = new short[40][7];
        codeToggles = new boolean[3];
        // idleTimer has no hook, so it raises no callbacks; only its position is read, for the
        // ground scroll. hintTimer loops a 20000 ms segment and reports to this screen.
        idleTimer = new Cursor(null, new int[]{3000}, true);
        idleTimer.seek(1);
        hintTimer = new Cursor(this, new int[]{20000}, true);
        hintTimer.seek(1);
    }

    /**
     * Sets up a new level unless the call comes back from the pause screen, in which case the
     * running level carries on untouched. data is the unlocked-slot array, or null.
     */
    public final void onEnter(Object data, ViewHook from) {
        if (from != pauseScreen) {
            boolean[] unlocked = (boolean[]) data;
            // A timed game is chosen through activeSlot; demo mode uses its own length in seconds
            // instead of the per-slot minutes.
            if (activeSlot != -1) {
                if (GameMidlet.demoMode != 0) {
                    levelTimer = new Cursor(gameScreen, new int[]{GameMidlet.demoDuration * 1000}, false);
                } else {
                    // Durations are in minutes, so index 0 gives 5 × 60000 = 300000 ms.
                    levelTimer = new Cursor(gameScreen, new int[]{slotDurations[activeSlot] * 60000}, false);
                }

                // The timed stage is (activeSlot + 1) × 4 − 1, the last level of a world: 0 gives
                // stage 3 and 1 gives stage 7. The stage it replaces is kept in activeSlot so
                // resetLevel can restore it.
                int previousStage = stage;
                setLevel((activeSlot + 1) * 4 - 1, false);
                activeSlot = previousStage;
                timeText = Util.formatTime(levelTimer.total / 1000);
                credits = 200;
            } else {
                // Untimed play formats 1-based world and level numbers; stage 5 passes 2 and 2.
                timeText = StringTable.formatString(142, new String[]{Integer.toString(1 + world), Integer.toString(1 + levelInWorld)});
                credits = 200;
            }

            alienMode = alienModes[stage];
            if (alienMode != -1) {
                // Only stages with aliens get a spawn timer. Its three segments lead in turn to
                // message 171, the wave dialogs and the spawn itself in createActionFor.
                spawnTimer = new Cursor(this, new int[]{76000, 7500, 500}, false);
            }

            alienWaves = 0;
            attackPower = 0;
            // Without a saved array, every slot below the stage number is unlocked; stage 3
            // unlocks slots 0 to 2.
            if (unlocked == null) {
                unlocked = new boolean[12];

                for (int slot = 0; slot < stage; ++slot) {
                    unlocked[slot] = true;
                }
            }

            refreshMessage();
            overlay = null;
            pelletCount = 0;
            potionArmed = false;
            foodLimitHints = 0;
            foodAmount = 0;
            foodQuality = 0;
            goalPieces = 0;
            targetAlien = -1;
            firstCoinDropped = false;
            potionHintShown = false;
            carnivoreHints = 0;
            snailHints = 0;
            potionHints = 0;
            loading = false;
            shelterPet = null;
            bonusActive = false;
            mineTimer = null;
            mainSlot = null;
            activeMarker = null;
            lineActive = false;
            pendingNextLevel = false;
            pendingRestart = false;
            if (unlocked != null) {
                for (int slot = 0; slot < 12; ++slot) {
                    if (unlocked[slot]) {
                        Actor actor = null;
                        // Slots 0, 1, 4, 6 and 10 become Racer actors and the other seven become
                        // Creature actors.
                        switch (slot) {
                            case 0:
                            case 1:
                            case 4:
                            case 6:
                            case 10:
                                actor = new Racer(slot);
                                break;
                            case 2:
                            case 3:
                            case 5:
                            case 7:
                            case 8:
                            case 9:
                            case 11:
                                actor = new Creature(slot);
                                break;
                            default:
                                break;
                        }

                        slots[slot] = actor;
                        // Slot 1 becomes mainSlot with a looping mine timer. Slot 8 becomes the
                        // pet whose position onAlienRemoved uses, and slot 9 turns on bonusActive.
                        switch (slot) {
                            case 1:
                                mainSlot = (Racer) actor;
                                mineTimer = new Cursor(gameScreen, new int[]{34000, 200, 6000, 200}, true);
                                break;
                            case 8:
                                shelterPet = (Creature) actor;
                                break;
                            case 9:
                                bonusActive = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // Loading runs on its own thread while this thread polls every 25 ms until the loader
            // has finished and the canvas is running. Slots, world, stage and alienMode must
            // already be set, because the loading steps read them.
            assetsLoaded = false;
            (new Thread() {
                public final void run() {
                    GameScreen.loadAssetsTask();
                }
            }).start();

            // wait for the loader thread and the canvas
            while (!GameCanvas.running || !assetsLoaded) {
                try {
                    Thread.sleep(25L);
                } catch (Exception ignored) {
                }
            }

            // Games played are counted in record 3 and saved at once.
            GameMidlet.gamesPlayed = RecordStorage.readInt(3, 0, 0) + 1;
            RecordStorage.writeInt(3, 0, 0, GameMidlet.gamesPlayed);
            setCursor(1, 1);

            // Every level starts with two fish entering the board.
            for (int i = 0; i < 2; ++i) {
                spawnFish(0, true);
            }

            spawnParticles(particles, 25, maxY, 0, 5);
            if (spawnTimer != null) {
                spawnTimer.seek(1);
                // Stage 1 starts 34000 ms into the first 76000 ms segment, which leaves 42000 ms
                // before its first callback.
                if (stage == 1) {
                    spawnTimer.pos += 34000;
                }
            }

            if (levelTimer != null) {
                levelTimer.seek(1);
            }

            if (mineTimer != null) {
                mineTimer.seek(1);
            }

            // Opening message per stage; stage 3 gets one only in a timed game, and none are shown
            // once the campaign is done.
            int introMessage = -1;
            if (stage == 0) {
                introMessage = 143;
            } else if (stage == 1) {
                introMessage = 144;
            } else if (stage == 4) {
                introMessage = 146;
            } else if (stage == 3 && levelTimer != null) {
                introMessage = 147;
            }

            if (introMessage != -1 && !campaignDone) {
                showMessage(introMessage);
            }

            // On the first run flag (1,0,0) is unset, so it is written and a one-off dialog is
            // shown.
            if (!RecordStorage.readFlag(1, 0, 0)) {
                RecordStorage.writeInt(1, 0, 0, 1);
                showDialog(111, StringTable.getString(112), 2000, null);
            }
        }
    }

    /**
     * Stages 4 and up, and any play after the campaign, lead to boardPage, which is given a parent
     * transition from mainMenu; earlier stages reopen this screen.
     */
    public static final ViewHook nextScreen(ViewHook from) {
        ViewHook target = gameScreen;
        if (stage >= 4 || campaignDone) {
            target = boardPage;
        }

        ViewHook result = createTransition(from, target, 1, false, null);
        if (target == boardPage) {
            boardPage.parent = createTransition(mainMenu, boardPage, 1, false, null);
        }

        return result;
    }

    /**
     * Stage 8 lies past the campaign, so it wraps to 0 and marks the campaign done. world and
     * levelInWorld split the stage into groups of four, so stage 5 gives world 1, level 1. With
     * save set, the stage and the done flag are written to record 1.
     */
    public static final void setLevel(int level, boolean save) {
        stage = level;
        if (stage == 8) {
            stage = 0;
            campaignDone = true;
            if (save) {
                RecordStorage.writeInt(1, 0, 2, 1);
            }
        }

        world = stage / 4;
        levelInWorld = stage % 4;
        if (save) {
            RecordStorage.writeInt(1, 0, 1, stage);
        }
    }

    /**
     * Clears every per-level list and table. Ending a timed game restores the stage kept in
     * activeSlot and sets activeSlot back to -1. Any exception silently stops the remaining steps.
     */
    public final void resetLevel(boolean releaseBackdrop) {
        try {
            for (int i = 0; i < 12; ++i) {
                slots[i] = null;
            }

            coins.removeAllElements();
            pellets.removeAllElements();
            fishes.removeAllElements();
            carnivores.removeAllElements();
            aliens.removeAllElements();
            snails.removeAllElements();
            dyingAliens.removeAllElements();
            particles.removeAllElements();
            dying.removeAllElements();
            living.removeAllElements();
            slotData = null;
            if (levelTimer != null) {
                levelTimer = null;
                setLevel(activeSlot, false);
                activeSlot = -1;
            }

            spawnTimer = null;
            overlay = null;
            queueStart = 0;
            queueEnd = 0;

            for (int i = 0; i < 3; ++i) {
                codeToggles[i] = false;
            }

            previewPanel = null;
            // Only the alien, creature and racer frames are dropped. Vehicle, bomb, fish and
            // walker frames stay cached, and their loading steps skip work when the arrays are
            // already set.
            releaseImages(releaseBackdrop);
            SoundPlayer.stop();
        } catch (Exception ignored) {
        }

    }

    /**
     * Routes input by the widget it came from: shop, board, dialog, debug panel, or a dismiss
     * press on an animated overlay. key is a bit mask in which bits 23 to 29 select shop items 0
     * to 6 directly.
     */
    public final Object resolveWidget(Widget source, int index, int key) {
        if (source == sidebar) {
            statusLabel.resolve(index, key);
            if (key != 0) {
                int item = -1;
                boolean buy = false;
                // Shortcut keys get their item from the bit position: 0x02000000 / 8388608 = 4,
                // and its log2 gives item 2. 1048576 means item 7.
                if ((key & 0xf0000) == 0 && key != 32768) {
                    if (key == 1048576) {
                        item = 7;
                        buy = true;
                    } else if ((key & 0x3f800000) != 0) {
                        item = DrawUtil.floorLog2((key & 0x3f800000) / 8388608);
                        buy = true;
                    }
                } else {
                    // Arrow and select keys go to the slot strip, which returns a tag and the item
                    // index. Only the TAG_PAIR tag counts as a purchase; any other result just
                    // refreshes that item's text.
                    Object[] result;
                    if ((result = (Object[]) slotStrip.resolve(index, key)) != null) {
                        buy = result[0] == Widget.TAG_PAIR;
                        item = ((Integer) ((Object[]) result[1])[0]).intValue();
                    }
                }

                if (item != -1) {
                    if (buy) {
                        // A successful purchase is turned into item 7 so the shop closes; a
                        // refused one leaves the shop open.
                        if (item != 7 && trySlotUse(item) == 0) {
                            item = 7;
                        }

                        if (item == 7) {
                            overlay = null;
                        }
                    } else {
                        updateSlotText(item);
                    }
                }
            }

            return Widget.TAG_PAIR;
        }

        if (source == boardPanel) {
            int action;
            // Bits below 15 are masked off so only action bits remain. A shortcut purchase from
            // the board reports only the too-expensive result, showing the item's price.
            if (((action = key & ~0x7fff) & 0x3f800000) != 0) {
                int item = DrawUtil.floorLog2((action & 0x3f800000) / 8388608);
                if (trySlotUse(item) == 1) {
                    setMessage(StringTable.formatSingle(154, DrawUtil.formatCurrency(((Integer) slotData[item][1]).intValue())), 5, false, 154);
                }
            } else if (targetAlien != -1) {
                if ((action & 0xf0000) != 0) {
                    int dx = 0;
                    int dy = 0;
                    switch (action) {
                        case 65536:
                            dy = -1;
                            break;
                        case 131072:
                            dy = 1;
                            break;
                        case 262144:
                            dx = -1;
                            break;
                        case 524288:
                            dx = 1;
                            break;
                        default:
                            break;
                    }

                    ((Shooter) aliens.elementAt(targetAlien)).shoot(dx, dy);
                } else if (action == 32768 || action == 4194304) {
                    if (stage == 1 && !campaignDone) {
                        showMessage(175);
                    }

                    // With 3 aliens the target runs 0, 1, 2 and back to 0.
                    targetAlien = (targetAlien + 1) % aliens.size();
                }
            } else if ((action & 0xf0000) != 0) {
                int col = cursorCol;
                int row = cursorRow;
                switch (action) {
                    case 65536:
                        // The cursor wraps at the edges: up from row 0 gives (0 + 6 - 1) % 6 = 5.
                        row = (cursorRow + 6 - 1) % 6;
                        break;
                    case 131072:
                        row = (cursorRow + 1) % 6;
                        break;
                    case 262144:
                        col = (cursorCol + 6 - 1) % 6;
                        break;
                    case 524288:
                        col = (cursorCol + 1) % 6;
                        break;
                    default:
                        break;
                }

                setCursor(col, row);
            } else if (action == 32768 || action == 4194304) {
                // At most foodAmount + 1 counted pellets can exist at once, each costing 5
                // credits, and with fewer than 5 credits nothing happens. The pellet is centred in
                // the cursor cell: a 29-pixel cell and a 10-pixel bomb put it 9 pixels in.
                if (pelletCount < foodAmount + 1) {
                    if (credits >= 5) {
                        int bombType = potionArmed ? 3 : foodQuality;
                        dropPellet(cursorX + (cellWidth - Bomb.widths[bombType]) / 2, cursorY + (cellHeight - Bomb.heights[bombType]) / 2, bombType, false);
                        potionArmed = false;
                        credits -= 5;
                    }
                } else if (foodLimitHints == 0) {
                    if (stage == 0) {
                        ++foodLimitHints;
                        if (!campaignDone) {
                            showMessage(149);
                        }
                    }

                    if (stage == 1 && ((Integer) slotData[2][0]).intValue() == 1) {
                        ++foodLimitHints;
                        if (!campaignDone) {
                            showMessage(150);
                        }
                    }
                }
            }
        } else if (overlay != null && source == dialog && overlay.animator == null) {
            if (key == 32768 && okButton.animator.segment != 0) {
                switch (dialog.imageIndex) {
                    case 126:
                        spawnFish(0, true);
                        break;
                    case 134:
                        credits = 100;
                        break;
                    default:
                        break;
                }

                overlay = null;
            }

            if (dialog.imageIndex == 136 && key == 1048576) {
                showShop();
            }
        } else if (GameMidlet.cheatsEnabled && source == cheatPanel) {
            if (key != 0) {
                overlay = null;
                switch (key & ~0xfffff) {
                    case Integer.MIN_VALUE:
                        pendingRestart = true;
                        break;
                    case 4194304:
                        credits += 5000;
                        break;
                    case 8388608:
                        spawnFish(0, false);
                        break;
                    case 16777216:
                        spawnFish(1, false);
                        break;
                    case 33554432:
                        spawnFish(2, false);
                        break;
                    case 67108864:
                        if (world == 1) {
                            spawnFish(3, false);
                        }
                        break;
                    case 134217728:
                        if (world == 0 && levelInWorld > 1 || world == 2) {
                            spawnFish(4, false);
                            break;
                        }

                        if (world == 1 && levelInWorld > 0) {
                            spawnSnail();
                        }
                        break;
                    case 536870912:
                        // Moves the countdown to 3 seconds before its end; in untimed play it
                        // finishes the level instead.
                        if (levelTimer != null) {
                            levelTimer.pos = levelTimer.segEnd - 3000;
                            break;
                        }

                        pendingNextLevel = true;
                        break;
                    case 1073741824:
                        if (spawnTimer != null) {
                            spawnTimer.pos = spawnTimer.segEnd;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (key == 32768 && overlay != null && overlay.animator != null && overlay.animator.speed == 0 && okButton.animator.segment != 0) {
            okButton.animator.speed = 0;
            overlay.animator.seek(-1);
        }

        return null;
    }

    /**
     * Key 9 opens the pause screen over this one; every other key gives no overlay.
     */
    public final ViewHook pickOverlay(int index, int key) {
        return key == 9 ? createTransition(this, pauseScreen, 0, true, null) : null;
    }

    /**
     * Per-frame update, with elapsed in milliseconds since the previous call. It always returns
     * this screen; leaving the screen goes through createActionFor.
     */
    public final ViewHook handleCommand(int elapsed, int key, Object data) {
        if (key == 9) {
            return createTransition(this, pauseScreen, 0, true, null);
        }

        if (key == 1048576) {
            showShop();
        } else if (GameMidlet.cheatsEnabled && key == 2097152) {
            overlay = Widget.wrap(cheatPanel, 1, 0, this, 0, 0);
        }

        if (levelTimer != null) {
            // Whole seconds left before and after advancing, so the text is rebuilt only when the
            // second changes. With total 300000 and pos going from 1500 to 2100, the count moves
            // from 298 to 297. The header is refreshed only while it shows the clock, id 14.
            int secondsBefore = (levelTimer.total - levelTimer.pos) / 1000;
            levelTimer.advance(elapsed);
            int secondsLeft = (levelTimer.total - levelTimer.pos) / 1000;
            if (secondsBefore != secondsLeft) {
                timeText = Util.formatTime(secondsLeft);
                if (focusedItem == headerLabel && headerLabel.imageIndex == 14) {
                    refreshMessage();
                }
            }
        }

        if (spawnTimer != null) {
            spawnTimer.advance(elapsed);
        }

        idleTimer.advance(elapsed);
        hintTimer.advance(elapsed);
        // Coins and the mine marker are collected by overlapping the cursor, but not while an
        // alien is targeted, and coins of type 6 are skipped.
        if (targetAlien == -1) {
            for (int i = 0; i < coins.size(); ++i) {
                Vehicle coin;
                if ((coin = (Vehicle) coins.elementAt(i)).type != 6) {
                    checkCursorHit(coin);
                }
            }

            if (activeMarker != null) {
                checkCursorHit(activeMarker);
            }
        }

        for (int i = 0; i < 12; ++i) {
            Actor actor;
            if ((actor = slots[i]) != null) {
                actor.update(elapsed);
            }
        }

        updateList(coins, elapsed);
        updateList(pellets, elapsed);
        updateList(fishes, elapsed);
        updateList(carnivores, elapsed);
        updateList(aliens, elapsed);
        updateList(snails, elapsed);
        updateList(dyingAliens, elapsed);

        // age the trail ring buffer and drop expired entries from its start
        int removed = 0;
        // Entries all start at 300 and age by the same amount, so they expire in insertion order
        // and removing from the start is enough. Subtracting removed keeps the index on the right
        // entry after queueStart moves: a start of 39 whose entry expires becomes 0, and the next
        // index is (0 - 1 + 1) % 40 = 0.
        for (int i = 0, count = (queueEnd - queueStart + 40) % 40; i < count; ++i) {
            short[] trail;
            (trail = trails[(queueStart - removed + i) % 40])[0] = (short) (trail[0] - elapsed);
            if (trail[0] <= 0) {
                queueStart = (queueStart + 1 + 40) % 40;
                ++removed;
            }
        }

        updateParticles(particles, elapsed);
        // At most one of next level, restart or out-of-credits is handled per frame, in that order
        // of priority.
        if (pendingNextLevel) {
            pendingNextLevel = false;
            GameMidlet.playSound(131074);
            int finishedStage = -1;
            if (!campaignDone) {
                finishedStage = stage;
            }

            // Stage 7 is the last. setLevel wraps it to 0 and sets campaignDone, and the stage's
            // reward is deferred in pendingLevel until dialog 121 closes. Other stages show their
            // reward at once with text 82 + stage, panel text 96 + stage and that stage's slot
            // images, while play after the campaign gets dialog 119 without a panel.
            boolean lastStage = stage == 7;
            Widget panel = null;
            int titleId;
            String text;
            if (lastStage) {
                pendingLevel = finishedStage;
                setLevel(stage + 1, true);
                titleId = 121;
                text = StringTable.getString(122);
            } else {
                setLevel(stage + 1, true);
                if (finishedStage != -1) {
                    titleId = 113;
                    text = StringTable.getString(82 + finishedStage);
                    panel = createSlotPanel(96 + finishedStage, loadSlotImages(finishedStage));
                } else {
                    titleId = 119;
                    text = StringTable.getString(120);
                }
            }

            showDialog(titleId, text, 2000, panel);
        } else if (pendingRestart) {
            pendingRestart = false;
            // In stage 0 of the first campaign, losing every fish and snail brings dialog 126,
            // whose OK adds a fish. Elsewhere the sound plays and dialog 117 ends the level.
            if (!campaignDone && stage == 0) {
                showDialog(126, StringTable.getString(127), 0, null);
            } else {
                GameMidlet.playSound(131075);
                showDialog(117, StringTable.getString(118), 2000, null);
            }
        } else if (credits == 0 && stage == 0 && overlay == null && !campaignDone) {
            showDialog(134, StringTable.getString(135), 0, null);
        }

        return this;
    }

    /**
     * Timer callback. For the overlay animator, direction 1 means the overlay has finished opening
     * and the OK button starts; any other direction means it has closed, and the dialog id decides
     * where play goes next.
     */
    public final Object createActionFor(Cursor timer) {
        if (overlay != null && timer == overlay.animator) {
            ViewHook next = null;
            if (timer.dir == 1) {
                okButton.animator.seek(1);
            } else {
                Widget content = (Widget) overlay.content;
                overlay = null;
                if (content == dialog) {
                    switch (dialog.imageIndex) {
                        case 113:
                        case 119:
                            // After setLevel, stage 0 here means the campaign has just wrapped, so
                            // play returns to the main menu.
                            if (stage == 0) {
                                resetLevel(true);
                                next = createTransition(this, mainMenu, 1, false, null);
                                break;
                            }

                            resetLevel(true);
                            next = nextScreen(this);
                            break;
                        // 117 follows a lost level and 123 an expired countdown; both reset the
                        // level and leave for the main menu, or for the demo page in demo mode.
                        case 117:
                        case 123:
                            resetLevel(true);
                            if (GameMidlet.demoMode == 0) {
                                next = createTransition(this, mainMenu, 0, false, null);
                                break;
                            }

                            next = createTransition(this, demoPage, 0, false, null);
                            break;
                        case 121:
                            // After the final dialog, the deferred reward for the last stage opens
                            // as a new dialog 113; without one the level resets and play goes to
                            // the main menu.
                            if (pendingLevel != -1) {
                                showDialog(113, StringTable.getString(82 + pendingLevel), 2000, createSlotPanel(96 + pendingLevel, loadSlotImages(pendingLevel)));
                                break;
                            }

                            resetLevel(true);
                            next = createTransition(this, mainMenu, 1, false, null);
                            break;
                        default:
                            break;
                    }
                }
            }

            return next;
        }

        if (timer == levelTimer) {
            // The best score per world is kept in record 2 and replaced when beaten. Dialog 123
            // lists this game's credits and the best.
            int best = RecordStorage.readInt(2, world, 0);
            if (credits > best) {
                best = credits;
                RecordStorage.writeInt(2, world, 0, credits);
            }

            String text = StringTable.getString(124) + '\n' + Integer.toString(credits) + '\n' + '\n' + StringTable.getString(125) + '\n' + Integer.toString(best);
            showDialog(123, text, 2000, null);
        } else if (timer == spawnTimer) {
            int segment;
            // Segment 0 shows message 171 in the animated label. Segment 1 shows a dialog chosen
            // by stage and wave count. Segment 2 spawns. visited records which of the first two
            // steps ran.
            if ((segment = spawnTimer.segment) == 0) {
                setMessage(StringTable.getString(171), 4, true, 171);
                spawnTimer.visited[0] = true;
            } else if (segment == 1) {
                if (stage == 1) {
                    if (alienWaves == 0) {
                        if (!campaignDone) {
                            showDialog(128, StringTable.getString(129), 0, null);
                        }
                    } else if (alienWaves == 1 && !campaignDone) {
                        showDialog(130, StringTable.getString(131), 0, null);
                    }
                } else if (stage == 3 && alienWaves == 3 && !campaignDone) {
                    showDialog(140, StringTable.getString(141), 0, null);
                }

                spawnTimer.visited[1] = true;
            } else if (segment == 2) {
                // If the timer reaches the spawn step without both earlier steps having run, as
                // when the debug panel jumps it, it is moved to the segment end and both are
                // marked run instead of spawning; the timer itself is returned rather than null.
                if (!spawnTimer.visited[0] || !spawnTimer.visited[1]) {
                    spawnTimer.pos = spawnTimer.segEnd;
                    spawnTimer.visited[0] = true;
                    spawnTimer.visited[1] = true;
                    return spawnTimer;
                }

                // Stage 3 has alienMode 12, so it spawns kind 0 flying, with a second alien per
                // wave once alienWaves is 3 or more. The first spawn also makes that alien the
                // target.
                int kind = alienMode & 3;
                if (targetAlien == -1) {
                    targetAlien = 0;
                }

                boolean flying = (alienMode & 4) != 0;
                boolean doubled = (alienMode & 8) != 0;
                aliens.addElement(new Shooter(kind, flying));
                if (doubled && alienWaves >= 3) {
                    aliens.addElement(new Shooter(kind, flying));
                }

                ++alienWaves;
            }
        } else if (mainSlot != null && timer == mineTimer) {
            // At segment 1 of the mine cycle a type-5 Vehicle appears 2 pixels above mainSlot; at
            // segment 2 it is removed if lineActive is still set.
            if (timer.segment == 1) {
                activeMarker = new Vehicle(mainSlot.x, mainSlot.y - 2, 5, false);
                lineActive = true;
            } else if (timer.segment == 2 && lineActive) {
                activeMarker.remove();
            }
        } else if (timer == messageLabel.animator) {
            // When the animated label reaches its last segment, the clock comes back.
            if (timer.segment == timer.size - 1) {
                refreshMessage();
            }
        } else if (timer == hintTimer) {
            // On each hint-timer callback there is one chance in three of particles rising from
            // the bottom of the board.
            if (Util.randomBelow(3) == 0) {
                spawnParticles(particles, 25, maxY, 0, 5);
            }
        } else if (timer == messageBox.animator && timer.segment == timer.size - 1) {
            // Chained messages: 144 leads to 145 and 143 to 151 unless the campaign is done, and
            // 147 always leads to 148. A finished message that does not loop brings the clock
            // back.
            int messageId;
            if ((messageId = messageBox.imageIndex) == 144) {
                if (!campaignDone) {
                    showMessage(145);
                }
            } else if (messageId == 143) {
                if (!campaignDone) {
                    showMessage(151);
                }
            } else if (messageId == 147) {
                showMessage(148);
            } else if (!timer.loop) {
                refreshMessage();
            }
        }

        return null;
    }

    /**
     * codeToggles[0] swaps the backdrop for a black block footerY rows tall that ends one row
     * above the bottom; otherwise the backdrop is anchored bottom-left.
     */
    public final void drawBackground(Graphics g) {
        if (codeToggles[0]) {
            g.setColor(0);
            g.fillRect(0, height - 1 - footerY, width, footerY);
        } else {
            g.drawImage(backdrop, 0, height, Graphics.BOTTOM | Graphics.LEFT);
        }

    }

    /**
     * Shop and icon strip cells share frame image 8, using source row 18 for available items and
     * row 0 otherwise. The shop strip also draws the 1-based number below the frame, a gauge and a
     * selection outline.
     */
    public final boolean drawCell(Graphics g, Widget source, int index, int column, boolean selected, int areaWidth, int areaHeight) {
        if (source == slotStrip) {
            if (index != -1) {
                Object[] data = slotData[index];
                boolean available = ((Integer) data[0]).intValue() == 1;
                int frameY = available ? 18 : 0;
                DrawUtil.drawImageAt(g, ResourceLoader.imageById(8), 0, 0, areaWidth, 18, 0, frameY);
                g.setFont(GameCanvas.font);
                g.setColor(16777215);
                g.drawString(Integer.toString(index + 1), areaWidth / 2, 18, Graphics.TOP | Graphics.HCENTER);
                if (available) {
                    this.drawGauge((Image) data[4], index, g, areaWidth, 18, 0);
                }

                if (selected) {
                    g.drawImage(ResourceLoader.imageById(9), 0, 0, 0);
                }
            }
        } else if (source == iconStrip) {
            Object[] data = slotData[index];
            boolean available = ((Integer) data[0]).intValue() == 1;
            int frameY = available ? 18 : 0;
            DrawUtil.drawImageAt(g, ResourceLoader.imageById(8), 0, 0, areaWidth, areaHeight, 0, frameY);
            if (available) {
                this.drawGauge((Image) data[3], index, g, areaWidth, areaHeight, 0);
            }
        }

        return true;
    }

    public final boolean drawItem(Graphics g, Widget source) {
        if (source == iconStrip) {
            return false;
        } else if (source == scoreDisplay) {
            g.drawImage(headerImage, 0, 0, 0);
            int value = credits;
            // Digits are 6 pixels wide and placed right to left from 2 pixels inside the right
            // edge. The do-while still draws one 0 when credits are 0. For 205, 5 lands at width −
            // 8, 0 at width − 14 and 2 at width − 20, and digit n is cut from row n × 8 of image
            // 11.
            int digitX = source.width - 1 - 1;
            Image digits = ResourceLoader.imageById(11);

            // digits are drawn right to left
            do {
                int digit = value % 10;
                value /= 10;
                digitX -= 6;
                DrawUtil.drawImageAt(g, digits, digitX, 5, 6, 8, 0, digit * 8);
            } while (value != 0);

            return true;
        } else if (source == boardPanel) {
            Image ground = ResourceLoader.imageById(15);
            // Source x for the ground strip runs from 0 to 50 over each 3000 ms loop of idleTimer.
            DrawUtil.drawImageAt(g, ground, 0, 0, width, ground.getHeight(), idleTimer.pos * 50 / idleTimer.total, 0);
            // mainSlot and its marker are drawn first, under everything. Coins come after the slot
            // actors so they stay on top, followed by trails, particles and the cursor.
            if (mainSlot != null) {
                mainSlot.draw(g);
                if (activeMarker != null) {
                    activeMarker.draw(g);
                }
            }

            this.drawList(g, snails);
            this.drawList(g, pellets);
            this.drawList(g, fishes);
            this.drawList(g, carnivores);
            this.drawList(g, dyingAliens);
            this.drawList(g, aliens);

            for (int i = 0; i < 12; ++i) {
                Actor actor;
                if ((actor = slots[i]) != null && actor != mainSlot) {
                    actor.draw(g);
                }
            }

            this.drawList(g, coins);

            for (int i = 0; i < (queueEnd - queueStart + 40) % 40; ++i) {
                short[] trail = trails[(queueStart + i) % 40];
                // Trail frame from age: (300 − life) × frameCount / 300, so 4 frames at life 150
                // give frame 2, cut from source row 2 × frame height.
                int frame = (300 - trail[0]) * trail[5] / 300;
                DrawUtil.drawImageAt(g, ResourceLoader.imageById(trail[6]), trail[1], trail[2], trail[3], trail[4], 0, frame * trail[4]);
            }

            drawParticles(particles, g);
            // The cursor shows only when no alien is targeted: dark brackets, then white ones
            // inset by one pixel, and a centre dot 2 pixels wide, or 3 when the cell size is odd.
            // An armed potion draws its bomb image at the centre.
            if (targetAlien == -1) {
                int frameX = cursorX;
                int frameY = cursorY;
                int cornerWidth = cellWidth / 3;
                int cornerHeight = cellHeight / 3;
                g.setColor(6447714);
                drawFrame(g, frameX, frameY, cornerWidth, cornerHeight, cellWidth, cellHeight);
                g.setColor(16777215);
                drawFrame(g, frameX + 1, frameY + 1, cornerWidth - 1, cornerHeight - 1, cellWidth - 2, cellHeight - 2);
                int centerX = frameX + halfCellWidth - 1;
                int centerY = frameY + cellHeight / 2 - 1;
                g.fillRect(centerX, centerY, 2 + cellWidth % 2, 2 + cellHeight % 2);
                if (potionArmed) {
                    g.drawImage(Bomb.frames[3][0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            return true;
        } else if (source == sidebar) {
            return false;
        }

        return false;
    }

    // draws the four corner brackets of a frame
    private static void drawFrame(Graphics g, int x, int y, int cornerWidth, int cornerHeight, int frameWidth, int frameHeight) {
        // Each corner is one horizontal and one vertical bar, one pixel thick; the far edges sit
        // at frameWidth − 1 and frameHeight − 1.
        g.fillRect(x, y, cornerWidth, 1);
        g.fillRect(x, y, 1, cornerHeight);
        g.fillRect(x, y + (frameHeight - 1), cornerWidth, 1);
        g.fillRect(x, y + (frameHeight - cornerHeight), 1, cornerHeight);
        g.fillRect(x + (frameWidth - cornerWidth), y, cornerWidth, 1);
        g.fillRect(x + (frameWidth - 1), y, 1, cornerHeight);
        g.fillRect(x + (frameWidth - cornerWidth), y + (frameHeight - 1), cornerWidth, 1);
        g.fillRect(x + (frameWidth - 1), y + (frameHeight - cornerHeight), 1, cornerHeight);
    }

    /**
     * Builds a column of margin, title, optional panel, wrapped text list, OK button and margin,
     * and opens it as gameScreen's overlay. The title id is stored in imageIndex, which is how
     * resolveWidget and createActionFor tell dialogs apart.
     */
    private static void showDialog(int titleId, String text, int delay, Panel extra) {
        int available = dialogHeight - okButton.height;
        // The 14 pixels cover the two 7-pixel margins; the title and any extra panel come out of
        // what is left for the text list.
        available -= 14;
        Panel title = Widget.fromText(StringTable.getString(titleId), textFont, 0x800080, dialogWidth, 4);
        int listHeight = available - title.height;
        if (extra != null) {
            listHeight -= extra.height;
        }

        // Text is wrapped to the dialog width less the same 14 pixels.
        String[] lines = TextUtil.wrapLines(textFont, text, dialogWidth - 14);
        Widget[] listOut = new Widget[1];
        Widget list = Widget.fromSelectList(2, lines, null, lines.length, textFont, 0, listHeight, dialogWidth, 458752, 255, 64, listOut);
        listOut[0].alignment = 1;
        Vector items = new Vector();
        Panel margin = new Panel(dialogWidth, 7);
        items.addElement(margin);
        if (title != null) {
            items.addElement(title);
        }

        if (extra != null) {
            items.addElement(extra);
        }

        items.addElement(list);
        items.addElement(okButton);
        items.addElement(margin);
        dialog = Widget.column(items, dialogWidth);
        dialog.imageIndex = titleId;
        dialog.color = -3;
        gameScreen.overlay = Widget.wrap(dialog, 0, delay, gameScreen, 0, -1);
        okButton.animator.seek(1);
        // With a delay, the OK button is held at speed 0; createActionFor seeks it forward again
        // when the overlay finishes opening.
        if (delay != 0) {
            okButton.animator.speed = 0;
        }

    }

    /**
     * Mode 4 writes the header, or the animated label when animate is set. Other modes use the
     * scrolling box, which is skipped when it is already current and holds the same text. The
     * widget chosen replaces the single entry of the bottom row and records messageId in
     * imageIndex.
     */
    private static void setMessage(String text, int mode, boolean animate, int messageId) {
        Widget target = null;
        if (mode == 4) {
            if (animate) {
                messageLabel.setText(text);
                messageLabel.animator.seek(1);
                target = messageLabel;
            } else {
                headerLabel.setText(text);
                target = headerLabel;
            }
        } else if (focusedItem != messageBox || !messageBox.content.equals(text)) {
            messageBox.setScrollText(text);
            messageBox.animator.loop = animate;
            target = messageBox;
        }

        if (target != null) {
            target.imageIndex = messageId;
            ((Panel[]) buttonRow.content)[0] = target;
            focusedItem = target;
        }

    }

    public static final void showMessage(int messageId) {
        setMessage(StringTable.getString(messageId), 5, false, messageId);
    }

    /**
     * Id 14 marks the clock header; handleCommand checks for that id before refreshing.
     */
    private static void refreshMessage() {
        setMessage(timeText, 4, false, 14);
    }

    private static void updateList(Vector list, int elapsed) {
        for (int i = 0; i < list.size(); ++i) {
            Actor actor = (Actor) list.elementAt(i);
            actor.update(elapsed);
        }

    }

    private void drawList(Graphics g, Vector list) {
        for (int i = 0; i < list.size(); ++i) {
            Actor actor = (Actor) list.elementAt(i);
            actor.draw(g);
        }

    }

    /**
     * Particles rise from the alien's bottom centre. When the last alien is gone, aiming ends, the
     * spawn cycle restarts, the clock returns and the cursor jumps to the alien's cell. Fish
     * marked arrived are then moved to the pet's fixed-point position and cleared. Otherwise the
     * target becomes the last alien in the list.
     */
    public static final void onAlienRemoved(Shooter alien) {
        spawnParticles(particles, alien.x + alien.width / 2, alien.y + alien.height, 0, 5);
        if (aliens.size() == 0) {
            targetAlien = -1;
            spawnTimer.seek(1);
            refreshMessage();
            setCursor(alien.x / cellWidth, alien.y / cellHeight);
            if (shelterPet != null) {
                // The loop runs backwards over fishes, each entry cast to Cannon.
                for (int i = fishes.size() - 1; i >= 0; --i) {
                    Cannon fish;
                    if ((fish = (Cannon) fishes.elementAt(i)).arrived) {
                        fish.fixedX = shelterPet.fixedX;
                        fish.fixedY = shelterPet.fixedY;
                        fish.syncPosition();
                        fish.arrived = false;
                    }
                }
            }
        } else {
            targetAlien = aliens.size() - 1;
        }

    }

    /**
     * Free pellets are not counted against the limit checked in resolveWidget.
     */
    public static final void dropPellet(int x, int y, int type, boolean free) {
        if (!free) {
            ++pelletCount;
        }

        pellets.addElement(new Bomb(x, y, type, free));
    }

    /**
     * The first coin of stage 0 brings message 156 during the first campaign. With collect set,
     * the coin is collected as soon as it is added.
     */
    public static final void dropCoin(int x, int y, int type, boolean flag, boolean collect) {
        if (stage == 0 && !firstCoinDropped) {
            firstCoinDropped = true;
            if (!campaignDone) {
                showMessage(156);
            }
        }

        Vehicle coin = new Vehicle(x, y, type, flag);
        coins.addElement(coin);
        if (collect) {
            coin.collect();
        }

    }

    /**
     * The fish is added to its own owners vector and to living. entering puts it in state 2, which
     * is how the two opening fish and the fish from dialog 126 start. Particles rise from its
     * centre at one twelfth of the board height.
     */
    private static void spawnFish(int kind, boolean entering) {
        Cannon fish = new Cannon(kind);
        fish.owners.addElement(fish);
        living.addElement(fish);
        if (entering) {
            fish.state = 2;
        }

        spawnParticles(particles, fish.centerX(), boardHeight / 12, 0, 5);
    }

    private static void spawnSnail() {
        Walker walker = new Walker();
        snails.addElement(walker);
        living.addElement(walker);
    }

    /**
     * Opens the shop with item 0's price and text shown.
     */
    private static void showShop() {
        updateSlotText(0);
        gameScreen.overlay = Widget.wrap(sidebar, 1, 0, gameScreen, 0, 0);
    }

    /**
     * Item 6 stays locked in timed games. Only a locked item changes, so a repeat call shows no
     * second message or dialog; dialogs and messages appear only during the first campaign.
     */
    public static final void unlockSlot(int slot) {
        if (slot != 6 || levelTimer == null) {
            Object[] data = slotData[slot];
            if (((Integer) data[0]).intValue() == 0) {
                setSlotState(data, 1);
                int messageId = -1;
                int dialogTitle = -1;
                int dialogText = -1;
                switch (slot) {
                    case 0:
                        if (stage == 0) {
                            dialogTitle = 136;
                            dialogText = 137;
                        } else if (stage == 1) {
                            dialogTitle = 132;
                            dialogText = 133;
                        }

                        if (stage == 1 || stage == 4 || stage == 8) {
                            messageId = 176;
                        }
                        break;
                    case 1:
                        if (stage == 1) {
                            messageId = 159;
                        }
                        break;
                    case 2:
                        if (stage == 1) {
                            messageId = 155;
                        }
                        break;
                    case 6:
                        if (stage == 0) {
                            dialogTitle = 138;
                            dialogText = 139;
                        }
                        break;
                    default:
                        break;
                }

                if (dialogTitle != -1 && !campaignDone) {
                    showDialog(dialogTitle, StringTable.getString(dialogText), 0, null);
                }

                if (messageId != -1 && !campaignDone) {
                    showMessage(messageId);
                }

            }
        }
    }

    // 0 bought, 1 too expensive, 2 used up, 3 locked
    private static int trySlotUse(int slot) {
        // Returns -1 only for an unknown state. The price is taken before the effect is applied.
        // Food quality caps at 2, food amount at 8, attack power at 5 and goal pieces at 3, where
        // the item becomes used up. Gauges split their images into exactly that many frames and
        // are drawn only for available items, so the frame index stays in range.
        Object[] data = slotData[slot];
        int result = -1;
        switch (((Integer) data[0]).intValue()) {
            case 0:
                result = 3;
                break;
            case 1:
                int price;
                if ((price = ((Integer) data[1]).intValue()) > credits) {
                    result = 1;
                    break;
                }

                credits -= price;
                switch (slot) {
                    case 0:
                        spawnFish(0, false);
                        break;
                    case 1:
                        ++foodQuality;
                        if (foodQuality == 2) {
                            setSlotState(data, 2);
                        }

                        // In world 0, level 1 the food-quality upgrade also unlocks items 2 and 6.
                        if (world == 0 && levelInWorld == 1) {
                            unlockSlot(2);
                            unlockSlot(6);
                        }
                        break;
                    case 2:
                        ++foodAmount;
                        if (foodAmount == 8) {
                            setSlotState(data, 2);
                        }
                        break;
                    // In world 0 item 3 buys a kind-4 fish and, from level 2, unlocks items 6 and
                    // 5. In other worlds it arms the potion for the next pellet, with a one-time
                    // message in world 1, level 0.
                    case 3:
                        if (world == 0) {
                            spawnFish(4, false);
                            if (world == 0 && levelInWorld >= 2) {
                                unlockSlot(6);
                                unlockSlot(5);
                            }
                        } else {
                            potionArmed = true;
                            if (world == 1 && levelInWorld == 0 && !potionHintShown) {
                                potionHintShown = true;
                                if (!campaignDone) {
                                    showMessage(170);
                                }
                            }
                        }
                        break;
                    // Only world 1 gets a snail here, and from level 1 on the purchase also
                    // unlocks items 6 and 5.
                    case 4:
                        if (world == 1) {
                            spawnSnail();
                            if (levelInWorld >= 1) {
                                unlockSlot(6);
                                unlockSlot(5);
                            }
                        }
                        break;
                    case 5:
                        ++attackPower;
                        if (attackPower == 5) {
                            setSlotState(data, 2);
                        }
                        break;
                    case 6:
                        // The third goal piece sets pendingNextLevel, so the level ends on the
                        // next frame.
                        ++goalPieces;
                        switch (goalPieces) {
                            case 1:
                                if (stage == 0 && !campaignDone) {
                                    showMessage(152);
                                }
                                break;
                            case 2:
                                if (stage == 0 && !campaignDone) {
                                    showMessage(153);
                                }
                                break;
                            case 3:
                                pendingNextLevel = true;
                                setSlotState(data, 2);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

                result = 0;
                break;
            case 2:
                result = 2;
                break;
            default:
                break;
        }

        return result;
    }

    private static void setSlotState(Object[] data, int state) {
        data[0] = new Integer(state);
    }

    /**
     * Gauged items cut one frame from a vertical strip. The frame height is the image height
     * divided by the item's cap, and the frame y is the current level times that height: a
     * 40-pixel image for food amount gives 5-pixel frames, and level 3 sits at y 15. Other items
     * draw the whole image centred.
     */
    private void drawGauge(Image image, int slot, Graphics g, int areaWidth, int areaHeight, int offsetX) {
        int imageHeight = image.getHeight();
        int frameY = -1;
        int frameHeight = -1;
        switch (slot) {
            case 1:
                frameHeight = imageHeight / 2;
                frameY = foodQuality * frameHeight;
                break;
            case 2:
                frameHeight = imageHeight / 8;
                frameY = foodAmount * frameHeight;
                break;
            case 5:
                frameHeight = imageHeight / 5;
                frameY = attackPower * frameHeight;
                break;
            case 6:
                frameHeight = imageHeight / 3;
                frameY = goalPieces * frameHeight;
                break;
            default:
                break;
        }

        if (frameY != -1) {
            int imageWidth = image.getWidth();
            DrawUtil.drawImageAt(g, image, (areaWidth - imageWidth) / 2 + offsetX, (areaHeight - frameHeight) / 2, imageWidth, frameHeight, 0, frameY);
        } else {
            g.drawImage(image, areaWidth / 2 + offsetX, areaHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    /**
     * The price shows only for an available item with a nonzero price. The status reads string 66
     * when locked, 67 when used up, and for an available item its description if affordable, or
     * string 65 if not.
     */
    private static void updateSlotText(int slot) {
        Object[] data = slotData[slot];
        int state = ((Integer) data[0]).intValue();
        int price = ((Integer) data[1]).intValue();
        priceLabel.setText(state == 1 ? price == 0 ? "" : DrawUtil.formatCurrency(price) : "");

        String text = null;
        switch (state) {
            case 0:
                text = StringTable.getString(66);
                break;
            case 1:
                text = price <= credits ? (String) data[2] : StringTable.getString(65);
                break;
            case 2:
                text = StringTable.getString(67);
                break;
            default:
                break;
        }

        statusLabel.setScrollText(text);
    }

    /**
     * Each particle is int[5] {x jittered by up to 5 either way, y in 9-bit fixed point, y at
     * which it is removed, speed step 0 to 4, frame 0 to 2}.
     */
    public static final void spawnParticles(Vector list, int x, int y, int minY, int count) {
        for (int i = 0; i < count; ++i) {
            int[] particle;
            (particle = new int[5])[0] = x + (Util.randomBelow(11) - 5);
            particle[1] = y << 9;
            particle[2] = minY;
            particle[3] = Util.randomBelow(5);
            particle[4] = Util.randomBelow(3);
            list.addElement(particle);
        }

    }

    public static final void updateParticles(Vector list, int elapsed) {
        for (int i = 0; i < list.size(); ++i) {
            int[] particle = (int[]) list.elementAt(i);
            // Rises at 40 + 5 × step pixels per second in fixed point. Step 2 over 50 ms moves (50
            // × 50 << 9) / 1000 = 1280, or 2.5 pixels.
            particle[1] -= (elapsed * (40 + 5 * particle[3]) << 9) / 1000;
            if (particle[1] >> 9 < particle[2]) {
                // i is stepped back so the element that shifts into this index is not skipped.
                list.removeElementAt(i--);
            }
        }

    }

    public static final void drawParticles(Vector list, Graphics g) {
        for (int i = 0; i < list.size(); ++i) {
            int[] particle = (int[]) list.elementAt(i);
            // Frames are 10 by 10 pixels cut from image 7, with the frame index picking the source
            // row.
            int y = particle[1] >> 9;
            int x = particle[0];
            int frame = particle[4];
            DrawUtil.drawImageAt(g, ResourceLoader.imageById(7), x, y, 10, 10, 0, frame * 10);
        }

    }

    public static final void addTrail(short x, short y, short frameWidth, short frameHeight, short frameCount, short imageId) {
        // When the buffer is full the new trail is dropped; each entry starts with 300 ms of life.
        if ((queueEnd + 1) % 40 != queueStart) {
            short[] trail = trails[queueEnd];
            trail[0] = 300;
            trail[1] = x;
            trail[2] = y;
            trail[3] = frameWidth;
            trail[4] = frameHeight;
            trail[5] = frameCount;
            trail[6] = imageId;
            queueEnd = (queueEnd + 1) % 40;
        }

    }

    /**
     * Pixel position follows the cell directly, so cell (1, 1) with 29 by 28 cells sits at (29,
     * 28).
     */
    private static void setCursor(int col, int row) {
        cursorCol = col;
        cursorRow = row;
        cursorX = cursorCol * cellWidth;
        cursorY = cursorRow * cellHeight;
    }

    /**
     * The first reward frame sets the preview height, and the text goes underneath in the dialog
     * width.
     */
    private static Widget createSlotPanel(int textId, Image[] frames) {
        Vector items = new Vector();
        Image first = frames[0];
        previewPanel = Widget.fromImage(first, dialogWidth, first.getHeight());
        items.addElement(previewPanel);
        items.addElement(Widget.fromText(StringTable.getString(textId), GameCanvas.font, 64, dialogWidth, 2));
        return Widget.column(items, dialogWidth);
    }

    private static void checkCursorHit(Vehicle target) {
        // Strict overlap test, so edges that only touch do not count: a coin starting exactly at
        // cursorX + cellWidth is not collected.
        if (cursorX + cellWidth > target.x && cursorX < target.x + target.width && cursorY + cellHeight > target.y && cursorY < target.y + target.height) {
            target.collect();
        }

    }

    /**
     * Only flags the restart; handleCommand opens the dialog on a later frame.
     */
    public static final void checkLevelEnd() {
        if (living.size() == 0) {
            pendingRestart = true;
        }

    }

    /**
     * Loads two images under the slot's image id and passes them to pingPongFrames.
     */
    public static final Image[] loadSlotImages(int slot) {
        short imageId = slotImageIds[slot];
        return DrawUtil.pingPongFrames(ResourceLoader.loadImages(null, imageId, 2, 0, true), 0, 2, true);
    }

    // loads the level graphics step by step while the canvas shows progress
    private static void loadAssets() {
        // Every one of the 8 steps advances hudProgress and repaints, even when skipped. Step 3
        // runs only in world 1 and step 4 only on stages with aliens.
        assetsLoaded = false;
        GameCanvas.statusText = StringTable.getString(2);
        GameCanvas.hudProgress = 0;
        GameCanvas.hudCount = 8;

        for (int step = 0; step < 8; ++step) {
            boolean needed = true;
            switch (step) {
                case 3:
                    needed = world == 1;
                    break;
                case 4:
                    needed = alienMode != -1;
                    break;
                case 7:
                    needed = true;
                    break;
                default:
                    break;
            }

            if (needed) {
                switch (step) {
                    case 0:
                        // The 17 images are split in kind order using Vehicle.frameCount; kinds
                        // with a count of 0 stay null.
                        if (Vehicle.frames == null) {
                            Image[] images = ResourceLoader.loadImages(null, 32, 17, 0, true);
                            int offset = 0;
                            Vehicle.frames = new Image[7][];

                            for (int kind = 0; kind < 7; ++kind) {
                                byte count;
                                if ((count = Vehicle.frameCount[kind]) != 0) {
                                    Vehicle.frames[kind] = DrawUtil.pingPongFrames(images, offset, count, true);
                                    offset += count;
                                }
                            }
                        }
                        break;
                    case 1:
                        if (Bomb.frames == null) {
                            Image[] images = ResourceLoader.loadImages(null, 49, 8, 0, true);
                            int offset = 0;
                            Bomb.frames = new Image[4][];

                            for (int kind = 0; kind < 4; ++kind) {
                                byte count = Bomb.frameCounts[kind];
                                Bomb.frames[kind] = DrawUtil.pingPongFrames(images, offset, count, true);
                                offset += count;
                            }
                        }
                        break;
                    case 2:
                        // Fish frames cover kinds 0 to 4 with two sides each, and kind 5 stays
                        // null. Side 0 loads 15 images for four actions (4 + 3 + 4 + 4), and side
                        // 1 loads 11 for three. Kind 3 side 0 also loads 11 and borrows action 3
                        // from kind 2, which has to be built first.
                        if (Cannon.frames == null) {
                            Cannon.frames = new Image[6][2][][][];

                            for (int kind = 0; kind < 6; ++kind) {
                                for (int side = 0; side < 2; ++side) {
                                    if (kind != 5) {
                                        int count = 15;
                                        int imageId = -1;
                                        int variant = -1;
                                        switch (kind) {
                                            case 0:
                                                imageId = 57;
                                                variant = side == 0 ? 0 : 1;
                                                break;
                                            case 1:
                                                imageId = 72;
                                                variant = side == 0 ? 0 : 1;
                                                break;
                                            case 2:
                                                imageId = 85;
                                                variant = side == 0 ? 0 : 1;
                                                break;
                                            case 3:
                                                imageId = 85;
                                                variant = side == 0 ? 2 : 1;
                                                break;
                                            case 4:
                                                imageId = 100;
                                                variant = side == 0 ? 0 : 3;
                                                break;
                                            default:
                                                break;
                                        }

                                        int actions = 4;
                                        if (side == 1 || kind == 3) {
                                            if (side == 1) {
                                                actions = 3;
                                            }

                                            count -= 4;
                                        }

                                        Image[] images = ResourceLoader.loadImages(null, imageId, count, variant, true);
                                        int offset = 0;
                                        Image[][][] sets = new Image[actions][][];

                                        for (int action = 0; action < actions; ++action) {
                                            int length = -1;
                                            int directions = 2;
                                            boolean mirrored = false;
                                            switch (action) {
                                                case 0:
                                                    length = 2;
                                                    mirrored = true;
                                                    break;
                                                case 1:
                                                    length = 3;
                                                    directions = 1;
                                                    break;
                                                case 2:
                                                    length = 2;
                                                    break;
                                                case 3:
                                                    length = 2;
                                                    break;
                                                default:
                                                    break;
                                            }

                                            if (kind == 3 && action == 3) {
                                                sets[action] = Cannon.frames[2][side][3];
                                            } else {
                                                sets[action] = new Image[directions][];

                                                for (int direction = 0; direction < directions; ++direction) {
                                                    sets[action][direction] = DrawUtil.pingPongFrames(images, offset, length, mirrored);
                                                    offset += length;
                                                }
                                            }
                                        }

                                        Cannon.frames[kind][side] = sets;
                                        System.gc();
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        if (Walker.sprites == null) {
                            Walker.sprites = new Image[2][][];

                            for (int variant = 0; variant < 2; ++variant) {
                                Image[] images = ResourceLoader.loadImages(null, 136, 2 + (variant == 0 ? 2 : 0), variant == 0 ? 0 : 5, true);
                                int offset = 0;
                                int actions = variant == 0 ? 2 : 1;
                                Walker.sprites[variant] = new Image[actions][];

                                for (int action = 0; action < actions; ++action) {
                                    byte count = Walker.frames[action];
                                    Walker.sprites[variant][action] = DrawUtil.pingPongFrames(images, offset, count, action == 0);
                                    offset += count;
                                }
                            }
                        }
                        break;
                    case 4:
                        if (Shooter.animFrames == null) {
                            // Loads only the kinds this stage uses: bit (alienMode & 3), plus kind
                            // 3 when bit value 16 is set, so alienMode 1 loads kind 1 only. Each
                            // kind takes 9 images: 4 frames in 2 mirrored directions, then 1
                            // single frame.
                            int kinds = 1 << (alienMode & 3);
                            if ((alienMode & 0x10) != 0) {
                                kinds |= 8;
                            }

                            Shooter.sprites = ResourceLoader.loadImages(null, 134, 2, 0, true);
                            Shooter.animFrames = new Image[4][][][][];

                            for (int kind = 0; kind < 4; ++kind) {
                                if ((kinds & 1 << kind) != 0) {
                                    Image[] images = ResourceLoader.loadImages(null, Shooter.baseOffsets[kind], 9, 0, true);
                                    int offset = 0;
                                    Shooter.animFrames[kind] = new Image[1][][][];

                                    for (int set = 0; set < 1; ++set) {
                                        int actions = set == 2 ? 1 : 2;
                                        Shooter.animFrames[kind][set] = new Image[actions][][];

                                        for (int action = 0; action < actions; ++action) {
                                            int length = set == 2 ? 0 : action == 0 ? 4 : 1;
                                            int directions = action == 0 ? 2 : 1;
                                            boolean mirrored = action == 0;
                                            Shooter.animFrames[kind][set][action] = new Image[directions][];

                                            for (int direction = 0; direction < directions; ++direction) {
                                                Shooter.animFrames[kind][set][action][direction] = DrawUtil.pingPongFrames(images, offset, length, mirrored);
                                                offset += length;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 5:
                        if (Creature.frames == null) {
                            Creature.frames = new Image[12][][][];

                            for (int slot = 0; slot < 12; ++slot) {
                                // Creature frames are built only for slots whose actor reports
                                // state 5; slot 8 gets three actions and the others two, from 5
                                // images.
                                if (slots[slot] != null && slots[slot].state == 5) {
                                    int actions = slot == 8 ? 3 : 2;
                                    Creature.frames[slot] = new Image[actions][][];
                                    short imageId = slotImageIds[slot];
                                    Image[] images = ResourceLoader.loadImages(null, imageId, 5, 0, true);
                                    int offset = 0;

                                    for (int action = 0; action < actions; ++action) {
                                        byte count = Creature.FRAME_ORDER[action];
                                        int directions = action == 1 ? 1 : 2;
                                        boolean mirrored = action == 0;
                                        Creature.frames[slot][action] = new Image[directions][];

                                        for (int direction = 0; direction < directions; ++direction) {
                                            Creature.frames[slot][action][direction] = DrawUtil.pingPongFrames(images, offset, count, mirrored);
                                            offset += count;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 6:
                        // Racer frames are rebuilt on every load, with no cache check, for slots
                        // whose actor reports state 6. The image count is the sum of the slot's
                        // sequence, plus 4 for slot 0.
                        Racer.frames = new Image[12][][][];

                        for (int slot = 0; slot < 12; ++slot) {
                            if (slots[slot] != null && slots[slot].state == 6) {
                                int count = 0;
                                byte[] sequence = null;
                                int actions = -1;
                                switch (slot) {
                                    case 0:
                                        sequence = Racer.steerSeq;
                                        actions = 3;
                                        count += 4;
                                        break;
                                    case 1:
                                        sequence = Racer.wheelSeq;
                                        actions = 4;
                                        break;
                                    case 4:
                                        sequence = Racer.brakeSeq;
                                        actions = 1;
                                        break;
                                    case 6:
                                        sequence = Racer.boostSeq;
                                        actions = 2;
                                        break;
                                    case 10:
                                        sequence = Racer.idleSeq;
                                        actions = 2;
                                        break;
                                    default:
                                        break;
                                }

                                for (int i = 0; i < sequence.length; ++i) {
                                    count += sequence[i];
                                }

                                Racer.frames[slot] = new Image[actions][][];
                                Image[] images = ResourceLoader.loadImages(null, slotImageIds[slot], count, 0, true);
                                int offset = 0;

                                for (int action = 0; action < actions; ++action) {
                                    byte length = sequence[action];
                                    int directions = slot == 0 && action != 1 ? 2 : 1;
                                    boolean mirrored = action == 0;
                                    Racer.frames[slot][action] = new Image[directions][];

                                    for (int direction = 0; direction < directions; ++direction) {
                                        Racer.frames[slot][action][direction] = DrawUtil.pingPongFrames(images, offset, length, mirrored);
                                        offset += length;
                                    }
                                }
                            }
                        }
                        break;
                    case 7:
                        if (backdrop == null) {
                            backdrop = loadBackdrop(world);
                        }

                        // Shop table. Icons come from 9 images. In world 0, items 0 to 3 take 0 to
                        // 3, then 2 are skipped, item 4 takes none, items 5 and 6 take 6 and 7,
                        // and item 7 takes 8 for the shop only. In other worlds one image is
                        // skipped before item 3, which takes 4, and the rest follow up to 8.
                        slotData = new Object[8][5];
                        Image[] icons = ResourceLoader.loadImages(null, 24, 9, 0, true);
                        int iconOffset = 0;

                        for (int item = 0; item < 8; ++item) {
                            int state = 0;
                            int price = 0;
                            int textId = -1;
                            boolean hasIcon = true;
                            boolean hasShopIcon = true;
                            int skipBefore = 0;
                            int skipAfter = 0;
                            switch (item) {
                                case 0:
                                    price = 100;
                                    textId = 55;
                                    break;
                                case 1:
                                    price = 200;
                                    textId = 56;
                                    break;
                                case 2:
                                    price = 300;
                                    textId = 57;
                                    break;
                                case 3:
                                    // Item 3 costs 1000 in world 0 and 250 elsewhere. Item 5 costs
                                    // 5000 in world 2 and 1000 elsewhere. Item 6 follows
                                    // goalPrices. Item 7 is always available at price 0, so no
                                    // price is shown for it.
                                    if (world == 0) {
                                        price = 1000;
                                        textId = 58;
                                        skipAfter = 2;
                                        break;
                                    }

                                    price = 250;
                                    textId = 59;
                                    skipBefore = 1;
                                    break;
                                case 4:
                                    if (world == 0) {
                                        hasIcon = false;
                                        hasShopIcon = false;
                                        break;
                                    }

                                    price = 750;
                                    textId = 61;
                                    break;
                                case 5:
                                    price = 1000 * (world == 2 ? 5 : 1);
                                    textId = 62;
                                    break;
                                case 6:
                                    price = goalPrices[stage];
                                    textId = 63;
                                    break;
                                case 7:
                                    state = 1;
                                    textId = 64;
                                    hasIcon = false;
                                    hasShopIcon = true;
                                    break;
                                default:
                                    break;
                            }

                            slotData[item][0] = new Integer(state);
                            slotData[item][1] = new Integer(price);
                            if (textId != -1) {
                                slotData[item][2] = StringTable.getString(textId);
                            }

                            // both icons use the same image
                            int index = iconOffset + skipBefore;
                            if (hasIcon) {
                                slotData[item][3] = icons[index];
                            }

                            if (hasShopIcon) {
                                slotData[item][4] = icons[index];
                                index++;
                            }

                            iconOffset = index + skipAfter;
                        }

                        // The score bar background is drawn once per load: the left part at 0, the
                        // middle part tiled over barWidth − 15 from x 11, and the right part after
                        // that. The fourth part becomes the title image.
                        Image[] barParts = ResourceLoader.loadImages(null, 16, 4, 0, true);
                        headerImage = Image.createImage(barWidth, 18);
                        Graphics barGraphics = headerImage.getGraphics();
                        barGraphics.drawImage(barParts[0], 0, 0, 0);
                        int middleWidth = barWidth - 15;
                        DrawUtil.drawTiledRow(barGraphics, barParts[1], 11, 0, middleWidth, 1, false);
                        barGraphics.drawImage(barParts[2], 11 + middleWidth, 0, 0);
                        titleLabel.content = barParts[3];
                        break;
                    default:
                        break;
                }
            }

            // Garbage is collected after each step, and the progress counter and repaint let the
            // canvas show loading progress.
            System.gc();
            ++GameCanvas.hudProgress;
            GameMidlet.canvas.repaint();
        }

        // Set last, so onEnter stops waiting only after slotData and headerImage exist.
        assetsLoaded = true;
    }

    public static final Image loadBackdrop(int world) {
        // Each world has its own backdrop, image 5 + world.
        return DrawUtil.loadImage(5 + world);
    }

    private void releaseImages(boolean releaseBackdrop) {
        Shooter.animFrames = null;
        Creature.frames = null;
        Racer.frames = null;
        if (releaseBackdrop) {
            backdrop = null;
        }

        System.gc();
    }

    /**
     * Entry point the loader thread calls from onEnter.
     */
    public static final void loadAssetsTask() {
        loadAssets();
    }

    static {
        // goalPrices and alienModes are indexed by stage 0 to 7, and slotDurations gives the
        // timed-game lengths in minutes.
        goalPrices = new int[]{150, 500, 2000, 4000, 750, 3000, 5000, 9000};
        alienModes = new byte[]{-1, 4, 0, 12, 0, 1, 1, 8};
        slotDurations = new byte[]{5, 10, 10};
    }
}
