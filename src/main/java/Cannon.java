/*
 * Creature sprite of level 0–4 built on Actor2. Levels up to 3 live in GameScreen.fishes and eat
 * pellets whose health has run out; level 4 lives in GameScreen.carnivores and hunts level-0
 * cannons. step drains energy and retires the cannon at a threshold, after which a falling phase
 * ends in removal. It also steers level 0–1 cannons to the shelter pet while paused, and runs
 * seekTarget when energy is low. advance drops coins for levels above 0, and onCollide feeds
 * energy, counts hits and raises level, unlocking slots through applyLevelEffects.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cannon extends Actor2
{
	// [level]
	public static Image[][][][][] frames;

	private static final byte[] widths = { 17, 24, 31, 31, 35 };
	private static final byte[] heights = { 15, 21, 28, 28, 29 };

	private static final byte[] directions = { -1, 0, 1, 3, 2 };

	public static final int[] scales = { 25, 51, 512 };

	private static final int[] fastScales = { 51, 102, 768 };

	public static final int[] limits = { 256, 512 };

	private static final int[] fastLimits = { 256, 512 };

	public int level;

	public int hits;
	public int maxHits;

	public boolean arrived;

	public Vector owners;

	public Cannon(int level)
	{
		super();

		this.state = 2;

		this.width = widths[level];
		this.height = heights[level];

		// Random x, top of the board.
		placeRandomly(-1, 0);
		setCycle(2);

		// The addition binds before the shift, so energy is 400–599 units of 512.
		this.energy = Util.randomBelow(200) + 400 << 9;

		this.cooldownMax = 1024;

		// 100 * 1024 adds another 200 units for level 4.
		if (level == 4) { this.energy += 100 * 1024; }

		switch (Util.randomBelow(3))
		{
			case 0: this.maxSpeed = 1024; break;
			case 1: this.maxSpeed = 921; break;
			case 2: this.maxSpeed = 819; break;
			default: break;
		}

		// Delay between spawned coins.
		this.animPeriod = Util.randomBelow(200) + 150 << 9;
		this.level = level;

		this.maxHits = 4 + Util.randomBelow(3);
		this.arrived = false;

		// Level decides both which list owns the cannon and which list it hunts in; remove and
		// step use owners to take it out again.
		if (this.level <= 3)
		{
			this.owners = GameScreen.fishes;
			this.neighbors = GameScreen.pellets;

			this.hitboxY = 3;

			this.frameSeq = scales;
			this.speedTable = limits;
		}
		else if (this.level == 4)
		{
			this.owners = GameScreen.carnivores;
			this.neighbors = GameScreen.fishes;

			this.hitboxY = 4;

			this.frameSeq = fastScales;
			this.speedTable = fastLimits;
		}

		this.mode = 3 + Util.randomBelow(2);

		this.vy = 2 * 640 * 2;

		// Automatically added upgrade.
		if (GameMidlet.cheatsEnabled && this.level <= 3) { applyLevelEffects(); }
	} // Cannon(int).


	public final void applyLevelEffects()
	{
		int s = GameScreen.world;
		int l = GameScreen.levelInWorld;

		// Only levels 1 and 2 unlock anything; e.g. level 2 in world 1, levelInWorld 0 unlocks
		// slots 1, 2, 3 and 6.
		if (this.level == 1) { GameScreen.unlockSlot(0); }
		else if (this.level == 2)
		{
			if (s == 0)
			{
				if (l == 0) { GameScreen.unlockSlot(6); }
				else if (l == 1) { GameScreen.unlockSlot(1); }
				else
				{
					GameScreen.unlockSlot(1);
					GameScreen.unlockSlot(2);
					GameScreen.unlockSlot(3);
				}
			}
			else if (s == 1)
			{
				GameScreen.unlockSlot(1);
				GameScreen.unlockSlot(2);
				GameScreen.unlockSlot(3);

				if (l == 0) { GameScreen.unlockSlot(6); }
				else
				{
					GameScreen.unlockSlot(4);
				}
			}
		}
	} // applyLevelEffects().


	// It's gone-gone for this round.
	public final void retire()
	{
		GameScreen.living.removeElement(this);
		// phase 1 starts the falling sequence in step and draw; the level end check follows
		// because the living list just shrank.
		GameScreen.dying.addElement(this);

		this.phase = 1;

		GameScreen.checkLevelEnd();
	} // retire().


	// Returns true while the cannon is falling, held at the shelter pet or has a target.
	public final boolean step(int dt, int dist, boolean paused)
	{
		if (this.phase > 0)
		{
			// phase counts up with dt and stops at 500.
			if (this.phase < 500)
			{
				this.phase += dt;

				if (this.phase > 500) { this.phase = 500; }
			}

			// Each call pulls heading toward 0 and vy toward 1280 by the fraction dist / 51200.
			this.heading += dist * -this.heading / (100 * 512);
			this.vy += dist * (2 * 640 - this.vy) / (100 * 512);

			// The cannon leaves its lists only once the fall is complete and it rests on the
			// floor.
			if (this.phase == 500 && this.y >= GameScreen.maxY - this.height)
			{
				this.owners.removeElement(this);
				GameScreen.dying.removeElement(this);
			}

			return true;
		}

		// Level 0–1 cannons move 2 * dist per call on each axis toward the pet's center and count
		// as arrived within 4 pixels on both axes.
		if (paused && GameScreen.shelterPet != null && this.level < 2)
		{
			if (!this.arrived)
			{
				Creature t = GameScreen.shelterPet;

				int cx = centerX();
				int cy = centerY();
				int tcx = t.centerX();
				int tcy = t.centerY();

				// The pet's pause is refreshed on every call while a cannon approaches.
				t.pauseTimer = 20 * 512;

				if (this.stunTimer == 0) { this.vy = 0; }

				this.fixedX += (cx > tcx ? -1 : 1) * 2 * dist;
				this.fixedY += (cy > tcy ? -1 : 1) * 2 * dist;

				this.arrived = (cx < tcx + 5 && cx > tcx - 5 && cy < tcy + 5 && cy > tcy - 5);
			}

			return true;
		}

		int lastEnergy = this.energy;

		if (!paused) { this.energy -= dist; }

		// Stage 0 lets energy go down to -500 units before the cannon retires; other stages retire
		// at 0.
		if (this.energy <= (GameScreen.stage == 0 ? -500 * 512 : 0))
		{
			// Up to three hints, messages 164 to 166, in world 0 level 2.
			if (this.level == 4 && GameScreen.world == 0 && GameScreen.levelInWorld == 2 && GameScreen.carnivoreHints < 3 && !GameScreen.campaignDone)
			{
				GameScreen.showMessage(164 + GameScreen.carnivoreHints);

				GameScreen.carnivoreHints++;
			}

			retire();

			return false;
		}

		if (!GameScreen.campaignDone && GameScreen.stage == 0 && GameScreen.fishes.size() <= 2 && this.energy < 0)
		{
			int half = 100 * 1024;

			// half is 200 units; comparing with lastEnergy shows each message only on the call
			// that crosses its line, and crossing -200 takes priority.
			if (this.energy < -half && lastEnergy >= -half)
			{ GameScreen.showMessage(157); }
			else if (this.energy < 0 && lastEnergy >= 0)
			{ GameScreen.showMessage(158); }
		}

		// Hunting starts only below 500 units of energy.
		if (this.energy < 500 * 512 && seekTarget(dist)) { return true; }

		return false;
	} // step(int, int, boolean).


	public final void advance(int dt)
	{
		// Level 0 never drops coins.
		if (this.level > 0)
		{
			this.animTimer += dt;

			int period = this.animPeriod;

			// While loading, levels 1–3 drop a coin every 17920 instead of their own random
			// period.
			if (this.level <= 3 && GameScreen.loading) { period = 70 * 256; }

			if (this.animTimer >= period)
			{
				this.animTimer = 0;

				GameScreen.dropCoin(centerX(), centerY(), directions[this.level], false, false);
			}
		}
	} // advance(int).


	public final void draw(Graphics g)
	{
		if (this.arrived) { return; }

		// Image index: [level][smallBody][locked][facing][frame].

		int locked, count, frame;

		int smallBody = isSmall() ? 1 : 0;
		// Facing is 1 when heading is positive, or zero with the last heading not negative.
		int facing = this.heading >= 0 && (this.heading != 0 || this.lastHeading >= 0) ? 1 : 0;

		if (GameScreen.codeToggles[1]) { facing = 1 - facing; }

		boolean falling = this.phase != 0;

		if (falling | GameScreen.codeToggles[2])
		{
			if (falling)
			{
				// phase 1 gives frame 0 and phase 500 gives (499 << 9) / 500 = 510, so frame stays
				// below 512 and picks index 0 or 1.
				frame = (this.phase - 1 << 9) / 500;
			}
			else { frame = 510; }

			locked = 3;
			smallBody = 0;
			count = 2;
		}
		else if (this.turnTimer != 0)
		{
			// A negative turnTimer is shifted up by 10240, so -1 maps to 10239 and frame 487,
			// index 487 * 3 >> 9 = 2.
			int turnVal = this.turnTimer + (this.turnTimer < 0 ? (20 * 512) : 0);

			frame = turnVal / 21;

			if (GameScreen.codeToggles[1]) { frame = 511 - frame; }

			locked = 1;
			facing = 0; // No flipping here, since it's an animation stage.
			count = 3;
		}
		else if (this.pauseTimer != 0)
		{
			frame = this.pauseTimer / 21;

			locked = 2;
			count = 2;
		}
		else
		{
			frame = (this.frame << 9) / this.cycleLen;

			locked = 0;
			count = 2;
		}

		if (locked == 0 && count > 1) { count += count - 2; }

		// Frame runs 0–511, so this maps it onto 0 to count - 1.
		int imgIndex = frame * count >> 9;

		g.drawImage(frames[this.level][smallBody][locked][facing][imgIndex], this.x, this.y, 0);
	} // draw(Graphics).


	public final void remove()
	{
		this.owners.removeElement(this);
		GameScreen.living.removeElement(this);
	}


	public final boolean accepts(Actor p)
	{
		boolean result = true;

		if (this.level <= 3)
		{
			// Only bombs whose health has run down to zero are edible.
			result = ((Bomb) p).health == 0;
		}
		else
		{
			Cannon l = (Cannon) p;

			if (this.level == 4)
			{
				// Only level-0 cannons that are neither retired nor held at the shelter pet.
				result = (l.level == 0 && l.phase == 0 && !l.arrived);
			}
		}

		return result;
	} // accepts(Actor).


	public final void onCollide(Actor target)
	{
		if (this.level == 4)
		{
			// A kill adds 900 units, capped at 1300.
			this.energy += 900 * 512;

			if (this.energy > 1300 * 512) { this.energy = 1300 * 512; }

			// Puff on the side the cannon faces.
			int facingPlus = this.heading >= 0 && (this.heading != 0 || this.lastHeading >= 0) ? 1 : -1;

			// Small poof.
			GameScreen.addTrail( (short) (this.x + this.width / 2 + facingPlus * (this.width / 2) - 6),
			(short) (this.y + this.height / 2 - 5), (short) 13, (short) 11,
			(short) 3, (short) 13
			);
		}
		else
		{
			int type = ((Bomb) target).type;

			// A type 3 bomb retires level 0 and 1 cannons instead of feeding them; at stage 4 up
			// to four hints, messages 160 to 163, are shown first.
			if (type == 3 && (this.level == 0 || this.level == 1))
			{
				if (GameScreen.stage == 4 && GameScreen.potionHints < 4 && !GameScreen.campaignDone)
				{
					GameScreen.showMessage(160 + GameScreen.potionHints);

					GameScreen.potionHints++;
				}

				retire();
				target.remove();

				// Small poof.

				GameScreen.addTrail( (short) (target.x + target.width / 2 - 6), (short) (target.y + target.height / 2 - 6),
				(short) 13, (short) 13, (short) 3, (short) 14
				);

				return;
			}

			int e = 0;
			int eb = 0;
			int el = 0;
			int h = 0;

			// e.g. type 0 at stage 0 gives 500 + 200 = 700 units, capped at 800, and 1 hit.
			switch (type)
			{
				case 0: e = 500; eb = 200; el = 800; h = 1; break;
				case 1: e = 700; el = 1000; h = 2; break;
				case 2: e = 1100; el = 1400; h = 3; break;
				case 3: e = 1100; el = 1400; break;
			}

			// Plus energy bonus.

			if (GameScreen.stage == 0) { e += eb; }

			this.energy += e << 9;

			if (this.energy > el << 9) { this.energy = el << 9; }

			this.hits += h;

			// Hits raise level only from 0 to 1 and from 1 to 2; level 2 reaches 3 only by a type
			// 3 bomb below.
			if (this.hits >= this.maxHits && this.level < 2)
			{
				this.level++;

				this.width = widths[this.level];
				this.height = heights[this.level];

				applyLevelEffects();

				this.hits = 0;
			}

			// Levels 2 and 3 share the same width and height, so no resize is needed here.
			if (type == 3 && this.level == 2) { this.level++; }
		}

		target.remove();
		// 10240 drives the pause frames chosen in draw.
		this.pauseTimer = 20 * 512; // Pause briefly.
	} // onCollide(Actor).
}
