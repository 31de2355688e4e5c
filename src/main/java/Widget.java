/*
 * Implements one node type for a tree of on-screen widgets, where the low byte of typeFlags picks
 * the painting, ticking and input behaviour and the remaining bits carry a per-type sub-mode.
 * Static factories build each kind and pack sizes and colours into shared int fields such as
 * offset, margin and padding. paint and resolve both give the ViewHook the first chance and fall
 * back to the type-specific code. Selection lists combine two arrow widgets and a grid that share
 * one CounterChain, so the arrows hide when that counter reaches an end. The grid's CounterChain
 * pair drives its painting, its key handling and its reset in tick.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// UI widget tree node. The widget type in the low byte of typeFlags selects
// how the widget paints, ticks and answers input.
public class Widget extends Panel {
    // tags at the head of the result arrays returned by resolve()
    public static final Object TAG_SWAP = new Object();
    /**
     * Head of the result from actionFor in sub-mode 4: two one-element holders with the selected
     * column and row.
     */
    public static final Object TAG_PAIR = new Object();
    /**
     * Head of the result after a successful move: the new column and row, then the column and row
     * from before the move.
     */
    public static final Object TAG_QUAD = new Object();

    /**
     * Example: fromImage stores 3 | 5 << 8 = 0x503, which gives mode 3 (F_IMAGE) and sub-mode 5.
     */
    public int typeFlags; // low byte = widget type, high bits = sub-type/flags
    /**
     * The runtime type must match the mode, because the casts below are unchecked: F_WRAP holds a
     * Widget, F_CHILDREN a Panel[], F_TEXT and F_MARQUEE a String, F_GRID a two-element
     * CounterChain[], and arrow images the CounterChain they track.
     */
    public Object content; // child Widget, Panel[], Image, String, CounterChain or CounterChain[]
    public Object values; // labels, text background Integer, or focus marker
    public Object altValues; // secondary values, swap-target arrays
    /**
     * Grid widgets pack the cell size here as cellW << 16 | cellH. Wrap containers keep their
     * 0/1/2 state here, and text widgets keep the width that setText measured.
     */
    public int offset; // text width, cell size, press state or arrow colour
    public int alignment; // text alignment bits or secondary value
    public Object font;
    /**
     * With image sub-mode bit 1 set, this is packed with the resource in the high 16 bits and the
     * index in the low 16 bits.
     */
    public int imageIndex = -1; // image id or arrow direction
    public int color2 = -1; // text colour
    /**
     * Example: 0x00030002 insets the content by 3 pixels horizontally and 2 vertically on every
     * side.
     */
    public int padding; // hi16 = padX, lo16 = padY
    public int margin; // context-dependent margin/spacing
    public Cursor animator;
    public ViewHook hook;

    public Widget(int width, int height) {
        super(width, height);
    }

    // widget types (low byte of typeFlags)
    private static final int F_WRAP = 1;
    private static final int F_CHILDREN = 2;
    private static final int F_IMAGE = 3;
    private static final int F_TEXT = 4;
    private static final int F_MARQUEE = 5;
    private static final int F_BAR = 6;
    private static final int F_GRID = 7;

    /**
     * paintBackground restores its own translation, so the padding translation here starts from
     * the caller's origin. A hook whose drawItem returns true replaces the type-specific drawing,
     * but the background is still painted.
     */
    public final void paint(Graphics g) {
        paintBackground(g);
        int padX = padding >>> 16;
        int padY = padding & 0xffff;
        g.translate(padX, padY);
        boolean custom = hook != null && hook.drawItem(g, this);
        if (!custom) {
            // Modes outside 1..7 draw nothing beyond the background.
            int mode = typeFlags & 0xff;
            int subMode = typeFlags >>> 8;
            switch (mode) {
                case F_WRAP:
                    paintWrapped(g);
                    break;
                case F_CHILDREN:
                    paintChildren(g, subMode);
                    break;
                case F_IMAGE:
                    paintImage(g, subMode);
                    break;
                case F_TEXT:
                    paintText(g);
                    break;
                case F_MARQUEE:
                    paintMarquee(g);
                    break;
                case F_BAR:
                    paintBar(g);
                    break;
                case F_GRID:
                    paintGrid(g, subMode);
                    break;
            }
        }
        // Undoing the translation leaves the caller's origin unchanged for the next sibling.
        g.translate(-padX, -padY);
    }

    // fills the padded background: flat colour, or a drawn style for negative colours
    public final void paintBackground(Graphics g) {
        int padX = padding >>> 16;
        int padY = padding & 0xffff;
        g.translate(padX, padY);
        // The fill covers only the area inside the padding on both sides.
        int w = width - padX * 2;
        int h = height - padY * 2;
        if (color >= 0) {
            g.setColor(color);
            g.fillRect(0, 0, w, h);
        } else {
            switch (color) {
                case -3: { // rounded panel
                    // Three nested rounded rectangles shade inward, with i = 0 giving black, i = 1
                    // giving (97, 67, 20) and i = 2 giving (194, 135, 40). The corner arc shrinks
                    // from 14 to 10 as each one insets by a pixel.
                    for (int i = 0; i < 3; i++) {
                        g.setColor(194 * i / 2 << 16 | 135 * i / 2 << 8 | 40 * i / 2);
                        g.fillRoundRect(i, i, w - i * 2, h - i * 2, (7 - i) * 2, (7 - i) * 2);
                    }
                    g.setColor(0x000000);
                    g.drawRoundRect(3, 3, w - 6 - 1, h - 6 - 1, 8, 8);
                    break;
                }
                case -2: // gradient bar
                    Util.drawGradientBar(g, true, 0, 0, w, h, 255, 64, 0x000000, 1, 0, 0);
                    break;
                // Other negative colours leave the background unpainted.
                default:
                    break;
            }
        }
        g.translate(-padX, -padY);
    }

    public final Object resolve(int x, int y) {
        // A non-null result from the animator overrides both the hook and the type-specific
        // handling.
        Object custom = animator != null ? animator.advance(x) : null;
        return resolve(typeFlags & 0xff, typeFlags >>> 8, x, y, custom);
    }

    // returns the given result, else the hook's result, else the type-specific result
    public Object resolve(int mode, int subMode, int x, int y, Object custom) {
        if (custom != null)
            return custom;
        Object out = null;
        if (hook != null && (out = hook.resolveWidget(this, x, y)) != null)
            return out;
        // For grids the y argument is the key action code given to actionFor, and x is not used.
        // Image, text, marquee and bar widgets resolve to null unless the hook answers.
        switch (mode) {
            case F_WRAP:
                out = advance(x, y);
                break;
            case F_CHILDREN:
                out = findChild(x, y);
                break;
            case F_GRID:
                out = actionFor(y, subMode);
                break;
        }
        return out;
    }

    public final void tick() {
        int mode = typeFlags & 0xff;
        switch (mode) {
            // A wrapped widget forwards the tick unchanged, while a children widget ticks every
            // child in order.
            case F_WRAP:
                Widget child = (Widget) content;
                child.tick();
                break;
            case F_CHILDREN:
                Panel[] kids = (Panel[]) content;
                for (int i = 0; i < kids.length; i++) {
                    Panel kid = kids[i];
                    kid.tick();
                }
                break;
            case F_GRID:
                // Grid ticks reset selection: the column counter is filled with 0, and the row
                // counter with 1 when values is the shared ViewHook.yesNoItems, otherwise with 0.
                CounterChain[] g = (CounterChain[]) content;
                CounterChain cols = g[0];
                CounterChain rows = g[1];
                cols.fill(0);
                rows.fill(values == ViewHook.yesNoItems ? 1 : 0);
                break;
        }
    }

    public final void paintWrapped(Graphics g) {
        int padX = margin >>> 16;
        // Only the low byte of margin gives the vertical inset here, while wrap stores padPx in
        // both 16-bit halves.
        int padY = margin & 0xff;
        g.translate(padX, padY);
        Widget child = (Widget) content;
        child.paint(g);
        g.translate(-padX, -padY);
    }

    // hit-region advance for a wrapped child: hold/release state machine
    public final Object advance(int x, int y) {
        switch (offset) {
            case 0:
                if (animator != null) {
                    animator.seek(1);
                    offset = 1;
                } else
                    offset = 2;
                break;
            case 1:
                if (animator != null && animator.speed == 0) {
                    if (animator.dir == 1)
                        offset = 2;
                    else
                        offset = 0;
                }
                break;
            case 2:
                Widget child = (Widget) content;
                child.resolve(x, y);
                break;
        }
        return null;
    }

    // wraps a widget in a padded container, optionally driven by a one-step animator
    public static final Widget wrap(Widget child, int padPx, int holdMs, ViewHook hook, int initAlpha, int color) {
        // The child's own hook is replaced even when the given hook is null.
        child.hook = hook;
        // Example: a 40x20 child with padPx 4 gives a 48x28 container and a margin of 0x00040004.
        Widget w = new Widget(child.width + padPx * 2, child.height + padPx * 2);
        w.typeFlags = F_WRAP;
        w.content = child;
        if (holdMs != 0)
            w.animator = new Cursor(hook != null ? hook : w, new int[] { holdMs }, false);
        w.color = color;
        w.offset = 0;
        w.alignment = initAlpha;
        w.margin = padPx << 16 | padPx;
        // tick is called last because it forwards to the child stored in content.
        w.tick();
        return w;
    }

    public static final Widget column(Vector parts, int width) {
        return layoutLinear(false, parts, width);
    }

    public static final Widget row(Vector parts, int height) {
        return layoutLinear(true, parts, height);
    }

    // stacks a child list into one container, horizontally or vertically
    private static Widget layoutLinear(boolean horizontal, Vector parts, int crossSize) {
        Panel[] kids = new Panel[parts.size()];
        parts.copyInto(kids);
        int w = 0, h = 0;
        int dir = 0;
        for (int i = 0; i < kids.length; i++) {
            if (horizontal) {
                w = w + kids[i].width;
                h = crossSize;
                dir = 1;
            } else {
                w = crossSize;
                h = h + kids[i].height;
                dir = 0;
            }
        }
        Widget result = new Widget(w, h);
        result.typeFlags = F_CHILDREN | (dir << 8);
        result.content = kids;
        return result;
    }

    private void paintChildren(Graphics g, int dir) {
        int padX = margin >>> 16;
        int padY = margin & 0xffff;
        g.translate(padX, padY);
        Panel[] kids = (Panel[]) content;
        int totalX = 0;
        int totalY = 0;
        for (int i = 0; i < kids.length; i++) {
            Panel kid = kids[i];
            // Each child paints at the current origin, which then moves past it. The running
            // totals let one translation return the origin at the end.
            kid.paint(g);
            int dx = 0;
            int dy = 0;
            if (dir == 1)
                dx = kid.width;
            else
                dy = kid.height;
            totalX = totalX + dx;
            totalY = totalY + dy;
            g.translate(dx, dy);
        }
        g.translate(-totalX, -totalY);
        g.translate(-padX, -padY);
    }

    /**
     * Every child is asked even after one answers, and the last non-null answer is the one
     * returned.
     */
    private Object findChild(int x, int y) {
        Object result = null;
        Panel[] kids = (Panel[]) content;
        for (int i = 0; i < kids.length; i++) {
            Panel kid = kids[i];
            Object r = kid.resolve(x, y);
            if (r != null)
                result = r;
        }
        return result;
    }

    // subMode: bit0=draw image, bit1=two-part image index, bit2=image in content, bit3=arrows
    public static final Widget fromImage(Image img, int width, int height) {
        Widget w = new Widget(width, height);
        // Sub-mode 5 sets bits 0 and 2, so the Image in content is drawn centred.
        w.typeFlags = F_IMAGE | (5 << 8); // image held in content
        w.content = img;
        return w;
    }

    public static final Widget fromIconIndex(int index, int width, int height) {
        Widget w = new Widget(width, height);
        // Sub-mode 8 sets only the arrow bit. imageIndex then picks the arrow (0..3) and content
        // must later hold the tracked CounterChain.
        w.typeFlags = F_IMAGE | (8 << 8); // arrows
        w.imageIndex = index;
        return w;
    }

    private void paintImage(Graphics g, int subMode) {
        Image img = null;
        // Image sources are tried in priority order: the packed resource index (bit 1), then
        // content (bit 2), then the plain id. Bit 3 is checked only when bit 0 is clear.
        if ((subMode & 1) != 0)
            if ((subMode & 2) != 0) {
                int res = imageIndex >>> 16;
                int idx = imageIndex & 0xffff;
                img = ResourceLoader.loadImage(idx, res);
            } else if ((subMode & 4) != 0)
                img = (Image) content;
            else
                img = ResourceLoader.imageById(imageIndex);
        if ((subMode & 1) != 0)
            g.drawImage(img, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        else if ((subMode & 8) != 0)
            paintArrows(g);
    }

    public static final Widget fromText(String text, Object font, int color2, int width, int padY) {
        // Height is the font height plus padY above and below, and the text is measured in setText
        // after the font is stored.
        int h = TextUtil.fontHeight(font) + padY * 2;
        Widget w = new Widget(width, h);
        w.font = font;
        w.color2 = color2;
        w.typeFlags = F_TEXT;
        w.alignment = 3; // centred horizontally and vertically
        w.setText(text);
        return w;
    }

    public static final Widget fromAnimatedText(String text, Object font, int color2, int width, int padY,
            int onHold, int offHold, int flashCount, Widget host, int base, int onFirst) {
        Widget w = fromText(text, font, color2, width, padY);
        // Integer.MAX_VALUE as flashCount makes a looping two-segment cycle. Otherwise there are 2
        // * flashCount + base segments.
        boolean loop = flashCount == Integer.MAX_VALUE;
        int[] anim = new int[loop ? 2 : 2 * flashCount + base];
        for (int i = 0; i < anim.length; i++)
            anim[i] = i % 2 == 0 ? offHold + (i == 0 ? onFirst : 0) : onHold;
        w.animator = new Cursor(host != null ? host : w, anim, loop);
        return w;
    }

    private void paintText(Graphics g) {
        if (animator != null && animator.segment % 2 == 0)
            return;
        String s = (String) content;
        int w = offset;
        int align = alignment;
        int fh = TextUtil.fontHeight(font);
        int tx = 0;
        // Alignment bit 1 centres horizontally and bit 8 right-aligns. Bit 2 centres vertically
        // and bit 0x20 bottom-aligns. Example: width 100 with text width 40 and bit 1 set gives tx
        // = 30.
        if ((align & 1) != 0)
            tx = (width - w) / 2;
        else if ((align & 8) != 0)
            tx = width - w;
        int ty = 0;
        if ((align & 2) != 0)
            ty = (height - fh) / 2;
        else if ((align & 0x20) != 0)
            ty = height - fh;
        // A non-null values must be an Integer background colour, and -1 is passed when there is
        // none.
        int bg = values != null ? ((Integer) values).intValue() : -1;
        TextUtil.drawOutlinedText(font, g, color2, s, tx, ty, 0, bg);
    }

    public final void setText(String text) {
        // The width is measured with the current font, so changing the font afterwards leaves
        // offset stale until setText runs again.
        offset = TextUtil.textWidth(font, text);
        content = text;
    }

    public static final Widget fromScrollingText(String text, Object font, int color2, int width, int padY,
            int padX, Widget host) {
        int fh = TextUtil.fontHeight(font);
        int h = fh + padY * 2;
        Widget w = new Widget(width, h);
        w.font = font;
        w.color2 = color2;
        w.typeFlags = F_MARQUEE;
        // The cursor starts with six zero durations. setScrollText, which needs both this animator
        // and margin, fills them in.
        w.animator = new Cursor(host != null ? host : w, new int[6], true);
        w.margin = padX << 16 | padY;
        w.setScrollText(text);
        return w;
    }

    private void paintMarquee(Graphics g) {
        String text = (String) content;
        int pos = 0;
        // pos is how far the text's left edge has moved left from the right edge of the text box.
        // Phase 0 brings it in over boxW, phase 2 scrolls the overflow textW - boxW, phase 4 moves
        // it out by another boxW, and the odd phases hold still. Example: boxW 100 halfway through
        // phase 0 gives pos 50.
        int elapsed = animator.offset;
        int totalMs = animator.segLen;
        int textW = offset;
        int padX = margin >>> 16;
        int padY = margin & 0xffff;
        int boxW = width - padX * 2;
        int phase = animator.segment;
        switch (phase) {
            case 0: // scroll in from right edge
                pos = boxW * elapsed / totalMs;
                break;
            case 1:
                pos = boxW;
                break;
            case 2:
                pos = boxW + (textW - boxW) * elapsed / totalMs;
                break;
            case 3:
                pos = textW;
                break;
            case 4:
                int extra = textW > boxW ? textW : boxW;
                pos = extra + boxW * elapsed / totalMs;
                break;
            case 5:
                pos = 0;
                break;
        }
        // The clip stops the moving text from drawing over the horizontal padding, and it is reset
        // straight afterwards.
        g.setClip(padX, 0, boxW, height);
        TextUtil.drawOutlinedText(font, g, color2, text, width - padX - pos, padY, 0, -1);
        DrawUtil.resetClip(g);
    }

    public final void setScrollText(String s) {
        content = s;
        int w = TextUtil.textWidth(font, s);
        int padX = margin >>> 16;
        int boxW = width - padX * 2;
        offset = w;
        int[] anim = animator.values;
        // Durations are 16 time units per pixel moved. Example: boxW 100 gives 1600 for scrolling
        // in and 1600 for scrolling out, and a 160-pixel text adds 960 for the overflow scroll.
        anim[0] = boxW * 0x10;
        anim[1] = 0; // scroll in
        if (w > boxW) {
            anim[2] = (w - boxW) * 0x10;
            anim[3] = 0;
        } else {
            anim[2] = 0;
            anim[3] = 0;
        }
        anim[4] = boxW * 0x10;
        anim[5] = 0; // scroll out
        animator.setValues(anim);
        // Seeking to 1 restarts the cycle after the new durations are installed.
        animator.seek(1);
    }

    public static final Widget fromBar(Object font, int width) {
        int h = TextUtil.fontHeight(font) + 8;
        Widget w = new Widget(width, h);
        // offset (8) is the bar thickness given to drawBar, which matches the 8 pixels added to
        // the font height.
        w.offset = 8;
        w.font = font;
        w.typeFlags = F_BAR;
        w.color2 = 0xf4b901;
        w.color = 0x000000;
        return w;
    }

    private void paintBar(Graphics g) {
        // The status text and the progress values are read from GameCanvas statics on every paint,
        // so the bar follows them without being told.
        String status = GameCanvas.statusText;
        if (status != null)
            TextUtil.drawOutlinedText(font, g, color2, status, width / 2, 0, Graphics.TOP | Graphics.HCENTER, -1);
        DrawUtil.drawBar(g, width / 2, TextUtil.fontHeight(font), width / 2, offset, GameCanvas.hudProgress,
                GameCanvas.hudCount, 0xf4b901, 0xffff00, 0xf4b901, 1);
    }

    // builds a selection list between a top and a bottom arrow indicator;
    // out[0] receives the list widget
    public static final Widget fromSelectList(int mode, Object labels, Object altLabels, int visibleCount, Object font,
            int itemSize, int width, int height, int inset, int itemSpacing, int selectColor, Widget[] out) {
        // inset packs the vertical inset in the high 16 bits and the horizontal inset in the low
        // 16 bits.
        int innerW = width - (inset & 0xffff) * 2;
        int innerH = height - (inset >>> 16) * 2;
        int selW = itemSize >>> 16; // horizontal item padding
        int selH = itemSize & 0xffff; // vertical item padding
        Widget leftArrow;
        // Each arrow is built with width innerH and height 10, and the arrow heights are then
        // subtracted from innerW.
        leftArrow = fromIconIndex(0, innerH, 10); // top arrow
        leftArrow.offset = itemSpacing;
        leftArrow.alignment = selectColor;
        int centerW = innerW - leftArrow.height;
        Widget rightArrow;
        rightArrow = fromIconIndex(1, innerH, 10); // bottom arrow
        rightArrow.offset = itemSpacing;
        rightArrow.alignment = selectColor;
        int gridW = centerW - rightArrow.height; // remaining height for items
        int fh = TextUtil.fontHeight(font);
        int itemH = fh + selH * 2; // height per visible row
        // Example: innerW 100 leaves gridW 80. A font height of 12 with selH 4 gives itemH 20 and
        // 4 rows, which visibleCount 3 then cuts to 3 rows.
        int rows = gridW / itemH; // number of rows that fit
        if (visibleCount < rows)
            rows = visibleCount;
        Widget grid = new Widget(innerH, rows * itemH);
        int cellW = innerH - selW * 2;
        int cellH = fh;
        // Cells are the font height tall. Because margin = itemSize, paintGrid adds selH above and
        // below each cell, so each row takes exactly itemH.
        grid.offset = cellW << 16 | cellH;
        grid.margin = itemSize;
        grid.font = font;
        grid.typeFlags = F_GRID | (mode << 8);
        CounterChain inner = null;
        if (mode == 1)
            inner = CounterChain.createChain(visibleCount, rows);
        else if (mode == 2)
            inner = CounterChain.createPair(visibleCount, rows);
        // Only modes 1 and 2 create the row chain. The column counter is a single counter.
        grid.content = new CounterChain[] { CounterChain.createSingle(), inner }; // [outerCounts, innerCounts]
        grid.values = labels; // primary ints[]/String[]
        grid.altValues = altLabels;
        if (out != null)
            out[0] = grid;
        // Both arrows share the grid's row chain, so moving the selection toward an end hides the
        // matching arrow on the next paint.
        leftArrow.content = inner; // top arrow reflects inner chain state
        rightArrow.content = inner; // bottom arrow reflects inner chain state
        Vector parts = new Vector();
        parts.addElement(leftArrow);
        parts.addElement(grid);
        parts.addElement(rightArrow);
        // The column uses height as its cross size, and padding then insets the whole assembly.
        Widget result = column(parts, height);
        result.padding = inset;
        return result;
    }

    // grid of cells selected by a column counter and a row counter
    public static final Widget fromGrid(int columns, int rows, int cellW, int cellH) {
        Widget w = new Widget(columns * cellW, rows * cellH);
        w.typeFlags = F_GRID | (4 << 8); // grid-style
        // Each axis uses a pair counter over its full count with a second argument of 1, and
        // margin stays 0, so cells have no gaps between them.
        CounterChain colCount = CounterChain.createPair(columns, 1);
        CounterChain rowCount = CounterChain.createPair(rows, 1);
        w.content = new CounterChain[] { colCount, rowCount };
        w.offset = cellW << 16 | cellH;
        return w;
    }

    // subMode: 1=string-table labels with highlighted selection, 2=string labels,
    // 4=cells drawn only by the hook
    private void paintGrid(Graphics g, int subMode) {
        CounterChain[] g2 = (CounterChain[]) content;
        CounterChain colCount = g2[0];
        CounterChain rowCount = g2[1];
        // The selection is the total of each counter, and it is compared with the absolute column
        // and row being drawn.
        int sel1 = colCount.totalValue();
        int sel2 = rowCount.totalValue();
        int cellW = offset >>> 16;
        int cellH = offset & 0xffff;
        int padX = margin >>> 16;
        int padY = margin & 0xffff;
        int startCol = 0;
        int endCol = colCount.capacity;
        int startRow = 0;
        int endRow = 0;
        // Sub-modes 1 and 2, and sub-mode 4 when the row chain has depth 3, draw a window of rows
        // starting at the counter's value and sized by its parent's capacity. Otherwise all rows
        // are drawn.
        if (subMode == 1 || subMode == 2 || subMode == 4 && rowCount.depth() == 3) {
            startRow = rowCount.value;
            endRow = startRow + rowCount.parent.capacity;
        } else
            endRow = rowCount.capacity;
        int tx = 0;
        for (int col = startCol; col < endCol; col++) {
            // Each column takes padX, then cellW, then padX. Each row takes padY, then cellH, then
            // padY.
            g.translate(padX, 0);
            tx = tx + padX;
            int ty = 0;
            for (int row = startRow; row < endRow; row++) {
                g.translate(0, padY);
                ty = ty + padY;
                boolean selected = col == sel1 && row == sel2;
                // A hook that returns true draws the whole cell. Sub-mode 4 draws nothing itself,
                // so its cells appear only through the hook.
                boolean custom = hook != null && hook.drawCell(g, this, col, row, selected, cellW, cellH);
                if (!custom) {
                    int fh = TextUtil.fontHeight(font);
                    int cy = (cellH - fh) / 2;
                    switch (subMode) {
                        case 1: {
                            int[] labels = (int[]) values;
                            // The selected row gets a dark rim around a green pill with white
                            // text, four pixels wider than the text on each side. Other rows are
                            // drawn in yellow.
                            String s = StringTable.getString(labels[row]);
                            int sw = TextUtil.textWidth(font, s);
                            int sx = (cellW - sw) / 2;
                            if (selected) {
                                g.setColor(0x000040);
                                g.fillRoundRect(sx - 4, cy - 2, sw + 8, fh + 4, 10, 10);
                                g.setColor(0x00c000);
                                g.fillRoundRect(sx - 4 + 1, cy - 2 + 1, sw + 8 - 2, fh + 4 - 2, 10, 10);
                                TextUtil.drawOutlinedText(font, g, 0xffffff, s, sx, cy, Graphics.TOP | Graphics.LEFT, -1);
                            } else {
                                TextUtil.drawOutlinedText(font, g, 0xffff00, s, sx, cy, Graphics.TOP | Graphics.LEFT, -1);
                            }
                            break;
                        }
                        case 2: {
                            String[] labels = (String[]) values;
                            String s = labels[row];
                            // alignment 1 centres white labels. Any other value left-aligns green
                            // labels.
                            if (this.alignment == 1) {
                                TextUtil.drawOutlinedText(font, g, 0xffffff, s, cellW / 2, cy, Graphics.TOP | Graphics.HCENTER, -1);
                            } else {
                                TextUtil.drawOutlinedText(font, g, 0x00ff00, s, 0, cy, 0, -1);
                            }
                            break;
                        }
                    }
                }
                g.translate(0, cellH + padY);
                ty = ty + cellH + padY;
            }
            // Moving back up by the accumulated ty returns to the top row for the next column, and
            // tx removes the whole column offset at the end.
            g.translate(cellW + padX, -ty);
            tx = tx + cellW + padX;
        }
        g.translate(-tx, 0);
    }

    // handles a key action: 0x8000 activates the selection, the other codes
    // move the column or row counter and report old and new positions
    private Object actionFor(int action, int subMode) {
        CounterChain[] g = (CounterChain[]) content;
        CounterChain outer = g[0];
        CounterChain inner = g[1];
        int sel1 = outer.totalValue();
        int sel2 = inner.totalValue();
        // Only exactly 0x8000 activates. Combined codes such as 0x9000 fall through to the masked
        // move below.
        if (action == 0x8000) {
            switch (subMode) {
                case 1: {
                    int[] labels = (int[]) values;
                    Object[] result = new Object[] { TAG_SWAP, new Integer(labels[sel2]) };
                    int[] labels2 = (int[]) altValues;
                    if (labels2 != null) {
                        // The returned value is taken before the swap, so repeated presses
                        // alternate between the primary and the alternate label at that row.
                        int tmp = labels[sel2];
                        labels[sel2] = labels2[sel2];
                        labels2[sel2] = tmp;
                    }
                    return result;
                }
                case 4: {
                    // Each position sits in a two-element array whose second slot is null.
                    Object[] xDelta = new Object[] { new Integer(sel1), null };
                    Object[] yDelta = new Object[] { new Integer(sel2), null };
                    Object[] region = new Object[] { TAG_PAIR, xDelta, yDelta };
                    return region;
                }
            }
            return null;
        }
        // dispatch on low 15 bits of action (hence the 0x7fff mask)
        boolean ok = false;
        switch (action & 0x7fff) {
            case 0x2000: // outer.decrement
                // advance returning 0 counts as a successful move. Any other result, or an unknown
                // code, returns null.
                ok = outer.advance(-1) == 0;
                break;
            case 0x4000: // outer.increment
                ok = outer.advance(1) == 0;
                break;
            case 0x0800: // inner.decrement
                ok = inner.advance(-1) == 0;
                break;
            case 0x1000: // inner.increment
                ok = inner.advance(1) == 0;
                break;
        }
        if (ok) {
            // Example: if the row moves from 2 to 3 in column 0, the result is {TAG_QUAD, {0},
            // {3}, {0}, {2}}.
            Object[] xDelta = new Object[] { new Integer(outer.totalValue()), null };
            Object[] yDelta = new Object[] { new Integer(inner.totalValue()), null };
            Object[] xNew = new Object[] { new Integer(sel1), null };
            Object[] yNew = new Object[] { new Integer(sel2), null };
            Object[] region = new Object[] { TAG_QUAD, xDelta, yDelta, xNew, yNew };
            return region;
        }
        return null;
    }

    // draws the arrow for imageIndex 0..3 unless the counter bound in
    // `content` is already at that end; offset and alignment carry its colours
    private void paintArrows(Graphics g) {
        // Directions 0 and 2 hide when the counter is empty, and 1 and 3 hide when it is full. 0
        // and 1 are drawn centred horizontally, 2 and 3 centred vertically. offset and alignment
        // are passed as the two colours.
        if (imageIndex < 0 || imageIndex > 3)
            return;
        CounterChain stack = (CounterChain) content;
        boolean atStart = stack.isEmpty();
        boolean atEnd = stack.isFull();
        int ax = offset;
        int ay = alignment;
        if (imageIndex == 0 && !atStart) {
            Util.drawGradientBar(g, true, (width - 7) / 2, 7, 7, 4, ax, ay, 1, -1, 0, 0);
        } else if (imageIndex == 1 && !atEnd) {
            Util.drawGradientBar(g, true, (width - 7) / 2, 3, 7, 4, ax, ay, 1, 1, 0, 0);
        } else if (imageIndex == 2 && !atStart) {
            Util.drawGradientBar(g, false, 7, (height - 7) / 2, 4, 7, ax, ay, 1, -1, 0, 0);
        } else if (imageIndex == 3 && !atEnd)
            Util.drawGradientBar(g, false, 3, (height - 7) / 2, 4, 7, ax, ay, 1, 1, 0, 0);
    }

    // no-op callbacks
    public Object createActionFor(Cursor cursor) {
        return null;
    }

    public void onAnimatorEvent(Cursor cursor) {
    }

    // inserts spacer panels around the items and shares `total` among them
    public static final void distributeSpace(Vector items, boolean horizontal, int total, int crossSize) {
        // count + 1 spacers are inserted at even indexes. Example: [A, B] becomes [P, A, P, B, P].
        int count = items.size();
        count = count + 1;
        for (int i = 0; i < count; i++)
            items.insertElementAt(new Panel(), 2 * i);
        // Example: total 10 over 3 spacers gives 4, 3 and 3, with the remainder going to the
        // earliest spacers.
        int each = total / count;
        int extra = total % count;
        for (int i = 0; i < items.size(); i = i + 2) {
            Panel panel = (Panel) items.elementAt(i);
            int gap = i / 2 < extra ? 1 : 0;
            int s = each + gap;
            // A spacer whose share is 0 keeps the size new Panel() gave it. When horizontal is
            // true the share goes into height and crossSize into width.
            if (s != 0) {
                if (horizontal) {
                    panel.width = crossSize;
                    panel.height = s;
                } else {
                    panel.width = s;
                    panel.height = crossSize;
                }
            }
        }
    }
}
