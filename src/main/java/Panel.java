/*
 * Base for rectangular screen areas: paint draws only the background, and resolve and tick do
 * nothing unless a subclass overrides them.
 */
import javax.microedition.lcdui.Graphics;

public class Panel {
    public int width;
    public int height;
    public int color;

    public Panel() {
        this(0, 0);
    }

    public Panel(final int w, final int h) {
        width = w;
        height = h;
        color = -1;
    }

    public Object resolve(final int x, final int y) {
        return null;
    }

    public void tick() {
    }

    public void paint(final Graphics g) {
        paintBackground(g);
    }

    /**
     * A negative color, the constructors' default, skips the fill.
     */
    public void paintBackground(final Graphics g) {
        if (color >= 0) {
            g.setColor(color);
            g.fillRect(0, 0, width, height);
        }
    }
}
