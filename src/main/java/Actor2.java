/**
 * Wandering swimmer base: each update chooses steering by mode, lets the subclass's step take over
 * that tick, moves the position in 512-scaled fixed point and clamps it to the board. update turns
 * dt into a distance unit that drives every timer, and divides velocities by a divisor derived
 * from maxSpeed, GameScreen.scale and dt. Subclasses supply step, which returns true to skip the
 * mode steering, and advance, which runs per-kind timed actions only while phase is 0 and no alien
 * is targeted. approach nudges heading and vy toward another actor using frameSeq and speedTable,
 * which a subclass must fill.
 */
public abstract class Actor2 extends Actor {

	public int hitboxY;

	public int animTimer;

	public int animPeriod;

	public int stunTimer;

	public int marginX;

	public int marginY;

	public int cycleLen;

	public int[] frameSeq;

	public int[] speedTable;

	public int mode;

	public int vy;

	public int modeTimer;

	public int heading;

	public int lastHeading;

	public int turnDir;

	public int turnTimer;

	public int maxSpeed;

	public int pauseTimer;

	public static final byte[] MOVE_STEPS = { 0, 1, 3 };

	public static final byte[] TURN_STEPS = { 0, 2 };

	public Actor2() {
		// Initial vertical speed is 5 to 7 shifted left by 9, so 2560 to 3584; heading starts at
		// ±51, with lastHeading and turnDir pointing the other way, and mode 0 to 9, where 5 to 9
		// all fall into the zigzag default.
		vy = (Util.randomBelow(3) + 5) << 9;
		int side = 2 * Util.randomBelow(2) - 1;
		heading = side * 51;
		lastHeading = -heading;
		turnDir = -side;
		mode = Util.randomBelow(10);
	}

	public final void update(int dt) {
		int moveDt = dt;
		// Speed divisor: velocities are later shifted by 9 and divided by this, so a larger
		// maxSpeed or scale gives smaller steps and a larger dt gives larger ones; dt must be
		// nonzero.
		int scaled = (maxSpeed * GameScreen.scale >> 9) * 1000 / (35 * moveDt);
		// Distance unit for all timers: dt of 100 gives 512*100*35/1000 = 1792.
		int distance = 512 * dt * 35 / 1000;
		boolean paused = GameScreen.targetAlien != -1;
		boolean consumed = step(dt, distance, paused);
		if (!consumed) {
			switch (mode) {
			// Mode 0 sinks slowly and, each time cooldown reaches 20480, trims heading by 256
			// toward the band -256..256; a zero heading leaves the switch at once.
			case 0:
				if (stunTimer == 0) {
					vy = 256;
				}
				if (cooldown >= 20480) {
					cooldown = 0;
					if (heading > 0) {
						if (heading > 256) {
							heading -= 256;
						}
					} else {
						if (heading >= 0) break;
						if (heading < -256) {
							heading += 256;
						}
					}
				}
				break;
			// Modes 1 and 2 rise and step heading by 512 toward +512 or -512, swinging back and
			// forth when not exactly on it.
			case 1:
				if (stunTimer == 0) {
					vy = -256;
				}
				if (cooldown >= 20480) {
					cooldown = 0;
					if (heading > 512) {
						heading -= 512;
					} else if (heading < 512) {
						heading += 512;
					}
				}
				break;
			case 2:
				if (stunTimer == 0) {
					vy = -256;
				}
				if (cooldown >= 20480) {
					cooldown = 0;
					if (heading > -512) {
						heading -= 512;
					} else if (heading < -512) {
						heading += 512;
					}
				}
				break;
			// Modes 3 and 4 steer heading toward -512 or +512 and vy toward 1536, then drop to
			// mode 0 once below mid-board.
			case 3:
				if (cooldown >= 20480) {
					cooldown = 0;
					if (heading > -512) {
						heading -= 512;
					} else if (heading < -512) {
						heading += 512;
					}
					if (vy > 1536) {
						vy -= 512;
					} else if (vy < 1536) {
						vy += 512;
					}
				}
				if (y > GameScreen.boardHeight / 2) {
					mode = 0;
				}
				break;
			case 4:
				if (cooldown >= 20480) {
					cooldown = 0;
					if (heading > 512) {
						heading -= 512;
					} else if (heading < 512) {
						heading += 512;
					}
					if (vy > 1536) {
						vy -= 512;
					} else if (vy < 1536) {
						vy += 512;
					}
				}
				if (y > GameScreen.boardHeight / 2) {
					mode = 0;
				}
				break;
			// Modes 5 to 9 zigzag: each cooldown period heading grows by 512 in turnDir's
			// direction (1024 when it points the other way), and passing the board's middle flips
			// turnDir and swings heading back by 1024; near the top it rises only slowly.
			default:
				if (stunTimer == 0) {
					if (y < GameScreen.phase + 16) {
						vy = -51;
					} else {
						vy = -256;
					}
				}
				if (cooldown >= 20480) {
					cooldown = 0;
					if (turnDir == 1) {
						if (heading >= 0) {
							heading += 512;
						} else {
							heading += 1024;
						}
						if (x > GameScreen.boardWidth / 2) {
							turnDir = -1;
							heading -= 1024;
						}
					} else if (turnDir == -1) {
						if (heading <= 0) {
							heading -= 512;
						} else {
							heading -= 1024;
						}
						if (x + width < GameScreen.boardWidth / 2) {
							turnDir = 1;
							heading += 1024;
						}
					}
				}
				break;
			}
		}
		cooldown += distance;
		modeTimer += distance;
		// Every 10240 distance units there is a one-in-ten chance of a new mode 1 to 9; mode 0 is
		// reached only from the constructor or from modes 3 and 4.
		if (modeTimer > 10240) {
			modeTimer = 0;
			if (Util.randomBelow(10) == 0) {
				mode = Util.randomBelow(9) + 1;
			}
		}
		if (phase == 0 && !paused) {
			advance(distance);
		}
		if (stunTimer > 0) {
			// While stunned, vy becomes an upward speed that shrinks as the stun time runs out,
			// overriding any mode setting.
			vy = -20 * (stunTimer * (stunTimer >> 9)) / 2500;
			stunTimer -= distance;
			if (stunTimer < 0) {
				stunTimer = 0;
			}
		}
		// Headings 0 to 2047 add a downward drift that shrinks as heading grows: heading 0 gives
		// hs 2048, then 512 shifted left by 9, divided by the speed divisor.
		switch (heading >> 9) {
		case 0:
		case 1:
		case 2:
		case 3:
			int hs = 4 - (heading >> 9) << 9;
			hs = (hs / 4) << 9;
			fixedY += hs / scaled;
			break;
		}
		// Clamps the fixed-point position inside the margins; the top limit is GameScreen.phase.
		if ((fixedX >> 9) + 1 > GameScreen.maxX - (width + marginX)) {
			fixedX = GameScreen.maxX - (width + marginX) << 9;
		} else if (fixedX >> 9 < marginX) {
			fixedX = marginX << 9;
		}
		if ((fixedY >> 9) + 1 > GameScreen.maxY - (height + marginY)) {
			fixedY = GameScreen.maxY - (height + marginY) << 9;
		} else if (fixedY >> 9 < GameScreen.phase) {
			fixedY = GameScreen.phase << 9;
		}
		// Within 5 pixels of a side wall, the heading eases away from it by 51.
		if (fixedX >> 9 > GameScreen.boardWidth - width - 5 && heading > 51) {
			heading -= 51;
		} else if (fixedX >> 9 < 5 && heading < -51) {
			heading += 51;
		}
		if (phase == 0) {
			// A sign change of heading starts a 10240-unit turn animation, positive when turning
			// to a negative heading; while it runs, and while pauseTimer runs, the frame counter
			// stands still.
			if (lastHeading > 0 && heading < 0) {
				turnTimer = 10240;
			} else if (lastHeading < 0 && heading > 0) {
				turnTimer = -10240;
			}
			if (turnTimer > 0) {
				turnTimer -= distance;
				if (turnTimer < 0) {
					turnTimer = 0;
				}
			} else if (turnTimer < 0) {
				turnTimer += distance;
				if (turnTimer > 0) {
					turnTimer = 0;
				}
			}
			if (turnTimer == 0) {
				if (pauseTimer > 0) {
					pauseTimer -= distance;
					if (pauseTimer < 0) {
						pauseTimer = 0;
					}
				} else {
					// Frames advance faster at higher heading, with a floor of 1024: distance 1792
					// at heading 1024 adds 1792*1024>>9 = 3584.
					int frames = heading > 0 ? heading : -heading;
					if (frames < 1024) {
						frames = 1024;
					}
					frame += distance * frames >> 9;
					if (frame >= cycleLen) {
						frame = 0;
					}
				}
			}
			// lastHeading keeps the last nonzero heading, so stopping at zero keeps the facing.
			if (lastHeading != heading) {
				if (heading != 0 && lastHeading != 0) {
					lastHeading = heading;
				}
			}
		}
		fixedX += (heading << 9) / scaled;
		fixedY += (vy << 9) / scaled;
		syncPosition();
	}

