/*
 * Lays out and draws text for the lcdui Font API: tokenize splits a paragraph, wrapLines packs the
 * tokens into lines by pixel width, and drawOutlinedText draws a line with an optional halo. Font
 * values are passed as Object and cast to Font in fontHeight, textWidth and drawOutlinedText;
 * wrapLines uses its first argument only as the font for textWidth.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Text utility class for rendering and text layout.
 * Provides methods for drawing outlined text and wrapping text.
 */
public final class TextUtil {

    public static final String[] wrapLines(Object text, String paragraph, int maxWidth) {
        // Tabs and newlines come back as one-character tokens, while spaces only split words and
        // are dropped.
        Vector concatenatedText = tokenize(paragraph, "\t\n", " ");
        StringBuffer buffer = new StringBuffer();
        int textWidth = 0;

        Vector wrappedLines = new Vector();
        String indent = "  ";
        int spaceWidth = textWidth(text, " ");
        for (int i = 0; i < concatenatedText.size(); i++) {
            String s;
            // A newline always ends the line, even an empty one, so blank lines are kept.
            if ((s = (String) concatenatedText.elementAt(i)).equals("\n")) {
                wrappedLines.addElement(buffer.toString());
                buffer.delete(0, buffer.length());
                textWidth = 0;
            }
            else {
                if (s.equals("\t")) {
                    s = indent;
                }
                int sWidth = textWidth(text, s);
                // A space is counted only when the line already has text.
                int newWidth = sWidth + (textWidth == 0 ? 0 : spaceWidth);
                int remainingWidth;
                // A word goes on an empty line even if it is wider than maxWidth, so the loop
                // never stalls. For example, with maxWidth 50, a 4-pixel space and three 20-pixel
                // words: 20, then 44, and the third word would need 24 of the 6 left, so it starts
                // a new line.
                if ((remainingWidth = maxWidth - textWidth) >= newWidth || textWidth == 0) {
                    if (textWidth != 0) {
                        buffer.append(' ');
                    }
                    buffer.append(s);
                    textWidth += newWidth;
                }
                else {
                    wrappedLines.addElement(buffer.toString());
                    buffer.delete(0, buffer.length());
                    buffer.append(s);
                    textWidth = sWidth;
                }
            }
        }
        // Text after the last newline becomes the final line; a trailing newline adds no empty
        // line here.
        if (buffer.length() > 0) {
            wrappedLines.addElement(buffer.toString());
        }
        String[] ret = new String[wrappedLines.size()];
        wrappedLines.copyInto(ret);
        return ret;
    }

    public static final Vector tokenize(String str, String delimiters, String keptSeparators) {
        String allSeparators = delimiters + keptSeparators;
        Vector tokens = new Vector();
        StringBuffer currentToken = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Runs of separators produce no empty tokens, because only a non-empty buffer is
            // emitted.
            if (allSeparators.indexOf(c) != -1) {
                if (currentToken.length() > 0) {
                    tokens.addElement(currentToken.toString());
                    currentToken.delete(0, currentToken.length());
                }
                // Only delimiter characters become tokens; the keptSeparators characters just end
                // the current word.
                if (delimiters.indexOf(c) != -1) {
                    tokens.addElement("" + c);
                }
            }
            else {
                currentToken.append(c);
            }
        }
        if (currentToken.length() > 0) {
            tokens.addElement(currentToken.toString());
        }
        return tokens;
    }

    public static final int fontHeight(Object font) {
        return ((Font) font).getHeight();
    }

    public static final int textWidth(Object font, String text) {
        return ((Font) font).stringWidth(text);
    }

    /*
     * Draw text with outline.
     * Draws the text with a configurable outline color drawn around the main text.
     * Used for visibility in the game.
     */
    public static final void drawOutlinedText(
            Object font, Graphics g, int mainColor,
            String text, int x, int y,
            int anchor, int outlineColor) {
        // Anything other than a Font draws nothing.
        if (font instanceof Font) {
            g.setFont((Font) font);

            // Draw the halo, if the caller wants it
            if (outlineColor != -1) {
                // Outline color -1 skips the halo. Otherwise the text is drawn nine times in the
                // outline color, offset by -1 to +1 on each axis, under the main text.
                g.setColor(outlineColor);
                // X direction neighboring pixels
                for (int i = -1; i < 2; i++) {
                    // Y direction neighboring pixels
                    for (int j = -1; j < 2; j++) {
                        // Same 2 pixel offset as the main text
                        g.drawString(text, x + i, y + 2 + j, anchor);
                    }
                }
            }

            // Draw the main text in the middle
            g.setColor(mainColor);
            // The main text is drawn last, at the same 2-pixel downward offset as the halo's
            // center, so it sits on top.
            g.drawString(text, x, y + 2, anchor);
        }
    }
}
