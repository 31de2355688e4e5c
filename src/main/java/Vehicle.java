import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Game object with a type, a lifetime timer and animation frames.
 */
public final class Vehicle extends Actor {

    // Number of animation frames per type
    public static final byte[] frameCount = {3, 3, 2, 3, 3, 2, 1};

    // Collection of animation images [type][frame]
    public static Image[][] frames;

    // Static dimension arrays (width, height, points)
    private static final byte[] widths = {13, 13, 15, 19, 20, 36, 11};
    private static final byte[] heights = {13, 13, 13, 19, 22, 36, 21};
    private static final short[] pointValues = {15, 35, 200, 40, 2000, 250, 0};

    // Fixed-point (x/512) target used by the type 2 movement
    public static int baseOffset;

    // Object type
    public int type;

    // Time elapsed for expiry check (-1 = not running)
    public int timer;

    // Timer limit after which the object is removed
    public int lifetime;

    // Whether type 2 still moves towards its target row
    public boolean active;

    public Vehicle(int laneIndex, int startY, int itemType, boolean followsLine) {
        state = 0;
        type = itemType;
        fixedX = laneIndex << 9;
        fixedY = startY << 9;
        x = laneIndex;
        y = startY;
        width = widths[itemType];
        height = heights[itemType];
        active = followsLine;
        timer = -1;

        // Type 6 lifetime, timer starts at once
        if (itemType == 6) {
            lifetime = 51200;
            timer = 0;
        }
        else {
            // Lifetime during bonus state
            if (GameScreen.bonusActive) {
                lifetime = 102400;
            }
            else {
                // Lifetime in stage 0
                if (GameScreen.stage == 0) {
                    lifetime = 76800;
                }
                else {
                    // Lifetime in later stages
                    lifetime = 10240;
                }
            }
        }
    }

    /*
     * Collect the object and add its points to the score.
     */
    public final void collect() {
        addScore();
        if (type == 5) {
            GameScreen.lineActive = false;
        }
    }

    /*
     * Add the points for this type and remove the object.
     */
    private void addScore() {
        GameScreen.credits += pointValues[type];
        remove();
    }

    /*
     * Update visual and collection properties.
     * Destroy the object when timer > lifetime.
     */
    public final void update(int dt) {
        // Scaled time step
        int fpsDelta = dt * 512 * 35 / 1000;

        // Animation runs at half speed during the bonus round
        int speedMultiplier = 1;
        if (GameScreen.bonusActive) {
            speedMultiplier = 2;
        }

        frame += fpsDelta / speedMultiplier;
        if (frame >= 12288) {
            frame = 0;
        }

        // Whether the object moves
        boolean moveObjects = true;

        // Type 5 does not move
        if (type == 5) {
            moveObjects = false;
        }

        // Trigger expiry if in active state
        if (timer != -1) {
            timer += fpsDelta;

            // Expire the state & remove the object from the screen
            if (timer > lifetime) {
                remove();
                return;
            }
        }

        if (moveObjects) {
            if (type == 6) {
                // Expire once near the top, otherwise move up
                if (y < 12) {
                    timer = lifetime - 1;
                }
                else {
                    fixedY -= (fpsDelta << 9) / GameScreen.scale;
                }
            }
            else if (timer == -1) {
                // Type 2 moves up until it reaches its target row
                if (type == 2 && active) {
                    if (y <= ((GameScreen.boardHeight + 2) * baseOffset >> 9) + 1) {
                        active = false;
                    }
                    else {
                        fixedY -= 8 * (fixedY / GameScreen.boardHeight - baseOffset) * fpsDelta / (512 - baseOffset);
                    }
                }
                else {
                    // Fall speed
                    int gravity = 1024;

                    // Half fall speed during the bonus round
                    if (GameScreen.bonusActive) {
                        gravity = 512;
                    }
                    fixedY += fpsDelta * gravity / GameScreen.scale;

                    // Stop at the bottom and start the expiry timer
                    if (fixedY >> 9 > GameScreen.maxY - height) {
                        fixedY = GameScreen.maxY - height << 9;
                        timer = 0;
                    }
                }
            }
        }
        syncPosition();
    }

    /*
     * Draw the object.
     */
    public final void draw(Graphics g) {
        int count;

        // Get the number of animation steps for this type
        if ((count = frameCount[type]) > 1) {
            count += count - 2;
        }

        // Calculate the animation frame by timer
        int frameIndex = frame * count / 12288;

        g.drawImage(frames[type][frameIndex], x, y, 0);
    }

    /*
     * Remove the object.
     * Type 5 clears the active marker, others leave the coins list.
     */
    public final void remove() {
        if (type == 5) {
            GameScreen.activeMarker = null;
        }
        else {
            // Remove the object
            GameScreen.coins.removeElement(this);
        }
    }
}
