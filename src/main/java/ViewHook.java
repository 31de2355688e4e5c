/*
 * Runs a screen-to-screen menu system in which every page, and every animated link between two
 * pages, is a ViewHook. Most pages are static singletons built once by initPages when the intro
 * page is entered. Each frame, handleKey passes input to the overlay or to resolve, which asks the
 * page's widget tree first and then handleCommand to choose a target page. createTransition wraps
 * that target in a transition node (low type byte 3) that remembers the source, the destination
 * and the direction, and whose parent link later lets the page go back through reverseTransition.
 * Type-1 transitions run the target's onEnter on a worker thread while the shared transitioning
 * flag is set. onEnter and onExit load and free shared images, labels and arrays, and Cursor
 * callbacks drive the intro, the transitions and the play-page countdown.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Low byte of typeFlags picks the behaviour: 1 is the splash, 2 the intro, 3 a transition node,
 * and anything else an ordinary page recognised by identity against the static fields. For
 * transition nodes, content is the source page, values the destination and offset the direction.
 */
public class ViewHook extends Widget implements Runnable{
	/**
	 * Soft-key command ids, set from the constructor's arguments, which are swapped when
	 * GameMidlet.jadPlacement is true.
	 */
	public int rightSoftKey;
	public int leftSoftKey;
	public boolean keepsTimer;
	/**
	 * Transition node that led here when createTransition was called with setParent; commands 11
	 * and 33 reverse it to go back, so a page reached without it cannot take those commands.
	 */
	public ViewHook parent;
	/**
	 * The constructor sets this to the page itself, but initPages points gameScreen.pauseScreen at
	 * pauseMenu.
	 */
	public ViewHook pauseScreen;
	public boolean clearsSoftKeyBackground;
	/**
	 * While positive, handleKey runs activate instead of resolving input and counts down by one
	 * per call; transitions set 1 and the splash sets 10.
	 */
	public int delayFrames;
	/**
	 * Widget tree drawn on the page; it resolves input before the page does, and its result
	 * reaches handleCommand as data.
	 */
	public Panel rootWidget;
	/**
	 * When set, gets input before the page; if its alignment is 0 the page underneath gets no
	 * input, and its offset picks whether and how it is drawn.
	 */
	public Widget overlay;
	public static Object textFont;
	/**
	 * Set to {32, 33} before initPages runs; several pages treat 32 as the action and 33 as going
	 * back.
	 */
	public static int[] yesNoItems;
	public static int dialogWidth;
	public static int dialogHeight;
	public static Widget loadingBar;
	/**
	 * Intro page built in resolve mode 1; paintTransition leaves the screen unfilled when a
	 * transition leads to it.
	 */
	public static ViewHook introPage;
	/**
	 * True from the start of a type-1 transition until run has finished the target's onEnter;
	 * transitionTarget keeps the node on screen and handleKey sleeps 200 ms per call while it holds.
	 */
	private static boolean transitioning;
	public static ViewHook mainMenu;
	public static int[] menuItems;
	/**
	 * Row index on the main menu, kept in 0..menuItems.length-1 by modulo.
	 */
	public static int selectedIndex;
	public static Widget[] menuList = new Widget[1];
	public static Image backgroundImage;
	public static Cursor menuAnimator;
	public static Vector menuSprites;
	public static ViewHook optionsPage;
	public static Widget optionsToggle;
	public static ViewHook aboutPage;
	public static ViewHook helpPage;
	public static ViewHook helpTopic1Page;
	public static ViewHook helpTopic2Page;
	public static ViewHook helpTopic3Page;
	public static ViewHook resetPage;
	public static Widget statusLabel;
	public static ViewHook quitPage;
	public static ViewHook confirmPage;
	public static ViewHook choicePage;
	public static Widget choiceLabel;
	public static Widget detailPanel;
	/**
	 * Two string ids for the choice list, refilled on entry: 48+i for an open slot, 52 for a
	 * locked one.
	 */
	public static int[] digitChoices;
	public static String[] choiceTexts;
	public static ViewHook trialLockedPage;
	public static GameScreen gameScreen;
	public static ViewHook pauseMenu;
	public static Image demoImage = null;
	/**
	 * Three digit sequences built from strings 185 to 187, one byte per character minus '0'.
	 */
	public static byte[][] codePatterns;
	/**
	 * Number of digits matched so far for each of the three codePatterns entries.
	 */
	public static byte[] patternProgress;
	public static ViewHook boardPage;
	public static Image[][] tileImages;
	/**
	 * Twelve flags although only indices 0 to 7 are board cells; handleCommand lets at most three
	 * be true.
	 */
	public static boolean[] markedCells;
	public static String[] cellTitles;
	public static String[] cellSubtitles;
	/**
	 * Board cells per row, (screenWidth - 14) / 48, used to turn grid x,y into a cell index.
	 */
	public static int columns;
	public static Widget captionLabel;
	public static Widget detailLabel;
	public static Widget boardPanel;
	public static ViewHook fewPetsPage;
	public static ViewHook demoPage;
	/**
	 * Full-screen gradient shared by every page whose color is -5; made on demand and dropped when
	 * leaving the menus for play, which frees its memory.
	 */
	private static Image cachedOverlay;

	/**
	 * Builds the static loadingBar that transition nodes draw along the bottom, plus the splash
	 * page that shows /2.png at full screen. The splash gets typeFlags 1 and delayFrames 10, so
	 * its first ten handleKey calls go to activate.
	 */
	public static final ViewHook createSplash() {
		Widget barContent;
		Vector barItems;
		Widget barColumn;
		ViewHook result;
		Image image;
		Widget widget;

		barContent = Widget.fromBar(GameCanvas.font, GameCanvas.screenWidth);
		(barItems = new Vector()).addElement(barContent);
		Widget.distributeSpace(barItems, true, 6, GameCanvas.screenWidth);
		barColumn = Widget.column(barItems, GameCanvas.screenWidth);
		loadingBar = barColumn;
		loadingBar.color = 0;
		result = null;
		try {
			image = Image.createImage("/2.png");
			widget = Widget.fromImage(image, GameCanvas.screenWidth, GameCanvas.screenHeight);
			result = new ViewHook(widget, -1, -1);
		} catch (Exception exception) {
		}
		// Low byte 1 sends drawPage down the ordinary paint path, and because typeFlags & 3 is
		// non-zero, activate treats the page as animated without starting a thread.
		result.typeFlags = 1;
		result.color = 0;
		result.delayFrames = 10;
		return result;
	}

	/**
	 * Per-frame input entry that returns the page to show next: the page itself, a transition
	 * node, or a destination.
	 */
	public final ViewHook handleKey(int elapsed, int key) {
		ViewHook target;
		// While a worker thread is still entering a page, each call waits 200 ms before handling
		// input.
		if (transitioning) {
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
			}
		}

		// Keys 5, 7 and 8 are folded into the single code 32768 so that all three act the same
		// downstream.
		if (key == 5 || key == 7 || key == 8) {
			key = 32768;
		}

		// Input is dropped during the delay frames; for example a transition's delay of 1 means
		// exactly one activate call, which starts its thread or animator.
		if (delayFrames > 0) {
			target = this.activate();
			delayFrames--;
		} else {
			if (this.overlay != null) {
				if ((target = this.pickOverlay(elapsed, key)) != null) {
					return target;
				}

				// Read before the overlay resolves, so the blocking check uses the alignment the
				// overlay had when the key arrived.
				int alignment = this.overlay.alignment;
				if ((target = (ViewHook) overlay.resolve(elapsed, key)) != null) {
					return target;
				}

				if (alignment == 0) {
					return this;
				}
			}

			target = (ViewHook) resolve(elapsed, key);
		}

