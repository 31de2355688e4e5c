/*
 * Drives a flying enemy that emerges from a portal, hovers toward targets, fires recoiling shots
 * that cost its own health, and sinks out of view when it dies. The constructor picks a portal
 * spot and starts muzzleAnim, whose three segments open the portal, slide the body out and close
 * it again. update, draw and shoot all read muzzleAnim.segment, so the body moves freely and may
 * fire only once the slide is over. remove moves the actor from GameScreen.aliens to
 * GameScreen.dyingAliens and starts deathAnim. update then sinks and clips the body until that
 * cursor stops, and removes it from dyingAliens.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shooter extends Actor {
  public static final short[] baseOffsets;
  private static final byte[] widths;
  private static final byte[] heights;
  private static final int[] reloadTimes;
  /**
   * Static and shared by every instance, and refilled by each constructor: fifty 40-unit durations
   * totalling 2000, which is the same 2000 that the sinking and clipping maths divide by.
   */
  private static int[] history;
  public static Image[] sprites;
  public static Image[][][][][] animFrames;
  public Cursor muzzleAnim;
  public int facing;
  public int spawnX;
  public int spawnY;
  public Cursor deathAnim;
  public int velX;
  public int velY;
  public int delay;
  public int turnSpeed;
  public int moveSpeed;
  public int lastVelX;
  public int variant;
  public int turnLimit;
  public int kind;
  public int health;
  public int shotCooldown;

  static {
    baseOffsets = new short[] {116, 125, -1, -1};
    widths = new byte[] {46, 56, -1, -1};
    heights = new byte[] {63, 63, -1, -1};
    // Durations of the three portal segments: open, slide out, close.
    reloadTimes = new int[] {200, 800, 200};
  }

  public Shooter(int kind, boolean variant) {
    history = new int[50];

    for (int i = 0; i < 50; i++) {
      history[i] = 40;
    }

    state = 4;
    width = widths[kind];
    height = heights[kind];
    spawnX = Util.randomBelow(GameScreen.boardWidth - 35);
    spawnY = Util.randomBelow(GameScreen.boardHeight - 73);
    // A portal in the left half of the range faces right (1); otherwise it faces left.
    facing = spawnX < (GameScreen.boardWidth - 35) / 2 ? 1 : -1;
    velX = facing << 9;
    // With facing 1 and width 46 the body starts at spawnX+17-46, ending at the portal column 17
    // px in, so the slide in segment 1 carries it out to the right. With facing -1 it starts at
    // the column. Vertically it is centred on spawnY+36.
    placeRandomly(spawnX + 17 - ((facing + 1) * (width / 2)), spawnY + 36 - (height / 2));
    this.kind = kind;

    if (facing == 1) {
      velX = 1536;
      lastVelX = 512;
    }
    else {
      velX = -1536;
      lastVelX = -512;
    }

    this.variant = Util.randomBelow(10);
    turnLimit = 10240;
    muzzleAnim = new Cursor(null, reloadTimes, false);
    muzzleAnim.seek(1);
    // Countdown in the same units as update's distance before seekTarget is first called.
    delay = 51200;
    neighbors = GameScreen.living;

    // The variant flag matters only for kind 0, choosing between 1024 speed with 50 health and 819
    // speed with 60 health.
    switch (this.kind) {
    case 0:
      if (variant) {
        moveSpeed = 1024;
        health = 50;
      }
      else {
        moveSpeed = 819;
        health = 60;
      }
      break;
    case 1:
      moveSpeed = 614;
      health = 130;
      break;
    case 2:
    }
  }

  // shoots
  public final void shoot(int dx, int dy) {
    // Fires only once the body is fully out (no portal, or the closing segment) and the cooldown
    // has run down.
    if (((muzzleAnim == null) || (muzzleAnim.segment == 2)) && (shotCooldown <= 0)) {
      // Each shot costs health: with attackPower 0 that is (2+0)*3 = 6 points, and it can kill the
      // shooter through remove below.
      health += -1 * (2 + GameScreen.attackPower) * 3;
      delay = 7680;
      shotCooldown = 5120;
      // The 23x23 trail is centred a quarter of the body size from the centre, in the shot
      // direction.
      GameScreen.addTrail((short) (x + (width / 2) + dx * (width / 4) - 11), (short) (y + (height / 2) + dy * (height / 4) - 11),
          (short) 23, (short) 23, (short) 3, (short) 12);

      if (dx != 0) {
        // Recoil is opposite to the shot: dx=1 with moveSpeed 819 gives -(1894*819)>>9 = -3030.
        velX = -1 * dx * 1894 * moveSpeed >> 9;
      }

      if (dy != 0) {
        velY = -1 * dy * 1894 * moveSpeed >> 9;
      }

      if (health <= 0) {
        remove();
      }
    }
  }

  public final void takeDamage(int damage) {
    health -= damage;

    if (health <= 0) {
      remove();
    }
  }

  // updates
  public final void update(int dt) {
    if (deathAnim != null) {
      // sinking out of view while the death animation runs
      int i = (dt * height << 9) / 2000;
      fixedY += i;
      y = fixedY >> 9;
      int lastSegment = deathAnim.segment;
      deathAnim.advance(dt);

      if (deathAnim.pos < 1700) {
        int segment = deathAnim.segment;

        if (segment != lastSegment) {
          // Adds one splash per segment passed this tick, but only until pos reaches 1700.
          for (int n = 0; n < segment - lastSegment; n++) {
            int d = y + height - ((deathAnim.pos * height) / 2000);
            GameScreen.addTrail((short) (x + Util.randomBelow(width - 13)), (short) (d - 13 + (Util.randomBelow(11) - 5)), (short) 13,
                (short) 13, (short) 3, (short) 14);
          }
        }
      }

      // Once the death cursor stops, the body is dropped from dyingAliens and no longer updated.
      if (deathAnim.speed == 0) {
        GameScreen.dyingAliens.removeElement(this);
      }
    }
    else {
      // Time converted to game units: dt=20 gives 512*20*35/1000 = 358.
      int distance = (512 * dt * 35) / 1000;
      int i = 0;

      if (muzzleAnim != null) {
        muzzleAnim.advance(dt);

        if (muzzleAnim.segment == 1) {
          // During the slide segment the body moves width pixels in the facing direction over
          // segLen.
          i = (facing * dt * width << 9) / muzzleAnim.segLen;
        }

        if (muzzleAnim.speed == 0) {
          muzzleAnim = null;
        }
      }


      // Steering is held off while delay runs and while the portal is still showing.
      if (delay > 0) {
        delay -= distance;
      }
      else if (muzzleAnim == null) {
        seekTarget(distance);
      }

      if (muzzleAnim != null) {
        fixedX += i;
      }
      else {
        // The divisor shrinks as dt grows and grows with moveSpeed and GameScreen.scale, so the
        // step per tick follows elapsed time.
        int scaled = (moveSpeed * GameScreen.scale >> 9) * 1000 / (dt * 35);
        fixedX += (velX << 9) / scaled;
        fixedY += (velY << 9) / scaled;

        // Clamps the body inside [0, maxX-width] across and [GameScreen.phase, maxY-height] down.
        if ((fixedX >> 9) + 1 > GameScreen.maxX - width) {
          fixedX = GameScreen.maxX - width << 9;
        }

        if (fixedX < 0) {
          fixedX = 0;
        }

        if ((fixedY >> 9) + 1 > GameScreen.maxY - height) {
          fixedY = GameScreen.maxY - height << 9;
        }

        if (fixedY >> 9 < GameScreen.phase) {
          fixedY = GameScreen.phase << 9;
        }
      }

      if (shotCooldown > 0) {
        shotCooldown -= distance;
      }

      syncPosition();

      // A change in the sign of velX against the last nonzero direction starts a 5120-unit turn,
      // which then decays by distance to zero.
      if ((lastVelX > 0) && (velX < 0)) {
        turnSpeed = 5120;
      }
      else if ((lastVelX < 0) && (velX > 0)) {
        turnSpeed = -5120;
      }

      if (turnSpeed > 0) {
        turnSpeed -= distance;

        if (turnSpeed < 0) {
          turnSpeed = 0;
        }
      }
      else if (turnSpeed < 0) {
        turnSpeed += distance;

        if (turnSpeed > 0) {
          turnSpeed = 0;
        }
      }

      // The walk cycle advances only while not turning and wraps at 10240.
      if (turnSpeed == 0) {
        frame += distance;

        if (frame >= 10240) {
          frame = 0;
        }
      }

      // Zero velocities are not stored, so lastVelX always keeps the last real direction.
      if ((lastVelX != velX) && (velX != 0) && (lastVelX != 0)) {
        lastVelX = velX;
      }
    }
  }

  // draws
  public final void draw(Graphics g) {
    boolean clipped = false;

    if (muzzleAnim != null) {
      int portalFrame = -1;

      switch (muzzleAnim.segment) {
      case 0:
        // The portal sprite index goes up through segment 0, holds at 1 during the slide and goes
        // back down in segment 2.
        portalFrame = muzzleAnim.offset * 2 / muzzleAnim.segLen;
        break;
      case 1:
        portalFrame = 1;
        break;
      case 2:
        portalFrame = 1 - muzzleAnim.offset * 2 / muzzleAnim.segLen;
        break;
      }

      g.drawImage(sprites[portalFrame], spawnX, spawnY, Graphics.TOP | Graphics.LEFT);
      clipped = true;
      int portalX = spawnX + 17;
      // Clips to the part past the portal column: with facing 1 this is from portalX to x+width,
      // and with facing -1 from x to portalX.
      int clipX = (portalX + x + (facing * (portalX - x))) / 2;
      int clipWidth = width / 2 + facing * (x - portalX + width / 2);
      g.setClip(clipX, y, clipWidth, height);
    }
    else if (deathAnim != null) {
      clipped = true;
      // Hides the lower part in step with the sinking, so the body looks like it is going under.
      g.setClip(x, y, width, height - deathAnim.pos * height / 2000);
    }

    int direction = velX < 0 ? 0 : 1;
    int action;
    int frameIndex;

    if (GameScreen.codeToggles[1]) {
      direction = 1 - direction;
    }

    if (turnSpeed != 0) {
      action = 1;
      direction = 0;
      frameIndex = (turnSpeed + (turnSpeed < 0 ? 5120 : 0)) / 11;

      if (GameScreen.codeToggles[1]) {
        frameIndex = 511 - frameIndex;
      }

      frameIndex = frameIndex >> 9;
    }
    else {
      action = 0;
      frameIndex = frame / 51;
      // A frame of 0..10239 maps to sprite 0..2, for example 5120/51 = 100, and 100*6 >> 9 = 1.
      frameIndex = (frameIndex * 6) >> 9;
    }

    g.drawImage(animFrames[kind][0][action][direction][frameIndex], x, y, 0);

    if (clipped) {
      DrawUtil.resetClip(g);
    }

    // Draws the target marker over the live shooter that GameScreen.targetAlien points at.
    if ((deathAnim == null) && (this == GameScreen.aliens.elementAt(GameScreen.targetAlien))) {
      g.drawImage(ResourceLoader.imageById(10), centerX(), centerY(), Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  /**
   * Takes the shooter out of play, drops a coin at its centre and hands it to the dying list for
   * the sinking animation.
   */
  public final void remove() {
    GameScreen.aliens.removeElement(this);
    GameScreen.onAlienRemoved(this);
    GameScreen.dropCoin(x + (width - 15) / 2, y + height / 2, 2, false, true);
    muzzleAnim = null;
    deathAnim = new Cursor(null, history, false);
    deathAnim.seek(1);
    GameScreen.dyingAliens.addElement(this);
  }

  public final boolean accepts(Actor obj) {
    if (obj instanceof Cannon) {
      // A Cannon below level 2 passes through while a shelter pet is out; everything else is
      // accepted.
      if ((GameScreen.shelterPet != null) && (((Cannon) obj).level < 2)) {
        return false;
      }

      return true;
    }

    return true;
  }

  public final void onCollide(Actor obj) {
    obj.remove();
    GameScreen.checkLevelEnd();
    // Pauses before the next seek and puts a splash at the centre of the removed object.
    delay = 12800;
    GameScreen.addTrail((short) (obj.x + (obj.width / 2) - 6), (short) (obj.y + (obj.height / 2) - 5), (short) 13, (short) 11,
        (short) 3, (short) 13);
  }

  public final void approach(Actor obj, int dt) {
    int myX = centerX();
    int myY = centerY();
    int targetX = obj.centerX();
    int targetY = obj.centerY();

    // Sets a fixed speed of 921 toward the target on each axis, and leaves an axis unchanged when
    // the centres already match on it.
    if (myX > targetX) {
      velX = -921;
    }
    else if (myX < targetX) {
      velX = 921;
    }

    if (myY > targetY) {
      velY = -921;
    }
    else if (myY < targetY) {
      velY = 921;
    }
  }
}
