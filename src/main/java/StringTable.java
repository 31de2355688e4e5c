/*
 * Loads the program's string list from a resource stream, then fills "%U" markers in a few entries
 * with version text, a shared pair of other strings and optional demo link text. load must run
 * before getString, since getString reads the strings array; while loading, it also updates
 * GameCanvas.hudCount, hudProgress and statusText. formatString and formatSingle build on
 * getString, and wrapToWidth breaks long text into chunks that fit the canvas width.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

public final class StringTable {

    public static String[] strings;

    public static final void load(DataInputStream stream) {
        try {
            // The stream starts with an int count, followed by that many UTF strings in index
            // order.
            strings = new String[stream.readInt()];
            GameCanvas.hudCount = strings.length;
            for (int i = 0; i < strings.length; i++) {
                GameCanvas.hudProgress = i;
                strings[i] = stream.readUTF();
                if (i == 0) {
                    GameCanvas.statusText = strings[i];
                }
            }
            // The three values fill the first three "%U" markers of entry 15, in order.
            String[] vars = {GameCanvas.readProperty("MIDlet-Version"), String.valueOf(114), "$Name:  $"};
            strings[15] = formatString(15, vars);
            String text = strings[22] + " / " + strings[23];
            int[] targets = {17, 19, 175, 129, 112};
            for (int i = 0; i < targets.length; i++) {
                int target = targets[i];
                // Each pass fills only the first marker, so the loop repeats until no "%U" is left
                // in the entry.
                while (strings[target].indexOf("%U") != -1) {
                    strings[target] = formatSingle(target, text);
                }
            }
            // Both slots default to empty, so any marker in entry 203 is still replaced when demo
            // mode is not 1 or 2 or the link is empty.
            vars = new String[]{"", ""};
            if (GameMidlet.demoMode == 1) {
                if (!GameMidlet.demoUrl.equals("")) {
                    vars[0] = wrapToWidth(GameMidlet.demoUrl);
                }
            }
            else if (GameMidlet.demoMode == 2) {
                if (!GameMidlet.demoUrl.equals("")) {
                    vars[0] = wrapToWidth(GameMidlet.demoUrl);
                    vars[1] = getString(204);
                }
            }
            strings[203] = formatString(203, vars);
        }
        catch (Exception x) {
        }
    }

    /*
     * Get string without formatting parameters.
     */
    public static final String getString(int index) {
        String content = null;
        if (index < strings.length) {
            content = strings[index];
            // A null entry is read again from the resource by skipping the count and the first
            // index strings.
            if (content == null) {
                try {
                    DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/1.dat"));
                    stream.readInt();
                    for (int j = 0; j < index; j++) {
                        stream.readUTF();
                    }
                    content = stream.readUTF();
                    stream.close();
                }
                catch (IOException e) {
                }
            }
        }
        else {
            // An index past the end gives "!" plus the number, so callers get a visible marker
            // instead of an exception.
            content = "!" + index;
        }
        return content;
    }

    public static final String formatString(int index, String[] params) {
        String str = new String(getString(index));
        // Each parameter replaces the next "%U" from the left; for example, "a %U b %U" with
        // {"x","y"} becomes "a x b y". Extra parameters are ignored, and markers with no parameter
        // left remain in the text.
        for (int n = 0; n < params.length; n++) {
            int offset = str.indexOf("%U");
            if (offset != -1) {
                str = str.substring(0, offset) + params[n]
                        + str.substring(offset + "%U".length());
            }
        }
        return str;
    }

    public static final String formatSingle(int index, String value) {
        return formatString(index, new String[]{value});
    }

    private static String wrapToWidth(String text) {
        String wrappedText = "";
        if (text != null) {
            Font font;
            int charWidth = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).charWidth('M');
            int width = GameMidlet.canvas.getWidth();
            if (font.stringWidth(text) > width - charWidth) {
                // For example, a 176-pixel canvas and an 8-pixel 'M' give 21 characters per line;
                // a 50-character link gives 3 lines, cut at 0, 21 and 42.
                int charsPerLine = (width - charWidth) / charWidth;
                int lineCount = text.length() / charsPerLine + 1;
                int processed = 0;
                for (int i = 0; i < lineCount - 1; i++, processed += charsPerLine) {
                    // Every chunk, the first included, is preceded by a space.
                    wrappedText = wrappedText + " " + text.substring(processed, processed + charsPerLine);
                }
                return wrappedText + " " + text.substring(processed);
            }
        }
        return text;
    }
}
