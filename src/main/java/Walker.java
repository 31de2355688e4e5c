/*
 * Runs a ground creature that drops in from the top of the board, wanders sideways in random modes
 * and slowly uses up energy. When its energy falls below the hunger line it steers toward a target
 * through seekTarget, and onCollide eats a type-3 Vehicle, refills energy and drops a coin. When
 * energy runs out it moves from GameScreen.living to GameScreen.dying, hops for 2000 ms and is
 * then removed. Positions are fixed point, where 512 is one pixel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Walker extends Actor {
  public static final byte[] frames;
  public static Image[][][] sprites;
  public static int baseY;
  public int speedX;
  public int speed;
  public int fallTimer;
  public int moveMode;
  public int turnTimer;

  static {
    frames = new byte[] { 2, 2 };
  }

  public Walker() {
    state = 3;
    cooldownMax = 2560;
    width = 24;
    height = 30;
    x = Util.randomBelow(GameScreen.boardWidth - width);
    fixedX = x << 9;
    fixedY = y << 9;
    speed = Util.randomBelow(2) == 0 ? 1382 : 1280;
    // Starting energy is 900..1099 pixels' worth, so it is always above the 460800 (900<<9) hunger
    // line.
    energy = Util.randomBelow(200) + 900 << 9;
    moveMode = Util.randomBelow(10);
    fallTimer = 23040;
    neighbors = GameScreen.coins;
  }

  // updates
  public final void update(int dt) {
    int distance = (512 * dt * 35) / 1000;

    // dying: short hop over 2000 ms, then removed
    if (phase > 0) {
      if (phase < 2000) {
        phase += dt;

        if (phase >= 2000) {
          GameScreen.snails.removeElement(this);
          GameScreen.dying.removeElement(this);
          phase = 2000;
        }
        else {
          // While dying, sideways speed decays by distance/5120 of itself each tick.
          speedX += distance * -speedX / 5120;

          int hop;

          if (phase < 1000) {
            // The hop rises to 10 px above baseY at 1000 ms and comes back down by 2000 ms.
            hop = phase * 10 / 1000;
          }
          else {
            hop = (2000 - phase) * 10 / 1000;
          }

          fixedY = baseY - hop << 9;
        }
      }
    }
    else {
      int fallRange;

      // Energy drains only while GameScreen.targetAlien is -1.
      if ((GameScreen.targetAlien) == -1) {
        energy -= distance;
      }

      boolean steered = false;

      if (energy <= 0) {
        GameScreen.living.removeElement(this);
        GameScreen.dying.addElement(this);
        phase = 1;

        // Shows up to three hint messages, ids 167 to 169, on the first level of world 1 before
        // the campaign is done.
        if ((GameScreen.world == 1) && (GameScreen.levelInWorld == 1) && (GameScreen.snailHints < 3) && (!GameScreen.campaignDone)) {
          GameScreen.showMessage(167 + GameScreen.snailHints);
          ++GameScreen.snailHints;
        }

        GameScreen.checkLevelEnd();
      }
      else if (energy < 460800) {
        steered = seekTarget(distance);
      }

      if (!steered) {
        // Modes 0-2 stand still, 3-8 move at set speeds, and mode 9, which only the constructor
        // can pick, keeps the current speed.
        switch (moveMode) {
          case 3:
            speedX = -512;
            break;
          case 4:
            speedX = 512;
            break;
          case 5:
            speedX = -256;
            break;
          case 6:
            speedX = 256;
            break;
          case 7:
            speedX = -1280;
            break;
          case 8:
            speedX = 1280;
            break;
          case 0:
          case 1:
          case 2:
            speedX = 0;
            break;
          default: 
            break;
        }
      }

      cooldown += distance;
      turnTimer += distance;

      // Every 10240 units of time, or at either edge, there is a 1 in 10 chance to pick a new mode
      // from 0-8.
      if ((turnTimer > 10240) || (x <= 0) || (x >= GameScreen.maxX - width)) {
        turnTimer = 0;

        if (Util.randomBelow(10) == 0) {
          moveMode = Util.randomBelow(9);
        }
      }

      if (fallTimer > 0) {
        fallTimer -= distance;

        if (fallTimer < 0) {
          fallTimer = 0;
          fixedY = GameScreen.boardHeight - height << 9;
        }
        else {
          fallRange = GameScreen.boardHeight - height;
          int progress = (23040 - fallTimer << 9) / 23040;
          // The fall eases in quadratically: halfway through, progress is 256, and 256*256 >> 9 =
          // 128, which is a quarter of fallRange.
          fixedY = (progress * progress >> 9) * fallRange;
        }
      }
    }

    if ((fixedX >> 9) + 1 > GameScreen.maxX - width) {
      fixedX = GameScreen.maxX - width << 9;
    }
    else if (fixedX < 0) {
      fixedX = 0;
    }

    if (phase == 0) {
      // Fast speeds step the walk cycle at full rate and slow ones at half rate, backwards when
      // moving left or standing.
      if (speedX >= 512) {
        frame += distance;
      }
      else if (speedX <= -512) {
        frame -= distance;
      }
      else if (speedX > 0) {
        frame += distance / 2;
      }
      else {
        frame -= distance / 2;
      }

      if (frame >= 10240) {
        frame = 0;
      }
      else if (frame < 0) {
        frame = 10239;
      }
    }

    int scaled = (speed * GameScreen.scale >> 9) * 1000 / (dt * 35);
    fixedX += (speedX << 9) / scaled;
    syncPosition();
  }

  // draws
  public final void draw(Graphics g) {
    boolean dying = phase != 0;
    int variant;
    int action;
    int frameIndex;

    if (dying | GameScreen.codeToggles[2]) {
      variant = 0;
      action = 1;

      if (dying) {
        frameIndex = (phase - 1) * 2 / 2000;
      }
      else {
        frameIndex = 0;
      }
    }
    else {
      // Energy at or below 300 pixels' worth (153600) switches to the hungry sprite set.
      variant = energy <= 153600 ? 1 : 0;
      action = 0;
      // Frames 0..10239 map to sprite 0 or 1.
      frameIndex = (frame * 2 / 20) >> 9;
    }

    g.drawImage(sprites[variant][action][frameIndex], x, y, 0);
  }

  public final void remove() {
    GameScreen.snails.removeElement(this);
    GameScreen.living.removeElement(this);
  }

  public final boolean accepts(Actor obj) {
    // Casts without a check, so anything offered here has to be a Vehicle.
    return ((Vehicle) obj).type == 3;
  }

  public final void onCollide(Actor obj) {
    obj.remove();
    // Each meal adds 900 units of energy, capped at 1300 (665600).
    energy += 460800;

    if (energy > 665600) {
      energy = 665600;
    }

    GameScreen.dropCoin(x + (width - 15) / 2, y - 13, 2, true, false);
  }

  public final void approach(Actor obj, int dt) {
    int myX = centerX();
    int targetX = obj.centerX();
    // Small walkers move about 1.3 times faster: 665*1792 >> 9 = 2327.
    int factor = this.isSmall() ? 665 : 512;

    // Moves fast when more than 4 px from the target's centre and slowly within that range.
    if (myX > targetX + 4) {
      speedX = factor * -1792 >> 9;
    }
    else if (myX < targetX - 4) {
      speedX = factor * 1792 >> 9;
    }
    else if (myX > targetX) {
      speedX = factor * -768 >> 9;
    }
    else if (myX < targetX) {
      speedX = factor * 768 >> 9;
    }
  }
}
