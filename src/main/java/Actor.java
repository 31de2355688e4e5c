/*
 * Base for on-screen sprites that keeps a pixel position plus a copy scaled by 512 (shift 9),
 * which subclasses move and then copy back with syncPosition. seekTarget scans the neighbors
 * vector for the nearest actor the accepts hook allows. It calls approach once cooldown reaches
 * cooldownMax, and onCollide when touches reports overlap. revive moves the actor from
 * GameScreen.dying back into GameScreen.living with fresh energy.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Anything sprite based that can be on the screen.
public abstract class Actor
{
	// Screen position in pixels.
	public int x;
	public int y;
	
	public int width;
	public int height;
	
	// Fixed-point (<< 9) position behind x.
	public int fixedX;
	
	// Same deal as fixedX, for y.
	public int fixedY;
	
	public int frame;
	
	public int cooldownMax;
	
	public int state = -1;
	
	public int cooldown = 20 * 1024;
	
	public Vector neighbors;
	
	public int energy;
	
	public int phase;
	
	
	
	// -1 for random.
	public final void placeRandomly(int cx, int cy)
	{
		// With -1 the coordinate is 10 plus a random value bounded by the board size less the
		// sprite size and a 20-pixel margin.
		int xa = cx != -1 ? cx : 10 + Util.randomBelow(GameScreen.boardWidth - (this.width + 20));
		int ya = cy != -1 ? cy : 10 + Util.randomBelow(GameScreen.boardHeight - (this.height + 20));
		
		// Both copies are set together so the next syncPosition does not snap the sprite back to a
		// stale fixed position.
		this.fixedX = xa << 9;
		this.fixedY = ya << 9;
		
		this.x = xa;
		this.y = ya;
	} // placeRandomly(int, int).
	
	
	
	public final void syncPosition()
	{
		// Shifting right by 9 drops the fraction, e.g. fixedX 1300 gives x 2.
		this.x = this.fixedX >> 9;
		this.y = this.fixedY >> 9;
	} // syncPosition.
	
	
	
	public final int centerX()
	{
		return this.x + this.width / 2;
	}
	
	
	
	public final int centerY()
	{
		return this.y + this.height / 2;
	}
	
	
	
	// Advances by the given time interval.
	public abstract void update(int dt);
	
	
	
	public abstract void draw(Graphics g);
	
	
	
	public abstract void remove();
	
	
	
	public final void revive()
	{
		this.phase = 0;
		
		GameScreen.living.addElement(this);
		GameScreen.dying.removeElement(this);
		
		// Energy uses the same 512 scale, so this is 500 units.
		this.energy = 500 * 512;
	} // revive.
	
	
	
	public boolean isSmall()
	{
		return this.energy <= 300 * 512;
	}
	
	
	
	public final boolean seekTarget(int dt)
	{
		// Squared distance to the closest accepted neighbor so far.
		int score = 10000 * 10000;
		
		Actor target = null;
		
		// Ties keep the first match found, which is the higher index, because the test is a strict
		// less-than.
		for (int i = this.neighbors.size() - 1; i >= 0; --i)
		{
			Actor other = (Actor) this.neighbors.elementAt(i);
			
			int dx = other.centerX() - centerX();
			int dy = other.centerY() - centerY();
			int d2 = dx * dx + dy * dy;
			
			if (d2 < score)
			{
				// accepts is only asked for candidates nearer than the best so far.
				if (accepts(other))
				{
					score = d2;
					target = other;
				}
			}
		}
		
		if (target != null)
		{
			// cooldown is reset here but not advanced here, so approach runs only once something
			// else raises it to cooldownMax.
			if (this.cooldown >= this.cooldownMax)
			{
				this.cooldown = 0;
				
				approach(target, dt);
			}
			
			// The touch test runs on every call, even when approach was skipped.
			if (touches(target)) { onCollide(target); }
		}
		
		if (target != null) { return true; }
		
		return false;
	} // seekTarget(int).
	
	
	
	// True when the other's center lies inside this actor's inner area.
	public boolean touches(Actor other)
	{
		int cx = other.centerX();
		int cy = other.centerY();
		
		int gapX = this.width / 3;
		// Inner margin is width/2 - width/3, e.g. width 30 gives 15 - 10 = 5.
		int insetX = this.width / 2 - gapX;
		int boardWidth = GameScreen.boardWidth;
		int right = boardWidth - (this.x + this.width);
		
		int gapY = this.height / 3;
		int insetY = this.height / 2 - gapY;
		int boardHeight = GameScreen.boardHeight;
		int bottom = boardHeight - (this.y + this.height);
		
		// Each margin is capped by the gap to the board edge, so with x = 3 and insetX 5 the left
		// bound is 6, not 8; the right and bottom sides are compared in mirrored coordinates.
		return this.x + (this.x < insetX ? this.x : insetX) <= cx
			&& right + (right < insetX ? right : insetX) < boardWidth - cx
			&& this.y + (this.y < insetY ? this.y : insetY) <= cy
			&& bottom + (bottom < insetY ? bottom : insetY) < boardHeight - cy;
	} // touches(Actor).
	
	
	
	public boolean accepts(Actor other)
	{
		return true;
	}
	
	
	
	public void onCollide(Actor other)
	{
		
	}
	
	
	
	public void approach(Actor other, int dt)
	{
		
	}
}
