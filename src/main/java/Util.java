/*
 * Shared helpers: a lazily seeded random source, minute:second formatting, and a routine that
 * paints a colour gradient as a stack of one-pixel lines.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Util {
    private static Random random;

    /**
     * bound must be above zero; the generator is seeded from the clock on first use.
     */
    public static final int randomBelow(int bound) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        return Math.abs(random.nextInt()) % bound;
    }

    /**
     * Seconds are zero-padded and minutes are not: 75 gives "1:15" and 5 gives "0:05".
     */
    public static final String formatTime(int sec) {
        String result = "";
        String min = Integer.toString(sec / 60);
        int s = sec % 60;
        String szStr = (s < 10) ? ("0" 
                        + Integer.toString(s)) 
                        : (Integer.toString(s));
        result = min + ":" + szStr;
        return result;
    }

    /**
     * Draws one line per pixel across the bar (h lines when horizontal, w otherwise), coloured by
     * straight interpolation from clLt on the first line to clRt on the last.
     */
    public static final void drawGradientBar(final Graphics g,
            final boolean horizontal, final int lx, final int ly, final int w, final int h,
            final int clLt, final int clRt, final int stepA, final int stepB, final int fade,
            final int jitter) {
        int dr = 0;
        int dg = 0;
        int db = 0;
        // Shift pairs pull the red, green and blue bytes out of 0xRRGGBB colours.
        dr = (clLt << 8) >>> 24;
        dg = (clLt << 16) >>> 24;
        db = (clLt << 24) >>> 24;
        int hiR = (clRt << 8) >>> 24;
        int hiG = (clRt << 16) >>> 24;
        int hiB = (clRt << 24) >>> 24;
        int pct = horizontal ? h : w;
        int total = horizontal ? w : h;
        if (pct <= 0) {
            return;
        }
        for (int i = 0; i < pct; i++) {
            int cR = dr;
            int cG = dg;
            int cB = db;
            if (pct != 1) {
                cR += (i * (hiR - dr)) / (pct - 1);
                cG += (i * (hiG - dg)) / (pct - 1);
                cB += (i * (hiB - db)) / (pct - 1);
                // jitter adds one random amount in -jitter..jitter to all three channels, clamped
                // to 0–255; a single-line bar gets plain clLt.
                if (jitter > 0) {
                    int amount = randomBelow(2 * jitter + 1) - jitter;
                    cR += amount;
                    if (cR > 255) {
                        cR = 255;
                    } else if (cR < 0) {
                        cR = 0;
                    }
                    cG += amount;
                    if (cG > 255) {
                        cG = 255;
                    } else if (cG < 0) {
                        cG = 0;
                    }
                    cB += amount;
                    if (cB > 255) {
                        cB = 255;
                    } else if (cB < 0) {
                        cB = 0;
                    }
                }
            }
            g.setColor(cR << 16 | cG << 8 | cB);
            int offset = i * stepA;
            // Line i starts stepA*i in and stepB*i across; with fade 0 it loses 2*offset, trimming
            // both ends evenly: w 100, stepA 2, i 3 gives offset 6 and length 88, while fade 1
            // keeps full length.
            int length = total - ((1 - fade) * 2) * offset;
            if (horizontal) {
                g.fillRect(lx + offset, ly + (i * stepB), length, 1);
            } else {
                g.fillRect(lx + (i * stepB), ly + offset, 1, length);
            }
        }
    }
}
