/*
 * Falling pickup of one of four types, whose size and frame count come from the per-type tables.
 * update ages health and animation at 35 units of 512 per second and falls until GameScreen.maxY.
 * Types 0–2 then rest for a timer before removing themselves, while type 3 vanishes at once with a
 * poof trail.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bomb extends Actor
{
	// [type].
	public static final byte[] frameCounts = { 2, 2, 2, 2 };
	public static final byte[] widths = { 9, 10, 10, 16 };
	public static final byte[] heights = { 7, 10, 7, 15 };

	public static Image[][] frames;

	public int type;
	public int health;

	// Countdown after landing before removal.
	public int timer;

	public boolean free;

	public Bomb(int x, int y, int type, boolean free)
	{
		super();

		this.state = 1;

		this.type = type;

		this.free = free;

		this.fixedX = x << 9;
		this.fixedY = y << 9;

		this.x = x;
		this.y = y;

		this.width = widths[this.type];
		this.height = heights[this.type];

		// 20 units at 35 per second, so about 0.57 s before Cannon.accepts will take this bomb.
		this.health = 20 * 512;
	} // Bomb(int, int, int, boolean).


	public final void update(int dt)
	{
		// Time step in 512 units at 35 per second, e.g. dt 20 gives 358.
		int vt = 512 * dt * 35 / 1000;

		if (this.health != 0)
		{
			this.health -= vt;

			if (this.health < 0) { this.health = 0; }
		}

		this.frame += vt;

		if (this.frame >= 512 * 12) { this.frame = 0; }

		if (this.timer > 0)
		{
			this.timer -= vt;

			if (this.timer <= 0) { remove(); }

			// Once landed the bomb only counts down and no longer moves.
			return;
		}

		this.fixedY += 768 * vt / GameScreen.scale;

		if (this.fixedY >> 9 > GameScreen.maxY - this.height)
		{
			if (this.type != 3)
			{
				// The timer is started only once; 7680 is about 0.43 s.
				if (this.timer == 0) { this.timer = 7680; }

				this.fixedY = GameScreen.maxY - this.height << 9;
			}
			else
			{
				remove();

				// Small poof.

				GameScreen.addTrail( (short) (this.x + this.width / 2 - 6), (short) (this.y + this.height / 2 - 6),
				(short) 13, (short) 13, (short) 3, (short) 14
				);

				return;
			}
		}

		syncPosition();
	} // update(int).


	public final void draw(Graphics g)
	{
		int maxFrame = frameCounts[this.type];

		// A count n above 1 becomes 2n - 2, for a ping-pong frame set.
		if (maxFrame > 1) { maxFrame += maxFrame - 2; }

		int imgIndex = this.frame * maxFrame / (512 * 12);

		g.drawImage(frames[this.type][imgIndex], this.x, this.y, 0);
	} // draw(Graphics).


	public final void remove()
	{
		// Bombs made with free set do not count toward pelletCount.
		if (!this.free) { GameScreen.pelletCount--; }

		GameScreen.pellets.removeElement(this);
	}
}