		return target;
	}

	/**
	 * Transition nodes (type 3) paint only their loading bar. Other pages paint the background,
	 * content, debug stats, and then the overlay centred horizontally.
	 */
	public final void drawPage(Graphics g) {
		int type = this.typeFlags & 255;
		int state = this.typeFlags >>> 8;
		this.paintBackground(g);

		switch (type) {
		case 3:
			this.paintTransition(g, state);
			break;
		default:
			this.drawBackground(g);

			if (this.rootWidget != null) {
				this.rootWidget.paint(g);
			}

			this.drawStats(g);
			if (this.overlay != null) {
				int overlayOffset = this.overlay.offset;
				Cursor overlayAnimator = this.overlay.animator;

				switch (overlayOffset) {
				case 0:
					return;
				case 1:
				case 2:
					// Vertical placement slides with the overlay's animator. centerY is doubled,
					// position runs from 0 to that value as offset goes from 0 to segLen, and the
					// overlay's top is drawn at position minus its height minus half the doubled
					// value. For example, with page height 200 and overlay height 60, centerY is
					// 2*(70+60) = 260, and at half progress position is 130, so the overlay is
					// drawn at y = 130 - 60 - 130 = -60.
					int centerX = (this.width - this.overlay.width) / 2;
					int centerY = (this.height - this.overlay.height) / 2 + this.overlay.height;
					int position = 0;
					centerY *= 2;

					if (overlayAnimator != null) {
						position = centerY * overlayAnimator.offset / overlayAnimator.segLen;
					} else {
						position = centerY;
					}

					int translateY = position - this.overlay.height - centerY / 2;
					g.translate(centerX, translateY);
					this.overlay.paint(g);
					g.translate(-centerX, -translateY);
				}
			}
		}
	}

	/**
	 * leftKey and rightKey are stored as leftSoftKey and rightSoftKey, swapped when jadPlacement
	 * is set. The widget itself always takes the full screen size.
	 */
	public ViewHook(Panel content, int leftKey, int rightKey) {
		super(GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.rootWidget = content;
		int tempLeft = leftKey;
		int tempRight = rightKey;

		if (GameMidlet.jadPlacement) {
			leftKey = tempRight;
			rightKey = tempLeft;
		} else {
			leftKey = tempLeft;
			rightKey = tempRight;
		}

		this.leftSoftKey = leftKey;
		this.rightSoftKey = rightKey;
		this.pauseScreen = this;
	}

	/**
	 * Returns fallback unchanged when one is given. Otherwise the content result is computed first
	 * and handed to handleCommand as its data. The mode chooses among building the intro, staying,
	 * leaving a transition node, or page commands.
	 */
	public final Object resolve(int mode, int action, int elapsed, int command, Object fallback) {
		if (fallback != null) {
			return fallback; // Early exit if fallback is provided
		}

		Object content = null;
		ViewHook result = null;

		// Let the content resolve first unless the reset page is animating
		if (this.rootWidget != null && !hasResetAnimation()) {
			// Skipped while the reset page's countdown animator exists, so its lists cannot react
			// during a reset.
			content = this.rootWidget.resolve(elapsed, command);
		}

		switch (mode) {
		case 1:
			// Intro page that fades in before the main menu
			ViewHook customPage = new ViewHook(this.rootWidget, -1, -1);
			customPage.typeFlags = 2; // Intro type
			customPage.color = 0;
			// Both intro segments last 2000 ms, or 1 ms when the intro is bypassed; the type-1
			// transition then enters the intro, and with it initPages, on a worker thread.
			int fadeDuration1 = GameMidlet.bypassIntro ? 1 : 2000;
			int fadeDuration2 = GameMidlet.bypassIntro ? 1 : 2000;
			int[] timingArray = new int[] { fadeDuration1, fadeDuration2 };
			Cursor animator = new Cursor(customPage, timingArray, false);
			animator.seek(1);
			customPage.animator = animator;
			introPage = customPage;
			result = createTransition(this, introPage, 1, false, null);
			break;

		case 2:
			result = this;
			break;

		case 3:
			// Pick the page a transition node leads to
			result = transitionTarget(elapsed, action);
			break;

		default:
			result = handleCommand(elapsed, command, content);
			break;
		}

		return result;
	}

	/**
	 * The node's typeFlags pack 3 in the low byte and the transition type above it; type 1 gives 3
	 * | 256 = 259, so drawPage calls paintTransition with state 1.
	 */
	public static final ViewHook createTransition(ViewHook fromPage, ViewHook toPage, int type, boolean setParent, Object data) {
		ViewHook transitionNode;
		(transitionNode = new ViewHook(null, -1, -1)).typeFlags = 3 | (type << 8);
		transitionNode.content = fromPage;
		transitionNode.values = toPage;
		transitionNode.offset = 1; // Forward direction
		// Calls the exit and entry hooks immediately, so they run before the node is first shown.
		transitionNode.startTransition(fromPage, toPage, type, data);
		// Only when set can the destination later go back through this node.
		if (setParent) {
			toPage.parent = transitionNode;
		}
		return transitionNode;
	}

	/**
	 * from.onExit runs before anything is entered, so released resources are freed before the next
	 * page loads. For type 1, the entry data waits in altValues for run.
	 */
	private void startTransition(ViewHook from, ViewHook to, int type, Object data) {
		from.onExit(to);
		if (type == 1) {
			// The target page is entered later on a background thread
			this.altValues = data;
			ViewHook.transitioning = true;
			// Restarts the HUD progress count that the board page's onEnter raises while it loads.
			GameCanvas.hudProgress = 0;
		} else {
			to.onEnter(data, from);
		}

		// Makes the next handleKey call run activate once, which starts the thread or seeks the
		// animator.
		delayFrames = 1;
	}

	/**
	 * Reuses this node for the way back: offset becomes -1, and the exit and entry hooks run from
	 * the former destination to the former source with the same transition type.
	 */
	private ViewHook reverseTransition() {
		this.offset = -1; // Reverse direction
		this.delayFrames = 1;
		ViewHook contentPage = (ViewHook) this.content;
		this.startTransition((ViewHook) this.values, contentPage, this.typeFlags >>> 8, null);

		return this;
	}

	/**
	 * Nothing is painted during the frame before activate has run. In state 1, the screen is
	 * blacked out unless the destination is the intro page, and loadingBar is drawn flush with
	 * the bottom edge.
	 */
	private void paintTransition(Graphics g, int mode) {
		int panelY;
		if (this.delayFrames > 0) {
			return;
		}

		switch (mode) {
		case 1:
			if (this.values != introPage) {
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				DrawUtil.resetClip(g);
			}

			panelY = this.height - ViewHook.loadingBar.height;
			g.translate(0, panelY);
			ViewHook.loadingBar.paint(g);
			g.translate(0, -panelY);
		}
	}

	/**
	 * With action 0 the node resolves at once to the page it is heading for: values when offset is
	 * 1, content otherwise. With action 1 it does the same only after transitioning has cleared;
	 * any other action keeps the node.
	 */
	private ViewHook transitionTarget(int arg, int direction) {
		ViewHook contentPage = (ViewHook) this.content;
		ViewHook valuesPage = (ViewHook) this.values;
		int off = this.offset;
		if ((direction != 0)) {
			if (direction == 1 && !transitioning) {
				if (off == 1) {
					return valuesPage;
				}
				return contentPage;
			}
		} else {
			if (off == 1) {
				return valuesPage;
			}
			return contentPage;
		}

		return this;
	}

	/**
	 * Worker thread body started by activate. It reads the current screen's offset to decide which
	 * side is being entered, so the same code serves forward and reverse transitions; it calls
	 * onEnter with the stored data, then clears transitioning.
	 */
	public final void run() {
		try {
			Widget screen = GameCanvas.currentScreen;
			int op = screen.offset;
			ViewHook from = (ViewHook) (op == 1 ? screen.content : screen.values);
			ViewHook to = (ViewHook) (op == 1 ? screen.values : screen.content);
			to.onEnter(screen.altValues, from);
			transitioning = false;
		} catch (Throwable localThrowable) {
		}
	}

	/**
	 * Stacks optional header, title, wrapped body list and soft-key list into one column. startY
	 * begins at hudY and loses each part's height, and the remainder is spread by distributeSpace.
	 * The title is inserted at index 0 afterwards, so it stays at the top outside that spread.
	 */
	private static ViewHook createMenuPage(int titleKey, String customTitle, int bodyKey, int[] listItems, int[] altListItems, int leftKey, int rightKey, int color, Widget header,
			Widget[] overlays) {
		int startY = GameCanvas.hudY;
		Vector items = new Vector();
		if (header != null) {
			items.addElement(header);
			startY -= header.height;
		}
		Panel title = null;
		if (titleKey != -1) {
			Widget titleText = Widget.fromText(StringTable.getString(titleKey), textFont, 16776960, GameCanvas.screenWidth, 8);
			title = titleText;
			titleText.values = new Integer(0);
			startY -= title.height;
		}

		// customTitle, when given, replaces the string from bodyKey; lines wrap to the screen
		// width minus 16.
		if (bodyKey != -1 || customTitle != null) {
			Font font = GameCanvas.font;
			String[] titles;
			if (customTitle == null) {
				titles = TextUtil.wrapLines(font, StringTable.getString(bodyKey), GameCanvas.screenWidth - 16);
			} else {
				titles = TextUtil.wrapLines(font, customTitle, GameCanvas.screenWidth - 16);
			}
			Panel selectList = Widget.fromSelectList(2, titles, null, titles.length, font, 4 << 16, startY, GameCanvas.screenWidth, 4 << 16, 14716948, 15516288, null);
			startY -= selectList.height;
			items.addElement(selectList);
		}

		if (listItems != null) {
			// When overlays is non-null, the list can hand back a widget through it; initPages
			// keeps it as optionsToggle or detailPanel.
			Panel row = Widget.fromSelectList(1, listItems, altListItems, listItems.length, ViewHook.textFont, 262146, startY, GameCanvas.screenWidth, 262144, 14716948, 15516288, overlays);

			startY -= row.height;
			items.addElement(row);
		}
		Widget.distributeSpace(items, true, startY, GameCanvas.screenWidth);
		if (title != null) {
			items.insertElementAt(title, 0);
		}
		Widget column = Widget.column(items, GameCanvas.screenWidth);

		// leftKey and rightKey become the page's soft keys, swapped under jadPlacement.
		ViewHook page = new ViewHook(column, leftKey, rightKey);
		page.color = color;
		return page;
	}

	/**
	 * Builds every static page once, on the worker thread that enters the intro. onEnter sets
	 * yesNoItems and textFont just before this call because createMenuPage reads both.
	 */
	private static void initPages() {
		// Calculate the dialog size
		ViewHook.dialogWidth = 6 * GameCanvas.screenWidth / 7;
		ViewHook.dialogHeight = 6 * GameCanvas.hudY / 7 + 15;
		// Entries 36, 27, 26 and 37 are the commands that handleCommand maps to gameScreen,
		// helpPage, optionsPage and confirmPage.
		pauseMenu = createMenuPage(9, null, -1, new int[]{36, 27, 26, 37}, null, 7, 12, -5, null, null);
		codePatterns = new byte[3][];
		for (int i = 0; i < 3; i++) {
			String pattern = StringTable.getString(185 + i);
			codePatterns[i] = new byte[pattern.length()];
			for (int j = 0; j < pattern.length(); j++) {
				// Each character becomes its digit value, so a string "312" would become {3, 1,
				// 2}.
				codePatterns[i][j] = (byte) (pattern.charAt(j) - '0');
			}
		}
		ViewHook.patternProgress = new byte[3];
		ViewHook.gameScreen = new GameScreen();
		gameScreen.pauseScreen = pauseMenu;
		gameScreen.keepsTimer = true;
		gameScreen.clearsSoftKeyBackground = true;
		// Restores the level from record store 1, and the finished-campaign flag from the same
		// record when its value is 1.
		GameScreen.setLevel(RecordStorage.readInt(1, 0, 1), false);
		GameScreen.campaignDone = RecordStorage.readInt(1, 0, 2) == 1;
		ViewHook.confirmPage = createMenuPage(-1, null, 47, ViewHook.yesNoItems, null, 7, 11, -5, null, null);

		Panel header = Widget.fromText(StringTable.getString(109), ViewHook.textFont, 16776960, GameCanvas.screenWidth, 7);
		captionLabel = Widget.fromText("", ViewHook.textFont, 16776960, GameCanvas.screenWidth, 3);
		detailLabel = Widget.fromScrollingText("", ViewHook.textFont, 16752640, GameCanvas.screenWidth, 4, 0, null);

		// Board grid of 48-pixel cells inside a 7-pixel border on each side. For example, a screen
		// width of 176 gives containerWidth 162, columns 3, and 18 pixels left over; rows =
		// (8+2)/3 = 3. If rowHeight is 120, min(3, 120/48) shows 2 rows with 24 pixels spare.
		int containerWidth = GameCanvas.screenWidth - 14;
		int rowHeight = GameCanvas.hudY - (header.height + detailLabel.height + captionLabel.height) - 20 - 14;
		columns = containerWidth / 48;
		int horizontalPadding = containerWidth % 48;
		int rows = (8 + columns - 1) / columns;
		int visibleRows = Math.min(rows, rowHeight / 48);
		int boardHeight = rowHeight % 48;
		int boardWidth = columns * 48;

		Widget boardGrid = new Widget(boardWidth, visibleRows * 48);
		boardGrid.typeFlags = 1031;
		// Counter 0 follows the column and counter 1 the rows, the latter limited to the visible
		// row count; handleCommand sets counter 0 back to cell 7 when the cursor enters the empty
		// tail of the grid.
		CounterChain columnCounter = CounterChain.createPair(columns, 1);
		CounterChain rowCounter = CounterChain.createChain(rows, visibleRows);
		boardGrid.content = new CounterChain[] { columnCounter, rowCounter };
		boardGrid.offset = 3145776;
		Widget leftArrow = Widget.fromIconIndex(0, boardWidth, 10);
		leftArrow.offset = 255;
		leftArrow.alignment = 64;
		// Both arrow widgets share the row counter.
		leftArrow.content = rowCounter;

		Widget rightArrow = Widget.fromIconIndex(1, boardWidth, 10);

		rightArrow.offset = 255;
		rightArrow.alignment = 64;
		rightArrow.content = rowCounter;
		Vector boardItems = new Vector();

		boardItems.addElement(leftArrow);
		boardItems.addElement(boardGrid);
		boardItems.addElement(rightArrow);
		Widget rsp = Widget.column(boardItems, boardWidth);

		rsp.margin = 458759;
		// Adds the 14-pixel border. Padding puts half the spare width in the high 16 bits and half
		// the spare height in the low 16 bits (9 and 12 in the example above), and the full spare
		// is then added so the block fills the container.
		rsp.width += 14;
		rsp.height += 14;
		rsp.padding = (horizontalPadding / 2 << 16) | (boardHeight / 2);
		rsp.width += horizontalPadding;
		rsp.height += boardHeight;
		rsp.color = -3;

		Vector pageItems = new Vector();
		pageItems.addElement(header);
		pageItems.addElement(rsp);
		pageItems.addElement(captionLabel);
		pageItems.addElement(detailLabel);

		Widget pageColumn = Widget.column(pageItems, GameCanvas.screenWidth);
		ViewHook page = new ViewHook(pageColumn, 6, 11);
		page.color = -2;
		boardGrid.hook = page;
		// Looping 300 ms cycle that drawCell reads to alternate the selected tile between two
		// frames.
		page.animator = new Cursor(page, new int[] { 300 }, true);
		page.animator.seek(1);

		boardPanel = boardGrid;
		boardPage = page;
		ViewHook.fewPetsPage = createMenuPage(-1, null, 110, ViewHook.yesNoItems, null, 7, 11, -2, null, null);
		// Two entries, filled by choicePage's onEnter before the list is shown.
		ViewHook.digitChoices = new int[2];
		Widget[] overlays = new Widget[1];
		int posY = GameCanvas.hudY;
		Widget choiceHeader = Widget.fromText(StringTable.getString(51), ViewHook.textFont, 16776960, GameCanvas.screenWidth, 8);
		choiceHeader.values = new Integer(0);
		posY -= choiceHeader.height;
		ViewHook.choiceLabel = Widget.fromText("", ViewHook.textFont, 16776960, GameCanvas.screenWidth, 4);
		posY -= ViewHook.choiceLabel.height;
		Panel selectList = Widget.fromSelectList(1, ViewHook.digitChoices, null, ViewHook.digitChoices.length, ViewHook.textFont, 262154, posY, GameCanvas.screenWidth, 1048576, 14716948, 15516288, overlays);
		posY -= selectList.height;
		Vector columnItems = new Vector();
		columnItems.addElement(selectList);
		columnItems.addElement(ViewHook.choiceLabel);
		Widget.distributeSpace(columnItems, true, posY, GameCanvas.screenWidth);
		columnItems.insertElementAt(choiceHeader, 0);
		Widget widget2 = Widget.column(columnItems, GameCanvas.screenWidth);
		ViewHook viewHook = new ViewHook(widget2, 7, 11);
		ViewHook.detailPanel = overlays[0];
		detailPanel.hook = viewHook;
		viewHook.color = -5;
		ViewHook.choicePage = viewHook;
		ViewHook.trialLockedPage = createMenuPage(-1, null, 54, null, null, 12, 11, -5, null, null);
		// Demo builds start with entry 31, which leads to the choice page or to the demo page once
		// the demo time has run out.
		menuItems = GameMidlet.demoMode == 0 ? new int[] { 24, 25, 29, 26, 27, 28, 30 } : new int[] { 31, 26, 27, 28, 30 };
		// Main menu: a blank 70-pixel band at the top, then a list as wide as its longest label
		// plus 24. The list is centred across the remaining width, then spread over the remaining
		// height.
		int menuHeight = GameCanvas.hudY - 70;
		int maxTextWidth = 0;
		for (int i = 0; i < menuItems.length; i++) {
			int textWidth = TextUtil.textWidth(ViewHook.textFont, StringTable.getString(menuItems[i]));
			if (textWidth > maxTextWidth) {
				maxTextWidth = textWidth;
			}
		}
		Panel menuSelectList = Widget.fromSelectList(1, menuItems, null, menuItems.length, ViewHook.textFont, 786434, menuHeight, maxTextWidth + 24, 0, 14716948, 15516288, menuList);
		int selectListHeight = menuSelectList.height;
		int selectListWidth = menuSelectList.width;
		Vector rowItems = new Vector();
		rowItems.addElement(menuSelectList);
		Widget.distributeSpace(rowItems, false, GameCanvas.screenWidth - selectListWidth, selectListHeight);
		Widget rowWidget = Widget.row(rowItems, selectListHeight);
		Vector columnItems2 = new Vector();
		menuHeight -= selectListHeight;
		columnItems2.addElement(rowWidget);
		Widget.distributeSpace(columnItems2, true, menuHeight, GameCanvas.screenWidth);
		columnItems2.insertElementAt(new Panel(GameCanvas.screenWidth, 70), 0);
		Widget columnWidget = Widget.column(columnItems2, GameCanvas.screenWidth);
		mainMenu = new ViewHook(columnWidget, 7, 12);
		menuSprites = new Vector();
		menuAnimator = new Cursor(mainMenu, new int[] { 200 }, true);
		menuAnimator.seek(1);
		boolean musicEnabled = RecordStorage.readFlag(0, 0, 0);
		// Both arrays hold 38 or 39 in opposite order depending on stored flag 0; handleCommand
		// treats 38 as sound on and 39 as sound off.
		int[] musicIds = new int[] { musicEnabled ? 39 : 38 };
		int[] sfxIds = new int[] { musicEnabled ? 38 : 39 };
		Widget[] toggleHolder = new Widget[1];
		ViewHook optionsMenu = createMenuPage(26, null, -1, musicIds, sfxIds, 8, 11, -5, null, toggleHolder);
		optionsToggle = toggleHolder[0];
		optionsPage = optionsMenu;
		ViewHook.helpPage = createMenuPage(27, null, -1, new int[] { 16, 18, 20 }, null, 7, 11, -5, null, null);
		ViewHook.helpTopic1Page = createMenuPage(16, null, 17, null, null, 12, 11, -5, null, null);
		ViewHook.helpTopic2Page = createMenuPage(18, null, 19, null, null, 12, 11, -5, null, null);
		ViewHook.helpTopic3Page = createMenuPage(20, null, 21, null, null, 12, 11, -5, null, null);
		ViewHook.aboutPage = createMenuPage(28, null, 15, null, null, 12, 11, -5, null, null);
		ViewHook.statusLabel = Widget.fromText("", GameCanvas.font, 16711680, GameCanvas.screenWidth, 2);
		statusLabel.values = new Integer(0);
		ViewHook.resetPage = createMenuPage(-1, null, 44, ViewHook.yesNoItems, null, 7, 11, -5, statusLabel, null);
		ViewHook.quitPage = createMenuPage(-1, null, 46, ViewHook.yesNoItems, null, 7, 11, -5, null, null);
		try {
			// Only probes whether /demo.png can be loaded: success turns on adsEnabled, and the
			// image is dropped at once. The demo page's onEnter loads it again when needed.
			ViewHook.demoImage = Image.createImage(new StringBuffer().append("/").append("demo.png").toString());

			if (ViewHook.demoImage != null) {
				GameMidlet.adsEnabled = true;
				ViewHook.demoImage = null;
				System.gc();
			}
		} catch (Exception localException1) {
		}
		if (GameMidlet.demoMode == 0) {
			return;
		}
		if (GameMidlet.demoMode == 1) {
			if (!GameMidlet.adsEnabled) {
				if (GameMidlet.demoUrl.equals("")) {
					// Without the image, the demo page shows title 31 and text 202 when no URL is
					// set or 203 when one is. With the image it is an empty page of color -1,
					// which lets drawBackground fall through to drawing demoImage.
					demoPage = createMenuPage(31, null, 202, null, null, 12, 10, -5, null, null);
				} else {
					demoPage = createMenuPage(31, null, 203, null, null, 12, 10, -5, null, null);
				}
			} else {
				if (GameMidlet.demoUrl.equals("")) {
					demoPage = createMenuPage(-1, null, -1, null, null, 12, 10, -1, null, null);
				} else {

					demoPage = createMenuPage(-1, null, -1, null, null, 12, 10, -1, null, null);
				}
			}
		} else {
			if (GameMidlet.demoMode == 2) {
				if (!GameMidlet.adsEnabled) {
					if (GameMidlet.demoUrl.equals("")) {
						demoPage = createMenuPage(31, null, 202, null, null, 12, 10, -5, null, null);
					} else {
						demoPage = createMenuPage(31, null, 203, null, null, 32, 33, -5, null, null);
					}
				} else {
					if (GameMidlet.demoUrl.equals("")) {
						demoPage = createMenuPage(-1, null, -1, null, null, 12, 10, -1, null, null);
					} else {
						demoPage = createMenuPage(-1, null, -1, null, null, 32, 33, -1, null, null);
					}
				}
			}
		}
	}

	public boolean drawItem(Graphics g, Widget widget) {
		return false;
	}

	/**
	 * Custom cell painting. The choice list and the board grid are drawn here and return true;
	 * other pages return false.
	 */
	public boolean drawCell(Graphics g, Widget list, int x, int y, boolean flag, int cellWidth, int cellHeight) {
		if (this == ViewHook.choicePage) {
			// The list's values are the digitChoices ids, indexed by row y.
			String text = StringTable.getString(((int[]) list.values)[y]);
			TextUtil.drawOutlinedText(list.font, g, 65280, text, cellWidth / 2, 0, Graphics.TOP | Graphics.HCENTER, 0);
			if (flag) {
				// A selected slot gets a frame; the second, outer frame is added only when the
				// slot is open, that is when the campaign is done or world is greater than y.
				boolean isAvailable = GameScreen.campaignDone || GameScreen.world > y;
				g.setColor(isAvailable ? 13434876 : 8421504);
				int padding = 3;
				int frameHeight = cellHeight + 12;
				g.drawRect(0 - padding, -9, cellWidth + ((2 * padding)) - 1, frameHeight + ((2 * padding)) - 1);
				if (isAvailable) {
					g.setColor(9092562);
					g.drawRect(0 - ((padding + 1)), -10, cellWidth + ((2 * ((padding + 1)))) - 1, frameHeight + ((2 * ((padding + 1)))) - 1);
				}
			}
			return true;
		} else if (this == ViewHook.boardPage) {
			// Cells are numbered row by row; with 3 columns, x=1 and y=2 gives 7. Indices 8 and
			// above are empty grid positions, drawn as nothing.
			int cellIndex = x + y * ViewHook.columns;
			if (cellIndex >= 8) {
				return true;
			} else {
				// Locked cells show image 20 only. Open cells show image 22 when marked or 21 when
				// not, with the tile on top.
				if (GameScreen.stage <= cellIndex && !GameScreen.campaignDone) {
					g.drawImage(ResourceLoader.imageById(20), 0, 0, 0);
				} else {
					g.drawImage(ResourceLoader.imageById(ViewHook.markedCells[cellIndex] ? 22 : 21), 0, 0, 0);
					g.setColor(255 << 16);
					int frameIndex = 0;
					if (flag) {
						// Only the selected tile animates: offset*2/segLen gives frame 0 in the
						// first half of the cycle and 1 in the second, for example 150*2/300 = 1.
						frameIndex = animator.offset * 2 / animator.segLen;
					}
					g.drawImage(ViewHook.tileImages[cellIndex][frameIndex], cellWidth / 2, cellHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (flag) {
					g.drawImage(ResourceLoader.imageById(23), 0, 0, 0);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The main menu draws its pre-rendered background plus particles. Pages of color -5 draw the
	 * shared gradient, rebuilding it here if onExit dropped it, and the demo page draws its image
	 * only when ads are on and it loaded.
	 */
	public void drawBackground(Graphics g) {
		if (this == ViewHook.mainMenu) {
			g.drawImage(backgroundImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
			GameScreen.drawParticles(menuSprites, g);
		} else if (color == -5) {
			if (cachedOverlay == null) {
				createOverlay();
			}
			g.drawImage(cachedOverlay, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else if (this == ViewHook.demoPage && GameMidlet.adsEnabled && ViewHook.demoImage != null) {
			g.drawImage(ViewHook.demoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Shows world and level numbers as 1-based, anchored to the top-right corner (TOP | RIGHT), on
	 * the main menu only when cheats are on.
	 */
	public final void drawStats(Graphics g) {
		if ((GameMidlet.cheatsEnabled && this == ViewHook.mainMenu)) {
			g.setFont(GameCanvas.font);
			g.setColor(16777215);
			String[] vals = new String[]{Integer.toString(1 + GameScreen.world), Integer.toString(1 + GameScreen.levelInWorld)};
			g.drawString(StringTable.formatString(142, vals), width, 0, Graphics.TOP | Graphics.RIGHT);
			if (GameScreen.campaignDone) {
				g.drawString("passed", width, GameCanvas.font.getHeight(), Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	/**
	 * True between the reset page's reset in activate and its onExit, which clears the animator.
	 */
	private boolean hasResetAnimation() {
		if (this == ViewHook.resetPage && ViewHook.resetPage.animator != null) {
			return true;
		}
		return false;
	}

	public Object resolveWidget(Widget hook, int arg, int key) {
		return null;
	}

	/**
	 * Returning null makes handleKey go on to the overlay's own resolve.
	 */
	public ViewHook pickOverlay(int arg, int flags) {
		return null;
	}

	/**
	 * Runs once per delay frame. Splash, intro and transition pages (typeFlags & 3 non-zero) start
	 * the entry thread when bit 0 of the transition type is set, then seek their animator to the
	 * direction in offset. The reset page instead performs its reset.
	 */
	public final ViewHook activate() {
		if (((this.typeFlags & 3)) != 0) {
			if (((this.typeFlags >>> 8) & 1) != 0) {
				// Enter the target page on a background thread
				ViewHook target = (ViewHook) values;
				new Thread(target).start();
			}
			if (this.animator != null) {
				this.animator.seek(this.offset);
			}
		} else if (this == ViewHook.resetPage) {
			// Resets progress to level 0 and unfinished, and rewrites record stores 1 to 3. Store
			// 0, where the options page keeps settings, is skipped.
			GameScreen.setLevel(0, false);
			GameScreen.campaignDone = false;
			for (int i = 0; i < 4; i++) {
				if (i != 0) {
					RecordStorage.rewriteStore(i);
				}
			}

			ViewHook.statusLabel.setText(StringTable.getString(43));
			// One 1500 ms segment without looping; when it ends, createActionFor takes the page
			// back through its parent.
			ViewHook.resetPage.animator = new Cursor(ViewHook.resetPage, new int[]{1500}, false);
			animator.seek(1);
		}
		return this;
	}

	/**
	 * Page commands. The content's result may swap in its own command, command 11 goes back, and
	 * each page then picks a target. A non-null target is wrapped in a transition whose setParent
	 * is isForward; otherwise the page stays.
	 */
	public ViewHook handleCommand(int arg, int commandId, Object data) {
		int command = commandId;
		if (data != null && ((Object[]) data)[0] == Widget.TAG_SWAP) {
			command = ((Integer) ((Object[]) data)[1]).intValue();
		}

		// Blocked during the reset page's reset countdown, so the reset cannot be left halfway.
		if (command == 11 && !hasResetAnimation()) {
			return this.parent.reverseTransition();
		}
		ViewHook target = null;
		int transitionType = 0;
		boolean isForward = false;
		if (this == ViewHook.mainMenu) {
			isForward = true;
			// Runs on every call, so the menu's animation and particles advance with elapsed time
			// even without input.
			ViewHook.menuAnimator.advance(arg);
			GameScreen.updateParticles(ViewHook.menuSprites, arg);
			if (((command & ((1 << 11) + (1 << 13))) != 0)) {
				// Bits 11 or 13 move up and bits 12 or 14 move down, wrapping: with 7 items, up
				// from 0 gives (0+6)%7 = 6.
				ViewHook.selectedIndex = (ViewHook.selectedIndex + (ViewHook.menuItems.length - 1)) % ViewHook.menuItems.length;
			} else if (((command & ((1 << 12) + (1 << 14))) != 0)) {
				ViewHook.selectedIndex = (ViewHook.selectedIndex + 1) % ViewHook.menuItems.length;
			}
			((CounterChain[]) ViewHook.menuList[0].content)[1].fill(ViewHook.selectedIndex);
			// Cheat keys match when bit 18 or bit 19 is the only bit above the low 15; they step
			// the stage down (never below 0) or up.
			if (GameMidlet.cheatsEnabled && ((command & ~0x7fff) == (1 << 18))) {
				if (GameScreen.stage != 0) {
					GameScreen.setLevel(GameScreen.stage - 1, true);
				}
			} else if (GameMidlet.cheatsEnabled && ((command & ~0x7fff) == (1 << 19))) {
				GameScreen.setLevel(GameScreen.stage + 1, true);
			}

			// Without a list result, the raw command is replaced so a key code that equals a menu
			// id cannot trigger it.
			if (data == null) {
				command = Integer.MIN_VALUE;
			}

			switch (command) {
			case 24:
				return GameScreen.nextScreen(this);

			case 25:
				// Until stage 4 is reached and while the campaign is unfinished, the tutorial text
				// is shown; after that, the choice page is entered through a threaded transition.
				if (GameScreen.stage < 4 && !GameScreen.campaignDone) {
					target = ViewHook.trialLockedPage;
					transitionType = 0;
					break;
				} else {
					target = ViewHook.choicePage;
					transitionType = 1;
					break;
				}

			case 26:
				target = ViewHook.optionsPage;
				transitionType = 0;
				break;

			case 27:
				target = ViewHook.helpPage;
				transitionType = 0;
				break;

			case 28:
				target = ViewHook.aboutPage;
				transitionType = 0;
				break;

			case 29:
				target = ViewHook.resetPage;
				transitionType = 0;
				break;

			case 30:
				target = ViewHook.quitPage;
				transitionType = 0;
				break;

			case 31:
				// A demoTime of 0 or less never runs out; otherwise the demo page replaces the
				// choice page once gamesPlayed reaches it.
				if (GameMidlet.demoTime <= 0 || GameMidlet.gamesPlayed < GameMidlet.demoTime) {
					target = ViewHook.choicePage;
					transitionType = 0;
					break;
				} else {
					target = ViewHook.demoPage;
					transitionType = 1;
					break;
				}
			}
		} else if (this == ViewHook.optionsPage) {
			int sndValue = -1;
			int vibValue = -1;

			switch (command) {
			case 38:
				sndValue = 1;
				break;

			case 39:
				sndValue = 0;
				break;

			case 40:
				vibValue = 1;
				break;

			case 41:
				vibValue = 0;
				break;
			}

			// Sound and vibration choices are stored in store 0 as fields 0 and 1. Turning sound
			// on posts event 131076, turning it off stops playback, and turning vibration on gives
			// a 500 ms vibration straight away.
			if (sndValue != -1) {
				RecordStorage.writeInt(0, 0, 0, sndValue);
				SoundPlayer.setEnabled(sndValue == 1);

				if (sndValue == 1) {
					GameMidlet.playSound(131076);
				} else {
					SoundPlayer.stop();
				}
			}

			if (vibValue != -1) {
				RecordStorage.writeInt(0, 0, 1, vibValue);
				SoundPlayer.setVibrateEnabled(vibValue == 1);

				if (vibValue == 1) {
					SoundPlayer.vibrate(500);
				}
			}
		} else if (this == ViewHook.helpPage) {
			// Entries 16, 18 and 20 open the three text pages, with a parent link so command 11
			// can come back.
			if (data == null) {
				command = Integer.MIN_VALUE;
			}

			switch (command) {
			case 16:
				target = ViewHook.helpTopic1Page;
				break;

			case 18:
				target = ViewHook.helpTopic2Page;
				break;

			case 20:
				target = ViewHook.helpTopic3Page;
				break;
			}

			isForward = true;
			transitionType = 0;
		} else if (this == ViewHook.resetPage) {
			switch (command) {
			case 32:
				// Command 32 delays one frame so activate performs the reset on the next call,
				// while string 42 is shown.
				this.delayFrames = 1;
				ViewHook.statusLabel.setText(StringTable.getString(42));
				break;

			case 33:
				return this.parent.reverseTransition();
			}
		} else if (this == ViewHook.quitPage) {
			switch (command) {
			case 32:
				// The quit request is flagged before the reverse transition, so leaving this page
				// still returns to the previous one.
				GameCanvas.quitRequested = true;
				return this.parent.reverseTransition();

			case 33:
				return this.parent.reverseTransition();
			}
		} else if (this == ViewHook.pauseMenu) {
			// Keeps only bits 23 and up. Shifting them down by 23 leaves the lowest one at 1, so
			// bit 25 alone gives 4, and the digit is floorLog2 of that plus one.
			int buttonId = command & ~0x7fffff;

			if (buttonId != 0) {
				// Match the pressed key against each stored key sequence
				buttonId = (buttonId >>> 1) / (1 << 22);
				int digit = DrawUtil.floorLog2(buttonId) + 1;

				for (int i = 0; i < 3; i++) {
					byte[] pattern = ViewHook.codePatterns[i];
					// A wrong digit resets that pattern to 0 without checking whether it matches
					// the first digit. A completed pattern toggles its codeToggles entry and shows
					// message 178 + 2i, plus 1 when it was unlocked; for example pattern 1
					// becoming locked shows 180.
					if (pattern[ViewHook.patternProgress[i]] == digit) {
						ViewHook.patternProgress[i]++;

						if (ViewHook.patternProgress[i] == pattern.length) {
							ViewHook.patternProgress[i] = 0;
							GameScreen.codeToggles[i] = !GameScreen.codeToggles[i];
							GameScreen.showMessage(178 + (2 * i) + (GameScreen.codeToggles[i] ? 0 : 1));
						}
					} else {
						ViewHook.patternProgress[i] = 0;
					}
				}
			}

			switch (command) {
			case 26:
				target = ViewHook.optionsPage;
				isForward = true;
				break;

			case 27:
				target = ViewHook.helpPage;
				isForward = true;
				break;

			// The game screen is entered without a parent link.
			case 36:
				target = ViewHook.gameScreen;
				break;

			case 37:
				target = ViewHook.confirmPage;
				isForward = true;
				break;
			}
		} else if (this == ViewHook.confirmPage) {
			switch (command) {
			case 32:
				// Resets the level, then returns to the main menu through a threaded transition
				// rather than through the parent.
				ViewHook.gameScreen.resetLevel(true);
				target = ViewHook.mainMenu;
				transitionType = 1;
				break;

			case 33:
				return this.parent.reverseTransition();
			}
		} else if (this == ViewHook.boardPage) {
			switch (command) {
			case 6: {
				// Command 6 goes to the few-pets page while fewer than three cells are marked;
				// otherwise it enters the game, handing over the marked flags.
				int markedCount = 0;
				for (int i = 0; i < 12; i++) {
					if (ViewHook.markedCells[i]) {
						markedCount++;
					}
				}
				if (markedCount < 3) {
					return createTransition(this, ViewHook.fewPetsPage, 0, true, null);
				} else {
					return createTransition(this, ViewHook.gameScreen, 1, false, ViewHook.markedCells);
				}
			}

			default:
				if (data != null) {
					Object[] payload = (Object[]) data;
					char updatePreview = 1;
					// Cursor movement. When the cell lies in the empty tail at index 8 or above,
					// the index and column counter 0 fall back to the last cell, 7, on the same
					// row; if the other coordinate pair names cell 7, the labels are left unchanged.
					if (payload[0] == Widget.TAG_QUAD) {
						int fromX = ((Integer) ((Object[]) payload[1])[0]).intValue();
						int fromY = ((Integer) ((Object[]) payload[2])[0]).intValue();
						int cellIndex = fromX + fromY * ViewHook.columns;
						if (cellIndex >= 8) {
							int toX = ((Integer) ((Object[]) payload[3])[0]).intValue();
							int toY = ((Integer) ((Object[]) payload[4])[0]).intValue();
							int targetCell = toX + toY * ViewHook.columns;

							cellIndex = 7;

							if (targetCell == 7) {
								updatePreview = 0;
							}

							CounterChain counter = ((CounterChain[]) ViewHook.boardPanel.content)[0];
							counter.fill(7 - fromY * ViewHook.columns);
						}
						if (updatePreview != 0) {
							String preview = "";
							String subtitle = "";

							// Locked cells show strings 94 and 108; open ones show their own title
							// and subtitle.
							if (GameScreen.stage <= cellIndex && !GameScreen.campaignDone) {
								preview = StringTable.getString(94);
								subtitle = StringTable.getString(108);
							} else {
								preview = ViewHook.cellTitles[cellIndex];
								subtitle = ViewHook.cellSubtitles[cellIndex];
							}

							ViewHook.captionLabel.setText(preview);
							ViewHook.detailLabel.setScrollText(subtitle);
						}
					} else if (payload[0] == Widget.TAG_PAIR) {
						int x = ((Integer) ((Object[]) payload[1])[0]).intValue();
						int y = ((Integer) ((Object[]) payload[2])[0]).intValue();
						int idx = x + y * ViewHook.columns;
						// Selecting a locked cell does nothing. Unmarking always works, and
						// marking only while fewer than three cells are marked.
						if (GameScreen.stage <= idx && !GameScreen.campaignDone) {
							break;
						}
						if (!ViewHook.markedCells[idx]) {
							int markedCount = 0;
							for (int i = 0; i < 12; i++) {
								if (ViewHook.markedCells[i]) {
									markedCount++;
								}
							}
							if (markedCount < 3) {
								ViewHook.markedCells[idx] = true;
							}
						} else {
							ViewHook.markedCells[idx] = false;
						}
					}
				}
			}
		} else if (this == ViewHook.fewPetsPage) {
			switch (command) {
			case 32: {
				// The flags are saved first because boardPage.onExit nulls the static array while
				// it releases the board's resources.
				boolean[] markedCells = ViewHook.markedCells;
				ViewHook.boardPage.onExit(ViewHook.gameScreen);
				return createTransition(this, ViewHook.gameScreen, 1, false, markedCells);
			}

			case 33: {
				// A type-0 transition back to the board; since it comes from fewPetsPage, the board
				// keeps its marks and images.
				return createTransition(this, ViewHook.boardPage, 0, false, null);
			}
			}
		} else if (this == ViewHook.choicePage) {
			switch (command) {
			case 48:
			case 49:
			case 50:
				// Commands 48 to 50 select slot 0 to 2; open slots set activeSlot and enter the
				// board. A locked pick falls through to the label update below.
				int idx = command - 48;

				if (GameScreen.campaignDone || idx < GameScreen.world) {
					GameScreen.activeSlot = idx;

					return createTransition(this, ViewHook.boardPage, 1, true, null);
				}
				break;
			}
			if (data != null) {
				Object[] payload = (Object[]) data;
				if (payload[0] == Widget.TAG_QUAD) {
					// Updates the slot label from the row carried in the list's payload.
					int selectedIdx = ((Integer) ((Object[]) payload[2])[0]).intValue();
					ViewHook.choiceLabel.setText(ViewHook.choiceTexts[selectedIdx]);
				}
			}
		} else if (this == ViewHook.demoPage && GameMidlet.demoMode != 0) {
			if (GameMidlet.demoMode == 1) {
				if (command == 10) {
					target = ViewHook.mainMenu;
					transitionType = 1;
				}
			} else if (GameMidlet.demoMode == 2) {
				// With a URL configured, 32 opens it and 33 returns to the menu; otherwise command
				// 10 returns.
				if (!GameMidlet.demoUrl.equals("")) {
					switch (command) {
					case 32:
						GameMidlet.instance.openUrl(GameMidlet.demoUrl);
						break;

					case 33:
						target = ViewHook.mainMenu;
						transitionType = 1;
						break;
					}
				} else {
					if (command == 10) {
						target = ViewHook.mainMenu;
						transitionType = 1;
					}
				}
			}
		}
		if (target != null) {
			return createTransition(this, target, transitionType, isForward, null);
		}
		return this;
	}

	/**
	 * Returns the page to switch to when an animator reports in, or null. The intro moves to the
	 * main menu after its last segment, freeing its image first; a transition node yields its
	 * destination at the last segment going forward, or its source at segment 0 going back.
	 */
	public Object createActionFor(Cursor cursor) {
		int type = this.typeFlags & 255;
		switch (type) {
		case 2:
			if (this.animator.segment == this.animator.size - 1) {
				((Widget) this.rootWidget).content = null;
				System.gc();
				GameMidlet.playSound(131073);
				return createTransition(this, ViewHook.mainMenu, 0, false, null);
			}
			return null;
		case 3:
			int offset = this.offset;
			if ((offset == 1)) {
				if (this.animator.segment == this.animator.size - 1) {
					return (ViewHook) this.values;
				}
			} else if (this.animator.segment == 0) {
				return (ViewHook) this.content;
			}

			break;
		}

		// The reset page's countdown has ended, so the page goes back through its parent.
		if (this == ViewHook.resetPage) {
			return this.parent.reverseTransition();
		}
		return null;
	}

	/**
	 * At the start of the intro's second segment, loads image 3 into the intro's content and
	 * changes its color. On the main menu, each menu animator event spawns a particle at a random
	 * bottom position with chance 1 in 6.
	 */
	public final void onAnimatorEvent(Cursor cursor) {
		int type = this.typeFlags & 255;
		int seg = cursor.segment;
		switch (type) {
		case 2:
			if (seg == 1) {
				((Widget) this.rootWidget).content = DrawUtil.loadImage(3);

				this.color = 13434880;
				return;
			}
			break;
		default:
			if (this == ViewHook.mainMenu && cursor == ViewHook.menuAnimator && Util.randomBelow(6) == 0) {
				GameScreen.spawnParticles(ViewHook.menuSprites, Util.randomBelow(this.width - 10), this.height - 1, 0, 1);
			}
			break;
		}
	}

	/**
	 * Resets the content widget unless keepsStateFor says the page keeps its state, then loads
	 * what the page needs. It can run on the worker thread started by a type-1 transition.
	 */
	public void onEnter(Object data, ViewHook from) {
		if (this.rootWidget != null && !keepsStateFor(from)) {
			this.rootWidget.tick();
		}
		if ((this.typeFlags & 255) == 2) {
			GameCanvas.initGame();

			ViewHook.yesNoItems = new int[]{32, 33};
			ViewHook.textFont = GameCanvas.font;

			ViewHook.initPages();
		} else if (this == ViewHook.mainMenu) {
			GameScreen.activeSlot = -1;
			// Rendered once into an offscreen image: a gradient with image 4 on top. onExit drops
			// it only when leaving for play.
			if (ViewHook.backgroundImage == null) {
				ViewHook.backgroundImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);

				Graphics g = ViewHook.backgroundImage.getGraphics();
				Util.drawGradientBar(g, true, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 255, 64, 0, 1, 0, 0);

				g.drawImage(DrawUtil.loadImage(4), 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			if (cachedOverlay == null) {
				createOverlay();
			}
		} else if (this == ViewHook.pauseMenu) {
			if (cachedOverlay == null) {
				createOverlay();
			}
		} else if (this == ViewHook.boardPage) {
			// Returning from the few-pets page keeps everything; any other entry reloads images 20 to
			// 23 and rebuilds per-cell data. hudProgress rises by 16 in all: 1 + 4 + 1, 8 per-cell
			// steps, then 2.
			if (from != ViewHook.fewPetsPage) {
				GameCanvas.hudProgress++;
				ResourceLoader.loadImages(null, 20, 4, 0, false);
				GameCanvas.hudProgress += 4;

				ViewHook.markedCells = new boolean[12];
				// Cells below the reached stage, or all 8 once the campaign is done, get tile
				// images and strings 69+i and 82+i; the rest get the locked strings 94 and 108.
				int unlockedCells = GameScreen.campaignDone ? 8 : GameScreen.stage;
				ViewHook.tileImages = new Image[8][];
				ViewHook.cellTitles = new String[8];
				ViewHook.cellSubtitles = new String[8];
				GameCanvas.hudProgress++;
				for (int i = 0; i < 8; i++) {
					int titleId;
					int subtitleId;
					if (i < unlockedCells) {
						ViewHook.tileImages[i] = GameScreen.loadSlotImages(i);
						titleId = 69 + i;
						subtitleId = 82 + i;
					} else {
						titleId = 94;
						subtitleId = 108;
					}
					ViewHook.cellTitles[i] = StringTable.getString(titleId);
					ViewHook.cellSubtitles[i] = StringTable.getString(subtitleId);
					GameCanvas.hudProgress++;
				}
				ViewHook.captionLabel.setText(ViewHook.cellTitles[0]);
				ViewHook.detailLabel.setScrollText(ViewHook.cellSubtitles[0]);
				GameCanvas.hudProgress += 2;
			}
		} else if (this == ViewHook.resetPage) {
			ViewHook.statusLabel.setText("");
		} else if (this == ViewHook.choicePage) {
			ViewHook.choiceTexts = new String[2];
			// Demo builds treat the campaign as done, which opens every slot.
			if (GameMidlet.demoMode != 0) {
				GameScreen.campaignDone = true;
			}
			for (int i = 0; i < 2; i++) {
				// A slot is locked while the campaign is unfinished and world is at most i; for
				// example, with world 1, slot 0 gets 48 and slot 1 gets 52.
				ViewHook.digitChoices[i] = !GameScreen.campaignDone && GameScreen.world <= i ? 52 : 48 + i;

				int savedValue = RecordStorage.readInt(2, i, 0);
				// A stored value of 0 leaves the slot's text empty; any other value is formatted
				// into string 53.
				ViewHook.choiceTexts[i] = savedValue == 0 ? "" : StringTable.formatSingle(53, Integer.toString(savedValue));
			}
			ViewHook.choiceLabel.setText(ViewHook.choiceTexts[0]);
		} else if (this == ViewHook.demoPage) {
			try {
				ViewHook.demoImage = Image.createImage(new StringBuffer().append("/").append("demo.png").toString());
			} catch (Exception localException) {
			}
		}
		System.gc();
	}

	/**
	 * The main menu always keeps its content state, and the board keeps it only when returning
	 * from the few-pets page.
	 */
	public final boolean keepsStateFor(ViewHook from) {
		if (this == ViewHook.mainMenu) {
			return true;
		}
		if (this == ViewHook.boardPage && from == ViewHook.fewPetsPage) {
			return true;
		}
		return false;
	}

	/**
	 * Same gradient as the main menu background, without image 4 on top.
	 */
	private static void createOverlay() {
		ViewHook.cachedOverlay = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		Graphics g = ViewHook.cachedOverlay.getGraphics();
		Util.drawGradientBar(g, true, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 255, 64, 0, 1, 0, 0);
	}

	/**
	 * Frees what the next page does not need. Leaving the main menu for the game or the board
	 * drops both cached images. Going from the board to the few-pets page keeps board data, and the
	 * reset page loses its animator so its input and back command work again.
	 */
	public final void onExit(ViewHook next) {
		if (this == ViewHook.mainMenu) {
			boolean invalidateAll = next == ViewHook.gameScreen | next == ViewHook.boardPage;

			if (invalidateAll) {
				ViewHook.backgroundImage = null;
				ViewHook.cachedOverlay = null;
			}
		} else if (this == ViewHook.pauseMenu && next == ViewHook.gameScreen) {
			ViewHook.cachedOverlay = null;
		} else if (this == ViewHook.resetPage) {
			ViewHook.resetPage.animator = null;
		} else if (this == ViewHook.boardPage) {
			if (next != ViewHook.fewPetsPage) {
				ResourceLoader.releaseRange(1, 20, 4);
				ViewHook.tileImages = null;
				ViewHook.markedCells = null;
			}
		} else if (this == ViewHook.choicePage) {
			ViewHook.choiceTexts = null;
		}
		System.gc();
	}
}
