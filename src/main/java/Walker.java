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
    energy = Util.randomBelow(200) + 900 << 9;
    moveMode = Util.randomBelow(10);
    fallTimer = 23040;
    neighbors = GameScreen.coins;
  }

  // updates
  public final void update(int dt) {
    int v1 = (512 * dt * 35) / 1000;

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
          speedX += v1 * -speedX / 5120;

          int v2;

          if (phase < 1000) {
            v2 = phase * 10 / 1000;
          }
          else {
            v2 = (2000 - phase) * 10 / 1000;
          }

          fixedY = baseY - v2 << 9;
        }
      }
    }
    else {
      int v2;

      if ((GameScreen.targetAlien) == -1) {
        energy -= v1;
      }

      boolean v3 = false;

      if (energy <= 0) {
        GameScreen.living.removeElement(this);
        GameScreen.dying.addElement(this);
        phase = 1;

        if ((GameScreen.world == 1) && (GameScreen.levelInWorld == 1) && (GameScreen.snailHints < 3) && (!GameScreen.campaignDone)) {
          GameScreen.showMessage(167 + GameScreen.snailHints);
          ++GameScreen.snailHints;
        }

        GameScreen.checkLevelEnd();
      }
      else if (energy < 460800) {
        v3 = seekTarget(v1);
      }

      if (!v3) {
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

      cooldown += v1;
      turnTimer += v1;

      if ((turnTimer > 10240) || (x <= 0) || (x >= GameScreen.maxX - width)) {
        turnTimer = 0;

        if (Util.randomBelow(10) == 0) {
          moveMode = Util.randomBelow(9);
        }
      }

      if (fallTimer > 0) {
        fallTimer -= v1;

        if (fallTimer < 0) {
          fallTimer = 0;
          fixedY = GameScreen.boardHeight - height << 9;
        }
        else {
          v2 = GameScreen.boardHeight - height;
          int v4 = (23040 - fallTimer << 9) / 23040;
          fixedY = (v4 * v4 >> 9) * v2;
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
      if (speedX >= 512) {
        frame += v1;
      }
      else if (speedX <= -512) {
        frame -= v1;
      }
      else if (speedX > 0) {
        frame += v1 / 2;
      }
      else {
        frame -= v1 / 2;
      }

      if (frame >= 10240) {
        frame = 0;
      }
      else if (frame < 0) {
        frame = 10239;
      }
    }

    int v3 = (speed * GameScreen.scale >> 9) * 1000 / (dt * 35);
    fixedX += (speedX << 9) / v3;
    syncPosition();
  }

  // draws
  public final void draw(Graphics g) {
    boolean v1 = phase != 0;
    int v2;
    int v3;
    int v4;

    if (v1 | GameScreen.codeToggles[2]) {
      v2 = 0;
      v3 = 1;

      if (v1) {
        v4 = (phase - 1) * 2 / 2000;
      }
      else {
        v4 = 0;
      }
    }
    else {
      v2 = energy <= 153600 ? 1 : 0;
      v3 = 0;
      int v5 = 0;
      v4 = (frame * 2 / 20) >> 9;
    }

    g.drawImage(sprites[v2][v3][v4], x, y, 0);
  }

  public final void remove() {
    GameScreen.snails.removeElement(this);
    GameScreen.living.removeElement(this);
  }

  public final boolean accepts(Actor obj) {
    Vehicle v;

    return (v = (Vehicle) obj).type == 3;
  }

  public final void onCollide(Actor obj) {
    Vehicle v;

    (v = (Vehicle) obj).remove();
    energy += 460800;

    if (energy > 665600) {
      energy = 665600;
    }

    GameScreen.dropCoin(x + (width - 15) / 2, y - 13, 2, true, false);
  }

  public final void approach(Actor obj, int dt) {
    int v3 = (this).centerX();
    int v4 = obj.centerX();
    int v5 = this.isSmall() ? 665 : 512;

    if (v3 > v4 + 4) {
      speedX = v5 * -1792 >> 9;
    }
    else if (v3 < v4 - 4) {
      speedX = v5 * 1792 >> 9;
    }
    else if (v3 > v4) {
      speedX = v5 * -768 >> 9;
    }
    else if (v3 < v4) {
      speedX = v5 * 768 >> 9;
    }
  }
}