	public abstract boolean step(int dt, int distance, boolean paused);

	public abstract void advance(int distance);

	/**
	 * Steers toward the target's center: the first dead zone exceeded, widest first, picks the
	 * step at that index of frameSeq or speedTable; heading is capped at ±sh, vy kept between
	 * 512-sh and sh, and upward steps are cut to 3/5. Small actors get 1.5 times the step; with
	 * hitboxY 7 and not small, sh is 3584. frameSeq needs 3 entries, speedTable 2.
	 */
	public final void approach(Actor target, int dt) {
		boolean sm = isSmall();
		int scale1 = sm ? 3 : 1;
		int scale2 = sm ? 2 : 1;
		int sh = hitboxY + (sm ? 1 : 0) << 9;
		int myX = centerX();
		int myY = centerY();
		int targetX = target.centerX();
		int targetY = target.centerY();
		int i = MOVE_STEPS.length - 1;
		while (i >= 0) {
			byte dist = MOVE_STEPS[i];
			int speed = frameSeq[i];
			if (myX > targetX + dist && heading > -sh) {
				heading -= scale1 * speed / scale2;
				break;
			}
			if (myX < targetX - dist && heading < sh) {
				heading += scale1 * speed / scale2;
				break;
			}
			i--;
		}
		int j = TURN_STEPS.length - 1;
		while (j >= 0) {
			byte dist = TURN_STEPS[j];
			int speed = speedTable[j];
			if (myY > targetY + dist && vy > 512 - sh) {
				vy -= scale1 * 3 * speed / (5 * scale2);
				break;
			}
			if (myY < targetY - dist && vy < sh) {
				vy += scale1 * speed / scale2;
				break;
			}
			j--;
		}
	}

	public final void setCycle(int n) {
		// Converts a frame count into a cycle length in frame units: n=2 gives 20480 and n=3 gives
		// 4*10240 = 40960, the same count draw derives from FRAME_ORDER.
		cycleLen = (n + (n > 1 ? n - 2 : 0)) * 10240;
	}

}
