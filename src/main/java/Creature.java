/*
 * Concrete swimmer whose kind, fixed at construction, sets size, speed, timers and steering tables
 * and then branches every hook. Kinds 2 and 11 take over movement through seekTarget when their
 * trigger holds, and kinds 3, 5 and 7 drop pellets or coins on timers that advance drives. draw
 * picks a sprite from the static frames array by kind, turn or swim bank, facing and animation
 * position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Creature extends Actor2 {

	public static int sheetCount;

	public static Image[][][][] frames;

	public static final int[] SPEEDS_A = { 768, 1024, 1280 };

	public static final int[] SPEEDS_B = { 512, 768 };

	public static final byte[] FRAME_ORDER = { 2, 1, 0 };

	private int kind;

	private int cooldown2;

	/**
	 * Defaults (maxSpeed 1024, cooldownMax 1536) hold for any type that does not override them;
	 * kind is stored after placement, and setCycle(2) gives a 20480-unit cycle.
	 */
	public Creature(int type) {
		state = 5;
		maxSpeed = 1024;
		cooldownMax = 1536;
		int row = -1;
		switch (type) {
		case 3:
			width = 27;
			height = 33;
			animPeriod = 33280;
			maxSpeed = 1536;
			marginX = sheetCount;
			marginY = GameScreen.boardHeight / 3;
			row = 25;
			break;
		case 5:
			width = 33;
			height = 26;
			animPeriod = 110592;
			break;
		case 8:
			width = 34;
			height = 28;
			maxSpeed = 2048;
			break;
		case 9:
			width = 33;
			height = 28;
			break;
		case 7:
			width = 32;
			height = 32;
			animPeriod = 716800;
			break;
		case 2:
			width = 34;
			height = 23;
			neighbors = GameScreen.aliens;
			hitboxY = 7;
			frameSeq = SPEEDS_A;
			speedTable = SPEEDS_B;
			break;
		case 11:
			width = 24;
			height = 34;
			neighbors = GameScreen.dying;
			hitboxY = 3;
			frameSeq = Cannon.scales;
			speedTable = Cannon.limits;
			break;
		}
		placeRandomly(-1, row);
		setCycle(2);
		kind = type;
	}

	/**
	 * Kind 2 consumes the tick while an alien is targeted, kind 11 while the dying list is
	 * non-empty; every other kind returns false and wanders.
	 */
	public final boolean step(int dt, int distance, boolean paused) {
		boolean consumed = false;
		switch (kind) {
		case 2:
			if (cooldown2 > 0) {
				cooldown2 -= dt;
			}
			if (!paused) break;
			seekTarget(distance);
			consumed = true;
			break;
		case 11:
			if (GameScreen.dying.size() == 0) break;
			seekTarget(distance);
			consumed = true;
			break;
		}
		return consumed;
	}

	public final void advance(int dt) {
		switch (kind) {
		case 3:
			animTimer += dt;
			// Kind 3 drops a pellet only when some fish is small; otherwise it steps the timer
			// back by dt so it stays at the threshold and retries on the next call.
			if (animTimer >= animPeriod) {
				boolean hungry = false;
				for (int i = GameScreen.fishes.size() - 1; i >= 0; i--) {
					Cannon fish = (Cannon) GameScreen.fishes.elementAt(i);
					if (!fish.isSmall()) continue;
					hungry = true;
					break;
				}
				if (hungry) {
					int mx = x + (heading < 0 ? -11 : width + 1);
					int my = y + 16;
					GameScreen.dropPellet(mx, my, 1, true);
					animTimer = 0;
					break;
				}
				animTimer -= dt;
			}
			break;
		case 5:
			animTimer += dt;
			if (animTimer >= animPeriod) {
				animTimer = 0;
				GameScreen.dropCoin(x + 2, y + 4, 1, false, false);
			}
			break;
		case 7:
			animTimer += dt;
			if (!GameScreen.loading) {
				// Kind 7 sets the shared GameScreen.loading flag and drops a type-6 coin 51200
				// units before its period ends, then clears the flag and restarts once the full
				// period is reached.
				if (animTimer >= animPeriod - 51200) {
					GameScreen.loading = true;
					GameScreen.dropCoin(centerX(), y - 2, 6, false, false);
				}
				break;
			}
			if (animTimer >= animPeriod) {
				GameScreen.loading = false;
				animTimer = 0;
			}
			break;
		}
	}

	public final void draw(Graphics g) {
		int bank = 0;
		// Faces one way for a positive heading, or for a zero heading with a non-negative
		// lastHeading; codeToggles[1] inverts the facing.
		boolean mirror = (heading >= 0 && (heading != 0 || lastHeading >= 0));
		boolean mirrored = GameScreen.codeToggles[1] ? !mirror : mirror;
		int posIdx;
		// Turn bank: the turn timer maps to 0..487 (10240/21), and with one turn frame the index
		// is always 0. Swim bank: frame maps to 0..511 of the cycle, and FRAME_ORDER's 2 gives
		// index 0 or 1.
		if (turnTimer != 0) {
			bank = 1;
			posIdx = turnTimer + (turnTimer < 0 ? 10240 : 0);
			posIdx /= 21;
			if (GameScreen.codeToggles[1]) {
				posIdx = 511 - posIdx;
			}
			mirrored = false;
		} else {
			posIdx = frame << 9;
			posIdx /= cycleLen;
		}
		int cycle = FRAME_ORDER[bank];
		if (bank == 0 && cycle > 1) {
			cycle += (cycle - 2);
		}
		int idx = posIdx * cycle >> 9;
		Image frame = frames[kind][bank][mirrored ? 1 : 0][idx];
		g.drawImage(frame, x, y, 0);
	}

	public final boolean isSmall() {
		return kind == 11;
	}

	public final boolean accepts(Actor other) {
		boolean ok = true;
		// Kind 2 refuses contact for 28 dt units after hitting a Shooter.
		if (kind == 2 && cooldown2 > 0) {
			ok = false;
		}
		return ok;
	}

	public final void onCollide(Actor other) {
		switch (kind) {
		case 2:
			Shooter s = (Shooter) other;
			s.takeDamage(1);
			cooldown2 = 28;
			break;
		case 11:
			other.revive();
			break;
		}
	}

	public final void remove() {
	}

}
