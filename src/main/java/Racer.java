/*
 * Runs one on-screen actor whose rules depend on kind: kinds 0, 4, 6 and 10 move in 1/512-pixel
 * fixed point, while kind 1 stays put and only advances the shared mine timer and marker. Each
 * update steers through seekTarget or falls back to a velocity picked by turnMode, then clamps to
 * the board, advances animation counters and moves. draw turns those counters into a 0–511 phase
 * that selects a frame. touches, accepts, onCollide and approach give the per-kind collision and
 * chase rules.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Racer extends Actor {
    /**
     * Frame counts per unit, indexed by unit in draw: kind 0 uses steerSeq, 1 wheelSeq, 4
     * brakeSeq, 6 boostSeq and 10 idleSeq.
     */
    public static final byte[] steerSeq = { 2, 1, 2 };
    public static final byte[] wheelSeq = { 2, 1, 1, 1 };
    public static final byte[] brakeSeq = { 2 };
    public static final byte[] boostSeq = { 2, 1 };
    public static final byte[] idleSeq  = { 0, 0 };
    public static Image[][][][] frames;
    public int kind;
    public int velX;
    public int velY;
    public int facing;
    public int targetVel;
    public int trackLen;
    public int turnMode;
    public int nextTurn;
    /**
     * Set to ±10240 when kind 0 reverses and counted toward zero by travel; the sign records the
     * direction faced before the turn.
     */
    public int skidTime;
    public int boostTime;
    /**
     * Spin or recoil counter: kind 0 fills it toward 9216 while an alien is targeted, kinds 6 and
     * 10 count it down from 20480 or 10240.
     */
    public int spinTime;

    public Racer(int idx) {
        state = 6;
        kind = idx;
        cooldownMax = 1024;
        // Any axis a kind leaves at -1 is passed as -1 to placeRandomly.
        int sx = -1;
        int sy = -1;
        switch (kind) {
        case 0:
            trackLen = 614;
            width = 34;
            height = 22;
            neighbors = GameScreen.coins;
            sy = GameScreen.maxY - height;
            break;
        case 1:
            width = 36;
            height = 36;
            switch (GameScreen.world) {
            case 0:
                sx = 15;
                sy = 95;
                break;
            case 1:
                sx = 15;
                sy = 95;
                break;
            case 2:
                sx = 15;
                sy = 95;
                break;
            }
            sx -= GameScreen.boardOffsetX;
            sy = GameScreen.boardHeight + GameScreen.headerHeight - sy;
            break;
        case 4:
            trackLen = 768;
            width = 23;
            height = 33;
            neighbors = GameScreen.coins;
            break;
        case 10:
            trackLen = 1024;
            width = 29;
            height = 33;
            neighbors = GameScreen.living;
            sy = GameScreen.maxY - height;
            break;
        case 6:
            trackLen = 1024;
            width = 33;
            height = 27;
            neighbors = GameScreen.aliens;
            sy = GameScreen.maxY - height;
            break;
        }
        placeRandomly(sx, sy);
        facing = 1;
        turnMode = Util.randomBelow(10);
    }

    public final void update(int delta) {
        // Elapsed time in 1/512 frames at 35 per second: delta 40 ms gives 512*40*35/1000 = 716.
        int travel = (512 * delta * 35) / 1000;
        boolean steered = false;
        // Decides whether seekTarget steers this tick: kind 0 only with no targeted alien, kind 6
        // only with one, kinds 4 and 10 always.
        switch (kind) {
        case 0:
        case 4:
            if (!(kind == 0 && GameScreen.targetAlien != -1)) {
                steered = seekTarget(travel);
            }
            break;
        case 10:
            steered = seekTarget(travel);
            break;
        case 6:
            if (boostTime > 0) {
                boostTime -= delta;
            }
            if (GameScreen.targetAlien != -1) {
                steered = seekTarget(travel);
            }
            break;
        }
        switch (kind) {
        case 0:
            if (!steered) {
                // Without steering, velX jumps straight to the mode's speed: mode 0 stops, 1 goes
                // left, 2 right.
                switch (turnMode) {
                case 0:
                    targetVel = 0;
                    break;
                case 1:
                    targetVel = -256;
                    break;
                case 2:
                    targetVel = 256;
                    break;
                }
                velX = targetVel;
            }
            // A spin freezes horizontal motion; spinTime climbs by travel up to 9216 while an
            // alien is targeted and drains to 0 otherwise.
            if (spinTime != 0) {
                velX = 0;
            }
            if (GameScreen.targetAlien != -1) {
                if (spinTime < 9216) {
                    spinTime += travel;
                    if (spinTime > 9216) {
                        spinTime = 9216;
                    }
                }
            } else if (spinTime > 0) {
                spinTime -= travel;
                if (spinTime < 0) {
                    spinTime = 0;
                }
            }
            break;
        case 4:
            if (!steered) {
                if (turnMode == 0) {
                    targetVel = 0;
                } else if (turnMode == 1) {
                    targetVel = -256;
                } else if (turnMode == 2) {
                    targetVel = 256;
                }
                velX = targetVel;
            }
            // Outside frames 1024–2047, velY grows by travel*5/512 (6 at travel 716); inside, it
            // drops harder the larger y is, limited to -768 in the top quarter and -1024 down to
            // half height, and unlimited below.
            if ((frame < 1024) || (frame >= 2048)) {
                velY += (travel * 5) >> 9;
            } else if (y < GameScreen.boardHeight / 4) {
                if (velY > -768) {
                    velY -= (travel * 51) >> 9;
                }
            } else if (y < GameScreen.boardHeight / 2) {
                if (velY > -1024) {
                    velY -= (travel * 153) >> 9;
                }
            } else {
                velY -= (travel * 170) >> 9;
            }
            break;
        case 10:
        case 6:
            if (!steered) {
                // Modes 1–8 pair left and right speeds of 256, 512, 768 and 1280; kind 6 stands
                // still in modes 5 and 6.
                switch (turnMode) {
                case 0:
                    targetVel = 0;
                    break;
                case 1:
                    targetVel = -256;
                    break;
                case 2:
                    targetVel = 256;
                    break;
                case 3:
                    targetVel = -512;
                    break;
                case 4:
                    targetVel = 512;
                    break;
                case 5:
                    if (kind == 6) {
                        targetVel = 0;
                    } else {
                        targetVel = 768;
                    }
                    break;
                case 6:
                    if (kind == 6) {
                        targetVel = 0;
                    } else {
                        targetVel = -768;
                    }
                    break;
                case 7:
                    targetVel = -1280;
                    break;
                case 8:
                    targetVel = 1280;
                    break;
                }
                velX = targetVel;
            }
            // When the countdown passes below zero, kind 6 in modes 5 or 6 restarts it at 20480
            // and keeps spinning; a countdown landing exactly on 0 stays there.
            if (spinTime > 0) {
                spinTime -= travel;
                if (spinTime < 0) {
                    if ((kind == 6) && ((turnMode == 5) || (turnMode == 6))) {
                        spinTime = 20480;
                    } else {
                        spinTime = 0;
                    }
                }
            }
            break;
        case 1:
            // Kind 1 only ticks the shared marker and, while no alien is targeted, the mine timer
            // Cursor; the movement block below skips it, so its unset trackLen is never read.
            if (GameScreen.activeMarker != null) {
                GameScreen.activeMarker.update(delta);
            }
            if (GameScreen.targetAlien == -1) {
                GameScreen.mineTimer.advance(delta);
            }
            break;
        default:
            break;
        }
        if (kind != 1) {
            cooldown += travel;
            nextTurn += travel;
            // A new mode may be drawn once nextTurn passes 10240 (15 updates at travel 716) or
            // when pinned at a side edge while heading into it; even then only 1 draw in 10
            // changes it.
            if (nextTurn > 10240 || ((super.x <= 0) && (targetVel <= 0))
                    || ((super.x >= GameScreen.maxX) && (targetVel >= 0))) {
                nextTurn = 0;
                if (Util.randomBelow(10) == 0) {
                    if ((kind == 6) || (kind == 10)) {
                        turnMode = Util.randomBelow(9);
                        if ((kind == 6) && ((turnMode == 5) || (turnMode == 6))) {
                            spinTime = 20480;
                        } else {
                            spinTime = 0;
                        }
                    } else {
                        turnMode = Util.randomBelow(3);
                    }
                }
            }
            // Clamps the pixel position to 0..maxX-width and turns back by forcing mode 1 (left)
            // or 2 (right) if still moving outward.
            if (((fixedX >> 9) + 1 > GameScreen.maxX - width)) {
                fixedX = (GameScreen.maxX - width) << 9;
                if (velX > 0) {
                    turnMode = 1;
                }
            } else if ((fixedX >> 9) < 0) {
                fixedX = 0;
                if (velX < 0) {
                    turnMode = 2;
                }
            }
            if (((fixedY >> 9) + 1) > GameScreen.maxY - height) {
                fixedY = (GameScreen.maxY - height) << 9;
            } else if ((fixedY >> 9) < GameScreen.phase) {
                fixedY = GameScreen.phase << 9;
            }
            switch (kind) {
            case 0:
                // Reversing starts a skid; the walk frame advances only when no skid runs, at half
                // rate while |velX| is below 153, wrapping at 10240.
                if ((facing > 0) && (velX < 0)) {
                    skidTime = 10240;
                } else if ((facing < 0) && (velX > 0)) {
                    skidTime = -10240;
                }
                if (skidTime > 0) {
                    skidTime -= travel;
                    if (skidTime < 0) {
                        skidTime = 0;
                    }
                } else if (skidTime < 0) {
                    skidTime += travel;
                    if (skidTime > 0) {
                        skidTime = 0;
                    }
                }
                if (skidTime == 0) {
                    int divisor = ((velX < 153) && (velX > -153)) ? 2 : 1;
                    frame += travel / divisor;
                    if (frame >= 10240) {
                        frame = 0;
                    }
                }
                if ((velX != 0) && (facing != 0) && (spinTime == 0)) {
                    facing = velX;
                }
                break;
            case 10:
            case 6:
                if (spinTime == 0) {
                    frame += travel;
                    if (frame >= 10240) {
                        frame = 0;
                    }
                }
                break;
            case 4:
                frame += travel;
                if (frame >= 20480) {
                    frame = 0;
                }
                break;
            }
            // Movement per update grows with delta and shrinks with trackLen*scale: with trackLen
            // 1024, scale 512 and delta 40, dps is 1024*1000/1400 = 731, so velX 256 adds
            // 256*512/731 = 179 to fixedX, about 0.35 px.
            int dps = (trackLen * GameScreen.scale >> 9) * 1000 / (35 * delta);
            fixedX += velX * 512 / dps;
            fixedY += velY * 512 / dps;
            syncPosition();
        }
    }

    /**
     * Each branch picks a unit (animation row), a phase deg from 0 to 511 and a mirror flag; the
     * frame index deg*cell >> 9 spreads that phase over the unit's frame count.
     */
    public final void draw(Graphics g) {
        int unit = -1;
        int deg = -1;
        int mirror = 0;
        byte[] k = null;
        switch (kind) {
        case 0:
            mirror = ((velX >= 0) && ((velX != 0) || (facing >= 0))) ? 1 : 0;
            if (GameScreen.codeToggles[1]) {
                mirror = 1 - mirror;
            }
            k = steerSeq;
            if (spinTime != 0) {
                unit = 2;
                deg = (spinTime * 512) / (9216 + 1);
            } else if (skidTime != 0) {
                unit = 1;
                // Negative skids are shifted up by 10240, so both signs map into 0–487: +10240
                // gives 487 and -10240 gives 0.
                deg = (skidTime + ((skidTime < 0) ? 10240 : 0)) / 21;
                if (GameScreen.codeToggles[1]) {
                    deg = 511 - deg;
                }
                mirror = 0;
            } else {
                unit = 0;
                deg = (frame / 20);
            }
            break;
        case 6:
            k = boostSeq;
            if (spinTime > 0) {
                unit = 1;
                // The spin value rises to 10240 and falls back, so the phase holds 0 for the first
                // third, sweeps up through the middle third and holds 511 after; spinTime 15000
                // gives spin 5479 and deg (5479-3413)*6/40 = 309.
                int spin = (spinTime < 10240) ? spinTime : (20480 - (spinTime + 1));
                if (spin < (10240 / 3)) {
                    deg = 0;
                } else if (spin < ((10240 / 3) * 2)) {
                    deg = ((spin - (10240 / 3)) * 6) / 40;
                } else {
                    deg = 511;
                }
            } else {
                unit = 0;
                deg = frame / 20;
            }
            break;
        case 10:
            k = idleSeq;
            if (spinTime > 0) {
                unit = 1;
                // The phase runs from 0 at spinTime 10240 toward 511 as the recoil counts down.
                deg = (10240 - spinTime) / 20;
            } else {
                unit = 0;
                deg = frame / 20;
            }
            break;
        case 4:
            k = brakeSeq;
            unit = 0;
            int frm = 0;
            // Kind 4 plays frames up to 3072 at half rate, holds frm 2048 until 8192, then goes on
            // at quarter rate so frame 20479 ends on deg 511.
            if (frame <= 3072) {
                frm = frame / 2;
            } else if (frame <= 8192) {
                frm = 2048;
            } else {
                frm = frame / 4;
            }
            deg = frm / 10;
            break;
        case 1:
            k = wheelSeq;
            Cursor timer = GameScreen.mineTimer;
            // Kind 1 follows the mine timer: segments 0 and 2 repeat every 1000 offset units,
            // segment 1 plays once across its length, and segment 3 plays in unit 3, or backward
            // in unit 1 while lineActive is set.
            switch (timer.segment) {
            case 0:
                unit = 0;
                deg = ((timer.offset % 1000) << 9) / 1000;
                break;
            case 1:
                unit = 1;
                deg = (timer.offset << 9) / timer.segLen;
                break;
            case 2:
                unit = 2;
                deg = ((timer.offset % 1000) << 9) / 1000;
                break;
            case 3:
                if (GameScreen.lineActive) {
                    unit = 1;
                    deg = ((timer.segLen - 1 - timer.offset) << 9) / timer.segLen;
                } else {
                    unit = 3;
                    deg = (timer.offset << 9) / timer.segLen;
                }
                break;
            }
            break;
        }
        int cell = k[unit];
        // Unit-0 counts above 1 become 2*cell-2 (3 would become 4); every unit-0 entry in the
        // tables is 0 or 2, which this leaves as is, and a count of 0 always picks frame 0.
        if ((unit == 0) && (cell > 1)) {
            cell += cell - 2;
        }
        g.drawImage(frames[kind][unit][mirror][deg * cell >> 9], super.x, y, 0);
    }

    public final void remove() {
    }

    public final boolean touches(Actor o) {
        boolean result = false;
        switch (kind) {
        case 0:
        case 4:
            result = super.touches(o);
            break;
        // Kinds 6 and 10 hit when the centers are closer than half this width and o's bottom lies
        // below y + dy: dy is -5 for kind 6, and for kind 10 -22 while an alien is targeted, else
        // -99/6 = -16; any other kind returns false.
        case 10:
        case 6:
            int x0 = centerX();
            int xLk = o.centerX();
            int dx = width / 2;
            int dy = (kind == 6) ? -5 : (-((GameScreen.targetAlien != -1) ? 4 : 3) * 33
                    / 6);
            result = (x0 < xLk + dx) && (x0 > xLk - dx) && (o.y + o.height > y + dy);
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Filters collision partners before onCollide; kinds without a case accept every partner.
     */
    public final boolean accepts(Actor o) {
        boolean result = true;
        switch (kind) {
        case 0:
        case 4:
            Vehicle v = (Vehicle) o;
            int type = v.type;
            // Kinds 0 and 4 expect Vehicle partners, refusing type 6 always and type 3 while any
            // snail remains.
            result = (type != 6) && ((type != 3) || (GameScreen.snails.size() == 0));
            break;
        case 6:
            result = ((spinTime == 0) && (boostTime <= 0));
            break;
        case 10:
            if (spinTime != 0) {
                result = false;
            } else if (o instanceof Walker) {
                result = false;
            } else {
                // Non-Walker partners are cast to Cannon and taken only when unstunned with their
                // bottom below y - 33.
                Cannon cannon = (Cannon) o;
                result = (cannon.stunTimer == 0) && ((o.y + o.height) > (y - 33));
            }
            break;
        default:
            break;
        }
        return result;
    }

    public final void onCollide(Actor o) {
        switch (kind) {
        case 0:
        case 4:
            Vehicle v = (Vehicle) o;
            v.collect();
            break;
        case 6:
            Shooter sh = (Shooter) o;
            sh.takeDamage(2);
            // update lowers boostTime by delta, and accepts refuses kind 6 partners until it
            // reaches 0.
            boostTime = 28;
            velX = targetVel = 0;
            if (spinTime == 0) {
                spinTime = 20480;
            }
            turnMode = 0;
            break;
        case 10:
            Cannon cn = (Cannon) o;
            cn.stunTimer = 25600;
            spinTime = 10240;
            break;
        default:
            break;
        }
    }

    public final void approach(Actor o, int travel) {
        int cx0 = centerX();
        int cy0 = centerY();
        int cxLk = o.centerX();
        int cyLk = o.centerY();
        switch (kind) {
        case 0:
            // Kind 0 closes in at 921 beyond 12 px, at 665 from 5 to 12 px, and stops within 4 px.
            if (cx0 > cxLk + 12) {
                velX = -921;
            } else if (cx0 < cxLk - 12) {
                velX = 921;
            } else if (cx0 > cxLk + 4) {
                velX = -665;
            } else if (cx0 < cxLk - 4) {
                velX = 665;
            } else {
                velX = 0;
            }
            break;
        case 10:
        case 6:
            if (cx0 > cxLk) {
                velX = -1792;
            } else if (cx0 < cxLk) {
                velX = 1792;
            }
            break;
        case 4:
            if (cx0 > cxLk) {
                velX = -1024;
            } else if (cx0 < cxLk) {
                velX = 1024;
            }
            if (cy0 > cyLk) {
                velY = -1024;
            } else if (cy0 < cyLk) {
                velY = 1024;
            }
            break;
        }
    }
}
