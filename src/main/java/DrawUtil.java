/*
 * Static MIDP drawing and resource helpers: tiled strips, full-screen clip reset, image loading
 * with resource release, cropped blits, ping-pong frame arrays, integer log2, localized currency
 * text and bordered gradient bars.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil
{
	public static final void drawTiledRow(Graphics g, Image img, int x, int y, int w, int xa, boolean resetClip)
	{
		if (resetClip)
		{
				g.setClip(x, y, w, img.getHeight());
		}

		int x1 = xa + x;
		int x2;


		do
		{
			// Images are anchored by their right edge, and the loop keeps drawing until one right
			// edge has passed x + w; e.g. x 0, w 20, width 8, xa 5 draws at 5, 13 and 21.
			g.drawImage(img, x1, y, Graphics.TOP | Graphics.RIGHT);

			x2 = x1;
			x1 += img.getWidth();
		}
		while (x2 <= x + w);
	} // drawTiledRow.


	public static final void resetClip(Graphics g)
	{
		// Negating the translation turns the clip back into screen space, covering the full
		// screen.
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), GameCanvas.screenWidth, GameCanvas.screenHeight);
	} // resetClip.


	public static final Image loadImage(int imgId)
	{
		Image img = ResourceLoader.imageById(imgId);

		// Releases the resource under the low 16 bits of the id once the image is in hand.
		ResourceLoader.releaseResource(1, imgId & 65535);

		return img;
	}


	public static final void drawImageAt(Graphics g, Image img, int x, int y, int width, int height, int xa, int ya)
	{
		g.setClip(x, y, width, height);
		g.drawImage(img, x - xa, y - ya, 0);
		// Clip goes back to the full screen, not to what it was before the call.
		resetClip(g);
	}


	public static final Image[] pingPongFrames(Image[] srcImages, int offset, int frameCount, boolean pingPong)
	{
		// e.g. 4 frames with pingPong give 6 slots, using indices 0, 1, 2, 3, 2, 1.
		int resultFrameCount = pingPong && frameCount > 1 ? (frameCount - 1) * 2 : frameCount;
		Image[] results = new Image[resultFrameCount];

		for (int i = 0; i < results.length; ++i)
		{
				results[i] = srcImages[offset + (i < frameCount ? i : resultFrameCount - i)];
		}

		return results;
	}

	public static final int floorLog2(int num)
	{
		int result;

		// Unsigned shift makes any negative input give 31; 0 and 1 both give 0.
		for (result = 0; (num = num >>> 1) != 0; ++result)
		{
				;
		}

		return result;
	}

	public static final String formatCurrency(int value)
	{
		String symbol = GameCanvas.readProperty("LOCALIZE_CURRENCY_SYMBOL");

		if (symbol == null) { symbol = "$"; } // Default symbol.

		String numStr = Integer.toString(value);
		// The symbol goes after the number only when the property is exactly "true".
		boolean symbolRight = "true".equals(GameCanvas.readProperty("LOCALIZE_CURRENCY_SYMBOL_RIGHT"));

		return symbolRight ? (numStr + symbol) : (symbol + numStr);
	}

	// Draw progress bar as a rectangle outline with an internal gradient bar.
	public static final void drawBar(Graphics g, int centerX, int y, int width, int height, int value, int maxValue, int colorStart, int colorEnd, int colorBorder, int margin)
	{
		int x = centerX - width / 2;

		g.setColor(colorBorder);
		g.drawRect(x, y, width - 1, height - 1);

		// A maxValue of 0 draws just the outline and avoids dividing by zero.
		if (maxValue > 0)
		{
			int offset = 1 + margin;

			x += offset;
			y += offset;

			// e.g. width 50, margin 1: offset 2, inner width 46, value 30 of 60 fills 23 pixels.
			int potentialDrawWidth = value * (width - 2 * offset) / maxValue;

			// Max. draw-width.
			int maxFinalDrawWidth = width - 2 * offset;

			if (potentialDrawWidth > maxFinalDrawWidth)
			{
					potentialDrawWidth = maxFinalDrawWidth;
			}

			Util.drawGradientBar(g, true, x, y, potentialDrawWidth, height - 2 * offset, colorStart, colorEnd, 0, 1, 0, 0);
		}
	}
}
